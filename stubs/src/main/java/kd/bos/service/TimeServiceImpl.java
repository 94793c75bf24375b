/*
 * Stand-in implementation of ITimeService, found by ServiceFactory's naming rule. It has no
 * members, as ITimeService has none.
 */
package kd.bos.service;

public class TimeServiceImpl implements ITimeService {
}
