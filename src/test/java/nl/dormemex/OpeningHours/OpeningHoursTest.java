/*
 * Drives the OpeningHours plug-in through the stub Server. Each test gets a fresh server that
 * prints into a byte buffer, writes config.yml into a temporary plug-ins folder and loads the
 * plug-in from the compiled classes. It then feeds in console lines and checks the captured text
 * and the names still online.
 */
package nl.dormemex.OpeningHours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.LocalTime;
import java.util.Date;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OpeningHoursTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final ByteArrayOutputStream shown = new ByteArrayOutputStream();
	private Server server;
	private String hours;

	@Before
	public void newServer() {
		shown.reset();
		server = new Server(folder.getRoot(), new PrintStream(shown, true));
	}

	/** Hours around now or away from it. */
	private OpeningHours start(boolean inside) throws Exception {
		// No hours hold 23:59 inside: wait it out.
		while(inside && LocalTime.now().isAfter(LocalTime.of(23, 57)))
			Thread.sleep(1000);
		// Hours away from now never contain the current time: at 09:30 the window 22:00-23:00 has
		// not begun, and at 15:00 the window 01:00-02:00 is over.
		hours = inside ? "00:00-23:59" : LocalTime.now().getHour() < 12 ? "22:00-23:00" : "01:00-02:00";
		return start(hours);
	}

	private OpeningHours start(String hours) throws Exception {
		File config = new File(folder.getRoot(), "OpeningHours/config.yml");
		config.getParentFile().mkdirs();
		// Splitting at the dash turns 10:00-10:00 into serverOpeningTime '10:00' and
		// serverClosingTime '10:00'. ignoreFor holds a padded, upper-case BOB, which the join test
		// expects to let bob in.
		Files.write(config.toPath(), ("serverOpeningTime: '" + hours.replace("-", "'\nserverClosingTime: '")
				+ "'\nwarnSecondsBeforeClose: 1\nignoreFor: 'x , BOB'\nmessages:\n  warnBeforeClose: 'closing in %warnSecondsBeforeClose%'\n"
				+ "  serverClosed: 'closed\\n%serverOpeningTime%-%serverClosingTime%'\n"
				+ "  errorOpenNotAfterClose: 'bad hours'\n").getBytes());
		return (OpeningHours) server.load(new File("target/classes"));
	}

	private void type(String... lines) throws Exception {
		for(String line : lines)
			server.console(line);
	}

	private void assertShown(String text) {
		assertTrue(shown.toString(), shown.toString().contains(text));
	}

	private String online() {
		String names = "";
		for(Player p : server.getOnlinePlayers())
			names += p.getName() + " ";
		return names.trim();
	}

	@Test
	public void enableReadsConfigAndSchedulesWarning() throws Exception {
		server.load(new File("target/classes"));
		// 23:00 less 60 seconds
		assertShown(" 22:59:00 ");

		// @Before ran only once for this test, so the second scenario needs its own fresh server
		// and an empty buffer.
		newServer();
		start("10:00-10:00");
		type("join alice");
		assertShown("SEVERE: bad hours");
		assertFalse(shown.toString().contains("Timer scheduled"));
		assertEquals("alice", online());
	}

	@Test
	public void joinOutsideHoursIsRefusedUnlessIgnored() throws Exception {
		start(false);
		type("join alice", "join bob", "join carol openinghours.ignore");
		assertShown("alice was kicked: closed\n" + hours + "\n");
		assertEquals("bob carol", online());

		newServer();
		start(true);
		type("join alice");
		assertEquals("alice", online());
	}

	@Test
	public void warningThenClosingKicksAllButIgnored() throws Exception {
		OpeningHours plugin = start(true);
		type("join alice", "join bob", "join carol openinghours.ignore");
		// Runs the warning at once instead of waiting for its schedule; with one warning second,
		// the kick comes within the two-second sleep.
		new WarnBeforeCloseTimerTask(plugin).run();
		assertShown("[to carol] closing in 1\n");
		assertEquals("alice bob carol", online());
		Thread.sleep(2000);
		assertShown("alice was kicked: messages.kickPlayer\n");
		assertEquals("bob carol", online());
		// 86399000 ms is a day less one second, and the first ten characters of Date.toString are
		// weekday, month and day, so only the day of the next timer is compared.
		assertShown("Timer scheduled at " + new Date(System.currentTimeMillis() + 86399000).toString().substring(0, 10));
	}

	@Test
	public void commandShowsIgnoreStatusOfPlayers() throws Exception {
		start(true);
		type("openinghours");
		assertShown("no players online");
		// ALICE finds alice because the stub's getPlayer ignores case; dave is not online.
		type("join alice", "join carol openinghours.ignore", "openinghours", "openinghours ALICE", "openinghours dave");
		assertShown("[alice] openinghours.ignore: false\n[carol] openinghours.ignore: true\n[ALICE] openinghours.ignore: false\n"
				+ "dave: cannot determine permissions because the player is not logged in\n");
	}

	@Test
	public void disableStopsRefusingAndKicking() throws Exception {
		// alice joins before the plug-in loads, so no join check applies to her; after stop,
		// neither dave's join nor the pending close may act.
		type("join alice");
		new WarnBeforeCloseTimerTask(start(false)).run();
		server.stop();
		type("join dave");
		Thread.sleep(2000);
		assertEquals("alice dave", online());
		assertFalse(shown.toString().contains("kicked"));
	}
}
