/*
 * Bundles the options that decide what a filter column is built with. Whether it needs a
 * compare-type field is fixed at construction. The base-data compare type, lookup, client type and
 * base-data list style flags start false and are turned on through setters.
 */
package kd.bos.entity.filter;

public final class CreateFilterColumnParameter {

    /**
     * Final, so unlike the other flags it cannot change after construction.
     */
    private final boolean isNeedCompareTypeField;

    private boolean isNeedBasedataCompareType;

    private boolean isNeedLookUp;

    private boolean isNeedClientType;

    private boolean isNeedBasedataListStyle;

    public CreateFilterColumnParameter(boolean isNeedCompareTypeField) {
        this.isNeedCompareTypeField = isNeedCompareTypeField;
    }

    public boolean isNeedCompareTypeField() {
        return isNeedCompareTypeField;
    }

    public boolean isNeedBasedataCompareType() {
        return isNeedBasedataCompareType;
    }

    public void setNeedBasedataCompareType(boolean needBasedataCompareType) {
        isNeedBasedataCompareType = needBasedataCompareType;
    }

    public boolean isNeedLookUp() {
        return isNeedLookUp;
    }

    public void setNeedLookUp(boolean needLookUp) {
        isNeedLookUp = needLookUp;
    }

    public boolean isNeedClientType() {
        return isNeedClientType;
    }

    public void setNeedClientType(boolean needClientType) {
        isNeedClientType = needClientType;
    }

    public void setNeedBasedataListStyle(boolean needBasedataListStyle) {
        isNeedBasedataListStyle = needBasedataListStyle;
    }

    public boolean isNeedBasedataListStyle() {
        return isNeedBasedataListStyle;
    }
}
