/*
 * Reads the dynamic plugins bound at design time to an entity and operation key from the meta
 * database: each binding of T_META_DYNPLUGINBIND names the plugin of T_META_DYNPLUGIN it binds
 * and the event method; bindings come in their sequence order. A blank event method reads the
 * bindings of every event method.
 */
package kd.bos.entity.dynplugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.dynplugin.DynPlugin;

public class EntityDynamicPluginDesignReader {
	private static final String SQL = "SELECT p.FCLASSNAME, b.FEVENTMETHOD FROM T_META_DYNPLUGINBIND b "
			+ "INNER JOIN T_META_DYNPLUGIN p ON p.FID = b.FPLUGINID WHERE b.FFORMNUMBER = ? AND b.FOPERATIONKEY = ?";

	public List<DynPlugin> getDynamicPlugins(String entityNumber, String eventmethod, String operationkey) {
		boolean allEvents = StringUtils.isBlank(eventmethod);
		String sql = SQL + (allEvents ? "" : " AND b.FEVENTMETHOD = ?") + " ORDER BY b.FSEQ";
		Object[] params = allEvents ? new Object[] { entityNumber, operationkey }
				: new Object[] { entityNumber, operationkey, eventmethod };
		return DB.query(DBRoute.meta, sql, params, rs -> {
			List<DynPlugin> plugins = new ArrayList<>();
			while (rs.next()) {
				DynPlugin plugin = new DynPlugin();
				plugin.setClassName(rs.getString("FCLASSNAME"));
				plugin.setEventmethod(rs.getString("FEVENTMETHOD"));
				plugins.add(plugin);
			}
			return plugins;
		});
	}
}
