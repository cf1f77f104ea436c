/*
 * Runs at closing time: it kicks every online player who is not ignored, then schedules tomorrow's
 * warning on the plugin's single shared timer, so the warn and kick tasks form a daily cycle.
 */
package nl.dormemex.OpeningHours;

import java.util.Calendar;
import java.util.TimerTask;

import org.bukkit.entity.Player;

public class CloseTimerTask extends TimerTask {
	
	private final OpeningHours plugin;
	
	public CloseTimerTask(OpeningHours instance) {
		plugin = instance;
	}

	@Override
	public void run() {
		String message = plugin.getMessage("messages.kickPlayer");  
		
		// Kicks belong on the server's main thread.
		plugin.getServer().getScheduler().runTask(plugin, () -> {
			for(Player p : plugin.getServer().getOnlinePlayers())
				if(!plugin.playerIsIgnored(p)) { 
					p.kickPlayer(message);
					plugin.getLogger().info("Kicked " + p.getPlayerListName());
				}
		});
		
		// The same warning tomorrow.
		Calendar next = Calendar.getInstance();
		next.add(Calendar.DAY_OF_MONTH, 1);
		// This task runs at closing time, so one day on minus the warning lead is tomorrow's
		// warning; for example, a run at 22:00 with 60 seconds gives 21:59 the next day.
		next.add(Calendar.SECOND, -1 * plugin.getWarnSecondsBeforeClose());
		plugin.setServerClosingTimer(new WarnBeforeCloseTimerTask(plugin), next.getTime());
	}

}
