/*
 * Loads a palette-indexed image resource into an array of 4444-format shorts and draws one frame
 * of it at a time. The constructor unpacks 1-, 2- or 4-bit indices through the file's palette. The
 * two-argument constructor can then rewrite the alpha nibble of each visible pixel from its
 * brightness, and setShade sets all those nibbles to one value. setFrame and advance turn a frame
 * number into pixelOffset, which draw uses with offsetX and offsetY.
 */
import java.io.InputStream;

public class Tiles
{
	private short[] cells=null;
	public int mode=1,frame,frameCount,offsetX=0,offsetY=0,width,height,columns,pixelOffset;
	public int visible=1,anchor=0;
	private static byte[] shortBuf=new byte[2],byteBuf=new byte[1];	
	public static boolean flagged=false;
	
public void setShade(byte shade)
	{
	// Clamped to 1..15 so a visible pixel never becomes fully transparent; pixels whose alpha
	// nibble is 0 are left alone.
	if(shade<1)shade=1;
	if(shade>15)shade=15;
	for(int i=0;i<columns*height;i++)
		{
		if((byte)(cells[i]>>12)!=0)
			{
			cells[i]&=4095;
			cells[i]|=shade<<12;
			}
		}
	}
	
	public Tiles(String id,int shading)
	{
		this(id);
		if(shading==1)
		{
		  // replace the alpha nibble of every visible pixel by a value derived from its brightness
		  for(int i=0;i<columns*height;i++)
		   {
		    if((byte)(cells[i]>>12)!=0)
			{
			   // Weighted brightness of the red, green and blue nibbles, pushed away from the
			   // middle: white 15,15,15 gives 1500/100 = 15, plus 2 is 17, clamped to 15; grey
			   // 4,4,4 gives 4, minus 2 is 2.
			   byte shade=(byte)((31*(byte)((cells[i]>>8)&15)+58*(byte)((cells[i]>>4)&15)+11*(byte)(cells[i]&15))/100);
			   if(shade>7)shade+=2; else shade-=2;
			   if(shade>15)shade=15;
			   if(shade<0)shade=0;
			   cells[i]&=4095;
			   cells[i]|=shade<<12;
			}
		   }
		}
	}
	
	/**
	 * Reads a palette image: colour count, palette, width, height, columns, frame count, then packed
	 * indices. A read failure leaves cells null.
	 */
	public Tiles(String id)
		{
		try{
			InputStream is=this.getClass().getResourceAsStream(id);
			is.read(byteBuf);
			byte colors=readByte();
			is.read(byteBuf);
			byte paletteSize=readByte();
			short[] palette=new short[paletteSize];
			for(int i=0;i<paletteSize;i++)
				{
				is.read(shortBuf);
				palette[i]=readShort();	
				}
			is.read(byteBuf);	
			width=toUnsigned(readByte());
			is.read(byteBuf);	
			height=toUnsigned(readByte());
			is.read(shortBuf);	
			columns=readUnsignedShort();
			is.read(byteBuf);	
			frameCount=toUnsigned(readByte());
			is.read(shortBuf);
			int cellBuffer=readUnsignedShort();
			byte[] cellAdr=new byte[cellBuffer];
			// One read may return less, so it goes on until the buffer is full or the stream ends.
			for(int n=0,r;n<cellBuffer&&(r=is.read(cellAdr,n,cellBuffer-n))>0;n+=r);
			// Packed rows start rowBuffer bytes apart, so any bytes beyond what columns needs are
			// skipped.
			int rowBuffer=cellBuffer/height;
			cells=new short[columns*height];
			// Bytes used per row: 8 pixels per byte at 2 colours, 4 at 4, 2 at 16, none for other
			// counts, which leaves cells all zero; indices come from the highest bits first.
			for(int j=0;j<height;j++)
			for(int i=0;i<(colors==2?(columns>>3):colors==4?columns>>2:colors==16?columns>>1:0);i++)
				{
				int in=toUnsigned(cellAdr[j*rowBuffer+i]);
				if(colors==2)for(int index=0;index<8;index++)
					cells[j*columns+(i<<3)+index]=palette[(in>>(7-index))&1];
				else if(colors==4)
					for(int index=0;index<4;index++)
						cells[j*columns+(i<<2)+index]=palette[(in>>(6-index*2))&3];
				else if(colors==16)
					for(int index=0;index<2;index++)
						cells[j*columns+(i<<1)+index]=palette[(in>>(4-index*4))&15];	
				}
			is.close();
			is=null;
			cellAdr=null;
			}
		catch (Exception e){}
		pixelOffset=0;
		mode=1;
		setFrame(0);
		visible=1;
		System.gc();
		}
	/**
	 * In mode 1 frames sit side by side in each row, so width 16 and frame 3 give pixelOffset 48;
	 * mode 0 steps a whole width times height per frame.
	 */
	public void setFrame(int i)
	{
	frame=i;
	if(mode==0)// frames stacked vertically
		  pixelOffset=width*height*frame;
	else  pixelOffset=width*frame;
	}
	/**
	 * Moves frame by j with no wrapping or clamping and recomputes pixelOffset as setFrame does.
	 */
	public int advance(int j)	
		{
			frame+=j;
		if(mode==0)
		  pixelOffset=width*height*frame;
		else pixelOffset=width*frame;
		return frame;
		}
	public int next() 
		{
		 	return advance(1); 
		}	
	public int previous() 
		{
 			return advance(-1); 
		}
	public void setPixelOffset(int i)
		{
		 	pixelOffset=i;
		}
		
	public int getPixelOffset()
		{
		 	return pixelOffset;
		}	

	
	public void setOffset(int x,int y)
		{
		  offsetX=x;
		  offsetY=y;
		}
	
	public void draw() 
		{
		if(visible!=0)
			{
			// columns is the scan length, so a frame is a width by height window starting
			// pixelOffset into the image.
			GameCanvas.graphics.drawPixels(cells,true,pixelOffset,columns,offsetX,offsetY,width,height,anchor,4444);
			}
		}
	private byte readByte()
		{
		return byteBuf[0];
		}
	private short readShort()
		{
		int i;
		if(shortBuf[0]<0)i=(shortBuf[0] & 127 )+128; else i=shortBuf[0];
		return (short)(i | (short)(shortBuf[1]<<8));	
		}	
	private int readUnsignedShort()
		{
		int i;
		if(shortBuf[0]<0)i=(shortBuf[0] & 127 )+128; else i=shortBuf[0];
		if(shortBuf[1]<0)i|=((int)shortBuf[1]& 255)<<8; else i|=((int)shortBuf[1])<<8;
		return i;	
		}
    
	
	private int toUnsigned(byte b)
		{
		int s=b;
		if(b<0)s=(b & 127 )+128;
		return s;
		}	
}
