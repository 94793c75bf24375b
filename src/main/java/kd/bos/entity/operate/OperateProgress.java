/*
 * A callback pair: swithToAsyn takes nothing, and feedbackProgress takes one progress string.
 */
package kd.bos.entity.operate;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface OperateProgress {

	void swithToAsyn();

	void feedbackProgress(String paramString);

}
