/*
 * The display style of a report column: fore and back colours, font size (12 is the default),
 * text alignment and corner radius.
 */
package kd.bos.entity.report;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

/**
 * A serializable holder of one report column's display settings, read and written through plain
 * getters and setters that do no checks; every field except the font size starts as null until it
 * is set.
 */
@SdkPublic
public class ColumnStyle implements Serializable {
    private static final long serialVersionUID = 1L;
    private String foreColor;
    private String backColor;
    private int fontSize = 12;
    private String textAlign;
    /**
     * Held as text like the colours and alignment, so whatever units the caller writes pass
     * through unparsed.
     */
    private String radius;

    public String getForeColor() {
        return foreColor;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    public String getBackColor() {
        return backColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public int getFontSize() {
        return fontSize;
    }

    /**
     * Stores any int as given, so zero or negative sizes are kept as they are.
     */
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public String getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    public String getRadius() {
        return radius;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }
}
