/*
 * Starts stage 1 and checks full supplies, the start blink on screen and scrolling during the
 * blink, with lives unchanged after it.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class NewGameTest {

	@Test
	public void stageOneStartsWithTheBlinkAndFullSuppliesAndScrolls() throws Exception {
		// The start blink: text in a red of 255 over the river, in the middle of the view
		Phone.watch = f -> {
			for (int x = 30; x < 98; x++)
				for (int y = 38; y < 52; y++)
					if ((f.getRGB(x, y) & 0xFF0000) == 0xFF0000)
						return true;
			return false;
		};
		// watch is set before the game starts, so even the first frames are tested.
		GameCanvas game = Phone.newGame();
		assertTrue(GameCanvas.blinking);
		assertEquals(3, GameCanvas.lives);
		assertEquals(24, GameCanvas.fuel);
		assertEquals(4, GameCanvas.ammoCounts[0]);
		assertEquals(60, GameCanvas.ammoCounts[1]);
		assertEquals(0, GameCanvas.targetScore);
		Phone.until("the start blink on screen", () -> Phone.seen);

		int worldY = Stage.worldY;
		Thread.sleep(500);
		// Scrolling makes worldY smaller, by more than 5 in half a second.
		assertTrue("the view scrolls", Stage.worldY < worldY - 5);
		Phone.until("the blink to end", () -> !GameCanvas.blinking);
		assertEquals(3, GameCanvas.lives);
		assertTrue(game.inGame);
	}
}
