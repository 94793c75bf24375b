/*
 * What a plugin event configuration does with the plugin's handling of the event: OVERRIDE means
 * the plugin's handler is not run, another plugin taking its place.
 */
package kd.bos.entity.plugin.manager;

public enum EventAction {
    OVERRIDE
}
