/*
 * Decodes the tile set in the resource /d1 into a mutable image and reads the current stage's tile
 * map. The map is drawn into a 176 by 144 back buffer (22 tiles by 18 rows of 8 pixels), one tile
 * per drawNextTile call. loadStage must run before update or drawScrolling, because it sets the
 * row counters and band sizes that update advances each frame. scrollLeft and scrollRight move
 * scrollOffset, which shifts the buffer horizontally when it is drawn.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Stage {

	/**
	 * State variables
	 */
	int stageNumber = 0;
	boolean frozen = false;
	/**
	 * scrollOffset shifts the view over the 176-pixel-wide buffer, from 0 to 48; worldY is the map
	 * y, in pixels, of the plane's top row, and update counts it down.
	 */
	public static int scrollOffset, worldY;
	int topY, bottomY;
	public int tileCount, viewColumns;
	private int topOffset, cycleTimer, topHeight, bottomHeight;
	public int tileScale = 1;
	public int tileShift = 0;
	byte columns, rows;
	int bytesPerRow, spare;
	byte paletteSize;
	short lastValue;
	int mapRow, screenRow;
	static final int SCREEN_SIZE = 128;
	public int startRow, stageWidth;
	public byte tileColumn;
	public int spareCount;
	
	/**
	 * Graphics
	 */
	Image tileImage, backBuffer = Image.createImage(176, 144);
	Graphics backGraphics = backBuffer.getGraphics();
	int frameCounter = 0;
	private short[][] palettes = null;
	private byte[] tileBits = null, spareBuffer = null, tileIndices = null;
	private byte[] mapData = new byte[256 * 22 * 2];
	private short[] spareShorts = null;
	private short[] paletteCache = null;
	private byte[] shortBuf = null, byteBuf = null;
	GameCanvas game = null;

	public Stage(GameCanvas parent) {
		game = parent;
		byteBuf = new byte[1];
		shortBuf = new byte[2];
	}

	public void releaseTileData() {
		palettes = null;
		tileBits = null;
		tileIndices = null;
		System.gc();
	}
	
	/**
	 * Draws next stage tile.
	 */
	public void drawNextTile() {
		// Destination clipping region
		int py = screenRow << 3;
		int px = tileColumn << 3;
		
		// Get tile index
		int i = (mapRow * 22 + tileColumn) << 1;
		// A cell's tile index has 9 bits: the low byte plus bit 0 of the next byte, so it ranges
		// from 0 to 511.
		int t = (mapData[i] & 255) + ((mapData[i + 1] & 1) << 8);

		// Draw tile
		backGraphics.setClip(px, py, 8, 8);
		// tileImage holds 32 tiles per row, so tile t sits at column t & 31 and row t >> 5; tile
		// 37 is drawn from pixel 40, 8.
		backGraphics.drawImage(tileImage, px - ((t & 31) << 3), py - (t >> 5 << 3) , 0);
			
		tileColumn++;
		// After the 22nd column, the fill moves up one map row and one buffer row; the buffer row
		// wraps to 17, and the map row wraps to 2 when GameCanvas.stage is 2 and to 4 otherwise.
		if (tileColumn >= 22) {
			tileColumn = 0;
			mapRow--;
			if (mapRow < 0)
				if (GameCanvas.stage == 2)
					mapRow = 2;
				else
					mapRow = 4;
			screenRow--;
			if (screenRow < 0)
				screenRow = 17;
		}
	}

	/**
	 * Loads the tile set from /d1 and the map of the current stage,
	 * then draws the first screen into the back buffer.
	 */
	public void loadStage(String f) {
		releaseTileData();
		frozen = false; scrollOffset = 24;
		// The map file is numbered after the current stage
		int file = GameCanvas.stage;
		
		try {
			InputStream tileInputStream = this.getClass().getResourceAsStream("/d1");

			// Header: bytes for colours per palette and palette count, a little-endian 16-bit tile
			// count, bytes for rows and columns, then 16-bit stage width and start row.
			int offset = 0, tileY = 0, tileX = 0;
			
			// Read colours per palette
			tileInputStream.read(byteBuf);
			paletteSize = readByte();
			
			// Read palette count
			tileInputStream.read(byteBuf);
			byte paletteCount = readByte();
			
			// Read # tiles in stage
			tileInputStream.read(shortBuf);
			int tiles = readUnsignedShort();
			
			// Read rows
			tileInputStream.read(byteBuf);
			rows = readByte();
			
			// Read columns
			tileInputStream.read(byteBuf);
			columns = readByte();
			
			// Read stage width
			tileInputStream.read(shortBuf);
			stageWidth = readUnsignedShort();
			
			// Read starting row
			tileInputStream.read(shortBuf);
			startRow = readUnsignedShort();
			
			// Load palettes
			palettes = new short[paletteCount][paletteSize];
			int j = 0;
			for(int y = 0; y < paletteCount; y++)
				for(int z = 0; z < paletteSize; z++) {
					tileInputStream.read(shortBuf);
					palettes[y][z] = readShort(); // Write in format 0x0rgb
				}
			
			game.setProgress(2);
			
			// Free unused memory
			spareShorts = null;
			System.gc();
			
			// Read tile pixel data; one read may return fewer bytes than asked, so each array is
			// read until it is full or the stream ends.
			tileBits = new byte[(paletteSize == 4) ? (tiles << 4) : (tiles << 5) ];
			for (int n = 0, r; n < tileBits.length && (r = tileInputStream.read(tileBits, n, tileBits.length - n)) > 0; n += r);
			// Read the palette index of each tile
			tileIndices = new byte[tiles];
			for (int n = 0, r; n < tiles && (r = tileInputStream.read(tileIndices, n, tiles - n)) > 0; n += r);
			game.setProgress(3);
			
			tileInputStream.close();
			tileInputStream = null;
				
			tileImage = null;
			System.gc();
			
			// Create the tile image as mutable, 32 tiles per row
			int imageWidth, imageHeight;
			// Up to 32 tiles fit in one row tiles * 8 pixels wide; more wrap at 256 pixels, so 70
			// tiles give an image of 256 by 24.
			if (tiles < 33) {
				imageWidth = tiles << 3;
				imageHeight = 8;
			}
			else {
				imageWidth = 256;
				imageHeight = (1 + (tiles / 32)) << 3;
			}
			
			tileImage = Image.createImage(imageWidth, imageHeight);
			
			bytesPerRow = (paletteSize == 4) ? 2 : 4;
			
			// Temporary arrays for the pixels of a tile and the bytes of a row
			int[][] data = new int[columns][rows];
			int[] bytes = new int[bytesPerRow];
			
			// Get the tile image graphics context
			Graphics g = tileImage.getGraphics();
			int progress = 0;
			
				// For all stage tiles...
				for(int n = 0; n < tiles; n++) {
				
					if (++progress >= tiles / 16) {
						game.setProgress(4 + j++);
						progress = 0;
					}
					
					// Tile data address and position in the tile image
					offset = n << ((paletteSize == 4) ? 4 : 5);
					tileX = ((n & 31) << 3);
					tileY = (n / 32) << 3;
				
					// Unpack each row of the tile from the bit-packed array
					for(int y = 0; y < columns; y++) {
					
						if (bytesPerRow == 2) {
							// Get 2 bytes (one row of 2-bit pixels)
							bytes[0] = toUnsigned(tileBits[offset]);
							bytes[1] = toUnsigned(tileBits[offset + 1]);
		
							offset += bytesPerRow;
		
							for(int z = 0; z < 4; z++) {
							// Pixels are packed high bits first, four per byte, so byte 0xE4 gives
							// 3, 2, 1, 0.
							data[y][z] = (bytes[0] >> (6 - z * 2)) & 3;
							data[y][4 + z] = (bytes[1] >> (6 - z * 2)) & 3;
							}
						}
						else {
							// Get 4 bytes (one row of 4-bit pixels)
							for(int z = 0; z < 4; z++)
								bytes[z] = toUnsigned(tileBits[offset + z]);
							
							offset += 4;
							
							for(int z = 0; z < 2; z++) {
								data[y][z] = (bytes[0] >> (4 - z * 4)) & 15;
								data[y][2 + z] = (bytes[1] >> (4 - z * 4)) & 15;
								data[y][4 + z] = (bytes[2] >> (4 - z * 4)) & 15;
								data[y][6 + z] = (bytes[3] >> (4 - z * 4)) & 15;
								
							}
						}
					}
					
					byte k = tileIndices[n];
					
					for(int y = 0; y < 8; y++) {
						for(int z = 0; z < 8; z++) {
							int mapping = palettes[k][data[y][z]];
							
							// Each 4-bit channel is scaled by 16: entry 0x0F84 gives red 240,
							// green 128 and blue 64.
							final int b = (mapping & 15) << 4;
							final int l = mapping >> 4;
							final int r = (l >> 4 & 15) << 4;
							final int ga = (l & 15) << 4;
							
							g.setColor(r, ga, b);
							g.fillRect(z + tileX, y + tileY, 1, 1);
						}
					}
					
				}
			
			tileBits = null;
			tileIndices = null;
			palettes = null;
			spareBuffer = null;
			System.gc();
			
			InputStream streamIn = this.getClass().getResourceAsStream("/"+(file + 12));
			for (int n = 0, r; n < mapData.length && (r = streamIn.read(mapData, n, mapData.length - n)) > 0; n += r);
			
			streamIn.close();
			streamIn = null;
			
			System.gc();
		} catch(Exception e) {}
		
		// Configure stage
		mapRow = startRow - 1;
		worldY = startRow * columns - 26 - 1;
		
		// Draw screen
		screenRow = 15; tileColumn = 0; topY = 0; bottomY = 0;
		
		// Seventeen rows of stageWidth tiles go into the buffer, starting at row 15 and moving up,
		// wrapping to row 17 after row 0.
		for(int y = 0; y < 17; y++)
			for(int x = 0; x < stageWidth; x++)
				drawNextTile();
		
		game.setProgress(19);
		
		// Prepare screen
		tileCount = (stageWidth * rows);
		viewColumns = columns;
		topOffset = 0; topHeight = SCREEN_SIZE; bottomHeight = 0;
		cycleTimer = columns * 18;
		
		System.gc();
	}
	
	
	public void loadBackground(String name) {
		tileImage = null;
		System.gc();
		
		try {
			game.splashImage = Image.createImage("/"+name);
		} catch(Exception e) {}

		GameCanvas.gameEnded = false;
	}
	
	public void releaseBuffers() {
		tileImage = null;
		paletteCache = null;
		System.gc();
	}
	
	private int toUnsigned(byte b) {
		return (b < 0)?((int)(b & 127) + 128):(int)b;
	}
	
	private byte readByte() {
		return byteBuf[0];
	}
	
	private short readShort() {
		// Return 16-bit signed short from read buffer (involves order swapping and unsigned to signed conversion)
		return (short) (((shortBuf[0] < 0) ? ((shortBuf[0] & 127) + 128) : (short)shortBuf[0]) | ((short)(shortBuf[1] << 8)));
	}
	
	private int readUnsignedShort() {
		// Return 16-bit unsigned integer from read buffer (involves order swapping only)
		return ((shortBuf[0] < 0) ? ((int)(shortBuf[0] & 0x7F) + 0x80) : ((int)shortBuf[0])) | ((shortBuf[1] < 0) ? ((int)(shortBuf[1] & 0xFF)) << 8 : (int)shortBuf[1] << 8);
	}
	
	/**
	 * Moves the player left, scrolling the view while the player
	 * is near the left edge.
	 */
	public void scrollLeft() {
		// Shift the player, but don't go off screen
		if (GameCanvas.playerX > 48) {
			GameCanvas.playerX--;
		} else {
			// Autoscroll the screen
			if (scrollOffset > 0) {
				// Once the player is at or left of x 48, the view scrolls instead, down to offset
				// 0; after that the player moves on toward x 0. GameCanvas.scrollOffset records the
				// direction of the shift.
				scrollOffset--;
				GameCanvas.scrollOffset = 1;
			} else if (GameCanvas.playerX > 0)
				GameCanvas.playerX--;
		}
	}
	
	/**
	 * Moves the player right, scrolling the view while the player
	 * is near the right edge.
	 */
	public void scrollRight() {
		// Shift the player, but don't go off screen
		if (GameCanvas.playerX < 56) {
			GameCanvas.playerX++;
		} else {
			// Autoscroll the screen
			if (scrollOffset < 48) {
				// This mirrors scrollLeft: from x 56 on, the view scrolls up to offset 48, and
				// then the player may move on to x 105.
				scrollOffset++;
				GameCanvas.scrollOffset = -1;
			} else if (GameCanvas.playerX < 105)
				GameCanvas.playerX++;
		}
	}
	
	public void update() {
		if (frozen) return;
		
		GameCanvas.scrollSpeed++;
		
		// A row of 22 tiles takes exactly 8 updates: one tile at column 0, then seven updates of
		// three tiles.
		if (tileColumn != 0) {
			drawNextTile();
			drawNextTile();
			drawNextTile();
		} else {
			drawNextTile();
		}
		
		worldY--;
		if (worldY < 0)
			worldY = 0;
		
		// The top band shrinks and the bottom band grows by one line per update; after columns *
		// 18 updates, both reset.
		topY++;
		topHeight--;
		bottomHeight++;
		cycleTimer--;
		if (cycleTimer == 0) {
			topY = 0;
			topHeight = SCREEN_SIZE;
			bottomHeight = 0;
			cycleTimer = columns * 18;
		}
	}
	
	public void drawBackground(Graphics g) {
		g.setClip(0, 0, SCREEN_SIZE, SCREEN_SIZE);
		g.drawImage(game.splashImage, 0, 0, 0);
	}
	
	public void drawScrolling(Graphics g) {
		// Bands are clipped to the 128-pixel-wide view and shifted left by scrollOffset, which
		// ranges from 0 to 48 within the 176-pixel buffer.
		if (topHeight > 0) {
			g.setClip(0, topY, SCREEN_SIZE, topHeight);
			g.drawImage(backBuffer, -scrollOffset, topY - topOffset, 0);
		}
		if (bottomHeight > 0) {
			g.setClip(0, bottomY, SCREEN_SIZE, bottomHeight);
			g.drawImage(backBuffer, -scrollOffset, bottomY - cycleTimer, 0);
		}
	}

}
