/*
 * An entry entity of a qing analysis schema, listed in QingMeta.
 */
package kd.bos.entity.qing;

import java.io.Serializable;

public class EntryEntity implements Serializable {
	private static final long serialVersionUID = 1L;
}
