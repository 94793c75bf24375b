/*
 * Describes a text field stored as NVARCHAR with a String value and enforces its length range
 * through the scope check. getValidators registers a ScopeValidator that relies on checkScope, and
 * getDataScopeMessage words its failures. setFieldValueForWebApi runs the same check before
 * writing. The password flag masks values in getBasePropDisplayValue.
 */
package kd.bos.entity.property;

import java.sql.Types;
import java.util.List;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.LocaleValue;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.list.column.TextColumnDesc;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.IScopeCheck;
import kd.bos.entity.validate.IValueComparator;
import kd.bos.entity.validate.ScopeValidator;
import kd.bos.exception.KDBizException;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * 文本字段
 *
 */
@KSObject
@SdkPublic
public class TextProp  extends FieldProp implements IScopeCheck {
    private static final long serialVersionUID = -7273296035372602161L;
    /**
     * Length limits: a maxLenth of zero or less means no upper limit in checkScope, and a minLenth
     * of zero changes the validator check point.
     */
    private int maxLenth;
    private int minLenth;

    private boolean password;


    private boolean showEye;
    {
        // Sets text filter settings and an empty string as the default value.
        filterControlType = "text";
        compareGroupID = "0,1,2,3,4";
        _defaultValue = "";
    }

    @Override
    public int getDbType() {
        return Types.NVARCHAR;
    }

    @Override
    public Class<?> getPropertyType() {
        return String.class;
    }

    @KSMethod
    @SimplePropertyAttribute
    public int getMaxLenth() {
        return this.maxLenth;
    }

    /**
     * 设置文本可输入的最大长度
     *
     * @param maxLenth
     *            最大长度
     */
    public void setMaxLenth(final int maxLenth) {
        this.maxLenth = maxLenth;
    }

    @KSMethod
    @SimplePropertyAttribute
    public int getMinLenth() {
        return this.minLenth;
    }

    /**
     * 设置文本最小长度
     *
     * @param minLenth
     *            最小长度
     */
    public void setMinLenth(final int minLenth) {
        this.minLenth = minLenth;
    }

    @Override
    public IValueComparator getValueComparator() {
        return new IValueComparator() {

            @Override
            public boolean compareValue(final Object value) {
                // Treats null and whitespace-only values alike, so "  " compares as empty just as
                // null does.
                return (value == null) || ((value != null) && StringUtils.isBlank(value.toString()));
            }
        };
    }

    @Override
    public List<AbstractValidator> getValidators() {
        final List<AbstractValidator> validators = super.getValidators();
        final ScopeValidator scopeValidator = new ScopeValidator(this, getName(), "");
        // With no minimum length, the scope validator gets check point 253 instead of its default.
        if (minLenth == 0) {
            scopeValidator.setCheckPoint(253);
        }
        validators.add(scopeValidator);
        return validators;
    }

    @Override
    public boolean checkScope(final Object fldValue) {
        // Non-String values, including null, count as length 0, so they pass only when minLenth is
        // 0 or less. Length is measured after trimming: with minLenth 2 and maxLenth 5, " ab " has
        // length 2 and passes, while "abcdef" fails.
        int len = 0;
        if (fldValue instanceof String) {
            final String value = ((String) fldValue).trim();
            len = value.length();
        }
        return (len >= getMinLenth())
                && ((this.getMaxLenth() <= 0) || (len <= this.getMaxLenth()));
    }

    @Override
    public String getDataScopeMessage(final Object fldValue) {
        // Positional arguments are the display name (or the field name when there is none), then
        // the minimum, then the maximum.
        return String.format(ResManager.loadKDString("字段“%1$s”输入长度超出限定范围[%2$s,%3$s]。",
                "TextProp_0", "bos-entity-metadata", new Object[0]), getDisplayName() == null ? getName() : getDisplayName().toString(), minLenth,
                maxLenth);
    }

    @Override
    public String getDataScopeMessage(final Object fldValue, final boolean withFieldTitle) {
        if (withFieldTitle) {
            return getDataScopeMessage(fldValue);
        }
        // Without the title, the same three arguments are passed, but the text uses only the
        // second and third.
        return String.format(ResManager.loadKDString("输入长度超出限定范围[%2$s,%3$s]。", "TextProp_2",
                "bos-entity-metadata", new Object[0]), getDisplayName() == null ? getName() : getDisplayName()
                .toString(), minLenth, maxLenth);
    }

    @Override
    protected ColumnDesc createColumnDesc(final ListField col) {
        return new TextColumnDesc(col.getKey(), this, col.getFieldProp());
    }

    @Override
    public String getClientType() {
        return "text";
    }

    /**
     * 是否为密码
     */
    @SimplePropertyAttribute(name = "Password")
    public boolean isPassword() {
        return this.password;
    }

    /**
     * 设置是否为密码
     */
    public void setPassword(final boolean password) {
        this.password = password;
    }


    @SimplePropertyAttribute(name = "ShowEye")
    @DefaultValueAttribute("false")
    public boolean isShowEye() {
        return showEye;
    }

    public void setShowEye(boolean showEye) {
        this.showEye = showEye;
    }

    @Override
    public void setFieldValueForWebApi(final IDataModel model, final Object dataEntity, final Object value, final boolean checkImportable) {
        // Web API writes check importability first, then the length range, and only then set the
        // value; either failure throws KDBizException.
        if (checkImportable && !isImportable()) {
            final LocaleString dispName = getDisplayName();
            throw new KDBizException(String.format(ResManager.loadKDString("%s不允许导入", "TextProp_1", "bos-entity-metadata", new Object[0]), StringUtils.isNotBlank(dispName) ? dispName.toString() : this.getName()));
        }
        if (!checkScope(value)) {
            throw new KDBizException(getDataScopeMessage(value));
        }
        setFieldValue(model, dataEntity, value);
    }

    @Override
    @KSMethod
    public void setFieldValue(final IDataModel model, final Object dataEntity, final Object value) {
        setValueFast(dataEntity, value);
    }

    public long getEstimatedLen() {
        // Integer average of the two limits; for example, minLenth 0 and maxLenth 255 give 127.
        return (this.minLenth + this.maxLenth) / 2;
    }

    @Override
    public Object getBasePropDisplayValue(Object baseObj) {
        Object v = super.getBasePropDisplayValue(baseObj);
        // For a password field, locale values are always masked with a LocaleValue, even when
        // blank. Plain values that are blank are returned unchanged, and other plain password
        // values become six asterisks.
        if (v instanceof ILocaleValue) {
            if (isPassword()) {
                return new LocaleValue("******");
            }
        } else {
            if (StringUtils.isBlank(v)) {
                return v;
            }
            if (isPassword()) {
                return "******";
            }
        }
        return v;

    }
}
