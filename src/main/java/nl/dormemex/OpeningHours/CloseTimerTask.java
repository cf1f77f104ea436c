package nl.dormemex.OpeningHours;

import java.util.TimerTask;

import org.bukkit.entity.Player;

/**
 * Kicks every online player who is not ignored; each kick is logged.
 */
public class CloseTimerTask extends TimerTask {
	
	private final OpeningHours plugin;
	
	public CloseTimerTask(OpeningHours instance) {
		plugin = instance;
	}

	@Override
	public void run() {
		String message = plugin.getMessage("messages.kickPlayer");  
		
		for(Player p : plugin.getServer().getOnlinePlayers())
			if(!plugin.playerIsIgnored(p)) { 
				p.kickPlayer(message);
				plugin.getLogger().info("Kicked " + p.getPlayerListName());
			}
	}

}
