/*
 * The result of a web-API operation, returned by the implementation the caller hands in.
 */
package kd.bos.entity.api;

import java.io.Serializable;

public class ApiResult implements Serializable {
	private static final long serialVersionUID = 1L;
}
