/*
 * Runs a fixed pool of up to 30 sprites stored as parallel per-slot arrays, with per-type tables
 * indexed by sprite type 0 to 15. loadLevel reads a level script, and update counts down its wave
 * timer, calling spawnWave to create sprites from the script. updateAll moves, animates and
 * collides every listed sprite once per call. spawn and removeSprite keep drawList ordered by
 * priority, and render draws the sprites in that order. checkShotHit and startBurst destroy
 * sprites, award score and spawn replacement sprites through the same pool.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class SpriteManager {
  final int MAX_SPRITES = 30;
  GameCanvas game = null;
  Random random = new Random();
  /**
   * Shared images and sizes per sprite type; each slot's width and height are copied from here
   * when the sprite is spawned.
   */
  Sprite[] spriteTypes = new Sprite[16];
  static final int MAX_Y = 128;
  final int STATE_WAITING = 1;
  final int STATE_MOVING = 3;
  final int STATE_ATTACK = 4;
  final int STATE_DEAD = 2;
  /**
   * Slot indices of live sprites, sorted by ascending priority; only the first count entries are
   * valid, and every update, hit test and draw walks this list.
   */
  byte[] drawList = new byte[MAX_SPRITES];
  /**
   * Type of the sprite in each slot; the value 100 marks a free slot, which spawn and spawnWave
   * search for.
   */
  byte[] types = new byte[MAX_SPRITES];
  short[] xPos = new short[MAX_SPRITES];
  short[] yPos = new short[MAX_SPRITES];
  byte[] behaviors = new byte[MAX_SPRITES];
  byte[] health = new byte[MAX_SPRITES];
  byte[] frame = new byte[MAX_SPRITES];
  byte[] params = new byte[MAX_SPRITES];
  /**
   * Set by behaviors 1, 2, 3 and 8 to 9; render adds it to the frame index of some types.
   */
  int[] timers = new int[MAX_SPRITES];
  short[] widths = new short[MAX_SPRITES];
  short[] heights = new short[MAX_SPRITES];
  byte[] speeds = new byte[MAX_SPRITES];
  /**
   * Per-slot phase or counter whose meaning depends on the behavior; 0 means a behavior has not
   * yet done its first-time setup.
   */
  byte[] states = new byte[MAX_SPRITES];
  byte[] animTicks = new byte[MAX_SPRITES];
  /**
   * Set only for sprites created by spawnWave, so that they take a 1 pixel step in update and skip
   * one scroll step in updateAll.
   */
  boolean[] moving = new boolean[MAX_SPRITES];
  /**
   * Draw order per type: lower values come earlier in drawList, so they are drawn first and higher
   * values are painted over them.
   */
  byte[] priorities = {4, 3, 3, 3, 1, 1, 1, 1, 4, 4, 2, 2, 2, 2, 2, 2};
  boolean[] animated = {false, true, true, true, false, false, false, false,
      false, false, false, false, false, false, false, false};
  boolean[] removeOnEnd = {false, false, false, false, false, false, false, false,
      false, false, false, false, false, false, false, false};
  /**
   * Number of updateAll calls each animation frame lasts, per type.
   */
  final byte[] frameDelays = {1, 1, 1, 1, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3};
  /**
   * Type spawned in place of a destroyed sprite, per type.
   */
  final byte[] deathSpawns = {1, 0, 0, 0, 3, 3, 3, 3, 3, 2, 2, 2, 3, 2, 1, 1};
  final byte[] collideActions = {0, 1, 1, 1, 2, 3, 4, 1, 0, 0, 0, 0, 0, 0, 0, 0};
  final byte[] hitActions = {1, 1, 1, 1, 0, 0, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0};
  final byte[] speedSteps = {1, 0, 0, 0, 0, 0, 0, 0, 2, 3, 1, 1, 1, 1, 2, 2};
  final byte[] scores = {0, 0, 0, 0, 10, 10, 35, 0, 15, 10, 15, 15, 10, 7, 5, 4};
  final int[] levelLengths = {429, 414, 458};
  byte count;
  int dataPos = 0;
  /**
   * Update calls left before the next wave is read from the level data.
   */
  int waveTimer;
  byte[] data = null;
  /**
   * Cleared when the level script reaches a zero wave timer; once count also reaches 0,
   * removeSprite ends the level.
   */
  byte running = 1;
  /**
   * Counts down from 20 after startBurst, driving three delayed debris spawns in updateAll.
   */
  byte burstTimer;
  short spawnX;
  short spawnY;
  /**
   * Last x of a type 6 sprite, recorded in updateAll and used by behaviors 5 and 6 and by
   * spawnWave.
   */
  short bossX;
  boolean bossActive;

  /**
   * Must run before update, since update and spawnWave read data from dataPos. Exceptions while
   * reading are swallowed.
   */
  public void loadLevel(String level) {
    try {
      InputStream str = null;
      str = getClass().getResourceAsStream(level);
      // Buffer length comes from the levelLengths entry for the current stage, so stage 1
      // reads up to 429 bytes.
      data = new byte[levelLengths[GameCanvas.stage - 1]];
      // One read may return fewer bytes than asked, so it goes on until the buffer is full or the
      // script ends.
      for (int n = 0, r; n < data.length && (r = str.read(data, n, data.length - n)) > 0; n += r) {
      }
      str.close();
    }
    catch (Exception ex) {
    }

    waveTimer = 0;
    // Frees every slot so that spawn searches start from an empty pool.
    for (int i = 0; i < MAX_SPRITES; i++) {
      types[i] = 100;
    }
    dataPos = 0;
    // The first byte of the script is the delay before the first wave.
    waveTimer = toUnsigned(data[dataPos]);
    dataPos++;
    count = 0;
    running = 1;
    bossActive = false;
  }

  /**
   * Loads each sprite type's Sprite and reports loading progress to the canvas after each one.
   */
  public SpriteManager(GameCanvas parent) {
    game = parent;

    spriteTypes[0] = new Sprite("i", 4);
    game.setProgress(6);
    spriteTypes[1] = new Sprite("k", 8);
    game.setProgress(7);
    spriteTypes[2] = new Sprite("l", 16);
    game.setProgress(8);
    spriteTypes[3] = new Sprite("m", 32);
    game.setProgress(8);
    spriteTypes[4] = new Sprite("p", 16);
    game.setProgress(9);
    spriteTypes[5] = new Sprite("d", 16);
    game.setProgress(9);
    spriteTypes[6] = new Sprite("g", 56);
    game.setProgress(10);
    game.setProgress(11);
    spriteTypes[8] = new Sprite("a", 32);
    game.setProgress(12);
    spriteTypes[9] = new Sprite("b", 24);
    game.setProgress(13);
    spriteTypes[10] = new Sprite("j", 20);
    game.setProgress(14);
    spriteTypes[11] = new Sprite("a1", 16);
    game.setProgress(15);
    spriteTypes[12] = new Sprite("f", 16);
    game.setProgress(16);
    spriteTypes[13] = new Sprite("w", 28);
    game.setProgress(17);
    spriteTypes[14] = new Sprite("x", 20);
    game.setProgress(18);
    spriteTypes[15] = new Sprite("y", 20);
    game.setProgress(19);
  }

  /**
   * Same as b & 0xFF: for a byte of 0x96 (-106), (-106 & 0x7F) + 128 = 22 + 128 = 150.
   */
  private int toUnsigned(byte b) {
    // convert signed to unsigned bytes.
    int ret = b;
    if (b < 0) {
      ret = ( (b & 0x7F) + 128);
    }
    return ret;
  }

  /**
   * Reads one wave record at dataPos: a sprite count, then for each sprite its type, behavior,
   * health, x byte and y byte, and finally the next wave's delay. An x of 0 places the sprite just
   * off the left edge, and a y of 0 places it just above the top.
   */
  public void spawnWave() {
    byte waveSize = data[dataPos++];
    int pos = 0;
    for (int i = 0; i < waveSize; i++) {
      pos = MAX_SPRITES;
      // Takes the first free slot, in slot order; with none free, the sprite's five bytes are
      // skipped.
      for (int j = 0; j < MAX_SPRITES; j++) {
        if (types[j] == 100) {
          pos = j;
          break;
        }
      }
      if (pos == MAX_SPRITES) {
        dataPos += 5;
        continue;
      }
      types[pos] = data[dataPos++];
      moving[pos] = true;
      if (types[pos] == 6) {
        bossActive = true;
      }
      behaviors[pos] = data[dataPos++];
      health[pos] = data[dataPos++];
      // A zero x byte gives 1 - width - Stage.scrollOffset; otherwise the unsigned byte is shifted
      // by Stage.scrollOffset, so a byte of 40 with offset 8 gives x 32.
      if (toUnsigned(data[dataPos]) == 0) {
        xPos[pos] = (short) (1 - spriteTypes[types[pos]].width -
                             Stage.scrollOffset);
        dataPos++;
      }
      else {
        xPos[pos] = (short) (toUnsigned(data[dataPos++]) - Stage.scrollOffset);
      }

      // A zero y byte puts the sprite's bottom row at y 0, just above the visible area; otherwise
      // y is the unsigned byte.
      if (toUnsigned(data[dataPos]) == 0) {
        yPos[pos] = (short) (1 - spriteTypes[types[pos]].height);
        dataPos++;
      }
      else {
        yPos[pos] = (short) toUnsigned(data[dataPos++]);
      }

      states[pos] = 0;

      widths[pos] = spriteTypes[types[pos]].width;
      heights[pos] = spriteTypes[types[pos]].height;
      timers[pos] = 0;
      frame[pos] = 0;
      animTicks[pos] = 0;
      params[0] = 0;
      speeds[pos] = 1;

      // While no type 6 sprite is active, behavior 5 and 6 sprites that would overlap the span
      // from bossX to bossX plus the type 6 width are dropped: the slot is freed and the
      // sprite is never added to drawList.
      if (!bossActive) {
        if (behaviors[pos] == 5 || behaviors[pos] == 6) {
          if (xPos[pos] + spriteTypes[types[pos]].width > bossX &&
              xPos[pos] < bossX + spriteTypes[6].width) {
            types[pos] = 100;
            continue;
          }
        }
      }

      // keep the draw list ordered by priority
      int low;
      // Stops at the first entry whose priority is not lower, so a new sprite goes before existing
      // equal-priority sprites. With priorities 1, 2, 4 listed, inserting a 2 gives low = 1, and
      // the old 2 and 4 shift right.
      for (low = 0; low < count &&
           priorities[types[pos]] > priorities[types[drawList[low]]]; low++) {
      }
      for (int n = count; n > low; n--) {
        drawList[n] = drawList[n - 1];
      }
      drawList[low] = (byte) pos;
      count++;
    }
    // A zero delay ends the script; dataPos is then left on that byte, and running stops further
    // waves.
    waveTimer = toUnsigned(data[dataPos]);
    if (waveTimer != 0) {
      dataPos++;
    }
    else {
      running = 0;
    }
  }

  /**
   * Creates one sprite at a given position, outside the level script, and inserts it into drawList
   * by priority. It resets all per-slot state, so the caller only supplies type, behavior, health
   * and position. With all slots taken, no sprite is created.
   */
  public void spawn(byte type, byte behaviorType, byte life, short x, short y,
                    byte param) {
    int pos = MAX_SPRITES;
    int low;

    // Types 2 and 3 play track 2, which SoundManager limits to once every two seconds.
    if (type > 1 && type < 4) {
      GameCanvas.sound.playTrack(2);
    }

    for (int i = 0; i < MAX_SPRITES; i++) {
      if (types[i] == 100) {
        pos = i;
        break;
      }
    }
    if (pos == MAX_SPRITES) {
      return;
    }

    types[pos] = type;
    params[pos] = param;
    moving[pos] = false;

    widths[pos] = spriteTypes[types[pos]].width;
    heights[pos] = spriteTypes[types[pos]].height;

    behaviors[pos] = behaviorType;
    health[pos] = life;
    xPos[pos] = x;
    yPos[pos] = y;
    states[pos] = 0;
    timers[pos] = 0;
    frame[pos] = 0;
    animTicks[pos] = 0;
    params[pos] = 0;
    speeds[pos] = 1;

    // keep the draw list ordered by priority
    for (low = 0; low < count &&
         priorities[types[pos]] > priorities[types[drawList[low]]]; low++) {
    }

    for (int i = count; i > low; i--) {
      drawList[i] = drawList[i - 1];
    }
    drawList[low] = (byte) pos;
    count++;

  }

  /**
   * index is a position in drawList, not a slot number. Callers walking drawList must decrement
   * their loop index afterwards, or the entry shifted into this position is skipped.
   */
  public void removeSprite(int index) {
    byte spriteID = drawList[index];
    for (int i = index; i < count - 1; i++) {
      drawList[i] = drawList[i + 1];
    }
    count--;
    types[spriteID] = 100;

    // Once the last sprite is gone and the script has ended, the canvas is switched into its
    // message mode.
    if (count == 0 && running == 0) {
      GameCanvas.messageMode = true;
      GameCanvas.blinkTimer = 40;
      GameCanvas.keyReleased = false;
    }
  }

  /**
   * Tests the point (targetX + offsetX, targetY) strictly inside each listed sprite's box
   * and applies damage to the first match whose hitActions entry is 0 or 2. It returns true for
   * such a match even if the sprite survives.
   */
  public boolean checkShotHit(short targetX, short targetY, short damage,
                              int offsetX) {
    for (int i = 0; i < count; i++) {
      byte id = drawList[i];

      if (targetY > yPos[id] && targetY < yPos[id] + heights[id]) {
        if (targetX + offsetX > xPos[id] &&
            targetX + offsetX < xPos[id] + widths[id]) {
          // Types whose hitActions entry is 1 match no case, so the scan goes on past them to
          // sprites further down the list.
          switch (hitActions[types[id]]) {
            case 0:
              health[id] -= damage;
              if (health[id] <= 0) {
                GameCanvas.targetScore += scores[types[id]];
                short x = xPos[id];
                short y = yPos[id];
                short w = widths[id];
                short h = heights[id];
                // The replacement is centred on the old box: a 32 wide sprite at x 10 replaced by
                // a 16 wide one gives 10 + (16 >> 1) = 18.
                byte newType = deathSpawns[types[id]];
                removeSprite(i);
                i--;
                spawn(newType, (byte) 0, (byte) 120, (short) (x + ( ( (w - spriteTypes[newType].width) >> 1))),
                      (short) (y + ( ( (h - spriteTypes[newType].height) >> 1))),
                      (byte) 0);
              }
              return true;
            case 2:
              health[id] -= damage;
              if (health[id] <= 0) {
                GameCanvas.targetScore += scores[types[id]];
                // The type is advanced before its deathSpawns entry is read, so the replacement
                // comes from the next type's entry.
                types[id]++;
                short x = xPos[id];
                short y = yPos[id];
                short w = widths[id];
                short h = heights[id];
                byte newType = deathSpawns[types[id]];
                startBurst(x, y, w, h);
                spawn(newType, (byte) 0, (byte) 120, spawnX, spawnY, (byte) 0);
                // Four extra sprites of type 1 to 3 scatter around the burst point, up to 15
                // pixels across and 9 pixels down or up.
                for (int j = 0; j < 4; j++) {
                  spawn( (byte) (randomBelow(3) + 1), (byte) 0, (byte) 120,
                        (short) (spawnX + random.nextInt() % 16),
                        (short) (spawnY + random.nextInt() % 10), (byte) 0);
                }
                types[id] = 7;
                removeSprite(i);
              }
              return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Starts a burst centred on the given box, with the centre computed for a type 3 sized sprite,
   * and clears bossActive. Type 10 and 11 sprites overlapping the box are destroyed with score and
   * a death spawn. Those that overlap only vertically and lie to the left get state 1.
   */
  public void startBurst(int x, int y, int w, int h) {
    spawnX = (short) (x + ( ( (w - spriteTypes[3].width) >> 1)));
    spawnY = (short) (y + ( ( (h - spriteTypes[3].height) >> 1)));
    burstTimer = 20;
    bossActive = false;
    for (int i = 0; i < count; i++) {
      byte id = drawList[i];
      if (types[id] == 10 || types[id] == 11) {
        if (yPos[id] + heights[id] > y && yPos[id] < y + h) {
          if (xPos[id] + widths[id] > x && x + w > xPos[id]) {
            GameCanvas.targetScore += scores[types[id]];
            short spriteX = xPos[id];
            short spriteY = yPos[id];
            short spriteW = widths[id];
            short spriteH = heights[id];
            byte newSpriteType = deathSpawns[types[id]];
            removeSprite(i);
            i--;
            spawn(newSpriteType, (byte) 0, (byte) 120,
                  (short) (spriteX + ( (spriteW - spriteTypes[newSpriteType].width) >> 1)),
                  (short) (spriteY + ( (spriteH - spriteTypes[newSpriteType].height) >> 1)),
                  (byte) 0);
          }
          else if (xPos[id] < x) {
            // The sprite overlaps the box vertically and lies to its left.
            states[id] = 1;
          }
        }
      }
    }
  }

  /**
   * Steps the level script and gives wave-spawned sprites a 1 pixel downward step; updateAll
   * clears that flag and does the rest of the per-frame work.
   */
  public void update() {
    if (running != 0) {
      waveTimer--;
      if (waveTimer == 0) {
        spawnWave();
      }
    }
    for (int i = 0; i < count; i++) {
      byte id = drawList[i];
      if (moving[id]) {
        yPos[id]++;
      }
    }
  }

  /**
   * Moves the burst point with the scroll, then, for every listed sprite, applies scroll, its
   * behavior, animation, contact with the player and removal below MAX_Y. Any step that removes
   * the current sprite continues the loop, so later steps never see a freed slot.
   */
  public void updateAll() {
    if (burstTimer != 0) {
      spawnY += GameCanvas.scrollSpeed;
      spawnX += GameCanvas.scrollOffset;

      // With burstTimer starting at 20, these branches fire 5, 10 and 15 calls later, each adding
      // one debris sprite.
      if (burstTimer == 15) {
        for (int j = 0; j < 1; j++) {
          spawn( (byte) (randomBelow(3) + 1), (byte) 0, (byte) 120,
                (short) (spawnX + random.nextInt() % 16),
                (short) (spawnY + random.nextInt() % 10), (byte) 0);
        }
      }
      else if (burstTimer == 10) {
        for (int j = 0; j < 1; j++) {
          spawn( (byte) (randomBelow(3) + 1), (byte) 0, (byte) 120,
                (short) (spawnX + random.nextInt() % 16),
                (short) (spawnY + random.nextInt() % 10), (byte) 0);
        }
      }
      else if (burstTimer == 5) {
        for (int j = 0; j < 1; j++) {
          spawn( (byte) (randomBelow(3) + 1), (byte) 0, (byte) 120,
                (short) (spawnX + random.nextInt() % 16),
                (short) (spawnY + random.nextInt() % 10), (byte) 0);
        }
      }

      burstTimer--;
    }

    for (int i = 0; i < count; i++) {
      byte id = drawList[i];
      // A wave sprite skips the vertical scroll once, since update already moved it down by 1.
      if (moving[id]) {
        moving[id] = false;
      }
      else {
        yPos[id] += GameCanvas.scrollSpeed;
      }

      xPos[id] += GameCanvas.scrollOffset;
      // Tracks the type 6 sprite's x for the behaviors that follow or avoid it.
      if (types[id] == 6) {
        bossX = xPos[id];
      }

      switch (behaviors[id]) {
        case 1:
          // On first activation the box is swapped, so a 16 by 32 sprite is collision tested as 32
          // by 16.
          if (states[id] == 0) { // first time
            short temp = widths[id];
            widths[id] = heights[id];
            heights[id] = temp;
            timers[id] = 1;
            states[id] = 1; // activated
          }
          xPos[id] += speedSteps[types[id]]; // sliding
          if (xPos[id] > 176) {
            removeSprite(i);
            i--;
            continue;
          }
          break;
        case 2:
          if (states[id] == 0) {
            short temp = widths[id];
            widths[id] = heights[id];
            heights[id] = temp;
            timers[id] = 3;
            states[id] = 1;
          }
          xPos[id] -= speedSteps[types[id]]; // sliding
          if (xPos[id] + widths[id] < 0) {
            removeSprite(i);
            i--;
            continue;
          }
          break;
        case 3:
          if (states[id] == 0) {
            timers[id] = 4;
            states[id] = 1;
          }
          yPos[id] += speedSteps[types[id]];
          if (yPos[id] > MAX_Y) {
            removeSprite(i);
            i--;
            continue;
          }
          break;
        case 4:
          yPos[id] -= speedSteps[types[id]];
          if (yPos[id] + heights[id] < 0) {
            removeSprite(i);
            i--;
            continue;
          }
          break;
        case 5:
          if (states[id] == 0) {
            // Slides right while a type 6 sprite is active or while this sprite is right of
            // bossX; otherwise it holds position.
            if (bossActive || xPos[id] > bossX) {
              xPos[id] += speedSteps[types[id]];
            }
          }
          if (xPos[id] > 176) {
            removeSprite(i);
            i--;
            continue;
          }
          break;
        case 6:
          if (states[id] == 0) {
            if (bossActive) {
              xPos[id] += speedSteps[types[id]];
              // Stops once centred under the type 6 sprite; state 2 then starts a repeating fire
              // counter.
              if (xPos[id] >= bossX +
                  ( (spriteTypes[6].width - spriteTypes[types[id]].width) >> 1)) {
                states[id] = 2;
                frame[id] = 1;
              }
            }
          }
          // The counter runs from 2 up to 30 and then back to 2, so a type 0 sprite with behavior
          // 3 drops from this sprite's bottom centre every 28 calls.
          if (states[id] > 1) {
            states[id]++;
            if (states[id] == 30) {
              states[id] = 2;
              spawn( (byte) 0, (byte) 3,
                    (byte) 1, (short) (xPos[id] + (spriteTypes[types[id]].width >> 1)),
                    (short) (yPos[id] + spriteTypes[types[id]].height), (byte) 0);
            }
          }
          if (xPos[id] > 176) {
            removeSprite(i);
            i--;
            continue;
          }
          break;
        case 7:
          // Steps down by its speed once every 10 calls.
          states[id]++;
          if (states[id] == 10) {
            yPos[id] += speedSteps[types[id]];
            states[id] = 0;
          }
          if (yPos[id] > MAX_Y) {
            removeSprite(i);
            i--;
            continue;
          }
          break;
        case 8:
          if (states[id] == 0) {
            timers[id] = 0;
            states[id] = 1; // activated
          }
          xPos[id] += speedSteps[types[id]];

          // Probes the collision map 4 pixels past the right edge at mid height, in scrolled
          // coordinates, and turns back to behavior 9 when the probe is outside the river's range;
          // case 9 mirrors this to the left, so the sprite paces between the banks.
          if (GameCanvas.collisionMap.isOutside(xPos[id] + spriteTypes[types[id]].width +
                                      Stage.scrollOffset + 4,
                                      yPos[id] + (spriteTypes[types[id]].height >> 1) +
                                      Stage.worldY - 128 + 26)) {
            behaviors[id] = 9;
            states[id] = 0;
          }

          break;
        case 9:
          if (states[id] == 0) {
            timers[id] = 2;
            states[id] = 1;
          }
          xPos[id] -= speedSteps[types[id]]; // sliding

          if (GameCanvas.collisionMap.isOutside(xPos[id] + Stage.scrollOffset - 4,
                                      yPos[id] + (spriteTypes[types[id]].height >> 1) +
                                      Stage.worldY - 128 + 26)) {
            behaviors[id] = 8;
            states[id] = 0;
          }

          break;
      }

      // Advances one frame every frameDelays calls. At the type's frameCount, a type whose
      // removeOnEnd entry is true loops back to frame 0; any other type is removed.
      if (animated[types[id]]) {
        animTicks[id]++;
        if ( (frameDelays[types[id]]) == animTicks[id]) {
          animTicks[id] = 0;
          frame[id]++;
          if (frame[id] == spriteTypes[types[id]].frameCount) {
            if (removeOnEnd[types[id]]) {
              frame[id] = 0;
            }
            else {
              removeSprite(i);
              i--;
              continue;
            }
          }
        }
      }

      // Contact with the player uses a box spanning y 105 to 123 and playerX + 3 to playerX + 21,
      // and is skipped while the player blinks.
      if (!GameCanvas.blinking) {
        if (yPos[id] + heights[id] > 105 &&
            yPos[id] < 123) {
          if (xPos[id] + widths[id] > GameCanvas.playerX + 3 &&
              GameCanvas.playerX + 21 > xPos[id]) {

            // Types whose collideActions entry is 1 have no case and pass through the player
            // unharmed.
            switch (collideActions[types[id]]) {
              case 0:
                GameCanvas.targetScore += scores[types[id]];
                short x = xPos[id];
                short y = yPos[id];
                short w = widths[id];
                short h = heights[id];
                byte newType = deathSpawns[types[id]];
                removeSprite(i);
                i--;
                // playerHit guards the lives counter, so several contacts before it is reset cost
                // one life only.
                if (!GameCanvas.playerHit) {
                  GameCanvas.playerHit = true;
                  GameCanvas.lives--;
                }
                spawn(newType, (byte) 0, (byte) 120, (short) (x + ( ( (w - spriteTypes[newType].width) >> 1))),
                      (short) (y + ( ( (h - spriteTypes[newType].height) >> 1))),
                      (byte) 0);
                // Places a type 3 sprite centred on a 24 by 24 box at playerX and y 102.
                spawn( (byte) 3, (byte) 0, (byte) 120,
                      (short) (GameCanvas.playerX + ( ( (24 - spriteTypes[3].width) >> 1))),
                      (short) (102 + ( ( (24 - spriteTypes[3].height) >> 1))),
                      (byte) 0);
                continue;
              case 2:
                // Contact must last 4 calls per unit of fuel, with fuel capped at 24.
                states[id]++;
                if (states[id] == 4) {
                  states[id] = 0;
                  if (GameCanvas.fuel < 24) {
                    GameCanvas.sound.playTrack(4);
                    GameCanvas.fuel++;
                  }
                }
                break;
              case 3:
                // Refills both ammo counts, up to 4 and 60, each at its own reloadDelays rate
                // while contact lasts.
                for (int j = 0; j < 2; j++) {
                  if (GameCanvas.ammoCounts[j] < (j == 0 ? 4 : 60)) {
                    GameCanvas.reloadTimers[j]++;
                    if (GameCanvas.reloadTimers[j] >= GameCanvas.reloadDelays[j]) {
                      GameCanvas.sound.playTrack(4);
                      GameCanvas.reloadTimers[j] = 0;
                      GameCanvas.ammoCounts[j]++;
                    }
                  }
                }
                break;
              case 4:
                GameCanvas.targetScore += scores[types[id]];
                short spawnX2 = xPos[id];
                short spawnY2 = yPos[id];
                short w2 = widths[id];
                short h2 = heights[id];
                byte nt = deathSpawns[types[id]];
                // Starts a burst on this sprite's box as well as costing the player a life.
                startBurst(spawnX2, spawnY2, w2, h2);
                if (!GameCanvas.playerHit) {
                  GameCanvas.playerHit = true;
                  GameCanvas.lives--;
                }
                spawn(nt, (byte) 0, (byte) 120,
                      (short) (spawnX2 + ( (w2 - spriteTypes[nt].width) >> 1)),
                      (short) (spawnY2 + ( (h2 - spriteTypes[nt].height) >> 1)),
                      (byte) 0);
                spawn( (byte) 3, (byte) 0, (byte) 120,
                      (short) (GameCanvas.playerX + ( ( (24 - spriteTypes[3].width) >> 1))),
                      (short) (102 + ( ( (24 - spriteTypes[3].height) >> 1))),
                      (byte) 0);
                types[id] = 7;
                removeSprite(i);
                i--;
                continue;
            }
          }
        }
      }

      if (yPos[id] > MAX_Y) {
        removeSprite(i);
        i--;
      }
    }
  }

  /**
   * Takes the absolute value of a random int and reduces it modulo number.
   */
  public int randomBelow(int number) {
    return Math.abs(random.nextInt()) % number;
  }

  /**
   * Draws the sprites in drawList order, so that higher priorities end up on top.
   */
  public void render(Graphics g) {
    for (int i = 0; i < count; i++) {
      byte id = drawList[i];
      byte type = types[id];
      Sprite s = spriteTypes[type];
      int frameNumber = frame[id];

      // Types 8 and 9 offset their frame by timers, which behaviors 8 and 9 set to 0 and 2, giving
      // a separate frame set for each direction.
      if (type > 7 && type < 10) {
        frameNumber = frame[id] + timers[id];
      }
      else if (type > 12 && timers[id] != 0) {
        frameNumber = frame[id] + 1;
      }

      // Each type's image is a horizontal strip of equal cells; clipping to the sprite box and
      // shifting left by width times frame shows one cell, so frame 2 of a 16 wide strip draws
      // from x - 32.
      g.setClip(xPos[id], yPos[id], s.width, s.height);
      g.drawImage(s.image, xPos[id] - s.width * frameNumber, yPos[id], 0);
    }
  }
}
