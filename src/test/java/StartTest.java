/*
 * Checks the title screen: the loading bar over the title background, its removal once progress
 * reaches 23, and the main menu appearing only after a key.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest {

	@Test
	public void titleWithLoadingBarThenAKeyOpensTheMainMenu() throws Exception {
		// The title background with the loading bar's white frame and its red-to-blue fill
		Phone.watch = f -> (f.getRGB(10, 10) & 0xFFFFFF) == 0x182860 && (f.getRGB(88, 112) & 0xFFFFFF) == 0xFFFFFF
				&& (f.getRGB(89, 114) & 0xFF0000) != 0;
		DB db = Phone.start();
		assertEquals("Back", db.strings[4]);
		Phone.until("the loading bar over the title", () -> Phone.seen);
		Phone.until("the sprites to load", () -> GameCanvas.progress == 23);
		// Pixel (89, 114), inside the bar's fill, turns back to the background colour when the bar
		// goes.
		Phone.until("the bar to go", () -> Phone.pixel(89, 114) == 0x182860);
		assertNotSame(db.menu, Phone.current());

		Phone.toMainMenu(db);
		List menu = (List) Phone.current();
		assertEquals(db.strings[5], menu.getTitle());
		assertEquals(6, menu.size());
		assertEquals("Start", menu.getString(0));
		assertEquals("Quit", menu.getString(5));
	}
}
