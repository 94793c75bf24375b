/*
 * The query a list data provider runs: the fields, filters, order, page and entity type kept by
 * AbstractQueryBuilder, which it makes concrete.
 */
package kd.bos.entity.list;

import kd.bos.entity.AbstractQueryBuilder;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class QueryBuilder extends AbstractQueryBuilder {

    private static final long serialVersionUID = 1L;
}
