/*
 * Days a report filter can name instead of a date: FilterInfo.addDateEnumFilterItem stores the
 * day's date (its start, in the system time zone) as the value of an "=" condition.
 */
package kd.bos.entity.report;

import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

import kd.bos.service.KDDateUtils;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public enum DateEnum {
    YESTERDAY(-1), TODAY(0), TOMORROW(1);

    private final int days;

    DateEnum(int days) {
        this.days = days;
    }

    public Date getValue() {
        return DateUtils.addDays(KDDateUtils.today(), days);
    }
}
