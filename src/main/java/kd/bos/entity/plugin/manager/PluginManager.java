/*
 * Decides, per event method and plugin class, whether a plugin's event may be overridden. init
 * builds matchers from the plugin list, grouped by class name, and records every monitored method
 * name and whether any event declares an action. isNotOverride then filters cheaply by the global
 * switch, that flag and the name set before trying each matcher. The override switch is static and
 * shared by all instances; the matcher state belongs to one instance.
 */
package kd.bos.entity.plugin.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.entity.plugin.Plugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.ConfigurationChangeListener;
import kd.bos.util.ConfigurationUtil;

public class PluginManager implements IPluginManager {

	private static Log logger = LogFactory.getLog(PluginManager.class);

	public static boolean enablePluginOverride() {
		return pluginOverrideEnable;
	}

	/**
	 * Defaults to true when the system property is absent at class load.
	 */
	private static boolean pluginOverrideEnable = Boolean
			.parseBoolean(System.getProperty(PluginManager.PLUGIN_OVERRIDE_ENABLE, "true"));

	private static final String PLUGIN_OVERRIDE_ENABLE = "plugin.override.enable";

	static {
		ConfigurationUtil.observeChange(PLUGIN_OVERRIDE_ENABLE, new ConfigurationChangeListener() {
			@Override
			public void onChange(Object key, Object newValue) {
				// The new value is re-read from the system property rather than taken from
				// newValue; if the property is absent, parseBoolean yields false.
				pluginOverrideEnable = Boolean.parseBoolean(System.getProperty(PLUGIN_OVERRIDE_ENABLE));
			}
		});
	}

	/**
	 * 插件类名和事件匹配 Map
	 */
	private Map<String, List<EventMethodMatcher>> eventMethodMatcherMap = new HashMap<>();

	// 被匹配的事件方法
	private Set<String> monitorEventMethodNames = new LinkedHashSet<>();

	private boolean existEventAction = false;

	@Override
	public void init(List<Plugin> plugins) {
		// 构建匹配器
		for (Plugin pluginEntity : plugins) {
			pluginEntity.getEvents().forEach(event -> {
				if (Objects.nonNull(event.getAction())) {
					// A single event with an action enables matching for the whole instance.
					existEventAction = true;
				}
				EventMethodMatcher matcher = EventMethodMatcher.createMatcherByEventId(event.getId());
				matcher.setAction(EventAction.valueOf(event.getAction()));
				matcher.setParamCondition(event.getParamCondition());
				// 记录被监听的事件方法名
				monitorEventMethodNames.add(matcher.getEventMethod().getMethodName());
				// 插件事件
				List<EventMethodMatcher> matchers = eventMethodMatcherMap.get(pluginEntity.getClassName());
				if (Objects.isNull(matchers)) {
					matchers = new ArrayList<>();
				}
				matchers.add(matcher);
				eventMethodMatcherMap.putIfAbsent(pluginEntity.getClassName(), matchers);
			});
		}
	}

	@Override
	public boolean isNotOverride(EventMethod eventMethod, Class<?> pluginClass) {
		//未启用插件覆盖时不覆盖
		if (!enablePluginOverride()) {
			return true;
		}
		try {
			//单据模型没有配置插件覆盖需求。
			if (!existEventAction) {
				return true;
			}
			//不被插件监听的事件
			if (!monitorEventMethodNames.contains(eventMethod.getMethodName())) {
				return true;
			}
			//插件列表中是否存在
			List<EventMethodMatcher> eventMethodMatchers = eventMethodMatcherMap.get(pluginClass.getName());
			if (Objects.isNull(eventMethodMatchers) || eventMethodMatchers.isEmpty()) {
				return true;
			}
			for (EventMethodMatcher eventMethodMatcher : eventMethodMatchers) {
				if (eventMethodMatcher.match(eventMethod)) {
					return false;
				}
			}
			return true;
		} catch (Throwable e) {
			// Any failure during matching is logged and treated as not overridden, so normal
			// plugin dispatch continues.
			logger.error("解析插件覆盖异常", e);
			//如果异常，则不覆盖
			return true;
		}
	}
}
