/*
 * The outcome of a base-data control operation (assign, individualize, change of strategy): success
 * and a message.
 */
package kd.bos.entity.basedata;

import java.io.Serializable;

public class BaseDataResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	private final boolean success;
	private final String errorInfo;

	public BaseDataResponse(boolean success, String errorInfo) {
		this.success = success;
		this.errorInfo = errorInfo;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getErrorInfo() {
		return errorInfo;
	}
}
