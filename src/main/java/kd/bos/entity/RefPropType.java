/*
 * One reference of an entity type to another entity: the referenced entity's number (id), the
 * properties of it that are used, comma separated, and whether the reference is to master data,
 * whose own references are then filled too.
 */
package kd.bos.entity;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.sdk.annotation.SdkInternal;

@SdkInternal
public class RefPropType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String props;
    private boolean master;

    @SimplePropertyAttribute
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SimplePropertyAttribute
    public String getProps() {
        return props;
    }

    public void setProps(String props) {
        this.props = props;
    }

    @SimplePropertyAttribute
    public boolean isMaster() {
        return master;
    }

    public void setMaster(boolean master) {
        this.master = master;
    }

    /**
     * The used properties as a set, each name trimmed; empty when none is given.
     */
    public Set<String> getPropSet() {
        Set<String> set = new LinkedHashSet<>();
        if (StringUtils.isNotBlank(props)) {
            for (String prop : props.split(",")) {
                if (StringUtils.isNotBlank(prop)) {
                    set.add(prop.trim());
                }
            }
        }
        return set;
    }
}
