/*
 * Draws one frame of a horizontal strip image whose frames are equal-width cells laid side by
 * side. setFrame turns a frame number into a pixel offset, and draw and drawAt shift the image by
 * that offset while clipping to a single cell. If the image cannot be created, the exception is
 * caught and the size fields stay zero.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {

	/**
	 * Sprite image
	 */
	Image image;
	
	/**
	 * Frame tables
	 */
	private short[] frameTable = null, altFrameTable = null;
	
	/**
	 * Sprite scale
	 */
	public int scale = 1;
	
	/**
	 * Current sprite frame number
	 */
	public int frame;
	
	public int frameCount;
	
	/**
	 * Sprite position
	 */
	public short posX = 0, posY = 0;
    /*
	 * Sprite frame size
	 */
	public short width, height;
	
	/*
	 * Image width
	 */
	public int imageWidth;
	
	/**
	 * Sprite image frame offset
	 */
	public int frameOffset;
	
	/**
	 * Sprite visibility.
	 */
	public int visible = 1;
	
	/**
	 * Sprite state code
	 */
	public int state = 0;
	
	private int lastFrame;
	
	/**
	 * Temporary buffers for I/O
	 */
	private static byte[] shortBuf = new byte[2], byteBuf = new byte[1];
	
	public static boolean paused = false;
	private int mode;
	
	public Sprite(String filename, int cellw) {
		try {
			
			// Load image
			image = Image.createImage("/"+filename);
			
			height =(short) image.getHeight();
			imageWidth = image.getWidth();
			this.width = (short) cellw;
			// Frame count of the strip
			frameCount = imageWidth / cellw;
			
			// Default frame and position
			posX = 0;
			posY = 0;
			setFrame(0);
			
			visible = 1;

		} catch(Exception e) {}
		
		System.gc();
	}
	
	/**
	 * Sets the sprite frame
	 */
	public void setFrame(int f) {
		frame = f;
		// Example: with 8-pixel cells, frame 3 starts 24 pixels into the strip.
		frameOffset = width * frame;
	}
	
	/**
	 * Sets the sprite position
	 */
	public void setPosition(short x, short y) {
		posX = x;
		posY = y;
	}
	
	public void draw(Graphics g) {
		// Clip to the current frame
		g.setClip(posX, posY + 2, (width), (height));
		// The image moves left by frameOffset so the wanted cell lands inside the clip; both sit 2
		// pixels below posY.
		g.drawImage(image, posX - frameOffset, posY + 2, 0);
	}
	
	public void drawAt(Graphics g, int clip) {
		// The clip starts 26 - clip pixels below posY while the image is drawn at posY, so the top
		// 26 - clip rows of the cell are hidden; 26 shows the whole cell.
		g.setClip(posX, posY + (26 - clip), (width), (height));
		g.drawImage(image, posX - frameOffset, posY, 0);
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
		int l = (shortBuf[0] < 0)?((int)(shortBuf[0] & 127) + 128):(int)shortBuf[0];
		return l | (shortBuf[1] < 0 ? ((int)(shortBuf[1] & 0xFF)) << 8 : (int)shortBuf[1] << 8);
	}	
	
	private int toUnsigned(byte b) {
		return (b < 0)?((int)(b & 127) + 128):(int)b;
	}
	
}
