/*
 * Turns a raw numeric row value into what a list cell shows. resolveFormat reads the value and
 * returns a two-slot array of display text and raw value. It picks formatCell, defaultFormat or a
 * blank display from the zero-show flag, the source field's null setting and the format type.
 * getFmtDecimalPrecision works out how many decimals to show and caches DecimalFormat objects on
 * the instance, keyed by pattern. In this class isZero, formatCell, defaultFormat and
 * isShowZeroBySystemParam return fixed results or do nothing.
 */
package kd.bos.entity.list.column;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatTypes;
import kd.bos.entity.format.IFormat;
import kd.bos.entity.list.option.ListShowZeroConfig;
import kd.bos.exception.KDBizException;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 用于列表中数值型字段的显示.
 * 包括如下属性：
 * 1. 格式化数值-精度, 当前数值使用用户自定义的'数值格式化'描述
 */
@SdkPublic
public class NumberColumnDesc extends ColumnDesc {

    /**
     * 系统格式化对象
     */
    protected IFormat format;

    /**
     * 当数值为0时，控制是否显示，默认不显示
     */
    private boolean zeroShow;

    /**
     * 系统控制是否单据列表在小数位为零时展示为整数
     */
    private ListShowZeroConfig listShowZeroConfig;

    /**
     * 系统控制是否单据列表在小数位为零时展示为整数(移动端临时变量，用于去除原有逻辑判断)
     */
    private boolean isMobNoDisplayScaleZero;

    public ListShowZeroConfig getListShowZeroConfig() {
        return listShowZeroConfig;
    }

    public void setListShowZeroConfig(ListShowZeroConfig listShowZeroConfig) {
        this.listShowZeroConfig = listShowZeroConfig;
    }

    public boolean isMobNoDisplayScaleZero() {
        return isMobNoDisplayScaleZero;
    }

    public void setMobNoDisplayScaleZero(boolean mobNoDisplayScaleZero) {
        isMobNoDisplayScaleZero = mobNoDisplayScaleZero;
    }

    public boolean isZeroShow() {
        return zeroShow;
    }

    public void setZeroShow(boolean zeroShow) {
        this.zeroShow = zeroShow;
    }

    @ScriptDeprecated
    protected IFormat getFormat() {
        // The Number format is fetched from FormatFactory on the first call and then reused for
        // the life of this column.
        if (format == null) {
            format = FormatFactory.get(FormatTypes.Number);
        }
        return format;
    }

    @ScriptDeprecated
    protected Object resolveFormat(DynamicObject dr) {
        Object value = super.getValue(dr);
        // Slot 0 holds the display text and stays null when nothing should be shown; slot 1 always
        // carries the raw value.
        Object[] results = new Object[2];
        results[0] = null;
        results[1] = value;

        // isZero returns false in this class, so here only a null value enters this branch.
        if (value == null || isZero(value)) {
            // 非空字段，且空时，是否显示
            if (!this.isZeroShow()) {
                results[0] = null;
            } else if (this.isZeroShow() && !this.getSrcFieldProp().isEnableNull()) {
                results[0] = formatCell(dr, BigDecimal.ZERO, false);
            } else if (value != null && this.getSrcFieldProp().isEnableNull()) {
                results[0] = formatCell(dr, value, false);
            }

        } else if (this.getFormaType() == 0 || this.getFormaType() == 2) {
            results[0] = formatCell(dr, value, false);
        } else {
            defaultFormat(value, results);
        }

        return results;
    }

    @ScriptDeprecated
    protected boolean isZero(Object value) {
        return false;
    }

    @ScriptDeprecated
    protected void defaultFormat(Object value, Object[] results) {
    }

    public NumberColumnDesc(String key, IDataEntityProperty srcFieldProp, IDataEntityProperty fieldProp) {
        super(key, srcFieldProp, fieldProp);
    }

    @ScriptDeprecated
    public Object formatCell(DynamicObject dr, Object value, boolean forExport) {
        return value;
    }

    @ScriptDeprecated
    protected Map<String, Object> buildExportValue(String currencySymbols, int minimumFractionDigits, Object value, String fmt) {
        Map<String, Object> valueMap = new HashMap<>();
        valueMap.put("sign", currencySymbols);
        // showSign is true only for a non-null, non-empty symbol.
        valueMap.put("showSign", currencySymbols != null && !currencySymbols.isEmpty());
        valueMap.put("precision", minimumFractionDigits);
        valueMap.put("result", value);
        valueMap.put("fmt", fmt);

        return valueMap;
    }

    private DecimalFormat dfWithoutFmtStr = null;

    /**
     * One DecimalFormat per distinct pattern string, kept for the life of this column.
     */
    private Map<String, DecimalFormat> dfWithFmtStr = new HashMap<>(3);

    /**
     * @param showTailZero  是否显示尾零
     */
    @ScriptDeprecated
    protected int getFmtDecimalPrecision(String pattern, boolean showTailZero, BigDecimal value, int oldCtlPrecision) {
        // A null, empty or whitespace-only pattern means no pattern, so the precision comes from
        // oldCtlPrecision.
        boolean useFmtStr = !StringUtils.isBlank(pattern);
        DecimalFormat fmt = null;

        if (useFmtStr) {
            // 有格式化才需要取的fmt
            fmt = dfWithFmtStr.get(pattern);
            if (fmt == null) {
                try {
                    fmt = new DecimalFormat(pattern);
                } catch (IllegalArgumentException e) {
                    // An invalid pattern is never cached, so each call with it throws a
                    // KDBizException again, with the pattern in a localized message.
                    throw new KDBizException(String.format(ResManager.loadKDString("格式化异常，不合规的格式化字符串：%s", "NumberColumnDesc_0", "bos-entity-metadata", new Object[0]), pattern));
                }
                dfWithFmtStr.put(pattern, fmt);
            }

        } else {
            // 缓存统一的DecimalFormat对象
            if (dfWithoutFmtStr == null) {
                dfWithoutFmtStr = new DecimalFormat("0");
            }
            fmt = dfWithoutFmtStr;
        }

        // 小数位精度处理
        int p = oldCtlPrecision;
        // With a pattern, its maximum fraction digits replace oldCtlPrecision. For example,
        // "#,##0.00" gives 2.
        if (useFmtStr) {
            p = fmt.getMaximumFractionDigits();
        }

        if (showTailZero) {
            return p;
        }

        // Rounds to p places half-up, then drops trailing zeros. For example, 1.50 with p=2 gives
        // 1.5 and returns 1, while 3 gives 3.00, stripped to 3, and returns 0.
        return value.setScale(p, RoundingMode.HALF_UP).stripTrailingZeros().scale();

    }

    /**
     * 通过开关控制当小数位为零时金额类型字段是否展示为整数
     *
     * @return true=不展示为整数，小数位为0时，展示0.00 false=展示为整数， 小数位为0时，展示为0
     */
    @ScriptDeprecated
    protected boolean isShowZeroBySystemParam() {
        // Always true in this class, meaning zero decimals are shown as 0.00 rather than as an
        // integer.
        return true;
    }
}
