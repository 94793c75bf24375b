/*
 * Plugin events of a data model's life: creating, copying and loading data, import, and taking the
 * entity type. Every method does nothing unless a plugin overrides it.
 */
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.sdk.annotation.SdkPlugin;

@SdkPlugin(name = "表单-运行时模型层-插件事件接口-数据模型事件")
public interface IDataModelListener {

    default void afterCreateNewData(EventObject e) {
    }

    default void initImportData(InitImportDataEventArgs e) {
    }

    default void beforeImportData(BeforeImportDataEventArgs e) {
    }

    default void queryImportBasedata(QueryImportBasedataEventArgs e) {
    }

    default void beforeImportEntry(BeforeImportEntryEventArgs e) {
    }

    default void afterImportData(ImportDataEventArgs e) {
    }

    default void loadData(LoadDataEventArgs e) {
    }

    default void createNewData(BizDataEventArgs e) {
    }

    default void afterCopyData(EventObject e) {
    }

    default void getEntityType(GetEntityTypeEventArgs e) {
    }
}
