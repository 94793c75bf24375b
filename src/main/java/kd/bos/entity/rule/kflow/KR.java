/*
 * A business rule of a workflow. It runs like any business rule; RuleContainer also records it in
 * the context under "kRules" for the workflow.
 */
package kd.bos.entity.rule.kflow;

import kd.bos.entity.rule.BR;

public class KR extends BR
{
}
