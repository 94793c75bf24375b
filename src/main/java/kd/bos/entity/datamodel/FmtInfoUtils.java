/*
 * Number-format settings shared by list and report columns: the precisions of the main currency
 * ("ap" for amounts, "pp" for prices; 2 unless the settings bos.maincurrency.amtprecision and
 * bos.maincurrency.priceprecision give others) and whether quantities take their material's
 * precision (setting bos.applymaterialprecision).
 */
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.util.ConfigurationUtil;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FmtInfoUtils {

    private FmtInfoUtils() {
    }

    public static Map<String, Object> getMainCurrencyFmt() {
        Map<String, Object> fmt = new HashMap<>(4);
        fmt.put("ap", precision("bos.maincurrency.amtprecision"));
        fmt.put("pp", precision("bos.maincurrency.priceprecision"));
        return fmt;
    }

    public static boolean applyMaterialPrecision() {
        return Boolean.parseBoolean(ConfigurationUtil.getString("bos.applymaterialprecision"));
    }

    private static int precision(String key) {
        String value = ConfigurationUtil.getString(key);
        return StringUtils.isBlank(value) ? 2 : Integer.parseInt(value.trim());
    }
}
