/*
 * Gives each option its own bit, from 1 << 0 to 1 << 13, so options can be added or OR'ed into one
 * int and tested with a mask: Copyable plus Importable is 2 + 8 = 10.
 */
package kd.bos.entity;

import kd.sdk.annotation.SdkPublic;

/**
 * 特性选项
 */
@SdkPublic
public enum FeatureOption {
	F7BatchFill (1 << 0),
	Copyable (1 << 1),
	MultiFillable (1 << 2),
	Importable (1 << 3),
	Exportable (1 << 4),
	SeriesNewTote (1 << 5),
	BulkEditable (1 << 6),
	ConvertTote (1 << 7),
	Allowvoucher (1 << 8),
	Printable (1 << 9),
	PrintSortAble (1 << 10),
	NotAllowDataPerm(1 << 11),
	ShowInWorkflow(1 << 12),
	WorkflowUnmodifiable(1 << 13);
	
	private int value;
	
	private FeatureOption(int value) {
		this.value = value;
	}
	
	/**
	 * 获取选项值
	 * @return 选项值
	 */
	public int getValue() {
		return this.value;
	}
}
