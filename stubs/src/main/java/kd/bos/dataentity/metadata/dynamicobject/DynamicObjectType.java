/*
 * Stand-in for the data-entity layer's DynamicObjectType: a data-entity type whose properties are
 * defined at run time. Its instances are DynamicObjects. Adding a multi-language property also
 * adds a column for it to the type's locale collection, which is created on the first such
 * property with the primary key and locale id properties the subclass supplies. clone() copies
 * the properties and the types of the collections under them.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ILocaleProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType, Cloneable, Serializable {
    private static final long serialVersionUID = 1L;
    static final String LOCALE_PROPERTY_NAME = "multilanguagetext";

    private String name;
    private String alias;
    private LocaleString displayName;
    private String extendName;
    private String dbRouteKey;
    private String cacheFlag;
    private boolean unmodifiable;
    private IDataEntityType parent;
    private DataEntityPropertyCollection properties = new PropertyList(this);
    private transient Object dataEntityReferenceSchema;

    public DynamicObjectType() {
    }

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    @SimplePropertyAttribute
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    @SimplePropertyAttribute
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    @SimplePropertyAttribute
    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    @SimplePropertyAttribute
    public String getDBRouteKey() {
        return dbRouteKey;
    }

    public void setDBRouteKey(String dbRouteKey) {
        this.dbRouteKey = dbRouteKey;
    }

    /** The name that tells a trimmed copy from the full type; the name when none is set. */
    @Override
    public String getExtendName() {
        return extendName == null ? name : extendName;
    }

    public void setExtendName(String extendName) {
        this.extendName = extendName;
    }

    public String getCacheFlag() {
        return cacheFlag;
    }

    public void setCacheFlag(String cacheFlag) {
        this.cacheFlag = cacheFlag;
    }

    /** The version of the metadata the type was built from; a plain dynamic type has none. */
    public String getVersion() {
        return null;
    }

    /** The ORM's schema of the references loaded with the type's data. */
    public void setDataEntityReferenceSchema(Object dataEntityReferenceSchema) {
        this.dataEntityReferenceSchema = dataEntityReferenceSchema;
    }

    public boolean isUnmodifiable() {
        return unmodifiable;
    }

    public void setUnmodifiable(boolean unmodifiable) {
        this.unmodifiable = unmodifiable;
    }

    @Override
    public boolean isDbIgnore() {
        return false;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    @Override
    @CollectionPropertyAttribute(collectionItemPropertyType = DynamicProperty.class)
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        IDataEntityProperty property = properties.get(name);
        return property instanceof DynamicProperty ? (DynamicProperty) property : null;
    }

    public void addProperty(DynamicProperty prop) {
        properties.add(prop);
    }

    public void registerSimpleProperty(DynamicSimpleProperty prop) {
        addProperty(prop);
    }

    public void registerComplexProperty(DynamicComplexProperty prop) {
        addProperty(prop);
    }

    /** Replaces the property list; the properties get new ordinals in the order given. */
    protected void resetProperties(List<IDataEntityProperty> newProperties) {
        PropertyList list = new PropertyList(this);
        list.copying = true;
        for (IDataEntityProperty property : newProperties) {
            list.add(property);
        }
        list.copying = false;
        properties = list;
    }

    @Override
    public ISimpleProperty getPrimaryKey() {
        for (IDataEntityProperty property : properties) {
            if (property instanceof ISimpleProperty && ((ISimpleProperty) property).isPrimaryKey()) {
                return (ISimpleProperty) property;
            }
        }
        return null;
    }

    /** The collection of per-language rows, or null when the type has no multi-language text. */
    public DynamicLocaleProperty getLocaleProperty() {
        for (IDataEntityProperty property : properties) {
            if (property instanceof DynamicLocaleProperty) {
                return (DynamicLocaleProperty) property;
            }
        }
        return null;
    }

    protected DynamicSimpleProperty createLocaleTypePkProperty() {
        return new DynamicSimpleProperty();
    }

    protected DynamicSimpleProperty createLocaleTypeLocaleProperty() {
        return new DynamicSimpleProperty();
    }

    private void addLocaleColumn(DynamicProperty localeProp) {
        DynamicLocaleProperty localeProperty = getLocaleProperty();
        if (localeProperty == null) {
            DynamicObjectType itemType = new DynamicObjectType(name + "_l");
            itemType.setAlias(alias == null ? null : alias + "_l");
            DynamicSimpleProperty pk = createLocaleTypePkProperty();
            pk.setName("pkid");
            pk.setAlias("fpkid");
            pk.setPrimaryKey(true);
            itemType.addProperty(pk);
            DynamicSimpleProperty localeId = createLocaleTypeLocaleProperty();
            localeId.setName("localeid");
            localeId.setAlias("flocaleid");
            itemType.addProperty(localeId);
            localeProperty = new DynamicLocaleProperty(LOCALE_PROPERTY_NAME, itemType);
            properties.add(localeProperty);
        }
        DynamicObjectType itemType = localeProperty.getDynamicCollectionItemPropertyType();
        if (itemType.getProperty(localeProp.getName()) == null) {
            DynamicSimpleProperty column = new DynamicSimpleProperty(localeProp.getName(), String.class, null);
            column.setAlias(localeProp.rawAlias());
            itemType.addProperty(column);
        }
    }

    /** The class of the type's instances. */
    public Class<?> getClrType() {
        return DynamicObject.class;
    }

    @Override
    public Object createInstance() {
        return new DynamicObject(this);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        DynamicObjectType copy = (DynamicObjectType) super.clone();
        PropertyList list = new PropertyList(copy);
        list.copying = true;
        for (IDataEntityProperty property : properties) {
            list.add(property instanceof DynamicProperty ? ((DynamicProperty) property).cloneRaw() : property);
        }
        list.copying = false;
        copy.properties = list;
        for (IDataEntityProperty property : list) {
            if (property instanceof DynamicProperty) {
                ((DynamicProperty) property).afterClone();
            }
        }
        copy.afterClone();
        return copy;
    }

    /** Runs on a copy once its properties are copied. */
    protected void afterClone() {
    }

    @Override
    public String toPlainString() {
        return "{class=" + getClass().getName() + ", name=" + name + ", alias=" + alias + ", extendName="
                + extendName + ", properties=" + properties.size() + "}";
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * The property list of a dynamic type: a multi-language property also gets its locale column,
     * unless the list is being filled with properties that already have theirs.
     */
    private static final class PropertyList extends DataEntityPropertyCollection {
        private static final long serialVersionUID = 1L;
        private final DynamicObjectType owner;
        private transient boolean copying;

        PropertyList(DynamicObjectType owner) {
            super(owner);
            this.owner = owner;
        }

        @Override
        protected void afterAdd(IDataEntityProperty property) {
            if (!copying && property instanceof ILocaleProperty && property instanceof DynamicProperty
                    && !(property instanceof DynamicLocaleProperty)) {
                owner.addLocaleColumn((DynamicProperty) property);
            }
        }
    }
}
