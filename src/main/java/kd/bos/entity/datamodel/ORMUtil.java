/*
 * Lookups of platform data that fields show. An administrative division is a row of
 * t_bd_admindivision (id, name, parent, country); its display path runs from its country
 * (t_bd_country) through its top-level division down to itself.
 */
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ORMUtil {

    private static final String DIVISION_SQL = "select fname, fparentid, fcountryid from t_bd_admindivision where fid = ?";
    private static final String COUNTRY_SQL = "select fname from t_bd_country where fid = ?";

    private ORMUtil() {
    }

    /**
     * The division's "countryName" and, under "adminvisionAry", the names from its top-level
     * division down to itself; null for an id that names no division.
     */
    public static Map<String, Object> getAdminDivisionInfo(String adminDivisionId) {
        long id;
        try {
            id = Long.parseLong(adminDivisionId.trim());
        } catch (NumberFormatException e) {
            return null;
        }
        List<String> names = new ArrayList<>(4);
        Object countryId = null;
        while (id != 0) {
            Object[] row = DB.query(DBRoute.basedata, DIVISION_SQL, new Object[] { id },
                    rs -> rs.next() ? new Object[] { rs.getString(1), rs.getLong(2), rs.getObject(3) } : null);
            if (row == null) {
                break;
            }
            names.add(0, (String) row[0]);
            countryId = row[2];
            id = (Long) row[1];
        }
        if (names.isEmpty()) {
            return null;
        }
        Map<String, Object> info = new HashMap<>(4);
        String countryName = countryId == null ? null : DB.query(DBRoute.basedata, COUNTRY_SQL, new Object[] { countryId },
                rs -> rs.next() ? rs.getString(1) : null);
        if (countryName != null) {
            info.put("countryName", countryName);
        }
        info.put("adminvisionAry", names.toArray(new String[0]));
        return info;
    }
}
