/*
 * Checks that a LocaleString wrapped in LocaleStringWrapper survives a Hessian round trip with its
 * translations, resource name and resource id. One serializer factory supplies the wrapper's own
 * serializer and deserializer to both the writer and the reader.
 */
package kd.bos.dataentity.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

import com.caucho.hessian.io.AbstractSerializerFactory;
import com.caucho.hessian.io.Deserializer;
import com.caucho.hessian.io.Hessian2Input;
import com.caucho.hessian.io.Hessian2Output;
import com.caucho.hessian.io.Serializer;
import com.caucho.hessian.io.SerializerFactory;

import kd.bos.dataentity.entity.LocaleString;

class LocaleStringWrapperHessianTest {

    @Test
    void localeStringRoundTripsWithItsResource() throws IOException {
        SerializerFactory factory = new SerializerFactory();
        factory.addFactory(new AbstractSerializerFactory() {
            @Override
            public Serializer getSerializer(Class cl) {
                // Returning null for any other class leaves that class to Hessian's built-in
                // serializers.
                return cl == LocaleStringWrapper.class ? new LocaleStringWrapperHessianSerializer() : null;
            }

            @Override
            public Deserializer getDeserializer(Class cl) {
                return cl == LocaleStringWrapper.class ? new LocaleStringWrapperHessianDeserializer() : null;
            }
        });
        LocaleString text = new LocaleString("zh_CN", "名称");
        text.setItem("en_US", "Name");
        text.setResName("bos");
        text.setResourceId("form.name");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Hessian2Output out = new Hessian2Output(bytes);
        // The factory must be set on the output here and on the input below; otherwise the wrapper
        // would not go through its own serializer pair.
        out.setSerializerFactory(factory);
        out.writeObject(new LocaleStringWrapper(text));
        // Hessian2Output buffers what it writes, so without flush the byte array read below could
        // be incomplete.
        out.flush();
        Hessian2Input in = new Hessian2Input(new ByteArrayInputStream(bytes.toByteArray()));
        in.setSerializerFactory(factory);
        LocaleString back = ((LocaleStringWrapper) in.readObject()).getLocaleString();

        assertEquals(text, back);
        // The resource name and id are checked on their own, not only through equals.
        assertEquals("bos", back.getResName());
        assertEquals("form.name", back.getResourceId());
    }
}
