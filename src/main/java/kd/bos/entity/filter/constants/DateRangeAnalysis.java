/*
 * Base for date conditions that resolve to a start and a finish instant. Subclasses supply
 * getStartDate and getFinishDate, built from the helpers here. Both filter methods first call
 * initLocaleContextVariable. It loads the field's date kind, the constant value, the raw values
 * and the user's first day of week into instance fields, which those helpers read. The range is
 * then built, with its ends swapped if they are reversed, and becomes a start >= condition, a
 * finish < condition, both, or none when neither end is set.
 */
package kd.bos.entity.filter.constants;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.filter.ConditionVariableContext;
import kd.bos.entity.filter.IConditionVariableAnalysis;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.service.KDDateUtils;
import kd.bos.util.CollectionUtils;

import org.apache.commons.lang3.time.DateUtils;

/**
 * 日期区间的动态日期变量的分析处理：
 * {@link ConditionVariable#THIS_WEEK}<br/>
 * {@link ConditionVariable#LAST_WEEK}<br/>
 * {@link ConditionVariable#NEXT_WEEK}<br/>
 *
 * {@link ConditionVariable#THIS_MONTH}<br/>
 * {@link ConditionVariable#LAST_MONTH}<br/>
 * {@link ConditionVariable#NEXT_MONTH}<br/>
 *
 * {@link ConditionVariable#THIS_QUARTER}<br/>
 * {@link ConditionVariable#LAST_QUARTER}<br/>
 * {@link ConditionVariable#NEXT_QUARTER}<br/>
 *
 * {@link ConditionVariable#CUSTOM_DAYS_IN}<br/>
 * {@link ConditionVariable#CUSTOM_WEEK_IN}<br/>
 * {@link ConditionVariable#CUSTOM_MONTH_IN}<br/>
 */
abstract class DateRangeAnalysis implements IConditionVariableAnalysis {

    /**
     * The start bound is inclusive and the finish bound exclusive in every filter and script built
     * here.
     */
    private String startDateCompareType = ">=";

    private String finishDateCompareType = "<";

    /**
     * Copied from the context on each filter call; subclasses read it through getConstantValue,
     * for example as a count of days.
     */
    private int constantValue;

    /**
     * True for DateProp fields and for DateTimeProp fields with region type 1; it switches
     * getBaseToday and getUserTimeZone to system-zone values.
     */
    private boolean isShortDate;

    /**
     * Starts as Monday and changes only when the user's calendar format gives a usable number; it
     * is not reset between calls on the same instance.
     */
    private DayOfWeek firstDayOfweek = DayOfWeek.MONDAY;

    /**
     * Raw filter row values, read by getStartDateStr and getEndDateStr.
     */
    private List<String> valueList;
    /**
     * 获取星期的第一天
     */
    DayOfWeek getFirstDayOfweek() {
        return firstDayOfweek;
    }

    abstract  Date getStartDate();

    abstract  Date getFinishDate();

    int getConstantValue() {
        return constantValue;
    }

    String getStartDateStr() {
        if (CollectionUtils.isNotEmpty(valueList)) {
            return valueList.get(0);
        }
        return null;
    }

    /**
     * One value serves as both start and end; with more, only the first two count, e.g. [a, b, c]
     * gives start a and end b; none gives null.
     */
    String getEndDateStr() {
        if (CollectionUtils.isNotEmpty(valueList)) {
            if (valueList.size() == 1) { //只有一个值时，结束日期与开始日期相同
                return valueList.get(0);
            }else if(valueList.size() > 1){ //第1个日期到第2个日期
                return valueList.get(1);
            }
        }
        return null;
    }

    /**
     * Short-date fields use plain today; other fields use the user's today mapped into the system
     * time zone, so the day boundary follows the user.
     */
    Date getBaseToday() {
        if(!isShortDate){
            //不是短日期
            return KDDateUtils.userTimeZoneToSystemTimeZoneToday();
        }
        return KDDateUtils.today();
    }

    TimeZone getUserTimeZone(){
        if(!isShortDate){
            //不是短日期
            return KDDateUtils.getUserTimeZone();
        }
        return KDDateUtils.getSysTimeZone();
    }

    boolean isShortDate(){
        return isShortDate;
    }

    /**
     * Offsets from getBaseToday, so a negative count goes back, e.g. 3 gives today plus three
     * days.
     */
    Date addDays(int days){
        return DateUtils.addDays(getBaseToday(),days);
    }
    /**
     * 获取相对今天偏移若干月的日期
     */
    Date getTheMonthWithoutOffsetStart(int offset) {
        // Calendar.add keeps the day of month where it can and clamps it to the month's last day,
        // e.g. the 31st moved by +1 into a 30-day month gives the 30th.
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(getBaseToday());
        calendar.add(Calendar.MONTH, offset);
        return calendar.getTime();
    }

    /**
     *   获取变量值
     */
    @Override
   public void getVariableFilter(ConditionVariableContext ctx) {
        //初始化上下文变量
        initLocaleContextVariable(ctx);
        DateTimeAnalysisUtils dta = new DateTimeAnalysisUtils(ctx.isParam());
        DateRange dateRange = getDateRange();
        // In parameter mode each non-null bound adds one parameter, the start before the finish.
        if (ctx.isParam()) {
            if (dateRange.getStartDate() != null) {
                SqlParameter sqlParam1 = new SqlParameter(ctx.getFieldName(), ctx.getColType(), dateRange.getStartDate());
                ctx.getParam().add(sqlParam1);
            }
            if (dateRange.getFinishDate() != null) {
                SqlParameter sqlParam2 = new SqlParameter(ctx.getFieldName(), ctx.getColType(), dateRange.getFinishDate());
                ctx.getParam().add(sqlParam2);
            }
        }
        // 如果只有开始日期没有结束日期。
        if (dateRange.getStartDate() != null && dateRange.getFinishDate() == null) {
            ctx.setFilter(dta.getUnaryString(ctx.getFieldName(), startDateCompareType, dateRange.getStartDate()));
            ctx.setQFilter(dta.getUnaryQFilter(ctx.getFieldName(), startDateCompareType, dateRange.getStartDate()));
        } else if (dateRange.getStartDate() == null && dateRange.getFinishDate() != null) {
            ctx.setFilter(dta.getUnaryString(ctx.getFieldName(), finishDateCompareType, dateRange.getFinishDate()));
            ctx.setQFilter(dta.getUnaryQFilter(ctx.getFieldName(), finishDateCompareType, dateRange.getFinishDate()));
        } else if (dateRange.getStartDate() != null) {
            ctx.setFilter(
                    dta.getCompareDateTimeString(ctx.getFieldName(), ctx.getOperater(), dateRange.getStartDate(), dateRange.getFinishDate()));
            ctx.setQFilter(dta.getCompareDateTimeQFilter(ctx.getFieldName(), ctx.getOperater(), dateRange.getStartDate(), dateRange.getFinishDate()));
        }
    }

    private void initLocaleContextVariable(ConditionVariableContext ctx) {
        // Must run before getDateRange, because the subclass date methods read the fields set
        // here.
        IDataEntityProperty fieldProp = ctx.getFilterRow().getFilterField().getFieldProp();
        isShortDate = (fieldProp instanceof DateTimeProp && ((DateTimeProp) fieldProp).getRegionType() == 1) || fieldProp instanceof DateProp;
        constantValue = ctx.getConstantValue();
        valueList = ctx.getFilterRow().getValue();
        // The user format comes from the context's integration service; a missing calendarFormat
        // or firstDayOfWeek leaves the current week start unchanged.
        @SuppressWarnings("unchecked")
        HashMap<Object, Object> calendarFormat = (HashMap<Object, Object>) ctx.getInteService()
                .getUserFormat(RequestContext.getOrCreate().getCurrUserId()).get("calendarFormat");
        if (calendarFormat != null) {
            Object firstDayOfWeek = calendarFormat.get("firstDayOfWeek");
            if (firstDayOfWeek != null) {
                int firstDayOfWeekInt = Integer.parseInt(firstDayOfWeek.toString());
                // 0 maps to Sunday and 1 to 6 map to Monday through Saturday via DayOfWeek.of;
                // other numbers keep the current value, and non-numeric text makes parseInt throw.
                if (firstDayOfWeekInt == 0){
                    firstDayOfweek = DayOfWeek.SUNDAY;
                }else if (firstDayOfWeekInt >= 1 && firstDayOfWeekInt <= 6){
                    firstDayOfweek = DayOfWeek.of(firstDayOfWeekInt);
                }
            }
        }
    }

    /**
     * 获取脚本
     */
    @Override
    public void getScriptFilter(ConditionVariableContext ctx) {
        //初始化上下文变量
        initLocaleContextVariable(ctx);
       String script;
        SimpleDateFormat formatter;
        DateRange dateRange = getDateRange();
        // Filter objects that convert values by time zone get full timestamps; the others get only
        // the date part.
        if (ctx.getFilterObject() != null && ctx.getFilterObject().isConvertValueWithTimeZone()) {
            formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        } else {
            formatter = new SimpleDateFormat("yyyy-MM-dd");
        }
        if (dateRange.getStartDate() != null && dateRange.getFinishDate() == null) {
            String time = formatter.format(dateRange.getStartDate());
            script = String.format("(%s %s DATE('%s'))", new Object[]{ctx.getFieldName(), startDateCompareType, time});
            ctx.setScript(script);
        } else if (dateRange.getStartDate() == null && dateRange.getFinishDate() != null) {
            String time = formatter.format(dateRange.getFinishDate());
            script = String.format("(%s %s DATE('%s'))", new Object[]{ctx.getFieldName(), finishDateCompareType, time});
            ctx.setScript(script);
        } else if (dateRange.getStartDate() != null) {
            String time1 = formatter.format(dateRange.getStartDate());
            String time2 = formatter.format(dateRange.getFinishDate());
            // E.g. field f with start S and finish F gives (f >= DATE('S') and f < DATE('F')).
            script = String.format("(%s %s DATE('%s') and %s %s DATE('%s'))",
                    new Object[]{ctx.getFieldName(), startDateCompareType, time1, ctx.getFieldName(), finishDateCompareType, time2});
            ctx.setScript(script);
        }

    }
    /**
     * Null ends pass through unchanged; only when both exist and start is after finish are they
     * swapped, so a reversed input still yields start not after finish.
     */
    private DateRange getDateRange() {
        Date startDate = getStartDate();
        Date finishDate = getFinishDate();

        if (startDate == null || finishDate == null || !startDate.after(finishDate)) {
            Date dateRangeStart = startDate;
            Date dateRangeFinish = finishDate;
            return new DateRange(dateRangeStart, dateRangeFinish);
        }
        // 开始日期晚于结束日期时交换
        Date dateRangeStart = finishDate;
        Date dateRangeFinish = startDate;
        return new DateRange(dateRangeStart, dateRangeFinish);
    }

    /**
     * 内部类，定义一个日期区间。
     */
    static class DateRange {
        Date startDate;
        Date finishDate;

        public DateRange(Date startDate, Date finishDate) {
            this.startDate = startDate;
            this.finishDate = finishDate;
        }

        public Date getStartDate() {
            return startDate;
        }

        public void setStartDate(Date startDate) {
            this.startDate = startDate;
        }

        public Date getFinishDate() {
            return finishDate;
        }

        public void setFinishDate(Date finishDate) {
            this.finishDate = finishDate;
        }

    }
}
