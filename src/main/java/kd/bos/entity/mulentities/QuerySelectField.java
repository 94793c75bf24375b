/*
 * Describes one selected field of a query by its alias and a localized display name, keyed by a
 * lazily generated id. The display name is held as a LocaleString. The deprecated String accessors
 * convert to and from it, while the LocaleString accessors are the ones published under the
 * DisplayName property.
 */
package kd.bos.entity.mulentities;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.sdk.annotation.ScriptDeprecated;

@ScriptDeprecated
public class QuerySelectField implements Serializable {

    private static final long serialVersionUID = -6314862588213996323L;

    /**
     * id
     */
    private String id;

    /**
     * 别名
     */
    String alias;

    /**
     * 字段名称
     */
    private LocaleString displayName = new LocaleString();

    /**
     * A blank id gets a generated global long id, which is cached for later calls.
     */
    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getId() {
        if (StringUtils.isBlank(id)) {
            id = Long.toString(DB.genGlobalLongId());
        }
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SimplePropertyAttribute
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * @deprecated Please replace with {@link #getLocaleDisplayName()}.
     */
    @Deprecated
    public String getDisplayName() {
        // A null text from the LocaleString is returned as an empty string.
        String value = displayName.toString();
        return value == null ? "" : value;
    }

    /**
     * @deprecated Please replace with {@link #setLocaleDisplayName(LocaleString)}.
     */
    @Deprecated
    public void setDisplayName(String displayName) {
		// Wraps the text in a new LocaleString, replacing the held object instead of changing it.
		this.displayName = new LocaleString(displayName);
	}

    @SimplePropertyAttribute(name = "DisplayName")
    public LocaleString getLocaleDisplayName() {
        return displayName;
    }

    public void setLocaleDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    @Override
    @ScriptDeprecated
    public String toString() {
        StringBuilder strBuilder = new StringBuilder();
        // Null parts print as empty text, so a field with id 5 and no alias starts with
        // id=5,alias=,
        strBuilder.append("id=").append((id==null)?"":id).append(",")
                .append("alias=").append((alias==null)?"":alias).append(",")
                .append("displayName=").append((displayName==null)?"":displayName);
        return strBuilder.toString();
    }
}
