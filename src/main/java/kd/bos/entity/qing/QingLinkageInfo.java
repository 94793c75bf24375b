/*
 * A serializable bean of three strings that identify a linked form: its key, display name and
 * primary key. These are the elements returned by IQingDataProvider.getLinkageInfo.
 */
package kd.bos.entity.qing;

import java.io.Serializable;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public class QingLinkageInfo implements Serializable{
	
	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable after compatible
	 * changes to the class.
	 */
	private static final long serialVersionUID = 1810880357786100022L;

	private String formKey;

	private String formDisplayName;

	private String formPrimaryKey;

	public String getFormKey() {
		return formKey;
	}

	public void setFormKey(String formKey) {
		this.formKey = formKey;
	}

	public String getFormDisplayName() {
		return formDisplayName;
	}

	public void setFormDisplayName(String formDisplayName) {
		this.formDisplayName = formDisplayName;
	}

	public String getFormPrimaryKey() {
		return formPrimaryKey;
	}

	public void setFormPrimaryKey(String formPrimaryKey) {
		this.formPrimaryKey = formPrimaryKey;
	}
}
