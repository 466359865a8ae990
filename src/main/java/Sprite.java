/*
 * Reads sprite definitions from the packed resource "/a" and draws their frames and single
 * regions. loadSprites walks every length-prefixed entry and parses only those whose bit is set in
 * the mask array, each through readSprite, which reads the image source, then regions, frames and
 * tile lists in that fixed order. loadImage must run before any painting, since both paint methods
 * need image and its cached width and height. Each paint call clips to the band between
 * GameCanvas.viewTop and viewBottom, draws through the canvas's DirectGraphics so flips apply, and
 * puts the full-screen clip back at the end.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{
	public int index;

	public String imageName;
	public int imageIndex;
	public Image image;
	public short width;
	public short height;
	public boolean embedded = false;
	public int paletteSize;
	public byte[] imageData;

	/**
	 * Flat list of source rectangles, four shorts per region in the order x, y, width, height;
	 * region n starts at index n * 4.
	 */
	private short[] regions;
	/**
	 * One array per animation frame, four shorts per part: region number, flag bits (bit 0 flips
	 * X, bit 1 flips Y), then the X and Y offsets.
	 */
	private short[][] frames;
	public short[][] tileIndices;
	/**
	 * Two bytes per tile list, at t * 2 and t * 2 + 1, as built by readTiles.
	 */
	public byte[] offsets;

	/**
	 * Loads the requested sprites from the asset resource file.
	 *
	 * @param neededIds array of 64-bit masks indicating which sprite indices to load
	 * @return array of 71 sprite objects (null for skipped sprites)
	 * @throws IOException on resource read failure
	 */
	public static Sprite[] loadSprites(long[] neededIds) throws IOException
	{
		// Always 71 slots, so neededIds needs at least two masks: sprite 66, for example, is
		// tested against bit 2 of neededIds[1].
		Sprite[] sprites = new Sprite[71];
		DataInputStream in = null;

		in = new DataInputStream("/a".getClass().getResourceAsStream("/a"));
		in.skipBytes(2);
		GameCore.drawLoading(82);
		for (int i = 0; i < sprites.length; i++)
		{
			long neededMask = neededIds[i / 64];
			int bit = i % 64;
			// Every entry starts with its byte length, read even for skipped sprites, so
			// readSprite has to consume exactly that many bytes for the next length to line up.
			short length = in.readShort();
			if ((1l << bit & neededMask) != 0l)
			{
				sprites[i] = new Sprite();
				sprites[i].index = i;
				sprites[i].readSprite(in);
			}
			else
			{
				in.skipBytes(length);
			}
			if (i == 35) GameCore.drawLoading(85);
		}
		GameCore.drawLoading(90);
		in.close();
		in = null;

		return sprites;
	}

	public void readRegions(DataInputStream in) throws IOException
	{
		int count = in.readInt();
		regions = new short[count * 4];
		for (int i = 0; i < count; i++)
		{
			regions[i * 4 + 0] = (short)in.readInt();
			regions[i * 4 + 1] = (short)in.readInt();
			regions[i * 4 + 2] = (short)in.readInt();
			regions[i * 4 + 3] = (short)in.readInt();
		}
	}

	public void readFrames(DataInputStream in) throws IOException
	{
		int count = in.readUnsignedByte();
		frames = new short[count][];
		for (int i = 0; i < count; i++)
		{
			in.skipBytes(2);
			int frameLength = in.readUnsignedByte();
			frames[i] = new short[frameLength * 4];
			for (int j = 0; j < frameLength * 4; j++)
			{
				// Read unsigned but stored as short, so 65535 becomes -1; paintFrame masks the
				// region number and flags back with 0xffff but adds the offsets as signed values,
				// which is how negative offsets come out.
				frames[i][j] = (short)in.readUnsignedShort();
			}
		}
	}

	public void readTiles(DataInputStream in) throws IOException
	{
		int tileCount = in.readUnsignedByte();
		tileIndices = new short[tileCount][];
		offsets = new byte[tileCount * 2];
		for (int t = 0; t < tileCount; t++)
		{
			in.skipBytes(1);
			int count = in.readUnsignedByte();
			tileIndices[t] = new short[count];
			for (int n = 0; n < count; n++)
			{
				int low = in.readUnsignedByte();
				int high = in.readUnsignedByte();
				// Little-endian pair: bytes 0x34 then 0x12 give 0x1234.
				tileIndices[t][n] = (short)((high << 8) + low);
			}
			// Shifting right by 8 keeps only the high, first byte of the big-endian short,
			// sign-extended.
			offsets[t * 2 +0] = (byte)(in.readShort() >> 8);
			offsets[t * 2 +1] = (byte)(in.readShort() >> 8);
		}
	}

	public void readSprite(DataInputStream in) throws IOException
	{
		
		this.imageName = in.readUTF();
		this.embedded = in.readBoolean();
		// Only embedded sprites carry a palette size and pixel bytes; the others are loaded later
		// by imageName and imageIndex.
		if (embedded)
		{
			this.paletteSize = in.readShort();
			this.imageData = new byte[in.readShort()];
			in.readFully(imageData);
		}
		readRegions(in);
		readFrames(in);
		readTiles(in);
	}

	public void loadImage()
	{
		if (embedded)
		{
			image = GameCore.loadKeyedImage(imageName, paletteSize, imageData);
			
		}
		else
		{
			image = GameCore.loadNumberedImage(imageName, imageIndex);
		}
		// These cached sizes bound every region in the paint methods and stay 0 until this runs.
		width = (short)image.getWidth();
		height = (short)image.getHeight();
	}

	public void paintFrame(Graphics g, int xPos, int yPos, boolean xFlip, boolean yFlip, int frameIndex)
	{
		int regionIndex;
		int partFlags;
		short x;
		short y;
		short w;
		short h;
		boolean partFlipX;
		boolean partFlipY;
		int trans;
		int cx;
		int cy;
		int cw;
		int ch;

		int dx;
		int dy;

		short[] frame = frames[frameIndex];

		for (int i = 0; i < frame.length; i += 4)
		{
		    regionIndex = (frame[i] & 0xffff) << 2;
		    partFlags = frame[i + 1] & 0xffff;
			x = regions[regionIndex];
			y = regions[regionIndex + 1];
			w = regions[regionIndex + 2];
			h = regions[regionIndex + 3];
			// Regions reaching past the image edge are cut back to it, and parts left with no area
			// are skipped.
			if (x + w > width) w = (short)(width - x);
			if (y + h > height) h = (short)(height - y);
			if (w <= 0 || h <= 0) continue;
			// A part is flipped when exactly one of the sprite flip and its own flag is set, so a
			// flipped part inside a flipped sprite draws unflipped.
			partFlipX = xFlip ^ (partFlags&1) != 0;
			partFlipY = yFlip ^ (partFlags&2) != 0;
			dx = xPos;
			dy = yPos;

			if (xFlip)
				dx -= frame[i + 2];
			else
				dx += frame[i + 2];

			if (yFlip)
				dy -= frame[i + 3];
			else
				dy += frame[i + 3];

            // For a flipped part the offset marks its right or bottom edge, so the draw position
            // moves back by the part's size.
            if (partFlipX) dx -= w; 
			if (partFlipY) dy -= h; 

			trans = GameCanvas.transformFlags(partFlipX, partFlipY);

			// skip parts lying completely left or right of the screen
			if ((dx + w < 0) || (dx >= GameCanvas.screenWidth)) continue;

			cx = dx;
			cy = dy;
			cw = w;
			ch = h;
			// Vertical clipping keeps drawing between viewTop and viewBottom; horizontal
			// clipping keeps it on screen.
			if(cy < GameCanvas.viewTop)
			{
				ch += cy -  GameCanvas.viewTop;
				cy = GameCanvas.viewTop;
			}
			if(cy + ch > GameCanvas.viewBottom )
				ch = GameCanvas.viewBottom  - cy;
			if(cx < 0)
			{
				cw += cx;
				cx = 0;
			}
			if(cx + cw > GameCanvas.screenWidth)
				cw = GameCanvas.screenWidth - cx;

			g.setClip(cx, (cy) + GameCanvas.hudOffsetY, cw, ch);
			g.clipRect(cx, (cy) + GameCanvas.hudOffsetY, cw, ch);

			// The transform mirrors the whole image, so the region's source X becomes width - x -
			// w: with width 100, x 10 and w 20 that is 70, and drawing the image at dx - 70 puts
			// the region at dx.
			GameCore.canvas.getDirectGraphics().drawImage(image, dx - (partFlipX? width - x - w : x), (dy - (partFlipY? height - y - h : y)) + GameCanvas.hudOffsetY, Graphics.LEFT | Graphics.TOP, trans);
		}

		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.clipRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	public void paintRegion(Graphics g, int xPos, int yPos, int index)
	{
		// For example, index 0x80004005 draws region 5 with both flips set.
		int region = (index & 0x3FFF) * 4;
		short x = regions[region];
		short y = regions[region + 1];
		short w = regions[region + 2];
		short h = regions[region + 3];

		if (x + w > width) w = (short)(width - x);
		if (y + h > height) h = (short)(height - y);

		// Flip flags come from bits 31 and 14 of index; the region number is its low 14 bits.
		boolean flipX = ((index >> 31) & 1) != 0;
		boolean flipY = ((index >> 14) & 1) != 0;

		int dx =  xPos;
		int dy =  yPos;
		if (flipX) dx -=  w;
		if (flipY) dy -=  h;

		int trans = GameCanvas.transformFlags(flipX, flipY);
		int cx = dx;
        int cy =  dy;
        int cw = w;
        int ch = h;
        if (cy < GameCanvas.viewTop)
        {
        	ch += cy -  GameCanvas.viewTop;
        	cy = GameCanvas.viewTop;
        }
        if (cy + ch > GameCanvas.viewBottom)
        	ch =  GameCanvas.viewBottom - cy;
        if (cx < 0)
        {
            cw += cx;
            cx = 0;
        }
        if (cx + cw > GameCanvas.screenWidth)
            cw = GameCanvas.screenWidth - cx;
		g.setClip(cx, cy + GameCanvas.hudOffsetY, cw, ch);
		g.clipRect(cx, cy + GameCanvas.hudOffsetY, cw, ch);
		
		
		GameCore.canvas.getDirectGraphics().drawImage(image, dx - (flipX? width - x - w : x), (dy - (flipY? height - y - h : y)) + GameCanvas.hudOffsetY, Graphics.LEFT | Graphics.TOP, trans);
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.clipRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}
}
