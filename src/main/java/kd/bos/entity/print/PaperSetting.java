/*
 * Serializable bean of print paper settings: margins, paper type, orientation, title, app ID and
 * list-page options such as wrapping, width type and ratio, header merging, font and line height.
 * Float fields default to 0, booleans to false and strings to null until set.
 */
package kd.bos.entity.print;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.script.annotations.KSMethod;

/**
 * 纸张设置数据
 */
public class PaperSetting implements Serializable {

	/**
	 * A fixed version ID keeps serialized forms compatible while the field set is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/** 顶端边距 */
	private float marginTop;
	/** 左边边距 */
	private float marginLeft;
	/** 右边边距 */
	private float marginRight;
	/** 底部边距 */
	private float marginBottom;
	/** 纸张类型 */
	private String paperType;
	/** 纸张方向 */
	private String orentation;
	/* 标题 */
	private String title;
	/** 列表页是否是否折行 */
	private boolean isWrap;
	/** 列表页打印宽度类型 */
	private String wideType;
	/** 列表页打印宽度比例 */
	private float wideProportion;
	/**
	 * The app ID and the list-page fields below have no annotations on their accessors, unlike the
	 * margins, paper type and orientation.
	 */
	private String appId;
	private boolean mergeListHead;
	/**
	 * Font size for list fields; 0 until set.
	 */
	private float listFieldFont;
	private String listFont;
	/**
	 * List line height; 0 until set.
	 */
	private float listLineHeight;
	/**
	 * Whether remarks are printed; false until set.
	 */
	private boolean printRemark;

	public float getListFieldFont() {
		return listFieldFont;
	}

	public void setListFieldFont(float listFieldFont) {
		this.listFieldFont = listFieldFont;
	}

	public float getListLineHeight() {
		return listLineHeight;
	}

	public void setListLineHeight(float listLineHeight) {
		this.listLineHeight = listLineHeight;
	}

	public boolean isPrintRemark() {
		return printRemark;
	}

	public void setPrintRemark(boolean printRemark) {
		this.printRemark = printRemark;
	}

	public String getWideType() {
		return wideType;
	}

	public void setWideType(String wideType) {
		this.wideType = wideType;
	}

	public float getWideProportion() {
		return wideProportion;
	}

	public void setWideProportion(float wideProportion) {
		this.wideProportion = wideProportion;
	}

	/**
	 * The accessors are named isWrap and setWrap, not after the field.
	 */
	public boolean isWrap() {
		return isWrap;
	}

	public void setWrap(boolean isWrap) {
		this.isWrap = isWrap;
	}

	/**
	 * Only the four margins, paper type and orientation getters carry KSMethod and
	 * SimplePropertyAttribute.
	 */
	@KSMethod
	@SimplePropertyAttribute
	public float getMarginTop() {
		return marginTop;
	}

	public void setMarginTop(float marginTop) {
		this.marginTop = marginTop;
	}

	@KSMethod
	@SimplePropertyAttribute
	public float getMarginLeft() {
		return marginLeft;
	}

	public void setMarginLeft(float marginLeft) {
		this.marginLeft = marginLeft;
	}

	@KSMethod
	@SimplePropertyAttribute
	public float getMarginRight() {
		return marginRight;
	}

	public void setMarginRight(float marginRight) {
		this.marginRight = marginRight;
	}

	@KSMethod
	@SimplePropertyAttribute
	public float getMarginBottom() {
		return marginBottom;
	}

	public void setMarginBottom(float marginBottom) {
		this.marginBottom = marginBottom;
	}

	@KSMethod
	@SimplePropertyAttribute
	public String getPaperType() {
		return paperType;
	}

	public void setPaperType(String paperType) {
		this.paperType = paperType;
	}

	@KSMethod
	@SimplePropertyAttribute
	public String getOrentation() {
		return orentation;
	}

	public void setOrentation(String orentation) {
		this.orentation = orentation;
	}

	/**
	 * 获取模板标题
	 * 
	 * @return
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * 设置模板标题
	 * 
	 * @param title
	 *            模板标题
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

	public String getListFont() {
		return listFont;
	}

	public void setListFont(String listFont) {
		this.listFont = listFont;
	}

	public boolean isMergeListHead() {
		return mergeListHead;
	}

	public void setMergeListHead(boolean mergeListHead) {
		this.mergeListHead = mergeListHead;
	}
}
