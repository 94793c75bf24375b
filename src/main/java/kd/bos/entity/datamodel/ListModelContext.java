/*
 * Carries per-list settings through a list model: app ids, root page, main org, export query type,
 * bill list config, ordering flags and two lists of column names. Every instance starts with
 * empty, growable lists and async summing on; every other field keeps its Java default until set.
 * The object only stores values, and all behaviour based on them lies with its callers.
 */
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.List;

public class ListModelContext {

    private String appId;
    private String checkRightAppId;
    private String rootPageId;
    /**
     * Boxed Long, so an unset main org reads as null, not 0.
     */
    private Long mainOrgId;
    private List<String> mulCurrencyFields;
    private boolean isAsyncSum;
    private QueryType exportQueryType;
    /**
     * False until set; read back unchanged through isDefaultOrderByForce.
     */
    private boolean defaultOrderByForce;
    private BillListConfig billListConfig;
    public boolean isDefaultOrderByForce() {
		return defaultOrderByForce;
	}
    private List<String> plainTextCols;
    private boolean isFormHeaderOrder;
    private boolean isComeFromCtsy;
    private boolean keepEntrySeqOrder;

	public void setDefaultOrderByForce(boolean defaultOrderByForce) {
		this.defaultOrderByForce = defaultOrderByForce;
	}

	public QueryType getExportQueryType() {
		return exportQueryType;
	}

	public void setExportQueryType(QueryType exportQueryType) {
		this.exportQueryType = exportQueryType;
	}

	{
        // The initializer runs before any constructor body, so even a default-built context has
        // non-null lists and async summing on. 10 and 3 are initial capacities only, not limits.
        // The setters below can still replace the lists, including with null.
        mulCurrencyFields = new ArrayList<>(10);
        isAsyncSum=true;
        plainTextCols = new ArrayList<>(3);
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCheckRightAppId() {
        return checkRightAppId;
    }

    public void setCheckRightAppId(String checkRightAppId) {
        this.checkRightAppId = checkRightAppId;
    }

    public String getRootPageId() {
        return rootPageId;
    }

    public void setRootPageId(String rootPageId) {
        this.rootPageId = rootPageId;
    }

    public Long getMainOrgId() {
        return mainOrgId;
    }

    public void setMainOrgId(Long mainOrgId) {
        this.mainOrgId = mainOrgId;
    }

    /**
     * The live list is returned, so callers that add field names change this context's state
     * directly.
     */
    public List<String> getMulCurrencyFields() {
        return mulCurrencyFields;
    }

    public void setMulCurrencyFields(List<String> mulCurrencyFields) {
        this.mulCurrencyFields = mulCurrencyFields;
    }

    public boolean isAsyncSum() {
        return isAsyncSum;
    }

    public void setAsyncSum(boolean asyncSum) {
        isAsyncSum = asyncSum;
    }

    public BillListConfig getBillListConfig() {
        return billListConfig;
    }

    public void setBillListConfig(BillListConfig billListConfig) {
        this.billListConfig = billListConfig;
    }

    /**
     * Also returns the live list; additions are visible to every holder of this context.
     */
    public List<String> getPlainTextCols() {
        return plainTextCols;
    }

    public void setPlainTextCols(List<String> plainTextCols) {
        this.plainTextCols = plainTextCols;
    }

    public boolean isFormHeaderOrder() {
        return isFormHeaderOrder;
    }

    public void setFormHeaderOrder(boolean formHeaderOrder) {
        isFormHeaderOrder = formHeaderOrder;
    }

    public boolean isKeepEntrySeqOrder() {
        return keepEntrySeqOrder;
    }

    public void setKeepEntrySeqOrder(boolean keepEntrySeqOrder) {
        this.keepEntrySeqOrder = keepEntrySeqOrder;
    }

    public boolean isComeFromCtsy() {
        return isComeFromCtsy;
    }

    public void setComeFromCtsy(boolean comeFromCtsy) {
        isComeFromCtsy = comeFromCtsy;
    }
}
