/*
 * The default analysis template of a qing page; a new one is empty.
 */
package kd.bos.entity.qing.model;

import java.io.Serializable;

public class Template implements Serializable {
	private static final long serialVersionUID = 1L;
}
