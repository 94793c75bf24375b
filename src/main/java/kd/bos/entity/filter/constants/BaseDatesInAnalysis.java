/*
 * Builds an OR of date ranges for a multi-value date condition, such as several days, months or
 * years. Each non-blank value gets its own one-value context. It also gets a fresh
 * DateRangeAnalysis from getSubDateRangeAnalysis, which computes the range for that value. The
 * per-value QFilters are joined with or, and so are their SQL conditions and scripts.
 */
package kd.bos.entity.filter.constants;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.ConditionVariableContext;
import kd.bos.entity.filter.FilterRow;
import kd.bos.entity.filter.IConditionVariableAnalysis;
import kd.bos.orm.query.QFilter;

import org.jetbrains.annotations.NotNull;

/**
 *
 * 基础日期集合分析<br>
 *   支持的变量常量<li>{@link ConditionVariable#DATES_IN}</li>
 *   <li>{@link ConditionVariable#MONTHS_IN}</li>
 *   <li>{@link ConditionVariable#YEARS_IN}</li>
 */
abstract class BaseDatesInAnalysis implements IConditionVariableAnalysis {

    /**
     * Called once per value and expected to return a new instance, because a DateRangeAnalysis
     * keeps its per-call state in fields.
     */
    abstract DateRangeAnalysis getSubDateRangeAnalysis();

    @Override
    public void getVariableFilter(ConditionVariableContext ctx) {

        FilterRow filterRow = ctx.getFilterRow();
        QFilter qFilter = null;
        StringBuilder filterBuilder = new StringBuilder();
        // 每个值单独解析为一个日期区间，再用 or 连接
        for (String s : filterRow.getValue()) {
            // Blank values are skipped; if all are blank, qFilter stays null and the text stays
            // empty.
            if (StringUtils.isBlank(s)) {
                continue;
            }
            ConditionVariableContext ctxNew = getConditionVariableContext(ctx, s, filterRow);
            DateRangeAnalysis dateRangeAnalysis = getSubDateRangeAnalysis();
            dateRangeAnalysis.getVariableFilter(ctxNew);
            // The first range seeds the filter, and later ones are or-ed on, e.g. values a and b
            // give range(a).or(range(b)).
            if (qFilter == null) {
                qFilter = ctxNew.getQFilter();
            } else {
                qFilter = qFilter.or(ctxNew.getQFilter());
            }
            // The SQL text or-s the ranges the same way, with their parameters in order.
            filterBuilder.append(filterBuilder.length() == 0 ? "(" : " OR ").append(ctxNew.getFilter());
            ctx.getParam().addAll(ctxNew.getParam());
        }
        ctx.setQFilter(qFilter);
        ctx.setFilter(filterBuilder.length() == 0 ? "" : filterBuilder.append(')').toString());
    }

    @NotNull
    private static ConditionVariableContext getConditionVariableContext(ConditionVariableContext ctx, String s, FilterRow filterRow) {
        List<String> values = new ArrayList<>(1);
        values.add(s);
        ConditionVariableContext ctxNew = new ConditionVariableContext(ctx.getFilterObject(), new FilterRow(
                filterRow.getDataType(), ctx.getFilterObject(), filterRow.getFilterField(), filterRow.getLeftBracket(),
                filterRow.getCompareType(), values, filterRow.getRightBracket(), filterRow.getLogic()));
        ctxNew.setUserService(ctx.getUserService());
        ctxNew.setInteService(ctx.getInteService());
        ctxNew.setParam(ctx.isParam());
        ctxNew.setConstantValue(ctx.getConstantValue());
        return ctxNew;
    }


    @Override
    public void getScriptFilter(ConditionVariableContext ctx) {
        List<String> scripts = new ArrayList<>();
        for (String s : ctx.getFilterRow().getValue()) {
            if (StringUtils.isNotBlank(s)) {
                ConditionVariableContext ctxNew = getConditionVariableContext(ctx, s, ctx.getFilterRow());
                getSubDateRangeAnalysis().getScriptFilter(ctxNew);
                scripts.add(ctxNew.getScript());
            }
        }
        ctx.setScript(scripts.isEmpty() ? null : "(" + String.join(" or ", scripts) + ")");
    }
}
