// Stand-in for the Bukkit server and API.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final File pluginsFolder;
	private final PrintStream out;
	// The plug-ins' timer threads read it too.
	public final List<Player> online = new CopyOnWriteArrayList<>();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, JavaPlugin> commands = new HashMap<>();
	private final PluginManager pluginManager = new PluginManager();
	public Thread primaryThread;
	private final ExecutorService mainThread = Executors.newSingleThreadExecutor(r -> primaryThread = new Thread(r));

	public Server(File pluginsFolder, PrintStream out) {
		this.pluginsFolder = pluginsFolder;
		this.out = out;
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("plugins"), System.out);
		for(String jar : args)
			server.load(new File(jar));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for(String line; (line = in.readLine()) != null && !line.trim().equals("stop");)
			server.console(line);
		server.stop();
		server.mainThread.shutdown();
	}

	public JavaPlugin load(File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getClass().getClassLoader());
		Map<String, Object> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		String name = (String) description.get("name");
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).newInstance();
		plugin.init(this, name, new File(pluginsFolder, name));
		for(Object command : ((Map<?, ?>) description.get("commands")).keySet())
			commands.put(command.toString().toLowerCase(), plugin);
		plugins.add(plugin);
		plugin.onEnable();
		return plugin;
	}

	public void console(String line) throws Exception {
		mainThread.submit(() -> {
			String[] words = line.trim().split("\\s+");
			String[] rest = Arrays.copyOfRange(words, 1, words.length);
			JavaPlugin plugin = commands.get(words[0].toLowerCase());
			if(words[0].equals("join") && rest.length > 0) {
				Player player = new Player(this, rest[0], Arrays.copyOfRange(rest, 1, rest.length));
				online.add(player);
				show(player.getName() + " joined the game");
				pluginManager.callEvent(new PlayerJoinEvent(player));
			} else if(plugin != null)
				plugin.onCommand(this::show, new Command(words[0]), words[0], rest);
			else if(!words[0].isEmpty())
				show("Unknown command: " + words[0]);
			return null;
		}).get();
	}

	public void stop() {
		for(JavaPlugin plugin : plugins)
			plugin.onDisable();
	}

	public Player[] getOnlinePlayers()			{ return online.toArray(new Player[0]); }
	public PluginManager getPluginManager()		{ return pluginManager; }
	/**
	 * The task runs as soon as the single main-thread executor is free, whereas Bukkit's runTask
	 * waits for the next server tick and returns a BukkitTask.
	 */
	public BukkitScheduler getScheduler()		{ return (plugin, task) -> mainThread.execute(task); }

	public Player getPlayer(String name) {
		// Only an exact name, ignoring case, is found here; Bukkit's getPlayer also matches a name
		// prefix.
		return online.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findAny().orElse(null);
	}

	/**
	 * Returns nothing here, while Bukkit's broadcastMessage returns how many players received the
	 * message.
	 */
	public void broadcastMessage(String message) {
		show(message);
		online.forEach(p -> p.sendMessage(message));
	}

	public void show(String line) {
		out.println(line);
	}
}
