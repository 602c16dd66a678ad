import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class StagesTest {

	static GameCanvas game;
	/** Set once a boat (type 8 or 9) has turned back at a bank, to behaviour 9. */
	static boolean boatTurned;

	/** Plays at double speed, firing now and then, until done; boats must stay on the river. */
	static void play(String what, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 40000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out playing until " + what, System.currentTimeMillis() < end);
			assertTrue("lives left", GameCanvas.lives > 0);
			Phone.hold(50, 5);
			if (!done.getAsBoolean())
				Phone.tap(53);
			SpriteManager sprites = game.sprites;
			for (int i = 0; i < sprites.count; i++) {
				int id = sprites.drawList[i], x = sprites.xPos[id] + Stage.scrollOffset;
				if (sprites.types[id] == 8 || sprites.types[id] == 9) {
					boatTurned |= sprites.behaviors[id] == 9;
					assertTrue("a boat on the river at x " + x, x >= 36 && x + sprites.widths[id] <= 140);
				}
			}
		}
	}

	@Test
	public void threeStagesThenTheBonusTheCompletionScreenAndTheRecordScore() throws Exception {
		game = Phone.newGame();
		for (int stage = 1; stage < 3; stage++) {
			play("the end of stage " + stage, () -> GameCanvas.messageMode);
			int lives = GameCanvas.lives;
			int next = stage + 1;
			// "Stage 1" and "cleared" in the middle of the view
			Phone.seen = false;
			Phone.watch = f -> (f.getRGB(64, 46) & 0xFF0000) == 0xFF0000 || (f.getRGB(64, 61) & 0xFF0000) == 0xFF0000;
			// The new stage's map sets worldY back near its start
			Phone.until("stage " + next, () -> GameCanvas.stage == next && Stage.worldY > 700);
			assertEquals(lives + 1, GameCanvas.lives);
			assertTrue("the stage message on screen", Phone.seen);
		}
		play("the end of stage 3", () -> GameCanvas.messageMode);
		assertTrue("a boat turned at a bank", boatTurned);
		int lives = GameCanvas.lives;
		int score = GameCanvas.targetScore;
		assertTrue(score > 0);
		Phone.until("the end of play", () -> !game.inGame);
		assertEquals(score + 50 * lives, GameCanvas.targetScore);
		Phone.until("the completion screen", () -> Phone.pixel(10, 10) == 0x106020);

		Phone.tap(53);
		Phone.until("the score form", () -> Phone.current() instanceof Form);
		assertEquals("\n\nBest result: " + GameCanvas.targetScore + "\nIt's a record!!! ", Phone.text((Form) Phone.current()));
		assertEquals(GameCanvas.targetScore, game.midlet.bestScore);
	}
}
