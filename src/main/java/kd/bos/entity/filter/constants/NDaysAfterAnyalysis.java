/*
 * Gives an open lower bound N days after base today, e.g. 3 filters field >= today+3; with 0 there
 * is no start bound at all.
 */
package kd.bos.entity.filter.constants;

import java.util.Date;

/**
 * 几天之后，如：{@link ConditionVariable#N_DAYS_AFTER}
 */
public class NDaysAfterAnyalysis extends DateRangeAnalysis {
    @Override
    Date getStartDate() {
        if(getConstantValue() ==0){
            return null;
        }
        return addDays(getConstantValue());
    }

    @Override
    Date getFinishDate() {
        return null;
    }
}
