/*
 * What a plugin event configuration does with the plugin's handling of the event: OVERRIDE means
 * the plugin's handler is not run, another plugin taking its place. An event configured with no
 * action has none (null).
 */
package kd.bos.entity.plugin.manager;

public final class EventAction {
    public static final EventAction OVERRIDE = new EventAction("OVERRIDE");

    private final String name;

    private EventAction(String name) {
        this.name = name;
    }

    /** The action of the name, null for a missing name; an unknown name is refused. */
    public static EventAction valueOf(String name) {
        if (name == null) {
            return null;
        }
        if (OVERRIDE.name.equals(name)) {
            return OVERRIDE;
        }
        throw new IllegalArgumentException("No event action " + name);
    }

    @Override
    public String toString() {
        return name;
    }
}
