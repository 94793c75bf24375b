/*
 * Lets a before-batch-fill handler supply a FillPredictor over RowItem values; build fills a
 * new RowItem with a property, value and row and returns it.
 */
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class BeforeBatchFillEntryArgs {
    /**
     * Null until setPredicate is called.
     */
    FillPredictor<RowItem> predicate;

    /**
     * 获取批量填充断言参数
     *
     * @return 批量填充断言
     */
    public FillPredictor<RowItem> getPredicate() {
        return predicate;
    }

    /**
     * 添加批量填充断言参数,供批量填充时进行是否添加值断言
     *
     * @param predicate 批量填充断言
     */
    public void setPredicate(FillPredictor<RowItem> predicate) {
        this.predicate = predicate;
    }

    public static RowItem build(IDataEntityProperty selProp, Object value, int row) {
        return new RowItem().build(selProp, value, row);
    }

    @KSObject
    @SdkPublic
    public static class RowItem {
        IDataEntityProperty selProp = null;
        Object value = null;
        /**
         * -1 marks a row not yet set by build.
         */
        int row = -1;

        public RowItem build(IDataEntityProperty selProp, Object value, int row) {
            this.selProp = selProp;
            this.value = value;
            this.row = row;
            return this;
        }

        public IDataEntityProperty getSelProp() {
            return selProp;
        }

        public Object getValue() {
            return value;
        }

        public int getRow() {
            return row;
        }
    }
}
