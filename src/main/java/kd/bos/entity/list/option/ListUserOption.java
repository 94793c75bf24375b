/*
 * Holds a user's list display settings, built either empty with defaults or from a raw map of
 * option keys whose values are parsed into typed fields. The map itself is kept and returned by
 * getListUserOptions, so it still holds the original entries; setters change only the typed
 * fields. Getters marked with SimplePropertyAttribute name the properties, and
 * DefaultValueAttribute marks those whose default is true.
 */
package kd.bos.entity.list.option;

import java.io.Serializable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 列表单据用户自定义设置
 */
@ScriptDeprecated
@SdkPublic
public class ListUserOption implements Serializable {

    private static final long serialVersionUID = -3119413333211230670L;

    /**
     * Option key for the fetch cap; its value must be a positive integer string to replace the
     * default.
     */
    private static final String MAX_RETURN_DATA = "maxreturndata";
    /**
     * 列表详细设置
     */
    private Map<String, Object> listUserOptions;

    /**
     * 隐藏序列号
     */
    private boolean hideSeq;
    /**
     * 显示单据体分录列
     */
    private boolean showEntrySeq;
    /**
     * 合并相同行
     */
    private boolean mergeRow = false;
    /**
     * 显示占位符
     */
    private boolean showZero = true;

    private boolean gridStriped;

    private boolean cellSum;

    private boolean noHeaderSpan = true;

    /**
     * 导出列表时默认全部查询
     */
    private boolean defaultExportListAll = true;

    /**
     * The default 10000 stays whenever the map gives no usable positive integer.
     */
    private int maxReturnData = 10000; //客户端取数上限控制


    public ListUserOption() {
    	
    }

    /**
     * The map must be non-null. Boolean options are read through String.valueOf, so an absent key
     * becomes "null" and parses to false; parseBoolean ignores case, so "TRUE" counts as true.
     */
    public ListUserOption(Map<String, Object> listUserOptions) {
        this.listUserOptions = listUserOptions;
        hideSeq = Boolean.parseBoolean(String.valueOf(listUserOptions.get("ishideseq")));
        showEntrySeq = Boolean.parseBoolean(String.valueOf(listUserOptions.get("isshowentryseq")));
        mergeRow = Boolean.parseBoolean(String.valueOf(listUserOptions.get("ismergerows")));
        // An absent key keeps the true default, but any present value other than "true" turns it
        // off; for example, "yes" gives false. The noheaderspan and isdefaultexportlistall keys
        // follow the same pattern.
        showZero = listUserOptions.get("isshowzero") == null || Boolean.parseBoolean(String.valueOf(listUserOptions.get("isshowzero")));
        gridStriped = Boolean.parseBoolean(String.valueOf(listUserOptions.get("isgridstriped")));
        cellSum = Boolean.parseBoolean(String.valueOf(listUserOptions.get("iscellsum")));
        noHeaderSpan = listUserOptions.get("noheaderspan") == null || Boolean.parseBoolean(String.valueOf(listUserOptions.get("noheaderspan")));
        // Only a positive integer such as "500" or "+500" replaces the default; "0", "-5", "1.5"
        // or "abc" leave 10000. A digit string beyond int range still passes the pattern, and
        // parseInt then throws NumberFormatException.
        if (StringUtils.isNotBlank(listUserOptions.get(MAX_RETURN_DATA)) && IsIntNumber(listUserOptions.get(MAX_RETURN_DATA).toString())) {
            this.maxReturnData = Integer.parseInt(listUserOptions.get(MAX_RETURN_DATA).toString());
        }
        this.defaultExportListAll = listUserOptions.get("isdefaultexportlistall") == null || Boolean.parseBoolean(String.valueOf(listUserOptions.get("isdefaultexportlistall")));

    }

    /**
     * 只返回true 和 false
     */
    private boolean match(String regex, String str) {
        // Compiles the pattern on every call and requires the whole string to match, not just part
        // of it.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /**
     * 整数
     */
    private boolean IsIntNumber(String str) {
        // Accepts an optional plus sign followed by a nonzero leading digit, so zero, negatives
        // and leading zeros such as "05" are rejected.
        String regex = "^\\+?[1-9][0-9]*$"; //整数
        return match(regex, str);
    }


    /**
     * Replaces only the stored map; the typed fields parsed at construction are not read again.
     */
    public void setListUserOptions(Map<String, Object> listUserOptions) {
        this.listUserOptions = listUserOptions;
    }

    @SimplePropertyAttribute(name = "CellSum")
    public boolean isCellSum() {
        return cellSum;
    }

    public void setCellSum(boolean cellSum) {
        this.cellSum = cellSum;
    }

    @SimplePropertyAttribute(name = "NoHeaderSpan")
    @DefaultValueAttribute("true")
    public boolean isNoHeaderSpan() {
        return noHeaderSpan;
    }

    public void setNoHeaderSpan(boolean noHeaderSpan) {
        this.noHeaderSpan = noHeaderSpan;
    }

    @SimplePropertyAttribute(name = "GridStriped")
    public boolean isGridStriped() {
        return gridStriped;
    }

    public void setGridStriped(boolean gridStriped) {
        this.gridStriped = gridStriped;
    }

    @SimplePropertyAttribute(name = "HideSeq")
    public boolean isHideSeq() {
        return hideSeq;
    }

    @SimplePropertyAttribute(name = "ShowEntrySeq")
    public boolean isShowEntrySeq() {
        return showEntrySeq;
    }

    @SimplePropertyAttribute(name = "MergeRow")
    public boolean isMergeRow() {
        return mergeRow;
    }

    /**
     * 单据列表查询时的动态开关
     */
    public boolean isMergeRow(Map<String, Object> params) {
        // A params entry under this key, parsed as it is, overrides the stored flag for one query,
        // and an entry whose value is null parses to false. Null params or a missing key fall back
        // to the field.
        String opKey = "ismergerows";
        if (params != null && params.containsKey(opKey))
            return Boolean.parseBoolean(String.valueOf(params.get(opKey)));
        return this.mergeRow;
    }

    @SimplePropertyAttribute(name = "ShowZero")
    @DefaultValueAttribute("true")
    public boolean isShowZero() {
        return this.showZero;
    }

    public void setHideSeq(boolean hideSeq) {
        this.hideSeq = hideSeq;
    }

    public void setShowEntrySeq(boolean showEntrySeq) {
        this.showEntrySeq = showEntrySeq;
    }

    public void setMergeRow(boolean mergeRow) {
        this.mergeRow = mergeRow;
    }

    public void setShowZero(boolean showZero) {
        this.showZero = showZero;
    }

    @SimplePropertyAttribute(name = "ListUserOptions")
    public Map<String, Object> getListUserOptions() {
        return listUserOptions;
    }

    @SimplePropertyAttribute(name = "MaxReturnData")

    public int getMaxReturnData() {
        return maxReturnData;
    }

    public void setMaxReturnData(int maxReturnData) {
        this.maxReturnData = maxReturnData;
    }

    @SimplePropertyAttribute(name = "DefaultExportListAll")
    @DefaultValueAttribute("true")
    public boolean isDefaultExportListAll() {
        return defaultExportListAll;
    }

    public void setDefaultExportListAll(boolean defaultExportListAll) {
        this.defaultExportListAll = defaultExportListAll;
    }
}
