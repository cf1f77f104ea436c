// Stand-in for the Bukkit API.
package org.bukkit.entity;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	private final Server server;
	private final String name;
	private final List<String> permissions;

	public Player(Server server, String name, String... permissions) {
		this.server = server;
		this.name = name;
		this.permissions = Arrays.asList(permissions);
	}

	public String getName()						{ return name; }
	public String getPlayerListName()			{ return name; }
	public boolean isPermissionSet(String perm)	{ return permissions.contains(perm); }
	/**
	 * Only listed names count; Bukkit also grants unset permissions by their declared default, for
	 * example to operators.
	 */
	public boolean hasPermission(String perm)	{ return permissions.contains(perm); }

	public void sendMessage(String message) {
		server.show("[to " + name + "] " + message);
	}

	public void kickPlayer(String reason) {
		if(Thread.currentThread() != server.primaryThread)
			throw new IllegalStateException("Player kicked off the main thread");
		server.online.remove(this);
		server.show(name + " was kicked: " + reason);
	}
}
