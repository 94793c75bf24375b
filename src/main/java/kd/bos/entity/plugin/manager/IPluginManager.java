/*
 * Decides, from the plugins of an entity, whether a plugin class's handler of an event method may
 * run (true) or is overridden (false).
 */
package kd.bos.entity.plugin.manager;

import java.util.List;

import kd.bos.entity.plugin.Plugin;

public interface IPluginManager {

    void init(List<Plugin> plugins);

    boolean isNotOverride(EventMethod eventMethod, Class<?> pluginClass);
}
