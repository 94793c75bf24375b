/*
 * Turns an entity type's structure into a text signature and hashes it. buildType writes the type
 * name followed by a bracketed list of property entries. Complex properties recurse one level
 * deeper, while collection item types recurse at the same level. Recursion stops with "..." at
 * depth 5 or once the buffer is over 50000 characters. Any exception while building gives a null
 * signature and a hash of 0, and each signature is attached as a tag to a trace span.
 */
package kd.bos.entity;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;

class EntityTypeHashCodeBuilder {
  /**
   * Depth starts at 1, so a root type followed by three nested reference types are written out,
   * and the type at level 5 becomes "...".
   */
  private static int maxLevel = 5;
  
  /**
   * The length is checked only before each type starts, so the final string can run past this
   * limit.
   */
  private static int maxLength = 50000;
  
  public int buildHashCode(IDataEntityType dt) {
    String str = buildString(dt);
    // A failed build gives null, which maps to 0. Unrelated types whose builds both fail therefore
    // get equal hashes.
    return (str == null) ? 0 : str.hashCode();
  }
  
  public String buildString(IDataEntityType dt) {
    try {
      EntityTraceSpan span = EntityTracer.create(getClass().getSimpleName(), "buildString", EntityTraceHint.getHintDisLinkAPM());
      Throwable throwable = null;
      try {
        StringBuilder sb = new StringBuilder();
        buildType(dt, sb, 1);
        String str = sb.toString();
        span.addLocaleTag("str", str);
        return str;
      } catch (Throwable throwable1) {
        throwable = throwable1;
        throw throwable1;
      } finally {
        if (span != null)
          if (throwable != null) {
            try {
              span.close();
            } catch (Throwable throwable1) {
              throwable.addSuppressed(throwable1);
            } 
          } else {
            span.close();
          }  
      } 
    } catch (Exception ex) {
      return null;
    } 
  }
  
  private void buildType(IDataEntityType dt, StringBuilder sb, int level) {
    if (dt == null) {
      sb.append("null");
      return;
    } 
    if (level >= maxLevel || sb.length() > maxLength) {
      sb.append("...");
      return;
    } 
    sb.append(dt.getName());
    sb.append("[");
    int i = 0;
    for (IDataEntityProperty prop : dt.getProperties()) {
      if (i > 0)
        sb.append(","); 
      i++;
      if (prop instanceof IComplexProperty) {
        buildComplexProp((IComplexProperty)prop, sb, level);
        continue;
      } 
      if (prop instanceof ICollectionProperty) {
        buildCollectionProp((ICollectionProperty)prop, sb, level);
        continue;
      } 
      // A property that is neither complex nor a collection is cast to a simple property. Any
      // other kind throws a ClassCastException, which buildString turns into null.
      buildSimpleProp((ISimpleProperty)prop, sb);
    } 
    sb.append("]");
  }
  
  private void buildSimpleProp(ISimpleProperty prop, StringBuilder sb) {
    sb.append("{").append(prop.getOrdinal()).append(",").append(prop.getName()).append("}");
  }
  
  private void buildComplexProp(IComplexProperty prop, StringBuilder sb, int level) {
    sb.append("{").append(prop.getOrdinal()).append(",");
    sb.append(prop.getName()).append(",");
    IDataEntityType dType = prop.getComplexType();
    buildType(dType, sb, level + 1);
    sb.append("}");
  }
  
  private void buildCollectionProp(ICollectionProperty prop, StringBuilder sb, int level) {
    // Collection entries are separated with ", ", while simple and complex entries use ",". For
    // example: "{3, entryentity, entry[{0,id}]}".
    sb.append("{").append(prop.getOrdinal()).append(", ");
    sb.append(prop.getName()).append(", ");
    IDataEntityType dType = prop.getItemType();
    // The level is not increased here, so only the length limit stops a chain of nested
    // collections.
    buildType(dType, sb, level);
    sb.append("}");
  }
}
