/*
 * Declares the list model. It holds a ListModelContext and an IListDataProvider and returns rows
 * as maps for a start and limit. It also reports counts, including whether a maximum count is
 * exceeded, and runs export queries.
 */
package kd.bos.entity.datamodel;

import java.util.Map;

import kd.bos.entity.list.IListDataProvider;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IListModel extends IListModelContext, IListModelListener {
    @SdkInternal
    void setListModelContext(ListModelContext listModelContext);

    ListModelContext getListModelContext();

    @SdkInternal
    IListDataProvider getProvider();

    @SdkInternal
    void setProvider(IListDataProvider provider);

    Map<String, Object> getData(int start, int limit);

    Map<String, Object> getQingData(int start, int limit);

    @SdkInternal
    int getDataCount();

    int queryMaxCount();

    int getRealCount();

    boolean isExceedMaxCount();

    int getBillDataCount();

    void queryExportData(int startRowIndex, int maxCount);

    /**
     * The setter default discards its argument, so isSkipPackageData stays false unless both
     * methods are overridden.
     */
    default boolean isSkipPackageData() {
        return false;
    }

    default void setSkipPackageData(boolean skipPackageData) {
    }
}
