import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

/** The screens of the main menu, on one running MIDlet: each test starts and ends on the main menu. */
public class MenusTest {

	static DB db;

	@BeforeClass
	public static void start() throws Exception {
		db = Phone.start();
		Phone.toMainMenu(db);
	}

	static String text(Form form) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < form.size(); i++)
			s.append(((StringItem) form.get(i)).getText());
		return s.toString();
	}

	static void backToMainMenu() throws Exception {
		Phone.back();
		assertSame(db.menu, Phone.current());
		assertEquals(1, db.screen);
		assertEquals(6, db.menu.size());
	}

	@Test
	public void highScoreShowsTheRecordLineOnlyOnceAfterANewRecord() throws Exception {
		// What the end of a game sets after a new record
		db.score = 500;
		db.showWarning = true;
		Phone.choose(1);
		Form form = (Form) Phone.current();
		assertEquals("Highscore", form.getTitle());
		assertEquals("\n\nBest result: 500\nIt's a record!!! ", text(form));
		backToMainMenu();

		Phone.choose(1);
		assertEquals("\n\nBest result: 500\n", text((Form) Phone.current()));
		backToMainMenu();
	}

	@Test
	public void optionsListShowsTheSoundFlagAndBackStoresTheChoice() throws Exception {
		GameCanvas.flags[0] = true;
		Phone.choose(2);
		List options = (List) Phone.current();
		assertEquals("Game options", options.getTitle());
		assertEquals(1, options.size());
		assertEquals("Sound", options.getString(0));
		assertTrue(options.isSelected(0));

		options.setSelectedIndex(0, false);
		assertTrue("copied on Back only", GameCanvas.flags[0]);
		backToMainMenu();
		assertFalse(GameCanvas.flags[0]);

		Phone.choose(2);
		assertFalse(((List) Phone.current()).isSelected(0));
		backToMainMenu();
	}

	@Test
	public void helpAndAboutFormsGoBackToTheMainMenu() throws Exception {
		Phone.choose(3);
		Form help = (Form) Phone.current();
		assertEquals("Game help", help.getTitle());
		assertTrue(text(help).startsWith("5-machinegun fire\n0-launch rocket\n"));
		backToMainMenu();

		Phone.choose(4);
		Form about = (Form) Phone.current();
		assertEquals("About", about.getTitle());
		assertTrue(text(about).contains("Version 1.0.0"));
		backToMainMenu();
	}
}
