/*
 * The answer to a query of which orgs base data is assigned to; the default service assigns none.
 */
package kd.bos.entity.basedata;

import java.io.Serializable;

public class AssignQueryResponse implements Serializable {
	private static final long serialVersionUID = 1L;
}
