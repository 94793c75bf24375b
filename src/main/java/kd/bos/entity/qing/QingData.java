/*
 * A page of qing analysis data, returned by the data provider the caller hands in.
 */
package kd.bos.entity.qing;

import java.io.Serializable;

public class QingData implements Serializable {
	private static final long serialVersionUID = 1L;
}
