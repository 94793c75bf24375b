/*
 * Holds the ExtPackage entries deserialized from one XML resource, together with the time the
 * holder was created, so callers can tell when it is stale. load finds the resource through the
 * class loader and parses it with a SAXReader. It then substitutes locale variables for the fixed
 * zh_CN locale and deserializes the document with a DcxmlSerializer built from the two entity
 * types registered once when the class initializes. It returns null rather than throwing when the
 * resource is absent or any step fails.
 */
package kd.bos.consts;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.utils.LocaleBuildUtils;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

/**
 * CN:扩展包
 * 
 *
 */
public class ExtPackages {
	private static final Log log = LogFactory.getLog(ExtPackages.class);
	/**
	 * 10 × 60 × 60 × 1000 = 36,000,000 ms, i.e. 10 hours.
	 */
	private static final long OVERTIME = 10l * 60l * 60l * 1000l;

	private static List<IDataEntityType> dts = new ArrayList<IDataEntityType>();
	static {
		dts.add(OrmUtils.getDataEntityType(ExtPackages.class));
		dts.add(OrmUtils.getDataEntityType(ExtPackage.class));
	}

	private List<ExtPackage> packages = new ArrayList<ExtPackage>(4);
	/**
	 * Set at construction. isOverTime is true only when strictly more than OVERTIME has passed
	 * since then.
	 */
	private long createTime = System.currentTimeMillis();

	@CollectionPropertyAttribute(collectionItemPropertyType = ExtPackage.class)
	public List<ExtPackage> getPackages() {
		return packages;
	}

	public void setPackages(List<ExtPackage> packages) {
		this.packages = packages;
	}

	public boolean isOverTime() {
		return Long.compare(System.currentTimeMillis() - createTime, OVERTIME) > 0;
	}

	@Override
	public String toString() {
		// A null list gives an empty string, while an empty list gives "[]". Null entries are
		// skipped.
		if (packages == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		for (int i = 0; i < packages.size(); i++) {
			ExtPackage extPackage = packages.get(i);
			if (extPackage != null) {
				if (i > 0) {
					sb.append(",");
				}
				sb.append(extPackage.getNumber());
			}
		}
		sb.append("]");
		return sb.toString();
	}

	public static ExtPackages load(String xmlFileName) {
		URL url = ExtPackages.class.getClassLoader().getResource(xmlFileName);
		if (null == url) {
			log.info(xmlFileName + ": null");
			return null;
		}
		try {
			DcxmlSerializer ser = new DcxmlSerializer(dts);
			// CN:国际化
			String langStr = "zh_CN";
			ser.getBinder().setLCId(langStr);
			SAXReader xmlReader = LocaleBuildUtils.getSaxReader();
			Document document = xmlReader.read(url);
			LocaleBuildUtils.replaceLocaleVars(xmlFileName, document, langStr);
			// Any exception from parsing, locale replacement or deserialization is caught below
			// and turns into a null result.
			ExtPackages extPackages = (ExtPackages) ser.deserialize(document, null);
			log.info(xmlFileName + ": " + extPackages.toString());
			return extPackages;
		} catch (Exception e) {
			log.error(xmlFileName, e);
			return null;
		}
	}
}
