/*
 * Stand-in for the platform's runtime metadata sharing service, over the meta database: the ISV of
 * a metadata is the FISV of its row in T_META_ENTITYRUNTIME, which is the shared store; a metadata
 * that the shared store does not hold is the account's own.
 */
package kd.bos.service.metadata;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class RuntimeMetadataShareServiceImpl implements RuntimeMetadataShareService {
    @Override
    public String getMetaISV(String number) {
        return DB.query(DBRoute.meta, "SELECT FISV FROM T_META_ENTITYRUNTIME WHERE FNUMBER = ?", new Object[] {number},
                rs -> rs.next() ? rs.getString(1) : null);
    }

    @Override
    public boolean isPrivateMeta(String number) {
        return !DB.query(DBRoute.meta, "SELECT 1 FROM T_META_ENTITYRUNTIME WHERE FNUMBER = ?", new Object[] {number},
                rs -> rs.next());
    }
}
