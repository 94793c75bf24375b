/*
 * Holds two boolean options named for handling all selected rows in a bill list. Both start false.
 * Each option has a plain setter and a WithThis setter that returns the same instance so calls can
 * be chained, e.g. new
 * BillListConfig().setOnlyPK4SelectedAllRowsWithThis(true).setIncludeKeyFields4SelectedAllRowsWithThis(false).
 */
package kd.bos.entity.datamodel;

import java.io.Serializable;

public final class BillListConfig implements Serializable {
    /**
     * Constant key string; this class never reads it itself.
     */
    public static final String BillListConfigKey = "list_billlistconfig";
    private boolean isOnlyPK4SelectedAllRows;
    private boolean isIncludeKeyFields4SelectedAllRows;

    public boolean isOnlyPK4SelectedAllRows() {
        return isOnlyPK4SelectedAllRows;
    }

    public void setOnlyPK4SelectedAllRows(boolean onlyPK4SelectedAllRows) {
        this.isOnlyPK4SelectedAllRows = onlyPK4SelectedAllRows;
    }

    public BillListConfig setOnlyPK4SelectedAllRowsWithThis(boolean onlyPK4SelectedAllRows) {
        this.isOnlyPK4SelectedAllRows = onlyPK4SelectedAllRows;
        return this;
    }

    public boolean isIncludeKeyFields4SelectedAllRows() {
        return isIncludeKeyFields4SelectedAllRows;
    }

    public void setIncludeKeyFields4SelectedAllRows(boolean includeKeyFields4SelectedAllRows) {
        this.isIncludeKeyFields4SelectedAllRows = includeKeyFields4SelectedAllRows;
    }

    public BillListConfig setIncludeKeyFields4SelectedAllRowsWithThis(boolean includeKeyFields4SelectedAllRows) {
        this.isIncludeKeyFields4SelectedAllRows = includeKeyFields4SelectedAllRows;
        return this;
    }
}
