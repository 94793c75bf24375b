/*
 * Stand-in for the platform's internationalisation service: enabled languages, a user's display
 * formats, time zones, currency symbols and language packages. Served by InteServiceImpl.
 */
package kd.bos.inte.api;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface IInteService {
    List<EnabledLang> getEnabledLang();

    /**
     * The user's formats: "locale", "dateFormat" (a pattern), and the maps "numberFormat",
     * "currencyFormat", "timeFormat" and "calendarFormat" (firstDayOfWeek, 0 for Sunday).
     */
    Map<String, Object> getUserFormat(Long userId);

    boolean isArabicCurrency(String currencySymbols);

    long getLastestMultiLangPackageInstallTime();

    /** The user's time zone as a data entity with its "number" (the zone id); null when none is set. */
    DynamicObject getUserTimezone(Long userId);

    /** The system time zone as a data entity with its "number" (the zone id). */
    DynamicObject getSysTimezone();
}
