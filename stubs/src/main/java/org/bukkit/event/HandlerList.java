// Stand-in for the Bukkit API.
package org.bukkit.event;

import org.bukkit.plugin.Plugin;

public class HandlerList {
	public static void unregisterAll(Plugin plugin) {
		plugin.getServer().getPluginManager().listeners.values().removeIf(plugin::equals);
	}
}
