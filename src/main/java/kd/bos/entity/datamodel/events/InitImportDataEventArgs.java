/*
 * Carries rows parsed from an import sheet to an initialization handler and collects error
 * messages that cancel parts of it. A row map's rowNum is its head row in the sheet; positive
 * entry and sub-entry offsets are added to it to find a message's row. Each message is stored
 * twice, under the head row in cancelMessageWithHeadRow and under the source index in
 * cancelMessageWithSourceDataIndex, both keyed inside by that computed row.
 */
package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 数据后台初始化数据触发
 *
 */
@SdkPublic
public class InitImportDataEventArgs extends EventObject {

	private static final long serialVersionUID = 8139738225000279292L;

	private static final String BOS_ENTITY_METADATA = "bos-entity-metadata";

	/**
	 * 自定义参数
	 *
	 */
	private Map<String, Object> option;

	/**
	 * 源数据，从excel解析到的原始数据
	 *
	 */
	private List<Map<String, Object>> sourceDataList = new ArrayList<>();

	/**
	 * 字段导入顺序
	 */
	private List<String> fieldImportOrder = new ArrayList<>();

	/**
	 * 保存需要取消的source下标行号 key存文件Excel头部的行号 value为 key存单据开始的行号,Value需要取消单据的错误信息
	 */
	@SdkInternal
	protected Map<Integer, Map<Integer, List<String>>> cancelMessageWithHeadRow = new HashMap<>();
	/**
	 * 保存需要取消的source下标行号 key存source的下标 value为 key存Excel上的行号,Value存需要取消行的错误信息
	 */
	protected Map<Integer, Map<Integer, List<String>>> cancelMessageWithSourceDataIndex = new HashMap<>();

	/**
	 * entity metadata 框架提供的构造函数，开发者不应该使用本构造函数
	 * @param source 事件源
	 * @param sourceDataList excel转换为map的数据
	 */
	@SdkInternal
	@Deprecated
	public InitImportDataEventArgs(Object source, List<Map<String, Object>> sourceDataList) {
		// Chains with an empty option map, so getOption returns an empty map rather than null.
		this(source, sourceDataList, new HashMap<>());
	}

	/**
	 * entity metadata 框架提供的构造函数，开发者不应该使用本构造函数
	 * @param source 事件源
	 * @param sourceDataList excel转换为map的数据
	 * @param customOption 自定义参数
	 */
	@SdkInternal
	@Deprecated
	public InitImportDataEventArgs(Object source, List<Map<String, Object>> sourceDataList, Map<String, Object> customOption) {
		this(source, sourceDataList, customOption, new ArrayList<>());
	}

	/**
	 * entity metadata 框架提供的构造函数，开发者不应该使用本构造函数
	 * @param source 事件源
	 * @param sourceDataList excel转换为map的数据
	 * @param customOption 自定义参数
	 * @param fieldImportOrder 字段导入顺序
	 */
	public InitImportDataEventArgs(Object source, List<Map<String, Object>> sourceDataList, Map<String, Object> customOption, List<String> fieldImportOrder)
	{
		super(source);
		// Rows are copied into this object's own list, so later changes to the caller's list do
		// not show here; the row maps themselves are shared.
		if (sourceDataList != null) {
			this.sourceDataList.addAll(sourceDataList);
		}
		// A null option leaves option null, since the field has no default; a non-null map is kept
		// by reference.
		if (customOption != null) {
			option = customOption;
		}
		if (fieldImportOrder != null) {
			this.fieldImportOrder = fieldImportOrder;
		}
	}

	/**
	 * 获取导入的数据记录
	 *
	 * @return sourceDataList
	 */
	public List<Map<String, Object>> getSourceDataList() {
		return sourceDataList;
	}

	/**
	 * 获取自定义参数
	 */
	public Map<String, Object> getOption() {
		return option;
	}

	/**
	 * 获取Excel字段列对应字段
	 * fieldImportOrder.index 对应 其中字段
	 */
	public List<String> getFieldImportOrder() {
		return fieldImportOrder;
	}

	/**
	 * 设置需要取消的信息
	 *
	 * @param sourceDataIndex 需要取消数据下标
	 * @param entryRowIndex 分录绝对下标
	 * @param subEntryRowIndex 子分录绝对下标
	 * @param errorMsgs 错误信息
	 */
	public void setCancelMessages(Integer sourceDataIndex, Integer entryRowIndex, Integer subEntryRowIndex, List<String> errorMsgs)
	{
		// Both the sheet row and the head row are computed before anything is stored, so an
		// out-of-range index throws before either map is changed; put replaces any list already
		// stored for that row.
		int excelRowIndex = getExcelRowIndex(sourceDataIndex, entryRowIndex, subEntryRowIndex);
		getCancelMessage(getExcelRowIndexFromHead(sourceDataIndex)).put(excelRowIndex, errorMsgs);
		setCancelMessagesWithSourceDataIndex(sourceDataIndex, entryRowIndex, subEntryRowIndex, errorMsgs);
	}

	/**
	 * 增加一条需要取消的信息
	 *
	 * @param sourceDataIndex 需要取消数据下标
	 * @param entryRowIndex 分录绝对下标
	 * @param subEntryRowIndex 子分录绝对下标
	 * @param errorMsg 错误信息
	 */
	public void addCancelMessage(Integer sourceDataIndex, Integer entryRowIndex, Integer subEntryRowIndex, String errorMsg) {
		int excelRowIndex = getExcelRowIndex(sourceDataIndex, entryRowIndex, subEntryRowIndex);
		// computeIfAbsent starts a new list the first time a row gets a message; later messages
		// for the same row go on that list.
		List<String> msgs = getCancelMessage(getExcelRowIndexFromHead(sourceDataIndex)).computeIfAbsent(excelRowIndex, k -> new ArrayList<>());
		msgs.add(errorMsg);
		addCancelMessageWithSourceDataIndex(sourceDataIndex, entryRowIndex, subEntryRowIndex, errorMsg);
	}

	/**
	 * 获取指定行已存取消信息
	 * @param excelIndexFromHead excel表头下标
	 * @return 取消的行的错误信息
	 */
	public Map<Integer, List<String>> getCancelMessage(int excelIndexFromHead) {
		// Creates and stores an empty map for a head row seen for the first time, so even a read
		// leaves an entry behind in cancelMessageWithHeadRow.
		return cancelMessageWithHeadRow.computeIfAbsent(excelIndexFromHead, x -> new HashMap<>());
	}

	/**
	 * 计算出excel的摸个字段的实际下标
	 *
	 * @param sourceDataIndex 需要取消数据下标
	 * @param entryRowIndex 分录绝对下标
	 * @param subEntryRowIndex 子分录绝对下标
	 * @return excel真正的下标
	 */
	public int getExcelRowIndex(Integer sourceDataIndex, Integer entryRowIndex, Integer subEntryRowIndex) {

		// Only the upper bound is checked here; a null index fails when unboxed and a negative one
		// fails in sourceDataList.get.
		if (sourceDataIndex >= sourceDataList.size()) {
			throw new KDException(new ErrorCode("init_importdata_error", ResManager.loadKDString("传入的参数下标超过 sourceData 的数组长度，请联系业务检查。",
					"InitImportDataEventArgs_0", BOS_ENTITY_METADATA, new Object[0])), new Object[0]);
		}

		int excelRowIndex = getExcelRowIndexFromHead(sourceDataIndex);

		// Offsets of zero or less add nothing, e.g. rowNum 5 with entry 2 and sub-entry 1 gives
		// row 8, and with entry 0 and sub-entry -1 stays 5; null offsets throw on unboxing.
		if (entryRowIndex > 0) {
			excelRowIndex += entryRowIndex;
		}

		if (subEntryRowIndex > 0) {
			excelRowIndex += subEntryRowIndex;
		}

		return excelRowIndex;
	}

	/**
	 * 获取单据头实际下标
	 *
	 * @param sourceDataIndex sourceData下标
	 * @return 下标
	 */
	public int getExcelRowIndexFromHead(Integer sourceDataIndex) {
		if (sourceDataIndex >= sourceDataList.size()) {
			throw new KDException(new ErrorCode("init_importdata_error", ResManager.loadKDString("传入的参数下标超过 sourceData 的数组长度，请联系业务检查。",
					"InitImportDataEventArgs_0", BOS_ENTITY_METADATA, new Object[0])), new Object[0]);
		}
		Map<String, Object> sourceData = sourceDataList.get(sourceDataIndex);
		// A row map without rowNum yields 0; the value must be an Integer or the cast throws
		// ClassCastException.
		return (Integer) sourceData.getOrDefault("rowNum", 0);
	}

	/**
	 * @return 设置的需要取消的行
	 */
	public Map<Integer, Map<Integer, List<String>>> getCancelMessageWithHeadRow() {
		// Returns the live map, so changes made through it alter what this event holds.
		return cancelMessageWithHeadRow;
	}


	/**
	 * @return 数据的需要取消的行
	 */
	public Map<Integer, Map<Integer, List<String>>> getCancelMessageWithSourceDataIndex() {
		// Copies only the outer map; the inner per-row maps and message lists are still shared
		// with this event.
		return new HashMap<>(cancelMessageWithSourceDataIndex);
	}

	/**
	 * 设置sourceDataIndex方式下需要取消的数据
	 *
	 * @param sourceDataIndex 数据下标
	 * @param entryRowIndex 分录行号
	 * @param subEntryRowIndex 子分录行号
	 * @param errorMsgs 错误信息
	 */
	private void setCancelMessagesWithSourceDataIndex(Integer sourceDataIndex, Integer entryRowIndex, Integer subEntryRowIndex, List<String> errorMsgs) {
		int excelRowIndex = getExcelRowIndex(sourceDataIndex, entryRowIndex, subEntryRowIndex);
		// Groups by source index, so two rows with the same rowNum stay apart here though they
		// share one entry in the head-row map.
		Map<Integer, List<String>> byBill = cancelMessageWithSourceDataIndex.computeIfAbsent(sourceDataIndex, x -> new HashMap<>());
		byBill.put(excelRowIndex, errorMsgs == null ? null : new ArrayList<>(errorMsgs));
	}

	/**
	 * 在sourceDataIndex 方式下增加需要取消的错误信息
	 *
	 * @param sourceDataIndex 数据下标
	 * @param entryRowIndex 分录行号
	 * @param subEntryRowIndex 子分录行号
	 * @param errorMsg 错误信息
	 */
	private void addCancelMessageWithSourceDataIndex(Integer sourceDataIndex, Integer entryRowIndex, Integer subEntryRowIndex, String errorMsg) {
		int excelRowIndex = getExcelRowIndex(sourceDataIndex, entryRowIndex, subEntryRowIndex);
		Map<Integer, List<String>> byBill = cancelMessageWithSourceDataIndex.computeIfAbsent(sourceDataIndex, x -> new HashMap<>());
		List<String> byEntry = byBill.computeIfAbsent(excelRowIndex, k -> new ArrayList<>());
		byEntry.add(errorMsg);
	}
}
