/*
 * Describes one grid column as a serializable bean with these settings: localized name, width,
 * text alignment, field key, hide and freeze flags, a freezer flag, and three flex sizing
 * integers. It also holds a list of child rows of the same type, so rows can form a tree. Identity
 * rests on fieldKey alone: two rows with the same key but different widths or flags are equal and
 * collapse into one entry in a HashSet. copy overwrites only the six display fields from another
 * row.
 */
package kd.bos.entity.operate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public class GridConfigurationRow implements Serializable {

	private static final long serialVersionUID = 1879265664902773780L;

	LocaleString fieldName;

	int colWidth;

	String textAlign;

	String fieldKey;

	boolean hide;

	boolean freeze;

	/**
	 * All three flex values start at -1 and change only through their setters; no constructor or
	 * copy touches them.
	 */
	int flexSplit = -1;

	int lastFlexMaxSize = -1;

	private int flexMaxSize = -1;

	public int getFlexMaxSize() {
		return flexMaxSize;
	}

	public void setFlexMaxSize(int flexMaxSize) {
		this.flexMaxSize = flexMaxSize;
	}

	public int getLastFlexMaxSize() {
		return lastFlexMaxSize;
	}

	public void setLastFlexMaxSize(int lastFlexMaxSize) {
		this.lastFlexMaxSize = lastFlexMaxSize;
	}

	/**
	 * Set only by the seven-argument constructor or by setFreezer, and not carried over by copy.
	 */
	boolean freezer;

	/**
	 * Starts empty rather than null. setChildren replaces the reference, and getChildren returns
	 * the live list.
	 */
	private List<GridConfigurationRow> children = new ArrayList<>();

	public GridConfigurationRow() {
	}

	/**
	 * Leaves hide, freeze and freezer false, children empty and the flex values at -1.
	 */
	public GridConfigurationRow(LocaleString fieldName, int colWidth, String textAlign, String fieldKey) {
		super();
		this.fieldName = fieldName;
		this.colWidth = colWidth;
		this.textAlign = textAlign;
		this.fieldKey = fieldKey;
	}

	public GridConfigurationRow(LocaleString fieldName, int colWidth, String textAlign, String fieldKey, boolean hide,
			boolean freeze) {
		super();
		this.fieldName = fieldName;
		this.colWidth = colWidth;
		this.textAlign = textAlign;
		this.fieldKey = fieldKey;
		this.hide = hide;
		this.freeze = freeze;
	}

	public GridConfigurationRow(LocaleString fieldName, int colWidth, String textAlign, String fieldKey, boolean hide,
			boolean freeze, boolean freezer) {
		super();
		this.fieldName = fieldName;
		this.colWidth = colWidth;
		this.textAlign = textAlign;
		this.fieldKey = fieldKey;
		this.hide = hide;
		this.freeze = freeze;
		this.freezer = freezer;
	}

	@SimplePropertyAttribute
	public String getFieldKey() {
		return fieldKey;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	@SimplePropertyAttribute
	public LocaleString getFieldName() {
		return fieldName;
	}

	public void setFieldName(LocaleString fieldName) {
		this.fieldName = fieldName;
	}

	@SimplePropertyAttribute
	public int getColWidth() {
		return colWidth;
	}

	public void setColWidth(int colWidth) {
		this.colWidth = colWidth;
	}

	@SimplePropertyAttribute
	public String getTextAlign() {
		return textAlign;
	}

	public void setTextAlign(String textAlign) {
		this.textAlign = textAlign;
	}

	@SimplePropertyAttribute
	public boolean isHide() {
		return hide;
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}

	@SimplePropertyAttribute
	public boolean isFreeze() {
		return freeze;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = GridConfigurationRow.class)
	public List<GridConfigurationRow> getChildren() {
		return children;
	}

	public void setChildren(List<GridConfigurationRow> children) {
		this.children = children;
	}

	public int getFlexSplit() {
		return flexSplit;
	}

	public void setFlexSplit(int flexSplit) {
		this.flexSplit = flexSplit;
	}

	public void setFreeze(boolean freeze) {
		this.freeze = freeze;
	}

	public boolean isFreezer() {
		return freezer;
	}

	public void setFreezer(boolean freezer) {
		this.freezer = freezer;
	}

	/**
	 * bean must be non-null. The LocaleString reference is shared, not duplicated. This row's flex
	 * values, freezer flag and children stay as they were.
	 */
	public void copy(GridConfigurationRow bean) {
		this.fieldKey = bean.fieldKey;
		this.fieldName = bean.fieldName;
		this.hide = bean.hide;
		this.freeze = bean.freeze;
		this.textAlign = bean.textAlign;
		this.colWidth = bean.colWidth;
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof is false for null, so equals(null) returns false. Two rows whose keys are
		// both null compare equal through Objects.equals.
		if (obj instanceof GridConfigurationRow) {
			GridConfigurationRow other = (GridConfigurationRow) obj;
			return Objects.equals(other.fieldKey, fieldKey);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Consistent with equals because only fieldKey is hashed; a null key hashes to 0.
		return Objects.hashCode(this.fieldKey);
	}
}
