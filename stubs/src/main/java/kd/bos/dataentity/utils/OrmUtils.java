/*
 * Stand-in for the data-entity layer's OrmUtils: the data-entity type of a plain class, read from
 * its annotated getters. A getter marked SimplePropertyAttribute, ComplexPropertyAttribute or
 * CollectionPropertyAttribute (on the class or an ancestor) is a property; its name is the
 * attribute's name, or the getter's name without "get"/"is". Values are read through the getter
 * and written through the matching setter. The type's name is the class's simple name; its alias
 * and the primary key come from DataEntityTypeAttribute and isPrimaryKey.
 */
package kd.bos.dataentity.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public final class OrmUtils {
    private static final Map<Class<?>, IDataEntityType> TYPES = new ConcurrentHashMap<>();

    private OrmUtils() {
    }

    public static IDataEntityType getDataEntityType(Class<?> type) {
        IDataEntityType dt = TYPES.get(type);
        if (dt == null) {
            dt = new ClrType(type);
            IDataEntityType old = TYPES.putIfAbsent(type, dt);
            if (old != null) {
                dt = old;
            }
        }
        return dt;
    }

    /** The default value of a property as text (DefaultValueAttribute, or a dynamic property's). */
    public static String getDefaultValueText(IDataEntityProperty property) {
        if (property instanceof ClrProperty) {
            return ((ClrProperty) property).defaultText;
        }
        if (property instanceof DynamicProperty && ((DynamicProperty) property).getDefaultValue() != null) {
            return String.valueOf(((DynamicProperty) property).getDefaultValue());
        }
        return null;
    }

    private static final class ClrType implements IDataEntityType {
        private final Class<?> type;
        private final String alias;
        private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection(this);

        ClrType(Class<?> type) {
            this.type = type;
            DataEntityTypeAttribute attr = type.getAnnotation(DataEntityTypeAttribute.class);
            this.alias = attr == null || attr.tableName().isEmpty() ? null : attr.tableName();
            List<Class<?>> chain = new ArrayList<>();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                chain.add(0, c);
            }
            Map<String, ClrProperty> props = new LinkedHashMap<>();
            for (Class<?> c : chain) {
                Method[] methods = c.getDeclaredMethods();
                Arrays.sort(methods, Comparator.comparing(Method::getName));
                for (Method getter : methods) {
                    if (getter.getParameterCount() != 0 || Modifier.isStatic(getter.getModifiers())
                            || getter.isSynthetic() || getter.isBridge()) {
                        continue;
                    }
                    ClrProperty prop = create(getter);
                    if (prop != null) {
                        ClrProperty old = props.get(prop.getName());
                        prop.ordinal = old == null ? props.size() : old.ordinal;
                        props.put(prop.getName(), prop);
                    }
                }
            }
            for (ClrProperty prop : props.values()) {
                prop.parent = this;
                properties.add(prop);
            }
        }

        private ClrProperty create(Method getter) {
            SimplePropertyAttribute simple = getter.getAnnotation(SimplePropertyAttribute.class);
            ComplexPropertyAttribute complex = getter.getAnnotation(ComplexPropertyAttribute.class);
            CollectionPropertyAttribute collection = getter.getAnnotation(CollectionPropertyAttribute.class);
            ClrProperty prop;
            String name;
            if (simple != null) {
                ClrSimpleProperty sp = new ClrSimpleProperty();
                sp.primaryKey = simple.isPrimaryKey();
                sp.dbType = simple.dbType();
                sp.alias = simple.alias().isEmpty() ? null : simple.alias();
                sp.dbIgnore = simple.isDbIgnore();
                prop = sp;
                name = simple.name();
            } else if (complex != null) {
                prop = new ClrComplexProperty();
                name = complex.name();
            } else if (collection != null) {
                ClrCollectionProperty cp = new ClrCollectionProperty();
                cp.itemClass = collection.collectionItemPropertyType() == Object.class ? null
                        : collection.collectionItemPropertyType();
                prop = cp;
                name = collection.name();
            } else {
                return null;
            }
            String base = getter.getName();
            if (base.startsWith("get") && base.length() > 3) {
                base = base.substring(3);
            } else if (base.startsWith("is") && base.length() > 2) {
                base = base.substring(2);
            }
            prop.name = name.isEmpty() ? base : name;
            getter.setAccessible(true);
            prop.getter = getter;
            prop.setter = findSetter(type, "set" + base, getter.getReturnType());
            DefaultValueAttribute def = getter.getAnnotation(DefaultValueAttribute.class);
            prop.defaultText = def == null ? null : def.value();
            return prop;
        }

        private static Method findSetter(Class<?> type, String name, Class<?> valueType) {
            Method found = null;
            for (Class<?> c = type; c != null; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    if (m.getName().equals(name) && m.getParameterCount() == 1
                            && m.getParameterTypes()[0].isAssignableFrom(valueType)) {
                        if (found == null || m.getParameterTypes()[0] == valueType) {
                            found = m;
                        }
                    }
                }
                if (found != null) {
                    found.setAccessible(true);
                    return found;
                }
            }
            return null;
        }

        @Override
        public String getName() {
            return type.getSimpleName();
        }

        @Override
        public String getAlias() {
            return alias;
        }

        @Override
        public String getExtendName() {
            return getName();
        }

        @Override
        public LocaleString getDisplayName() {
            return null;
        }

        @Override
        public IDataEntityType getParent() {
            return null;
        }

        @Override
        public DataEntityPropertyCollection getProperties() {
            return properties;
        }

        @Override
        public ISimpleProperty getPrimaryKey() {
            for (IDataEntityProperty prop : properties) {
                if (prop instanceof ISimpleProperty && ((ISimpleProperty) prop).isPrimaryKey()) {
                    return (ISimpleProperty) prop;
                }
            }
            return null;
        }

        @Override
        public boolean isDbIgnore() {
            return alias == null;
        }

        @Override
        public Object createInstance() {
            try {
                java.lang.reflect.Constructor<?> ctor = type.getDeclaredConstructor();
                ctor.setAccessible(true);
                return ctor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + type.getName(), e);
            }
        }

        @Override
        public String toPlainString() {
            return "{class=" + type.getName() + ", properties=" + properties.size() + "}";
        }

        @Override
        public String toString() {
            return getName();
        }
    }

    private abstract static class ClrProperty implements IDataEntityProperty {
        String name;
        String alias;
        boolean dbIgnore;
        String defaultText;
        Method getter;
        Method setter;
        IDataEntityType parent;
        int ordinal;

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getAlias() {
            return alias;
        }

        @Override
        public LocaleString getDisplayName() {
            return null;
        }

        @Override
        public IDataEntityType getParent() {
            return parent;
        }

        @Override
        public int getOrdinal() {
            return ordinal;
        }

        @Override
        public Class<?> getPropertyType() {
            return getter.getReturnType();
        }

        @Override
        public boolean isDbIgnore() {
            return dbIgnore;
        }

        @Override
        public boolean isEnableNull() {
            return false;
        }

        @Override
        public Object getValue(Object dataEntity) {
            return invoke(getter, dataEntity);
        }

        @Override
        public Object getValueFast(Object dataEntity) {
            return getValue(dataEntity);
        }

        @Override
        public void setValue(Object dataEntity, Object value) {
            if (setter == null) {
                throw new UnsupportedOperationException(parent.getName() + "." + name + " has no setter");
            }
            invoke(setter, dataEntity, value);
        }

        private static Object invoke(Method method, Object target, Object... args) {
            try {
                return method.invoke(target, args);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public String toPlainString() {
            return "{class=" + getClass().getSimpleName() + ", name=" + name + "}";
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private static final class ClrSimpleProperty extends ClrProperty implements ISimpleProperty {
        boolean primaryKey;
        int dbType;

        @Override
        public boolean isPrimaryKey() {
            return primaryKey;
        }

        @Override
        public int getDbType() {
            return dbType;
        }

        @Override
        public boolean isEncrypt() {
            return false;
        }
    }

    private static final class ClrComplexProperty extends ClrProperty implements IComplexProperty {
        @Override
        public IDataEntityType getComplexType() {
            return getDataEntityType(getter.getReturnType());
        }
    }

    private static final class ClrCollectionProperty extends ClrProperty implements ICollectionProperty {
        Class<?> itemClass;

        @Override
        public IDataEntityType getItemType() {
            return itemClass == null ? null : getDataEntityType(itemClass);
        }
    }
}
