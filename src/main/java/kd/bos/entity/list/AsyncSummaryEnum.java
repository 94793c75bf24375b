/*
 * Marks a summary that is still loading or has timed out; TimeoutSummaryResult wraps the tag as
 * "<loading/>" or "<timeout/>" for the client.
 */
package kd.bos.entity.list;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * An enum class for an async summary result
 */
@ScriptDeprecated
@SdkPublic
public enum AsyncSummaryEnum {
    /**
     * the summary is in progress
     */
    LOADING("loading"),

    /**
     * the summary times out
     */
    TIMEOUT("timeout");

    private String tag;

    AsyncSummaryEnum(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
