/*
 * Hessian map deserializer that always rebuilds a CombineLocaleString. It reads three leading
 * values in a fixed order, attaches the metadata resource provider, then reads key/value pairs
 * until the end marker.
 */
package kd.bos.entity.meta.resource;

import com.caucho.hessian.io.AbstractHessianInput;
import com.caucho.hessian.io.MapDeserializer;

import java.io.IOException;

/**
 * 自定义反序列化器
 **/
public class CombineLocaleStringHessianDeserializer extends MapDeserializer {

    public CombineLocaleStringHessianDeserializer() {
        super(CombineLocaleString.class);
    }

    /**
     * The requested type is ignored; the result is always a CombineLocaleString.
     */
    public CombineLocaleStringHessianDeserializer(Class<?> type) {
        super(CombineLocaleString.class);
    }

    @Override
    public Object readMap(AbstractHessianInput in) throws IOException {
        CombineLocaleString localeString = new CombineLocaleString();
        in.addRef(localeString);  // 缓存避免递归@复合

        // 依次读取 resourceId、resName、resKDStr，顺序需与序列化端一致
        localeString.setResourceId(String.valueOf(in.readObject()));
        // String.valueOf turns a null read value into the four-character text "null", not into
        // null.
        localeString.setResName(String.valueOf(in.readObject()));
        localeString.setResKDStr(String.valueOf(in.readObject()));
        // The provider is not part of the stream, so it is set here from MetadataResourceFactory.
        localeString.setResourceProvider(MetadataResourceFactory.getResourceProvider());

        while (!in.isEnd()) {
            // Keys and values are both converted with String.valueOf, so null values come back as
            // the text "null".
            localeString.put(String.valueOf(in.readObject()), String.valueOf(in.readObject()));
        }
        in.readEnd();
        return localeString;
    }
}
