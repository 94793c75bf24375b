/*
 * Stand-in implementation of IInteService, found by ServiceFactory's naming rule. The enabled
 * languages are the platform languages of Lang. The stand-in keeps no per-user settings: a user's
 * formats are those of the current request's language, from the JVM's locale data. A currency
 * symbol is Arabic when it holds Arabic script. No language package is installed in this process:
 * the install time is system property inte.multilangpackage.installtime, 0 when not set. A user's
 * time zone is system property timezone.user.<user id>, the system's the JVM default.
 */
package kd.bos.inte.api;

import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

import kd.bos.lang.Lang;

public class InteServiceImpl implements IInteService {

    @Override
    public List<EnabledLang> getEnabledLang() {
        return Arrays.stream(Lang.values()).map(lang -> new EnabledLang(lang.name())).toList();
    }

    @Override
    public Map<String, Object> getUserFormat(Long userId) {
        Lang lang = Lang.get();
        Locale locale = lang.getLocale();
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(locale);
        Map<String, Object> numberFormat = new HashMap<>();
        numberFormat.put("decimalPoint", String.valueOf(symbols.getDecimalSeparator()));
        numberFormat.put("numSeparator", String.valueOf(symbols.getGroupingSeparator()));
        Map<String, Object> currencyFormat = new HashMap<>(numberFormat);
        currencyFormat.put("currencySymbols", symbols.getCurrencySymbol());
        currencyFormat.put("currencyNumber", symbols.getInternationalCurrencySymbol());
        Map<String, Object> timeFormat = new HashMap<>();
        timeFormat.put("timeFormat", ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.MEDIUM, locale)).toPattern());
        Map<String, Object> calendarFormat = new HashMap<>();
        calendarFormat.put("firstDayOfWeek", Calendar.getInstance(locale).getFirstDayOfWeek() - Calendar.SUNDAY);

        Map<String, Object> format = new HashMap<>();
        format.put("locale", lang.name());
        format.put("dateFormat", ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, locale)).toPattern());
        format.put("numberFormat", numberFormat);
        format.put("currencyFormat", currencyFormat);
        format.put("timeFormat", timeFormat);
        format.put("calendarFormat", calendarFormat);
        return format;
    }

    @Override
    public boolean isArabicCurrency(String currencySymbols) {
        return currencySymbols != null
                && currencySymbols.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.ARABIC);
    }

    @Override
    public long getLastestMultiLangPackageInstallTime() {
        return Long.getLong("inte.multilangpackage.installtime", 0L);
    }

    @Override
    public DynamicObject getUserTimezone(Long userId) {
        String id = System.getProperty("timezone.user." + userId);
        return id == null ? null : timezone(id);
    }

    @Override
    public DynamicObject getSysTimezone() {
        return timezone(java.util.TimeZone.getDefault().getID());
    }

    private static DynamicObject timezone(String id) {
        DynamicObjectType type = new DynamicObjectType("inte_timezone");
        type.registerSimpleProperty(new DynamicSimpleProperty("number", String.class, null));
        DynamicObject zone = new DynamicObject(type);
        zone.set("number", id);
        return zone;
    }
}
