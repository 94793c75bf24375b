/*
 * Stand-in for the platform's time service, which a data model hands to filters. The module calls
 * none of its members (the date work is done through KDDateUtils and InteTimeZone).
 */
package kd.bos.service;

public interface ITimeService {
}
