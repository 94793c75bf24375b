/*
 * Column of a property of a record that a base-data field's record refers to, such as
 * billtype.org.number: the nested column reads the referenced record through refProp and shows it
 * with the given column.
 */
package kd.bos.entity.list.column;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class BaseDataRefColumnDesc extends BaseDataColumnDesc {

    public BaseDataRefColumnDesc(String key, IDataEntityProperty srcfieldProp, IDataEntityProperty fieldProp,
            IDataEntityProperty refProp, AbstractColumnDesc columnDesc) {
        super(key, srcfieldProp, fieldProp, new BaseDataColumnDesc(refProp.getName(), refProp, refProp, columnDesc));
    }
}
