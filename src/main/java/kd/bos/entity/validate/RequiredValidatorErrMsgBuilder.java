/*
 * Builds the localized error messages for required-field checks at three levels: a header field,
 * an entry row and a sub-entry row. Each level has two overloads. One formats a template whose
 * last value comes from ValidateContext.switchLang. The other takes a ready message and attaches
 * replace holders only when that message equals the built-in default text. Every method collects
 * key/name pairs in placeholder order and formats the template with the pair values. It then asks
 * ValidatorErrMsgUtil.getMsgReplaceHolder for holders over the result and wraps both in an
 * ErrorMessage.
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.SubEntryType;
import kd.bos.util.Pair;
import kd.bos.utils.ValidatorErrMsgUtil;

public class RequiredValidatorErrMsgBuilder {
	/**
	 * Resource project name passed as the third argument of every loadKDString call in this class.
	 */
	private static final String BOS_ENTITY_METADATA = "bos-entity-metadata";

	/**
	 * 返回子单据体必填校验的错误消息
	 * 
	 * @param entryType
	 *            子单据体
	 * @param extDataEntity
	 *            当前要校验的行
	 * @param fieldKey
	 *            要校验的字段key
	 * @param fieldName
	 *            要校验的字段名
	 * @param langBillParams
	 *            单据上下文参数中的多语言编码
	 */
	public static ErrorMessage buildSubEntryMsg(SubEntryType entryType, ExtendedDataEntity extDataEntity,
			String fieldKey, String fieldName, List<String> langBillParams) {
		// The value returned here fills the last placeholder, %6$s, of the template.
		String promptLang = ValidateContext.switchLang(langBillParams);
		String entryName = entryType.getParent().getDisplayName().toString();
		String subEntryName = entryType.getDisplayName().toString();

		// Pair order must follow the placeholder numbers %1$s to %6$s, because only the values are
		// passed positionally to String.format. Each key is a field or entry key, or a fixed word
		// such as "parentIndex".
		List<Pair<String, String>> args = new ArrayList<>();
		args.add(new Pair<>(fieldKey, fieldName));
		args.add(new Pair<>(entryType.getParent().getName(), entryName));
		// Row indexes are zero-based in ExtendedDataEntity but shown one-based: a parent row index
		// 0 becomes "1", and a sub-row index 2 becomes "3".
		args.add(new Pair<>("parentIndex", String.valueOf(extDataEntity.getRowIndex() + 1)));
		args.add(new Pair<>(entryType.getName(), subEntryName));
		args.add(new Pair<>("rowIndex", String.valueOf(extDataEntity.getSubRowIndex() + 1)));
		args.add(new Pair<>("promptLang", promptLang));
		Object[] errorMsgArg = args.stream().map(Pair::getValue).toArray(Object[]::new);
		String msgTemplate = ResManager.loadKDString("请填写“%1$s”：“%2$s”第%3$s行，“%4$s”第%5$s行的“%6$s”值。",
				"RequiredValidator_3", BOS_ENTITY_METADATA);
		// If a translated template named a placeholder beyond the number of values, String.format
		// would throw MissingFormatArgumentException; surplus values are simply ignored.
		String errorMsg = String.format(msgTemplate, errorMsgArg);
		// The positions 1, 2 and 4 given to the helper are the field name and the two entry names;
		// the row numbers and the language at 3, 5 and 6 are not listed.
		return new ErrorMessage(errorMsg, ValidatorErrMsgUtil.getMsgReplaceHolder(errorMsg, msgTemplate, args, 1, 2, 4));
	}

	/**
	 * 返回单据体必填校验的错误消息
	 * 
	 * @param entryType
	 *            单据体
	 * @param extDataEntity
	 *            当前要校验的行
	 * @param fieldKey
	 *            要校验的字段key
	 * @param fieldName
	 *            要校验的字段名
	 * @param langBillParams
	 *            单据上下文参数中的多语言编码
	 */
	public static ErrorMessage buildEntryMsg(EntryType entryType, ExtendedDataEntity extDataEntity, String fieldKey,
			String fieldName, List<String> langBillParams) {
		// Same scheme as the sub-entry variant with only one row level: the entry name, the
		// one-based row number, the field name, then the language value.
		List<Pair<String, String>> args = new ArrayList<>();
		args.add(new Pair<>(entryType.getName(), entryType.getDisplayName().toString()));
		args.add(new Pair<>("parentIndex", String.valueOf(extDataEntity.getRowIndex() + 1)));
		args.add(new Pair<>(fieldKey, fieldName));
		args.add(new Pair<>("promptLang", ValidateContext.switchLang(langBillParams)));
		Object[] errorMsgArg = args.stream().map(Pair::getValue).toArray(Object[]::new);
		String msgTemplate = ResManager.loadKDString("请填写“%1$s”第%2$s行：“%3$s”的“%4$s”值。",
				"RequiredValidator_4", BOS_ENTITY_METADATA);
		String errorMsg = String.format(msgTemplate, errorMsgArg);
		List<MsgReplaceHolder> msgReplaceHolder = ValidatorErrMsgUtil.getMsgReplaceHolder(errorMsg, msgTemplate, args,
				1, 3);
		return new ErrorMessage(errorMsg, msgReplaceHolder);
	}

	/**
	 * 返回表头必填校验的错误消息
	 * 
	 * @param fieldKey
	 *            要校验的字段key
	 * @param fieldName
	 *            要校验的字段名
	 * @param langBillParams
	 *            单据上下文参数中的多语言编码
	 */
	public static ErrorMessage buildMainEntryMsg(String fieldKey, String fieldName, List<String> langBillParams) {
		// Header fields have no row, so only the field name and the language value are formatted.
		String promptLang = ValidateContext.switchLang(langBillParams);
		List<Pair<String, String>> args = new ArrayList<>();
		args.add(new Pair<>(fieldKey, fieldName));
		args.add(new Pair<>("promptLang", promptLang));
		Object[] errorMsgArg = args.stream().map(Pair::getValue).toArray(Object[]::new);
		String msgTemplate = ResManager.loadKDString("请填写“%1$s”的“%2$s”值。", "RequiredValidator_6",
				BOS_ENTITY_METADATA);
		String errorMsg = String.format(msgTemplate, errorMsgArg);
		List<MsgReplaceHolder> msgReplaceHolder = ValidatorErrMsgUtil.getMsgReplaceHolder(errorMsg, msgTemplate, args,
				1);
		return new ErrorMessage(errorMsg, msgReplaceHolder);
	}

	public static ErrorMessage buildSubEntryMsg(SubEntryType entryType, ExtendedDataEntity extDataEntity,
			String fieldKey, String fieldName, String errorMsg) {
		String entryName = entryType.getParent().getDisplayName().toString();
		String subEntryName = entryType.getDisplayName().toString();

		List<Pair<String, String>> args = new ArrayList<>();
		args.add(new Pair<>(fieldKey, fieldName));
		args.add(new Pair<>(entryType.getParent().getName(), entryName));
		args.add(new Pair<>("parentIndex", String.valueOf(extDataEntity.getRowIndex() + 1)));
		args.add(new Pair<>(entryType.getName(), subEntryName));
		args.add(new Pair<>("rowIndex", String.valueOf(extDataEntity.getSubRowIndex() + 1)));
		Object[] errorMsgArg = args.stream().map(Pair::getValue).toArray(Object[]::new);
		String errorMsgTemplate = ResManager.loadKDString("请填写“%1$s”：“%2$s”第%3$s行，“%4$s”第%5$s行。",
				"RequiredValidator_0", BOS_ENTITY_METADATA);
		// errorMsg2 is the default text that the caller's message is compared against; the holders
		// are computed over it, not over errorMsg.
		String errorMsg2 = String.format(errorMsgTemplate, errorMsgArg);
		List<MsgReplaceHolder> msgReplaceHolders = ValidatorErrMsgUtil.getMsgReplaceHolder(errorMsg2, errorMsgTemplate,
				args, 1, 2, 4);
		// Holders are attached only when the caller passes exactly the default text. Any other
		// message is kept as given with null holders, since positions found in errorMsg2 need not
		// exist in it.
		return new ErrorMessage(errorMsg, StringUtils.equals(errorMsg, errorMsg2) ? msgReplaceHolders : null);
	}

	public static ErrorMessage buildEntryMsg(EntryType entryType, ExtendedDataEntity extDataEntity, String fieldKey,
			String fieldName, String errorMsg) {
		List<Pair<String, String>> args = new ArrayList<>();
		args.add(new Pair<>(entryType.getName(), entryType.getDisplayName().toString()));
		args.add(new Pair<>("parentIndex", String.valueOf(extDataEntity.getRowIndex() + 1)));
		args.add(new Pair<>(fieldKey, fieldName));
		Object[] errorMsgArg = args.stream().map(Pair::getValue).toArray(Object[]::new);
		String errorMsgTemplate = ResManager.loadKDString("请填写“%1$s”第%2$s行：“%3$s”。", "RequiredValidator_1",
				BOS_ENTITY_METADATA);
		String errorMsg2 = String.format(errorMsgTemplate, errorMsgArg);
		// Positions 1 and 3 are the entry name and the field name; the row number at 2 is not
		// listed.
		List<MsgReplaceHolder> msgReplaceHolders = ValidatorErrMsgUtil.getMsgReplaceHolder(errorMsg2, errorMsgTemplate,
				args, 1, 3);
		return new ErrorMessage(errorMsg, StringUtils.equals(errorMsg, errorMsg2) ? msgReplaceHolders : null);
	}

	public static ErrorMessage buildMainEntryMsg(String fieldKey, String fieldName, String errorMsg) {
		List<Pair<String, String>> args = new ArrayList<>();
		args.add(new Pair<>(fieldKey, fieldName));
		Object[] errorMsgArg = args.stream().map(Pair::getValue).toArray(Object[]::new);
		// This template uses a plain %s, so the single field name fills it.
		String errorMsgTemplate = ResManager.loadKDString("请填写“%s”。", "RequiredValidator_2",
				BOS_ENTITY_METADATA);
		String errorMsg2 = String.format(errorMsgTemplate, errorMsgArg);
		List<MsgReplaceHolder> msgReplaceHolders = ValidatorErrMsgUtil.getMsgReplaceHolder(errorMsg2, errorMsgTemplate,
				args, 1);
		// Same rule as the entry overloads: a caller message equal to the formatted default keeps
		// the holders, while a reworded one gets null.
		return new ErrorMessage(errorMsg, StringUtils.equals(errorMsg, errorMsg2) ? msgReplaceHolders : null);
	}
}
