/*
 * Plays a new game to check that an enemy or the left bank each cost one life, followed by a blink
 * during which lives stay the same; a second test loads a one-row collision map whose bounds lie
 * past pixel 127.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class CrashTest {

	@Test
	public void touchingAnEnemyOrTheBankCostsOneLifeWithTheBlinkAfter() throws Exception {
		GameCanvas game = Phone.newGame();
		Phone.until("the start blink to end", () -> !GameCanvas.blinking);
		// The enemy of the first wave comes straight at the plane
		Phone.until("the enemy to hit", () -> GameCanvas.playerHit);
		assertEquals(2, GameCanvas.lives);
		// The crash still adds the enemy's 15 points.
		assertEquals(15, GameCanvas.targetScore);
		Phone.until("the hit to end", () -> !GameCanvas.playerHit);
		assertTrue(GameCanvas.blinking);
		assertEquals(2, GameCanvas.lives);
		Phone.until("the blink to end", () -> !GameCanvas.blinking);

		// Key 4 steers left until the plane hits the bank, where its world x must be at most 36.
		Phone.press(52);
		Phone.until("the plane on the bank", () -> GameCanvas.playerHit);
		Phone.release(52);
		assertEquals(1, GameCanvas.lives);
		assertTrue("left the river at x " + Phone.worldX(), Phone.worldX() <= 36);
		Phone.until("the hit to end", () -> !GameCanvas.playerHit);
		assertTrue(GameCanvas.blinking);
		assertEquals(1, GameCanvas.lives);
		assertTrue(game.inGame);
	}

	/** One row, test resource wide: the ranges 40 to 130 and 150 to 170, past pixel 127. */
	@Test
	public void boundsPastPixel127KeepTheirValues() {
		CollisionMap map = new CollisionMap();
		map.load("wide");
		assertFalse(map.isOutside(129, 0));
		assertTrue(map.isOutside(130, 0));
		assertTrue(map.isOutside(150, 0));
		assertFalse(map.isOutside(169, 0));
		assertTrue(map.isOutside(170, 0));
	}
}
