// Stand-in for the Bukkit API, which no registry serves here.
package org.bukkit.plugin;

import org.bukkit.Server;

public interface Plugin {
	Server getServer();
}
