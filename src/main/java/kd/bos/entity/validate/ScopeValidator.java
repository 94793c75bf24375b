/*
 * Checks each data entity's value of one property against a range or length rule that the property
 * itself supplies through IScopeCheck, and records an error for every value that fails. validate
 * reads each value and asks checkScope about it. On failure, buildErrMessage builds the text and
 * picks a layout by where the property lives: sub-entry, entry or header. The entry and header
 * branches also register a FieldPos prompt through addPromptInfo, so the failing field can be
 * pointed at.
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntryType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.property.TextProp;
import kd.bos.util.Pair;
import kd.bos.utils.ValidatorErrMsgUtil;

/**
 * The default scope validator
 *
 */
public class ScopeValidator extends SingleFieldValidator {

	/**
	 * Null unless the property implements IScopeCheck; while null, validate does no work.
	 */
	private IScopeCheck scopeCheck;

	/**
	 * Constructor method
	 */
	public ScopeValidator(DynamicProperty vProperty, String fieldKey, String fieldName) {

		this.vProperty = vProperty;
		this.fieldName = fieldName;
		this.fieldKey = fieldKey;
		// Only a property that is its own scope checker gets one; any other property leaves this
		// validator inert.
		if (vProperty instanceof IScopeCheck)
			this.scopeCheck = (IScopeCheck) vProperty;

	}
	
	@Override
	public void validate() {

		if (scopeCheck == null)
			return;
		for (ExtendedDataEntity extDataEntity : dataEntities) {
			
			Object fldValue = vProperty.getValue(extDataEntity.getDataEntity());
			
			if (!scopeCheck.checkScope(fldValue)) {
				ErrorMessage errorMessage = buildErrMessage(extDataEntity, fldValue);
				// Only the text of the built message goes to addMessage; its replace holders are
				// not passed on here.
				addMessage(extDataEntity, errorMessage.getContent(), getErrorLevl());
			}
		}
	}

	/**
	 * 构造校验错误消息
	 * @param extDataEntity
	 * @param fldValue
	 */
	private ErrorMessage buildErrMessage(ExtendedDataEntity extDataEntity, Object fldValue) {
		// The one-argument message becomes the error text. The two-argument form with false gives
		// promptTips, which is used only for the field prompt.
		String errMessage = scopeCheck.getDataScopeMessage(fldValue);
		String promptTips = scopeCheck.getDataScopeMessage(fldValue, false);
		// Text properties report a length check; all other properties report a range check.
		String type = getvProperty() instanceof TextProp
				? ValidPromtType.CHECK_LEN.getType()
				: ValidPromtType.CHECK_SCOPE.getType();
		// The sub-entry test comes before the entry test, so a sub-entry field gets the two-level
		// text with both the parent row and the sub-row.
		if (vProperty.getParent() instanceof SubEntryType) {
			EntryType parentEntry = (EntryType) vProperty.getParent().getParent();
			EntryType currEntry = (EntryType) vProperty.getParent();
			List<Pair<String, String>> args = new ArrayList<>();
			args.add(new Pair<>(parentEntry.getName(),parentEntry.getDisplayName().toString()));
			args.add(new Pair<>("parentIndex",String.valueOf(extDataEntity.getRowIndex() + 1)));
			args.add(new Pair<>(currEntry.getName(), currEntry.getDisplayName().toString()));
			args.add(new Pair<>("rowIndex",String.valueOf(extDataEntity.getSubRowIndex() + 1)));
			args.add(new Pair<>("errMessage",errMessage));
			Object[] errorMsgArg = args.stream().map(Pair::getValue).toArray(Object[]::new);
			String msgTemplate = ResManager.loadKDString("“%1$s”第%2$s行，“%3$s”第%4$s行，%5$s",
					"ScopeValidator_0",
					"bos-entity-metadata");
			String tip = String.format(msgTemplate, errorMsgArg);
			// Holders are requested for placeholders 1 and 3, the two entry names.
			List<MsgReplaceHolder> msgReplaceHolder = ValidatorErrMsgUtil.getMsgReplaceHolder(tip, msgTemplate, args, 1, 3);
			return new ErrorMessage(tip, msgReplaceHolder);
		} else if (vProperty.getParent() instanceof EntryType) {
			EntryType currEntry = (EntryType) vProperty.getParent();
			List<Pair<String, String>> args = new ArrayList<>();
			args.add(new Pair<>(currEntry.getName(),currEntry.getDisplayName().toString()));
			args.add(new Pair<>("rowIndex",String.valueOf(extDataEntity.getRowIndex() + 1)));
			args.add(new Pair<>("errMessage",errMessage));
			Object[] errorMsgArg = args.stream().map(Pair::getValue).toArray(Object[]::new);
			String msgTemplate = ResManager.loadKDString("“%1$s”第%2$s行，%3$s", "ScopeValidator_1",
					"bos-entity-metadata");
			String tip = String.format(msgTemplate, errorMsgArg);
			List<MsgReplaceHolder> msgReplaceHolder = ValidatorErrMsgUtil.getMsgReplaceHolder(tip, msgTemplate, args, 1);
			// FieldPos keeps the zero-based row index, while the message text shows it one-based.
			FieldPos fieldPos = new FieldPos(vProperty.getParent().getName(), extDataEntity.getRowIndex(),
					vProperty.getName(), promptTips, type, getValidatorId());
			fieldPos.setFullMsg(tip);
			fieldPos.setMsgReplaceHolders(msgReplaceHolder);
			addPromptInfo(fieldPos);
			return new ErrorMessage(tip, msgReplaceHolder);
		} else {
			// Header fields have no row, so the checker's message is used unchanged and carries no
			// holders.
			String tip = errMessage;
			FieldPos fieldPos = new FieldPos(vProperty.getName(), promptTips, type, getValidatorId());
			fieldPos.setFullMsg(tip);
			addPromptInfo(fieldPos);
			return new ErrorMessage(tip, Collections.emptyList());
		}
	}
}
