/*
 * The order in which queued rule tasks run: a rule that compares lower runs first.
 */
package kd.bos.entity.rule;

import java.util.Comparator;

public interface IRuleCompariseon extends Comparator<AbstractRule>
{
}
