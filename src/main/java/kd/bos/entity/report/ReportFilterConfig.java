/*
 * Carries the list of field sorts for a report filter; the list is stored and returned exactly as
 * given, and it is null until set.
 */
package kd.bos.entity.report;

import java.io.Serializable;
import java.util.List;

public class ReportFilterConfig implements Serializable
{

    private static final long serialVersionUID = -3590740466505253815L;
    
    private List<ReportFieldSort> fieldSorts;
    
    public List<ReportFieldSort> getFieldSorts()
    {
        return fieldSorts;
    }

    public void setFieldSorts(List<ReportFieldSort> fieldSorts)
    {
        this.fieldSorts = fieldSorts;
    }

}
