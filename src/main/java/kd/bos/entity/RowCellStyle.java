/*
 * Holds the foreground colour, fill colour and row index that style one row's cells, as a plain
 * bean with getters and setters.
 */
package kd.bos.entity;

import kd.sdk.annotation.SdkPublic;

/**
 * 行内格子背景色
 * 
 * 
 */
@SdkPublic
public class RowCellStyle {

	/** 前景色 */
	private Short foreGroundColor = (short) 8;
	/** 填充色 */
	private Short fondColor = (short) 8;
	/** 行号 */
	private int row;

	/**
	 * Keeps both colours at their default of 8 and the row at 0.
	 */
	public RowCellStyle() {

	}

	public RowCellStyle(Short foreGroundColor, Short fondColor, int row) {
		this.foreGroundColor = foreGroundColor;
		this.fondColor = fondColor;
		this.row = row;
	}

	public Short getForeGroundColor() {
		return foreGroundColor;
	}

	public void setForeGroundColor(Short foreGroundColor) {
		this.foreGroundColor = foreGroundColor;
	}

	public Short getFondColor() {
		return fondColor;
	}

	public void setFondColor(Short fondColor) {
		this.fondColor = fondColor;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}
}
