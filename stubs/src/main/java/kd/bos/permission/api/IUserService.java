/*
 * Stand-in for the permission module's user service: the departments a user is in charge of.
 * UserServiceImpl answers from the user tables.
 */
package kd.bos.permission.api;

import java.util.List;

public interface IUserService {

    /** The departments the user is in charge of, with every department below them when includeSub. */
    List<Long> getInchargeOrgs(long userId, boolean includeSub);
}
