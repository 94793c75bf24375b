/*
 * Carries the data of a linked up/down move of entry rows to before-move handlers, which read the
 * entry, the rows to move and the target index, and may set cancel to stop the move. cancel is the
 * only field with a setter, so it is the only value a handler can change. getVarMap exposes the
 * entry name under the @ResolveKey key.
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
 * 分录时行联动移动行前事件参数
 */
@KSObject
@ResolveKey("entryProp.name")
@SdkPublic
public class BeforeTogetherMoveEntryRowEventArgs implements IConditionEvent {
    /**
     * Must be non-null when getVarMap is called, since that method calls getName on it.
     */
    private EntryProp entryProp;
    /**
     * Kept by reference, so the array a handler gets is the caller's own array.
     */
    private int[] formIndexs;
    private int toIndex;
    /**
     * Null unless the four-argument constructor supplied it.
     */
    private String direct;
    /**
     * Starts false; setCancel simply overwrites the flag, so a later setCancel(false) on this
     * object undoes an earlier setCancel(true).
     */
    private boolean cancel =false;

    public BeforeTogetherMoveEntryRowEventArgs(EntryProp entryProp, int[] formIndexs, int toIndex) {
        this.entryProp = entryProp;
        this.formIndexs = formIndexs;
        this.toIndex = toIndex;
    }
    /**
     * Delegates to the three-argument constructor so the shared fields are set in one place, then
     * sets the direction.
     */
    public BeforeTogetherMoveEntryRowEventArgs(EntryProp entryProp, int[] formIndexs, int toIndex,String direct) {
       this(entryProp,formIndexs,toIndex);
        this.direct = direct;
    }

    /**
     * 获取当前分录属性对象
     * @return 分录属性对象
     * <p>
     * <pre>
     * &#064;KSMethod
     * public void beforeTogetherMoveEntryRow(BeforeTogetherMoveEntryRowEventArgs e) {
     * 	int[] formIndexs = e.getFormIndexs();
     * 	EntryProp entryProp = e.getEntryProp();
     * 	StringBuilder sb = new StringBuilder(entryProp.getName()).append("移动行<br>");
     * 	this.getView().showMessage(sb.toString());
     * }
     * </pre>
     * </p>
     */
    @KSMethod
    public EntryProp getEntryProp() {
        return entryProp;
    }

    /**
     * 获取当前分录行移动分录行的行号
     * @return 数组(formIndexs)
     * <p>
     * <pre>
     * &#064;KSMethod
     * public void beforeTogetherMoveEntryRow(BeforeTogetherMoveEntryRowEventArgs e) {
     * 	int[] formIndexs = e.getFormIndexs();
     * 	EntryProp entryProp = e.getEntryProp();
     * 	StringBuilder sb = new StringBuilder(entryProp.getName()).append("移动行,原行：<br>【");
     * 	for (int rowIndx : formIndexs) 
     * 		sb.append(rowIndx).append("  ");
     *        sb.append("】<br>");
     * 	this.getView().showMessage(sb.toString());
     * }
     * </pre>
     * </p>
     */
    @KSMethod
    public int[] getFormIndexs() {
        return formIndexs;
    }

    /**
     * 获取当前分录行移动分录行的目标行
     * @return 移动行的目标行号(toIndex)
     * <p>
     * <pre>
     * &#064;KSMethod
     * public void beforeTogetherMoveEntryRow(BeforeTogetherMoveEntryRowEventArgs e) {
     * 	int[] formIndexs = e.getFormIndexs();
     * 	int toIndex = e.getToIndex();
     * 	EntryProp entryProp = e.getEntryProp();
     * 	StringBuilder sb = new StringBuilder(entryProp.getName()).append("移动行,原行：<br>【");
     * 	for (int rowIndx : formIndexs) 
     * 		sb.append(rowIndx).append("  ");
     * 	sb.append("】");
     * 	sb.append("移动目标行").append("[").append(toIndex).append("]<br>");
     * 	this.getView().showMessage(sb.toString());
     * }
     * </pre>
     * </p>
     */
    @KSMethod
    public int getToIndex() {
        return toIndex;
    }

    /**
     * 是否取消移动行动作,默认false
     * @return true / false
     * <p>
     * <pre>
     * &#064;KSMethod
     * public void beforeTogetherMoveEntryRow(BeforeTogetherMoveEntryRowEventArgs e) {
     * 	int[] formIndexs = e.getFormIndexs();
     * 	EntryProp entryProp = e.getEntryProp();
     * 	. . .
     * 	if(e.isCancel()==false) {
     * 	    e.setCancel(false);
     * 		StringBuilder sb2 = new StringBuilder().append("点击OK！可以成功移动行<br>！");
     * 		this.getView().showMessage(sb2.toString());
     * 	}else {
     * 	    e.setCancel(true);
     * 		StringBuilder sb2 = new StringBuilder().append("点击Cancel！无法移动行<br>！");
     * 		this.getView().showMessage(sb2.toString());
     * 	}
     * }
     * </pre>
     * </p>
     */
    @KSMethod
    @SdkInternal
    public boolean isCancel(){
        // Reports the last value passed to setCancel, or false if it was never called.
        return cancel;
    }

    /**
     * 取消移动行动作
     * <p>
     * <pre>
     * &#064;KSMethod
     * public void beforeTogetherMoveEntryRow(BeforeTogetherMoveEntryRowEventArgs e) {
     * 	EntryProp entryProp = e.getEntryProp();
     * 	int[] formIndexs = e.getFormIndexs();
     * 	. . .
     * 	if(formIndexs.length > 1 && StringUtils.isEmpty(entryProp.getName() ) ) {
     * 		e.setCancel(true );
     * 		StringBuilder sb = new StringBuilder(entryProp.getName()).append("移动行").append("[").append(entryProp.getName()).append("]<br>");
     * 		this.getView().showMessage(sb.toString());
     * 	}
     * }
     * </pre>
     * </p>
     */
    @KSMethod
    public void setCancel(boolean cancel) {
        // No other state changes here; the flag has effect only through whoever reads isCancel
        // afterwards.
        this.cancel = cancel;
    }
    
    public String getDirect() {
    	// Returns null when built with the three-argument constructor; unlike the other getters it
    	// has no @KSMethod annotation.
    	return direct;
    }

	@Override
	public Map<String, Object> getVarMap() {
        // Built fresh on every call, holding one entry keyed by the same string as @ResolveKey,
        // e.g. an entry named F7PartnerFF gives {entryProp.name=F7PartnerFF}.
        Map<String, Object> varMap = new HashMap<>();
        varMap.put("entryProp.name", getEntryProp().getName());
        return varMap;
	}
}
