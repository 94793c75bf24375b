/*
 * Records where a validation message points on a form, plus the message text, a type, a group and
 * optional placeholder spans. Header constructors set h true and leave ek and r unset. One-level
 * entry constructors set ek and r with h false. Two-level constructors also set sek and sr.
 * buildActionData flattens the position into a map with short keys. equals compares every field
 * except msgReplaceHolders, and copy duplicates the object but shares that list.
 */
package kd.bos.entity.validate;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;

/**
 * 字段引用位置
 */
public class FieldPos implements Serializable {

    /**
     * Set from the binding key by the entry constructors and null for header positions, in which
     * case buildActionData leaves out "ek".
     */
    private String ek;

    /**
     * 双层文本模型，二级分录标识
     */
    private String sek;

    /**
     * Row index set by entry constructors; header constructors leave it 0, and buildActionData
     * always writes it, so a header position reports r=0.
     */
    private int r;

    /**
     * 双层文本模型，二级分录行
     */
    private int sr;
    /**
     * 提示字段
     */
    private String f;

    /**
     * 是否是主表字段
     */
    private boolean h;

    /**
     * Also the fallback text returned by getFullMsg when fullMsg is blank.
     */
    private String tip;

    private String t;

    /**
     * Emitted by buildActionData under the key "grp", not "group".
     */
    private String group;

    /**
     * 错误消息描述，为空时取tip
     */
    private String fullMsg;

    /**
     * Stored as the same list reference that was passed in; neither equals nor buildActionData
     * reads it.
     */
    private List<MsgReplaceHolder> msgReplaceHolders;

    /**
     * Leaves every field null, 0 or false; copy starts from this before assigning each field.
     */
    public FieldPos() {
    }

    /**
     * Header position: h is forced to true, and ek, sek, r and sr keep their defaults.
     */
    public FieldPos(String primaryFieldKey, String tip, String type) {
        this.f = primaryFieldKey;
        this.tip = tip;
        this.h = true;
        this.t = type;
    }

    public FieldPos(String primaryFieldKey, String tip, String type, String group) {
        this.f = primaryFieldKey;
        this.tip = tip;
        this.h = true;
        this.t = type;
        this.group = group;
    }

    public FieldPos(String primaryFieldKey, String tip, String type, String group, List<MsgReplaceHolder> msgReplaceHolder) {
        this.f = primaryFieldKey;
        this.tip = tip;
        this.h = true;
        this.t = type;
        this.group = group;
        this.msgReplaceHolders = msgReplaceHolder;
    }

    /**
     * One-level entry position: h is forced to false and sek and sr stay unset.
     */
    public FieldPos(String bingdingKey, int row, String primaryFieldKey, String tip, String type) {
        this.ek = bingdingKey;
        this.r = row;
        this.f = primaryFieldKey;
        this.tip = tip;
        this.h = false;
        this.t = type;
    }

    public FieldPos(String bindingKey, int row, String primaryFieldKey, String tip, String type, String group) {
        this.ek = bindingKey;
        this.r = row;
        this.f = primaryFieldKey;
        this.tip = tip;
        this.h = false;
        this.t = type;
        this.group = group;
    }

    /**
     * The parentEntryRow argument lands in r, the same field the other entry constructors fill
     * from row.
     */
    public FieldPos(String bindingKey, int parentEntryRow, String promptFieldKey, String tip, String type, String group, List<MsgReplaceHolder> msgReplaceHolder) {

        this.ek = bindingKey;
        this.r = parentEntryRow;
        this.f = promptFieldKey;
        this.tip = tip;
        this.h = false;
        this.t = type;
        this.group = group;
        this.msgReplaceHolders = msgReplaceHolder;

    }

    /**
     * Two-level position: row and subRow go to r and sr, and both binding keys are kept.
     */
    public FieldPos(String bindingKey, String subBindingKey, int row, int subRow, String primaryFieldKey, String tip, String type) {
        this.ek = bindingKey;
        this.sek = subBindingKey;
        this.r = row;
        this.sr = subRow;
        this.f = primaryFieldKey;
        this.tip = tip;
        this.h = false;
        this.t = type;
    }

    public FieldPos(String bindingKey, String subBindingKey, int row, int subRow, String primaryFieldKey, String tip, String type, String group) {
        this.ek = bindingKey;
        this.sek = subBindingKey;
        this.r = row;
        this.sr = subRow;
        this.f = primaryFieldKey;
        this.tip = tip;
        this.h = false;
        this.t = type;
        this.group = group;
    }

    public FieldPos(String bindingKey, String subBindingKey, int row, int subRow, String primaryFieldKey, String tip, String type, String group, List<MsgReplaceHolder> msgReplaceHolder) {
        this.ek = bindingKey;
        this.sek = subBindingKey;
        this.r = row;
        this.sr = subRow;
        this.f = primaryFieldKey;
        this.tip = tip;
        this.h = false;
        this.t = type;
        this.group = group;
        this.msgReplaceHolders = msgReplaceHolder;
    }

    public String getEk() {
        return ek;
    }

    public void setEk(String ek) {
        this.ek = ek;
    }

    public String getSek() {
        return sek;
    }

    public void setSek(String sek) {
        this.sek = sek;
    }

    public int getR() {
        return r;
    }

    public void setR(int r) {
        this.r = r;
    }

    public int getSr() {
        return sr;
    }

    public void setSr(int sr) {
        this.sr = sr;
    }

    public String getF() {
        return f;
    }

    public void setF(String f) {
        this.f = f;
    }

    public boolean isH() {
        return h;
    }

    public void setH(boolean h) {
        this.h = h;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getFullMsg() {
        // Whenever StringUtils.isBlank reports fullMsg as blank, tip is returned instead, so a
        // position built without setFullMsg reports its tip.
        if (StringUtils.isBlank(fullMsg)) {
            return this.tip;
        }
        return fullMsg;
    }

    public void setFullMsg(String fullMsg) {
        this.fullMsg = fullMsg;
    }

    /**
     * Field-by-field copy; source must be non-null. msgReplaceHolders is shared, so shifting a
     * holder through the copy also shifts it in source.
     */
    public static FieldPos copy(FieldPos source){
        FieldPos target = new FieldPos();
        target.ek = source.ek;
        target.sek = source.sek;
        target.r = source.r;
        target.sr = source.sr;
        target.f = source.f;
        target.h = source.h;
        target.tip = source.tip;
        target.t = source.t;
        target.group = source.group;
        target.fullMsg = source.fullMsg;
        target.msgReplaceHolders = source.msgReplaceHolders;
        return target;
    }

    @Override
    public int hashCode() {
        StringBuilder sb = new StringBuilder();
        sb.append(f).append(t).append(tip);
        // The hash uses only f, which stays consistent with equals because equal positions always
        // share f.
        return f == null ? 0 : f.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // isAssignableFrom accepts FieldPos subclasses as candidates for equality.
        if (obj == null || !FieldPos.class.isAssignableFrom(obj.getClass())) {
            return false;
        }
        // Because h, r and ek are compared, the same field key reported once on the header and
        // once in an entry row gives two distinct positions.
        FieldPos temp = (FieldPos) obj;
        // 备注：存在在分录中，既是分录提示字段，也是表头字段的情况，处理时要排除
        if (StringUtils.equals(f, temp.f) &&
                StringUtils.equals(t, temp.t) &&
                StringUtils.equals(tip, temp.tip) &&
                StringUtils.equals(sek, temp.sek) &&
                r == temp.r &&
                sr == temp.sr &&
                StringUtils.equals(ek, temp.ek) &&
                h == temp.h &&
                StringUtils.equals(group, temp.group) &&
                StringUtils.equals(fullMsg, temp.fullMsg)) {
            return true;
        }
        return false;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getGroup() {
        return this.group;
    }

    public Map<String, Object> buildActionData() {
        // Null strings are skipped, but r, sr and h are always written; new FieldPos("amount",
        // "x", "t") yields r=0, sr=0, f=amount, h=true, tip=x, t=t. fullMsg and msgReplaceHolders
        // are never included.
        Map<String, Object> pkgInfo = new HashMap<>(10);
        if (ek != null) {
            pkgInfo.put("ek", ek);
        }
        if (sek != null) {
            pkgInfo.put("sek", sek);
        }
        pkgInfo.put("r", r);
        pkgInfo.put("sr", sr);
        if (f != null) {
            pkgInfo.put("f", f);
        }
        pkgInfo.put("h", h);
        if (tip != null) {
            pkgInfo.put("tip", tip);
        }
        if (t != null) {
            pkgInfo.put("t", t);
        }
        if (group != null) {
            pkgInfo.put("grp", group);
        }
        return pkgInfo;
    }

    public List<MsgReplaceHolder> getMsgReplaceHolders() {
        return msgReplaceHolders;
    }

    public void setMsgReplaceHolders(List<MsgReplaceHolder> msgReplaceHolders) {
        this.msgReplaceHolders = msgReplaceHolders;
    }
}
