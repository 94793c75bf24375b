/*
 * A running number total with its display settings: the precision (decimal places, -1 when none
 * is set), a currency or unit sign and whether the sign is shown.
 */
package kd.bos.entity.datamodel;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class NumberPrecision implements Serializable {
    private static final long serialVersionUID = 1L;
    private final int precision;
    private final String sign;
    private final boolean showSign;
    private BigDecimal result;

    public NumberPrecision(BigDecimal result) {
        this(-1, null, false, result);
    }

    public NumberPrecision(int precision, String sign, boolean showSign, BigDecimal result) {
        this.precision = precision;
        this.sign = sign;
        this.showSign = showSign;
        this.result = result;
    }

    public int getPrecision() {
        return precision;
    }

    public String getSign() {
        return sign;
    }

    public boolean isShowSign() {
        return showSign;
    }

    public BigDecimal getResult() {
        return result;
    }

    public void addResult(BigDecimal value) {
        if (value != null) {
            result = result == null ? value : result.add(value);
        }
    }

    private BigDecimal scaled() {
        return precision < 0 ? result : result.setScale(precision, RoundingMode.HALF_UP);
    }

    /** The total at its precision, as plain digits; empty when there is no total. */
    @Override
    public String toString() {
        return result == null ? "" : scaled().toPlainString();
    }

    /** The total with thousands separators at its precision, after the sign when it is shown. */
    public String getFmtString() {
        if (result == null) {
            return "";
        }
        BigDecimal value = scaled();
        DecimalFormat format = new DecimalFormat("#,##0");
        format.setMinimumFractionDigits(Math.max(value.scale(), 0));
        format.setMaximumFractionDigits(Math.max(value.scale(), 0));
        String text = format.format(value);
        return showSign && sign != null ? sign + text : text;
    }
}
