/*
 * Carries the data of one linked up/down move of entry rows to after-move handlers: the entry
 * property, the moved rows' indexes, the target index, every row whose order was updated, a row
 * count and an optional direction. All values are set once by a constructor and only read
 * afterwards through the getters. getVarMap exposes the entry name under the same key named in
 * @ResolveKey, which ties the event to an entry by name.
 */
package kd.bos.entity.datamodel.events;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.plugin.annotation.ResolveKey;
import kd.bos.entity.plugin.manager.IConditionEvent;
import kd.bos.entity.property.EntryProp;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 分录上下联动移动行后触发事件参数
 */
@KSObject
@ResolveKey("entryProp.name")
@SdkPublic
public class AfterTogetherMoveEntryRowEventArgs implements IConditionEvent {
	
    /**
     * Read by getVarMap, so it must be non-null for that call; a null property makes getName throw
     * NullPointerException.
     */
    private EntryProp property;
    /**
     * Both index arrays are kept exactly as passed, without copying, so a handler that writes into
     * an array from a getter changes the caller's array too.
     */
    private int[] formIndexs;
    private int[] allFormIndexs;
    private int toIndex;
    /**
     * Stays null when the five-argument constructor is used; only the six-argument one sets it.
     */
    private String direct;
    /**
     * Stored as given; nothing here checks it against the lengths of the index arrays.
     */
    private int rowCount;

    /**
     * Stores every argument as given, with no validation or copying.
     */
    public AfterTogetherMoveEntryRowEventArgs(EntryProp property, int[] formIndexs, int toIndex, int[] allFormIndexs, int rowCount) {
        this.property = property;
        this.formIndexs = formIndexs;
        this.toIndex = toIndex;
        this.allFormIndexs = allFormIndexs;
        this.rowCount = rowCount;
    }
    /**
     * Chains to the five-argument constructor first so all shared fields are set the same way,
     * then adds only the direction.
     */
    public AfterTogetherMoveEntryRowEventArgs(EntryProp property, int[] formIndexs, int toIndex, int[] allFormIndexs, int rowCount, String direct) {
        this(property, formIndexs, toIndex, allFormIndexs, rowCount);
        this.direct = direct;
    }

    /**
     * 获取当前分录属性对象
     * @return 分录属性对象(EntryProp)
     *
     * <p>
     * <pre>
     * &#064;KSMethod
     * public void afterTogetherMoveEntryRow(AfterTogetherMoveEntryRowEventArgs e) {
     * 	EntryProp entryProp = e.getEntryProp();
     * 	StringBuilder sb = new StringBuilder(entryProp.getName()).append("上下联动移动行脚本插件触发<br>");
     * 	this.getView().showMessage(sb.toString());
     * }
     * </pre>
     * </p>
     */
    @KSMethod
    public EntryProp getEntryProp() {
        return property;
    }

    /**
     * 获取分录行华东前的行号
     * @return 行号(fromIndex)
     * 
     * <p>
     * <pre>
     * &#064;KSMethod
     * public void afterTogetherMoveEntryRow(AfterTogetherMoveEntryRowEventArgs e) {
     * 	String treeEntryKey = "treeentryentity";
     * 	int[] fromIndexs = e.getFormIndexs();
     * 	if(StringUtils.equals(e.getEntryProp().getName(), treeEntryKey)) {
     * 		this.getModel().beginInit();
     * 		
     * 		for (int fromIndex : fromIndexs) {
     * 			for(int index = 0;index < fromIndexs.length; index++) {
     * 				if ( getModel().getEntryParentRowIndex(index,treeEntryKey) == fromIndex) {
     * 					getModel().setEntryParentRowIndex(index, treeEntryKey, -1);
     * 				}
     * 				
     * 				//上下联动移动行改变单据体索引
     * 				int parentIndex = getModel().getEntryParentRowIndex(treeEntryKey, fromIndex);
     * 				if (parentIndex != -1 && !ArrayUtils.contains(fromIndexs, parentIndex))
     * 				{
     * 					// 把fromIndexs中小于parentIndex的个数，parentIndex变量减去该值
     * 					int lessCount = 0;
     * 					for (int idx : fromIndexs)
     * 					{
     * 						if (idx <= parentIndex)
     * 						{
     * 							lessCount++;
     * 						}
     * 					}
     * 					getModel().setEntryParentRowIndex(fromIndex, treeEntryKey, parentIndex - lessCount);
     * 				}
     * 				
     * 			}
     * 		}
     * 		getView().updateView(treeEntryKey);
     * 		
     * 	}
     * }
     * </pre>
     * </p>
     */
    @KSMethod
    public int[] getFormIndexs() {
        // Returns the same array the constructor got, not a copy; it is null if the caller passed
        // null.
        return formIndexs;
    }

    /**
     * 获取分录行华东之后的行号
     * @return 行号(toIndex)
     * 
     * <p>
     * <pre>
     * &#064;KSMethod
     * public void afterTogetherMoveEntryRow(AfterTogetherMoveEntryRowEventArgs e) {
     * 	String treeEntryKey = "treeentryentity";
     * 	int toIndex = e.getToIndex();
     * 	if(StringUtils.equals(e.getEntryProp().getName(), treeEntryKey)) {
     * 		this.getModel().beginInit();
     * 		getModel().setEntryParentRowIndex(toIndex, treeEntryKey, 1);
     * 		getView().updateView(treeEntryKey);
     * 		
     * 	}
     * }
     * </pre>
     * </p>
     */
    @KSMethod
    public int getToIndex() {
        return toIndex;
    }

    /**
     * 获取更新过排序字段的所有分录行行号
     * @return 分录行数组(allFormIndexs)
     * <p>
     * <pre>
     * &#064;KSMethod
     * public void afterTogetherMoveEntryRow(AfterTogetherMoveEntryRowEventArgs e) {
     * 	int[] allFormIndexs = e.getAllFormIndexs();
     * 	if (StringUtils.equals("F7PartnerFF", e.getEntryProp().getName())){
     * 	    DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("F7PartnerFF");
     * 		for(int index : allFormIndexs){
     * 		      entryEntity.set(index,value,"F7PartnerSeq_name");
     * 		}
     * 		this.getView().updateView(e.getEntryProp().getName());
     * 		
     * 	}
     * }
     * </pre>
     * </p>
     */
    @KSMethod
    public int[] getAllFormIndexs() {
        // Returned as stored, without a copy or a null check.
        return allFormIndexs;
    }

    /**
     * 获取分录删除的行数
     * @return 行数(rowCount)
     * <p>
     * <pre>
     * &#064;KSMethod
     * public void afterTogetherMoveEntryRow(AfterTogetherMoveEntryRowEventArgs e) {
     * 	StringBuilder sb = new StringBuilder("触发");
     * 	sb.append(e.getEntryProp().getName()).append("删除");
     * 	int rowCount = e.getRowCount();
     * 	sb.append("【").append(rowCount).append("】行");
     * 	this.getView().showMessage(sb.toString());
     * }
     * </pre>
     * </p>
     */
    @KSMethod
    public int getRowCount() {
        return rowCount;
    }
    
    /**
     * 获取联动移动行方式
     * @return 移动方式(direct)
     * <p>
     * <pre>
     * &#064;KSMethod
     * public void afterTogetherMoveEntryRow(AfterTogetherMoveEntryRowEventArgs e) {
     * 	int[] fromIndexs = e.getFormIndexs();
     * 	if (StringUtils.equals("up", e.getDirect())) {
     * 		this.getView().invokeOperation("modify");
     * 	}
     * }
     * </pre>
     * </p>
     */
    @KSMethod
    public String getDirect() {
    	// Returns null unless the six-argument constructor supplied a direction, so compare with a
    	// null-tolerant check as the sample's StringUtils.equals does.
    	return direct;
    }

    @SdkInternal
	@Override
	public Map<String, Object> getVarMap() {
        // A fresh map per call, so callers can change the returned map without affecting this
        // event.
        Map<String, Object> varMap = new HashMap<>();
        // The key must match the @ResolveKey value on the class, e.g. an entry named
        // treeentryentity yields {entryProp.name=treeentryentity}.
        varMap.put("entryProp.name", getEntryProp().getName());
        return varMap;
	}
}
