import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class GameOverTest {

	/** Takes the last life through an empty tank; the game-over screen follows. */
	static void loseTheLastLife(GameCanvas game) throws InterruptedException {
		GameCanvas.lives = 1;
		GameCanvas.fuel = 0;
		Phone.until("the end of play", () -> !game.inGame);
		assertEquals(0, GameCanvas.lives);
		Phone.until("the game-over screen", () -> Phone.pixel(10, 10) == 0x601010);
	}

	@Test
	public void aKeyOrTheTimerEndsTheGameOverScreenForTheScoreFormOrTheMainMenu() throws Exception {
		GameCanvas game = Phone.newGame();
		DB db = game.midlet;
		Phone.until("the enemy ahead", () -> Phone.listed(game.sprites, 10));
		Phone.tap(53);
		Phone.until("a score", () -> GameCanvas.targetScore == 15);
		loseTheLastLife(game);

		// A press ends the hold, and its release the whole sequence on the next frame
		Phone.press(53);
		Phone.until("the hold to end", () -> game.phaseTimer < 127);
		Phone.release(53);
		Phone.until("the score form", () -> Phone.current() instanceof Form, 1000);
		assertEquals("\n\nBest result: 15\nIt's a record!!! ", Phone.text((Form) Phone.current()));
		Phone.backToMainMenu(db);

		Phone.choose(0);
		Phone.until("a new game", () -> game.inGame && GameCanvas.stage == 1 && GameCanvas.lives == 3);
		assertEquals(0, GameCanvas.targetScore);
		loseTheLastLife(game);
		// No record: when the hold's time runs out, the main menu follows
		game.pauseTimer = 1;
		Phone.until("the main menu", () -> Phone.current() == db.menu && db.screen == 1, 4000);
		assertEquals(15, db.bestScore);
	}
}
