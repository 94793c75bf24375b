/*
 * Links a field key and an entity number to a list of QFilters, for use as a base-data right
 * filter on a report. The values are set only by the constructor, and the list is kept by
 * reference. The no-arg constructor leaves every field null, and addBdRightQFilters rejects such
 * an object.
 */
package kd.bos.entity.report;

import java.io.Serializable;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ReportBaseDataFilterInfo implements Serializable {

    private static final long serialVersionUID = -1709335222804301525L;

    private String fieldKey;
    private String entityNumber;
    private List<QFilter> qFilters;

    public ReportBaseDataFilterInfo(String fieldKey, String entityNumber, List<QFilter> qFilters) {
        this.fieldKey = fieldKey;
        this.entityNumber = entityNumber;
        this.qFilters = qFilters;
    }

    public ReportBaseDataFilterInfo() {
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
