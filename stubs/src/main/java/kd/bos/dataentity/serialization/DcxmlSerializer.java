/*
 * Stand-in for the data-entity layer's DcxmlSerializer: reads data entities from dcxml documents
 * and writes them back, through their entity types and the binder.
 *
 * The document: an entity is an element named after its type, holding one element per property.
 * A simple property holds its value as text. A collection property holds one element per item,
 * each named after the item's type. A complex property holds one element named after the value's
 * type, or the value's properties directly. A multi-language text holds either plain text, which
 * is the text of the binder's language (LCId), or one element per language, where "resId" names
 * the resource as "resName.resourceId". An element that names no property goes to the binder.
 * For example:
 *   <ExtPackages><Packages><ExtPackage><Number>ar</Number></ExtPackage></Packages></ExtPackages>
 *
 * Values are put into simple properties through the binder's read actions. An entity that
 * supports initialization is read between beginInit and endInit. Reading onto a base object
 * updates it: collection items are matched by primary key (by position when the item type has
 * none), and with "only locale value" only multi-language texts are read. Writing leaves out
 * empty values, values equal to the property's default and, with a base, values equal to the
 * base's; texts are written in the binder's language unless full locale values are asked for.
 */
package kd.bos.dataentity.serialization;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.lang.Lang;

public class DcxmlSerializer {
    private static final String RES_ID = "resId";

    private DcBinder binder;
    private boolean onlyLocaleValue;
    private boolean localeValueFull;
    private boolean indent;
    private boolean newlines;
    private boolean ignoreTrimText;
    private boolean overlay;

    public DcxmlSerializer(Iterable<IDataEntityType> types) {
        this(new ListDcxmlBinder(false, types));
    }

    public DcxmlSerializer(DcBinder binder) {
        this.binder = binder;
    }

    public DcBinder getBinder() {
        return binder;
    }

    public void setBinder(DcBinder binder) {
        this.binder = binder;
    }

    public void setOnlyLocaleVale(boolean onlyLocaleValue) {
        this.onlyLocaleValue = onlyLocaleValue;
    }

    public void setIsLocaleValueFull(boolean localeValueFull) {
        this.localeValueFull = localeValueFull;
    }

    public void setIndent(boolean indent) {
        this.indent = indent;
    }

    public void setNewlines(boolean newlines) {
        this.newlines = newlines;
    }

    /** Keeps the spaces around texts as they are. */
    public void setIgnoreTrimText(boolean ignoreTrimText) {
        this.ignoreTrimText = ignoreTrimText;
    }

    public <T> T deserialize(URL url, Object base) {
        try {
            return deserialize(SAXReader.createDefault().read(url), base);
        } catch (DocumentException e) {
            throw new IllegalArgumentException("cannot read " + url, e);
        }
    }

    public <T> T deserializeFromString(String xml, Object base) {
        try {
            return deserialize(SAXReader.createDefault().read(new StringReader(xml)), base);
        } catch (DocumentException e) {
            throw new IllegalArgumentException("cannot read dcxml", e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T deserialize(Document document, Object base) {
        Element root = document.getRootElement();
        IDataEntityType type = bindType(root, base == null ? null : typeOf(base));
        if (type == null) {
            throw new IllegalArgumentException("no entity type for element " + root.getName());
        }
        overlay = base != null;
        return (T) readEntity(root, type, base);
    }

    private IDataEntityType bindType(Element element, IDataEntityType declared) {
        Map<String, String> attributes = new LinkedHashMap<>();
        for (Attribute attribute : element.attributes()) {
            attributes.put(attribute.getName(), attribute.getValue());
        }
        IDataEntityType type = binder.tryBindToType(element.getName(), attributes);
        if (type == null && declared != null && declared.getName().equalsIgnoreCase(element.getName())) {
            type = declared;
        }
        return type;
    }

    private static IDataEntityType typeOf(Object entity) {
        return entity instanceof DynamicObject ? ((DynamicObject) entity).getDynamicObjectType()
                : OrmUtils.getDataEntityType(entity.getClass());
    }

    private static IDataEntityProperty findProperty(IDataEntityType type, String name) {
        for (IDataEntityProperty property : type.getProperties()) {
            if (property.getName() != null && property.getName().equalsIgnoreCase(name)) {
                return property;
            }
        }
        return null;
    }

    private Object readEntity(Element element, IDataEntityType type, Object entity) {
        if (entity == null) {
            entity = type.createInstance();
        }
        if (entity instanceof ISupportInitialize) {
            ((ISupportInitialize) entity).beginInit();
        }
        for (Element child : element.elements()) {
            IDataEntityProperty property = findProperty(type, child.getName());
            if (property instanceof ICollectionProperty) {
                readCollection((ICollectionProperty) property, child, entity);
            } else if (property instanceof IComplexProperty) {
                readComplex((IComplexProperty) property, child, entity);
            } else if (property instanceof ISimpleProperty) {
                readSimple((ISimpleProperty) property, child, entity);
            } else {
                binder.readCustomJsonProperty(new AbstractMap.SimpleEntry<>(child.getName(), jsonValue(child)), entity);
            }
        }
        if (entity instanceof ISupportInitialize) {
            ((ISupportInitialize) entity).endInit();
        }
        return entity;
    }

    /** The element's text, or a map of its child elements. */
    private Object jsonValue(Element element) {
        if (element.elements().isEmpty()) {
            return ignoreTrimText ? element.getText() : element.getTextTrim();
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Element child : element.elements()) {
            map.put(child.getName(), jsonValue(child));
        }
        return map;
    }

    private static boolean isLocale(Class<?> type) {
        return LocaleString.class.isAssignableFrom(type) || type == ILocaleString.class;
    }

    private void readSimple(ISimpleProperty property, Element element, Object entity) {
        if (binder.readSimpleProperty(property, element, entity)) {
            return;
        }
        boolean locale = isLocale(property.getPropertyType());
        if (onlyLocaleValue && !locale) {
            return;
        }
        Object value = jsonValue(element);
        if (locale) {
            if (value instanceof String) {
                Map<String, Object> texts = new LinkedHashMap<>();
                texts.put(binder.getLCId() != null ? binder.getLCId() : Lang.get().name(), value);
                value = texts;
            }
            binder.bindLocaleReadAction(this::setLocaleValue).apply(property, value, entity);
        } else {
            binder.bindJSONReadAction(property.getPropertyType(), DcxmlSerializer::setValue).apply(property, value, entity);
        }
    }

    private static void setValue(ISimpleProperty property, Object value, Object entity) {
        Object converted = convert(value, property.getPropertyType());
        if (converted != null || value == null) {
            property.setValue(entity, converted);
        }
    }

    private void setLocaleValue(ISimpleProperty property, Object value, Object entity) {
        if (!(value instanceof Map)) {
            return;
        }
        Object current = property.getValue(entity);
        ILocaleString text;
        if (current instanceof ILocaleString) {
            text = (ILocaleString) current;
        } else {
            LocaleString created = new LocaleString();
            created.setResourceProvider(binder.getResourceProvider());
            property.setValue(entity, created);
            text = created;
        }
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            String key = String.valueOf(entry.getKey());
            String item = entry.getValue() == null ? null : entry.getValue().toString();
            if (RES_ID.equals(key)) {
                String[] parts = item == null ? new String[0] : item.split("\\.", 2);
                if (parts.length == 2 && text instanceof LocaleString) {
                    ((LocaleString) text).setResName(parts[0]);
                    ((LocaleString) text).setResourceId(parts[1]);
                }
            } else {
                text.setItem(key, item);
            }
        }
    }

    /** The text converted to the type; null when it does not convert (an empty number). */
    private static Object convert(Object value, Class<?> type) {
        if (!(value instanceof String) || type.isInstance(value) && type != Object.class) {
            return value;
        }
        String text = ((String) value).trim();
        if (type == Object.class) {
            return value;
        }
        if (text.isEmpty()) {
            return null;
        }
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(text);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(text);
        } else if (type == short.class || type == Short.class) {
            return Short.valueOf(text);
        } else if (type == boolean.class || type == Boolean.class) {
            return "1".equals(text) || Boolean.parseBoolean(text);
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(text);
        } else if (type == float.class || type == Float.class) {
            return Float.valueOf(text);
        } else if (type == BigDecimal.class) {
            return new BigDecimal(text);
        } else if (type == BigInteger.class) {
            return new BigInteger(text);
        } else if (type == char.class || type == Character.class) {
            return text.charAt(0);
        } else if (type.isEnum()) {
            for (Object constant : type.getEnumConstants()) {
                if (((Enum<?>) constant).name().equalsIgnoreCase(text)) {
                    return constant;
                }
            }
            return type.getEnumConstants()[Integer.parseInt(text)];
        } else if (Date.class.isAssignableFrom(type)) {
            return new Date(java.time.Instant.parse(text).toEpochMilli());
        }
        throw new IllegalArgumentException("cannot read " + type.getName() + " from text");
    }

    @SuppressWarnings("unchecked")
    private void readCollection(ICollectionProperty property, Element element, Object entity) {
        Object current = property.getValue(entity);
        if (current == null) {
            current = new ArrayList<>();
            property.setValue(entity, current);
        }
        Collection<Object> items = (Collection<Object>) current;
        List<Object> before = new ArrayList<>(items);
        int position = 0;
        for (Element child : element.elements()) {
            IDataEntityType itemType = bindType(child, property.getItemType());
            if (itemType == null) {
                continue;
            }
            Object existing = overlay ? match(before, itemType, child, position) : null;
            position++;
            if (existing != null) {
                readEntity(child, itemType, existing);
            } else if (!onlyLocaleValue) {
                items.add(readEntity(child, itemType, null));
            }
        }
    }

    private Object match(List<Object> items, IDataEntityType itemType, Element element, int position) {
        ISimpleProperty pk = itemType.getPrimaryKey();
        if (pk == null) {
            return position < items.size() ? items.get(position) : null;
        }
        for (Element child : element.elements()) {
            if (child.getName().equalsIgnoreCase(pk.getName())) {
                String key = child.getTextTrim();
                for (Object item : items) {
                    if (typeOf(item) == itemType && key.equals(String.valueOf(pk.getValue(item)))) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    private void readComplex(IComplexProperty property, Element element, Object entity) {
        Object current = property.getValue(entity);
        List<Element> children = element.elements();
        IDataEntityType type = children.size() == 1 ? binder.tryBindToType(children.get(0).getName(), Map.of()) : null;
        Element source = type != null ? children.get(0) : element;
        if (type == null) {
            type = property.getComplexType();
        }
        if (type == null || (onlyLocaleValue && current == null)) {
            return;
        }
        Object target = current != null && typeOf(current) == type ? current : null;
        Object value = readEntity(source, type, target);
        if (value != current) {
            property.setValue(entity, value);
        }
    }

    public String serializeToString(Object entity, Object base) {
        Document document = DocumentHelper.createDocument();
        writeEntity(document, entity, base);
        OutputFormat format = indent || newlines ? OutputFormat.createPrettyPrint() : OutputFormat.createCompactFormat();
        format.setNewlines(newlines);
        if (!indent) {
            format.setIndent(false);
        }
        format.setTrimText(!ignoreTrimText);
        format.setSuppressDeclaration(true);
        StringWriter out = new StringWriter();
        try {
            XMLWriter writer = new XMLWriter(out, format);
            writer.write(document);
            writer.flush();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toString().trim();
    }

    private void writeEntity(org.dom4j.Branch parent, Object entity, Object base) {
        IDataEntityType type = typeOf(entity);
        Element element = parent.addElement(type.getName());
        for (IDataEntityProperty property : type.getProperties()) {
            Object value = property.getValue(entity);
            if (value == null) {
                continue;
            }
            if (property instanceof ICollectionProperty) {
                Collection<?> items = (Collection<?>) value;
                if (!items.isEmpty()) {
                    Element list = element.addElement(property.getName());
                    for (Object item : items) {
                        writeEntity(list, item, null);
                    }
                }
            } else if (property instanceof IComplexProperty) {
                writeEntity(element.addElement(property.getName()), value, null);
            } else if (value instanceof ILocaleString) {
                writeLocale(element, property.getName(), (ILocaleString) value, base == null ? null : property.getValue(base));
            } else {
                String text = text(value);
                Object baseValue = base == null ? null : property.getValue(base);
                if (!text.equals(OrmUtils.getDefaultValueText(property))
                        && (baseValue == null || !text.equals(text(baseValue)))) {
                    writeValue(element, property.getName(), value);
                }
            }
        }
        Map<String, Object> custom = new LinkedHashMap<>();
        binder.writeCustomJsonProperties(custom, entity, base);
        for (Map.Entry<String, Object> entry : custom.entrySet()) {
            if (entry.getValue() != null) {
                writeValue(element, entry.getKey(), entry.getValue());
            }
        }
    }

    private void writeLocale(Element parent, String name, ILocaleString value, Object baseValue) {
        if (localeValueFull) {
            if (value.isEmpty() || value.equals(baseValue)) {
                return;
            }
            Element element = parent.addElement(name);
            if (value instanceof LocaleString && ((LocaleString) value).getResourceId() != null) {
                LocaleString text = (LocaleString) value;
                element.addElement(RES_ID).setText((text.getResName() == null ? "" : text.getResName() + ".") + text.getResourceId());
            }
            for (Map.Entry<String, String> entry : value.entrySet()) {
                if (entry.getValue() != null) {
                    element.addElement(entry.getKey()).setText(entry.getValue());
                }
            }
        } else {
            String lang = binder.getLCId() != null ? binder.getLCId() : Lang.get().name();
            String text = value.get(lang);
            Object baseText = baseValue instanceof ILocaleString ? ((ILocaleString) baseValue).get(lang) : null;
            if (text != null && !text.equals(baseText)) {
                parent.addElement(name).setText(text);
            }
        }
    }

    private static void writeValue(Element parent, String name, Object value) {
        Element element = parent.addElement(name);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (entry.getValue() != null) {
                    writeValue(element, String.valueOf(entry.getKey()), entry.getValue());
                }
            }
        } else {
            element.setText(text(value));
        }
    }

    private static String text(Object value) {
        if (value instanceof Date) {
            return ((Date) value).toInstant().toString();
        } else if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        } else if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return String.valueOf(value);
    }
}
