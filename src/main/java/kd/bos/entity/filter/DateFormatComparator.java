/*
 * Chooses a custom date compare type from text the user typed. It tests the first input against
 * year, then year-month, then full-date patterns, and takes the first that parses. One input
 * yields CUSTOMYEAR, CUSTOMMONTH or CUSTOMDATE. Two or more inputs switch to the matching "in"
 * variant through an index that N_Map and EXTRA_LIST share. Parsing uses the locale of the given
 * format, or Chinese when that locale is missing.
 */
package kd.bos.entity.filter;

import java.time.LocalDate;
import java.time.Year;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.entity.format.FormatObject;

final class DateFormatComparator {

    /**
     * Each integer is a position in EXTRA_LIST, so the two must keep the same order: CUSTOMDATE 0
     * maps to DATESIN, CUSTOMMONTH 1 to MONTHSIN, and CUSTOMYEAR 2 to YEARSIN.
     */
    private static final Map<CompareTypeEnum, Integer> N_Map = new HashMap<>(3);

    private static final List<CompareTypeEnum> EXTRA_LIST = new ArrayList<>(3);

    static {
        N_Map.put(CompareTypeEnum.CUSTOMDATE, 0);
        N_Map.put(CompareTypeEnum.CUSTOMMONTH, 1);
        N_Map.put(CompareTypeEnum.CUSTOMYEAR, 2);
        EXTRA_LIST.add(CompareTypeEnum.DATESIN);
        EXTRA_LIST.add(CompareTypeEnum.MONTHSIN);
        EXTRA_LIST.add(CompareTypeEnum.YEARSIN);
    }

    static CompareTypeEnum getComparator(List<String> inputs, FormatObject format) {
        CompareTypeEnum compareTypeEnum = null;
        // Empty input gives null. Only the first element is inspected, so later inputs of a
        // different shape do not change the result.
        if (!inputs.isEmpty()) {
            String input = inputs.get(0);
            compareTypeEnum = matchFormat(input, format);
            if (compareTypeEnum != null) {
                if (inputs.size() < 2) {
                    return compareTypeEnum;
                }
                // matchFormat only returns keys of N_Map, so this lookup never yields null. For
                // example, two month-shaped inputs give index 1 and therefore MONTHSIN.
                return getExtraType(N_Map.get(compareTypeEnum));
            }
        }
        return compareTypeEnum;
    }

    private static CompareTypeEnum getExtraType(int idx) {
        // An out-of-range index returns null instead of throwing. With the current three entries,
        // every index in N_Map is in range.
        if (idx < EXTRA_LIST.size()) {
            return EXTRA_LIST.get(idx);
        }
        return null;
    }

    private static CompareTypeEnum matchFormat(String input, FormatObject format) {
        // Year is tried first, then year-month, then date, so text accepted by an earlier check
        // never reaches a later one.
        if (isYear(input, format)) {
            return CompareTypeEnum.CUSTOMYEAR;
        } else if (isYearMonth(input, format)) {
            return CompareTypeEnum.CUSTOMMONTH;
        } else if (isDate(input, format)) {
            return CompareTypeEnum.CUSTOMDATE;
        }
        return null;
    }

    /**
     * Tried in array order, and the first pattern that parses wins. Only the month-name patterns
     * give results that depend on the locale.
     */
    private static final DateTimeFormatter[] DATE_FORMATTERS = new DateTimeFormatter[]{
            DateTimeFormatter.ofPattern("yyyy-MM-dd"),
            DateTimeFormatter.ofPattern("yyyy/MM/dd"),
            DateTimeFormatter.ofPattern("yyyy.MM.dd"),
            DateTimeFormatter.ofPattern("yyyyMMdd"),
            DateTimeFormatter.ofPattern("dd/MM/yyyy"),
            DateTimeFormatter.ofPattern("dd.MM.yyyy"),
            DateTimeFormatter.ofPattern("MM/dd/yyyy"),
            DateTimeFormatter.ofPattern("d MMM yyyy"),
            DateTimeFormatter.ofPattern("d MMMM yyyy"),
            DateTimeFormatter.ofPattern("yyyy-M-d"),
            DateTimeFormatter.ofPattern("yyyy/M/d")};

    private static final DateTimeFormatter[] YEAR_MONTH_FORMATTERS = new DateTimeFormatter[]{
            DateTimeFormatter.ofPattern("yyyy-MM"),
            DateTimeFormatter.ofPattern("yyyy/MM"),
            DateTimeFormatter.ofPattern("yyyy.MM")
    };

    private static final DateTimeFormatter[] YEAR_FORMATTERS = new DateTimeFormatter[]{
            DateTimeFormatter.ofPattern("yyyy")
    };

    private static boolean isYear(String s, FormatObject format) {
        for (DateTimeFormatter f : YEAR_FORMATTERS) {
            try {
                // A missing locale falls back to Chinese. Any exception, from the lookup or from
                // parsing, is swallowed and the next formatter is tried, so the method returns
                // false instead of throwing.
                Locale locale = format.getDateFormat().getLocale();
                if (locale == null) {
                    locale = Locale.CHINESE;
                }
                Year.parse(s, f.withLocale(locale));
                return true;
            } catch (Exception ignored) { }
        }
        return false;
    }

    private static boolean isYearMonth(String s, FormatObject format) {
        for (DateTimeFormatter f : YEAR_MONTH_FORMATTERS) {
            try {
                Locale locale = format.getDateFormat().getLocale();
                if (locale == null) {
                    locale = Locale.CHINESE;
                }
                YearMonth.parse(s, f.withLocale(locale));
                return true;
            } catch (Exception ignored) { }
        }
        return false;
    }

    private static boolean isDate(String s, FormatObject format) {
        for (DateTimeFormatter f : DATE_FORMATTERS) {
            try {
                Locale locale = format.getDateFormat().getLocale();
                if (locale == null) {
                    locale = Locale.CHINESE;
                }
                LocalDate.parse(s, f.withLocale(locale));
                return true;
            } catch (Exception ignored) { }
        }
        return false;
    }
}
