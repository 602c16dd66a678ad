/*
 * Test helper: starts the MIDlet DB in MicroEmulator's headless host the way
 * org.microemu.app.Headless.main does (--rms memory --appclassloader system DB), and drives it as
 * a player would: keys go through the display, menu choices and Back through the screen's
 * CommandListener, and every frame the host paints is handed to a watcher.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

public class Phone {

	static Common emulator;
	/** Set once a frame of the canvas matches watch. */
	static volatile Predicate<BufferedImage> watch;
	static volatile boolean seen;
	/** The last painted frame, as the canvas sees it (its origin at 0, 0). */
	static volatile BufferedImage frame;
	private static Rectangle origin;

	/** Starts DB, with watch looking at every frame from the first one on. */
	static DB start() throws Exception {
		Headless host = new Headless();
		Field f = Headless.class.getDeclaredField("emulator");
		f.setAccessible(true);
		emulator = (Common) f.get(host);
		emulator.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "--appclassloader", "system", "DB")),
				new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
		J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
		origin = display.getDisplayPaintable();
		f = J2SEDeviceDisplay.class.getDeclaredField("context");
		f.setAccessible(true);
		((EmulatorContext) f.get(display)).getDisplayComponent().addDisplayRepaintListener(image -> {
			if (!(current() instanceof GameCanvas))
				return;
			BufferedImage screen = (BufferedImage) ((J2SEMutableImage) image).getImage();
			BufferedImage canvas = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
			canvas.getGraphics().drawImage(screen.getSubimage(origin.x, origin.y, 128, 128), 0, 0, null);
			frame = canvas;
			Predicate<BufferedImage> w = watch;
			if (w != null && w.test(frame))
				seen = true;
		});
		return startAgain();
	}

	/** Starts DB again in the same host, as its launcher does, with the same record stores. */
	static DB startAgain() {
		emulator.initMIDlet(true);
		return (DB) MIDletBridge.getCurrentMIDlet();
	}

	/** Colour of a canvas pixel in the last painted frame, as 0xRRGGBB. */
	static int pixel(int x, int y) {
		return frame.getRGB(x, y) & 0xFFFFFF;
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	static void press(int key) {
		display().keyPressed(key);
	}

	static void release(int key) {
		display().keyReleased(key);
	}

	static void tap(int key) throws InterruptedException {
		hold(key, 3);
	}

	/** Holds a key for about n frames of play. */
	static void hold(int key, int frames) throws InterruptedException {
		press(key);
		Thread.sleep(frames * 50L);
		release(key);
	}

	static void until(String what, BooleanSupplier condition) throws InterruptedException {
		until(what, condition, 10000);
	}

	static void until(String what, BooleanSupplier condition, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(5);
		}
	}

	/** Whether the canvas' game loop runs: it ends itself before it shows a menu or form. */
	static boolean loopRunning() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement e : stack)
				if (e.getClassName().equals("GameCanvas") && e.getMethodName().equals("run"))
					return true;
		return false;
	}

	/** Picks item index of the list on screen, through its CommandListener, and waits for the next screen. */
	static void choose(int index) throws InterruptedException {
		until("the game loop to end", () -> !loopRunning());
		List list = (List) current();
		list.setSelectedIndex(index, true);
		display().commandAction(List.SELECT_COMMAND, list);
		until("the screen after " + list.getString(index), () -> current() != list);
	}

	/** Fires the screen's Back command and waits for the screen it leads to. */
	static void back() throws Exception {
		until("the game loop to end", () -> !loopRunning());
		Displayable d = current();
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		for (Object c : (Vector<?>) m.invoke(d))
			if (((Command) c).getCommandType() == Command.BACK) {
				display().commandAction((Command) c, d);
				until("the screen before " + d, () -> current() != d);
				return;
			}
		throw new AssertionError("no Back command on " + d);
	}

	/** Starts DB, goes to the main menu and picks New Game: the canvas once stage 1 plays. */
	static GameCanvas newGame() throws Exception {
		DB db = start();
		toMainMenu(db);
		choose(0);
		GameCanvas game = (GameCanvas) current();
		until("stage 1", () -> game.inGame && GameCanvas.stage == 1);
		return game;
	}

	/** The plane's x in the world, the column that the terrain check reads. */
	static int worldX() {
		return Stage.scrollOffset + GameCanvas.playerX;
	}

	/** Steers with 4 or 6 until the plane's world x reaches x. */
	static void steerTo(int x) throws InterruptedException {
		int key = x < worldX() ? 52 : 54;
		press(key);
		until("the plane at x " + x, () -> key == 52 ? worldX() <= x : worldX() >= x);
		release(key);
	}

	/** Whether a sprite of this type is in the manager's list. */
	static boolean listed(SpriteManager sprites, int type) {
		for (int i = 0; i < sprites.count; i++)
			if (sprites.types[sprites.drawList[i]] == type)
				return true;
		return false;
	}

	/** The text of a form's string items, one after the other. */
	static String text(Form form) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < form.size(); i++)
			s.append(((StringItem) form.get(i)).getText());
		return s.toString();
	}

	/** Fires Back and checks that db's main menu is on screen. */
	static void backToMainMenu(DB db) throws Exception {
		back();
		assertSame(db.menu, current());
		assertEquals(1, db.screen);
		assertEquals(6, db.menu.size());
	}

	/** Taps a key on the title screen and waits for the main menu. */
	static void toMainMenu(DB db) throws InterruptedException {
		until("the sprites to load", () -> GameCanvas.progress == 23);
		tap(53);
		until("the main menu", () -> db.screen == 1 && current() == db.menu);
	}
}
