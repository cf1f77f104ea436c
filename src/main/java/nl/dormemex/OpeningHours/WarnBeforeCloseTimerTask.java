/*
 * Broadcasts and logs the closing warning, then swaps the plugin's shared timer for one that runs
 * the kick task after the configured warning seconds; that task then schedules the next warning.
 */
package nl.dormemex.OpeningHours;

import java.util.TimerTask;

public class WarnBeforeCloseTimerTask extends TimerTask {

	private final OpeningHours plugin;
	
	public WarnBeforeCloseTimerTask(OpeningHours instance) {
		plugin = instance;
	}

	@Override
	public void run() {

		String message = plugin.getMessage("messages.warnBeforeClose");
		plugin.getLogger().info(message);
		plugin.getServer().broadcastMessage(message);
		
		// start the 2nd timer that will kick all the players...
		plugin.setServerClosingTimer(new CloseTimerTask(plugin), plugin.getWarnSecondsBeforeClose() * 1000);
	}

}
