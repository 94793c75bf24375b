/*
 * Error record for one validation failure. It ties the error code, title, message and level to a
 * bill's primary key, its position in the batch and a row, plus optional field keys to display, a
 * pattern and replace holders. Every constructor except the no-argument one funnels into the
 * eight-argument one. That constructor rejects a blank error code or a negative index with a
 * KDException before storing the values, and the longer overloads then add the pattern or holders.
 */
package kd.bos.entity.validate;

import java.io.Serializable;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ValidationErrorInfo extends OperateErrorInfo implements Serializable {

	/**
	 * Fixed serial number; changing it breaks reading instances serialized earlier.
	 */
	private static final long serialVersionUID = -6940637054955042231L;
	
	private static final String BOS_ENTITY_METADATA = "bos-entity-metadata";

	/**
	 * One or more field keys, joined by the delimiter later passed to getDisplayFieldsCaption.
	 */
	private String displayToFieldKey;

	public String getDisplayToFieldKey() {
		return displayToFieldKey;
	}

	public ValidationErrorInfo() {
	}

	public ValidationErrorInfo(String displayToFieldKey, ExtendedDataEntity dataEntity, String errCode, String title, String message,
			ErrorLevel level) {
        // Takes the bill primary key, entity index and row index from the extended data entity, so
        // these values face the same checks as direct arguments.
        this(displayToFieldKey, dataEntity.getBillPkId(), dataEntity.getDataEntityIndex(), dataEntity.getRowIndex(), errCode, title, message, level);
    }
	
	public ValidationErrorInfo(String displayToFieldKey, Object pkId, int dataEntityIndex, int rowIndex, String errCode, String title, String message,
			ErrorLevel level, String pattern, List<MsgReplaceHolder> msgReplaceHolders) {
		this(displayToFieldKey, pkId, dataEntityIndex, rowIndex, errCode, title, message, level, msgReplaceHolders);
		this.pattern = pattern;
		
	}

	public ValidationErrorInfo(String displayToFieldKey, Object pkId, int dataEntityIndex, int rowIndex, String errCode, String title, String message,
			ErrorLevel level, String pattern) {
		this(displayToFieldKey, pkId, dataEntityIndex, rowIndex, errCode, title, message, level);
		this.pattern = pattern;
	}

	public ValidationErrorInfo(String displayToFieldKey, Object pkId, int dataEntityIndex, int rowIndex, String errCode, String title, String message,
			ErrorLevel level) {
		// The parent constructor already receives the code, level and key; they are assigned again
		// below along with the other values.
		super(errCode, level, pkId);
		if (StringUtils.isBlank(errCode)) {
			throw new KDException(BosErrorCode.bOS, new Object[] { "errCode",
					ResManager.loadKDString("错误码为空", "ValidationErrorInfo_0", BOS_ENTITY_METADATA) });
		}
		// Zero is accepted, while -1 or any other negative index throws.
		if (dataEntityIndex < 0) {
			throw new KDException(BosErrorCode.bOS, new Object[] { "dataEntityIndex",
					ResManager.loadKDString("下标越界", "ValidationErrorInfo_1", BOS_ENTITY_METADATA) });
		}
		if (rowIndex < 0) {
			throw new KDException(BosErrorCode.bOS, new Object[] { "rowIndex",
					ResManager.loadKDString("下标越界", "ValidationErrorInfo_1", BOS_ENTITY_METADATA) });
		}
		this.displayToFieldKey = displayToFieldKey;
		this.dataEntityIndex = dataEntityIndex;
		this.rowIndex = rowIndex;
		this.errorCode = errCode;
		this.message = message;
		this.level = level;
		this.pkValue = pkId;
		this.title = title;
	}
	
	public ValidationErrorInfo(String displayToFieldKey, Object pkId, int dataEntityIndex, int rowIndex, String errCode, String title, String message,
			ErrorLevel level, List<MsgReplaceHolder> msgReplaceHolders) {
		this(displayToFieldKey, pkId, dataEntityIndex, rowIndex, errCode, title, message, level);
		this.msgReplaceHolders = msgReplaceHolders;
	}

	/**
	 * A blank key list yields an empty string. Otherwise each key is replaced by its property's
	 * name when entityType knows it, or kept as is, and each is followed by a comma; finally every
	 * occurrence of the delimiter is removed. Example with ";": for keys "f1;f2", where only f1
	 * exists with name "F1", the result is "F1,f2,".
	 */
	public String getDisplayFieldsCaption(DynamicObjectType entityType, String sFieldDelimChar) {
		if (StringUtils.isBlank(this.displayToFieldKey)) {
			return "";
		}
		// split treats the delimiter as a regular expression, so characters such as "." or "|" act
		// as patterns rather than literals.
		String[] displayFields = this.displayToFieldKey.split(sFieldDelimChar);
		StringBuilder fieldCaptions = new StringBuilder();
		for (String fieldKey : displayFields) {
			DynamicProperty element = entityType.getProperty(fieldKey);
			if (element != null) {
				fieldCaptions.append(String.format("%s,", element.getName()));
			} else {
				fieldCaptions.append(String.format("%s,", fieldKey));
			}
		}
		return StringUtils.remove(fieldCaptions.toString(), sFieldDelimChar);
	}
}
