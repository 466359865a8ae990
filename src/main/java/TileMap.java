/*
 * Loads a tile map from a packed "/b" resource and paints it, either by rendering each layer
 * straight to the screen or, when tiled is set, through a shared off-screen buffer. In tiled mode
 * the buffer acts as a ring of cells: a cell sits at its map position modulo the buffer size, so
 * after scrolling only the newly exposed columns and rows are drawn into it, and paintArea copies
 * the visible window out in up to four pieces where it wraps. prepare must run after load and
 * before painting, since it sizes the buffer and loads the layer images; setScroll decides when a
 * full redraw is needed.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Tile-based map renderer with optional double-buffered rendering.
 *
 * Manages a collection of {@link MapLayer} instances and renders them either
 * directly to the graphics context or into an off-screen buffer for cached
 * tile compositing. Handles scroll-aware dirty-tracking and can paint the
 * collision layer for inspection.
 */
public class TileMap
{
	/**
	 * These header fields are read in this order from the map entry; cell sizes, columns and rows
	 * come from one unsigned byte each.
	 */
	public byte version;
	public int backgroundColor;
	public int cellWidth;
	public int cellHeight;
	public int columns;
	public int rows;
	public int layerCount;
	public int width;
	public int height;
	public int scrollX;
	public int scrollY;
	public int frameCount = 0;
	
	public MapLayer[] layers;
	public MapLayer collisionLayer;

	/**
	 * When set, the next paintArea redraws every visible cell instead of only the newly exposed
	 * strips.
	 */
	public boolean dirty = true;  // rerender
	public boolean tiled = false; // double-buffered
	private static Image buffer;  
	private static Graphics bufferGraphics; 
	private static DirectGraphics directGraphics;
	private int bufferWidth;
	private int bufferHeight;
	/**
	 * Inclusive cell range that the buffer currently holds for the visible window.
	 */
	private int cachedCol0;
	private int cachedRow0;
	private int cachedCol1;
	private int cachedRow1;
	Stage owner;
	
	
	/**
	 * Pixel size of one square in paintCollision only; the other methods use cellWidth and
	 * cellHeight.
	 */
	public static int cellSize=20;

	private TileMap(int displayWidth, int displayHeight, Stage owner)
	{
		this.width = displayWidth;
		this.height = displayHeight;
		this.owner = owner;
	}

	public static TileMap load(int resourceIndex, int displayWidth, int displayHeight, Stage owner)
	{
		TileMap tileMap;
		tileMap = new TileMap(displayWidth, displayHeight, owner);
		try
		{ 
			String packPrefix = "/b";
			// Ten maps share a file: resourceIndex 23 opens "/b2" and takes entry (23 % 10) - 1 =
			// 2 of its offset table.
			DataInputStream dis = new DataInputStream(packPrefix.getClass().getResourceAsStream(packPrefix + (resourceIndex / 10)));
			GameCore.drawLoading(67);
			int count = dis.readUnsignedShort();
			int offset = 0;
			for(int i = 0; i < count; i++){
			int entryOffset = dis.readInt();
			// When resourceIndex % 10 is 0, no entry matches and offset stays 0, which reads the
			// first map after the table.
			if(i == ((resourceIndex%10)-1))offset = entryOffset;
			}
			// Offsets count from the end of the table, since the whole table has been read before
			// skipping.
			dis.skipBytes(offset);
			tileMap.version = dis.readByte();
			tileMap.backgroundColor = dis.readInt();
			tileMap.cellWidth = dis.readUnsignedByte();
			tileMap.cellHeight = dis.readUnsignedByte();
			tileMap.columns = dis.readUnsignedByte();
			tileMap.rows = dis.readUnsignedByte();
			tileMap.layerCount = dis.readShort();
			tileMap.layers = new MapLayer[tileMap.layerCount];
			GameCore.drawLoading(70);
			for(int i = 0; i < tileMap.layerCount; i++)
			{
				tileMap.layers[i] = new MapLayer(tileMap);
				tileMap.layers[i].load(dis);
				if(tileMap.layers[i].type == 3){ // collision layer
					// If several layers have type 3, the last one becomes the collision layer.
					tileMap.collisionLayer = tileMap.layers[i];}
			}
			GameCore.drawLoading(73);
			dis.close();
			dis = null;

		}
		catch(Exception ex)
		{
			// On failure the partly filled map is still returned after the message is shown.
			GameCore.showFatalMessage(ex.toString());
			ex.printStackTrace();
		}
		return tileMap;
	}

	public void prepare()
	{
		if(tiled)
		{
			dirty = true;
			// Rounds up to whole cells plus one spare, the most a window can span at any scroll:
			// width 176 with 16-pixel cells gives (176 + 31) / 16 = 12 cells, or 192 pixels.
			bufferWidth = (width + cellWidth * 2 - 1) / cellWidth * cellWidth;
	
			bufferHeight = (height + cellHeight * 2 - 1) / cellHeight * cellHeight;

			// The buffer is static; it is made again when a tiled map needs another size.
			if(buffer == null || buffer.getWidth() != bufferWidth || buffer.getHeight() != bufferHeight)
			{
				buffer = Image.createImage(bufferWidth, bufferHeight);
				bufferGraphics = buffer.getGraphics();
				directGraphics = DirectUtils.getDirectGraphics(bufferGraphics);
			}
		}
		for(int i = 0; i < layerCount; i++)
		{
			layers[i].loadImage();
		}
	}

	public void advance()
	{
		for(int i = 0; i < layerCount; i++)
		{
			layers[i].update();
		}
		frameCount++;
	}

	public void setScroll(int scrollX, int scrollY)
	{
		// Moves of at most one cell are left to the strip updates in paintArea; bigger jumps force
		// a full redraw.
		if(Math.abs(scrollX - this.scrollX) > cellWidth) dirty = true;
		if(Math.abs(scrollY - this.scrollY) > cellHeight) dirty = true;
		this.scrollX = scrollX;
		this.scrollY = scrollY;
		
	}

	public void paintLayers(Graphics g, int startLayer, int endLayer)
	{
		if(endLayer < startLayer) return;
		if(startLayer >= layerCount) return;
		if(endLayer >= layerCount) endLayer = layerCount - 1;
			
		for(int i = startLayer; i <= endLayer; i++) 
		{
			if(layerCount == 4 ){
				if(i == 1){
					layers[i].render(g, scrollX, scrollY);
				}
				else if(i == 2){

					layers[i].render(g, scrollX, scrollY);
				
				}
				else
				{
					layers[i].render(g, scrollX, scrollY);
				}
			}
			else if(layerCount <= 3 ){			
				if(i == 1)
				{ 					
					layers[i].render(g, scrollX, scrollY);
				}
				else
				{
		 			layers[i].render(g, scrollX, scrollY);
				}
			}
			
		}
	}

	public void paintRange(Graphics g, int from, int to)
	{
		if(to < from) { int temp = from; from = to; to = temp; }
		// Draws nothing unless tiled mode is on, because the buffer is only made then.
		if(from >= layerCount || !tiled) return;
		if(to >= layerCount) to = layerCount - 1;
		paintArea(g, from, to, scrollX, scrollY);
	}

	private void paintArea(Graphics g, int from, int to, int scrollX, int scrollY)
	{
		int col0 = scrollX / cellWidth;
		int row0 = scrollY / cellHeight;
		// Inclusive visible cell range: scrollX 40, width 176 and 16-pixel cells give columns 2 to
		// 13.
		int col1 = (scrollX + width) / cellWidth;
		int row1 = (scrollY + height) / cellHeight;
		if(dirty)
		{

			dirty = false;
			renderTiles(from, to, col0, row0, col1, row1);
			cachedCol0 = col0;
			cachedRow0 = row0;
			cachedCol1 = col1;
			cachedRow1 = row1;
		}
		else
		{
			if(cachedCol0 != col0 || cachedCol1 != col1)
			{
				int start, end;
				// A move left exposes columns col0 to cachedCol0 - 1; otherwise columns cachedCol1
				// + 1 to col1 are new, so cached 2 to 13 and new 3 to 14 render only column 14.
				if(cachedCol0 >= col0 && cachedCol1 >= col1)
				{
					start = col0;
					end = cachedCol0 - 1;
				}
				else
				{
					start = cachedCol1 + 1;
					end = col1;
				}
				renderTiles(from, to, start, row0, end, row1);
				cachedCol0 = col0;
				cachedCol1 = col1;
			}
			if(cachedRow0 != row0 || cachedRow1 != row1)
			{
				int start, end;
				if(cachedRow0 >= row0 && cachedRow1 >= row1)
				{
					start = row0;
					end = cachedRow0 - 1;
				}
				else
				{
					start = cachedRow1 + 1;
					end = row1;
				}
				renderTiles(from, to, col0, start, col1, end);
				cachedRow0 = row0;
				cachedRow1 = row1;
			}
		}

		// Window start and end positions inside the ring buffer; an end at or before the start
		// means the window wraps on that axis.
		int sx = scrollX % bufferWidth;
		int sy = scrollY % bufferHeight;
		int ex = (scrollX + width) % bufferWidth;
		int ey = (scrollY + height) % bufferHeight;
		g.setClip(0, 0, width, height);
		g.clipRect(0, 0, width, height);
		if(ex > sx)
		{
			if(ey > sy)
			{
				drawBuffer(g, sx, sy, width, height, 0, 0);
			}
			else
			{
				drawBuffer(g, sx, sy, width, height - ey, 0, 0);
				drawBuffer(g, sx, 0, width, ey, 0, height - ey);
			}
		}		
		else 
		{
			if(ey > sy)
			{
				// Horizontal wrap: with bufferWidth 192, scrollX 100 and width 176, sx is 100 and
				// ex is 84, so buffer columns 100 to 191 fill screen columns 0 to 91 and buffer
				// columns 0 to 83 fill the rest.
				drawBuffer(g, sx, sy, width - ex, height, 0, 0);
				drawBuffer(g, 0, sy, ex, height, width - ex, 0);
			}
			else
			{
				drawBuffer(g, sx, sy, width - ex, height - ey, 0, 0);
				drawBuffer(g, sx, 0, width - ex, ey, 0, height - ey);
				drawBuffer(g, 0, sy, ex, height - ey, width - ex, 0);
				drawBuffer(g, 0, 0, ex, ey, width - ex, height - ey);
			}
		}
	}

	private void drawBuffer(Graphics g, int x, int y, int w, int h, int tx, int ty)
	{
		g.setClip(tx, ty + GameCanvas.hudOffsetY, w, h);
		// The whole buffer is drawn shifted so buffer point (x, y) lands at (tx, ty); the clip
		// limits the copy to the w by h piece.
		g.drawImage(buffer, tx - x, ty - y + GameCanvas.hudOffsetY, 0);
		
	}

	private void renderTiles(int startLayer, int endLayer, int firstCol, int firstRow, int lastCol, int lastRow)
	{
		// Cell columns map into the buffer modulo its width, so dx starts here and wraps back to 0
		// as the loop moves right.
		int startX = firstCol * cellWidth % bufferWidth;
		// The first type 2 layer fills each cell with the map's background first, so no old
		// tile stays in a reused cell.
		boolean clear = true;
		for(int i = startLayer; i <= endLayer; i++)
		{
			if(layers[i].type != 2) continue; // only static tile layers are buffered
			for(int row = firstRow; row <= lastRow; row++)
			{
				// Cells past the map's edge are not drawn and keep whatever the buffer held there.
				if(row >= rows) break;
				int dx = startX;
				int dy = row * cellHeight % bufferHeight;
				if(dy >= bufferHeight) dy -= bufferHeight;
				for(int col = firstCol; col <= lastCol; col++)
				{
					if(col >= columns) break;
					short tileIndex = layers[i].params[row * columns + col];
					if(clear)
					{
						bufferGraphics.setClip(dx, dy, cellWidth, cellHeight);
						bufferGraphics.setColor(backgroundColor);
						bufferGraphics.fillRect(dx, dy, cellWidth, cellHeight);
					}
					// Index -1 marks an empty cell; no tile is drawn, but the position still moves
					// on.
					if(tileIndex == -1 )
					{
					}
					else
					{	
					// Bit 14 flips horizontally, bit 13 vertically, and the low 12 bits give the
					// tile, so 0x4005 is tile 5 mirrored.
					int transform = GameCanvas.transformFlags((tileIndex&0x4000) != 0 , (tileIndex&0x2000) != 0);
					tileIndex = (short)(tileIndex & 0xfff);
					int tilesPerRow = layers[i].image.getWidth() / cellWidth;
					int sx = tileIndex % tilesPerRow * cellWidth;
					int sy = tileIndex / tilesPerRow * cellHeight;
					// The transform mirrors the whole tile image, so the tile's source position
					// mirrors too: with a 160-pixel image and 16-pixel cells, tile 5 moves from x
					// 80 to 64. A 180-degree rotation mirrors both axes.
					if(((transform & DirectGraphics.FLIP_HORIZONTAL) != 0) || transform == DirectGraphics.ROTATE_180) sx = layers[i].image.getWidth() - sx - cellWidth;
					if(((transform & DirectGraphics.FLIP_VERTICAL) != 0) || transform == DirectGraphics.ROTATE_180) sy = layers[i].image.getHeight() - sy - cellHeight;					
					
					
					
					
					bufferGraphics.setClip(dx, dy, cellWidth, cellHeight);
					bufferGraphics.clipRect(dx, dy, cellWidth, cellHeight);
					if(transform == 0)
						bufferGraphics.drawImage(layers[i].image, dx - sx, dy - sy, Graphics.LEFT | Graphics.TOP);
					else
						directGraphics.drawImage(layers[i].image, dx - sx, dy - sy, Graphics.LEFT | Graphics.TOP,transform);
					
					}
					dx += cellWidth;
					if(dx >= bufferWidth) dx -= bufferWidth;
				}
			}
			clear = false;
		}
	}
	
	public void paintCollision(Graphics g )  
	{
	    // Each collision cell holding a value from 0 to 3 becomes a square of a fixed colour,
	    // placed by cell % columns and cell / columns and shifted by the scroll; other values are
	    // not drawn.
	    for(int cell=0; cell < collisionLayer.tileIndices.length; cell++)
	    	{

			 	if( collisionLayer.tileIndices[cell] == 0)
			 	{
			 		g.setColor(0x000000);
	 				g.setClip( (cell% columns)*cellSize - scrollX, (cell/ columns)*cellSize - scrollY + GameCanvas.hudOffsetY, cellSize,cellSize);
					g.fillRect(  (cell% columns)*cellSize - scrollX, (cell/ columns)*cellSize - scrollY + GameCanvas.hudOffsetY, cellSize,cellSize);
			 	}
			 	else if(collisionLayer.tileIndices[cell] == 1)
			 	{
			 		g.setColor(0xffffff);
	 				g.setClip( (cell% columns)*cellSize - scrollX, (cell/ columns)*cellSize - scrollY + GameCanvas.hudOffsetY, cellSize,cellSize);
					g.fillRect(  (cell% columns)*cellSize - scrollX, (cell/ columns)*cellSize - scrollY + GameCanvas.hudOffsetY, cellSize,cellSize);
					
			 	}
			 	else if(collisionLayer.tileIndices[cell] == 2)
			 	{
			 		g.setColor(0x00ffff);
	 				g.setClip( (cell% columns)*cellSize - scrollX, (cell/ columns)*cellSize - scrollY + GameCanvas.hudOffsetY, cellSize,cellSize);
					g.fillRect(  (cell% columns)*cellSize - scrollX, (cell/ columns)*cellSize - scrollY + GameCanvas.hudOffsetY, cellSize,cellSize);
					
			 	}
			 	else if(collisionLayer.tileIndices[cell] == 3)
			 	{
			 		g.setColor(0x000fff);
	 				g.setClip( (cell% columns)*cellSize - scrollX, (cell/ columns)*cellSize - scrollY + GameCanvas.hudOffsetY, cellSize,cellSize);
					g.fillRect(  (cell% columns)*cellSize - scrollX, (cell/ columns)*cellSize - scrollY + GameCanvas.hudOffsetY, cellSize,cellSize);
					
			 	}
	    	}
	}

}
