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
        localeString.setResourceId(toStringOrNull(in.readObject()));
        // A null read value stays null instead of becoming the four-character text "null".
        localeString.setResName(toStringOrNull(in.readObject()));
        localeString.setResKDStr(toStringOrNull(in.readObject()));
        // The provider is not part of the stream, so it is set here from MetadataResourceFactory.
        localeString.setResourceProvider(MetadataResourceFactory.getResourceProvider());

        while (!in.isEnd()) {
            // Keys are converted with String.valueOf; null values stay null.
            localeString.put(String.valueOf(in.readObject()), toStringOrNull(in.readObject()));
        }
        in.readEnd();
        return localeString;
    }

    private static String toStringOrNull(Object value) {
        return value == null ? null : String.valueOf(value);
    }
}
