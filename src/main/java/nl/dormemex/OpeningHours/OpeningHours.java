/*
 * Bukkit plugin that enforces daily opening hours read from config. On enable it parses the HH:mm
 * opening and closing times onto a fixed date so they compare by time of day, builds the ignore
 * list, and schedules the first warning on one shared daemon Timer. After that, the warn and close
 * tasks reschedule each other through setServerClosingTimer. A join listener kicks non-ignored
 * players outside the open window, and the command reports who is ignored, either by an explicitly
 * set permission or by a name in the comma-separated ignoreFor setting.
 */
package nl.dormemex.OpeningHours;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public final class OpeningHours extends JavaPlugin implements Listener {

	/**
	 * Default warning lead in seconds, used when config has no warnSecondsBeforeClose.
	 */
	private int warnSecondsBeforeClose = 60;
	private Set<String> ignoreFor = null;
	private String serverOpeningTimeAsString;
	private String serverClosingTimeAsString;
	/**
	 * Both times carry the same fixed date from removeDatePart, so before and after compare only
	 * the time of day.
	 */
	private Calendar serverOpeningTime;
	private Calendar serverClosingTime;			// has no date part!
	/**
	 * Only one timer exists at a time, because each schedule call cancels the previous one first.
	 */
	private Timer serverClosingTimer = null;
    private final static SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
	private final static String PERMISSION_IGNORE = "openinghours.ignore";

	public int getWarnSecondsBeforeClose()							{ return warnSecondsBeforeClose; }

	/**
	 * Cancelling stops the timer thread and drops any pending task; with no timer set it does
	 * nothing.
	 */
	public synchronized void removeServerClosingTimer() {
		if(serverClosingTimer == null)
			return;
		serverClosingTimer.cancel();
		serverClosingTimer.purge();
		serverClosingTimer = null;
	}
	
	public synchronized void setServerClosingTimer(TimerTask task, Date date) {
		removeServerClosingTimer();
		// A daemon timer, so its thread does not keep the JVM alive.
		serverClosingTimer = new Timer(true);
		serverClosingTimer.schedule(task, date);
		this.getLogger().info("Timer scheduled at " + date.toString());
	}
	
	public synchronized void setServerClosingTimer(TimerTask task, long delay) {
		removeServerClosingTimer();
		serverClosingTimer = new Timer(true);
		serverClosingTimer.schedule(task, delay);
		this.getLogger().info(String.format("Timer scheduled in %s seconds", delay / 1000));
	}
	
	
	@Override
	public void onEnable() {
		this.saveDefaultConfig();
	
		warnSecondsBeforeClose = getConfig().getInt("warnSecondsBeforeClose", getWarnSecondsBeforeClose());
		
		// init servre opening and closing times
		serverOpeningTimeAsString = getConfig().getString("serverOpeningTime");
		serverClosingTimeAsString = getConfig().getString("serverClosingTime");
		serverOpeningTime = parseTime(serverOpeningTimeAsString);
		serverClosingTime = parseTime(serverClosingTimeAsString);
		// parseTime has already logged the failure; returning here leaves no timer scheduled and
		// no join listener registered.
		if(serverOpeningTime == null || serverClosingTime == null)
			return;
		
		// The open window cannot wrap past midnight, because opening must be strictly earlier than
		// closing.
		if(serverOpeningTime.equals(serverClosingTime) || serverOpeningTime.after(serverClosingTime)) {
			this.getLogger().severe(getConfig().getString("messages.errorOpenNotAfterClose"));
			return;
		}
		setIgnoreList();
		
		// set "close server" timer
		Calendar warnKickDateTime = setDatePartToToday(serverClosingTime);
		warnKickDateTime.add(Calendar.SECOND, -1 * warnSecondsBeforeClose);
		if(Calendar.getInstance().after(warnKickDateTime))
			warnKickDateTime.add(Calendar.DAY_OF_MONTH, 1);
		setServerClosingTimer(new WarnBeforeCloseTimerTask(this), warnKickDateTime.getTime());
		
		
		this.getServer().getPluginManager().registerEvents(this, this);
	}

	@Override
	public void onDisable() {
		// Unregistering and cancelling the timer leave no listener or timer thread running after
		// disable.
		HandlerList.unregisterAll((Plugin) this);
		removeServerClosingTimer();
	}

	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (!cmd.getName().equalsIgnoreCase("openinghours")) 
			return false;
		
		if (args.length == 0) {
			if (this.getServer().getOnlinePlayers().length == 0) {
				sender.sendMessage("no players online");
				return true;
			}

			for(Player p : getServer().getOnlinePlayers()) {
				sender.sendMessage("[" + p.getPlayerListName() + "] " + PERMISSION_IGNORE + ": " + playerIsIgnored(p));
			}
			return true;
		} 
		
		// With an argument, only that named online player is reported.
		Player p = this.getServer().getPlayer(args[0]);
		if (p == null) {
			sender.sendMessage(args[0] + ": cannot determine permissions because the player is not logged in");
			return true;
		}
		sender.sendMessage("[" + args[0] + "] " + PERMISSION_IGNORE + ": " + playerIsIgnored(p));
		return true;
	}
	
	
	private void setIgnoreList() {
		// Reset first so that a missing ignoreFor leaves no stale list from an earlier call.
		ignoreFor = null;
		String strIgnoreFor = getConfig().getString("ignoreFor");
		if(strIgnoreFor == null)
			return;
		
		ignoreFor = new HashSet<String>();
		// Names are lowercased and trimmed so matching in playerIsIgnored ignores case; for
		// example, 'Foo, BAR' yields {foo, bar}.
		for(String s : strIgnoreFor.toLowerCase().split(",")) {
			ignoreFor.add(s.trim());
		}
	}
	
	public boolean playerIsIgnored(Player p) {
		// A null player counts as ignored, so no kick is attempted for it.
		if(p == null)
			return true;
		
		// The permission counts only when explicitly set, so a default grant does not exempt a
		// player.
		if(p.isPermissionSet(PERMISSION_IGNORE) && p.hasPermission(PERMISSION_IGNORE)) 
			return true;
		
		if(ignoreFor == null)
			return false;
		
		return ignoreFor.contains(p.getName().toLowerCase());
	}
	
	private Calendar parseTime(String s) {
		try {
			Calendar c = Calendar.getInstance();
			// A null string makes parse throw NullPointerException, which is logged the same way
			// as a bad format.
			c.setTime(sdfTime.parse(s));
			return removeDatePart(c);
		} catch(ParseException | NullPointerException ex) {
		}
		getLogger().severe("Could not parse time: '" + s + "'");
		return null;
	}
	
    private Calendar setDatePartToToday(Calendar c) {
    	// Works on a clone so the stored closing time keeps its fixed date.
    	Calendar r = (Calendar) c.clone();
    	Calendar now = Calendar.getInstance();
    	r.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));
    	r.set(Calendar.MONTH, now.get(Calendar.MONTH));
    	r.set(Calendar.YEAR, now.get(Calendar.YEAR));
    	return r;
    }
    
    private Calendar removeDatePart(Calendar c) {
    	Calendar r = (Calendar) c.clone();
    	// Pins every parsed or current time to one fixed date, so Calendar comparisons reduce to
    	// time of day.
    	r.set(Calendar.DAY_OF_MONTH, 13);
    	r.set(Calendar.MONTH, Calendar.MAY);
    	r.set(Calendar.YEAR, 2013);
    	return r;
    }
    
    public String getMessage(String key) {
    	String message = getConfig().getString(key);
    	
    	// A missing key returns the key itself, so the result is never null.
    	if(message == null)
    		return key;
    	message = message.replaceAll("%warnSecondsBeforeClose%", String.valueOf(warnSecondsBeforeClose));
    	message = message.replaceAll("%serverOpeningTime%", serverOpeningTimeAsString);
    	message = message.replaceAll("%serverClosingTime%", serverClosingTimeAsString);
    	// Turns the two-character sequence backslash-n from config into a real newline.
    	message = message.replaceAll("\\\\n", "\n");
    	return message;
    }
    
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
    	if(playerIsIgnored(event.getPlayer()))
    		return;
    	
    	Calendar now = removeDatePart(Calendar.getInstance());

    	// Login is allowed only strictly after opening and strictly before closing; at the exact
    	// opening instant or from closing onward the player is kicked.
    	if(!now.after(serverOpeningTime) || !now.before(serverClosingTime)) {
    		event.getPlayer().kickPlayer(getMessage("messages.serverClosed"));
    		getLogger().info("Denied login to " + event.getPlayer().getPlayerListName());
    		return;
    	}
    }
}
