/*
 * Stand-in for the platform's converter of metadata language texts kept in the older XML form.
 * It reads a form's XML rows for a locale (and its "_J" rows, which come after and so win) from
 * T_META_FORMDESIGN_L and T_META_ENTITYDESIGN_L and turns each into the JSON form: a map of
 * resource key to text. In the XML a text is the content of an element without child elements;
 * its key is the app number, the form's clear id and the names of the elements below the root
 * that lead to it, joined by dots: in app "app1", form "f1" gives for
 * <form><name>Bill</name><billno><name>No.</name></billno></form> the keys "app1.f1.name" and
 * "app1.f1.billno.name".
 */
package kd.bos.metadata.lang;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.meta.resource.MetaLangResObject;

public class LangXmlToJson {

    /** Form id to its converted rows; empty when the form has no XML row for the locale. */
    public Map<String, List<MetaLangResObject>> readLangXmlToJson(String appNumber, String formId, String localeId) {
        String prefix = appNumber + "." + formId.replace("=", "_").replace("+", "_1_").replace("/", "_2_");
        List<MetaLangResObject> rows = new ArrayList<>();
        for (String table : new String[] {"T_META_FORMDESIGN_L", "T_META_ENTITYDESIGN_L"}) {
            DB.query(DBRoute.meta, "select A.FISV, A.FINHERITPATH, B.FLOCALEID, B.FDATA from T_META_FORMDESIGN A inner join "
                    + table + " B on A.FID = B.FID where A.FID = ? and B.FLOCALEID in (?, ?) order by B.FLOCALEID",
                    new Object[] {formId, localeId, localeId + "_J"}, rs -> {
                while (rs.next()) {
                    String data = rs.getString(4);
                    if (data != null && data.trim().startsWith("<")) {
                        Map<String, String> texts = new LinkedHashMap<>();
                        collect(parse(data), prefix, texts);
                        MetaLangResObject row = new MetaLangResObject();
                        row.setIsv(rs.getString(1));
                        row.setInheritPath(rs.getString(2));
                        row.setLocaleId(localeId);
                        row.setData(SerializationUtils.toJsonString(texts));
                        rows.add(row);
                    }
                }
                return null;
            });
        }
        return rows.isEmpty() ? Collections.emptyMap() : Collections.singletonMap(formId, rows);
    }

    private static void collect(Element element, String key, Map<String, String> texts) {
        boolean leaf = true;
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                leaf = false;
                collect((Element) child, key + "." + child.getNodeName(), texts);
            }
        }
        if (leaf && element.getParentNode() != element.getOwnerDocument()) {
            texts.put(key, element.getTextContent());
        }
    }

    private static Element parse(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("Language XML that does not parse: " + xml, e);
        }
    }
}
