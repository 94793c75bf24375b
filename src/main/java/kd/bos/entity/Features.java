/*
 * Holds the form feature switches as booleans and packs them into one int using the FeatureOption
 * bits. Each field starts at the value named in its getter's DefaultValueAttribute. Workflow
 * modifiability is stored as a positive switch but packed as the inverted WorkflowUnmodifiable
 * bit. Version is kept as a separate serialized property and does not take part in the packed
 * value.
 */
package kd.bos.entity;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 特性
 *         F7批量填充
 *         可复制
 *         多次填充
 *         可导入
 *         可导出
 *         连续新增
 *         批量修改
 *         可转单
 *         允许创建凭证
 *         审批流中可修改
 * 各特性按FeatureOption的位值合成特性值
 */


@SdkPublic
@ScriptDeprecated
public class Features {

	/**
	 * These initial values match the DefaultValueAttribute strings on the getters, so a new
	 * instance reports the annotated defaults.
	 */
	private boolean copyable = true;
	private boolean multiFillable = false;
	private boolean importable = true;
	private boolean exportable = true;
	private boolean seriesNewTote = false;
	private boolean bulkEditable = true;
	private boolean convertTote = true;
	private boolean allowvoucher = false;
	private boolean f7BatchFill = true;
	private boolean workflowModifiable = true;
	/**
	 * Serialized through getVer; getValue never reads it.
	 */
	private int ver = 1;

	/**
	 * 获取版本号
	 *
	 * @return 版本号
	 */
	@SimplePropertyAttribute
	public int getVer() {
		return ver;
	}

	/**
	 * 设置版本号
	 *
	 * @param ver  版本号
	 */
	public void setVer(int ver) {
		this.ver = ver;
	}

	/**
	 * 获取特性值
	 *
	 * @return 特性值
	 */
	public int getValue() {
		
		// Each option is a distinct bit, so adding is the same as OR. With the defaults: 1
		// (F7BatchFill) + 2 + 8 + 16 + 64 + 128 = 219, and the workflow term adds 0.
		int value = 0;
		value += (isF7BatchFill()? FeatureOption.F7BatchFill.getValue(): 0);
		value += (isCopyable()? FeatureOption.Copyable.getValue(): 0);
		value += (isMultiFillable()? FeatureOption.MultiFillable.getValue(): 0);
		value += (isImportable()? FeatureOption.Importable.getValue(): 0);
		value += (isExportable()? FeatureOption.Exportable.getValue(): 0);
		value += (isSeriesNewTote()? FeatureOption.SeriesNewTote.getValue(): 0);
		value += (isBulkEditable()? FeatureOption.BulkEditable.getValue(): 0);
		value += (isConvertTote()? FeatureOption.ConvertTote.getValue(): 0);
		value += (isAllowvoucher()? FeatureOption.Allowvoucher.getValue(): 0);
		// Inverted: the bit is set only when modification in workflow is switched off, so setting
		// it to false adds 8192 and turns 219 into 8411.
		value += (isWorkflowModifiable()? 0 : FeatureOption.WorkflowUnmodifiable.getValue());

		return value;
	}

	/**
	 * 获取F7批量填充标识
	 *
	 * @return 是否的F7批量填充
	 */
	@SimplePropertyAttribute(name="F7BatchFill")	
	@DefaultValueAttribute("true")
	public boolean isF7BatchFill() {
		return f7BatchFill;
	}

	/**
	 * 设置F7批量填充标识
	 *
	 * @param f7BatchFill 是否F7批量填充
	 */
	public void setF7BatchFill(boolean f7BatchFill) {
		this.f7BatchFill = f7BatchFill;
	}

	/**
	 * 获取可复制标识
	 *
	 * @return 是否可复制
	 */
	@SimplePropertyAttribute(name="Copyable")
	@DefaultValueAttribute("true")
	public boolean isCopyable() {
		return copyable;
	}

	/**
	 * 设置可复制标识
	 *
	 * @param copyable  是否可复制
	 */
	public void setCopyable(boolean copyable) {
		this.copyable = copyable;
	}

	/**
	 * 获取可多次填充标识
	 *
	 * @return  是否可多次填充
	 */
	@SimplePropertyAttribute(name="MultiFillable")
	@DefaultValueAttribute("false")
	public boolean isMultiFillable() {
		return multiFillable;
	}

	/**
	 * 设置可多次填充标识
	 *
	 * @param multiFillable  是否可多次填充
	 */
	public void setMultiFillable(boolean multiFillable) {
		this.multiFillable = multiFillable;
	}

	/**
	 * 获取可导入标识
	 *
	 * @return 是否可导入
	 */
	@SimplePropertyAttribute(name="Importable")
	@DefaultValueAttribute("true")
	public boolean isImportable() {
		return importable;
	}

	/**
	 * 设置可导入标识
	 *
	 * @param importable  是否可导入
	 */
	public void setImportable(boolean importable) {
		this.importable = importable;
	}

	/**
	 * 获取可导出标识
	 *
	 * @return 是否可导出
	 */
	@SimplePropertyAttribute(name="Exportable")
	@DefaultValueAttribute("true")
	public boolean isExportable() {
		return exportable;
	}

	/**
	 * 设置可导出标识
	 *
	 * @param exportable  是否可导出
	 */
	public void setExportable(boolean exportable) {
		this.exportable = exportable;
	}

	/**
	 * 获取连续新增标识
	 *
	 * @return 是否可连续新增
	 */
	@SimplePropertyAttribute(name="SeriesNewTote")
	@DefaultValueAttribute("false")
	public boolean isSeriesNewTote() {
		return seriesNewTote;
	}

	/**
	 * 设置连续新增标识
	 *
	 * @param seriesNewTote  是否可连续新增
	 */
	public void setSeriesNewTote(boolean seriesNewTote) {
		this.seriesNewTote = seriesNewTote;
	}

	/**
	 * 获取批量编辑标识
	 *
	 * @return 是否批量编辑
	 */
	@SimplePropertyAttribute(name="BulkEditable")
	@DefaultValueAttribute("true")
	public boolean isBulkEditable() {
		return bulkEditable;
	}

	/**
	 * 设置批量编辑标识
	 *
	 * @param bulkEditable 是否批量编辑
	 */
	public void setBulkEditable(boolean bulkEditable) {
		this.bulkEditable = bulkEditable;
	}

	/**
	 * 获取可单据转换标识
	 *
	 * @return 是否可单据转换
	 */
	@SimplePropertyAttribute(name="ConvertTote")
	@DefaultValueAttribute("true")
	public boolean isConvertTote() {
		return convertTote;
	}

	/**
	 * 设置可单据转换标识
	 *
	 * @param canConvert 是否可单据转换
	 */
	public void setConvertTote(boolean canConvert) {
		this.convertTote = canConvert;
	}

	/**
	 * 获取可生成凭证标识
	 *
	 * @return 是否可生成凭证
	 */
	@SimplePropertyAttribute(name="AllowVoucher")
	@DefaultValueAttribute("false")
	public boolean isAllowvoucher() {
		return allowvoucher;
	}

	/**
	 * 设置可生成凭证标识
	 *
	 * @param converTo  是否生成凭证
	 */
	public void setAllowvoucher(boolean converTo) {
		this.allowvoucher = converTo;
	}
	
	
	/**
	 * 获取是否可在审批流中修改的标识
	 * @return true表示可修改
	 */
	@SimplePropertyAttribute(name="WorkflowModifiable")
	@DefaultValueAttribute("true")
	public boolean isWorkflowModifiable() {
		return this.workflowModifiable;
	}
	
	/**
	 * 设置是否可在审批流中修改的标识
	 * @param value true表示可修改
	 */
	public void setWorkflowModifiable(boolean value) {		
		// False makes getValue include the WorkflowUnmodifiable bit; true leaves it out.
		this.workflowModifiable = value;
	}

	
}
