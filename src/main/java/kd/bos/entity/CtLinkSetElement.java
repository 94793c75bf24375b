/*
 * Holds a link-set definition: the names of its tracker and snapshot tables, its item elements and
 * two CRPlugin lists, all exposed through annotated getters.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.botp.CRPlugin;
import kd.bos.script.annotations.KSObject;

@KSObject
public class CtLinkSetElement {
	private String ctTrackerTable;
	private String lkTrackerTable;
	private String ctWbSnapTable;
	/**
	 * The three list fields are created once and never reassigned, and the setters only change
	 * their contents. A list obtained from a getter therefore stays the one this object holds.
	 */
	private List<CtLinkSetItemElement> items = new ArrayList<>();
	private List<CRPlugin> ctPlugIns = new ArrayList<>();
	private List<CRPlugin> ctConvRulePlugIns = new ArrayList<>();

	@SimplePropertyAttribute
	public String getCtTrackerTable() {
		return ctTrackerTable;
	}

	public void setCtTrackerTable(String ctTrackerTable) {
		this.ctTrackerTable = ctTrackerTable;
	}

	@SimplePropertyAttribute
	public String getLkTrackerTable() {
		return lkTrackerTable;
	}

	public void setLkTrackerTable(String lkTrackerTable) {
		this.lkTrackerTable = lkTrackerTable;
	}

	@SimplePropertyAttribute
	public String getCtWbSnapTable() {
		return ctWbSnapTable;
	}

	public void setCtWbSnapTable(String ctWbSnapTable) {
		this.ctWbSnapTable = ctWbSnapTable;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = CtLinkSetItemElement.class)
	public List<CtLinkSetItemElement> getItems() {
		return items;
	}

	/**
	 * Passing null empties the list instead of storing null, so getItems never returns null.
	 */
	public void setItems(List<CtLinkSetItemElement> items) {
		if (items == this.items) {
			return;
		}
		this.items.clear();
		if (items != null) {
			this.items.addAll(items);
		}
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = CRPlugin.class)
	public List<CRPlugin> getPlugIns() {
		return ctPlugIns;
	}

	/**
	 * The plugin list setters follow the same clear-then-copy rule as setItems.
	 */
	public void setPlugIns(List<CRPlugin> plugIns) {
		if (plugIns == ctPlugIns) {
			return;
		}
		ctPlugIns.clear();
		if (plugIns != null) {
			ctPlugIns.addAll(plugIns);
		}
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = CRPlugin.class)
	public List<CRPlugin> getConvRulePlugIns() {
		return ctConvRulePlugIns;
	}

	public void setConvRulePlugIns(List<CRPlugin> convRulePlugIns) {
		if (convRulePlugIns == ctConvRulePlugIns) {
			return;
		}
		ctConvRulePlugIns.clear();
		if (convRulePlugIns != null) {
			ctConvRulePlugIns.addAll(convRulePlugIns);
		}
	}

}
