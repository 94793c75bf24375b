/*
 * One operation business rule type and where it applies: the applied range (1 and 2: the apps
 * in appliedAppNumbers, 3: the entities in appliedEntityNumber, otherwise everywhere) and the
 * operation types it never applies to (opBlackList); the lists are comma-separated.
 */
package kd.bos.entity.operate.bizrule;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class OpBizRuleType {

	private int appliedRange;
	private String appliedAppNumbers;
	private String appliedEntityNumber;
	private String opBlackList;

	@SimplePropertyAttribute
	public int getAppliedRange() {
		return appliedRange;
	}

	public void setAppliedRange(int appliedRange) {
		this.appliedRange = appliedRange;
	}

	@SimplePropertyAttribute
	public String getAppliedAppNumbers() {
		return appliedAppNumbers;
	}

	public void setAppliedAppNumbers(String appliedAppNumbers) {
		this.appliedAppNumbers = appliedAppNumbers;
	}

	@SimplePropertyAttribute
	public String getAppliedEntityNumber() {
		return appliedEntityNumber;
	}

	public void setAppliedEntityNumber(String appliedEntityNumber) {
		this.appliedEntityNumber = appliedEntityNumber;
	}

	@SimplePropertyAttribute
	public String getOpBlackList() {
		return opBlackList;
	}

	public void setOpBlackList(String opBlackList) {
		this.opBlackList = opBlackList;
	}

	public OpBizRuleType copy() {
		OpBizRuleType type = new OpBizRuleType();
		type.appliedRange = appliedRange;
		type.appliedAppNumbers = appliedAppNumbers;
		type.appliedEntityNumber = appliedEntityNumber;
		type.opBlackList = opBlackList;
		return type;
	}
}
