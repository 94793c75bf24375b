/*
 * Serializable, mutable bean holding four strings (color, name, id, desc) that describe one suffix
 * icon; SuffixIconProps keeps a list of them. Every field starts null and is changed only through
 * its setter.
 */
package kd.bos.entity.tree;

import java.io.Serializable;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

@KSObject
public class SuffixIcon implements Serializable {

  /**
   * Fixed serial version, so serialized instances stay compatible while the field set is
   * unchanged.
   */
  private static final long serialVersionUID = 2031896274234981240L;
  private String color;
  private String name;
  private String id;
  private String desc;

  @KSMethod
  public String getColor() {
    return color;
  }

  @KSMethod
  public void setColor(String color) {
    this.color = color;
  }

  @KSMethod
  public String getName() {
    return name;
  }

  @KSMethod
  public void setName(String name) {
    this.name = name;
  }

  @KSMethod
  public String getId() {
    return id;
  }

  @KSMethod
  public void setId(String id) {
    this.id = id;
  }

  @KSMethod
  public String getDesc() {
    return desc;
  }

  @KSMethod
  public void setDesc(String desc) {
    this.desc = desc;
  }

}
