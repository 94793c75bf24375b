/*
 * Stand-in for the upgrade service's result of presetting data.
 */
package kd.bos.service.upgrade;

public class UpgradeResult {
}
