/*
 * Holds a per-row list of horizontal ranges, the open river, read from a resource and answers
 * whether a point or a box lies outside them. Rows are 8 pixels tall. Each row packs its bound
 * bytes into one int, and consecutive pairs give the left and right edge of a range.
 */
import java.io.InputStream;

public class CollisionMap {
	
	// Number of rows in the table
	short rowCount;
	
	// Ranges for each row of cells
	byte[] rangeCounts = new byte[256];
	int[] rangeBounds = new int[256];
	
	private byte[] shortBuf = new byte[2], byteBuf = new byte[1];

	public void load(String tableFilename) {
		try {
			InputStream streamIn = this.getClass().getResourceAsStream(tableFilename);
			// Layout: a little-endian 16-bit row count, then for each row a count byte followed by
			// that many bound bytes; the arrays hold at most 256 rows.
			streamIn.read(shortBuf);
			
			// Read # rows
			rowCount = (short) readUnsignedShort();
			
			// Initialise ranges
			for(int n = 0; n < rowCount; n++) {
				rangeBounds[n] = 0;
				rangeCounts[n] = 0;
			}
			
			// Read collision table
			for(int n = 0; n < rowCount; n++) {
				streamIn.read(byteBuf);
				rangeCounts[n] = readByte();
				for(int q = 0; q < rangeCounts[n]; q++) {
					streamIn.read(byteBuf);
					packByte(byteBuf[0], q, n);
				}
			}
			
			streamIn.close();
			streamIn = null;
		} catch(Exception e) {}
	}
	
	public void packByte(byte value, int pos, int row) {
		// Bound q is added shifted to bit 8q, and unpackByte reads 8 bits back from there, so four
		// bounds fit per row.
		rangeBounds[row] += (int) (toUnsigned(value) << (pos << 3));
	}
	
	public int unpackByte(int pos, int row) {
		return ((rangeBounds[row] >> (pos << 3)) & ((1 << 8)-1)) ;
	}
	
	/**
	 * Checks whether the specified coordinates lie outside every
	 * range of their row.
	 */
	public boolean isOutside(int x, int y) {
		// Bounds are exclusive: with range 16 to 40 in row 1, the point 20, 10 is inside but 40,
		// 10 is outside.
		for (int n = 0, row = y >> 3; n < rangeCounts[row]; n += 2)
			if (x > unpackByte(n, row ) && x < unpackByte(n + 1, row))
				// Inside a range
				return false;
		return true;
	}
	
	/**
	 * Checks whether a box at the specified coordinates reaches outside the ranges:
	 * it does unless both its upper and its lower row lie inside a range.
	 */
	public boolean collides(int x, int y) {
		boolean insideTop = false;
		boolean insideBottom = false;
		
		// Each test needs the checked span strictly inside one range: x + 4 to x + 20 on the upper
		// row, and x + 9 to x + 15 on the lower row.
		int rowTop = (y + 6) >> 3;
		int rowBottom = (y + 20) >>3;
		
		for (int n = 0; n < rangeCounts[rowTop]; n += 2) {
			if (x + 4 > unpackByte(n,rowTop ) && x + 20 < unpackByte(n+1,rowTop)) {
				insideTop = true;
				break;
			}
		}
		
		if (!insideTop) return true;
		
		for (int n = 0; n < rangeCounts[rowBottom]; n += 2) {
			if (x + 9 > unpackByte(n,rowBottom ) && x + 15 < unpackByte(n+1,rowBottom)) {
				insideBottom = true;
				break;
			}
		}
		
		if (!insideBottom) return true;
		
		return false;
	}
	
	private int toUnsigned(byte b) {
		return (b < 0)?((int)(b & 127) + 128):(int)b;
	}
	
	private byte readByte() {
	    return byteBuf[0];
	}
	
	private int readUnsignedShort() {
		// Return 16-bit unsigned integer from read buffer (involves order swapping only)
		int l = (shortBuf[0] < 0)?((int)(shortBuf[0] & 127) + 128):(int)shortBuf[0];
		return l | (shortBuf[1] < 0 ? ((int)(shortBuf[1] & 0xFF)) << 8 : (int)shortBuf[1] << 8);
	}	
	
	
}
