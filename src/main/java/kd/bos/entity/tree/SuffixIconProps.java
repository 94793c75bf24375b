/*
 * Serializable settings bean for a tree node's suffix icons: the icon list, an int show mode and a
 * clickable flag. Values are set through the full constructor or the setters and returned as
 * stored.
 */
package kd.bos.entity.tree;

import java.io.Serializable;
import java.util.List;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

@KSObject
public class SuffixIconProps implements Serializable {
  private static final long serialVersionUID = -1408082354936518022L;
  // 节点后缀icon数组
  private List<SuffixIcon> suffixIcons;
  // 展示模式 hover展示 always常驻
  private int suffixIconShowType;
  // 后缀icon是否可点击，默认不可点
  private boolean suffixIconCanClick;

  /**
   * Leaves the fields at Java defaults: a null icon list, show type 0 (the hover constant) and not
   * clickable.
   */
  public SuffixIconProps() {

  }

  public SuffixIconProps(List<SuffixIcon> suffixIcons, int suffixIconShowType,
      boolean suffixIconCanClick) {
    // The caller's list is stored directly, so later changes to it show through getSuffixIcons.
    this.suffixIcons = suffixIcons;
    this.suffixIconShowType = suffixIconShowType;
    this.suffixIconCanClick = suffixIconCanClick;
  }

  /**
   * Named values for suffixIconShowType; the setter and constructor accept any int and never check
   * it against these.
   */
  public static class SuffixIconShowType {
    // 展示模式 hover展示 always常驻
    public static final int hover = 0;
    public static final int always = 1;
  }

  @KSMethod
  public int getSuffixIconShowType() {
    return suffixIconShowType;
  }

  @KSMethod
  public void setSuffixIconShowType(int suffixIconShowType) {
    this.suffixIconShowType = suffixIconShowType;
  }

  @KSMethod
  public boolean isSuffixIconCanClick() {
    return suffixIconCanClick;
  }

  @KSMethod
  public void setSuffixIconCanClick(boolean suffixIconCanClick) {
    this.suffixIconCanClick = suffixIconCanClick;
  }

  @KSMethod
  public List<SuffixIcon> getSuffixIcons() {
    return suffixIcons;
  }

  @KSMethod
  public void setSuffixIcons(List<SuffixIcon> suffixIcons) {
    this.suffixIcons = suffixIcons;
  }

}
