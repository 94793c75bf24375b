/*
 * Describes one plug-in attached to a query by its name and a status string, with a generated id
 * as its primary key. All three values are exposed as simple properties for metadata.
 */
package kd.bos.entity.mulentities;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.sdk.annotation.ScriptDeprecated;

@ScriptDeprecated
public class QueryPlugInField implements Serializable {

    private static final long serialVersionUID = 8500698689760554616L;

    /**
     * id
     */
    private String id;

    /**
     * 插件名
     */
    String pluginName;

    /**
     * 插件状态
     */
    String pluginStatus;

    /**
     * When id is blank, a global long id is generated once and kept, so the key stays stable
     * across calls.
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
    public String getPluginName() {
        return pluginName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    @SimplePropertyAttribute
    public String getPluginStatus() {
        return pluginStatus;
    }

    public void setPluginStatus(String pluginStatus) {
        this.pluginStatus = pluginStatus;
    }
}
