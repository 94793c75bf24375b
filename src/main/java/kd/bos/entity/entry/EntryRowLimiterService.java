/*
 * Rejects entry data whose row count, or total cell count, is over the limits set for the form. It
 * uses the bill limits when the data model is an IBillModel and the form limits otherwise. The row
 * limit is checked first, and the cell limit only when the rows are within bounds. On a breach it
 * adds trace tags and hands a KDException with error code "bos.exceedEntryLimit" to
 * EntityTracer.throwException.
 */
package kd.bos.entity.entry;

import kd.bos.capacity.limiter.CapacityLimiter;
import kd.bos.capacity.limiter.CapacityScene;
import kd.bos.config.RateLimiterConfiguration;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class EntryRowLimiterService {
    private static final String BOS_ENTITY_METADATA = "bos-entity-metadata";

    public static void checkEntryRowsByCount(IDataModel datamodel, String formId, int fieldCount, int entryRowCount) {
        // Both limits are read from RateLimiterConfiguration by formId, from its bill entry
        // getters or its form entry getters.
        int maxRows = 0;
        int maxCells = 0;
        if (isBillModel(datamodel)) {
            maxRows = RateLimiterConfiguration.get().getBillEntryRowsLimit(formId);
            maxCells = RateLimiterConfiguration.get().getBillEntryCellsLimit(formId);
        } else {
            maxRows = RateLimiterConfiguration.get().getFormEntryRowsLimit(formId);
            maxCells = RateLimiterConfiguration.get().getFormEntryCellsLimit(formId);
        }

        // A row limit of zero or less turns off both checks, since the method returns before the
        // cell check is reached.
        if(maxRows <= 0){
            return;
        }

        // The test is strict, so exactly maxRows rows passes; e.g. maxRows 500 allows 500 rows and
        // rejects 501.
        if (entryRowCount > maxRows) {
            // The localized message takes maxRows as its %1$s argument, so the user sees the limit
            // that was hit.
            String str = String.format(ResManager.loadKDString("操作失败：单据体行数已超过最大限制（%1$s行），请减少数据或联系系统管理员。", "EntryRowLimiterService_0",
                    BOS_ENTITY_METADATA, new Object[0]), Integer.valueOf(maxRows));
            KDException e = new KDException(new ErrorCode("bos.exceedEntryLimit", str), new Object[0]);
            EntityTracer.addTag("formId", formId);
            EntityTracer.addLocaleTag("fieldCount", Integer.valueOf(fieldCount));
            EntityTracer.addLocaleTag("entryRowCount", Integer.valueOf(entryRowCount));
            EntityTracer.addLocaleTag("maxRows", Integer.valueOf(maxRows));
            EntityTracer.addLocaleTag("isBillModel", Boolean.valueOf(isBillModel(datamodel)));
            EntityTracer.throwException(e);
            CapacityScene  scene = new CapacityScene(isBillModel(datamodel) ? "bos.new.bill.rows.limit" : "bos.new.form.rows.limit", ResManager.loadKDString("分录行限流", "EntryRowLimiterService_2", BOS_ENTITY_METADATA, new Object[0]), maxRows, true, true, true);
            CapacityLimiter.limit(scene, entryRowCount, "");
        } else {
            // A cell limit of zero or less turns off only the cell check; the row check has
            // already passed here.
            if(maxCells <= 0){
                return;
            }
            // Cells are fields times rows; e.g. 30 fields and 400 rows give 12000, which fails a
            // maxCells of 10000 even though the rows fit.
            int cells = fieldCount * entryRowCount;
            if (cells > maxCells) {
                String str = String.format(ResManager
                        .loadKDString("操作失败：单据体总单元格数（行数*字段数）超过了最大单元格数限制%1$s，请减少数据或联系系统管理员。", "EntryRowLimiterService_1",
                                BOS_ENTITY_METADATA, new Object[0]), Integer.valueOf(maxCells));
                KDException e = new KDException(new ErrorCode("bos.exceedEntryLimit", str), new Object[0]);
                // The form id, both counts and the limit are tagged on the current trace before
                // the exception is handed over, so the trace shows why the entry was rejected.
                EntityTracer.addTag("formId", formId);
                EntityTracer.addLocaleTag("entryRowCount", Integer.valueOf(entryRowCount));
                EntityTracer.addLocaleTag("fieldCount", Integer.valueOf(fieldCount));
                EntityTracer.addLocaleTag("maxCells", Integer.valueOf(maxCells));
                EntityTracer.addLocaleTag("isBillModel", Boolean.valueOf(isBillModel(datamodel)));
                EntityTracer.throwException(e);
                CapacityScene scene = new CapacityScene(isBillModel(datamodel) ? "bos.new.bill.cells.limit" : "bos.new.form.cells.limit",
                        ResManager.loadKDString("分录单元格数限流", "EntryRowLimiterService_3", BOS_ENTITY_METADATA, new Object[0]), maxCells, true, true, true);
                CapacityLimiter.limit(scene, cells, "");
            }
        }
    }

    private static boolean isBillModel(IDataModel datamodel) {
        if (datamodel instanceof IBillModel)
            return true;
        return false;
    }
}
