/*
 * Runs the game on a 128x128 MIDP canvas with one background thread: run() either drives the
 * out-of-play state machine in updateState() or steps one play frame, then repaints and spins
 * until paint() clears the painting flag. Most state is static and shared between the loop,
 * paint() and the key callbacks; the callbacks only record the last key code and the held and
 * released flags, which the loop reads. Shots live in a fixed pool of 20 slots where type 100
 * marks a free slot: fireShot fills slots, updateShots moves and frees them, and drawShots
 * renders them. newGame() resets score and lives, then calls resetGame() to advance to the next
 * stage.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ============================================================
// GameCanvas -- main game canvas; owns the game loop,
// rendering, input, and all game state
// ============================================================
public class GameCanvas extends Canvas
	implements Runnable {

	// ----------------------------------------------------------
	// Stage progress and game state flags

	static int stage;
	final int initialLevel = 1;
	/**
	 * When true, the loop counts blinkTimer down and then either finishes the game after stage 3
	 * or loads the next stage; paint shows the stage text meanwhile.
	 */
	static boolean messageMode = false;
	DB midlet = null;

	static boolean[] flags = { true };

	/**
	 * Read by updateState: when set while out of play and no end sequence is running, it starts a
	 * new game and enters play.
	 */
	boolean restartPending;
	boolean initialized = false;
	/**
	 * keyHeld is true from a press until its release; keyReleased is true from a release until the
	 * next press. The loop also clears them itself to consume a key.
	 */
	static boolean keyHeld;
	static boolean keyReleased;
	/**
	 * Keeps its value after release, so the loop acts on it only while keyHeld is true.
	 */
	int lastKey;
	/**
	 * Loop condition for run(); it is cleared before handing control to the menu calls, which ends
	 * the thread.
	 */
	static boolean running = false;

	static Stage scene = null;

	// ----------------------------------------------------------
	// Game objects, HUD sprites and sound

	static CollisionMap collisionMap = null;
	SpriteManager sprites = null;
	NumberSprite scoreCounter = null;
	NumberSprite ammoCounter = null;
	static SoundManager sound = null;
	Sprite plane;
	Sprite fuelBar;
	Sprite fuelGauge;
	Sprite lifeIcons;

	Sprite shadow;
	Sprite ammoIcon = null;

	/**
	 * resetGame adds one per stage, so newGame's value of 2 becomes 3 when stage 1 starts.
	 */
	static byte lives = 3;

	/**
	 * displayScore climbs by one per frame toward targetScore, which makes the shown score roll
	 * up.
	 */
	static short displayScore = 0;
	static short targetScore = 0;
	/**
	 * hitTimer counts down the 20 frames of a hit sequence before the player is restored or the
	 * game ends.
	 */
	static boolean playerHit;
	static byte hitTimer;

	// ----------------------------------------------------------
	// Per-frame game state

	final byte slotCount = 20;
	static boolean blinking;
	static byte blinkTimer;
	/**
	 * blinkPhase swings by blinkStep and the plane shows only when the phase is 8 or more.
	 * Starting at 12 with step 5: 17 (step flips), 12, 7, 2, -3 (step flips), 2, 7, 12, 17, so the
	 * plane is shown for 2 frames and hidden for 4.
	 */
	static byte blinkPhase;
	byte blinkStep = 5;
	/**
	 * Shared pacing counter for all the plane frame steps in the play loop.
	 */
	byte tickCounter = 0;
	/**
	 * Fixed screen column of the player; the plane is drawn there and shots launch from it.
	 */
	static byte playerX = 52;
	/**
	 * Added to every slot's motion in updateShots; the play loop resets both to zero each frame.
	 */
	static byte scrollOffset = 0;
	static byte scrollSpeed = 0;
	/**
	 * Counts frames while speed is 0, so the world then advances only every second frame.
	 */
	byte idleTicks = 0;
	/**
	 * Number of sprite and scene updates per frame: 0 means half speed, 1 normal, 2 double.
	 */
	byte speed = 1;
	/**
	 * Frames left before speed falls back to 1.
	 */
	byte speedCooldown = 0;
	/**
	 * Drops by one every 15 frames, so a full tank of 24 lasts 360 frames; at zero a life is lost.
	 */
	static byte fuel;
	/**
	 * Counts frames up to 15, then triggers one fuel step and starts over.
	 */
	byte fuelTimer = 0;
	boolean inGame = false;
	/**
	 * Once set, paint() outside play neither draws nor blits, so the screen keeps its last frame.
	 */
	static boolean gameEnded = false;
	boolean endPending = false;
	/**
	 * Drives the end sequence: 128 loads the background, 127 holds it, and values below 127 count
	 * down by 3 to zero.
	 */
	int phaseTimer = 10;
	int pauseTimer;

	// ----------------------------------------------------------
	// Sprites for the two shot types

	Sprite[] shotSprites = new Sprite[2];

	// Weapon state per type -- ammo, cooldown and reload timers

	static byte[] reloadTimers = { 0, 0 };
	/**
	 * Frames until each weapon can fire again, ticked down in updateShots.
	 */
	byte[] cooldowns = { 0, 0 };
	static byte[] ammoCounts = { 4, 60 };
	/**
	 * Copied into reloadTimers when a weapon's ammo reaches zero.
	 */
	static byte[] reloadDelays = { 10, 1 };

	// ----------------------------------------------------------
	// Per-type attribute tables

	// Upward movement speed per type

	byte[] shotSpeeds = { 3, 5 };
	byte[] shotCosts = { 1, 2 };
	/**
	 * Cooldown frames set after each shot of the matching type.
	 */
	byte[] cooldownTimes = { 30, 5 };
	/**
	 * Frame lifetime given to a new shot; updateShots frees the slot when it reaches zero.
	 */
	byte[] shotLifetimes = { 60, 30 };

	// Damage per type, passed to the hit check

	byte[] shotDamage = { 15, 2 };

	// ----------------------------------------------------------
	// Active slot arrays -- fixed-size per-slot state

	short[] shotX = new short[slotCount];
	short[] shotY = new short[slotCount];

	byte[] shotFrames = new byte[slotCount];
	byte[] slotTypes = new byte[slotCount];
	byte[] shotTimers = new byte[slotCount];


	// ----------------------------------------------------------
	// Splash screen and loading state

	boolean waitingForStart;
	boolean loading;
	Image splashImage;
	// Back buffer for double buffering

	Image buffer;
	Graphics bufferGraphics;
	/**
	 * Handshake flag: the loop sets it and waits, and paint() clears it when the frame is on
	 * screen. Volatile, since paint() runs on the display's thread.
	 */
	volatile boolean painting;

	boolean showProgress;
	/**
	 * Width in pixels of the loading bar fill; paint draws the bar only while this is below 23.
	 */
	static int progress;

	// ----------------------------------------------------------
	// Constructor

	public GameCanvas() {


		loading = true;       // show the splash screen while loading
		keyHeld = false;
		inGame = false;
		initialized = false;
		waitingForStart = true;

		sound = new SoundManager();

		scene = new Stage(this);
		scene.loadBackground("t");
		loading = false;

		// Shows the first step of the loading bar before the back buffer exists.
		setProgress(1);

		buffer = Image.createImage(128, 128);
		bufferGraphics = buffer.getGraphics();
	}

	// ----------------------------------------------------------
	// Start the game loop thread

	public void startThread() {
		Thread t = new Thread(this);
		t.start();
		// run() also sets this flag when it starts, so the loop does not depend on which write
		// comes first.
		running = true;
	}

	// ----------------------------------------------------------
	// Load sprites and game objects, advancing the progress bar

	public void createObjects() {
		// Each setProgress call widens the loading bar. Values 1 to 22 draw that many pixels of
		// fill, and 23 hides the bar.
		shotSprites[0] = new Sprite("u", 8);

		setProgress(2);
		shadow = new Sprite("z", 8);
		setProgress(3);

		shotSprites[1] = new Sprite("b1", 4);

		setProgress(4);

		collisionMap = new CollisionMap();
		setProgress(5);
		// Core game objects -- sprite manager and HUD counters

		sprites = new SpriteManager(this);

		scoreCounter = new NumberSprite("n", 5, displayScore, 8, 120, 0, 1);
		ammoCounter = new NumberSprite("o", 3, 0, 6, 120, 0, 1);
		setProgress(19);
		ammoIcon = new Sprite("r", 8);

		// ----------------------------------------------------------
		// HUD sprites -- plane, fuel bar and gauge, lives

		plane = new Sprite("c", 24);
		setProgress(20);
		fuelBar = new Sprite("e", 8);
		// The fuel bar and gauge share the bottom row; paint also forces fuelBar to y 102
		// every frame.
		fuelBar.setPosition((short) 4, (short) 100);
		fuelGauge = new Sprite("v", 12);
		fuelGauge.setPosition((short) 2, (short) 100);


		setProgress(21);

		lifeIcons = new Sprite("s", 14);
		lifeIcons.setPosition((short) 0, (short) 2);
		setProgress(22);

		// Asks for a collection once all images are loaded, before play begins.
		System.gc();
		setProgress(23);
	}

	/**
	 * Starts the next stage. It is called by newGame with stage 0 and by the loop when the stage
	 * message ends, so each call raises stage by one and grants one extra life.
	 */
	public void resetGame() {
		setProgress(1);
		messageMode = false;
		stage++;
		lives++;

		// Old tile data is released before the next stage loads, so only one stage's tiles are
		// held at a time.
		scene.releaseTileData();
		scene.loadStage("d1");

		// ----------------------------------------------------------
		// Clear all slots and reset weapon system state

		// Initialize all slots to empty (100 = unused placeholder)

		int loop = 0;
		// Marks all 20 slots free with 100 so that shots left over from the last stage vanish.
		while (loop < slotCount) {
			slotTypes[loop] = 100;
			loop++;
		}// end while loop

		// Reset ammo, cooldowns and reload timers

		ammoCounts[0] = 4;
		ammoCounts[1] = 60;
		cooldowns[0] = 0;
		cooldowns[1] = 0;
		reloadTimers[0] = 0;
		reloadTimers[1] = 0;

		scrollOffset = 0;
		scrollSpeed = 0;
		speedCooldown = 0;
		idleTicks = 0;
		// Starts 40 frames of blinking. While blinking is set, the terrain check in run() is
		// skipped, so the stage opens with a grace period.
		blinking = true;
		blinkTimer = 40;
		blinkPhase = 12;
		playerX = 52;
		// ----------------------------------------------------------
		// Put the plane at its start position

		plane.setPosition(playerX, (short) 102);
		// A full tank; run() counts it down one unit every 15 frames.
		fuel = 24;
		speed = 1;

		setProgress(20);
		// ----------------------------------------------------------
		// Load stage data named by the stage number

		sprites.loadLevel(String.valueOf(stage + 9));
		setProgress(21);

		collisionMap.load(String.valueOf(stage + 6));
		setProgress(22);

		// Shows the plane and drops any key still held, so a press from the menu does not act in
		// the new stage.
		plane.visible = 1;
		keyHeld = false;
		sound.stopTrack();
		showProgress = false;
	}

	// ----------------------------------------------------------
	// New game initialization -- reset score, lives, and all state to defaults
	// Stage starts at 0 (incremented to 1 by resetGame)

	public void newGame() {
		// Starts at 0 because resetGame raises it to 1; lives likewise go from 2 to 3.
		stage = 0;
		System.gc();
		playerHit = false;
		hitTimer = 20;

		displayScore = 0;
		targetScore = 0;
		lives = 2;
		resetGame();
	}

	// ----------------------------------------------------------
	// State machine update outside of play
	// Handles loading, key-to-start transition, and the end-of-game sequence

	public void updateState() {
		// Handles first-time loading and the wait for a key, which come before any game has
		// started.
		if (!initialized || waitingForStart) {
			if (!initialized) {
				sound.playTrack(5);
				// Holds the splash for three seconds, then drops the image so its memory can be
				// reclaimed.
				if (loading) {
					repaint();
					try {
						Thread.sleep(3000L);
					} catch (Exception exception) {
					}
					loading = false;
					splashImage = null;
					System.gc();
				}
				repaint();

				Thread.yield();

				// Runs once only, because initialized guards this block on later calls.
				createObjects();
				initialized = true;

				try {
					Thread.sleep(100L);
				} catch (Exception exception) {
				}
				// Hide the progress bar

				showProgress = false;
			}
			// A key release leaves the start screen; clearing running ends the thread before the
			// menu is shown.
			if (keyReleased) {
				waitingForStart = false;
				running = false;
				midlet.showMainMenu();
			}
		} else {

			// End sequence, shared by game over (endPending) and the final stage message
			// (messageMode). Worked example: at 128 the background loads and the hold starts with
			// pauseTimer 2000. A press or the timer running out sets 126, and from there it falls
			// 3 per call to 0 after 42 calls. A release sets it to 3, so it ends on the next call.
			if (endPending || messageMode) {
				if (phaseTimer == 128) {
					if (endPending) {
						scene.loadBackground("q");
					} else {
						scene.loadBackground("c1");
					}

					pauseTimer = 2000;
					phaseTimer = 127;
				}
				if (phaseTimer < 127) {
					phaseTimer -= 3;
					if (keyReleased) {
						// Consumes the release, so the sequence ends on the next call.
						keyReleased = false;
						phaseTimer = 3;
					}
				} else {
					pauseTimer--;
					if (keyHeld || pauseTimer <= 0) {
						keyHeld = false;
						phaseTimer = 126;
					}
				}

				if (phaseTimer <= 0) {
					endPending = false;
					running = false;
					scene.loadBackground("t");
					// A score above the stored one is saved and the score screen shown; otherwise
					// the main menu is shown.
					if (targetScore > midlet.bestScore) {

						midlet.newRecord = true;
						midlet.bestScore = targetScore;
						midlet.onMainMenu = true;
						midlet.showScore();
					} else {

						midlet.showMainMenu();
					}
				}
			} else if (restartPending) {
				newGame();
				inGame = true;
				restartPending = false;
				return;
			}

		}
		// serviceRepaints makes the paint happen now, before the thread yields.
		repaint();
		serviceRepaints();
		Thread.yield();
	}

	// ----------------------------------------------------------
	// Game loop

	public void run() {
		long temp = 0L;
		running = true;
		while (running) {
			// Holds each pass of the loop to 50 ms, the time of one frame.
			temp = 50L - (System.currentTimeMillis() - temp);
			if (temp > 0L) {
				try {
					Thread.sleep(temp);
				} catch (Exception exception) {
				}
			}
			temp = System.currentTimeMillis();
			if (!inGame) {
				updateState();
			} else {
				// While the stage message shows, blinkTimer times it; at zero the game ends after
				// stage 3, or the next stage loads.
				if (messageMode) {

					blinkTimer--;
					if (blinkTimer <= 0) {

						// Final stage: remaining lives turn into bonus score, for example 2 lives
						// add 100. Leaving play with phaseTimer 128 while messageMode stays true
						// makes updateState run the end sequence with the "c1" background.
						if (stage == 3) {
							speed = 1;
							speedCooldown = 0;
							idleTicks = 0;
							inGame = false;
							phaseTimer = 128;
							targetScore = (short) (targetScore + 50 * lives);
							continue;
						}
						resetGame();
					}
				}
				// For the 20 frames of a hit the plane is hidden, the score keeps rolling and the
				// world still advances one step per frame. When the timer runs out, the game
				// either ends or the fuel and ammo are refilled.
				if (playerHit) {
					hitTimer--;
					blinking = true;
					blinkTimer = 40;
					plane.visible = 0;
					scrollOffset = 0;
					scrollSpeed = 0;

					if (displayScore < targetScore) {
						displayScore++;
					}
					if (hitTimer == 0) {
						if (lives <= 0) {
							speed = 1;
							speedCooldown = 0;
							idleTicks = 0;
							endPending = true;
							gameEnded = true;
							inGame = false;
							keyReleased = false;
							phaseTimer = 128;
							continue;
						}
						fuel = 24;
						ammoCounts[0] = 4;
						ammoCounts[1] = 60;
						reloadTimers[0] = 0;
						reloadTimers[1] = 0;
						playerHit = false;
						hitTimer = 20;
						plane.visible = 1;
					}
					sprites.update();
					scene.update();
					updateShots();
					sprites.updateAll();
				} else {

					// The blink keeps running while not hit; blinkPhase returns to 10 afterward,
					// but blinkStep keeps its sign into the next blink.
					if (blinking) {
						blinkPhase += blinkStep;
						if (blinkPhase > 12 || blinkPhase < 1) {
							blinkStep *= -1;
						}

						if (blinkPhase < 8) {
							plane.visible = 0;
						} else {
							plane.visible = 1;
						}

						blinkTimer--;
						if (blinkTimer == 0) {
							blinking = false;
							blinkPhase = 10;
							plane.visible = 1;
						}
					}
					if (!messageMode)
						fuelTimer++;

					// Once every 15 frames one fuel unit is spent. Below 7 units a warning track
					// also plays on each step.
					if (fuelTimer == 15) {
						if (fuel < 7)
							sound.playTrack(3);
						if (fuel > 0) {
							fuel--;
						} else {
							playerHit = true;
							lives--;
							// ----------------------------------------------------------
							// Out of fuel -- lose a life and spawn an explosion at the player

							sprites.spawn((byte) 2, (byte) 0, (byte) 120, (short) (playerX + (24 - sprites
									.spriteTypes[2].width >> 1)),
									(short) (102 + (24 - sprites
											.spriteTypes[2].height >> 1)), (byte) 0);

						}
						fuelTimer = 0;

					}
					scrollOffset = 0;
					scrollSpeed = 0;


					if (displayScore < targetScore) {
						displayScore++;
					}
					if (keyHeld) {
						if (lastKey == -8) {
							// ----------------------------------------------------------
							// Soft key pressed -- return to the game menu

							running = false;
							midlet.showGameMenu();
							continue;
						}

						// '5' or -5 fires type 1 and '0' fires type 0, each only when its cooldown
						// is zero and it has ammo.
						if (lastKey == KEY_NUM5 || lastKey == -5) {

							if (cooldowns[1] == 0 && ammoCounts[1] > 0) {
								sound.playTrack(0);
								fireShot((byte) 1);
							}
						}
						if (lastKey == KEY_NUM0) {

							if (cooldowns[0] == 0 && ammoCounts[0] > 0) {
								sound.playTrack(1);
								fireShot((byte) 0);
							}
						}
						
						// Keys that are neither left (4, 7, 1, -3) nor right (6, 9, 3, -4) let the
						// plane frame decay to 0 every third frame. A turn first winds the frame
						// down to 0 if it leaned the other way, then sets state and steps the
						// frame up to 2. paint shows state 1 with frames shifted by 2.
						if (lastKey != KEY_NUM4 && lastKey != KEY_NUM6 && lastKey != KEY_NUM7
								&& lastKey != KEY_NUM9 && lastKey != KEY_NUM3 && lastKey != KEY_NUM1
								&& lastKey != -3 && lastKey != -4) {
							if (plane.frame != 0) {
								tickCounter++;
								if (tickCounter > 2) {
									tickCounter = 0;
									if (plane.frame > 0) plane.setFrame(--plane.frame);
								}
							}
						} else if (lastKey != KEY_NUM4 && lastKey != KEY_NUM7 && lastKey != KEY_NUM1
								&& lastKey != -3) {
							if (plane.state != 0 && plane.frame != 0) {
								tickCounter++;
								if (tickCounter > 1) {
									tickCounter = 0;
									if (plane.frame > 0) plane.setFrame(--plane.frame);
									if (plane.frame == 0) plane.state = 0;
								}
							} else if (plane.frame < 2) {
								tickCounter++;
								if (tickCounter > 1) {
									plane.state = 0;
									tickCounter = 0;
									if (plane.frame < 2) plane.setFrame(++plane.frame);
								}
							}
							scene.scrollRight();

						} else {
							if (plane.state != 1 && plane.frame != 0) {
								tickCounter++;
								if (tickCounter > 1) {
									tickCounter = 0;
									if (plane.frame > 0) plane.setFrame(--plane.frame);
									if (plane.frame == 0) plane.state = 1;
								}
							} else if (plane.frame < 2) {
								tickCounter++;
								if (tickCounter > 1) {
									plane.state = 1;
									tickCounter = 0;
									if (plane.frame < 2) plane.setFrame(++plane.frame);
								}
							}
							scene.scrollLeft();
						}
						plane.posX = playerX;
						// Up keys (2, 3, 1, -1) raise speed to at most 2 and down keys (8, 7, 9,
						// -2) lower it to at least 0; the diagonal keys also steer.
						if ((lastKey == KEY_NUM2 || lastKey == KEY_NUM3 || lastKey == KEY_NUM1
								|| lastKey == -1) && speed < 2) {
							// ----------------------------------------------------------
							// Up keys -- scroll faster for a while

							speed++;
							speedCooldown = 20;
						}
						if ((lastKey == KEY_NUM8 || lastKey == KEY_NUM7 || lastKey == KEY_NUM9
								|| lastKey == -2) && speed > 0) {
							speed--;
							speedCooldown = 20;
						}
					} else {
						if (plane.frame != 0) {
							tickCounter++;
							if (tickCounter > 2) {
								tickCounter = 0;
								if (plane.frame > 0) plane.setFrame(--plane.frame);
							}
						}
					}
					// 20 frames after the last speed key, the speed returns to normal.
					if (speedCooldown > 0) {
						speedCooldown--;
						if (speedCooldown == 0) {
							speed = 1;
						}
					}
					if (speed > 0) {
						for (int time = 0; time < speed; time++) {
							sprites.update();
							scene.update();
						}

					} else {
						idleTicks++;
						if (idleTicks == 2) {
							idleTicks = 0;
							sprites.update();
							scene.update();
						}
					}

					// Terrain hit at the player's world column: it spawns the crash sprite and
					// costs one life, but only once per hit because playerHit is checked first.
					if (collisionMap.collides(Stage.scrollOffset + playerX,
							Stage.worldY)
							&& !blinking) {
						sprites.spawn((byte) 3, (byte) 0, (byte) 120, (short) (playerX + (24 - sprites
								.spriteTypes[3].width >> 1)),
								(short) (102 + (24 - sprites
										.spriteTypes[3].height >> 1)), (byte) 0);
						if (!playerHit) {
							playerHit = true;
							lives--;
						}
					}
					updateShots();
					sprites.updateAll();

				}

				// Busy-waits for paint() to clear the flag so that the next frame cannot change
				// state during drawing.
				painting = true;
				repaint();

				while (painting)
					;
			} // end if
		} // end while
	}

	/**
	 * Runs once per play frame: it ticks the weapon cooldowns, moves each live shot up by its
	 * type's speed and counts down its lifetime.
	 */
	protected void updateShots() {
		// ----------------------------------------------------------
		// Weapon cooldowns -- tick toward ready state

		if (cooldowns[0] != 0) {
			cooldowns[0]--;
		}
		if (cooldowns[1] != 0) {
			cooldowns[1]--;
		}

		// ----------------------------------------------------------
		// Move active slots upward and check them for hits

		for (int loop = 0; loop < slotCount; loop++) {
			if (slotTypes[loop] != 100) {

				// With scrollSpeed at zero, a type 0 shot starting at y 101 and rising 3 per frame
				// passes y -5 after 36 frames.
				shotY[loop] -= shotSpeeds[slotTypes[loop]] - scrollSpeed;
				shotX[loop] += scrollOffset;
				if (slotTypes[loop] == 0) {
					// Type 0 slots all share one sprite, so each live type 0 shot advances the
					// shared frame. It wraps to 0 at frameCount.
					shotSprites[slotTypes[loop]].frame++;
					if (shotSprites[slotTypes[loop]].frame == shotSprites[slotTypes[loop]].frameCount) {

						shotSprites[slotTypes[loop]].frame = 0;
					}
				}
				// Type 0 is checked with damage 15 and x offset 4, type 1 with damage 2 and
				// 0. If checkShotHit returns true or the shot is above y -5, the slot is freed
				// with no explosion.
				if (shotY[loop] >= -5 && !sprites.checkShotHit(shotX[loop], shotY[loop],
						shotDamage[slotTypes[loop]], 4 - (slotTypes[loop] << 2))) {
					shotTimers[loop]--;
					if (shotTimers[loop] == 0) {
						// ----------------------------------------------------------
						// Slot expired -- clear it for reuse
						// Only type 0 spawns an explosion

						if (slotTypes[loop] == 0) {
							// Centres the explosion on the shot's 8-pixel box.
							sprites.spawn((byte) 1, (byte) 0, (byte) 120, (short) (shotX[loop] + (8 - sprites
									.spriteTypes[1].width >> 1)),
									(short) (shotY[loop] + (8 - sprites
											.spriteTypes[1].height >> 1)),
									(byte) 0);
						}
						slotTypes[loop] = 100;
					} else {
						shotFrames[loop] = 0;
					}
				} else
					slotTypes[loop] = 100;
			} // end if
		} // end for
	}

	/**
	 * Draws type 0 shots with a shadow 8 pixels lower in the same animation frame, and repositions
	 * the shared type sprite for each slot.
	 */
	protected void drawShots(Graphics g) {
		for (int loop = 0; loop < slotCount; loop++) {
			if (slotTypes[loop] != 100) {
				shotSprites[slotTypes[loop]].setPosition(shotX[loop], shotY[loop]);

				if (slotTypes[loop] == 0) {
					shadow.frame = shotSprites[slotTypes[loop]].frame;

					shadow.setPosition(shotX[loop],
							(short) (shotY[loop] + 8));

					shadow.draw(g);
				}
				shotSprites[slotTypes[loop]].draw(g);
			}
		}
	}

	/**
	 * Launches type + 1 shots. Type 0 fires one at playerX + 8; type 1 fires two, 12 pixels apart
	 * at playerX + 3 and + 15. The scan index carries over between shots, so the second shot takes
	 * a later slot. When no free slot remains up to slot 19, nothing is placed.
	 */
	protected void fireShot(byte type) {
		// ----------------------------------------------------------
		// Find an empty slot -- linear scan, stops at the first free slot

		int next = 0;
		for (int loop = 0; loop < type + 1; loop++) {
			if (ammoCounts[type] > 0) {
				boolean searching = true;
				while (searching) {
					if (slotTypes[next] == 100) {
						searching = false;
						slotTypes[next] = type;
						if (type == 0) {

							shotX[next] = (short) (playerX + 8);
							shotY[next] = 101;
						} else {
							shotX[next] = (short) ((playerX + 3) + (loop * 12));
							shotY[next] = 105;
						}
						shotFrames[next] = 0;

						shotTimers[next] = shotLifetimes[type];
						// ----------------------------------------------------------
						// Consume ammo and start cooldown/reload timers for this weapon

						ammoCounts[type]--;
						cooldowns[type] = cooldownTimes[type];
						if (ammoCounts[type] == 0) {
							reloadTimers[type] = reloadDelays[type];
						}
					}
					if (next < (slotCount - 1)) next++;
					else searching = false;
				}
			}
		}
	}

	// ----------------------------------------------------------
	// Render paint cycle -- game loop sets painting flag, paint clears it
	// Both loading splash and in-game rendering use this double-buffered pipeline

	public void setProgress(int status) {
		// The repaint is only queued; paint shows the bar when it next runs.
		progress = status;
		showProgress = true;
		repaint();
	}

	protected void paint(Graphics g) {
		// Paints into the back buffer, then copies it to the screen in one call.
		painting = true;

		Graphics fb = bufferGraphics;
		fb.setClip(0, 0, 128, 127);
		if (loading) {

			fb.drawImage(splashImage, 0, 0, 0);
		} else if (!inGame) {
			// After game over, paint returns before the blit, so nothing on screen changes.
			if (gameEnded) {

				painting = false;
				return;
			}

			scene.drawBackground(fb);

			if (showProgress && progress < 23) {
				fb.setColor(255, 255, 255);
				fb.fillRect(88, 112, 24, 8);
				// The fill shifts from red toward blue as loading advances: step 1 gives (244, 0,
				// 11) and step 22 gives (13, 0, 242).
				fb.setColor(255 - progress * 11, 0, progress * 11);
				fb.fillRect(89, 113, progress,
						6);
			}
		} else {
			scene.drawScrolling(fb);

			sprites.render(fb);
			drawShots(fb);

			int frame = plane.frame;
			// A plane in state 1 draws two frames later, then its own frame is restored so the
			// loop's counting is not disturbed.
			if (frame > 0 && plane.state != 0) {

				plane.setFrame(frame + 2);
				if (plane.visible != 0)
					plane.draw(fb);
				plane.setFrame(frame);
			} else {
				if (plane.visible != 0)
					plane.draw(fb);
			}

			// ----------------------------------------------------------
			// HUD elements -- fuel meter, lives, score display

			fuelBar.posY = 102;
			fuelGauge.draw(fb);
			fuelBar.drawAt(fb, fuel);

			// Clears any translation left on the buffer so that the text and HUD use absolute
			// coordinates.
			fb.translate(-fb.getTranslateX(), -fb.getTranslateY());
			fb.setClip(0, 0, 128, 127);
			fb.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
			fb.setColor(0, 0, 0);
			// The score is drawn in black one pixel down and right, then in yellow on top as a
			// shadow effect.
			fb.drawString(String.valueOf(displayScore),
					127, 2, Graphics.TOP | Graphics.RIGHT);
			fb.setColor(255, 255, 20);
			fb.drawString(String.valueOf(displayScore),
					126, 1, Graphics.TOP | Graphics.RIGHT);
			int idx = 0;

			// Ammo counters for both weapons, stacked at rows 108 and 118.
			while (idx < 2) {

				ammoIcon.setPosition((short) 103, (short) ((109 + (idx * 10)) - 1));
				ammoIcon.setFrame(idx);
				ammoIcon.draw(fb);

				ammoCounter.setPosition((short) 120, (short) (108 + (idx * 10)));
				ammoCounter.setValue(ammoCounts[idx]);
				ammoCounter.draw(fb);
				idx++;

			}
			byte life = 0;
			while (life < lives) {
				// Life icons are 16 pixels apart (life << 4).
				lifeIcons.posX = (short) (life << 4);
				lifeIcons.draw(fb);
				life++;
			}

			// ----------------------------------------------------------
			// Blinking text overlay -- flashes on stage messages and timers

			fb.setClip(0, 0, 128, 127);
			if ((blinking && !playerHit) || messageMode) {

				fb.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
				// The colour cycles with blinkTimer: at 37 it is (255, 175, 120).
				fb.setColor(255, (blinkTimer % 10) * 25, (blinkTimer % 25) * 10);
				if (messageMode) {
					// Stage 3 shows strings[0]. Other stages show strings[1] followed by the stage
					// number and strings[2], and the start-of-stage blink shows strings[3].
					if (stage == 3) {
						fb.drawString(midlet.strings[0],
								64, 50, Graphics.HCENTER | Graphics.BASELINE);
					} else {
						fb.drawString(midlet.strings[1] + stage,
								64, 50, Graphics.HCENTER | Graphics.BASELINE);
						fb.drawString(midlet.strings[2],
								64, 65, Graphics.HCENTER | Graphics.BASELINE);
					}
				} else {
					fb.drawString(midlet.strings[3],
							64, 50, Graphics.HCENTER | Graphics.BASELINE);
				}
			}

		} // end else

		// Blit the back buffer to the screen

		g.setClip(0, 0, 128, 127);
		g.drawImage(buffer, 0, 0, 0);

		// Releases the game loop waiting in run().
		painting = false;
	}

	// ----------------------------------------------------------
	// Key input -- remember the last key pressed

	protected void keyPressed(int keyCode) {
		// Only records the key; all handling happens on the game thread.
		keyHeld = true;
		keyReleased = false;

		lastKey = keyCode;
	}

	// ----------------------------------------------------------
	// Key release ends the current action

	protected void keyReleased(int keyCode) {

		// Ends the current action; the start screen and end sequence also treat this as a key
		// release.
		keyHeld = false;
		keyReleased = true;
	}
}
