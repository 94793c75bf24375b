/*
 * Marks a span from start to end inside a message, tied to a key, with a flag telling whether it
 * belongs to the tip. FieldPos keeps lists of these. updateStartEnd moves a span without changing
 * its length.
 */
package kd.bos.entity.validate;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class MsgReplaceHolder implements Serializable {

	private static final long serialVersionUID = -9207775087753805104L;

	private String key;
	private int start;
	private int end;
	private boolean isTip;

	public MsgReplaceHolder() {
	}

	public MsgReplaceHolder(String key, int start, int end) {
		this.key = key;
		this.start = start;
		this.end = end;
	}

	public MsgReplaceHolder(String key, int start, int end, boolean isTip) {
		this.key = key;
		this.start = start;
		this.end = end;
		this.isTip = isTip;
	}

	@SimplePropertyAttribute
	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	@SimplePropertyAttribute
	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	@SimplePropertyAttribute
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Both ends move by the same amount, so start 3 and end 7 with move 2 become 5 and 9. A
	 * negative move shifts left, and no bounds are checked.
	 */
	public void updateStartEnd(int move) {
		start += move;
		end += move;
	}

	@SimplePropertyAttribute
	public boolean isTip() {
		return isTip;
	}

	public void setTip(boolean isTip) {
		this.isTip = isTip;
	}
}
