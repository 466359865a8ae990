import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Hud {

    /**
     * Indexed in step with framesSizes: the number routines pair spritesHud[i] with
     * framesSizes[i].
     */
    public static Image spritesHud[];
    /**
     * For entries 5, 6, 15 and 29 indices 0 and 1 serve as width and height and 2 and 3 as
     * position, while for glyph strips (21, 30, 32, 41, 42, 43) indices 2 and 3 serve as glyph
     * width and height.
     */
    public static int framesSizes[][];
    public static int COLOR_WAVE = 0x435A61;
    public static int COLOR_WAVE_BORDER = 0x141D23;
    public static int COLOR_WAVE_SHADOW = 0x1E363D;
    public static int COLOR_WAVE_HIGHLIGHT = 0x4D676F;
    /**
     * Centres a 176x208 panel; a 240-pixel-wide screen gives (240 - 176) / 2 = 32, and screens
     * narrower than 176 give a negative offset.
     */
    public static final int PANEL_X = (Device.SCREEN_WIDTH - 176) / 2;
    public static final int PANEL_Y = (Device.SCREEN_HEIGHT - 208) / 2;
    public int COUNT_HUD_SPRITES = 3;

    /**
     * Draws score left-aligned after a leading symbol: each digit that is shown advances one slot
     * of W pixels.
     */
    public static void paintScore(Graphics g, int x, int y, int score, int info) {
    	int W=0, H=0 , d=0,h=0,whichFont=0 , start = 0;
        // info picks slot spacing W, strip whichFont and the size/row code h for putNumber; an
        // unlisted info leaves W at 0, so every digit lands on x.
        switch (info) {
           case 0: {
                W = 5;
                H = 8;
                whichFont = 1;
                h=0;
            } break;
            case 1: {
                W = 5;
                H =8;
            	 whichFont = 1;
                 h=1;
            } break;
            case 2: {
                // whichFont stays 0 here, so digits come from spritesHud[0].
                W = 23;
                H = 23;
            	h=2;
            } break;
            case 3: {
                // Slots are 18 apart, but putNumber clips row code 1 to 5x8 glyphs.
                W = 18;
                H = 21;
            	h=1;
            } break;
            case 6: {
                W = Hud.framesSizes[30][2];
                H = Hud.framesSizes[30][3];
                whichFont = 30;
                h=6;
            } break;
            case 14: {
                W = Hud.framesSizes[42][2];
                H = Hud.framesSizes[42][3];
                whichFont = 42;
                h=42;
            } break;
            case 15: {
                W = Hud.framesSizes[41][2]- 2;
                H = Hud.framesSizes[41][3];
                whichFont = 41;
                h=41;
            } break;
            case 32: {
                W = Hud.framesSizes[32][2];
                H = Hud.framesSizes[32][3];
                whichFont = 32;
                h=32;
            } break;
            case 33: {
                W = Hud.framesSizes[32][2];
                H = Hud.framesSizes[32][3];
                whichFont = 33;
                h=33;
            } break;
            
        }     
        // leading symbol before the digits
        Hud.putNumber(Engine.graphics, spritesHud[41], x,y,12,41) ;
      
        // Starts at 1 so the first digit sits one slot right of the symbol drawn at x.
        int paint = 1;
        int tempScore = score;
        int pianta = 0, migliaia = 0, centinaia = 0, unita = 0;
        // 1234 splits into pianta 1, migliaia 2, centinaia 3, unita 4; pianta is not capped, so
        // 12345 gives pianta 12.
        pianta = tempScore / 1000;
     
        tempScore = score - (pianta * 1000);
        migliaia = tempScore / 100;
       
        tempScore = (score - pianta * 1000) - (migliaia * 100);
        centinaia = tempScore / 10;
      
        unita = (score - (pianta * 1000)) - (migliaia * 100) - (centinaia * 10);   
       
        if(score>0){
	   
            // putNumber only has glyphs 0..13, so a pianta of 14 or more (score 14000 and up)
            // draws nothing in its slot.
            if (pianta != 0) {
                putNumber(g, spritesHud[whichFont], x + (W+start)*paint, y, pianta,h);
                paint++;
            }
	    
            if ((migliaia != 0)) {
                putNumber(g, spritesHud[whichFont], x + (W+start)*paint, y, migliaia,h);
                paint++;
            }
	    
            // Tens are skipped only when both higher places are zero; otherwise a zero tens digit
            // is still drawn.
            if ((pianta == 0 && migliaia==0)) {
                if (centinaia != 0 ) {
                    putNumber(g, spritesHud[whichFont], x + (W+start)*paint, y, centinaia,h);
                    paint++;
                }
            } else {
                putNumber(g, spritesHud[whichFont], x + (W+start)*paint, y, centinaia,h);
                paint++;
            }
           putNumber(g, spritesHud[whichFont], x + (W+start)*paint, y, unita,h);
           paint++;
          

        } else{
             // A score of 0 draws a single 0 glyph right after the symbol.
             putNumber(g, spritesHud[whichFont], x + (W+start)*paint, y, unita,h);
             paint++;
	}
    
    }

    /**
     * Like paintScore but without the symbol, using four fixed slots, so leading zeros leave blank
     * slots and digits stay right-aligned.
     */
    public static void putSmallNumber(Graphics g, int X, int Y, int value, int info) {
        int W = 0, H = 0, c = 0, whichFont = 0;
        switch (info) {
            case 0: {
                W = 5;
                H = 8;
                whichFont = 1;
                c = 0;
            } break;
            case 1: {
                W = 5;
                H = 8;
                whichFont = 1;
                c = 1;
            } break;
            case 2: {
                W = 23;
                H = 23;
                c = 2;
            } break;
            case 3: {
                W = 18;
                H = 21;
                c = 1;
            } break;
            case 4: {
                W = 5;
                H = 8;
                whichFont = 1;
                c = 4;
            } break;
            case 5: {
                W = 5;
                H = 8;
                whichFont = 1;
                c = 5;
            } break;
            case 6: {
                W = Hud.framesSizes[30][2];
                H = Hud.framesSizes[30][3];
                whichFont = 30;
                c = 6;
            } break;
            case 14: {
                W = Hud.framesSizes[42][2];
                H = Hud.framesSizes[42][3];
                whichFont = 42;
                c = 42;
            } break;
            case 15: {
                W = Hud.framesSizes[41][2] - 2;
                H = Hud.framesSizes[41][3];
                whichFont = 41;
                c = 41;
            } break;
            case 32: {
                W = Hud.framesSizes[32][2];
                H = Hud.framesSizes[32][3];
                whichFont = 32;
                c = 32;
            } break;
            case 33: {
                W = Hud.framesSizes[32][2];
                H = Hud.framesSizes[32][3];
                whichFont = 33;
                c = 33;
            } break;
        }
        // 305 gives pianta 0, migliaia 3, centinaia 0, unita 5: slot 0 stays blank and slots 1 to
        // 3 show 3, 0, 5.
        int tempScore = value;
        int pianta = 0, migliaia = 0, centinaia = 0, unita = 0;
        pianta = tempScore / 1000;
       
        tempScore = value - (pianta * 1000);
        migliaia = tempScore / 100;
      
        tempScore = (value - pianta * 1000) - (migliaia * 100);
        centinaia = tempScore / 10;
     
        unita = (value - (pianta * 1000)) - (migliaia * 100) - (centinaia * 10);
        int start = 0;
      
        // digits are right-aligned in four fixed slots
        if (value > 0) {
	    if ((pianta != 0)) {
                putNumber(g, spritesHud[whichFont], X, Y, pianta, c);
            }
        
	    // Hundreds show whenever any higher place is nonzero, so an inner zero is kept.
	    if ((pianta != 0) || (migliaia != 0)) {
                putNumber(g, spritesHud[whichFont], X + W + start, Y, migliaia, c);
            }
	    
            // Tens are drawn unless both higher places are zero.
            if ((pianta == 0) && (migliaia==0)) {
                if (centinaia != 0) {
                    putNumber(g, spritesHud[whichFont], X + (W + start) * 2, Y, centinaia, c);
                }
            } else {
                putNumber(g, spritesHud[whichFont], X + (W + start) * 2, Y, centinaia, c);
            }
            
            putNumber(g, spritesHud[whichFont], X + (W + start) * 3, Y, unita, c);
        } else {
            putNumber(g, spritesHud[whichFont], X + (W + start) * 3, Y, unita, c);
        }
      
    }


    /**
     * Six fixed slots from hundred-thousands down to units; leading zeros leave blank slots.
     */
    public static void putLongNumber(Graphics g, int X, int Y, int value, int info) {
        int W = 0, H = 0, c = 0, whichFont = 0;
        switch (info) {
            case 0: {
                W = 5;
                H = 8;
                whichFont = 1;
                c = 0;
            } break;
            case 1: {
                W = 5;
                H = 8;
                whichFont = 1;
                c = 1;
            } break;
            case 2: {
                W = 23;
                H = 23;
                c = 2;
            } break;
            case 3: {
                W = 18;
                H = 21;
                c = 1;
            } break;
            case 6: {
                W = 7;
                H = 10;
                c = 6;
            } break;
            case 10: {
                W = Hud.framesSizes[41][2];
                H = Hud.framesSizes[41][3];
                whichFont = 41;
                c = 41;
            } break;
            case 32: {
                W = Hud.framesSizes[32][2];
                H = Hud.framesSizes[32][3];
                whichFont = 32;
                c = 32;
            } break;
        }
        int tempScore = value;
        int finger = 0, dead = 0, enermy = 0, frags = 0, time = 0, total = 0;
        // 2050 gives finger 0, dead 0, enermy 2, frags 0, time 5, total 0, so slots 2 to 5 show 2,
        // 0, 5, 0.
        finger = tempScore / 100000;
        dead = (tempScore - (finger * 100000)) / 10000;
        enermy = (tempScore - (finger * 100000) - (dead * 10000)) / 1000;
        frags = (tempScore - (finger * 100000) - (dead * 10000) - (enermy * 1000)) / 100;
        time = (tempScore - (finger * 100000) - (dead * 10000) - (enermy * 1000) - (frags * 100)) / 10;
        total = (tempScore - (finger * 100000) - (dead * 10000) - (enermy * 1000) - (frags * 100) - (time * 10));
        int start = 0;
        // digits are right-aligned in six fixed slots
        if (value == 0) {
            // Without this a value of 0 would draw nothing, because every slot below is gated on a
            // nonzero place.
            putNumber(g, spritesHud[whichFont], X + (W + start) * 5, Y, 0, c);
            return;
        }
        // finger is not capped; at 1,400,000 and up it is 14 or more and putNumber draws nothing
        // in slot 0.
        if ((finger != 0)) {
            putNumber(g, spritesHud[whichFont], X, Y, finger, c);
        }
        if ((finger != 0) || (dead != 0)) {
            putNumber(g, spritesHud[whichFont], X + (W + start) * 1, Y, dead, c);
        }
        if ((finger != 0) || (dead != 0) || (enermy != 0)) {
            putNumber(g, spritesHud[whichFont], X + (W + start) * 2, Y, enermy, c);
        }
        if (finger != 0 || (dead != 0) || (enermy != 0) || (frags != 0)) {
            putNumber(g, spritesHud[whichFont], X + (W + start) * 3, Y, frags, c);
        }
        if (finger != 0 || (dead != 0) || (enermy != 0) || (frags != 0) || (time != 0)) {
            putNumber(g, spritesHud[whichFont], X + (W + start) * 4, Y, time, c);
        }
        if (finger != 0 || (dead != 0) || (enermy != 0) || (frags != 0) || (time != 0) || (total != 0)) {
            putNumber(g, spritesHud[whichFont], X + (W + start) * 5, Y, total, c);
        }
    }

    // Draws one glyph of a font strip: the glyph's column is picked by value, its row by the font variant.
    public static void putNumber(Graphics graphics, Image image, int number, int start, int value, int color) {
        // number is the x and start the y of the glyph's top-left corner on screen; color selects
        // glyph size and row.
        int W = 0;
        int H = 0;
        int xW = 0;
        int startY = 0;
        // Rows of the 5x8 strip sit 8 apart, so codes 0, 1, 4, 5 select rows at y 0, 8, 16, 24;
        // unlisted codes such as 3 leave a 0x0 clip and nothing appears.
        switch (color) {
            case 0:
                W = 5;
                H = 8;
                break;
            case 1:
                W = 5;
                H = 8;
                startY = 8;
                break;
            case 2:
                W = 23;
                H = 23;
                break;
            case 4:
                W = 5;
                H = 8;
                startY = 16;
                break;
            case 5:
                W = 5;
                H = 8;
                startY = 24;
                break;
            case 6:
                W = Hud.framesSizes[30][2];
                H = Hud.framesSizes[30][3];
                break;
            case 32:
            case 33:
                W = Hud.framesSizes[32][2];
                H = Hud.framesSizes[32][3];
                break;
            case 41:
                W = Hud.framesSizes[41][2];
                H = Hud.framesSizes[41][3];
                break;
            case 42:
                W = Hud.framesSizes[42][2];
                H = Hud.framesSizes[42][3];
                break;
            case 43:
                W = Hud.framesSizes[43][2];
                H = Hud.framesSizes[43][3];
                break;
            default:
                break;
        }
        // Glyph v maps to W*(v+1), which becomes W*v after the subtraction below; a value outside
        // 0..13 gives -W, placing the strip entirely right of the clip so nothing shows.
        switch (value) {
            case 0:
                xW = W;
                break;
            case 1:
                xW = W * 2;
                break;
            case 2:
                xW = W * 3;
                break;
            case 3:
                xW = W * 4;
                break;
            case 4:
                xW = W * 5;
                break;
            case 5:
                xW = W * 6;
                break;
            case 6:
                xW = W * 7;
                break;
            case 7:
                xW = W * 8;
                break;
            case 8:
                xW = W * 9;
                break;
            case 9:
                xW = W * 10;
                break;
            case 10:
                xW = W * 11;
                break;
            case 11:
                xW = W * 12;
                break;
            case 12:
                xW = W * 13;
                break;
            case 13:
                xW = W * 14;
                break;
            default:
                break;
        }
        // With W 5 and value 3, xW is 20 - 5 = 15: the strip is drawn 15 px left of number and the
        // clip exposes its columns 15 to 19.
        xW = xW - W;
        // The clip replaces whatever clip the caller set, so callers' clips do not bound glyphs.
        graphics.setClip(number, start, W, H);
        graphics.drawImage(image, number - xW, start - startY, Graphics.TOP|Graphics.LEFT);
    }

    public void drawHud(Graphics g, boolean isMidpXML) {        
        g.setClip(0, 0,   Device.SCREEN_WIDTH,  Device.SCREEN_HEIGHT);
        g.setClip(0, 0,   Device.SCREEN_WIDTH,  Device.SCREEN_HEIGHT);
       
       
          // Black fill of the panel interior: right of the left border column, below the top
          // strip, three strip-widths wide and three tile-heights minus the top and bottom strips
          // tall.
          if(!isMidpXML){
            g.setColor(0);
            g.fillRect(framesSizes[5][2]+framesSizes[5][0] , framesSizes[5][3]+framesSizes[6][1], framesSizes[6][0]*3, (3*framesSizes[5][1])-2*framesSizes[6][1]);
	  }
          
            /*BORDI*/
            Engine.canvas.drawTransformedImage(spritesHud[5], 0, 0, framesSizes[5][0], framesSizes[5][1], Device.getTransform(false, false), framesSizes[5][2], framesSizes[5][3],
                    Graphics.TOP | Graphics.LEFT);
            // The left column stacks three sprite-5 tiles; the two lower ones use the second
            // transform flag.
            Engine.canvas.drawTransformedImage(spritesHud[5], 0, 0, framesSizes[5][0], framesSizes[5][1], Device.getTransform(false, true), framesSizes[5][2] , framesSizes[5][3]+framesSizes[5][1],
                    Graphics.TOP | Graphics.LEFT);
            Engine.canvas.drawTransformedImage(spritesHud[5], 0, 0, framesSizes[5][0], framesSizes[5][1], Device.getTransform(false, true), framesSizes[5][2] , framesSizes[5][3]+framesSizes[5][1]*2,
                    Graphics.TOP | Graphics.LEFT);
          
            // The right column starts past the left column plus three sprite-6 widths, so the
            // three strips below exactly span the gap.
            Engine.canvas.drawTransformedImage(spritesHud[5], 0, 0, framesSizes[5][0], framesSizes[5][1], Device.getTransform(true, false), framesSizes[5][2] +framesSizes[5][0]+ 3*framesSizes[6][0] , framesSizes[5][3],
                    Graphics.TOP | Graphics.LEFT);
            Engine.canvas.drawTransformedImage(spritesHud[5], 0, 0, framesSizes[5][0], framesSizes[5][1], Device.getTransform(true, true), framesSizes[5][2] + framesSizes[5][0] +3*framesSizes[6][0] , framesSizes[5][3]+framesSizes[5][1],
                    Graphics.TOP | Graphics.LEFT);
            Engine.canvas.drawTransformedImage(spritesHud[5], 0, 0, framesSizes[5][0], framesSizes[5][1], Device.getTransform(true, true),framesSizes[5][2] +  framesSizes[5][0] +3*framesSizes[6][0], framesSizes[5][3]+framesSizes[5][1]*2,
                    Graphics.TOP | Graphics.LEFT);
            // Top row: the first strip untransformed, the next two with the first flag set.
            Engine.canvas.drawTransformedImage(spritesHud[6], 0, 0, framesSizes[6][0], framesSizes[6][1], Device.getTransform(false, false), framesSizes[5][2]+ framesSizes[5][0] ,
                    framesSizes[5][3],
                    Graphics.TOP | Graphics.LEFT);
            Engine.canvas.drawTransformedImage(spritesHud[6], 0, 0, framesSizes[6][0], framesSizes[6][1], Device.getTransform(true, false), framesSizes[5][2]+ framesSizes[5][0] + framesSizes[6][0] ,
                    framesSizes[5][3],
                    Graphics.TOP | Graphics.LEFT);
            Engine.canvas.drawTransformedImage(spritesHud[6], 0, 0, framesSizes[6][0], framesSizes[6][1], Device.getTransform(true, false), framesSizes[5][2]+ framesSizes[5][0] + 2*framesSizes[6][0] ,
                    framesSizes[5][3],
                    Graphics.TOP | Graphics.LEFT);
            // Bottom row sits at top + 3 tile heights - strip height, so its lower edge meets the
            // bottom of the columns.
            Engine.canvas.drawTransformedImage(spritesHud[6], 0, 0, framesSizes[6][0], framesSizes[6][1], Device.getTransform(false, true), framesSizes[5][2]+ framesSizes[5][0] ,
                   framesSizes[5][3]+3*framesSizes[5][1]-framesSizes[6][1],
                    Graphics.TOP | Graphics.LEFT);
            Engine.canvas.drawTransformedImage(spritesHud[6], 0, 0, framesSizes[6][0], framesSizes[6][1], Device.getTransform(false, true), framesSizes[5][2]+ framesSizes[5][0] + framesSizes[6][0] ,
                    framesSizes[5][3]+3*framesSizes[5][1]-framesSizes[6][1],
                    Graphics.TOP | Graphics.LEFT);
            Engine.canvas.drawTransformedImage(spritesHud[6], 0, 0, framesSizes[6][0], framesSizes[6][1], Device.getTransform(false, true), framesSizes[5][2]+ framesSizes[5][0] + framesSizes[6][0]*2 ,
                    framesSizes[5][3]+3*framesSizes[5][1]-framesSizes[6][1],
                    Graphics.TOP | Graphics.LEFT);
            /*END BORDI*/
    }

    /**
     * Draws backing sprite 15 around X, then rows of strip 21 by type; types outside 0..3 draw
     * nothing.
     */
    private void drawIndicator(Graphics g,int X, int Y,int type){
        int frame=0;
        int increment=5;
        int frameProgress=0;
        switch(type) {
           case 0:
                    g.setClip(X-framesSizes[15][0], Y+increment, framesSizes[15][0]*2, framesSizes[15][1]);
                    // Two pieces, each 5 px narrower than the frame, overlap between X-5 and X.
                    Engine.canvas.drawTransformedImage(spritesHud[15], 0, 0, framesSizes[15][0]-5, framesSizes[15][1], Device.getTransform(false, false), X-framesSizes[15][0]+5, Y+increment,
                    0);
                    Engine.canvas.drawTransformedImage(spritesHud[15], 5, 0, framesSizes[15][0]-5, framesSizes[15][1], Device.getTransform(false, false), X-5, Y+increment,
                    0);
                    g.setClip(X-framesSizes[21][2]/2, Y-5+increment, framesSizes[21][2], framesSizes[21][3]);
                    g.drawImage(spritesHud[21], X, Y-5+increment,Graphics.HCENTER|Graphics.TOP);
           break;
           case 1:
                    g.setClip(X-framesSizes[15][0], Y+increment, framesSizes[15][0]*2, framesSizes[15][1]);
                    Engine.canvas.drawTransformedImage(spritesHud[15], 0, 0, framesSizes[15][0]-5, framesSizes[15][1], Device.getTransform(false, false), X-framesSizes[15][0]+5, Y+increment,
                    0);
                    Engine.canvas.drawTransformedImage(spritesHud[15], 5, 0, framesSizes[15][0]-5, framesSizes[15][1], Device.getTransform(false, false), X-5, Y+increment,
                    0);
                    g.setClip(X-framesSizes[21][2]/2, Y-5+increment, framesSizes[21][2], framesSizes[21][3]);
                    // Shifting the strip up by type rows puts row 1 inside the clip set above.
                    g.drawImage(spritesHud[21], X, Y-5-(type*framesSizes[21][3])+increment,Graphics.HCENTER|Graphics.TOP);
           break;
           case 2:
                    // Types 2 and 3 set no clip, so the caller's current clip applies.
                    Engine.canvas.drawTransformedImage(spritesHud[15], 0, 0, framesSizes[15][0]-5, framesSizes[15][1], Device.getTransform(false, false), X-framesSizes[15][0]+5, Y+increment,
                    0);
                    Engine.canvas.drawTransformedImage(spritesHud[15], 5, 0, framesSizes[15][0]-5, framesSizes[15][1], Device.getTransform(false, false), X-5, Y+increment,
                    0);
                    // Two rows side by side from X-50: type 2 uses rows 2 and 4, type 3 rows 3 and
                    // 4.
                    Engine.canvas.drawTransformedImage(spritesHud[21], 0, type*framesSizes[21][3], framesSizes[21][2], framesSizes[21][3], Device.getTransform(false, false), X-50,
                            Y-5+increment, Graphics.LEFT|Graphics.TOP);
                    Engine.canvas.drawTransformedImage(spritesHud[21], 0, (type+2)*(framesSizes[21][3]), framesSizes[21][2], framesSizes[21][3], Device.getTransform(false, false), X+framesSizes[21][2]-50,
                            Y-5+increment, Graphics.LEFT|Graphics.TOP);
           break;
           case 3:
                    Engine.canvas.drawTransformedImage(spritesHud[15], 0, 0, framesSizes[15][0]-5, framesSizes[15][1], Device.getTransform(false, false), X-framesSizes[15][0]+5, Y+increment,
                    0);
                    Engine.canvas.drawTransformedImage(spritesHud[15], 5, 0, framesSizes[15][0]-5, framesSizes[15][1], Device.getTransform(false, false), X-5, Y+increment,
                    0);
                    Engine.canvas.drawTransformedImage(spritesHud[21], 0, 3*framesSizes[21][3], framesSizes[21][2], framesSizes[21][3], Device.getTransform(false, false), X-50,
                           Y-5+increment,  Graphics.LEFT|Graphics.TOP);
                    Engine.canvas.drawTransformedImage(spritesHud[21], 0, 4*framesSizes[21][3], framesSizes[21][2], framesSizes[21][3], Device.getTransform(false, false), X+framesSizes[21][2]-50,
                            Y-5+increment,  Graphics.LEFT|Graphics.TOP);
           break;
           default:
           break;
        }
    }

    /**
     * Draws icon 29 near the panel's bottom edge and the current sprite's score to its right.
     */
    private void drawInfoBar(Graphics g){
        // The y places the icon 3 px above the bottom of the 208-tall panel, offset 2 px down.
        g.setClip(PANEL_X+38+10+framesSizes[29][0]+5, PANEL_Y+2+208-framesSizes[29][1]-3, framesSizes[29][0],framesSizes[29][1]);
        g.drawImage(spritesHud[29], PANEL_X+38+10+framesSizes[29][0]+5, PANEL_Y+2+208-framesSizes[29][1]-3, Graphics.TOP|Graphics.LEFT);
	// The number starts one icon width right of the icon; putNumber resets the clip per glyph, so
	// this 200x30 clip does not limit the digits.
	g.setClip(PANEL_X+38+framesSizes[29][0]+10+framesSizes[29][0]+5, PANEL_Y+4+208-framesSizes[29][1]+1-3, 200,30);
        putLongNumber(g, PANEL_X+38+framesSizes[29][0]+10+framesSizes[29][0]+5, PANEL_Y+4+208-framesSizes[29][1]+1-3,Engine.currentMap.currentSprite.getScore(), 1);
	}
    
}
