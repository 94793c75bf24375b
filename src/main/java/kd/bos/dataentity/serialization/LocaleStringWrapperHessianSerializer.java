/*
 * Writes a LocaleStringWrapper as a typed Hessian map that LocaleStringWrapperHessianDeserializer
 * reads back. It writes the language entries first, then an optional resId entry, and then ends
 * the map.
 */
package kd.bos.dataentity.serialization;

import com.caucho.hessian.io.AbstractHessianOutput;
import com.caucho.hessian.io.AbstractSerializer;
import com.caucho.hessian.io.IOExceptionWrapper;

import java.io.IOException;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class LocaleStringWrapperHessianSerializer extends AbstractSerializer {
  public void writeObject(Object obj, AbstractHessianOutput out) throws IOException {
    if (obj == null) {
      out.writeNull();
      return;
    } 
    // Any other type is rejected with an IOException instead of being written in a form the
    // deserializer could not read.
    if (!(obj instanceof LocaleStringWrapper))
      throw new IOException("LocaleStringWrapperHessianSerializer can only serialize LocaleStringWrapper objects"); 
    LocaleStringWrapper wrapper = (LocaleStringWrapper)obj;
    LocaleString localeString = wrapper.getLocaleString();
    try {
      out.writeMapBegin("kd.bos.dataentity.serialization.LocaleStringWrapper");
      // Each language entry is written as a key string followed by its text string.
      for (Map.Entry<String, String> entry : localeString.entrySet()) {
        out.writeString(entry.getKey());
        out.writeString(entry.getValue());
      } 
      // resId is written only when a resource id exists. With a resource name it becomes
      // "name.id", which the deserializer splits on its first dot.
      if (localeString.getResourceId() != null) {
        out.writeString("resId");
        String resIdValue;
        if (localeString.getResName() == null) {
          resIdValue = localeString.getSerializeResId();
        } else {
          resIdValue = localeString.getResName() + "." + localeString.getSerializeResId();
        } 
        out.writeString(resIdValue);
      } 
      out.writeMapEnd();
    } catch (IOException e) {
      throw e;
    } catch (Exception e) {
      throw new IOExceptionWrapper(e);
    } 
  }
}
