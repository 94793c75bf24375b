/*
 * Helpers for reading the module's multi-language XML resources. getSaxReader gives a reader that
 * does not resolve external entities. replaceLocaleVars replaces each ${key} in the document's
 * texts and attribute values with the key's text for the language, taken from the properties
 * resource named after the XML file and the language: "FunctionTypes.xml" and "en_US" read
 * "FunctionTypes_en_US.properties" (UTF-8). Keys the resource lacks, or a missing resource, leave
 * the text as it is.
 */
package kd.bos.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

public final class LocaleBuildUtils {

	private static final Pattern VAR = Pattern.compile("\\$\\{([^}]+)}");

	private LocaleBuildUtils() {

	}

	public static SAXReader getSaxReader() {
		return SAXReader.createDefault();
	}

	public static void replaceLocaleVars(String fileName, Document document, String lang) {
		String name = fileName.substring(fileName.lastIndexOf('/') + 1);
		if (name.endsWith(".xml")) {
			name = name.substring(0, name.length() - 4);
		}
		Properties texts = new Properties();
		try (InputStream in = LocaleBuildUtils.class.getClassLoader().getResourceAsStream(name + "_" + lang + ".properties")) {
			if (in == null) {
				return;
			}
			texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		replace(document.getRootElement(), texts);
	}

	private static void replace(Element element, Properties texts) {
		for (Attribute attribute : element.attributes()) {
			attribute.setValue(replace(attribute.getValue(), texts));
		}
		for (Node node : element.content()) {
			if (node instanceof Element) {
				replace((Element) node, texts);
			} else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
				node.setText(replace(node.getText(), texts));
			}
		}
	}

	private static String replace(String text, Properties texts) {
		Matcher m = VAR.matcher(text);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(texts.getProperty(m.group(1), m.group())));
		}
		return m.appendTail(sb).toString();
	}
}
