/*
 * Walks the main menu's high-score, options, help and about screens on a single MIDlet started
 * once for the class, so each test must end back on the main menu for the next one.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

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

	@Test
	public void highScoreShowsTheRecordLineOnlyOnceAfterANewRecord() throws Exception {
		// What the end of a game sets after a new record
		db.bestScore = 500;
		db.newRecord = true;
		Phone.choose(1);
		Form form = (Form) Phone.current();
		assertEquals("Highscore", form.getTitle());
		assertEquals("\n\nBest result: 500\nIt's a record!!! ", Phone.text(form));
		Phone.backToMainMenu(db);

		// Viewing the form once clears the record line, so the second visit shows only the score.
		Phone.choose(1);
		assertEquals("\n\nBest result: 500\n", Phone.text((Form) Phone.current()));
		Phone.backToMainMenu(db);
	}

	@Test
	public void optionsListShowsTheSoundFlagAndBackStoresTheChoice() throws Exception {
		// Sound is set on first, so a ticked box shows that the list reads the flag.
		GameCanvas.flags[0] = true;
		Phone.choose(2);
		List options = (List) Phone.current();
		assertEquals("Game options", options.getTitle());
		assertEquals(1, options.size());
		assertEquals("Sound", options.getString(0));
		assertTrue(options.isSelected(0));

		// Unticking Sound changes only the list; flags[0] takes the list's value when Back is
		// fired.
		options.setSelectedIndex(0, false);
		assertTrue("copied on Back only", GameCanvas.flags[0]);
		Phone.backToMainMenu(db);
		assertFalse(GameCanvas.flags[0]);

		Phone.choose(2);
		assertFalse(((List) Phone.current()).isSelected(0));
		Phone.backToMainMenu(db);
	}

	@Test
	public void helpAndAboutFormsGoBackToTheMainMenu() throws Exception {
		// Item 3 opens help and item 4 about; each form has a Back command to the main menu.
		Phone.choose(3);
		Form help = (Form) Phone.current();
		assertEquals("Game help", help.getTitle());
		assertTrue(Phone.text(help).startsWith("5-machinegun fire\n0-launch rocket\n"));
		Phone.backToMainMenu(db);

		Phone.choose(4);
		Form about = (Form) Phone.current();
		assertEquals("About", about.getTitle());
		assertTrue(Phone.text(about).contains("Version 1.0.0"));
		Phone.backToMainMenu(db);
	}
}
