/*
 * Describes one group-by clause: the field to group on and the fields summed within each group,
 * rendered by toString as, for example, GroupByField{groupBy='org', sums=[amount]}.
 */
package kd.bos.entity.list;

import java.io.Serializable;
import java.util.List;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * groupBy field which format is like: group by groupBy, sum (s1,s2,...)
 */
@ScriptDeprecated
@SdkPublic
public class GroupByField implements Serializable {

    private String groupBy;
    private List<String> sums;

    public String getGroupBy() {
        return groupBy;
    }

    public List<String> getSums() {
        return sums;
    }

    public GroupByField(String groupBy, List<String> sums) {
        this.groupBy = groupBy;
        // The list reference is stored as given, so later changes the caller makes to it show
        // through getSums.
        this.sums = sums;
    }

    @Override
    public String toString() {
        return "GroupByField{" +
                "groupBy='" + groupBy + '\'' +
                ", sums=" + sums +
                '}';
    }
}
