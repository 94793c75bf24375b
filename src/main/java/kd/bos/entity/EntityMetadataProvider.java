/*
 * This module's metadata provider: reads the runtime metadata of entities through the
 * MetadataService. An entity type is its dcxml document, read with EntityDcBinder; a reference
 * type is the same document read into a RefEntityType. The other kinds of runtime metadata
 * (RuntimeMetaType) are JSON texts of a number and key. A type whose document gives no version
 * takes the runtime version of its metadata.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.org.OrgRelationConfig;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;

/**
 * Every method reads from the MetadataService at call time and nothing is cached here;
 * AppMetadataCache, for one, caches what this returns. Absent metadata comes back as null except
 * where a method substitutes an empty collection or, for entity types, throws.
 */
public class EntityMetadataProvider implements IEntityMetaDataProvider {

    private final MetadataService metadataService = ServiceFactory.getService(MetadataService.class);

    @Override
    public MainEntityType getDataEntityType(String entityNumber) {
        // With no base object the document's root element picks the class, so a bill document
        // yields a BillEntityType even though the declared return type is MainEntityType.
        return readType(entityNumber, null);
    }

    @Override
    public RefEntityType getRefEntityType(String entityNumber) {
        // The fresh RefEntityType is the object the deserializer fills, so the same entity
        // document that getDataEntityType reads ends up in a RefEntityType.
        return readType(entityNumber, new RefEntityType());
    }

    @Override
    public Map<String, RefEntityType> getRefEntityTypes(Collection<String> entityNumbers) {
        // Each number is read on its own; a number without metadata throws from readType and no
        // map is returned, and repeated numbers end up as one entry.
        Map<String, RefEntityType> types = new HashMap<>(entityNumbers.size());
        for (String number : entityNumbers) {
            types.put(number, getRefEntityType(number));
        }
        return types;
    }

    /**
     * The entity's dcxml document read into the base, or into the type its root element names when
     * there is no base. An entity with no runtime metadata is not found.
     */
    private <T extends MainEntityType> T readType(String entityNumber, T base) {
        String xml = loadText(entityNumber, RuntimeMetaType.Entity, null);
        if (xml == null) {
            throw new KDException(BosErrorCode.metaNotFound, ResManager.loadKDString("实体%s的元数据不存在。",
                    "EntityMetadataProvider_0", "bos-entity-metadata", entityNumber));
        }
        // The unchecked T means a root element of an unrelated class fails with ClassCastException
        // in the caller.
        T type = new DcxmlSerializer(new EntityDcBinder()).deserializeFromString(xml, base);
        // The version set here comes from a second service call and is only consulted when the
        // document carries none.
        if (type.getVersion() == null) {
            type.setVersion(getRuntimeMetadataVersion(entityNumber));
        }
        return type;
    }

    @Override
    public String getRuntimeMetadataVersion(String entityNumber) {
        // The batch call is used with a one-element set; the result is null when the service's map
        // has no entry for the number.
        return metadataService.batchLoadRuntimeMetadataVersion(Collections.singleton(entityNumber)).get(entityNumber);
    }

    @Override
    public String getEntityNumberById(String entityId) {
        return metadataService.getFormNumberById(entityId);
    }

    @Override
    public DynamicObjectType getSubDataEntityType(String mainEntityNumber, Collection<String> subEntities) {
        // Loads the full main type first, so a missing entity throws before any sub-type is built.
        return getDataEntityType(mainEntityNumber).getSubEntityType(subEntities);
    }

    @Override
    public AppInfo getAppInfo(String appNumber) {
        // Null for an unknown application; AppMetadataCache then leaves its cache untouched.
        return load(appNumber, RuntimeMetaType.App, null, AppInfo.class);
    }

    @Override
    public List<String> getFeatureEnabledEntity(String featureId, String menuNumber) {
        List<String> entities = load(featureId, RuntimeMetaType.Features, menuNumber, List.class);
        // A missing feature list becomes a new empty ArrayList the caller may add to.
        return entities == null ? new ArrayList<>(0) : entities;
    }

    /**
     * The operations are kept as one list; each operation names itself under "key".
     */
    @Override
    public List<Map<String, Object>> getDataEntityOperate(String number) {
        return load(number, RuntimeMetaType.Operate, null, List.class);
    }

    @Override
    public Map<String, Object> getDataEntityOperate(String tableName, String type) {
        List<Map<String, Object>> operations = getDataEntityOperate(tableName);
        // Operations are scanned in stored order and the first whose "key" equals type, ignoring
        // case, wins; e.g. type "SAVE" matches an operation keyed "save". No stored list or no
        // match gives null.
        for (Map<String, Object> operation : operations == null ? new ArrayList<Map<String, Object>>(0) : operations) {
            if (String.valueOf(operation.get("key")).equalsIgnoreCase(type)) {
                return operation;
            }
        }
        return null;
    }

    @Override
    public Map<String, List<String>> getDataEntityOperationKeys(Collection<String> numbers) {
        Map<String, List<String>> keys = new HashMap<>(numbers.size());
        // Numbers without stored operations are left out of the map rather than mapped to an empty
        // list.
        for (String number : numbers) {
            List<Map<String, Object>> operations = getDataEntityOperate(number);
            if (operations != null) {
                List<String> opKeys = new ArrayList<>(operations.size());
                operations.forEach(operation -> opKeys.add(String.valueOf(operation.get("key"))));
                keys.put(number, opKeys);
            }
        }
        return keys;
    }

    @Override
    public Map<String, List<Map<String, Object>>> getDataEntityNetCtrlOperate(String tableName) {
        return load(tableName, RuntimeMetaType.NetCtrlOperate, null, Map.class);
    }

    @Override
    public Map<String, OrgRelationConfig> getDataEntityPrincipalRelation(String tableName) {
        Map<String, Object> relations = load(tableName, RuntimeMetaType.PrincipalRelation, null, Map.class);
        if (relations == null) {
            return null;
        }
        // Each value arrives as the generic structure the JSON reader built; writing it back to
        // JSON and reading that as OrgRelationConfig converts it, and the LinkedHashMap keeps the
        // order the stored map gave.
        Map<String, OrgRelationConfig> configs = new LinkedHashMap<>(relations.size());
        for (Map.Entry<String, Object> relation : relations.entrySet()) {
            configs.put(relation.getKey(), SerializationUtils.fromJsonString(
                    SerializationUtils.toJsonString(relation.getValue()), OrgRelationConfig.class));
        }
        return configs;
    }

    @Override
    public FilterCondition getBaseDataFieldFilterMeta(String baseDataId, String fieldName) {
        // The field name is the key that picks one field's filter among those stored for the base
        // data.
        return load(baseDataId, RuntimeMetaType.BaseDataFieldFilter, fieldName, FilterCondition.class);
    }

    @Override
    public LinkSetElement getLinkSet(String entityNumber) {
        return load(entityNumber, RuntimeMetaType.LinkSet, null, LinkSetElement.class);
    }

    @Override
    public CtLinkSetElement getCtLinkSet(String entityNumber) {
        return load(entityNumber, RuntimeMetaType.CtLinkSet, null, CtLinkSetElement.class);
    }

    @Override
    public String getPluginScripts(String entityNumber) {
        return loadText(entityNumber, RuntimeMetaType.FormPluginScript, null);
    }

    /**
     * A table definition is kept under its entity number and entry key, and under its table id.
     */
    @Override
    public TableDefine loadTableDefine(String workflowEntityNumber, String inputTableEntityNumber) {
        // Looked up by entity number with the entry key as key; the other overload uses the table
        // id alone, e.g. id 42 is looked up as the number "42" with no key.
        return load(workflowEntityNumber, RuntimeMetaType.TableDefine, inputTableEntityNumber, TableDefine.class);
    }

    @Override
    public TableDefine loadTableDefine(Long inputTableID) {
        return load(String.valueOf(inputTableID), RuntimeMetaType.TableDefine, null, TableDefine.class);
    }

    @Override
    public PermissionControlType getPermissionControlType(String entityNumber) {
        return load(entityNumber, RuntimeMetaType.PermissionControlType, null, PermissionControlType.class);
    }

    @Override
    public Set<String> getPermissionItems(String entityNumber) {
        List<String> items = load(entityNumber, RuntimeMetaType.PermissionItems, null, List.class);
        // Copied into a new HashSet, so duplicate items collapse; missing items give an empty set.
        return items == null ? new HashSet<>() : new HashSet<>(items);
    }

    @Override
    public Map<String, List<String>> getEnabledControlsMap(String menuId) {
        Map<String, List<String>> controls = load(menuId, RuntimeMetaType.lockFields, null, Map.class);
        return controls == null ? new HashMap<>(16) : controls;
    }

    @Override
    public List<Map<String, Object>> getGenExtPlugins(String entityNumber) {
        List<Map<String, Object>> plugins = load(entityNumber, RuntimeMetaType.GenericExtPlugin, null, List.class);
        // Unlike the other defaults, Collections.emptyList is immutable, so callers must not add
        // to it.
        return plugins == null ? Collections.emptyList() : plugins;
    }

    /**
     * An entity's application number is its runtime metadata of kind BizAppNumber.
     */
    @Override
    public Map<String, String> getAppNumberByEntityNumbers(List<Object> entityNumbers) {
        Map<String, String> appNumbers = new HashMap<>(16);
        for (Object number : entityNumbers) {
            // Each element is turned into a string first, e.g. a Long 1001 becomes "1001", which
            // is also the key of the result; entities without an application number are skipped.
            String appNumber = loadText(String.valueOf(number), RuntimeMetaType.BizAppNumber, null);
            if (appNumber != null) {
                appNumbers.put(String.valueOf(number), appNumber);
            }
        }
        return appNumbers;
    }

    private String loadText(String number, RuntimeMetaType metaType, String key) {
        // The service is asked by number, the kind's value and the optional key; null means
        // nothing is stored.
        return metadataService.loadEntityRuntimeMeta(number, metaType.getValue(), key);
    }

    /**
     * For raw List or Map targets the element types are whatever the JSON reader produces, and T
     * is unchecked, so a wrong target type surfaces as ClassCastException where the result is
     * used.
     */
    private <T> T load(String number, RuntimeMetaType metaType, String key, Class<?> type) {
        String json = loadText(number, metaType, key);
        return json == null ? null : SerializationUtils.fromJsonString(json, type);
    }
}
