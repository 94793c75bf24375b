/*
 * Writes a NumberPrecision as JSON: {"precision":2,"sign":"$","showSign":true,"result":"15"}.
 */
package kd.bos.entity.list;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import kd.bos.entity.datamodel.NumberPrecision;

public class NumberPrecisionSerializer extends JsonSerializer<NumberPrecision> {
    @Override
    public void serialize(NumberPrecision value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        gen.writeStartObject();
        // All four fields are written every time, in this order, and a null sign or result is
        // written as JSON null, which the deserializer turns back into null.
        gen.writeNumberField("precision", value.getPrecision());
        gen.writeStringField("sign", value.getSign());
        gen.writeBooleanField("showSign", value.isShowSign());
        // toPlainString keeps the result out of exponent notation, so 1.5E+3 is written "1500",
        // and writing it as a string keeps every digit for the BigDecimal the deserializer
        // rebuilds.
        gen.writeStringField("result", value.getResult() == null ? null : value.getResult().toPlainString());
        gen.writeEndObject();
    }
}
