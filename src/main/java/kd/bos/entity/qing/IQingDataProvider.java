/*
 * Contract for a source of Qing analysis data. Only getMeta, which describes a schema, and
 * getData, which returns rows from a start index and length, must be implemented. The other
 * methods default to doing nothing, returning null, or returning an empty Template.
 */
package kd.bos.entity.qing;

import java.util.List;

import kd.bos.entity.qing.model.Template;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public interface IQingDataProvider {

	public QingMeta getMeta(String schemaID);
	
	/**
	 * The default returns null rather than an empty list, so callers must check for null.
	 */
	public default List<QingLinkageInfo> getLinkageInfo(String pageId, String ctrKey) { return null; }
	
	public default void fireLinkageInfo(List<String> businessKeyVals, String srcSchemaID, String srcEntityID,
			String secondaryPk) {
	};
	
	public QingData getData(String schemaID, int nStart, int nLength);

	public default String getSchemaAdditionalTag(String pageId) {
		return null;
	}

	public default void setFilterParameter(String filterParameter) {
	}
	
	public default String getFilterParameter() {
		return null;
	}
	
	public default Template getDefaultTemplate(String pageId) {
		return new Template();
	}
	
	public default void dispose(){}
}
