/*
 * The outcome of cancelling the assignment of base data to an org.
 */
package kd.bos.entity.basedata;

import java.io.Serializable;

public class CancelAssignResult implements Serializable {
	private static final long serialVersionUID = 1L;
}
