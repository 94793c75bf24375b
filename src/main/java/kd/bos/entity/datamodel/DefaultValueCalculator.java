/*
 * Turns a field's configured default into the value to store: variable tokens become the current
 * date, time, user or org, date strings are parsed, and basedata, assistant and item-class
 * defaults given as numbers or JSON are looked up to primary keys. getValue takes a raw default
 * and getValue2 a typed FieldDefValue. Both record the field in fieldProp, and getValue2 also
 * replaces model and dataEntity. The helpers read those fields rather than parameters. Lookups
 * build QFilter arrays, which may be narrowed by permission, enable and approval filters, and pass
 * through getPrimaryIds, which tries the entity cache before querying.
 */
package kd.bos.entity.datamodel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.base.BasedataQFilterBuilder;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.filter.PermissionFilterUtil;
import kd.bos.entity.formula.BOSExpression;
import kd.bos.entity.formula.BOSExpressionContext;
import kd.bos.entity.formula.CalcExprParser;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.function.FunctionManage;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.formula.excel.Expr;
import kd.bos.formula.excel.ExprParser;
import kd.bos.formula.excel.MapExecuteContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.ICorePermissionService;
import kd.bos.service.InteTimeZone;
import kd.bos.service.ServiceFactory;
import kd.bos.utils.DbTypeConverter;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class DefaultValueCalculator {
	private static final Log log = LogFactory.getLog(DefaultValueCalculator.class);
	private static final String SPANTYPE = "DefaultValueCalculator";

	/**
	 * Shared context read by the formula, item-class and permission helpers. When model or
	 * dataEntity is null, formulas with variables and item-class defaults yield null, and no
	 * permission filters are added.
	 */
	protected IDataModel model;
	protected DynamicObject dataEntity;
	protected IDataEntityProperty fieldProp;
	/**
	 * Set only by the three-argument constructor. getItemClass passes it on when it applies the
	 * type field's default.
	 */
	int rowIndex;

	public DefaultValueCalculator() {
	}

	public DefaultValueCalculator(IDataModel model, DynamicObject dataEntity, int rowIndex) {
		this.model = model;
		this.dataEntity = dataEntity;
		this.rowIndex = rowIndex;
	}

	/**
	 * Tokens listed in the switch resolve at once. Other strings are converted by field type: date
	 * fields are parsed, and assistant, item-class and basedata fields treat the string as a
	 * number to look up. Non-string defaults, and strings for any other field type, come back
	 * unchanged.
	 */
	public Object getValue(IDataEntityProperty property, Object defVal) {
		this.fieldProp = property;
		Object ret = defVal;
		if ((defVal instanceof String)) {
			switch ((String) defVal) {
				case "#CurrentDate#":
				case "#CurrentDatetime#":
				case "#CurrentUser#":
				case "#CurrentOrg#":
					ret = getVariableValue((String) defVal);
					break;
				default:
					// DateTimeProp is tested first, and DateProp is checked inside it. So
					// DateProp, when it is a subtype, gets the date-only pattern.
					if ((property instanceof DateTimeProp)) {
						// A blank string skips parsing, so ret keeps the original blank default.
						if (StringUtils.isNotBlank(defVal)) {
							try {
								if ((property instanceof DateProp)) {
									ret = InteTimeZone.getSysTimeZone().parse((String) defVal,
											new SimpleDateFormat("yyyy-MM-dd"));
								} else {
									ret = InteTimeZone.getSysTimeZone().parse((String) defVal,
											new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
								}
							} catch (ParseException e) {
								// If the text does not match the pattern, it is evaluated as an
								// expression with an empty context. Only literal-only expressions
								// can succeed; any failure is logged and yields null.
								try {
									Expr expr = ExprParser.parse((String) defVal);
									MapExecuteContext context = new MapExecuteContext();
									ret = expr.execute(context);
								} catch (Throwable exp) {
									if (log.isErrorEnabled()) {
										log.error(exp);
									}

									return null;
								}
							}
						}
					} else if ((property instanceof AssistantProp)) {
						ret = getAssistantData((AssistantProp) property, defVal);
					} else if ((property instanceof ItemClassProp)) {
						ret = getItemClass((ItemClassProp) property, defVal);
					} else if ((property instanceof BasedataProp)) {
						ret = getBasedata(((BasedataProp) property).getBaseEntityId(), defVal);
					}
					break;
			}
		}
		return ret;
	}

	/**
	 * Replaces model and dataEntity with the arguments, so later helper calls on this instance see
	 * this row. A null defValue2 returns null once these fields are set.
	 */
	public Object getValue2(IDataModel model, DynamicObject dataEntity, IDataEntityProperty property,
			FieldDefValue defValue2) {
		this.model = model;
		this.dataEntity = dataEntity;
		this.fieldProp = property;
		if (defValue2 == null) {
			return null;
		}

		Object value = null;
		// Enum values with no case here leave value null.
		switch (defValue2.getDefValueType()) {
			case Const:
				value = defValue2.getConstValue();
				break;
			case Variable:
				value = getVariableValue(defValue2.getVarName());
				break;
			case Function:
				value = getFuncValue(defValue2.getFuncName(), defValue2.getFuncParameter());
				break;
			case Formula:
				value = getFormulaValue(defValue2.getFormula());
				break;
			case Reference:
				value = getReferenceValue(dataEntity, defValue2.getFuncName(), defValue2.getFuncParameter());
				break;
		}
		return value;
	}

	/**
	 * "#CurrentDateSysTZ#" resolves here but is not routed from getValue, which passes only the
	 * other four tokens. Unknown names return null.
	 */
	protected Object getVariableValue(String varName) {
		Object value = null;
		switch (varName) {
			case "#CurrentDate#":
				value = CurrentDateTimeService.getCurrentDate();
				break;
			case "#CurrentDatetime#":
				value = CurrentDateTimeService.getCurrentDatetime(this.fieldProp);
				break;
			case "#CurrentDateSysTZ#":
				value = CurrentDateTimeService.getCurrentDateSysTZ();

				break;
			case "#CurrentUser#":
				value = RequestContext.getOrCreate().getUserId();
				break;
			case "#CurrentOrg#":
				value = RequestContext.getOrCreate().getOrgId();
				break;
		}

		return value;
	}

	/**
	 * Both name and parameter must be non-blank. "getBasedata" and "getAssistant" cast fieldProp
	 * straight to the matching property type, so they assume the field is of that kind.
	 * "getMulBasedata" checks its type first and returns null otherwise.
	 */
	protected Object getFuncValue(String funcName, String funcParameter) {
		Object value = null;

		if ((StringUtils.isBlank(funcName)) || (StringUtils.isBlank(funcParameter))) {
			return value;
		}

		switch (funcName) {
			case "getBasedata":
				value = getBasedata2(((BasedataProp) this.fieldProp).getBaseEntityId(), funcParameter);
				break;
			case "getAssistant":
				value = getAssistantData((AssistantProp) this.fieldProp, funcParameter);
				break;
			case "getMulBasedata":
				if ((this.fieldProp instanceof MulBasedataProp)) {
					MulBasedataProp mulBasedataProp = (MulBasedataProp) this.fieldProp;
					value = getMulBasedata(mulBasedataProp.getBaseEntityId(), funcParameter);
				}
				break;
		}

		return value;
	}

	/**
	 * Formulas without variables and without a full model, entity and field context are evaluated
	 * by the plain Excel parser. Any other formula is evaluated through RowDataModel against the
	 * current row. Every exception, including the explicit null-field one, is caught and logged,
	 * and the result is null.
	 */
	protected Object getFormulaValue(String formula) {
		Object value = null;
		if (StringUtils.isBlank(formula)) {
			return value;
		}
		try {
			BOSExpression bosExpression = new BOSExpression(formula);
			MapExecuteContext context = new MapExecuteContext();
			Set<String> vars = bosExpression.getVars();
			RowDataModel rowDataModel = null;
			if ((vars != null) && (vars.size() > 0)) {
				// Variables need a row to read from, so without one the formula is not evaluated
				// at all.
				if ((this.model == null) || (this.dataEntity == null)) {
					return value;
				}
				if (this.fieldProp == null) {
					throw new NullPointerException("fieldProp is null");
				}

				rowDataModel = new RowDataModel(this.fieldProp.getParent().getName(), this.model);
				rowDataModel.setRowContext(this.dataEntity);
				for (String var : vars) {
					// The context values are filled but the BOS branch below builds its own
					// context. Only the plain-parser branch would read them, and it is not reached
					// when rowDataModel is set.
					context.putValue(var, rowDataModel.getValue(var));
				}
			} else if ((this.model != null) && (this.dataEntity != null) && (this.fieldProp != null)) {
				rowDataModel = new RowDataModel(this.fieldProp.getParent().getName(), this.model);
				rowDataModel.setRowContext(this.dataEntity);
			}
			if (rowDataModel == null) {
				Expr expr = ExprParser.parse(formula);
				value = expr.execute(context);
			} else {
				value = CalcExprParser.getExpressionValue(bosExpression, new BOSExpressionContext(rowDataModel),
						FunctionManage.get());
			}
		} catch (Throwable exp) {
			if (log.isErrorEnabled()) {
				log.error(exp);
			}
		}

		return value;
	}

	/**
	 * Matches the default against the entity's number field, or the master's number, with no
	 * permission filtering. It returns the first primary key found, or null when nothing matches
	 * or either argument is blank.
	 */
	protected Object getBasedata(String baseEntityKey, Object basedata) {
		Object ret = null;
		try (EntityTraceSpan span = EntityTracer.create("DefaultValueCalculator", "getBasedata")) {
			if (span.isRealtime()) {
				span.addLocaleTag("baseEntityKey", baseEntityKey);
				span.addLocaleTag("basedata", basedata);
			}
			if ((StringUtils.isNotBlank(baseEntityKey)) && (StringUtils.isNotBlank(basedata))) {
				BasedataEntityType entityType = (BasedataEntityType) EntityMetadataCache
						.getDataEntityType(baseEntityKey);

				QFilter filter = buildBasedataNumberFilter(entityType, basedata);

				QFilter[] filters = {filter};
				Object[] idList = getPrimaryIds(entityType, filters);

				// With several matches, the first id in query or cache order wins.
				return idList.length == 0 ? null : idList[0];
			}
		}
		return ret;
	}

	/**
	 * basedata must be a JSON object string with optional "id" and "number" keys. A record matches
	 * when either the key or the number matches, and when both are given the id match is
	 * preferred.
	 */
	protected Object getBasedata2(String baseEntityKey, Object basedata) {
		Object ret = null;
		Object id = null;
		Object number = null;
		Map<String, Object> basedataMap = SerializationUtils.fromJsonString((String) basedata, Map.class);
		id = basedataMap.get("id");
		number = basedataMap.get("number");
		if ((StringUtils.isBlank(id)) && (StringUtils.isBlank(number))) {
			return null;
		}

		List<QFilter> filters = new ArrayList<>();
		try (EntityTraceSpan span = EntityTracer.create("DefaultValueCalculator", "getBasedata2")) {
			if ((StringUtils.isNotBlank(baseEntityKey)) && (StringUtils.isNotBlank(basedata))) {
				if (span.isRealtime()) {
					span.addTag("baseEntityKey", baseEntityKey);
					span.addLocaleTag("basedata", basedata);
				}
				BasedataEntityType entityType = (BasedataEntityType) EntityMetadataCache
						.getDataEntityType(baseEntityKey);
				int dbType = entityType.getPrimaryKey().getDbType();
				// The JSON id is usually a string or a generic number. Converting it to the
				// primary key's database type lets the equality filter and the later equals check
				// in getObjects compare like with like.
				id = DbTypeConverter.safeConvert(dbType, id);

				QFilter pkIdFilter = new QFilter(entityType.getPrimaryKey().getName(), "=", id);
				QFilter numberFilter = buildBasedataNumberFilter(entityType, number);
				QFilter idOrNumberFilter = pkIdFilter.or(numberFilter);
				filters.add(idOrNumberFilter);

				// Assistant data shares one entity across types, so the search is limited to the
				// field's own assistant type through the "group" column.
				if ((this.fieldProp instanceof AssistantProp)) {
					DynamicProperty prop = entityType.getProperty("group");
					if ((prop instanceof GroupProp)) {
						dbType = ((GroupProp) prop).getDbType();
						Object typeId = DbTypeConverter.safeConvert(dbType,
								((AssistantProp) this.fieldProp).getAsstTypeId());

						QFilter typeFilter = new QFilter("group", "=", typeId);

						filters.add(typeFilter);
					}

				}

				addPermissionFilter(filters, entityType);

				QFilter[] qFilters = filters.toArray(new QFilter[0]);
				Object[] idList = getPrimaryIds(entityType, qFilters);

				// Example: idList is [7, 9, 12]. Id 9 returns 9, id 5 returns 12 (the last match),
				// and a null id returns 7.
				return getObjects(idList, id);
			}
		}
		return ret;
	}

	/**
	 * basedata is JSON whose "id" holds comma-separated keys. Example: "3,5,8" is split, each part
	 * converted to the key type, and queried with "in". If only 5 and 3 pass the filters, the
	 * result is [3, 5], in the order the ids were given. Any exception is logged and gives null. A
	 * missing or blank id also gives null, not an empty list.
	 */
	private Object getMulBasedata(String baseEntityKey, Object basedata) {
		List<QFilter> filters = new ArrayList<>();
		try (EntityTraceSpan span = EntityTracer.create("DefaultValueCalculator", "getMulBasedata")) {
			if ((StringUtils.isNotBlank(baseEntityKey)) && (StringUtils.isNotBlank(basedata))) {
				if (span.isRealtime()) {
					span.addTag("baseEntityKey", baseEntityKey);
					span.addLocaleTag("basedata", basedata);
				}

				Map<String, Object> basedataMap = SerializationUtils.fromJsonString((String) basedata, Map.class);
				Object id = basedataMap.get("id");
				if ((id != null) && (!StringUtils.isBlank(id.toString()))) {
					BasedataEntityType entityType = (BasedataEntityType) EntityMetadataCache
							.getDataEntityType(baseEntityKey);
					List<Object> ids = Arrays.asList(id.toString().split(","));
					int dbType = entityType.getPrimaryKey().getDbType();
					List<Object> convertIds = new ArrayList(ids.size());
					for (int i = 0; i < ids.size(); i++) {
						Object rowId = ids.get(i);
						if (rowId != null) {
							convertIds.add(DbTypeConverter.safeConvert(dbType, rowId));
						}
					}
					QFilter pkIdFilter = new QFilter(entityType.getPrimaryKey().getName(), "in", convertIds);
					filters.add(pkIdFilter);

					addPermissionFilter(filters, entityType);

					QFilter[] qFilter = filters.toArray(new QFilter[0]);
					Object[] idList = getPrimaryIds(entityType, qFilter);

					return getObjects(idList, convertIds);
				}
			}
		} catch (Exception e) {
			log.error("getMulBasedataDefaultValue error", e);
			return null;
		}
		return null;
	}

	/**
	 * App-specific rules are added only when the model carries a CUR_APP_ID. They cover the
	 * special data permission, the field's own property filters, the user's org data permission
	 * with isLookUp forced true, and the per-field data rule. The enable and approval filters that
	 * follow apply even without a model.
	 */
	private void addPermissionFilter(List<QFilter> filters, BasedataEntityType entityType) {
		try (EntityTraceSpan span = EntityTracer.create("DefaultValueCalculator", "addPermissionFilter")) {

			if (this.model != null) {
				String appId = (String) this.model.getContextVariable("CUR_APP_ID");
				if (!StringUtils.isBlank(appId)) {
					QFilter specFilter = BasedataQFilterBuilder.getSpecialDataPermissionFilter(appId,
							entityType.getName(), "47150e89000000ac");
					if (specFilter != null) {
						filters.add(specFilter);
					}

					List<QFilter> coreFilters = BasedataQFilterBuilder.getBaseDataPropertyQFilters(this.model,
							entityType.getName(), (IBasedataField) this.fieldProp, appId, "47150e89000000ac");
					if ((coreFilters != null) && (!coreFilters.isEmpty())) {
						filters.addAll(coreFilters);
					}

					Map<String, Object> customParam = (Map<String, Object>) this.model
							.getContextVariable("CUSTOM_PARAM");
					if (customParam == null) {
						customParam = new HashMap();
					}

					long userId = RequestContext.get().getCurrUserId();
					ICorePermissionService permissionService = (ICorePermissionService) ServiceFactory
							.getService(ICorePermissionService.class);
					// isLookUp goes in first, so a CUSTOM_PARAM entry with the same key overrides
					// it.
					Map<String, Object> customParams = new HashMap();
					customParams.put("isLookUp", Boolean.valueOf(true));
					customParams.putAll(customParam);

					List<QFilter> dataRuleFilters = Collections.singletonList(permissionService.getDataPermWithOrg(
							userId, appId, entityType.getName(), customParams));

					if ((dataRuleFilters != null) && (!dataRuleFilters.isEmpty())) {
						filters.addAll(dataRuleFilters);
					}

					String entityTypeId = this.model.getDataEntityType().getName();
					if (span.isRealtime()) {
						span.addTag("appId", appId);
						span.addTag("entityTypeId", entityTypeId);
						span.addTag("basedataFieldKey", this.fieldProp.getName());
						span.addTag("perItemId", "47150e89000000ac");
						span.addLocaleTag("customParam", customParam);
					}
					QFilter dataRuleForBD = BasedataQFilterBuilder.getDataRuleForBdProp(appId, entityTypeId,
							this.fieldProp.getName(), "47150e89000000ac", customParam);

					if (dataRuleForBD != null) {
						if (span.isRealtime()) {
							span.addLocaleTag("dataRuleForBD", dataRuleForBD);
						}
						filters.add(dataRuleForBD);
					}
				}
			}

			IDataEntityProperty enableProp = entityType.findProperty("enable");
			// Only fields that show used data get the enable = "1" filter. The target entity also
			// needs an "enable" BillStatusProp with a non-blank alias.
			if (((this.fieldProp instanceof IBasedataField)) && (((IBasedataField) this.fieldProp).isShowUsed())
					&& ((enableProp instanceof BillStatusProp))
					&& (StringUtils.isNotBlank(enableProp.getAlias()))) {
				filters.add(new QFilter("enable", "=", "1"));
			}

			QFilter approvedQFilter = PermissionFilterUtil.getApprovedFilter(entityType);
			if (approvedQFilter != null) {
				filters.add(approvedQFilter);
			}
		}
	}

	/**
	 * The looked-up entity comes from the row's type field. That field must be read through the
	 * row model, so both model and dataEntity are required. Errors are logged and give null.
	 */
	protected Object getItemClass(ItemClassProp itemClassProp, Object defVal) {
		Object value = null;
		try {
			if ((this.model == null) || (this.dataEntity == null)) {
				return value;
			}

			String typePropName = itemClassProp.getTypePropName();
			ItemClassTypeProp typeprop = (ItemClassTypeProp) itemClassProp.getParent().getProperties()
					.get(typePropName);
			RowDataModel rowDataModel = new RowDataModel(itemClassProp.getParent().getName(), this.model);
			rowDataModel.setRowContext(this.dataEntity);
			Object type = rowDataModel.getValue(typePropName);
			String baseEntityId = null;
			// If the type field is still empty, its own default is applied first and then re-read.
			// The order matters: without this, baseEntityId stays null and getBasedata returns
			// null.
			if (StringUtils.isBlank(type)) {
				if (typeprop != null) {
					typeprop.applyDefaultValue(this.model, this.dataEntity, this.rowIndex);
					baseEntityId = (String) rowDataModel.getValue(typePropName);
				}
			} else {
				baseEntityId = (String) type;
			}

			value = getBasedata(baseEntityId, defVal);
		} catch (Throwable t) {
			log.error(t);
		}
		return value;
	}

	/**
	 * When getMasteridType() returns 2, the number is matched through the master property's number
	 * field with a dotted path, for example "<masterprop>.<numberprop>". Otherwise it is matched
	 * on the entity's own number property.
	 */
	private QFilter buildBasedataNumberFilter(BasedataEntityType bdType, Object number) {
		QFilter filter = null;
		if (bdType.getMasteridType() == 2) {
			BasedataProp masterProp = (BasedataProp) bdType.findProperty(bdType.getMasteridPropName());

			filter = new QFilter(bdType.getMasteridPropName() + "." + masterProp.getNumberProp(), "=", number);
		} else {
			filter = new QFilter(bdType.getNumberProperty(), "=", number);
		}
		return filter;
	}

	/**
	 * Looks up an assistant record by number within the field's assistant type. Neither permission
	 * nor master-id handling is applied here, and the first matching id is returned.
	 */
	private Object getAssistantData(AssistantProp assistantProp, Object number) {
		Object ret = null;
		String baseEntityKey = assistantProp.getBaseEntityId();
		try (EntityTraceSpan span = EntityTracer.create("DefaultValueCalculator", "getAssistantData")) {
			if (span.isRealtime()) {
				span.addLocaleTag("assistantProp", assistantProp);
				span.addLocaleTag("number", number);
			}
			if ((StringUtils.isNotBlank(baseEntityKey)) && (StringUtils.isNotBlank(number))) {
				BasedataEntityType entityType = (BasedataEntityType) EntityMetadataCache
						.getDataEntityType(baseEntityKey);

				Object typeId = assistantProp.getAsstTypeId();
				DynamicProperty group = entityType.getProperty("group");
				// The type id is converted only when "group" is a GroupProp. Otherwise it is
				// compared as stored on the field.
				if ((group instanceof GroupProp)) {
					int dbType = ((GroupProp) group).getDbType();
					typeId = DbTypeConverter.safeConvert(dbType, typeId);
				}
				QFilter[] filters = new QFilter[2];
				filters[0] = new QFilter(entityType.getNumberProperty(), "=", number);
				filters[1] = new QFilter("group", "=", typeId);
				Object[] idList = getPrimaryIds(entityType, filters);

				return idList.length == 0 ? null : idList[0];
			}
		}
		return ret;
	}

	/**
	 * funcFeild names a property on the entity whose value is passed on. Only "#CurrentDateOrgTZ#"
	 * is handled; any other name returns null. The call asks for a date without time and says
	 * whether the target field is a date-time field.
	 */
	private Object getReferenceValue(DynamicObject dataEntity, String funcName, String funcFeild) {
		Object value = null;
		if ((dataEntity == null) || (StringUtils.isBlank(funcName)) || (StringUtils.isBlank(funcFeild))) {
			return value;
		}
		Object refereValue = dataEntity.get(funcFeild);

		switch (funcName) {

			case "#CurrentDateOrgTZ#":
				value = CurrentDateTimeService.getCurrentDateOrgTZ(refereValue, false,
						this.fieldProp instanceof DateTimeProp);
				break;
		}
		return value;
	}

	/**
	 * 获得组织时区对应的当前日期值。
	 *
	 * @param orgValue
	 *            组织字段的值。
	 * @param isDateTime
	 *            是否返回时间。
	 * @param isDateTimeProp
	 *            表单字段类型是否为日期时间。false:日期类型，true:日期时间类型
	 * @return Date
	 */
	@SdkInternal
	public static Date getCurrentDateOrgTZ(Object orgValue, boolean isDateTime, boolean isDateTimeProp) {
		return CurrentDateTimeService.getCurrentDateOrgTZ(orgValue, isDateTime, isDateTimeProp);
	}

	// 添加缓存
	private Object[] getPrimaryIds(BasedataEntityType entityType, QFilter[] qFilters) {
		try (EntityTraceSpan span = EntityTracer.create("DefaultValueCalculator", "getPrimaryIds")) {
			DataEntityCacheManager cacheManager = new DataEntityCacheManager(entityType);
			Object[] pks = cacheManager.getCachePks(qFilters);
			if ((pks == null) || (pks.length == 0)) {
				List<Object> idList = new ArrayList(10);
				ORM orm = ORM.create();
				try (DataSet ds = orm.queryDataSet(entityType.getPrimaryKey().getName(), entityType.getName(),
						entityType.getPrimaryKey().getName(), qFilters)) {
					// Only the primary key column is selected, so the array holds key values in
					// the order the data set returns them.
					while (ds.hasNext()) {
						Row data = ds.next();
						idList.add(data.get(entityType.getPrimaryKey().getName()));
					}
				}
				pks = idList.toArray();
				if (pks.length > 0) {
					cacheManager.putCachePks(qFilters, pks);
				}
				if (span.isRealtime()) {
					span.addLocaleTag("idList", idList);
					span.addLocaleTag("qFilters", qFilters);
				}
			}
			if (span.isRealtime()) {
				span.addLocaleTag("pks", pks);
			}
			return pks;
		}
	}

	private Object getObjects(Object[] idList, Object id) {
		// 当默认id不存在时替换为返回列表的最后一个值
		if (idList.length == 0) {
			return null;
		}
		if (id == null) {
			return idList[0];
		}

		for (Object obj : idList) {
			if (id.equals(obj)) {
				return obj;
			}
		}
		return idList[(idList.length - 1)];
	}

	/**
	 * Keeps only the requested ids that the query actually returned, in the requested order. Ids
	 * filtered out by permissions or that do not exist are dropped rather than replaced. An empty
	 * query result gives an empty list.
	 */
	private List<Object> getObjects(Object[] idList, List<Object> convertIds) {
		// 当默认id不存在时不返，返回实际查询的值
		List<Object> returnIds = new ArrayList(10);
		if (idList.length == 0) {
			return returnIds;
		}

		Set<Object> queryIds = new HashSet(idList.length);
		for (Object obj : idList) {
			queryIds.add(obj);
		}

		for (Object currentId : convertIds) {
			if (queryIds.contains(currentId)) {
				returnIds.add(currentId);
			}

		}
		return returnIds;
	}
}
