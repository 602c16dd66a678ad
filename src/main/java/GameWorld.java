/*
 * Runs a level's enemies as parallel arrays over 30 slots, where an enemyType of 100 marks a free
 * slot and order lists live slots by type priority. loadLevel must run before tick, which counts
 * down the wave delay and calls readWave to place enemies from the level bytes. updateEnemies
 * moves and animates them, handles player contact and removes them, and render draws them in
 * order. Kills, pickups and bursts add enemies through spawnEnemy and drop them through
 * removeEnemy, which sets GameCanvas.levelDone once no enemy is left and the wave data has ended.
 */
import java.io.InputStream;
import java.util.Random;

/**
 * Per-slot arrays are indexed by slot 0 to 29; the 16-entry tables and enemyTypes are indexed by
 * the type stored in a slot.
 */
public class GameWorld
{
  final int capacity = 30;
  /**
   * Only order[0] to order[enemyCount-1] are valid.
   */
  byte enemyCount;
  /**
   * Live slots in ascending priority of their type, so render draws higher-priority types over
   * lower ones.
   */
  byte[] order;
  /**
   * Type 0 to 15 of each slot, or 100 when the slot is free.
   */
  byte[] enemyType;
  short[] enemyX;
  short[] enemyY;
  byte[] behavior;
  byte[] enemyHealth;
  byte[] animFrame;
  byte[] spawnParam;
  int[] timer;
  short[] width;
  short[] height;
  byte[] state;
  byte[] phase;
  byte[] counter;
  boolean[] moving;
  byte[] priority;
  boolean[] animated;
  boolean[] looping;
  byte[] frameLength;
  byte[] dropType;
  byte[] pickupKind;
  byte[] attackKind;
  byte[] speed;
  byte[] points;
  /**
   * Byte length of each level's data, picked by GameCanvas.level minus one.
   */
  int[] levelOffsets;
  int dataPos;
  int delay;
  byte[] levelBytes;
  /**
   * 1 while wave data remains, 0 once a zero delay byte has been read.
   */
  byte levelRunning;
  /**
   * Counts a burst down from 20 in updateEnemies, with debris added at 15, 10 and 5.
   */
  byte shakeTimer;
  /**
   * Point where burst debris appears: a type 3 tile centred in the burst box.
   */
  short originX;
  short originY;
  /**
   * x of the type 6 enemy as of its last update; behaviors 5 and 6 and readWave compare against
   * it.
   */
  short bossX;
  /**
   * Set when readWave places a type 6 enemy, and cleared by startBurst.
   */
  boolean bossSpawned;
  Random random = new Random();
  /**
   * One tile per type, shared by every enemy of that type; its width, height and frameCount size
   * them.
   */
  Tiles[] enemyTypes = new Tiles[16];
  public void loadLevel(String level)
  {
    try {
      InputStream is = getClass().getResourceAsStream(level);

      this.levelBytes = new byte[this.levelOffsets[(GameCanvas.level - 1)]];
      // One read may return less, so it goes on until the buffer is full or the data ends.
      for (int n = 0, r; n < this.levelBytes.length && (r = is.read(this.levelBytes, n, this.levelBytes.length - n)) > 0; n += r);
      is.close();
    }
    catch (Exception exception) {
    }
    this.delay = 0;

    // Every slot is marked free here, because the constructor leaves enemyType at 0.
    for (int i = 0; i < 30; i++) this.enemyType[i] = 100;

    this.dataPos = 0;
    // The first byte is the delay before the first wave, read unsigned.
    this.delay = toUnsigned(this.levelBytes[this.dataPos]);
    this.dataPos += 1;
    this.enemyCount = 0;
    this.levelRunning = 1;
    this.bossSpawned = false;
  }
  /**
   * Allocates the slots and fills the per-type tables; no slot counts as free until loadLevel
   * runs.
   */
  public GameWorld() {
    this.order = new byte[30];
    this.enemyType = new byte[30];
    this.enemyX = new short[30];
    this.enemyY = new short[30];
    this.behavior = new byte[30];
    this.enemyHealth = new byte[30];
    this.animFrame = new byte[30];
    this.spawnParam = new byte[30];
    this.timer = new int[30];
    this.width = new short[30];
    this.height = new short[30];
    this.state = new byte[30];
    this.phase = new byte[30];
    this.counter = new byte[30];
    this.moving = new boolean[30];

    // Lower values sort earlier in order and are drawn first.
    this.priority = new byte[] { 4, 3, 3, 3, 1, 1, 1, 1, 4, 4, 2, 2, 2, 2, 2, 2 };

    this.animated = new boolean[] { false, true, true, true, false, false, false, false, false, false, false, false, false, false, false, false };

    this.looping = new boolean[] { false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false };

    this.frameLength = new byte[] { 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3 };

    // Type spawned at the centre of an enemy when it is killed or touched.
    this.dropType = new byte[] { 1, 0, 0, 0, 3, 3, 3, 3, 3, 2, 2, 2, 3, 2, 1, 1 };

    // What contact with the player does in updateEnemies: 0 and 4 cost a life, 2 restores health,
    // 3 fills power-ups and 1 does nothing.
    this.pickupKind = new byte[] { 0, 1, 1, 1, 2, 3, 4, 1, 0, 0, 0, 0, 0, 0, 0, 0 };

    // How damageEnemies treats a hit: 0 takes health, 2 bursts the enemy into type 7, and 1
    // changes nothing.
    this.attackKind = new byte[] { 1, 1, 1, 1, 0, 0, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0 };

    this.speed = new byte[] { 1, 0, 0, 0, 0, 0, 0, 0, 2, 3, 1, 1, 1, 1, 2, 2 };

    this.points = new byte[] { 0, 0, 0, 0, 10, 10, 35, 0, 15, 10, 15, 15, 10, 7, 5, 4 };

    this.levelOffsets = new int[] { 429, 414, 458 };

    this.dataPos = 0;
    this.levelBytes = null;
    this.levelRunning = 1;

    this.enemyTypes[0] = new Tiles("i");
    this.enemyTypes[1] = new Tiles("k", 1);
    this.enemyTypes[2] = new Tiles("l", 1);
    this.enemyTypes[3] = new Tiles("m", 1);
    this.enemyTypes[4] = new Tiles("p");
    this.enemyTypes[5] = new Tiles("d");
    this.enemyTypes[6] = new Tiles("g");
    this.enemyTypes[7] = new Tiles("h");
    this.enemyTypes[8] = new Tiles("a");
    this.enemyTypes[9] = new Tiles("b");
    this.enemyTypes[10] = new Tiles("j");
    this.enemyTypes[11] = new Tiles("a1");
    this.enemyTypes[12] = new Tiles("f");
    this.enemyTypes[13] = new Tiles("w");
    this.enemyTypes[14] = new Tiles("x");
    this.enemyTypes[15] = new Tiles("y");
  }
  /**
   * Reads a byte as 0 to 255, e.g. -56 gives 72 + 128 = 200.
   */
  private int toUnsigned(byte b) {
    return b < 0 ? ((b & 0x7F) + 128) : b;
  }

  /**
   * A wave is a count byte, then five bytes per enemy (type, behavior, health, x, y), then the
   * delay before the next wave.
   */
  public void readWave()
  {
    byte b = this.levelBytes[(this.dataPos++)];
    for (int i = 0; i < b; i++) {
      int k = 0;
      while (k < 30) {
        if (this.enemyType[k] != 100) { k++; }
        else
        {
          this.enemyType[k] = this.levelBytes[(this.dataPos++)];
          this.moving[k] = true;
          if (this.enemyType[k] == 6) this.bossSpawned = true;
          this.behavior[k] = this.levelBytes[(this.dataPos++)];
          this.enemyHealth[k] = this.levelBytes[(this.dataPos++)];

          // An x byte of 0 puts the right edge at 1 - Level.scrollX; other values are read
          // unsigned and shifted by scrollX, e.g. 200 with scrollX 40 gives 160.
          if (toUnsigned(this.levelBytes[this.dataPos]) == 0)
          {
            this.enemyX[k] = (short)(1 - this.enemyTypes[this.enemyType[k]].width - Level.scrollX);
            this.dataPos += 1;
          }
          else {
            this.enemyX[k] = (short)(toUnsigned(this.levelBytes[(this.dataPos++)]) - Level.scrollX);
          }

          // A y byte of 0 puts the bottom edge at 1.
          if (toUnsigned(this.levelBytes[this.dataPos]) == 0)
          {
            this.enemyY[k] = (short)(1 - this.enemyTypes[this.enemyType[k]].height);
            this.dataPos += 1;
          }
          else {
            this.enemyY[k] = (short)toUnsigned(this.levelBytes[(this.dataPos++)]);
          }

          this.phase[k] = 0; this.width[k] = (short)this.enemyTypes[this.enemyType[k]].width; this.height[k] = (short)this.enemyTypes[this.enemyType[k]].height; this.timer[k] = 0; this.animFrame[k] = 0; this.counter[k] = 0; this.spawnParam[0] = 0;
          this.state[k] = 1;
          break;
        }
      }
      // With every slot taken, the enemy's five bytes are skipped.
      if (k == 30) { this.dataPos += 5; continue; }

      // Before a type 6 enemy has been placed, an enemy with behavior 5 or 6 whose x range
      // overlaps the span from bossX the width of type 6 is freed again and never enters order.
      if ((!this.bossSpawned) && ((this.behavior[k] == 5) || (this.behavior[k] == 6)) && (this.enemyX[k] + this.enemyTypes[this.enemyType[k]].width > this.bossX) && (this.enemyX[k] < this.bossX + this.enemyTypes[6].width))
      {
        this.enemyType[k] = 100;
      }
      else {
        int m = 0;
        // m stops at the first entry of equal or higher priority, so with priorities 1, 2, 4 a new
        // 3 goes to position 2 and the 4 moves up.
        for (m = 0; (m < this.enemyCount) && (this.priority[this.enemyType[k]] > this.priority[this.enemyType[this.order[m]]]); m++);
        for (int n = this.enemyCount; n > m; n--) this.order[n] = this.order[(n - 1)];
        this.order[m] = (byte)k;
        this.enemyCount = (byte)(this.enemyCount + 1);
      }
    }
    // A delay of 0 ends the wave data, and dataPos stays on that byte.
    this.delay = toUnsigned(this.levelBytes[this.dataPos]);
    if (this.delay != 0)
      this.dataPos += 1;
    else
      this.levelRunning = 0;
  }

  /**
   * Fills the first free slot and inserts it into order like readWave; moving stays false, so the
   * new enemy follows jumpFlag from its first update.
   */
  public void spawnEnemy(byte type, byte behaviorType, byte life, short x, short y, byte param)
  {
    // Types 2 and 3 first send values to GameCanvas.sfx: 170 or 255 to play, and 200/200 or
    // 100/300 to setMode.
    if ((type > 1) && (type < 4)) {
      GameCanvas.sfx.play(2, type * 85, false);

      GameCanvas.sfx.setMode(100 * (4 - type), 100 * type);
    }

    int k = 0;
    while (k < 30) {
      if (this.enemyType[k] != 100) { k++; }
      else
      {
        this.enemyType[k] = type;
        this.spawnParam[k] = param;
        this.moving[k] = false;
        this.width[k] = (short)this.enemyTypes[this.enemyType[k]].width;
        this.height[k] = (short)this.enemyTypes[this.enemyType[k]].height;
        this.behavior[k] = behaviorType;
        this.enemyHealth[k] = life;
        this.enemyX[k] = x;
        this.enemyY[k] = y; this.phase[k] = 0; this.timer[k] = 0; this.animFrame[k] = 0; this.counter[k] = 0; this.spawnParam[k] = 0;
        this.state[k] = 1;
        break;
      }
    }
    // With every slot taken, nothing is spawned.
    if (k == 30) return;

    int m = 0;
    for (m = 0; (m < this.enemyCount) && (this.priority[this.enemyType[k]] > this.priority[this.enemyType[this.order[m]]]); m++);
    for (int n = this.enemyCount; n > m; n--) this.order[n] = this.order[(n - 1)];
    this.order[m] = (byte)k;
    this.enemyCount = (byte)(this.enemyCount + 1);
  }

  /**
   * index is a position in order, not a slot; callers iterating order must step i back by one
   * afterwards.
   */
  public void removeEnemy(int index)
  {
    // Closes the gap in order and frees the slot; if that empties the list after the wave data has
    // ended, it sets levelDone and messageTimer to 40.
    byte b = this.order[index];
    for (int i = index; i < this.enemyCount - 1; i++)
      this.order[i] = this.order[(i + 1)];
    this.enemyCount = (byte)(this.enemyCount - 1);
    this.enemyType[b] = 100;
    if ((this.enemyCount == 0) && (this.levelRunning == 0)) {
      GameCanvas.levelDone = true;
      GameCanvas.messageTimer = 40;
    }
  }

  /**
   * Hit test at (targetX+offsetX, targetY) with strict bounds; only the first hit enemy is
   * affected, and true means something was hit.
   */
  public boolean damageEnemies(short targetX, short targetY, short damage, int offsetX) {
    for (int i = 0; i < this.enemyCount; i++) {
      byte b = this.order[i];
      if ((targetY > this.enemyY[b]) && (targetY < this.enemyY[b] + this.height[b]) && (targetX + offsetX > this.enemyX[b]) && (targetX + offsetX < this.enemyX[b] + this.width[b])) {
        // A hit on an enemy with attackKind 1 changes nothing, and the search goes on to later
        // entries.
        switch (this.attackKind[this.enemyType[b]]) {
        case 0:
          this.enemyHealth[b] = (byte)(this.enemyHealth[b] - damage);
          if (this.enemyHealth[b] <= 0)
          {
            GameCanvas.targetScore += this.points[this.enemyType[b]];
            short s1 = this.enemyX[b];
            short s2 = this.enemyY[b];
            short s3 = this.width[b];
            short s4 = this.height[b];
            byte b1 = this.dropType[this.enemyType[b]];
            removeEnemy(i);
            i--;
            // The drop is centred on the old box, e.g. x 50, width 20 and a drop 10 wide give 55,
            // and it gets health 120.
            spawnEnemy(b1, (byte)0, (byte)120, (short)(s1 + (s3 - this.enemyTypes[b1].width) / 2), (short)(s2 + (s4 - this.enemyTypes[b1].height) / 2), (byte)0);
          }
          return true;
        case 2:
          this.enemyHealth[b] = (byte)(this.enemyHealth[b] - damage);
          if (this.enemyHealth[b] <= 0)
          {
            GameCanvas.targetScore += this.points[this.enemyType[b]];
            // Advancing the type first makes the drop come from the next type's dropType.
            this.enemyType[b]++;
            short s1 = this.enemyX[b];
            short s2 = this.enemyY[b];
            short s3 = this.width[b];
            short s4 = this.height[b];
            byte b1 = this.dropType[this.enemyType[b]];
            startBurst(s1, s2, s3, s4);
            spawnEnemy(b1, (byte)0, (byte)120, this.originX, this.originY, (byte)0);
            for (int k = 0; k < 4; k++) {
              // nextInt() % 16 can be negative, so debris of types 1 to 3 lands within 15 units
              // either side of originX.
              spawnEnemy((byte)(randomInt(3) + 1), (byte)0, (byte)120, (short)(this.originX + this.random.nextInt() % 16), (short)(this.originY + this.random.nextInt() % 10), (byte)0);
            }

            // The slot is kept and becomes type 7 rather than being removed.
            this.enemyType[b] = 7;
          }
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Sets the debris origin and a 20-update shake, clears bossSpawned, then handles enemies of type
   * 10 or 11 whose y range overlaps the box.
   */
  public void startBurst(int x, int y, int w, int h)
  {
    this.originX = (short)(x + (w - this.enemyTypes[3].width) / 2);
    this.originY = (short)(y + (h - this.enemyTypes[3].height) / 2);
    this.shakeTimer = 20;
    this.bossSpawned = false;
    for (int i = 0; i < this.enemyCount; i++) {
      byte b = this.order[i];
      if (((this.enemyType[b] != 10) && (this.enemyType[b] != 11)) || (this.enemyY[b] + this.height[b] <= y) || (this.enemyY[b] >= y + h))
      {
        continue;
      }if ((this.enemyX[b] + this.width[b] > x) && (x + w > this.enemyX[b])) {
        GameCanvas.targetScore += this.points[this.enemyType[b]];
        short s1 = this.enemyX[b];
        short s2 = this.enemyY[b];
        short s3 = this.width[b];
        short s4 = this.height[b];
        byte b1 = this.dropType[this.enemyType[b]];
        removeEnemy(i);
        i--;
        spawnEnemy(b1, (byte)0, (byte)120, (short)(s1 + (s3 - this.enemyTypes[b1].width) / 2), (short)(s2 + (s4 - this.enemyTypes[b1].height) / 2), (byte)0);
      }
      else if (this.enemyX[b] < x) {
        this.phase[b] = 1;
      }
    }
  }

  /**
   * Reads the next wave when the delay reaches zero; enemies not yet updated since readWave placed
   * them drop by 1 per call.
   */
  public void tick() {
    if (this.levelRunning != 0) {
      this.delay -= 1;
      if (this.delay == 0) readWave();
    }

    for (int i = 0; i < this.enemyCount; i++) {
      byte b = this.order[i];
      if (this.moving[b]) this.enemyY[b] =(short) (this.enemyY[b] + 1);
    }
  }

  public void updateEnemies() {
    if (this.shakeTimer != 0) {
      // The origin takes the same jumpFlag and attackFlag shift as the enemies, so debris stays
      // placed relative to them.
      this.originY =(short) (this.originY + GameCanvas.jumpFlag);
      this.originX =(short) (this.originX + GameCanvas.attackFlag);
      // Debris comes as 2, 3 and then 5 random types 1 to 3.
      if (this.shakeTimer == 15) {
        for (int i = 0; i < 2; i++) {
          spawnEnemy((byte)(randomInt(3) + 1), (byte)0, (byte)120, (short)(this.originX + this.random.nextInt() % 16), (short)(this.originY + this.random.nextInt() % 10), (byte)0);
        }
      }
      else if (this.shakeTimer == 10) {
        for (int i = 0; i < 3; i++) {
          spawnEnemy((byte)(randomInt(3) + 1), (byte)0, (byte)120, (short)(this.originX + this.random.nextInt() % 16), (short)(this.originY + this.random.nextInt() % 10), (byte)0);
        }
      }
      else if (this.shakeTimer == 5) {
        for (int i = 0; i < 5; i++) {
          spawnEnemy((byte)(randomInt(3) + 1), (byte)0, (byte)120, (short)(this.originX + this.random.nextInt() % 16), (short)(this.originY + this.random.nextInt() % 10), (byte)0);
        }
      }

      this.shakeTimer =(byte) (this.shakeTimer - 1);
    }

    // a removed enemy skips the rest of its update, including the bottom-edge check
    enemyLoop:
    for (int i = 0; i < this.enemyCount; i++) {
      byte b = this.order[i];
      // An enemy placed by readWave skips the jumpFlag shift once; clearing the flag also ends
      // tick's one-unit drop.
      if (this.moving[b]) this.moving[b] = false; else {
        this.enemyY[b] =(short) (this.enemyY[b] + GameCanvas.jumpFlag);
      }
      this.enemyX[b] = (short)(this.enemyX[b] + GameCanvas.attackFlag);
      if (this.enemyType[b] == 6) this.bossX = this.enemyX[b];

      // Runs once: a break inside a switch leaves only that switch, while the breaks after the
      // contact test and after the pickup switch leave this loop for the bottom-edge check.
      for (;;) {
        switch (this.behavior[b]) {
        // Behaviors 1 and 2 swap width and height on their first update; 1 moves right until past
        // x 176, and 2 moves left until fully off the left edge.
        case 1:
          if (this.phase[b] == 0) {
            short s = this.width[b];
            this.width[b] = this.height[b];
            this.height[b] = s;
            this.timer[b] = 270;
            this.phase[b] = 1;
          }
          this.enemyX[b] = (short)(this.enemyX[b] + this.speed[this.enemyType[b]]);
          if (this.enemyX[b] <= 176) break;
          removeEnemy(i);
          i--; continue enemyLoop;
        case 2:
          if (this.phase[b] == 0) {
            short s = this.width[b];
            this.width[b] = this.height[b];
            this.height[b] = s;
            this.timer[b] = 90;
            this.phase[b] = 1;
          }
          this.enemyX[b] = (short)(this.enemyX[b] - this.speed[this.enemyType[b]]);
          if (this.enemyX[b] + this.width[b] >= 0) break;
          removeEnemy(i);
          i--; continue enemyLoop;
        case 3:
          if (this.phase[b] == 0) {
            this.timer[b] = 16384;
            this.phase[b] = 1;
          }
          this.enemyY[b] = (short)(this.enemyY[b] + this.speed[this.enemyType[b]]);
          if (this.enemyY[b] <= 128) break;
          removeEnemy(i);
          i--; continue enemyLoop;
        case 4:
          this.enemyY[b] = (short)(this.enemyY[b] - this.speed[this.enemyType[b]]);
          if (this.enemyY[b] + this.height[b] >= 0) break;
          removeEnemy(i);
          i--; continue enemyLoop;
        case 5:
          // Behavior 5 moves right only in phase 0, while a type 6 enemy is present or while it is
          // right of bossX.
          if ((this.phase[b] == 0) && (
            (this.bossSpawned) || (this.enemyX[b] > this.bossX))) {
            this.enemyX[b] = (short)(this.enemyX[b] + this.speed[this.enemyType[b]]);
          }

          if (this.enemyX[b] <= 176) break;
          removeEnemy(i);
          i--; continue enemyLoop;
        case 6:
          // Behavior 6 moves right until centred under the type 6 enemy, e.g. bossX 60, boss width
          // 40 and own width 10 stop it at x 75, then enters phase 2.
          if ((this.phase[b] == 0) && (this.bossSpawned)) {
            this.enemyX[b] = (short)(this.enemyX[b] + this.speed[this.enemyType[b]]);
            if (this.enemyX[b] >= this.bossX + this.enemyTypes[6].width / 2 - this.enemyTypes[this.enemyType[b]].width / 2) {
              this.phase[b] = 2;
              this.animFrame[b] = 1;
            }
          }

          // Phase then counts from 2 to 30 and back to 2, dropping a type 0 enemy with behavior 3
          // and health 1 from its bottom middle every 28 updates.
          if (this.phase[b] > 1) {
            this.phase[b] = (byte)(this.phase[b] + 1);
            if (this.phase[b] == 30) {
              this.phase[b] = 2;
              spawnEnemy((byte)0, (byte)3, (byte)1, (short)(this.enemyX[b] + this.enemyTypes[this.enemyType[b]].width / 2), (short)(this.enemyY[b] + this.enemyTypes[this.enemyType[b]].height), (byte)0);
            }
          }

          if (this.enemyX[b] <= 176) break;
          removeEnemy(i);
          i--; continue enemyLoop;
        case 7:
          this.phase[b] = (byte)(this.phase[b] + 1);
          if (this.phase[b] == 10) {
            this.enemyY[b] = (short)(this.enemyY[b] + this.speed[this.enemyType[b]]);
            this.phase[b] = 0;
          }
          if (this.enemyY[b] <= 128) break;
          removeEnemy(i);
          i--; continue enemyLoop;
        case 8:
          if (this.phase[b] == 0) {
            this.timer[b] = 0;
            this.phase[b] = 1;
          }
          this.enemyX[b] = (short)(this.enemyX[b] + this.speed[this.enemyType[b]]);
          // Behavior 8 moves right until the collider reports a clear point ahead of its right
          // edge at mid-height, then becomes 9, which moves left until clear at its left edge and
          // switches back.
          if (!GameCanvas.collider.isClearAt(this.enemyX[b] + this.enemyTypes[this.enemyType[b]].width + Level.scrollX, this.enemyY[b] + this.enemyTypes[this.enemyType[b]].height / 2 + GameCanvas.hud.offsetY - 128 + 26))
            break;
          this.behavior[b] = 9;
          this.phase[b] = 0;

          break;
        case 9:
          if (this.phase[b] == 0) {
            this.timer[b] = 8192;
            this.phase[b] = 1;
          }
          this.enemyX[b] = (short)(this.enemyX[b] - this.speed[this.enemyType[b]]);
          if (!GameCanvas.collider.isClearAt(this.enemyX[b] + Level.scrollX, this.enemyY[b] + this.enemyTypes[this.enemyType[b]].height / 2 + GameCanvas.hud.offsetY - 128 + 26))
            break;
          this.behavior[b] = 8;
          this.phase[b] = 0;
        }

        if (this.animated[this.enemyType[b]]) {
          this.counter[b] = (byte)(this.counter[b] + 1);
          if (this.frameLength[this.enemyType[b]] == this.counter[b]) {
            this.counter[b] = 0;
            this.animFrame[b] = (byte)(this.animFrame[b] + 1);
            // Non-looping animations remove the enemy after the last frame.
            if (this.animFrame[b] == this.enemyTypes[this.enemyType[b]].frameCount) {
              if (!this.looping[this.enemyType[b]]) {
                removeEnemy(i);
                i--; continue enemyLoop;
              }
              this.animFrame[b] = 0;
            }
          }
        }
        // Contact needs overlap with y 105 to 123 and x from playerX+3 to playerX+21, and it is
        // skipped while showMessage is set.
        if ((GameCanvas.showMessage) || (this.enemyY[b] + this.height[b] <= 105) || (this.enemyY[b] >= 123) || (this.enemyX[b] + this.width[b] <= GameCanvas.playerX + 3) || (GameCanvas.playerX + 21 <= this.enemyX[b]))
        {
          break;
        }switch (this.pickupKind[this.enemyType[b]]) {
        case 2:
          // Kind 2 adds one health every fourth update of contact, up to 24, using phase as the
          // counter.
          this.phase[b] = (byte)(this.phase[b] + 1);
          if (this.phase[b] != 4) break;
          this.phase[b] = 0;
          if (GameCanvas.health >= 24)
            break;
          GameCanvas.sfx.play(4, 255, false);

          GameCanvas.health += 1; break;
        case 3:
          // Kind 3 feeds each power-up counter whose ammo is below its cap (4 or 60); when a
          // counter reaches ammoMax it resets and one ammo is added.
          for (int j = 0; j < 2; j++) {
            if (GameCanvas.ammo[j] >= (j != 0 ? 60 : 4))
              continue;
            GameCanvas.powerUps[j] += 1;
            if (GameCanvas.powerUps[j] < GameCanvas.ammoMax[j]) continue;
            GameCanvas.sfx.play(4, 255, false);

            GameCanvas.powerUps[j] = 0;
            GameCanvas.ammo[j] += 1;
          }

          break;
        case 4:
        {
          GameCanvas.targetScore += this.points[this.enemyType[b]];
          short s1 = this.enemyX[b];
          short s2 = this.enemyY[b];
          short s3 = this.width[b];
          short s4 = this.height[b];
          byte b1 = this.dropType[this.enemyType[b]];
          startBurst(s1, s2, s3, s4);
          if (!GameCanvas.dying) {
            GameCanvas.dying = true;
            GameCanvas.lives -= 1;
          }
          spawnEnemy(b1, (byte)0, (byte)120, (short)(s1 + (s3 - this.enemyTypes[b1].width) / 2), (short)(s2 + (s4 - this.enemyTypes[b1].height) / 2), (byte)0);
          spawnEnemy((byte)3, (byte)0, (byte)120, (short)(GameCanvas.playerX + (24 - this.enemyTypes[3].width) / 2), (short)(102 + (24 - this.enemyTypes[3].height) / 2), (byte)0);
          this.enemyType[b] = 7;
          continue enemyLoop;
        }
        case 0:
        {
          // Kind 0 does the same without a burst and removes the enemy, and continue skips the
          // bottom-edge check for it.
          GameCanvas.targetScore += this.points[this.enemyType[b]];
          short s1 = this.enemyX[b];
          short s2 = this.enemyY[b];
          short s3 = this.width[b];
          short s4 = this.height[b];
          byte b1 = this.dropType[this.enemyType[b]];
          removeEnemy(i);
          i--;

          if (!GameCanvas.dying) {
            GameCanvas.dying = true;
            GameCanvas.lives -= 1;
          }
          spawnEnemy(b1, (byte)0, (byte)120, (short)(s1 + (s3 - this.enemyTypes[b1].width) / 2), (short)(s2 + (s4 - this.enemyTypes[b1].height) / 2), (byte)0);
          spawnEnemy((byte)3, (byte)0, (byte)120, (short)(GameCanvas.playerX + (24 - this.enemyTypes[3].width) / 2), (short)(102 + (24 - this.enemyTypes[3].height) / 2), (byte)0);
          continue enemyLoop;
        }
        }

        break;
      }
      // An enemy whose top is below y 128 is removed.
      if (this.enemyY[b] <= 128) continue;
      removeEnemy(i);
      i--;
    }
  }
  public int randomInt(int number) {
    return Math.abs(this.random.nextInt()) % number;
  }

  /**
   * Draws live slots in order, setting each type's shared tile to the slot's position, frame,
   * state and timer before drawing it.
   */
  public void render() {
    for (int i = 0; i < this.enemyCount; i++) {
      byte b = this.order[i];

      this.enemyTypes[this.enemyType[b]].setOffset(this.enemyX[b], this.enemyY[b]);
      this.enemyTypes[this.enemyType[b]].setShade(this.animFrame[b]);
      this.enemyTypes[this.enemyType[b]].visible = this.state[b];
      this.enemyTypes[this.enemyType[b]].anchor = this.timer[b];
      this.enemyTypes[this.enemyType[b]].draw();
    }
  }
}
