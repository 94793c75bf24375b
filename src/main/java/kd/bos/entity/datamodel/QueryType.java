/*
 * How a list's export queries its data (ListModelContext.getExportQueryType). Nothing in this
 * module sets or tests a particular way, so no constant is declared here.
 */
package kd.bos.entity.datamodel;

public enum QueryType {
}
