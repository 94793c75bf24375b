/*
 * A multi-select combo field: the value holds the chosen option values between commas, as
 * ",a,c,", and is shown as their names joined with semicolons.
 */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class MulComboProp extends ComboProp {

    private static final long serialVersionUID = -4519626823096810724L;

    @Override
    public String getItemByName(String name) {
        List<String> names = new ArrayList<>();
        for (String value : StringUtils.split(name == null ? "" : name, ",")) {
            String itemName = super.getItemByName(value);
            if (StringUtils.isNotBlank(itemName)) {
                names.add(itemName);
            }
        }
        return String.join(";", names);
    }

    @Override
    public String getClientType() {
        return "mulcombo";
    }
}
