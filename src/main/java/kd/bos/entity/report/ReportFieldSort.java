/*
 * Holds one sort instruction for a report: a field name paired with a SortType, serialized to JSON
 * under the short keys "f" and "t". The no-argument constructor leaves both fields null until the
 * setters run, and the field name carries the primary-key attribute.
 */
package kd.bos.entity.report;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.filter.SortType;

public class ReportFieldSort implements Serializable
{

    private static final long serialVersionUID = -4330783110072876277L;
    
    private String fieldName;
    
    private SortType sortType;
    
    public ReportFieldSort()
    {
        
    }
    
    public ReportFieldSort(String fieldName, SortType sortType)
    {
        this.fieldName = fieldName;
        this.sortType = sortType;
    }

    @JsonProperty("f")
    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getFieldName()
    {
        return fieldName;
    }

    public void setFieldName(String fieldName)
    {
        this.fieldName = fieldName;
    }
    
    @JsonProperty("t")
    @SimplePropertyAttribute
    public SortType getSortType()
    {
        return sortType;
    }

    public void setSortType(SortType sortType)
    {
        this.sortType = sortType;
    }

}
