/*
 * A plain text property stored as VARCHAR, used for string keys, the locale columns of
 * multi-language texts and the reference ids of records with string keys, which are system fields.
 */
package kd.bos.entity.property;

import java.sql.Types;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class VarcharProp extends TextProp {

    private static final long serialVersionUID = -2152404669413327519L;

    public VarcharProp() {
    }

    public VarcharProp(boolean refId) {
        setSysField(refId);
    }

    @Override
    public int getDbType() {
        return Types.VARCHAR;
    }
}
