/*
 * Formats amount and price cells for list display and export. getValue hands the row to the
 * inherited resolveFormat. formatCell starts from the main currency precision, then walks up the
 * entity type tree to find the row's currency record and take its symbol, code and precision. Next
 * it decides whether trailing zeros stay, using the user option, the system show-zero config,
 * report parameters and the mobile setting. Finally it formats through the display format string
 * if there is one, or else through the region-based currency format.
 */
package kd.bos.entity.list.column;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.format.CurrencyFormatObject;
import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.format.FormatTypes;
import kd.bos.entity.format.IFormat;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.exception.KDException;
import kd.bos.inte.api.IInteService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ServiceFactory;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class AmountColumnDesc extends NumberColumnDesc {

    private static final Log log = LogFactory.getLog(AmountColumnDesc.class);
    /**
     * Fetched on the first region-format call in formatCell and reused afterwards.
     */
    private IInteService service;

    @Override
    protected IFormat getFormat() {
        // The currency format is created on first use and cached for later calls.
        if (this.format == null) {
            this.format = FormatFactory.get(FormatTypes.Currency);
        }
        return format;
    }

    public AmountColumnDesc(String key, AmountProp amountProp, IDataEntityProperty fieldProp) {
        super(key, amountProp, fieldProp);
    }

    @Override
    public Object getValue(DynamicObject o) {
        return resolveFormat(o);
    }

    @Override
    protected boolean isZero(Object value) {
        // Long and Integer values are widened to BigDecimal for the compare; any other value is
        // cast straight to BigDecimal.
        if (value instanceof Long) {
            Long val = (Long) value;
            return new BigDecimal(val).compareTo(BigDecimal.ZERO) == 0;
        }
        if (value instanceof Integer) {
            Integer val = (Integer) value;
            return new BigDecimal(val).compareTo(BigDecimal.ZERO) == 0;
        }
        return ((BigDecimal) value).compareTo(BigDecimal.ZERO) == 0;
    }

    @Override
    protected void defaultFormat(Object value, Object[] results) {
        // BigDecimal 以 toPlainString 输出，避免科学计数法
        if (value instanceof BigDecimal) {
            // For example, a BigDecimal of 1E+3 prints as "1000".
            results[0] = (((BigDecimal) value).toPlainString());
        } else {
            results[0] = (value.toString());
        }
    }

    /**
     * 格式化值(列表模式)
     *
     * @param dr
     * @param value
     * @return 格式化值
     */
    @Override
    public Object formatCell(DynamicObject dr, Object value, boolean forExport) {
        // Empty values come back unchanged, before any currency lookup.
        if (ObjectUtils.isEmpty(value)) {
            return value;
        }
        String precisionField = "amtprecision";
        AmountProp prop = (AmountProp) this.getSrcFieldProp();
        String currencySymbols = "¥";
        String currencyNumber = "CNY";
        // prop.getScale is overwritten in both branches below, so the starting digit count comes
        // from the main currency format: "pp" for price properties, "ap" otherwise.
        int minimumFractionDigits = prop.getScale();
        if (prop instanceof PriceProp) {
            precisionField = "priceprecision";
            minimumFractionDigits = Integer.parseInt(String.valueOf(FmtInfoUtils.getMainCurrencyFmt().get("pp")));
        } else {
            minimumFractionDigits = Integer.parseInt(String.valueOf(FmtInfoUtils.getMainCurrencyFmt().get("ap")));
        }
        // 提前获取币别精度
        if (prop.getControlPropName() != null) {
            DynamicObject currency = null;
            IDataEntityType dt = prop.getParent();
            String objectKey = prop.getControlPropName();
            boolean found = false;
            // Climbs at most 10 levels of parent types, looking for the type that owns the control
            // property; cycle counts the levels tried.
            int cycle = 1;
            while (dt != null && !found && cycle <= 10) {
                // 寻找设置值所在的记录
                found = dt.getProperties().containsKey(prop.getControlPropName());
                if (!found) {
                    dt = dt.getParent();
                    cycle++;
                } else {
                    // Builds the property path as seen from the row. For a control property
                    // "currency" on entry type "entryentity" the path is "entryentity.currency". A
                    // sub-entry adds its parent entry name in front, and on the header the bare
                    // name is used.
                    if (dt instanceof SubEntryType) {
                        objectKey = dt.getParent().getName() + "." + dt.getName() + "." + prop.getControlPropName();
                    } else if (dt instanceof EntryType) {
                        objectKey = dt.getName() + "." + prop.getControlPropName();
                    } else {
                        objectKey = prop.getControlPropName();
                    }
                }
            }
            if (found) {
                try {
                    // If reading the currency throws a KDException, the error is logged and the
                    // main-currency defaults set above stay in force.
                    currency = dr.getDynamicObject(objectKey);
                    if (currency != null) {
                        currencySymbols = currency.getString("sign");
                        currencyNumber = currency.getString("number");
                        minimumFractionDigits = currency.getInt(precisionField);
                    } else {
                        // 币别为空时，币别编码和符号使用空格
                        currencyNumber = " ";
                        currencySymbols = " ";
                    }
                } catch (KDException e) {
                    log.error("get unit precision error : " + e.getMessage());
                }
            }
        }
        // 是否为报表字段
        boolean isreportColumn = false;
        // A column counts as a report column only when the format parameter "columntype" equals
        // "report".
        Object columnType = this.getFormatParams().get("columntype");
        if (columnType != null && "report".equals(columnType.toString())) {
            isreportColumn = true;
        }
        // 报表零值显示
        boolean isShowTailzeroWithReport = true;
        Object noDisplayScaleZeroWithReport = this.getFormatParams().get("noDisplayScaleZeroWithReport");
        if (noDisplayScaleZeroWithReport != null) {
            // The parameter is cast to Boolean; true means hide trailing zeros in reports.
            isShowTailzeroWithReport = !(Boolean) noDisplayScaleZeroWithReport;
        }

        boolean isMobListNoZero = false;

        if (isMobNoDisplayScaleZero()) {
            isMobListNoZero = true;
        }
        // showTailzero starts true, and each check below can only clear it, so any one check that
        // hides zeros decides the result.
        boolean showTailzero = true;
        if (getListUserOption() != null && !getListUserOption().isShowZero() && !isreportColumn && !isMobListNoZero) {
            showTailzero = false;
        }
        // 系统参数中显示零值开关为true,设定为非零不显示的基表字段，显示零值开关才能起作用
        // 滤掉报表字段
        // 滤掉移动端无需显示零值的列
        if (getListShowZeroConfig() != null && getListShowZeroConfig().isShowZeroSystem() && !isreportColumn && !isMobListNoZero) {
            // isShowZeroBySystemParam picks the amount or the price setting, depending on the
            // exact property class.
            if (!isShowZeroBySystemParam()) {
                showTailzero = false;
            }
        }
        if (isreportColumn && !isShowTailzeroWithReport ){
            showTailzero = false;
        }

        if (isreportColumn) {
            FormatObject formatObject = this.getUserFormatObject();
            // Report columns must have a user format object, because it is dereferenced here
            // without a check.
            if (!formatObject.getNumberFormat().isShowZero()) {
                showTailzero = false;
            }
        }
        // 移动端特殊逻辑，无需显示零值的列
        if (isMobListNoZero) {
            showTailzero = false;
        }
        IFormat format = getFormat();
        FormatObject fo = this.getUserFormatObject();
        Object retValue = value;
        String fmt = getDisplayFormatString();
        if (value instanceof BigDecimal) {
            // BigDecimal values get their digit count from getFmtDecimalPrecision, using the
            // format string, the zero flag and the current count.
            minimumFractionDigits = getFmtDecimalPrecision(fmt, showTailzero, (BigDecimal) value, minimumFractionDigits);
        } else {
            if (!showTailzero) {
                minimumFractionDigits = new BigDecimal(value.toString()).stripTrailingZeros().scale();
            }
        }
        // A display format string takes precedence. Export builds its value through
        // buildExportValue; display uses equal minimum and maximum fraction digits, so with 2
        // digits 12.5 is shown as 12.50 with the symbol.
        if (StringUtils.isNotBlank(fmt)) {
            if (forExport) {
                return buildExportValue(currencySymbols, minimumFractionDigits, value, fmt);
            } else {
                return format.getCurrencyFormat(fmt, currencySymbols, minimumFractionDigits, minimumFractionDigits).format(value);
            }
        } else if (prop.isUseRegion() && fo != null) {
            CurrencyFormatObject cfo = fo.getCurrencyFormat();
            cfo.setCurrencySymbols(currencySymbols);
            cfo.setCurrencyNumber(currencyNumber);
            cfo.setMinimumFractionDigits(minimumFractionDigits);
            String result = format.getFormat(fo).format(retValue);


            if (service == null) {
                service = (IInteService) ServiceFactory.getService(IInteService.class);
            }
            // For Arabic currency symbols the symbol is wrapped in a right-to-left mark before and
            // a left-to-right mark after, which keeps its position under bidirectional rendering.
            if (service.isArabicCurrency(currencySymbols) && StringUtils.isNotBlank(result)) {
                result = result.replace(currencySymbols, "\u200F" + currencySymbols + "\u200E");
            }
            if (forExport) {
                // Export ignores the region-formatted string and rebuilds the value from the
                // symbol and digit count, with no format string.
                return buildExportValue(cfo.getCurrencySymbols(), cfo.getMinimumFractionDigits(), value, null);
            } else {
                return format.formatZeroPos(result, new BigDecimal(retValue.toString()), cfo);
            }
        }
        // With no format string and no region formatting, the raw value is returned.
        return value;
    }


    /**
     * The two-argument overload always formats in list mode, not for export.
     */
    public Object formatCell(DynamicObject dr, Object value) {
        return formatCell(dr, value, false);
    }

    /**
     * 金额字段根据系统参数判断是否显示零值字段
     *
     * @return true/false
     */
    @Override
    protected boolean isShowZeroBySystemParam() {
        if (getListShowZeroConfig() != null) {
            // The comparison uses the exact class, so a PriceProp is matched by its own branch,
            // and any other AmountProp subclass falls through to the superclass.
            if (AmountProp.class == (getSrcFieldProp().getClass())) {
                return getListShowZeroConfig().isAmountFieldIsShowZero();
            } else if (PriceProp.class == (getSrcFieldProp().getClass())) {
                return getListShowZeroConfig().isPriceFieldIsShowZero();
            } else {
                return super.isShowZeroBySystemParam();
            }
        } else {
            return super.isShowZeroBySystemParam();
        }
    }
}
