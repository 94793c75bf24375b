/*
 * Field property for an administrative division, stored as VARCHAR and typed as String. It
 * supplies its own list column, builds a display path from division info, and tags its entity tree
 * node with its own column type.
 */
package kd.bos.entity.property;

import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ORMUtil;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.AdminDivisionColumnDesc;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class AdminDivisionProp extends FieldProp {
	private static final long serialVersionUID = -4436680274291318388L;

	@Override
	public int getDbType() {
		return java.sql.Types.VARCHAR;
	}

	@Override
	public Class<?> getPropertyType() {
		return String.class;
	}

	@Override
	public AbstractColumnDesc getListColumnDesc(ListField col) {
		// The column copies the list field's show style, so the list shows divisions as
		// configured.
		AdminDivisionColumnDesc cb = new AdminDivisionColumnDesc(col.getKey(), this, col.getFieldProp());
		cb.setShowStyle(col.getShowStyle());
		return cb;
	}

	@Override
	public Object getBasePropDisplayValue(Object baseObj) {
		Object value = this.getValueFast(baseObj);
		String disp = "";
		// A blank value skips the lookup and displays as an empty string.
		if (StringUtils.isNotBlank(value)) {
			Map<String, Object> info = ORMUtil.getAdminDivisionInfo(String.valueOf(value));
			if (info != null) {
				// Example: countryName X with names [A, B] gives X/A/B; with no name array the
				// result is X/.
				disp = (String) info.getOrDefault("countryName", "") + "/";
				String[] names = (String[]) info.get("adminvisionAry");
				if (names != null) {
					disp += String.join("/", names);
				}
			}
		}
		return disp;
	}
	@Override
	public Map<String, Object> createEntityTreeNode(EntityTreeNode parentEntityTreeNode) {
		Map<String, Object> col = super.createEntityTreeNode(parentEntityTreeNode);
		// Overrides the node type that the parent class set.
		col.put("Type", "AdminDivisionListColumnAp");
		return col;
	}
}
