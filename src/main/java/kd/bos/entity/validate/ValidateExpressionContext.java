/*
 * Expression context used during validation. Beside the row data of its BOSExpressionContext
 * parent, it carries the ValidateContext and a map for local variables. It turns locale-string
 * values into plain strings when expressions read them.
 */
package kd.bos.entity.validate;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.formula.BOSExpressionContext;
import kd.bos.entity.formula.OutValue;
import kd.bos.entity.formula.RowDataModel;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ValidateExpressionContext extends BOSExpressionContext {
	
	private ValidateContext validateContext;
	
	private Map<String,Object> loaclVars = new HashMap<String, Object>();
	
	 public ValidateExpressionContext(RowDataModel rowDataModel,ValidateContext validateContext) {
	        super(rowDataModel);
	        this.validateContext=validateContext;
	  }

	public ValidateContext getValidateContext() {
		return validateContext;
	}

	public void setValidateContext(ValidateContext validateContext) {
		this.validateContext = validateContext;
	}

	/**
	 * Returns the live map, so callers add or read local variables directly in it.
	 */
	public Map<String, Object> getLoaclVars() {
		return loaclVars;
	}

	@Override
	public Boolean tryGetValue(String key, OutValue<Object> value) {
		Boolean isFind = super.tryGetValue(key, value);
		// Only found values are converted, through toString, so expressions see plain text instead
		// of the locale object.
		if(isFind && value.get() instanceof ILocaleString){
			value.set(value.get().toString());
		}
		return isFind;
	}
	
	
}
