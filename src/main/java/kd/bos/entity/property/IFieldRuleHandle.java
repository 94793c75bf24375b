/*
 * Contract for fields that supply their own rules from FieldRuleArgs and hold a must-input
 * condition string.
 */
package kd.bos.entity.property;

import java.util.List;

import kd.bos.entity.rule.AbstractRule;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IFieldRuleHandle {


    /**
     * 获取字段的规则集合。
     *
     * @param fieldRuleArgs
     * @return 规则集合
     */
    List<AbstractRule> getFieldRules(FieldRuleArgs fieldRuleArgs);

    String getMustInputCondition();

    void setMustInputCondition(String mustInputCondition);

}
