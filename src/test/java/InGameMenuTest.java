/*
 * Opens the in-game menu with key -8 during play and walks its four items: Resume returns to the
 * same canvas, Options and Help come back to this menu, and the last item ends the game for the
 * main menu, where Start begins afresh.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class InGameMenuTest {

	/**
	 * Shared with toGameMenu, which uses it to tell the in-game menu (screen 5) from the main menu
	 * (screen 1).
	 */
	static DB db;

	static void toGameMenu() throws InterruptedException {
		Phone.tap(-8);
		Phone.until("the in-game menu", () -> Phone.current() == db.menu && db.screen == 5);
	}

	@Test
	public void backspaceOpensTheMenuWhoseScreensComeBackAndQuitEndsTheGame() throws Exception {
		GameCanvas game = Phone.newGame();
		db = game.midlet;
		Phone.tap(53);
		Phone.until("a unit of fuel burnt", () -> GameCanvas.fuel < 24);

		toGameMenu();
		List menu = db.menu;
		assertEquals(db.strings[5], menu.getTitle());
		assertEquals(4, menu.size());
		assertEquals("Resume", menu.getString(0));
		// The view must stand still for 200 ms while the menu is up.
		int worldY = Stage.worldY;
		Thread.sleep(200);
		assertEquals("the game waits", worldY, Stage.worldY);

		Phone.choose(0);
		assertSame(game, Phone.current());
		Phone.until("the game to go on", () -> Stage.worldY < worldY - 5);
		assertTrue(game.inGame);

		toGameMenu();
		Phone.choose(1);
		assertEquals("Game options", ((List) Phone.current()).getTitle());
		Phone.back();
		assertSame(db.menu, Phone.current());
		assertEquals(5, db.screen);
		Phone.choose(2);
		assertEquals("Game help", ((Form) Phone.current()).getTitle());
		Phone.back();
		assertEquals(5, db.screen);
		assertEquals(4, db.menu.size());

		Phone.choose(3);
		assertEquals(1, db.screen);
		assertEquals(6, ((List) Phone.current()).size());
		assertFalse(game.inGame);

		Phone.choose(0);
		Phone.until("a new game", () -> game.inGame && GameCanvas.stage == 1);
		assertEquals(3, GameCanvas.lives);
		assertEquals(24, GameCanvas.fuel);
		assertEquals(60, GameCanvas.ammoCounts[1]);
		assertEquals(0, GameCanvas.targetScore);
		// A worldY above 760 means the map restarted near its start.
		assertTrue(Stage.worldY > 760);
	}
}
