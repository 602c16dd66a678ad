import static org.junit.Assert.*;

import org.junit.Test;

public class FuelTest {

	@Test
	public void fuelBurnsAndDepotsRefillFuelAndAmmoAndAnEmptyTankCostsALife() throws Exception {
		GameCanvas game = Phone.newGame();
		// At normal speed the view scrolls one line a frame: one unit of fuel every 15 lines
		Phone.until("the first unit burnt", () -> GameCanvas.fuel == 23);
		int worldY = Stage.worldY;
		long time = System.currentTimeMillis();
		Phone.until("the second unit burnt", () -> GameCanvas.fuel == 22);
		assertEquals(15, worldY - Stage.worldY, 1);
		// Frames of 50 ms: a full tank lasts about 18 s
		assertEquals(750, System.currentTimeMillis() - time, 150);

		Phone.tap(53);
		Phone.tap(48);
		assertEquals(58, GameCanvas.ammoCounts[1]);
		assertEquals(3, GameCanvas.ammoCounts[0]);
		// Stage 1 has an ammo depot on the right in its first wave, a fuel depot on the left in its second
		Phone.steerTo(96);
		Phone.until("rounds and rockets refilled", () -> GameCanvas.ammoCounts[1] == 60 && GameCanvas.ammoCounts[0] == 4);

		Phone.steerTo(46);
		int before = GameCanvas.fuel;
		Phone.until("fuel refilled", () -> GameCanvas.fuel > before + 2);
		assertEquals(3, GameCanvas.lives);

		GameCanvas.fuel = 0;
		Phone.until("a life lost", () -> GameCanvas.lives == 2, 2000);
		assertTrue(GameCanvas.playerHit);
		Phone.until("a full tank after the hit", () -> !GameCanvas.playerHit);
		assertEquals(24, GameCanvas.fuel);
	}
}
