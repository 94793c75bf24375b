/*
 * Checks EntryRowLimiterService.checkEntryRowsByCount against row and cell limits read from system
 * properties suffixed with the entity number. A bill model (IBillModel) is held to the bill row
 * and cell limits, and any other model to the form row limit. Counts within a limit pass, and
 * counts beyond it throw KDException.
 */
package kd.bos.entity.entry;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDException;

class EntryRowLimiterServiceTest {

    /** The caller's model: only its type matters to the limiter. */
    private static <T> T model(Class<T> type) {
        // Every method of the proxy returns null; the limiter only looks at which interface the
        // model implements.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> null));
    }

    @Test
    void billsAndFormsAreHeldToTheirOwnRowAndCellLimits() {
        RequestContext.getOrCreate();
        // Limits for entity o9bill: bills get 3 rows and 10 cells, forms get 5 rows.
        System.setProperty("bos.new.bill.rows.limit_o9bill", "3");
        System.setProperty("bos.new.bill.cells.limit_o9bill", "10");
        System.setProperty("bos.new.form.rows.limit_o9bill", "5");
        IDataModel bill = model(IBillModel.class);
        IDataModel form = model(IDataModel.class);

        // Counts exactly at the limit pass: a bill with 3 rows, a form with 5.
        assertDoesNotThrow(() -> EntryRowLimiterService.checkEntryRowsByCount(bill, "o9bill", 3, 3));
        assertDoesNotThrow(() -> EntryRowLimiterService.checkEntryRowsByCount(form, "o9bill", 3, 5));
        // One row over the limit fails: 4 rows for a bill, 6 for a form.
        assertThrows(KDException.class, () -> EntryRowLimiterService.checkEntryRowsByCount(bill, "o9bill", 1, 4));
        assertThrows(KDException.class, () -> EntryRowLimiterService.checkEntryRowsByCount(form, "o9bill", 1, 6));
        // The row count 3 is within the bill's row limit, yet 4 × 3 = 12 cells exceeds the 10-cell
        // limit.
        assertThrows(KDException.class, () -> EntryRowLimiterService.checkEntryRowsByCount(bill, "o9bill", 4, 3));
    }
}
