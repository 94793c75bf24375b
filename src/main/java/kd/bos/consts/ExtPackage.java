/*
 * One extension package of a cloud's extension-package resource, read from its dcxml element by
 * ExtPackages; only its number is kept.
 */
package kd.bos.consts;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * CN:扩展包
 */
public class ExtPackage {

	private String number;

	@SimplePropertyAttribute
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
