/*
 * Holds one layer of a TileMap. load reads the layer's description from the map stream, and
 * loadImage fetches its picture afterwards. Each call to update moves type 0 layers, and render
 * draws the layer against the camera scroll. The type byte picks what load reads and which render
 * path runs: 0 is a single image, 1 a repeated background, 2 a grid of tile numbers cut from one
 * sheet, and 3 a byte grid with no image that is never drawn. Grid and view sizes come from the
 * owning map, and every draw is shifted down by GameCanvas.hudOffsetY.
 */
import com.nokia.mid.ui.DirectGraphics;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapLayer
{
	public TileMap map;
	
	public byte type;
	
	public String imagePath;
	public Image image;
	public boolean hasPalette = false;
	/**
	 * Read only when hasPalette is set, and passed with imagePath to GameCore.loadKeyedImage.
	 */
	public int paletteOffset;
	public byte[] paletteData;
	
	public int x;
	public int y;
	/**
	 * Position read by load; update recomputes x and y from it, so moving layers overwrite x and
	 * y.
	 */
	public int originX;
	public int originY;
	
	/**
	 * Motion state for type 0: a step counter in linear mode or the angle given to GameUtils.sin
	 * and cos in circular mode; forward flips in ping-pong mode.
	 */
	public int frame;
	public boolean forward = true;
	/**
	 * Blink timing for render; blinking is off unless both are positive.
	 */
	public int showTicks;
	public int hideTicks;
	/**
	 * For type 0: [0] flip bits, [1] motion mode, [2] and [3] steps or radius, [4] frame count or
	 * angle step, [5] end mode. For type 1: [0] repeat bits, [1] scale percent. For type 2: one
	 * value per grid cell, row-major.
	 */
	public short[] params;
	
	/**
	 * Filled only for type 3, one byte per cell in row-major order.
	 */
	public byte[] tileIndices;
	
	public MapLayer( TileMap map )
	{
		this.map = map;
	}
	
	/**
	 * Fields come in a fixed order: type, path, optional palette, then a block for the type. Types
	 * above 3 read nothing after the palette.
	 */
	public void load( DataInputStream inputStream ) throws IOException
	{
		type = inputStream.readByte();
		imagePath = inputStream.readUTF();
		hasPalette = inputStream.readBoolean();
		
		if( hasPalette )
		{
			paletteOffset = inputStream.readShort();
			paletteData = new byte[ inputStream.readShort() ];
			inputStream.readFully( paletteData );
		}
		
		switch( type )
		{
			case 0:
			case 1:
			{
				x = inputStream.readShort();
				y = inputStream.readShort();
				originX = x;
				originY = y;
				showTicks = inputStream.readShort();
				hideTicks = inputStream.readShort();
				int numParams = ( type == 0 ) ? 6 : 2;
				params = new short[ numParams ];
				
				for( int i = 0; i < numParams; ++i )
				{
					params[ i ] = inputStream.readShort();
				}
			}
			break;
			
			case 2:
			{
				// map.columns and map.rows must be set before load, because they size this read.
				params = new short[ map.columns * map.rows ];
				
				for( int i = 0; i < params.length; ++i )
				{
					params[ i ] = inputStream.readShort();
				}
			}
			break;
			
			case 3:
			{
				tileIndices = new byte[ map.columns * map.rows ];
				
				for( int i = 0; i < tileIndices.length; ++i )
				{
					tileIndices[ i ] = inputStream.readByte();
				}
			}
			break;
		}
	}
	
	public void loadImage()
	{
		if( type == 3 )
		{			
			return;
		}
		
		if( hasPalette )
		{
			image = GameCore.loadKeyedImage( imagePath, paletteOffset, paletteData );
		}
		else
		{
			image = GameCore.loadImage( imagePath );
		}
	}
	
	public void render( Graphics g, int scrollX, int scrollY )
	{
		// With showTicks 10 and hideTicks 20 the period is 30 frames: remainders 0 to 19 draw and
		// 20 to 29 return early.
		if( showTicks > 0 && hideTicks > 0 )
		{
			if( map.frameCount % ( showTicks + hideTicks ) >= hideTicks )
			{
				return;
			}
		}
		
		if( type == 0 )
		{
			renderStatic( g, scrollX, scrollY );
		}
		else if( type == 1 )
		{
			renderTiled( g, scrollX, scrollY );
		}
		else if( type == 2 )
		{
			renderTileMap( g, scrollX, scrollY );
		}
	}
	
	public void renderStatic( Graphics g, int scrollX, int scrollY )
	{
		int dstX = x - scrollX;
		int dstY = y - scrollY;
		
		// Compares the layer rectangle in map coordinates with the view at the scroll position,
		// and skips layers fully outside it.
		if( !GameCanvas.rectsIntersect( x, y, image.getWidth(), image.getHeight(), scrollX, scrollY, map.width, map.height ) )
		{
			return;
		}
		
		int transform = GameCanvas.transformFlags( ( params[ 0 ] & 1 ) != 0, ( params[ 0 ] & 2 ) != 0 );
		
		if( transform == 0 )
		{
			{
			// The clip is set to the image rectangle and left that way after this method returns.
			g.setClip( dstX, dstY + GameCanvas.hudOffsetY, image.getWidth(), image.getHeight() );	
			GameCore.canvas.getDirectGraphics().drawImage( image, dstX, dstY + GameCanvas.hudOffsetY, Graphics.TOP | Graphics.LEFT, 0 );
			}
		}
		else
		{
			GameCore.canvas.drawTransformedImage( image, 0, 0, image.getWidth(), image.getHeight(), transform, dstX, dstY + GameCanvas.hudOffsetY, 0 );
		}
	}
	
	public void renderTiled( Graphics g, int scrollX, int scrollY )
	{
		// With neither repeat bit set, renderStatic reads the same params[0] and so sees no flip
		// bits.
		boolean repeatX = ( params[ 0 ] & 1 ) != 0;
		boolean repeatY = ( params[ 0 ] & 2 ) != 0;
		
		int scale = params[ 1 ];
		
		int w = image.getWidth();
		int h = image.getHeight();
		
		if( !repeatX && !repeatY )
		{
			renderStatic( g, scrollX, scrollY );
		}
		else
		{
			if( repeatX )
			{
				// With w 64, scale 50 and scrollX - x of 70, the period is 32 and offsetX is -6. A
				// scale that makes w * scale below 100 divides by zero. The step below stays the
				// unscaled w.
				int offsetX = -( ( scrollX - x ) % ( ( w * scale ) / 100 ) );
				int offsetY = -( ( scrollY - y ) % ( ( h * scale ) / 100 ) );
				
				for( int dx = offsetX; dx < map.width; dx += w )
				{
					// MIDP reads anchor 0 as TOP | LEFT.
					g.drawImage( image, dx, offsetY + GameCanvas.hudOffsetY, 0 );
					
					if( repeatY )
					{
						// This column's first row was drawn just above, so the loop starts one
						// image height lower.
						for( int dy = offsetY + h; dy < map.height; dy += h )
						{
							g.drawImage( image, dx, dy + GameCanvas.hudOffsetY, 0 );
						}
					}
				}
			}
			else if( !repeatX && repeatY )
			{
				int offsetX = -( ( scrollX - x ) % ( ( w * scale ) / 100 ) );
				int offsetY = -( ( scrollY - y ) % ( ( h * scale ) / 100 ) );
				
				for( int dy = offsetY; dy < map.height; dy += h )
				{
					g.drawImage( image, offsetX, dy + GameCanvas.hudOffsetY, 0 );
				}
			}
		}
	}
	
	public void renderTileMap( Graphics g, int scrollX, int scrollY )
	{
		// Each cell below replaces the clip, so it is saved here and restored at the end.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		
		

		// Negative pixel remainder of the camera inside a cell; scrollX 37 with 16-pixel cells
		// gives -5.
		int offsetX = ( scrollX % map.cellWidth ) != 0 ? -( scrollX % map.cellWidth ) : 0;
		int offsetY = ( scrollY % map.cellHeight ) != 0 ? -( scrollY % map.cellHeight ) : 0;
		
		
		// Covers the rows under the top and bottom edges inclusive. Rows past the grid come last,
		// so skipping them without advancing offsetY is harmless.
		for( int row = ( scrollY / map.cellHeight ); row <= ( ( scrollY + map.height ) / map.cellHeight ); ++row )
		{
			if( row >= map.rows )
			{
				continue;
			}
			
			int dx = ( scrollX % map.cellWidth ) != 0 ? -( scrollX % map.cellWidth ) : 0;
			
			for( int col = ( scrollX / map.cellWidth ); col <= ( ( scrollX + map.width ) / map.cellWidth ); ++col )
			{
				if( col >= map.columns )
				{
					continue;
				}
				
				// A value of -1 marks an empty cell.
				short index = params[ row * map.columns + col ];
				
				
				if( index != -1 )
				{
					// bits 0x4000 and 0x2000 carry the flip flags, the low 12 bits the tile number
					int transform = GameCanvas.transformFlags( ( index & 0x4000 ) != 0, ( index & 0x2000 ) != 0 );
					index = (short)( index & 0x0FFF );
					// A 128-pixel sheet with 16-pixel cells holds 8 tiles per row, so tile 19 sits
					// at cx 48, cy 32.
					int cx = ( index % ( image.getWidth() / map.cellWidth ) ) * map.cellWidth;
					int cy = ( index / ( image.getWidth() / map.cellWidth ) ) * map.cellHeight;
					
					// DirectGraphics flips the whole sheet, so the tile's corner is mirrored too:
					// on that sheet cx 48 becomes 128 - 48 - 16 = 64.
					if( ( ( transform & DirectGraphics.FLIP_HORIZONTAL ) != 0 ) || ( transform == DirectGraphics.ROTATE_180 ) )
					{
						cx = image.getWidth() - cx - map.cellWidth;
					}
					
					if( ( ( transform & DirectGraphics.FLIP_VERTICAL ) != 0 ) || ( transform == DirectGraphics.ROTATE_180 ) )
					{
						cy = image.getHeight() - cy - map.cellHeight;
					}
					
					// Clips to one cell, then draws the whole sheet shifted by the tile's corner
					// so only that tile shows.
					g.setClip( dx, offsetY + GameCanvas.hudOffsetY, map.cellWidth, map.cellHeight );
					g.clipRect( dx, offsetY + GameCanvas.hudOffsetY, map.cellWidth, map.cellHeight );
					
					
					if( transform == 0 )
					{					
						g.drawImage( image, dx - cx, offsetY - cy + GameCanvas.hudOffsetY, Graphics.TOP | Graphics.LEFT );
					}
					else
					{
						
						GameCore.canvas.getDirectGraphics().drawImage( image, dx - cx, offsetY - cy + GameCanvas.hudOffsetY, Graphics.TOP | Graphics.LEFT, transform );
					}
				}
				
				dx += map.cellWidth;
			}
			
			offsetY += map.cellHeight;
		}
		
		g.setClip( clipX, clipY, clipW, clipH );
		g.clipRect( clipX, clipY, clipW, clipH );
	}
	
	/**
	 * Only type 0 moves: params[1] selects linear (1) or circular (2) motion, and any other value
	 * leaves the layer still.
	 */
	public void update()
	{
		if( type == 0 )
		{
			if( params[ 1 ] == 1 )
			{				
				++frame;
				
				// At params[4] frames, end mode 0 holds frame at params[4] - 1, mode 1 restarts
				// and reverses, and mode 2 restarts in the same direction.
				if( frame == params[ 4 ] )
				{
					if( params[ 5 ] == 0 )
					{
						--frame;
					}
					else
					{
						if( params[ 5 ] == 1 )
						{
							frame = 0;
							forward = !forward;
						}
						else if( params[ 5 ] == 2 )
						{
							frame = 0;
						}
					}
				}
				
				// Take params[4] 10 and params[2] 3. Going forward, frame 9 gives originX + 27.
				// The reversal then resets frame to 0, and going backward that gives originX + 30,
				// shrinking after that.
				x = originX + ( ( forward ) ? frame * params[ 2 ] : ( params[ 4 ] - frame ) * params[ 2 ] );
				y = originY + ( ( forward ) ? frame * params[ 3 ] : ( params[ 4 ] - frame ) * params[ 3 ] );
			}
			else if( params[ 1 ] == 2 )
			{
				int angle;
				// Frame 0 and negative frames are raised by 360, so frame 0 looks up angle 360.
				if( frame > 0 )
				{
					angle = frame;
				}
				else
				{
					angle = frame + 360;
				}
				
				// Because + binds tighter than >>, the origin is raised by 8 bits, the
				// radius-scaled sine is added, and the sum is shifted back and cut to a short.
				x = (short)( ( originX << 8 ) + ( params[ 2 ] * GameUtils.sin( angle ) ) >> 8 );
				y = (short)( ( originY << 8 ) + ( params[ 2 ] * GameUtils.cos( angle ) ) >> 8 );
				
				// Here params[4] is the angle step added per call.
				frame += params[ 4 ];
			}
		}
	}
}
