/*
 * Holds five per-category switches for whether zero values are shown in list columns (general
 * decimal, price, quantity, amount and base-unit quantity), plus one extra flag. All five switches
 * start true, whether set by the field initializers for the no-argument constructor or passed to
 * the five-argument one, while showZeroSystem starts false. Plain getters and setters expose each
 * flag independently.
 */
package kd.bos.entity.list.option;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * @Description 保留列表占位符自定义设置.
 */
@ScriptDeprecated
@SdkPublic
public class ListShowZeroConfig {

    public ListShowZeroConfig() {
    }

    /**
     * Arguments come in the same order as the fields (decimal, price, quantity, amount, base-unit
     * quantity), and swapping two booleans here still compiles.
     */
    public ListShowZeroConfig(boolean decimalFieldIsShowZero, boolean priceFieldIsShowZero, boolean qtyFieldIsShowZero, boolean amountFieldIsShowZero, boolean baseUnitQtyFieldIsShowZero) {
        this.decimalFieldIsShowZero = decimalFieldIsShowZero;
        this.priceFieldIsShowZero = priceFieldIsShowZero;
        this.qtyFieldIsShowZero = qtyFieldIsShowZero;
        this.amountFieldIsShowZero = amountFieldIsShowZero;
        this.baseUnitQtyFieldIsShowZero = baseUnitQtyFieldIsShowZero;
    }

    /**
     * Initialized to true, so a config built with the no-argument constructor shows zeros in every
     * category until a setter turns one off.
     */
    private boolean decimalFieldIsShowZero = true;
    private boolean priceFieldIsShowZero = true;
    private boolean qtyFieldIsShowZero = true;
    private boolean amountFieldIsShowZero = true;
    private boolean baseUnitQtyFieldIsShowZero = true;


    /**
     * Neither constructor sets it, so it stays false until setShowZeroSystem is called.
     */
    private boolean showZeroSystem;//is save showZero config;

    public boolean isDecimalFieldIsShowZero() {
        return decimalFieldIsShowZero;
    }

    public void setDecimalFieldIsShowZero(boolean decimalFieldIsShowZero) {
        this.decimalFieldIsShowZero = decimalFieldIsShowZero;
    }

    public boolean isPriceFieldIsShowZero() {
        return priceFieldIsShowZero;
    }

    public void setPriceFieldIsShowZero(boolean priceFieldIsShowZero) {
        this.priceFieldIsShowZero = priceFieldIsShowZero;
    }

    public boolean isQtyFieldIsShowZero() {
        return qtyFieldIsShowZero;
    }

    public void setQtyFieldIsShowZero(boolean qtyFieldIsShowZero) {
        this.qtyFieldIsShowZero = qtyFieldIsShowZero;
    }

    public boolean isAmountFieldIsShowZero() {
        return amountFieldIsShowZero;
    }

    public void setAmountFieldIsShowZero(boolean amountFieldIsShowZero) {
        this.amountFieldIsShowZero = amountFieldIsShowZero;
    }

    public boolean isBaseUnitQtyFieldIsShowZero() {
        return baseUnitQtyFieldIsShowZero;
    }

    public void setBaseUnitQtyFieldIsShowZero(boolean baseUnitQtyFieldIsShowZero) {
        this.baseUnitQtyFieldIsShowZero = baseUnitQtyFieldIsShowZero;
    }

    public boolean isShowZeroSystem() {
        return showZeroSystem;
    }

    public void setShowZeroSystem(boolean showZeroSystem) {
        this.showZeroSystem = showZeroSystem;
    }
}
