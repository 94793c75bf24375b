/*
 * Reads the JSON that NumberPrecisionSerializer writes back into a NumberPrecision.
 */
package kd.bos.entity.list;

import java.io.IOException;
import java.math.BigDecimal;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import kd.bos.entity.datamodel.NumberPrecision;

public class NumberPrecisionDeserializer extends JsonDeserializer<NumberPrecision> {
    @Override
    public NumberPrecision deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // The whole object is read as a tree first, so the fields may arrive in any order and any
        // that are missing fall back to the defaults below.
        JsonNode node = p.getCodec().readTree(p);
        JsonNode sign = node.get("sign");
        JsonNode result = node.get("result");
        // A missing precision becomes -1 and a missing showSign becomes false, while sign and
        // result become null when absent or JSON null, so {"precision":2,"result":"15"} gives
        // precision 2, no sign, showSign false and result 15; a result text that is not a number
        // throws NumberFormatException.
        return new NumberPrecision(node.path("precision").asInt(-1), sign == null || sign.isNull() ? null : sign.asText(),
                node.path("showSign").asBoolean(), result == null || result.isNull() ? null : new BigDecimal(result.asText()));
    }
}
