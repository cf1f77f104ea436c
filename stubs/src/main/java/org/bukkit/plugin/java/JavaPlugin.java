// Stand-in for the Bukkit API.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
	private Server server;
	private Logger logger;
	private File configFile;
	private FileConfiguration config;

	public final void init(Server server, String name, File dataFolder) {
		this.server = server;
		configFile = new File(dataFolder, "config.yml");
		// Shown on this server's console only.
		logger = new Logger(name, null) {};
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord r)	{ server.show("[" + name + "] " + r.getLevel() + ": " + r.getMessage()); }
			public void flush()					{}
			public void close()					{}
		});
	}

	public Server getServer()					{ return server; }
	public Logger getLogger()					{ return logger; }

	public void saveDefaultConfig() {
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
			configFile.getParentFile().mkdirs();
			if(!configFile.exists())
				Files.copy(in, configFile.toPath());
		} catch(IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	public FileConfiguration getConfig() {
		// Unlike Bukkit's getConfig, the bundled config.yml is not set as defaults, so keys absent
		// from the data-folder file stay null.
		if(config == null)
			config = new FileConfiguration(configFile);
		return config;
	}

	public abstract void onEnable();
	public abstract void onDisable();
	public abstract boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
