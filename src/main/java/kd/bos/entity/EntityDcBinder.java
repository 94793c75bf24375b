/*
 * Binds metadata JSON to entity types and adds entity-specific reading and writing rules on top of
 * DcBinder. Element names are resolved through EntityItemTypes, and dotted names can also be
 * resolved by registering the class itself. Read actions for Object-typed properties are wrapped
 * so that a multilingual text property's default value becomes a LocaleString. Locale values are
 * read from JSON maps into LocaleString or CombineLocaleString, and DynamicProperty custom
 * properties are carried in both directions. The resource provider set in the constructor is
 * handed to the locale strings the binder creates.
 */
package kd.bos.entity;

import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.IMetadataResourceProvider;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.serialization.ISetJsonValueAction;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.meta.resource.CombineLocaleString;
import kd.bos.entity.meta.resource.MetadataResourceFactory;
import kd.bos.entity.property.MuliLangTextProp;

class EntityDcBinder extends DcBinder
{
    EntityDcBinder()
    {
        IMetadataResourceProvider provider = MetadataResourceFactory.getResourceProvider();
        this.setResourceProvider(provider);
    }

    public IDataEntityType tryBindToType(String elementName, Map<String, String> attributes)
    {
        // Registered item types take precedence. Only a name containing a dot is tried as a class
        // name, and any other unregistered name yields null.
        IDataEntityType ret = EntityItemTypes.getDataEntityType(elementName);
        // EntityItemTypes中找不到时，按全类名注册并获取实体类型
        if (ret == null && elementName.contains("."))
        {
            Class<?> clazz = TypesContainer.getOrRegister(elementName);
            if (null != clazz)
            {
                ret = OrmUtils.getDataEntityType(clazz);
            }
        }
        return ret;
    }

    @Override
    public ISetJsonValueAction bindJSONReadAction(Class<?> dataType, ISetJsonValueAction defaultAction)
    {
        // Only properties declared exactly as Object are wrapped; every other type keeps the base
        // binding.
        if (Object.class == dataType)
        {
            return new ObjectJsonReadActionWarpper(defaultAction);
        }
        else
        {
            return super.bindJSONReadAction(dataType, defaultAction);
        }
    }

    public ISetJsonValueAction bindLocaleReadAction(final ISetJsonValueAction defaultAction)
    {
        return new ISetJsonValueAction()
        {
            @Override
            public void apply(ISimpleProperty sp, Object jValue, Object obj)
            {
                // A JSON value that is not a map is ignored and leaves the property unchanged.
                Map<String, String> values = (Map<String, String>) (jValue instanceof Map<?, ?> ? jValue : null);
                if (values != null)
                {
                    // A non-null resKDStr entry selects CombineLocaleString. The choice only
                    // matters when the property has no value yet, because an existing value is
                    // reused and filled.
                    boolean isCombined = values.get("resKDStr") != null;

                    LocaleString val = (LocaleString)sp.getValue(obj);
                    if (val == null)
                    {
                        IMetadataResourceProvider resourceProvider = getResourceProvider();

                        if(isCombined)
                        {
                            val = new CombineLocaleString();
                        }
                        else
                        {
                            val = new LocaleString();
                        }
                        val.setResourceProvider(resourceProvider);
                        sp.setValue(obj, val);
                    }

                    for (Map.Entry<String, String> entry : values.entrySet())
                    {
                        if (entry.getKey().equals("resId"))
                        {
                            String resId = entry.getValue();
                            if (resId != null)
                            {
                                // The split happens at the first dot only: "fmt.title.text" gives
                                // resName "fmt" and resourceId "title.text", while a value with no
                                // dot is skipped.
                                String[] resSegments = resId.split("\\.", 2);
                                if (resSegments.length == 2)
                                {
                                    val.setResName(resSegments[0]);
                                    val.setResourceId(resSegments[1]);
                                }
                            }
                        }
                        else
                        {
                            if (isCombined && "resKDStr".equals(entry.getKey()))
                            {
                                // A plain LocaleString already held by the property has no
                                // resKDStr, so the entry is skipped for it.
                                if (val instanceof CombineLocaleString)
                                {
                                    ((CombineLocaleString)val).setResKDStr(entry.getValue());
                                }
                            }
                            else
                            {
                                // Every other key is stored as an item with its string value.
                                val.setItem(entry.getKey(), entry.getValue());
                            }
                        }
                    }
                }
            }
        };
    }

    static class ObjectJsonReadActionWarpper implements ISetJsonValueAction
    {

        private ISetJsonValueAction defaultAction;

        ObjectJsonReadActionWarpper(ISetJsonValueAction action)
        {
            this.defaultAction = action;
        }

        @Override
        public void apply(ISimpleProperty sp, Object jValue, Object obj)
        {
            // 如果是多语文本控件的defValue，特殊处理下，和多语控件保持一致的读取方式
            if (jValue instanceof Map && obj instanceof MuliLangTextProp
                    && "DefValue".equals(sp.getName()))
            {
                // This applies only to the DefValue of a MuliLangTextProp given as a JSON map.
                // Values are turned into strings, so a number 5 becomes "5" and null stays null.
                // The resulting LocaleString then goes to the default action in place of the map.
                LocaleString metaLocaleString = new LocaleString();
                metaLocaleString.setResourceProvider(MetadataResourceFactory.getResourceProvider());
                Map<String, Object> map = (Map<String, Object>)jValue;
                for (Map.Entry<String, Object> entry : map.entrySet())
                {
                    // 元素据多语解析强制转为字符串
                    metaLocaleString.setItem(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
                }
                jValue = metaLocaleString;
            }
            // 调用默认的处理
            defaultAction.apply(sp, jValue, obj);
        }
    }

    static class MapJsonReadActionWarpper implements ISetJsonValueAction
    {

        private ISetJsonValueAction defaultAction;

        MapJsonReadActionWarpper(ISetJsonValueAction action)
        {
            this.defaultAction = action;
        }

        /**
         * Passes every call straight to the wrapped action without changes.
         */
        @Override
        public void apply(ISimpleProperty sp, Object jValue, Object obj)
        {
            // 调用默认的处理
            defaultAction.apply(sp, jValue, obj);
        }
    }

    @Override
    public void readCustomJsonProperty(Map.Entry<String, Object> kv, Object entity) {
        super.readCustomJsonProperty(kv, entity);
        // Runs after the base handling, so the pair is also kept as a custom property of the
        // DynamicProperty.
        if(entity instanceof DynamicProperty){
            ((DynamicProperty) entity).setCustomProperty(kv.getKey(), kv.getValue());
        }
    }

    @Override
    public void writeCustomJsonProperties(Map<String, Object> serObj, Object current, Object base) {
        super.writeCustomJsonProperties(serObj, current, base);
        if(current instanceof DynamicProperty) {
            DynamicProperty dp = (DynamicProperty) current;
            // Custom properties are put after the base write, so one with the same key as a
            // base-written field replaces it in serObj.
            for(String key : dp.getCustomPropertyKeys()){
                serObj.put(key, dp.getCustomProperty(key));
            }
        }
    }
}
