/*
 * Rebuilds a LocaleStringWrapper from a Hessian map written by
 * LocaleStringWrapperHessianSerializer. Every entry except resId becomes a language-to-text pair
 * on the wrapped LocaleString. resId is split back into the resource name and resource id that the
 * serializer joined with a dot.
 */
package kd.bos.dataentity.serialization;

import com.caucho.hessian.io.AbstractHessianInput;
import com.caucho.hessian.io.MapDeserializer;

import java.io.IOException;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.meta.resource.MetadataResourceFactory;

public class LocaleStringWrapperHessianDeserializer extends MapDeserializer {
  public LocaleStringWrapperHessianDeserializer() {
    super(LocaleStringWrapper.class);
  }
  
  public Class<?> getType() {
    return LocaleStringWrapper.class;
  }
  
  @Override
  public Object readObject(AbstractHessianInput in, Object[] fields) throws IOException {
    return super.readObject(in, fields);
  }
  
  public Object readMap(AbstractHessianInput in) throws IOException {
    LocaleString localeString = new LocaleString();
    LocaleStringWrapper wrapper = new LocaleStringWrapper(localeString);
    // The wrapper is registered as a reference before any entry is read, so back-references to it
    // inside the stream resolve to this same instance.
    in.addRef(wrapper);
    String resourceId = null;
    String resName = null;
    while (!in.isEnd()) {
      String key = (String)in.readObject();
      Object val = in.readObject();
      switch (key) {
        case "resId":
          if (val instanceof String) {
            resourceId = (String)val;
            // resId may be prefixed with the resource name: "resName.resourceId"
            String[] resSegments = resourceId.split("\\.", 2);
            // Only the first dot splits: "res.a.b" gives resName "res" and resourceId "a.b". A
            // value without a dot is kept whole as the id, and resName stays null.
            if (resSegments.length == 2) {
              resName = resSegments[0];
              resourceId = resSegments[1];
            } 
          } 
          // resId is consumed here and never stored as a language entry; a resId that is not a
          // String is dropped.
          continue;
      } 
      // Every other value must be a String, or the cast throws ClassCastException.
      wrapper.put(key, (String)val);
    } 
    in.readEnd();
    // The resource provider is set on every result, even when no resId was present.
    localeString.setResourceProvider(MetadataResourceFactory.getResourceProvider());
    if (resourceId != null)
      localeString.setResourceId(resourceId); 
    if (resName != null)
      localeString.setResName(resName); 
    return wrapper;
  }
}
