/*
 * Describes one error raised by an operation on a record. It passes the primary key, entry id and
 * detail id to OperateInfo, and adds an error code, a severity level, free-form key/value data and
 * placeholder replacements for a multilingual message. getErrorLevel and setErrorLevel read and
 * write the same level field as getLevel and setLevel, using the ErrorLevel constant name as a
 * string.
 */
package kd.bos.entity.operate.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.MsgReplaceHolder;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class OperateErrorInfo extends OperateInfo implements Serializable {
	private static final long serialVersionUID = -3943926228717653296L;

	// 错误代码
	protected String errorCode;

	// 错误等级
	protected ErrorLevel level;
	
	// 错误信息自定义数据，Map<key,value>
	protected Map<String, String> errorCustInfos;
	
	/**
	 * 多语言错误提示的替换内容
	 */
	protected List<MsgReplaceHolder> msgReplaceHolders = new ArrayList<>();

	@SimplePropertyAttribute
	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	@SimplePropertyAttribute
	public String getErrorLevel() {
		// Exposes the level as its enum constant name; setErrorLevel reverses this with valueOf,
		// which throws IllegalArgumentException for a name that is not an ErrorLevel constant.
		return level.name();
	}

	public void setErrorLevel(String errorLevel) {
		level = ErrorLevel.valueOf(errorLevel);
	}

	public ErrorLevel getLevel() {
		return level;
	}

	public void setLevel(ErrorLevel level) {
		this.level = level;
	}
	
	@SimplePropertyAttribute
	public Map<String, String> getErrorCustInfos() {
		return errorCustInfos;
	}

	public void setErrorCustInfos(Map<String, String> errorCustInfos) {
		this.errorCustInfos = errorCustInfos;
	}
	
	@CollectionPropertyAttribute(collectionItemPropertyType=MsgReplaceHolder.class)
	public List<MsgReplaceHolder> getMsgReplaceHolders() {
		return msgReplaceHolders;
	}

	public void setMsgReplaceHolders(List<MsgReplaceHolder> msgReplaceHolders) {
		this.msgReplaceHolders = msgReplaceHolders;
	}
	
	public OperateErrorInfo() {
		
	}

	public OperateErrorInfo(String errorCode, ErrorLevel level, Object pkValue) {
		// Delegates with an empty entry id, and that constructor supplies an empty detail id, so
		// every shorter constructor ends in the five-argument one.
		this(errorCode, level, pkValue, "");
	}
	
	public OperateErrorInfo(String errorCode, ErrorLevel level,  Object pkValue, Object entryId) {
		this(errorCode, level, pkValue,entryId, "");
	}
	
	public OperateErrorInfo(String errorCode, ErrorLevel level,  Object pkValue, Object entryId, Object detailId) {
		super(pkValue, entryId, detailId);
		this.errorCode = errorCode;
		this.level = level;
	}
	
	public OperateErrorInfo(String errorCode, ErrorLevel level,  Object pkValue, List<MsgReplaceHolder> msgReplaceHolders) {
		this(errorCode, level, pkValue, "");
		// The given list replaces the default empty list, so later additions through
		// getMsgReplaceHolders go into the caller's list.
		this.msgReplaceHolders = msgReplaceHolders;
	}

}
