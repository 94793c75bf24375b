/*
 * The rows a user has selected in a list, in selection order.
 */
package kd.bos.entity.datamodel;

import java.util.ArrayList;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
	private static final long serialVersionUID = 1L;
}
