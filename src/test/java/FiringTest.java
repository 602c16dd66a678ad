import static org.junit.Assert.*;

import org.junit.Test;

public class FiringTest {

	@Test
	public void roundsDestroyAnEnemyAndARocketExplodesWhenItsTimeRunsOutAndAFullPoolTakesNoMore() throws Exception {
		GameCanvas game = Phone.newGame();
		// The first wave puts an enemy (type 10) right ahead of the plane
		Phone.until("the enemy ahead", () -> Phone.listed(game.sprites, 10));
		Phone.tap(53);
		assertEquals(58, GameCanvas.ammoCounts[1]);
		Phone.until("the enemy destroyed", () -> !Phone.listed(game.sprites, 10));
		assertEquals(15, GameCanvas.targetScore);
		assertTrue(GameCanvas.displayScore < 15);
		Phone.until("the score to roll up", () -> GameCanvas.displayScore == 15);

		Phone.tap(48);
		assertEquals(3, GameCanvas.ammoCounts[0]);
		assertEquals(0, game.slotTypes[0]);
		// At double speed the rocket stays on screen until its time runs out
		Phone.press(50);
		Phone.until("the rocket's explosion", () -> Phone.listed(game.sprites, 1), 5000);
		Phone.release(50);
		assertEquals(100, game.slotTypes[0]);
		assertEquals(15, GameCanvas.targetScore);
		Phone.until("the explosion to end", () -> !Phone.listed(game.sprites, 1), 2000);

		// With all 30 slots taken, in the in-game menu: a new sprite is left out, and so are the
		// sprites of a wave, whose bytes are skipped so that the next delay is read in its place
		Phone.tap(-8);
		Phone.until("the in-game menu", () -> Phone.current() == game.midlet.menu && !Phone.loopRunning());
		SpriteManager sprites = game.sprites;
		while (sprites.count < 30)
			sprites.spawn((byte) 4, (byte) 0, (byte) 120, (short) 0, (short) 0, (byte) 0);
		sprites.spawn((byte) 1, (byte) 0, (byte) 120, (short) 0, (short) 0, (byte) 0);
		assertEquals(1, sprites.running);
		int pos = sprites.dataPos, n = sprites.data[pos];
		sprites.waveTimer = 1;
		sprites.update();
		assertEquals(30, sprites.count);
		assertEquals(sprites.data[pos + 1 + 5 * n] & 0xFF, sprites.waveTimer);
	}
}
