/*
 * Builds a vertically scrolling background by decoding tiles into a ring of pixel bands held in
 * pixels as 444 colour shorts. loadLevel reads a header, palettes and packed tiles from "d1" and a
 * map from the resource named by id plus 12, then pre-decodes 17 bands. Each update decodes a few
 * more tiles and advances the counters that paint uses to draw the view in two slices, shifted
 * sideways by scrollX. load decodes a still picture the same way and frees its source data.
 * scrollLeft and scrollRight split horizontal motion between GameCanvas.playerX and scrollX.
 */
import java.io.InputStream;

public class Level 
{
boolean stopped=false;
public static short scrollX;
public int scale=1,offset=0,rowStride,rowCount;
public int cellRows,delay,cellCols;
/**
 * row is the map row being decoded and counts down; layer is the band of the pixel buffer it lands
 * in, counting down and wrapping from 0 to 17; pos is where decodeTile writes next.
 */
int tick,phase,row,layer,step,pos;
public byte col;
public int frame;
private short[][] palettes=null;

private byte[]
				   tileData=null,
				   levelData=null,
				   shortBuf=null,				   
				   byteBuf=null;
				   
private short[]    pixels=null;	 				 
				   
byte depth,cols,tileRows;
private int 	   rowPixels,
				   baseY,
				   remaining,
				   remainingExtra,
				   stepBudget;
				  

public void loadLevel(int id)
	{
	stopped=false;
	scrollX=24;
	 try {
			int colors=0;
			int rows=0;
			int tiles=0;
			// Each read fills byteBuf or shortBuf and the next readByte, readShort or
			// readUnsignedShort decodes it, so the two calls must stay paired in this order.
			InputStream is=this.getClass().getResourceAsStream("d1");
			is.read(byteBuf);
			depth=readByte();
			is.read(byteBuf);
			byte pixelSets=readByte();
			is.read(shortBuf);	
			tiles=readUnsignedShort();
			is.read(byteBuf);
			tileRows=readByte();
			is.read(byteBuf);
			cols=readByte();
			is.read(shortBuf);
			cellCols=readUnsignedShort();
			is.read(shortBuf);
			cellRows=readUnsignedShort();
			colors=pixelSets;
			rows=depth;
			this.palettes=new short[colors][rows];
			for(int i=0;i<colors;i++)
				for(int j=0;j<rows;j++)
					{
					is.read(shortBuf);
					this.palettes[i][j]=readShort();	
					}
	
			// Each tile is 8x8 pixels: 16 bytes at depth 4 (2 bits each), otherwise 32 bytes (4
			// bits each). One read may return less, so each array is read until full or the end.
			tileData=new byte[tiles<<(depth==4?4:5)];
			for(int n=0,r;n<tileData.length&&(r=is.read(tileData,n,tileData.length-n))>0;n+=r);
			is.close();
			is=null;
			is=this.getClass().getResourceAsStream(""+(id+12));
			// Two bytes per map cell: the tile index, then an attribute byte whose low 5 bits
			// select the palette and top 3 bits the flip.
			levelData=new byte[cellCols*cellRows*2];
			for(int n=0,r;n<levelData.length&&(r=is.read(levelData,n,levelData.length-n))>0;n+=r);
			is.close();
			is=null;
			}
			catch (Exception e){}
			
			rowPixels=cellCols*tileRows;
			step=depth==4?2:4;	
			row=cellRows-1;
			delay=cellRows*cols-26-1;
			layer=15;
			col=0;
			tick=0;
			phase=0;
			
			// Pre-decodes 17 full map rows into layers 15 down to 0 and then 17, leaving layer 16
			// for the first update.
			for(int i=0;i<17;i++)
			for(int j=0;j<cellCols;j++) 
				{
				decodeTile();	
				}	
			
			rowStride=cellCols*tileRows;
			rowCount=cols;
			baseY=0;
			remaining=128;
			remainingExtra=0;
			stepBudget=rowPixels*cols*18;
			
			System.gc();
		}
	/**
	 * Decodes a still picture from the resource named start: the map is synthesised so cells
	 * 0..255 show tiles 0..255 with palette 0 and no flip, 256 tiles are decoded, and the source
	 * arrays are then released, leaving only pixels.
	 */
	public void load(String start)
		{
			stopped=false;
			try {
				int colors=0;
				int rows=0;
				int tiles=0;
				InputStream is=this.getClass().getResourceAsStream(start);
				is.read(byteBuf);
				depth=readByte();
				is.read(byteBuf);
				byte pixelSets=readByte();
				is.read(shortBuf);	
				tiles=readUnsignedShort();
				is.read(byteBuf);
				tileRows=readByte();
				is.read(byteBuf);	
				cols=readByte();
				is.read(shortBuf);
				cellCols=readUnsignedShort();
				is.read(shortBuf);
				cellRows=readUnsignedShort();
				colors=pixelSets;
				rows=depth;
				this.palettes=new short[colors][rows];
				for(int i=0;i<colors;i++)
					for(int j=0;j<rows;j++)
					{
					is.read(shortBuf);
					this.palettes[i][j]=readShort();	
					}
		
				tileData=new byte[tiles<<(depth==4?4:5)];
				for(int n=0,r;n<tileData.length&&(r=is.read(tileData,n,tileData.length-n))>0;n+=r);
				is.close();
				is=null;
				levelData=new byte[cellCols*cellRows*3];
				// simple map: tiles 0..255 in order, unflipped
				for(int i=0;i<256;i++)
					{
					levelData[i*2]=(byte)i; levelData[i*2+1]=(byte)0;
					}
				}
				catch (Exception e){}
			
			rowPixels=22*tileRows;
			step=depth==4?2:4;	
			row=15;
			delay=cellRows*cols-26-1;
			layer=15;
			col=0;
			tick=0;
			phase=0;
			System.gc();
			for(int i=0;i<16;i++)
			for(int j=0;j<16;j++)
				{
    			decodeTile();	
				}	
			rowStride=cellCols*tileRows;
			rowCount=cols;
			baseY=0;
			remaining=128;
			remainingExtra=0;
			stepBudget=rowPixels*cols*18;
			palettes=null;
			tileData=null;
			release();
		}
	
	public Level()
		{
		byteBuf=new byte[1];
		shortBuf=new byte[2];
		pixels=new short[25344];
		}
	
	public void release()
		{
		palettes=null;
		tileData=null;
		levelData=null;
		System.gc();
		}

	public void decodeTile()
		{
	    int[][] tile=new int[cols][tileRows];
		int[][] rot=new int[cols][tileRows];	
		int[] prev=new int[step];
		pos=layer*cols*rowPixels+(col*tileRows);
		int lvl=(row*cellCols+col)*2;
	    // Example: attribute byte 0x43 gives palette 3 and flip 2.
	    int palette=toUnsigned(levelData[lvl+1]) & 31;
		int flip=toUnsigned(levelData[lvl+1])>>5;
		// Tile index times the tile's size: 16 bytes at depth 4, otherwise 32.
		int newPos=toUnsigned(levelData[lvl])<<(depth==4?4:5);
		for(int j=0;j<cols;j++)	
			{
			// At step 2 each tile row is 2 bytes of four 2-bit pixels, highest bits first; at step
			// 4 it is 4 bytes of two 4-bit pixels, high nibble first. Byte 0xB4 at step 2 yields
			// pixels 2, 3, 1, 0.
			if(step==2)
				{
				prev[0]=toUnsigned(tileData[newPos]);
				prev[1]=toUnsigned(tileData[newPos+1]); 
				newPos+=2;
				for(int c=0;c<4;c++)
					{
					tile[j][c+0]=(prev[0]>>(6-c*2))&3;
					tile[j][c+4]=(prev[1]>>(6-c*2))&3;
					}
				}
			else
				{
				for(int p=0;p<4;p++)prev[p]=toUnsigned(tileData[newPos+p]); 
				newPos+=4;
				for(int c=0;c<2;c++)	
					{
					tile[j][c+0]=(prev[0]>>(4-c*4))& 15;
					tile[j][c+2]=(prev[1]>>(4-c*4))& 15;
					tile[j][c+4]=(prev[2]>>(4-c*4)) & 15;
					tile[j][c+6]=(prev[3]>>(4-c*4))& 15;
					}
				}
		    }
         // mirror or rotate the tile
         switch(flip)
			 {
			 case 0:break;
			 case 1:for(int i=0;i<8;i++)
					for(int j=0;j<8;j++)
					rot[i][7-j]=tile[i][j];
					tile=rot;
					break;       
			 case 2:for(int i=0;i<8;i++)
					for(int j=0;j<8;j++)
					rot[7-i][j]=tile[i][j];
					tile=rot;
					break;    
			 case 3:for(int i=0;i<8;i++)
					for(int j=0;j<8;j++)
					rot[7-i][7-j]=tile[i][j];
					tile=rot;
					break;
			 case 4:for(int i=0;i<8;i++)
					for(int j=0;j<8;j++)
					rot[j][7-i]=tile[i][j];
					tile=rot;
					break;
			 case 5:for(int i=0;i<8;i++)
					for(int j=0;j<8;j++)
					rot[j][i]=tile[i][j];
					tile=rot;
					break;
			 case 6:for(int i=0;i<8;i++)
					for(int j=0;j<8;j++)
					rot[7-j][7-i]=tile[i][j];
					tile=rot;
					break;
			 case 7:for(int i=0;i<8;i++)
					for(int j=0;j<8;j++)
					rot[7-j][i]=tile[i][j];
					tile=rot;
					break;
			 }
		for(int i=0;i<8;i++)
			{
			for(int j=0;j<8;j++)
				{
			     // The palette turns the 2- or 4-bit index into a 444 colour.
			     if(flip==0)pixels[pos+j]=palettes[palette][tile[i][j]];
			       else pixels[pos+j]=palettes[palette][rot[i][j]];
				}
			pos+=rowPixels;
			}
		col++;
		// After the last cell of a map row the next row up is taken; past the top, decoding loops
		// back to row 2 on level 2 and row 4 otherwise, and layer wraps within the 18 bands.
		if(col==cellCols)
			{
			col=0;
			row--;
			if(row<0)
				{
				if(GameCanvas.level==2)row=2; else row=4;
				}
			layer--;
			if(layer<0)layer=17;
			}
		}
	
	private int toUnsigned(byte b)
		{
		int s=b;
		if(b<0)s=(b & 127 )+128;
		return s;
		}
	
	private byte readByte()
		{
		return byteBuf[0];
		}

	/**
	 * Little-endian: bytes 0x34, 0x12 give 0x1234; the high byte keeps its sign.
	 */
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

	/**
	 * The player moves alone while x is above 48, then the view scrolls until scrollX is 0, and
	 * only then does the player continue to the left edge.
	 */
	public void scrollLeft()
		{
			if(GameCanvas.playerX>48)GameCanvas.playerX--;
			else if(scrollX>0)
				{
				scrollX--;
				GameCanvas.attackFlag=1;
				}
			else if(GameCanvas.playerX>0) GameCanvas.playerX--;
		}
	public void scrollRight()
		{
			if(GameCanvas.playerX<56)GameCanvas.playerX++;
			else if(scrollX<48)
					{
					scrollX++;
					GameCanvas.attackFlag=-1;
					}
			else if(GameCanvas.playerX<105) GameCanvas.playerX++;
		}


	public void update() 
		{
		if(stopped)return;	
		GameCanvas.jumpFlag++;
		if(col!=0)
			{
			// Three tiles per call except at the start of a row; with 22 cells that is 1 + 7 x 3 =
			// 22 tiles in 8 calls, one 8-row band per 8 updates.
			decodeTile();decodeTile();decodeTile();
			}
		else decodeTile();
		delay--;
		if(delay<0)delay=0;
		
		
		// Each update moves the view one pixel row: the top slice, drawn from offset stepBudget
		// near the end of the ring, grows while the lower slice drawn from the buffer start at y
		// tick shrinks; when stepBudget reaches 0 the ring has wrapped and the counters restart.
		tick++; remaining--; remainingExtra++;
		stepBudget-=rowPixels;
		if(stepBudget==0)
			{
			 tick=0;
			 remaining=128;
			 remainingExtra=0;
			 stepBudget=rowPixels*cols*18;
			 
			}
		}
	public void shiftRows(int from)	
		{
		 // Copies rows from..126 down by one, starting at the bottom so no row is overwritten
		 // before it is copied; only the first 128 pixels of each row move.
		 for(int j=126;j>=from;j--)
		 for(int i=0;i<128;i++)
			{
			pixels[i+(j+1)*rowPixels]=pixels[i+j*rowPixels];
			}	
		}	

	
	public void drawAll()
		{
		GameCanvas.graphics.drawPixels(pixels,true,0,rowPixels,0,0,128,128,offset,444);
		}
	public void paint()
		{
		if(remaining>0)GameCanvas.graphics.drawPixels(pixels,true,baseY+scrollX,rowPixels,0,tick,128,remaining,offset,444);
		if(remainingExtra>0)GameCanvas.graphics.drawPixels(pixels,true,stepBudget+scrollX,rowPixels,0,phase,128,remainingExtra,offset,444);
		}
}
