/*
 * Declares the form data model. From its parent interfaces it combines entry-row operations, data
 * provision, table caching, entry filtering and initialization. It adds access to the root data
 * entity, field values by name and row, item lookup by number or ID, context variables, dirty and
 * changed flags, user settings and services. Values are addressed by property name plus an
 * optional rowIndex and parentRowIndex, so entry and sub-entry rows use the same calls. Several
 * members have do-nothing defaults, so an implementation that does not override them ignores calls
 * or returns null.
 */
package kd.bos.entity.datamodel;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.cache.TableCache;
import kd.bos.entity.datamodel.events.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.IDataModelListener;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.manager.IPluginManager;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ITimeService;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IDataModel extends ISupportInitialize, IEntryOperate, IDataProvider, TableCache, IEntryFilter {
    /**
     * No-op unless an implementation overrides it.
     */
    default void release() {
    }

    <T> T getContextVariable(String key);

    void putContextVariable(String key, Object value);

    void removeContextVariable(String key);

    @SdkInternal
    void addDataModelListener(IDataModelListener listener);

    @SdkInternal
    void addDataModelChangeListener(IDataModelChangeListener listener);

    @SdkInternal
    void addPluginManager(IPluginManager pluginManager);

    MainEntityType getDataEntityType();

    IDataEntityProperty getProperty(String propName);

    /**
     * The Supplier delays producing the OperationResult until the implementation calls get() on
     * it.
     */
    @SdkInternal
    Object createNewData(Object newObject, Supplier<OperationResult> initFkHandler);

    @SdkInternal
    @Deprecated
    Object createNewData(Supplier<OperationResult> initFkHandler);

    Object createNewData(Object newObject);

    Object createNewData();

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    /**
     * Defaults to true, so callers treat data as loaded unless an implementation tracks loading
     * itself.
     */
    default boolean isDataLoaded() {
        return true;
    }

    void updateCache();

    Object getValue(String propName);

    Object getValue(String propName, int rowIndex);

    /**
     * The default returns null for every lookup, so reading by both row and parent row works only
     * where an implementation overrides it.
     */
    default Object getValue(String propName, int rowIndex, int parentRowIndex) {
        return null;
    }

    void setValue(String propName, Object value);

    void setValue(String propName, Object value, int rowIndex);

    void setValue(String propName, Object value, int rowIndex, int parentRowIndex);

    @SdkInternal
    void setValue(IDataEntityProperty prop, DynamicObject dataEntity, Object value);

    /**
     * The default ignores every argument, so nothing is set unless an implementation overrides it.
     */
    default void setFieldValueForWebApi(IDataEntityProperty prop, DynamicObject dataEntity, Object value, boolean checkImportable){

    }

    @SdkInternal
    ITimeService getTimeService();

    @SdkInternal
    @Deprecated
    void clearDirty();

    @SdkInternal
    @Deprecated
    void clearDirty(String entryKey, int rowIndex);

    @SdkInternal
    @Deprecated
    boolean getDirty();

    @SdkInternal
    void clearNoDataRow();

    @SdkInternal
    void forceClearNoDataRow();

    /**
     * These overloads set an item from a number string. They differ only in which of rowIndex,
     * parentRowIndex, a boolean flag or a QFilter list they accept.
     */
    @SdkInternal
    void setItemValueByNumber(String propName, String number);

    @SdkInternal
    void setItemValueByNumber(String propName, String number, int rowIndex);

    @SdkInternal
    void setItemValueByNumber(String propName, String number, int rowIndex, List<QFilter> filters);

    @SdkInternal
    void setItemValueByNumber(String propName, String number, int rowIndex, int parentRowIndex);

    @SdkInternal
    void setItemValueByNumber(String propName, String number, int rowIndex, int parentRowIndex, boolean flag);

    @SdkInternal
    void setItemValueByNumber(String propName, String number, int rowIndex, int parentRowIndex, List<QFilter> filters);

    @SdkInternal
    void setItemValueByNumber(IDataEntityProperty prop, DynamicObject dataEntity, String number);

    @SdkInternal
    void setItemValueByNumber(IDataEntityProperty prop, DynamicObject dataEntity, String number, boolean flag);

    @SdkInternal
    void setItemValueByNumber(IDataEntityProperty prop, DynamicObject dataEntity, String number, List<QFilter> filters);

    @SdkInternal
    void setItemValueByNumbers(String propName, String[] numbers, int rowIndex);

    /**
     * The ID overloads follow the same pattern as the number overloads above, taking an Object id
     * in place of a number string.
     */
    @SdkInternal
    void setItemValueByID(String propName, Object id);

    @SdkInternal
    void setItemValueByID(String propName, Object id, int rowIndex);

    @SdkInternal
    void setItemValueByID(String propName, Object id, int rowIndex, List<QFilter> filters);

    @SdkInternal
    void setItemValueByID(String propName, Object id, int rowIndex, int parentRowIndex);

    /**
     * The only setItemValueByID overload without the SdkInternal mark.
     */
    void setItemValueByID(String propName, Object id, int rowIndex, int parentRowIndex, List<QFilter> filters);

    @SdkInternal
    void setItemValueByID(IDataEntityProperty prop, DynamicObject dataEntity, Object id);

    @SdkInternal
    void setItemValueByID(IDataEntityProperty prop, DynamicObject dataEntity, Object id, boolean flag);

    @SdkInternal
    void setItemValueByID(IDataEntityProperty prop, DynamicObject dataEntity, Object id, List<QFilter> filters);

    @SdkInternal
    @Deprecated
    String getEntryCurrentFieldKey(String entryKey);

    boolean getDataChanged();

    @SdkInternal
    void setDataChanged(boolean dataChanged);

    /**
     * Defaults to null, meaning no change description is given.
     */
    default String getChangeDesc() {
        return null;
    }

    String getCurrUserSetting(String key);


    /**
     * Takes an explicit user id, while getCurrUserSetting takes none.
     */
    boolean setCurrUserSetting(long userId, String key, String value);

    @SdkInternal
    Map<String, Object> getOrgbyYzjorgId(String yzjOrgId);

    @SdkInternal
    <T> Map<String, Object> getCompanyfromOrg(T org);

    /**
     * The default discards the service, so getService can only return what an implementation
     * actually registers.
     */
    @SdkInternal
    default void addService(Class<?> clazz, Object service) {
    }

    <T> T getService(Class<?> serviceType);

    @SdkInternal
    void cacheExpireAfter(int timeout);

    int[] batchInsertEntryRow(String entryKey, int rowIndex, int rowCount);

    @SdkInternal
    int[] batchInsertEntryRow(EntryProp entryProp, int rowIndex, DynamicObjectCollection rows);

    @SdkInternal
    default int getEntryPageSize() {
        return 5000;
    }

    /**
     * All deprecated initValue overloads default to no-ops, so calling them changes nothing unless
     * overridden.
     */
    @Deprecated
    default void initValue(String propName, Object value) {
    }

    @Deprecated
    default void initValue(String propName, Object value, int rowIndex) {
    }

    @Deprecated
    default void initValue(String propName, Object value, int rowIndex, int parentRowIndex) {
    }

    /**
     * Defaults to null, so callers must check the result before using it.
     */
    default IDataModel getBasePropEditDataModel(MainEntityType entityType, DynamicObject entity) {
        return null;
    }

    @Deprecated
    @SdkInternal
    default void initValue(IDataEntityProperty prop, DynamicObject dataEntity, Object value) {
    }
}
