/*
 * Checks that one field holds a value on every data entity in a validation batch, and can limit
 * the check to rows where a must-input condition expression is true. The constructor reads the
 * condition JSON, takes its "RuleCondition" text and parses it into a BOSExpression.
 * preparePropertys adds the expression's variables to the property set, and
 * initializeConfiguration verifies that those fields exist and come from at most one entry.
 * validate evaluates the condition for each row, caching false results per parent object, and then
 * runs a geo-point, bill-number, multi-language or plain emptiness check. Each failure registers a
 * FieldPos prompt and adds a validation message built from an ErrorMessage.
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.coderule.api.ICoreCodeRuleService;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.formula.BOSExpression;
import kd.bos.entity.formula.CalcExprParser;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.GeoPointProp;
import kd.bos.entity.property.IFieldRuleHandle;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.exception.KDBizException;
import kd.bos.mservice.svc.picture.IPictureProp;
import kd.bos.service.ServiceFactory;
import kd.bos.service.operation.validate.FieldChecker;
import kd.sdk.annotation.SdkPublic;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 非null校验
 */
@SdkPublic
public class RequiredValidator extends SingleFieldValidator {
  /**
   * Resource project name for localized strings; the calls in this class pass the same literal
   * directly instead.
   */
  private static final String BOS_ENTITY_METADATA = "bos-entity-metadata";
  /**
   * Localized description of the validator, loaded in initializeConfiguration only when a
   * condition text exists, and inserted into syntax error messages.
   */
  private LocaleString desc;
  /**
   * Raw condition text taken from the "RuleCondition" key; when it is blank no expression is built
   * and every row is checked.
   */
  private String express;
  /**
   * Parsed condition; while it is null, validate skips evaluation and checks every row
   * unconditionally.
   */
  private BOSExpression expr;

  /**
   * When both the IFieldRuleHandle block and the EntryProp block find a condition, the later
   * EntryProp block overwrites express and expr. Any condition JSON that cannot be parsed or
   * compiled throws KDBizException here, so construction fails instead of validation.
   */
  public RequiredValidator(DynamicProperty vProperty, String fieldKey, String fieldName, IValueComparator valueComparator) {
    this.vProperty = vProperty;

    String mustInputCondition = "";
    if (vProperty instanceof IFieldRuleHandle) {
      mustInputCondition = ((IFieldRuleHandle)vProperty).getMustInputCondition();
      if (StringUtils.isBlank(mustInputCondition)) {
        // The end field of a time range that has no condition of its own inherits the condition of
        // its start field, found by name among the sibling properties. The value is written back
        // onto the property, so later reads also see it.
        if (vProperty instanceof TimeProp && !((TimeProp)vProperty).isStartTimeRange()) {
          String relatedTime = ((TimeProp)vProperty).getRelateTimeRange();
          IDataEntityProperty relatedTimeProp = (IDataEntityProperty)vProperty.getParent().getProperties().get(relatedTime);
          if (relatedTimeProp instanceof IFieldRuleHandle) {
            ((TimeProp)vProperty).setMustInputCondition(((IFieldRuleHandle)relatedTimeProp).getMustInputCondition());
          }
        } else if (vProperty instanceof DateTimeProp && !((DateTimeProp)vProperty).isStartDateTimeRange()) {
          // Same inheritance for the end field of a date-time range, using the related start
          // field.
          String relatedDate = ((DateTimeProp)vProperty).getRelateDateTimeRange();
          IDataEntityProperty relatedDateProp = (IDataEntityProperty)vProperty.getParent().getProperties().get(relatedDate);
          if (relatedDateProp instanceof IFieldRuleHandle) {
            ((DateTimeProp)vProperty).setMustInputCondition(((IFieldRuleHandle)relatedDateProp).getMustInputCondition());
          }
        }
        // Re-read after the possible copy; it stays blank when the related start field had no
        // condition either.
        mustInputCondition = ((IFieldRuleHandle)vProperty).getMustInputCondition();
      }
    }

    if (StringUtils.isNotBlank(mustInputCondition)) {
      Map<String, Object> mustInputMap = new HashMap();

      try {
        // The condition is stored as a JSON map; a parse failure is reported with the field's
        // display name instead of the raw exception.
        mustInputMap = (Map)SerializationUtils.fromJsonString(mustInputCondition, HashMap.class);
      } catch (Exception exception) {
        throw new KDBizException(this.buildSyntaxErrMessage(String.format(ResManager.loadKDString("字段%s的必录条件表达式已遭到破坏，请重新设置。", "RequiredValidator_8", "bos-entity-metadata", new Object[0]), vProperty.getDisplayName())));
      }

      // Only the "RuleCondition" entry of the map is used here.
      this.express = (String)mustInputMap.get("RuleCondition");
      if (StringUtils.isNotBlank(this.express)) {
        this.expr = new BOSExpression(this.express);
        // A compile error is raised now with the parser's own message, so an invalid condition is
        // never evaluated.
        if (this.expr.isError()) {
          throw new KDBizException(this.buildSyntaxErrMessage(this.expr.getErrMessage()));
        }
      }
    }

    // An entry property, meaning a whole entry that must have rows, carries its own condition and
    // is parsed the same way with an entry-specific error text.
    if (vProperty instanceof EntryProp) {
      String entryMustInputCondition = ((EntryProp)vProperty).getMustInputCondition();
      if (StringUtils.isNotBlank(entryMustInputCondition)) {
        Map<String, Object> entryMustInputMap = new HashMap(16);

        try {
          entryMustInputMap = (Map)SerializationUtils.fromJsonString(entryMustInputCondition, HashMap.class);
        } catch (Exception exception) {
          throw new KDBizException(this.buildSyntaxErrMessage(String.format(ResManager.loadKDString("单据体%s的必录条件表达式已遭到破坏，请重新设置。", "RequiredValidator_11", "bos-entity-metadata", new Object[0]), vProperty.getDisplayName())));
        }

        this.express = (String)entryMustInputMap.get("RuleCondition");
        if (StringUtils.isNotBlank(this.express)) {
          this.expr = new BOSExpression(this.express);
          if (this.expr.isError()) {
            throw new KDBizException(this.buildSyntaxErrMessage(this.expr.getErrMessage()));
          }
        }
      }
    }

    this.fieldName = fieldName;
    this.fieldKey = fieldKey;
    this.valueComparetor = valueComparator;
  }

  /**
   * Adds every variable the condition reads to the superclass's property set. For example, a
   * condition "qty > 0" adds "qty", so the field is included in what the validator declares it
   * needs.
   */
  @Override
  public Set<String> preparePropertys() {
    Set<String> propertySet = super.preparePropertys();
    if (this.expr != null) {
      Set<String> mustConditionDepField = this.expr.getVars();
      if (mustConditionDepField != null && mustConditionDepField.size() != 0) {
        propertySet.addAll(mustConditionDepField);
      }
    }

    return propertySet;
  }

  /**
   * Runs only when a condition text exists. FieldChecker resolves the variables against the
   * validated sub entity type. Unknown fields fail with their names joined by ",", and fields
   * drawn from more than one entry fail with the entry names joined by "+".
   */
  @Override
  public void initializeConfiguration() {
    super.initializeConfiguration();
    if (!StringUtils.isBlank(this.express)) {
      this.desc = LocaleString.fromMap((Map)this.getValidationValueByKey("description"));
      FieldChecker fieldChecker = new FieldChecker(this.getValidateContext().getSubEntityType());
      fieldChecker.check(this.expr.getVars());
      if (fieldChecker.isNotExistsFields()) {
        throw new KDBizException(this.buildSyntaxErrMessage(String.format(ResManager.loadKDString("字段%s不存在", "RequiredValidator_9", "bos-entity-metadata", new Object[0]), StringUtils.join(fieldChecker.getNotExistsFields().toArray(), ","))));
      } else if (fieldChecker.isOverEntry()) {
        throw new KDBizException(this.buildSyntaxErrMessage(String.format(ResManager.loadKDString("字段不允许来自于多个单据体(%s)", "RequiredValidator_10", "bos-entity-metadata", new Object[0]), fieldChecker.getOverEntryNames("+"))));
      }
    }
  }

  /**
   * Leaves express and expr null, so validate treats the field as always required.
   */
  public RequiredValidator() {
  }

  @Override
  public void validate() {
    // Bill-number fields take the separate validateBillNo path, which can be skipped when a coding
    // rule applies.
    MainEntityType mainType = this.getValidateContext().getBillEntityType();
    boolean isBillNo = mainType instanceof BillEntityType && StringUtils.equals(this.fieldKey, ((BillEntityType)mainType).getBillNo());
    boolean enableNull = this.vProperty.isEnableNull();
    // Taken from the first entity, so dataEntities must be non-empty. All rows are evaluated with
    // this type's row model.
    EntityType entityType = (EntityType)this.dataEntities[0].getDataEntity().getDataEntityType();
    Object mainEntityType;
    // Climbs the parent chain to the root type; for example a sub-entry type leads to the entry
    // and then to the bill, which the row model needs as its main type.
    for(mainEntityType = entityType; ((EntityType)mainEntityType).getParent() != null; mainEntityType = (EntityType)((EntityType)mainEntityType).getParent()) {
    }

    RowDataModel rowModel = new RowDataModel(entityType.getName(), (MainEntityType)mainEntityType);
    ValidateExpressionContext expContext = new ValidateExpressionContext(rowModel, this.getValidateContext());
    // whether the condition references fields of the entry being validated
    boolean containEntryField = false;
    // The condition is treated as row-dependent only when the validated type is an entry and some
    // variable is one of its direct properties or a dotted path that reaches it through
    // containsEntryField.
    if (this.expr != null) {
      Iterator iterator = this.expr.getVars().iterator();

      while(true) {
        if (!iterator.hasNext()) {
          break;
        }

        String var = (String)iterator.next();
        if (entityType instanceof EntryType && (entityType.getProperty(var) != null || this.containsEntryField(rowModel.getMainEntityType(), entityType, var))) {
          containEntryField = true;
          break;
        }
      }
    }

    // condition results per parent object, reused when the condition does not depend on entry rows
    Map<DynamicObject, Boolean> parentExprHistory = new HashMap(10);
    // Each entity is one bill or one entry row, depending on the level of the validated field.
    ExtendedDataEntity[] entities = this.dataEntities;
    int entityCount = entities.length;

    for(int index = 0; index < entityCount; ++index) {
      ExtendedDataEntity extDataEntity = entities[index];
      DynamicObject billObj;
      Boolean hisResult;
      if (this.expr != null) {
        // Header-only conditions give the same result for every row of one parent, so a cached
        // false skips evaluation. Only false is ever cached; true is always re-evaluated.
        if (!containEntryField) {
          billObj = this.getParentDynamicObject(extDataEntity);
          if (billObj != null) {
            hisResult = parentExprHistory.get(billObj);
            if (hisResult != null && !hisResult) {
              continue;
            }
          }
        }

        // The row context must be set before evaluation so that row-relative variables resolve to
        // this entity and its row index.
        expContext.getRowDataModel().setRowContext(extDataEntity.getDataEntity(), extDataEntity.getRowIndex());
        Object exprValue = CalcExprParser.getExpressionValue(this.expr, expContext, this.getValidateContext().getFuncLib());
        // Only a Boolean false exempts the row; null or any non-Boolean result means the field is
        // checked.
        if (exprValue instanceof Boolean && !(Boolean)exprValue) {
          // Row-dependent results are not cached, since another row of the same parent may
          // evaluate differently.
          if (containEntryField) {
            continue;
          }

          // Example: a bill with three entry rows and a header-only condition that is false. The
          // first row evaluates and stores false, and the next two skip at the cache lookup.
          billObj = this.getParentDynamicObject(extDataEntity);
          if (billObj != null) {
            parentExprHistory.put(billObj, (Boolean)exprValue);
          }
          continue;
        }
      }

      // A geo point is checked as three separate subfields instead of as one value.
      if (this.vProperty instanceof GeoPointProp) {
        this.geoPointValidator(enableNull, extDataEntity);
      } else {
        Object value = this.vProperty.getValue(extDataEntity.getDataEntity());
        // A picture field with no value is checked against its default image key instead of null.
        if (value == null && this.vProperty instanceof IPictureProp) {
          value = ((IPictureProp) this.vProperty).getDefaultImgKey();
        }
        if (isBillNo) {
          this.validateBillNo(extDataEntity);
        } else if (!(this.vProperty instanceof MuliLangTextProp) && (!enableNull && this.valueComparetor.compareValue(value) || enableNull && value == null)) {
          ErrorMessage errorMessage = this.buildErrMessage2(extDataEntity);
          this.addMessage2(extDataEntity, errorMessage.getContent(), this.getErrorLevl(), errorMessage.getReplaceHolders());
        } else if (this.vProperty instanceof MuliLangTextProp) {
          // When must-input languages are configured, each language whose text is blank is
          // collected once, and one message lists them all.
          List<String> mustInputLang = this.validateContext.getMustInputLang();
          List<String> mustInputLan = new ArrayList(5);
          if (CollectionUtils.isNotEmpty(mustInputLang)) {
            Iterator langIterator = mustInputLang.iterator();

            while(langIterator.hasNext()) {
              String lan = (String)langIterator.next();
              if (StringUtils.isBlank(value)) {
                ErrorMessage errorMessage = this.buildErrMessage2(extDataEntity);
                this.addMessage2(extDataEntity, errorMessage.getContent(), this.getErrorLevl(), errorMessage.getReplaceHolders());
                break;
              } else if (value != null) {
                // The value is read per language as ILocaleString. For example, with languages
                // [zh_CN, en_US] and only zh_CN filled, mustInputLan becomes [en_US] and a single
                // message names it.
                String valuelan = (String)((ILocaleString)value).get(lan);
                if (StringUtils.isBlank(valuelan) && !mustInputLan.contains(lan)) {
                  mustInputLan.add(lan);
                }
              }
            }

            if (!mustInputLan.isEmpty()) {
              ErrorMessage errorMessage = this.buildErrMessage(extDataEntity, mustInputLan);
              this.addMessage2(extDataEntity, errorMessage.getContent(), this.getErrorLevl(), errorMessage.getReplaceHolders());
            }
          } else if (!enableNull && this.valueComparetor.compareValue(value) || enableNull && value == null) {
            ErrorMessage errorMessage = this.buildErrMessage2(extDataEntity);
            this.addMessage2(extDataEntity, errorMessage.getContent(), this.getErrorLevl(), errorMessage.getReplaceHolders());
          }
        }
      }
    }

  }

  /**
   * Splits a dotted variable path and looks each segment up on the main type. It returns true when
   * a segment is the target entry itself, or a field whose parent entry is the target. For
   * example, "entryentity.qty" with target "entryentity" matches on the first segment. A base-data
   * field in another entry ends the search with false before later segments are looked up.
   */
  private boolean containsEntryField(MainEntityType type, EntityType target, String var) {
    String[] keys = var.split("\\.");
    String[] keyArray = keys;
    int keyCount = keys.length;

    for(int index = 0; index < keyCount; ++index) {
      String key = keyArray[index];
      IDataEntityProperty property = type.findProperty(key);
      if (property instanceof EntryProp && StringUtils.equals(property.getName(), target.getName())) {
        return true;
      }

      if (property != null && !(property.getParent() instanceof MainEntityType) && property.getParent() instanceof EntryType) {
        if (StringUtils.equals(property.getParent().getName(), target.getName())) {
          return true;
        }

        if (property instanceof BasedataProp) {
          return false;
        }
      }
    }

    return false;
  }

  /**
   * For an entry row, returns the owning object when the parent is a DynamicObject; otherwise
   * returns the entity itself. This serves as the cache key, so all rows of one bill share one
   * cached condition result. It returns null when the entity or its data is missing.
   */
  private DynamicObject getParentDynamicObject(ExtendedDataEntity extendedData) {
    if (extendedData != null && extendedData.getDataEntity() != null) {
      DynamicObject parentObj = extendedData.getDataEntity();
      if (parentObj.getParent() instanceof DynamicObject) {
        parentObj = (DynamicObject)parentObj.getParent();
      }

      return parentObj;
    } else {
      return null;
    }
  }

  /**
   * Each of longitude, latitude and address is tested with its own comparator under the same
   * enableNull rule, so one row can produce up to three messages. These go through addMessage
   * without replace holders.
   */
  private void geoPointValidator(boolean enableNull, ExtendedDataEntity extDataEntity) {
    GeoPointProp geoPointProp = (GeoPointProp)this.vProperty;
    DecimalProp longitudeProp = geoPointProp.getLongitudeProp();
    Object longitudeValue = longitudeProp.getValue(extDataEntity.getDataEntity());
    if (!enableNull && longitudeProp.getValueComparator().compareValue(longitudeValue) || enableNull && longitudeValue == null) {
      ErrorMessage errMsg = this.buildErrMessage2(extDataEntity);
      this.addMessage(extDataEntity, errMsg.getContent(), this.getErrorLevl());
    }

    DecimalProp latitudeProp = geoPointProp.getLatitudeProp();
    Object latitudeValue = latitudeProp.getValue(extDataEntity.getDataEntity());
    if (!enableNull && latitudeProp.getValueComparator().compareValue(latitudeValue) || enableNull && latitudeValue == null) {
      ErrorMessage errMsg = this.buildErrMessage2(extDataEntity);
      this.addMessage(extDataEntity, errMsg.getContent(), this.getErrorLevl());
    }

    TextProp addressProp = geoPointProp.getAddressProp();
    Object addressValue = addressProp.getValue(extDataEntity.getDataEntity());
    if (!enableNull && addressProp.getValueComparator().compareValue(addressValue) || enableNull && addressValue == null) {
      ErrorMessage errMsg = this.buildErrMessage2(extDataEntity);
      this.addMessage(extDataEntity, errMsg.getContent(), this.getErrorLevl());
    }

  }

  private void validateBillNo(ExtendedDataEntity extDataEntity) {
    DynamicObject billDataObj = extDataEntity.getDataEntity();
    Object billno = this.vProperty.getValue(billDataObj);
    // Only an empty bill number goes further. The main organization is read as the primary key of
    // a base-data object or as a raw Long; any other type leaves orgId null.
    if (this.valueComparetor.compareValue(billno)) {
      String orgId = null;
      String mainOrgKey = this.getValidateContext().getBillEntityType().getMainOrg();
      if (StringUtils.isNotBlank(mainOrgKey)) {
        Object orgObj = billDataObj.get(mainOrgKey);
        if (orgObj instanceof DynamicObject) {
          orgId = String.valueOf(((DynamicObject)orgObj).getPkValue());
        } else if (orgObj instanceof Long) {
          orgId = String.valueOf(orgObj);
        }
      }

      // Besides the prompts added by buildErrMessage2, a header-level FieldPos for the bill-number
      // field is registered here.
      if (!this.isSkipBillNoValidator(billDataObj, orgId)) {
        ErrorMessage errorMessage = this.buildErrMessage2(extDataEntity);
        this.addPromptInfo(new FieldPos(this.fieldKey, errorMessage.getContent(), ValidPromtType.NOT_NULL.getType(), this.getValidatorId(), errorMessage.getReplaceHolders()));
        this.addMessage2(extDataEntity, errorMessage.getContent(), this.getErrorLevl(), errorMessage.getReplaceHolders());
      }
    }

  }

  /**
   * The option variable "skipbillnovalidator" takes precedence when present: "true" skips and any
   * other text parses as false. Otherwise the result is whether ICoreCodeRuleService reports a
   * coding rule for this entity key, bill and organization.
   */
  private boolean isSkipBillNoValidator(DynamicObject billDataObj, String orgId) {
    if (this.getOption() != null) {
      RefObject<String> result = new RefObject();
      boolean canGetValue = this.getOption().tryGetVariableValue("skipbillnovalidator", result);
      if (canGetValue) {
        return Boolean.parseBoolean(this.getOption().getVariableValue("skipbillnovalidator"));
      }
    }

    ICoreCodeRuleService codeRuleService = (ICoreCodeRuleService)ServiceFactory.getService(ICoreCodeRuleService.class);
    return codeRuleService.isExist(this.getEntityKey(), billDataObj, orgId);
  }

  /**
   * Builds plain text with 1-based row numbers; row index 0 is shown as row 1. Sub-entry messages
   * name both the parent entry with its row and the sub-entry with its sub-row.
   */
  protected String buildErrMessage(ExtendedDataEntity extDataEntity) {
    if (this.vProperty.getParent() instanceof EntryType) {
      EntryType entryType = (EntryType)this.vProperty.getParent();
      String errorMsg;
      if (entryType instanceof SubEntryType) {
        String entryName = entryType.getParent().getDisplayName().toString();
        String subEntryName = entryType.getDisplayName().toString();
        errorMsg = String.format(ResManager.loadKDString("请填写“%1$s”：“%2$s”第%3$s行，“%4$s”第%5$s行。", "RequiredValidator_0", "bos-entity-metadata", new Object[0]), this.fieldName, entryName, extDataEntity.getRowIndex() + 1, subEntryName, extDataEntity.getSubRowIndex() + 1);
      } else {
        errorMsg = String.format(ResManager.loadKDString("请填写“%1$s”第%2$s行：“%3$s”。", "RequiredValidator_1", "bos-entity-metadata", new Object[0]), entryType.getDisplayName().toString(), extDataEntity.getRowIndex() + 1, this.fieldName);
      }

      return errorMsg;
    } else {
      return String.format(ResManager.loadKDString("请填写“%s”。", "RequiredValidator_2", "bos-entity-metadata", new Object[0]), this.fieldName);
    }
  }

  /**
   * Formats the text with buildErrMessage, then wraps it with RequiredValidatorErrMsgBuilder. It
   * registers a FieldPos for header fields and for entry rows (row index, short tip, full message
   * and replace holders), but not for sub-entry rows.
   */
  private ErrorMessage buildErrMessage2(ExtendedDataEntity extDataEntity) {
    String errorMsg = this.buildErrMessage(extDataEntity);
    String fieldTips;
    FieldPos fieldPos;
    if (this.vProperty.getParent() instanceof EntryType) {
      EntryType entryType = (EntryType)this.vProperty.getParent();
      ErrorMessage errorMessage;
      if (entryType instanceof SubEntryType) {
        errorMessage = RequiredValidatorErrMsgBuilder.buildSubEntryMsg((SubEntryType)entryType, extDataEntity, this.fieldKey, this.fieldName, errorMsg);
      } else {
        errorMessage = RequiredValidatorErrMsgBuilder.buildEntryMsg(entryType, extDataEntity, this.fieldKey, this.fieldName, errorMsg);
        fieldTips = String.format(ResManager.loadKDString("请填写“%s”。", "RequiredValidator_2", "bos-entity-metadata", new Object[0]), this.fieldName);
        fieldPos = new FieldPos(entryType.getName(), extDataEntity.getRowIndex(), this.fieldKey, fieldTips, ValidPromtType.NOT_NULL.getType(), this.getValidatorId());
        fieldPos.setFullMsg(errorMsg);
        fieldPos.setMsgReplaceHolders(errorMessage.getReplaceHolders());
        this.addPromptInfo(fieldPos);
      }

      return errorMessage;
    } else {
      ErrorMessage errorMessage = RequiredValidatorErrMsgBuilder.buildMainEntryMsg(this.fieldKey, this.fieldName, errorMsg);
      this.addPromptInfo(new FieldPos(this.fieldKey, errorMsg, ValidPromtType.NOT_NULL.getType(), this.getValidatorId(), errorMessage.getReplaceHolders()));
      return errorMessage;
    }
  }

  /**
   * Multi-language variant: switchLang turns the missing languages into prompt text. The builder
   * receives the language list, and prompts are registered on the same rules as buildErrMessage2.
   */
  private ErrorMessage buildErrMessage(ExtendedDataEntity extDataEntity, List<String> langBillParams) {
    String promptLang = ValidateContext.switchLang(langBillParams);
    if (this.vProperty.getParent() instanceof EntryType) {
      EntryType entryType = (EntryType)this.vProperty.getParent();
      String fieldTips;
      FieldPos fieldPos;
      ErrorMessage errorMessage;
      if (entryType instanceof SubEntryType) {
        errorMessage = RequiredValidatorErrMsgBuilder.buildSubEntryMsg((SubEntryType)entryType, extDataEntity, this.fieldKey, this.fieldName, langBillParams);
      } else {
        errorMessage = RequiredValidatorErrMsgBuilder.buildEntryMsg(entryType, extDataEntity, this.fieldKey, this.fieldName, langBillParams);
        fieldTips = String.format(ResManager.loadKDString("请填写“%1$s”的“%2$s”值。", "RequiredValidator_6", "bos-entity-metadata", new Object[0]), this.fieldName, promptLang);
        fieldPos = new FieldPos(entryType.getName(), extDataEntity.getRowIndex(), this.fieldKey, fieldTips, ValidPromtType.NOT_NULL.getType(), this.getValidatorId());
        fieldPos.setFullMsg(errorMessage.getContent());
        fieldPos.setMsgReplaceHolders(errorMessage.getReplaceHolders());
        this.addPromptInfo(fieldPos);
      }

      return errorMessage;
    } else {
      ErrorMessage errMsg = RequiredValidatorErrMsgBuilder.buildMainEntryMsg(this.fieldKey, this.fieldName, langBillParams);
      this.addPromptInfo(new FieldPos(this.fieldKey, errMsg.getContent(), ValidPromtType.NOT_NULL.getType(), this.getValidatorId(), errMsg.getReplaceHolders()));
      return errMsg;
    }
  }

  /**
   * Error text combines the bill display name, the operation name, the validator description, the
   * expression text and the detail.
   */
  private String buildSyntaxErrMessage(String errContext) {
    String billName = this.getValidateContext() == null ? "" : this.getValidateContext().getBillEntityType().getDisplayName().toString();
    return String.format(ResManager.loadKDString("%1$s-%2$s，%3$s的表达式(%4$s)：%5$s", "RequiredValidator_7", "bos-entity-metadata", new Object[0]), billName, this.getOperationName(), this.desc == null ? "" : this.desc.toString(), this.express, errContext);
  }
}
