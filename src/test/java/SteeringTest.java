/*
 * Checks that keys 4 and 6 move the plane within a zone and then scroll the view, and that keys 2
 * and 8 change speed for a while.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SteeringTest {

	@Test
	public void fourAndSixMoveThePlaneThenScrollTheViewAndTwoAndEightChangeSpeed() throws Exception {
		GameCanvas game = Phone.newGame();
		assertEquals(52, GameCanvas.playerX);
		assertEquals(24, Stage.scrollOffset);

		Phone.press(54);
		Phone.until("the view to scroll right", () -> Stage.scrollOffset > 30);
		Phone.release(54);
		// The plane moves from x 52 to 56, then the view scrolls instead.
		assertEquals("the plane stops at the right edge zone", 56, GameCanvas.playerX);

		Phone.press(52);
		Phone.until("the view to scroll left", () -> Stage.scrollOffset < 20);
		Phone.release(52);
		assertEquals(48, GameCanvas.playerX);

		Phone.press(50);
		Phone.until("faster", () -> game.speed == 2);
		Phone.release(50);
		int worldY = Stage.worldY;
		Thread.sleep(400);
		// 400 ms is about 8 frames of 50 ms, so more than 12 lines means more than one a frame.
		assertTrue("two steps a frame", worldY - Stage.worldY > 12);
		Phone.until("normal speed after a while", () -> game.speed == 1, 3000);

		Phone.press(56);
		Phone.until("slower", () -> game.speed == 0);
		Phone.release(56);
		Phone.until("normal speed after a while", () -> game.speed == 1, 3000);
	}
}
