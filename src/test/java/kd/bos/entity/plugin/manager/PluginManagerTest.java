/*
 * Tests PluginManager.isNotOverride: an event registered with action "OVERRIDE" counts as
 * overridden only when the method name, parameter types, parameter condition and plugin class all
 * match.
 */
package kd.bos.entity.plugin.manager;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.entity.plugin.Plugin;
import kd.bos.entity.plugin.PluginEvent;

class PluginManagerTest {

	/**
	 * Empty class used only for its name as the plugin's class name.
	 */
	static class Listener {
	}

	/**
	 * Supplies the variables that the event's parameter condition is checked against.
	 */
	static class Event implements IConditionEvent {
		final String entry;

		Event(String entry) {
			this.entry = entry;
		}

		@Override
		public Map<String, Object> getVarMap() {
			return Map.of("entryProp.name", entry);
		}
	}

	@Test
	void overriddenEventsAreMatchedByNameTypesAndCondition() {
		Plugin plugin = new Plugin();
		plugin.setClassName(Listener.class.getName());
		PluginEvent event = new PluginEvent();
		event.setId("afterAddRow(Event)");
		event.setAction("OVERRIDE");
		// The condition matches only when the event's "entryProp.name" variable equals
		// "entryentity".
		event.setParamCondition("{\"entryProp.name\":\"entryentity\"}");
		plugin.getEvents().add(event);
		// This event has no action, so it does not count as an override.
		PluginEvent noAction = new PluginEvent();
		noAction.setId("afterDeleteRow(Event)");
		plugin.getEvents().add(noAction);
		PluginManager manager = new PluginManager();
		manager.init(List.of(plugin));

		// Everything matches, so the method counts as overridden and the call returns false.
		assertFalse(manager.isNotOverride(EventMethod.create("afterAddRow", new Event("entryentity"), Event.class), Listener.class));
		// In turn, these fail on the condition, the parameter type Object against Event, an event
		// with no action, and a class with no registered plugin.
		assertTrue(manager.isNotOverride(EventMethod.create("afterAddRow", new Event("other"), Event.class), Listener.class));
		assertTrue(manager.isNotOverride(EventMethod.create("afterAddRow", new Event("entryentity"), Object.class), Listener.class));
		assertTrue(manager.isNotOverride(EventMethod.create("afterDeleteRow", new Event("entryentity"), Event.class), Listener.class));
		assertTrue(manager.isNotOverride(EventMethod.create("afterAddRow", new Event("entryentity"), Event.class), Object.class));
	}
}
