/*
 * Base class for validators that check a batch of extended data entities and collect their
 * messages in a ValidateResult. Context, data entities, entity key and the validation
 * configuration map are supplied through setters; the subclass's validate reports problems through
 * the addMessage family. Each recording variant may prefix the content with a row-prefix value or
 * the bill number, shifts any placeholder positions by the added length, then stores a
 * ValidationErrorInfo in validateResult and appends the entity to falseDataEntities. The
 * precondition comes from the configuration map, is parsed once and cached, and its variables are
 * what preparePropertys returns.
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid8;
import kd.bos.entity.EntityType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.formula.BOSExpression;
import kd.bos.entity.formula.OutValue;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.formula.FormulaEngine;
import kd.bos.script.annotations.KSMethod;
import kd.bos.util.CollectionUtils;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public abstract class AbstractValidator {
    /**
     * The precondition text sits in the configuration map as
     * validation[preCondition][ruleCondition]; getPreCondition reads it through these two keys.
     */
    private static final String KEY_PRECONDITION = "preCondition";

    private static final String KEY_RULECONDITION = "ruleCondition";
    private static final String BOS_ENTITY_METADATA = "bos-entity-metadata";

    // 校验优先级
    private ValidatePriority validatePriority = ValidatePriority.Normal;

    // 校验排序编号
    private int seq = 0;

    // 唯一标识
    private String instanceId;

    /**
     * When true (the default), messages in multi-entity or batch runs start with the bill number;
     * see the else branch in addMessage.
     */
    public boolean isAddBillNoForContent() {
        return addBillNoForContent;
    }

    public void setAddBillNoForContent(boolean addBillNoForContent) {
        this.addBillNoForContent = addBillNoForContent;
    }

    /**
     * Returns false in this class; a subclass must override it to report split-page support.
     */
    public boolean isSupportSplitPageMode() {
        return false;
    }

    @KSMethod
    public ValidatePriority getValidatePriority() {
        return validatePriority;
    }

    @KSMethod
    public void setValidatePriority(ValidatePriority validatePriority) {
        this.validatePriority = validatePriority;
    }

    @KSMethod
    public int getSeq() {
        return seq;
    }

    @KSMethod
    public void setSeq(int seq) {
        this.seq = seq;
    }

    /**
     * Configuration map for this validator; keys read here are preCondition, trueThrow and
     * description. getValidationValueByKey needs it to be set.
     */
    Map<String, Object> validation;

    /**
     * Built on the first getPreConditionExpr call from whatever precondition the map holds then; a
     * later setValidation does not rebuild it.
     */
    private BOSExpression preConditionExpr;

    /**
     * Filled lazily from the context's operation name by getOperationName when blank.
     */
    String operationName;

    String OperateType;

    String OperateKey;

    protected ValidateContext validateContext;

    protected ExtendedDataEntitySet extendedDataEntitySet;

    protected ExtendedDataEntity[] dataEntities;

    protected String entityKey;
    /**
     * Level used when an addMessage variant gets no level or a null one.
     */
    protected ErrorLevel errorLevel = ErrorLevel.FatalError;
    protected ValidateResult validateResult;

    protected boolean addBillNoForContent = true;

    /**
     * Gets one entry per recorded message, so an entity with several messages appears several
     * times; nothing in this class clears it.
     */
    List<ExtendedDataEntity> falseDataEntities = new ArrayList<ExtendedDataEntity>();

    @KSMethod
    public String getOperateType() {
        return OperateType;
    }

    public void setOperateType(String operateType) {
        OperateType = operateType;
    }

    @KSMethod
    public String getOperateKey() {
        return OperateKey;
    }

    public void setOperateKey(String operateKey) {
        OperateKey = operateKey;
    }

    public OperateOption getOption() {
        // Needs validateContext set; the message methods reach the option through here when
        // deciding on the bill-number prefix.
        return validateContext.getOption();
    }

    public ExtendedDataEntitySet getExtendedDataEntitySet() {
        return extendedDataEntitySet;
    }

    public void setExtendedDataEntitySet(ExtendedDataEntitySet extendedDataEntitySet) {
        this.extendedDataEntitySet = extendedDataEntitySet;
    }

    @KSMethod
    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public AbstractValidator() {
        // Runs during construction, so a subclass override of initValidateResult supplies the
        // result object before any message is added.
        this.initValidateResult();
    }

    public ValidateResult getValidateResult() {
        return validateResult;
    }

    public List<ExtendedDataEntity> getFalseDataEntities() {
        return falseDataEntities;
    }

    /**
     * 初始化校验结果
     */
    protected void initValidateResult() {
        this.validateResult = new ValidateResult();
    }
    @KSMethod
    protected void addWarningMessage(ExtendedDataEntity dataEntity, String content) {
        // The title of every shortcut variant is the operation name, which falls back to a
        // localized placeholder when no name is known.
        String title = this.getOperationName();
        this.addMessage(dataEntity, title, content, ErrorLevel.Warning);
    }
    @KSMethod
    protected void addErrorMessage(ExtendedDataEntity dataEntity, String content) {
        String title = this.getOperationName();
        this.addMessage(dataEntity, title, content, ErrorLevel.Error);
    }
    @KSMethod
    protected void addFatalErrorMessage(ExtendedDataEntity dataEntity, String content) {
        String title = this.getOperationName();
        this.addMessage(dataEntity, title, content, ErrorLevel.FatalError);
    }

    /**
     * 添加消息
     *
     * @param dataEntity 数据包
     * @param content    消息内容
     */
    protected void addMessage(ExtendedDataEntity dataEntity, String content) {
        String title = this.getOperationName();
        // Level comes from this validator's errorLevel field, FatalError unless setErrorLevel
        // changed it.
        this.addMessage(dataEntity, title, content, this.getErrorLevl());
    }

    /**
     * 添加消息
     *
     * @param dataEntity 数据包
     * @param content    消息内容
     * @param errorLevel 错误级别
     */
    protected void addMessage(ExtendedDataEntity dataEntity, String content, ErrorLevel errorLevel) {
        String title = this.getOperationName();
        this.addMessage(dataEntity, title, content, errorLevel);
    }

    /**
     * Public entry that keeps the caller's placeholders; their positions are shifted if a prefix
     * is added to the content.
     */
    public void addMessage2(ExtendedDataEntity dataEntity, String content, ErrorLevel errorLevel, List<MsgReplaceHolder> msgReplaceHolders) {
        String title = this.getOperationName();
        this.addMessage(dataEntity, title, content, errorLevel, msgReplaceHolders);
    }

    /**
     * 添加消息
     *
     * @param dataEntity     数据包
     * @param title          操作标题
     * @param content        消息内容
     * @param errorLevel     错误级别
     */
    protected void addMessage(ExtendedDataEntity dataEntity, String title, String content, ErrorLevel errorLevel, List<MsgReplaceHolder> msgReplaceHolders) {
        Object pkId = dataEntity.getBillPkId();
        int dataIndex = dataEntity.getDataEntityIndex();
        // Length is taken before any prefix so the difference afterwards gives how far each
        // placeholder must move.
        int oriContentLength = StringUtils.length(content);
        errorLevel = errorLevel == null ? this.getErrorLevl() : errorLevel;
        // A non-blank validate prefix names a property whose value on the current row is put in
        // front of the content; this takes priority over the bill number.
        String propPrefix = this.validateContext.getValidatePrefix();
        if (StringUtils.isNotBlank(propPrefix)) {
            RowDataModel rowDataModel = new RowDataModel(entityKey, validateContext.getSubEntityType());
            rowDataModel.setRowContext(dataEntity.getDataEntity());
            OutValue<Object> outValue = new OutValue<>();
            // The value is read from the row's data entity through a RowDataModel built for this
            // entity key and the context's sub entity type.
            rowDataModel.tryGetValue(propPrefix, outValue);
            // An empty value leaves the content and placeholders untouched.
            if (!ObjectUtils.isEmpty(outValue.get())) {
                // Result is value, localized separator, space, content; with value 3, a
                // one-character separator and content "x" the text becomes "3： x".
                content = String.format("%s%s %s", outValue.get(), ResManager.loadKDString("：", "AbstractValidator_0", BOS_ENTITY_METADATA), content);
                adjustReplaceHolderIndex(msgReplaceHolders, StringUtils.length(content) - oriContentLength);
            }
        } else if (!checkValidateSingleData() && StringUtils.isNotBlank(dataEntity.getBillNo()) && isAddBillNoForContent()) {
            // Only when the run is not single-data, the bill number is non-blank and the flag is
            // on. Example: bill "B001", one-character separator, content "x" gives "B001： x".
            content = dataEntity.getBillNo() + ResManager.loadKDString("：", "AbstractValidator_0", BOS_ENTITY_METADATA) + " " + content;
            // In that example the length goes from 1 to 7, so every placeholder start and end
            // moves by 6.
            adjustReplaceHolderIndex(msgReplaceHolders, StringUtils.length(content) - oriContentLength);
        }
        // Any other level records nothing: no error info, and the entity is not added to
        // falseDataEntities.
        if (errorLevel == ErrorLevel.Error || errorLevel == ErrorLevel.FatalError || errorLevel == ErrorLevel.Warning) {
            // A non-blank error code on the entity selects the AttTimeout code; otherwise the
            // fixed code errorcode_001 is used.
            String errorCode = StringUtils.isNotBlank(dataEntity.getValidataErrorCode()) ? ValidataErrorCode.AttTimeout.getCode() : "errorcode_001";

            ValidationErrorInfo info = new ValidationErrorInfo("", pkId, dataIndex, dataEntity.getRowIndex(), errorCode, title, content, errorLevel, msgReplaceHolders);
            info.setEntityKey(this.getEntityKey());
            // Entity key and sub-row index are set after construction because the constructor used
            // here does not take them.
            info.setSubRowIndex(dataEntity.getSubRowIndex());
            this.validateResult.addErrorInfo(info);
            this.falseDataEntities.add(dataEntity);
        }
    }

    /**
     * Moves every placeholder by the same offset; with no placeholders it returns at once.
     */
    private void adjustReplaceHolderIndex(List<MsgReplaceHolder> msgReplaceHolders, int offset) {
        if (CollectionUtils.isEmpty(msgReplaceHolders)) {
            return;
        }
        for (MsgReplaceHolder msgReplaceHolder : msgReplaceHolders) {
            msgReplaceHolder.updateStartEnd(offset);
        }
    }

    /**
     * 添加消息
     *
     * @param dataEntity     数据包
     * @param title          操作标题
     * @param content        消息内容
     * @param errorLevel     错误级别
     */
    protected void addMessage(ExtendedDataEntity dataEntity, String title, String content, ErrorLevel errorLevel) {
        // An empty list is passed so the offset step has nothing to shift.
        addMessage(dataEntity, title, content, errorLevel, Collections.emptyList());
    }

    /**
     * 添加消息
     *
     * @param dataEntity 数据包
     * @param content    消息内容
     * @param errorLevel 错误级别
     * @param pattern    消息模板
     */
    protected void addMessage(ExtendedDataEntity dataEntity, String content, ErrorLevel errorLevel, String pattern) {
        // Passes null placeholders, which ends in the pattern-and-placeholders variant below.
        this.addMessage(dataEntity, content, errorLevel, pattern, null);
    }

    /**
     * 添加消息
     *
     * @param dataEntity 数据包
     * @param content    消息内容
     * @param errorLevel 错误级别
     * @param pattern    消息模板
     */
    protected void addMessage(ExtendedDataEntity dataEntity, String content, ErrorLevel errorLevel, String pattern, List<MsgReplaceHolder> msgReplaceHolders) {
        String title = this.getOperationName();
        this.addMessage(dataEntity, title, content, errorLevel, pattern, msgReplaceHolders);
    }

    /**
     * 添加消息
     *
     * @param dataEntity     数据包
     * @param title          操作标题
     * @param content        消息内容
     * @param errorLevel     错误级别
     * @param pattern        消息模板
     */
    protected void addMessage(ExtendedDataEntity dataEntity, String title, String content, ErrorLevel errorLevel, String pattern) {
        // Same prefix and recording steps as the other variants, but with a pattern and no
        // placeholders, so there is nothing to shift.
        Object pkId = dataEntity.getBillPkId();
        int dataIndex = dataEntity.getDataEntityIndex();
        errorLevel = errorLevel == null ? this.getErrorLevl() : errorLevel;
        String propPrefix = this.validateContext.getValidatePrefix();
        if (StringUtils.isNotBlank(propPrefix)) {
            RowDataModel rowDataModel = new RowDataModel(entityKey, validateContext.getSubEntityType());
            rowDataModel.setRowContext(dataEntity.getDataEntity());
            OutValue<Object> outValue = new OutValue<>();
            rowDataModel.tryGetValue(propPrefix, outValue);
            if (!ObjectUtils.isEmpty(outValue.get())) {
                content = String.format("%s%s %s", outValue.get(), ResManager.loadKDString("：", "AbstractValidator_0", BOS_ENTITY_METADATA), content);
            }
        } else if (!checkValidateSingleData() && StringUtils.isNotBlank(dataEntity.getBillNo()) && isAddBillNoForContent()) {
            content = dataEntity.getBillNo() + ResManager.loadKDString("：", "AbstractValidator_0", BOS_ENTITY_METADATA) + " " + content;
        }
        if (errorLevel == ErrorLevel.Error || errorLevel == ErrorLevel.FatalError || errorLevel == ErrorLevel.Warning) {
            String errorCode = StringUtils.isNotBlank(dataEntity.getValidataErrorCode()) ? ValidataErrorCode.AttTimeout.getCode() : "errorcode_001";
            ValidationErrorInfo info = new ValidationErrorInfo("", pkId, dataIndex, dataEntity.getRowIndex(), errorCode, title, content, errorLevel, pattern);
            info.setEntityKey(this.getEntityKey());
            info.setSubRowIndex(dataEntity.getSubRowIndex());
            this.validateResult.addErrorInfo(info);
            this.falseDataEntities.add(dataEntity);
        }
    }

    /**
     * Pattern-and-placeholders variant: prefixes, shifts and records exactly like the placeholder
     * variant, also passing the pattern to ValidationErrorInfo.
     */
    protected void addMessage(ExtendedDataEntity dataEntity, String title, String content, ErrorLevel errorLevel, String pattern, List<MsgReplaceHolder> msgReplaceHolders) {
        Object pkId = dataEntity.getBillPkId();
        int oriContentLength = StringUtils.length(content);
        int dataIndex = dataEntity.getDataEntityIndex();
        errorLevel = errorLevel == null ? this.getErrorLevl() : errorLevel;
        String propPrefix = this.validateContext.getValidatePrefix();
        if (StringUtils.isNotBlank(propPrefix)) {
            RowDataModel rowDataModel = new RowDataModel(entityKey, validateContext.getSubEntityType());
            rowDataModel.setRowContext(dataEntity.getDataEntity());
            OutValue<Object> outValue = new OutValue<>();
            rowDataModel.tryGetValue(propPrefix, outValue);
            if (!ObjectUtils.isEmpty(outValue.get())) {
                content = String.format("%s%s %s", outValue.get(), ResManager.loadKDString("：", "AbstractValidator_0", BOS_ENTITY_METADATA), content);
                adjustReplaceHolderIndex(msgReplaceHolders, StringUtils.length(content) - oriContentLength);
            }
        } else if (!checkValidateSingleData() && StringUtils.isNotBlank(dataEntity.getBillNo()) && isAddBillNoForContent()) {
            content = dataEntity.getBillNo() + ResManager.loadKDString("：", "AbstractValidator_0", BOS_ENTITY_METADATA) + " " + content;
            adjustReplaceHolderIndex(msgReplaceHolders, StringUtils.length(content) - oriContentLength);
        }
        if (errorLevel == ErrorLevel.Error || errorLevel == ErrorLevel.FatalError || errorLevel == ErrorLevel.Warning) {
            String errorCode = StringUtils.isNotBlank(dataEntity.getValidataErrorCode()) ? ValidataErrorCode.AttTimeout.getCode() : "errorcode_001";
            ValidationErrorInfo info = new ValidationErrorInfo("", pkId, dataIndex, dataEntity.getRowIndex(), errorCode, title, content, errorLevel, pattern, msgReplaceHolders);
            info.setEntityKey(this.getEntityKey());
            info.setSubRowIndex(dataEntity.getSubRowIndex());
            this.validateResult.addErrorInfo(info);
            this.falseDataEntities.add(dataEntity);
        }
    }

    protected String[] extractVariables(String expr) {
        String[] fieldKeys = null;
        try {
            // Any Throwable from parsing, not only exceptions, is caught and turned into a
            // business exception.
            fieldKeys = FormulaEngine.extractVariables(expr);
        } catch (Throwable exp) {
            // Message lists entity display name, operation name, the configured description, the
            // expression and the parser's message; this needs the validation map and the context's
            // bill entity type.
            LocaleString validationDesc = LocaleString.fromMap((Map<String, Object>) getValidationValueByKey("description"));
            String errMessage =
                    String.format(
                            ResManager.loadKDString("%1$s-%2$s，%3$s表达式(%4$s)：%5$s", "AbstractValidator_4", BOS_ENTITY_METADATA),
                            this.getValidateContext().getBillEntityType().getDisplayName().toString(),
                            this.getOperationName(),
                            validationDesc.toString(),
                            expr,
                            exp.getMessage());
            throw new KDBizException(exp, new ErrorCode("", errMessage));
        }
        return fieldKeys;
    }

    public void setErrorLevel(ErrorLevel errorLevel) {
        this.errorLevel = errorLevel;
    }

    /**
     * Returns the errorLevel field used as the default by the message methods.
     */
    public ErrorLevel getErrorLevl() {
        return this.errorLevel;
    }

    protected boolean getErrorWhenExpressIsTrue() {
        // True only when the configured trueThrow value is Boolean.TRUE; a missing key or any
        // other value gives false.
        return Boolean.TRUE.equals(this.getValidationValueByKey("trueThrow"));
    }

    protected Object getValidationValueByKey(String key) {
        // A missing key returns null, the same as a key mapped to null.
        return validation.containsKey(key) ? validation.get(key) : null;
    }

    public String getOperationName() {
        // A blank name is refilled from the context on each call while a context exists.
        if (StringUtils.isBlank(this.operationName) && this.validateContext != null) {
            this.operationName = this.validateContext.getOperateName();
        }
        // Only a null name gets the localized placeholder; a blank name with no context is
        // returned as is.
        return this.operationName == null ? ResManager
                .loadKDString("未知方法", "AbstractValidator_1", BOS_ENTITY_METADATA) : this.operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public ValidateContext getValidateContext() {
        return validateContext;
    }

    public void setValidateContext(ValidateContext validateContext) {
        this.validateContext = validateContext;
    }

    @KSMethod
    public Map<String, Object> getValidation() {
        return this.validation;
    }

    public void setValidation(Map<String, Object> validation) {
        this.validation = validation;
    }

    @KSMethod
    public String getPreCondition() {
        // Empty string when there is no configuration map, no preCondition entry or no
        // ruleCondition in it.
        String preCondition = "";
        if (getValidation() == null) {
            return preCondition;
        }
        Map<String, Object> preCondMap = (Map<String, Object>) getValidation()
                .get(KEY_PRECONDITION);
        if (preCondMap != null && preCondMap.containsKey(KEY_RULECONDITION)) {
            preCondition = (String) preCondMap.get(KEY_RULECONDITION);
        }
        return preCondition;
    }

    public BOSExpression getPreConditionExpr() {
        if (this.preConditionExpr == null) {
            // The expression object is kept, so parsing happens once per validator.
            this.preConditionExpr = new BOSExpression(this.getPreCondition());
        }
        return this.preConditionExpr;
    }

    /**
     * 初始化校验规则配置信息
     */
    public void initializeConfiguration() {
    }

    /**
     * 初始化数据，在校验前调用
     */
    public void initialize() {
    }

    /**
     * 当前实体标识
     */
    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    /**
     * Subclass check: it reads dataEntities and reports failures through the addMessage methods.
     */
    public abstract void validate();

    public Set<String> preparePropertys() {

        BOSExpression expr = this.getPreConditionExpr();
        // A precondition that failed to parse stops the operation with a message naming entity,
        // operation, description, expression and parse error.
        if (expr.isError()) {
            LocaleString validationDesc = LocaleString.fromMap((Map<String, Object>) getValidationValueByKey("description"));
            String errMessage = String.format(ResManager.loadKDString("%1$s-%2$s，%3$s前置条件(%4$s)：%5$s", "AbstractValidator_2",
                    BOS_ENTITY_METADATA), this.getValidateContext().getBillEntityType().getDisplayName().toString(), this.getOperationName(), validationDesc.toString(), expr.getExpression(), expr.getErrMessage());
            throw new KDBizException(errMessage);
        }

        // Copies the precondition's variables into a new set, which the caller may change without
        // touching the expression.
        return new HashSet<>(expr.getVars());
    }

    /**
     * True only for a single entity (length 0 or 1) when neither batchImport nor batchOpExecute is
     * set; single-data mode skips the bill-number prefix.
     */
    private boolean checkValidateSingleData() {
        boolean result = false;
        try {
            int dataEntityLength = this.getValidateContext().getDataEntityLength();
            boolean batchImport = Boolean
                    .parseBoolean(getOption().getVariableValue("batchImport", String.valueOf(false)));
            boolean batchOpExecute = Boolean.parseBoolean(
                    getOption().getVariableValue("batchOpExecute", String.valueOf(false)));

            // Example: 1 entity and no batch flag gives true; 1 entity with batchImport true gives
            // false; 3 entities give false.
            if ((batchImport || batchOpExecute) ? false : (dataEntityLength <= 1)) {
                result = true;
            }
        } catch (Exception e) {
            // Any failure reading the context or option, such as a missing one, counts as not
            // single-data, so the bill number is still added.
            result = false;
        }
        return result;
    }

    protected String getEntryKeyByFieldKey(EntityType entityType, String fieldKey) {
        // Climbs to the root entity type so fields of any entry can be found by key.
        EntityType mainType = entityType;
        while (mainType.getParent() != null) {
            mainType = (EntityType) mainType.getParent();
        }
        IDataEntityProperty property = mainType.findProperty(fieldKey);
        // Returns the owning entry's name only for fields outside the main entity; header fields
        // and unknown keys give null.
        if (property != null && !(property.getParent() instanceof MainEntityType)) {
            return property.getParent().getName();
        }
        return null;
    }

    protected void addPromptInfo(FieldPos fieldPos) {
        // Without a context or option no prompt field is recorded.
        if (getValidateContext() == null || getOption() == null)
            return;
        boolean ignoreInteraction = Boolean.parseBoolean(getOption().getVariableValue("ignoreinteraction", String.valueOf(false)));
        boolean ignoreWarn = Boolean.parseBoolean(getOption().getVariableValue("ignorewarn", String.valueOf(false)));
        // When interaction or warnings are to be ignored, a validator whose level is Warning
        // records no prompt field.
        if ((ignoreInteraction || ignoreWarn) && this.errorLevel == ErrorLevel.Warning)
            return;
        this.validateResult.addPromptField(fieldPos);
    }

    /**
     * 获取校验器唯一标识
     */
    public String getValidatorId() {
        // Generated once on first request, so the id stays the same for the lifetime of this
        // instance.
        if (this.instanceId == null) {
            this.instanceId = Uuid8.generateShortUuid();
        }
        return this.instanceId;
    }
}
