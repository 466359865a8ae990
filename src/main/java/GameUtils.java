/*
 * Static helpers shared across the game: fixed-point sine and cosine from two lookup tables,
 * integer clamping, wrapping and random ranges, text wrapping, pixel copying, image loading with
 * an optional cache, MIDI background music, and the item tables used for paid purchases. Text
 * wrapping writes into the shared `lines` Vector, clears it at the start of each call and copies
 * the result out at the end. Music state lives in `player`, `currentMusic` and `loop`. `playMusic`
 * calls `loadMusic` only when `player` is null, and `stopMusic` closes the player and sets it back
 * to null, so the next `playMusic` reloads it.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class GameUtils  {

	public GameUtils (){	
	}

	public static long packBytes (byte b1, byte b2, byte b3, byte b4)
	{
		// Each byte is masked with 0xFF so negative bytes do not sign-extend. The shifts are done
		// in int before widening, so a b1 of 0x80 or above gives a negative long.
		return (b1 & 0xFF) << 24 | (b2 & 0xFF) << 16 | (b3 & 0xFF) << 8 | (b4 & 0xFF);
	}

	/**
	 * 按类型加载图片，失败时返回null
	 */
	public static Image loadImage (int type, String fileName)
	{
		Image ret = null;	// 如果没有找到图片，则返回null
		// Only type 0 loads anything. Any other type returns null without reading the file, and an
		// IOException shows a fatal message and also returns null.
		switch (type)
		{
		case 0:			// 创建图片
			try
			{
				ret = Image.createImage(fileName);				
			}
			catch (IOException e)
				{ GameCore.showFatalMessage(e.toString()); }
			break;
		}
		return ret;
	}

	/**
	 * 计算以1/72圆周为单位的正弦值（放大256倍）
	 */
	public static int		sin		(int i)
	{	
		// Angles use 72 steps per full turn (5 degrees each). Java's % keeps the sign of the
		// dividend, so -5 % 72 is -5, and adding 72 gives 67.
		int dir = i % (72);	// 当前方向
		if ( dir < 0 )
			dir += 72;
		// The table covers only a quarter turn (0..18), so each quadrant folds onto it. For
		// example, dir 30 gives sineTable[6] = 127, dir 40 gives -sineTable[4] = -87, and dir 60
		// gives -sineTable[12] = -221.
		return		( dir <= 18 ? sineTable[ dir ] : 
					( dir <= 36 ? sineTable[ 36 - dir ] : 
					( dir <= 54 ? -sineTable[ dir - 36 ] : -sineTable[ 72 - dir ] ) ) );
	}

	/**
	 * 计算以1/72圆周为单位的余弦值
	 */
	public static int 		cos		(int i)
	{	
		// 72 * 1/4 evaluates left to right to 18, a quarter turn, so cos(0) = sin(18) = 256.
		return sin( i + (72) * 1/4 );	
	}

	/**
	 * 将数值限制在区间内
	 */
	public static int		clamp	(int i, int a, int b)
	{
		// Bounds may be given in either order and are swapped so that a <= b. For example,
		// clamp(15, 10, 0) uses the range 0..10 and returns 10.
		int v;		// 整数

		// 对边界进行反转
		if ( a > b )
		{	v = a;
			a = b;
			b = v;	}

		// 如果超出上限, 则使用上限, 如果超出下限, 则使用下限
		if ( i > b )	return b;
		if ( i < a )	return a;
		return i;
	}

	/**
	 * 将数值循环绕回区间内
	 */
	public static int		wrap	(int i, int a, int b)
	{
		// The span b - a + 1 is added or subtracted once, so the result lands in range only for
		// inputs within one span of it. For example, wrap(11, 0, 9) is 1 and wrap(-1, 0, 9) is 9.
		int v;		// 整数

		// 对边界进行反转
		if ( a > b )
		{	v = a;
			a = b;
			b = v;	}

		// 如果超出上限或下限, 则按区间长度绕回
		if ( i > b )	return (i - (b - a + 1));
		if ( i < a )	return (i + (b - a + 1));
		return i;
	}

	/**
	 * 生成a - b之间的整数随机数
	 */
	public static int randomRange	(int a, int b)
	{
		int v;				// 整数
		if ( b < a )
		{	v = a;
			a = b;
			b = v;	}

		// Both ends are inclusive and their order does not matter. For example, a = 3 and b = 5
		// give a span of 3, so the result is 3, 4 or 5.
		return ( java.lang.Math.abs( random.nextInt() ) % (b - a + 1) + a );
	}

	/**
	 * 随机生成0到b的整数
	 */
	public static int randomBelow (int b)
	{
		// The upper bound is inclusive, so randomBelow(3) yields 0..3.
		return ( java.lang.Math.abs( random.nextInt() ) % (b + 1) );
	}

	public static int packArgb (int a, int r, int g, int b)
	{
		// Components are added rather than OR-ed, so each must be 0..255 to avoid carrying into
		// its neighbour. For example, (255, 16, 32, 48) gives 0xFF102030.
		return (a << 24) + (r << 16) + (g << 8) + b;
	}

	/**
	 * 检测两个矩形是否互相相交
	 */
	public static boolean rectsOverlap(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4)
	{
        // Each rectangle is given by its min corner then its max corner. The tests are inclusive,
        // so spans 0..10 and 10..20 touching at x = 10 count as overlapping.
        return x1 <= x4 && x2 >= x3 && y1 <= y4 && y2 >= y3;
	}

	/**
	 * 按分割符和行宽将文本分行
	 * 格式: #RRGGBB 在后面的文字中使用RRGGBB颜色代码
	 * @param keepColorCodes 是否保存颜色代码
	 */
	public static String[] wrapText(String text, char delim, int lineWidth, boolean keepColorCodes) {

		// Null or empty text gives null, not an empty array.
		if( text == null || text.length() <= 0 )
					return null;

		// `lines` is a shared static buffer, so it is cleared here and copied into a fresh array
		// before returning.
		lines.removeAllElements();

		int					lineLength		= 0;	// 当前行长度

		StringBuffer		line = new StringBuffer();

		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);

			// A delimiter or newline always ends the current line, even an empty one, so two
			// delimiters in a row produce a blank line.
			if ( c == delim || c == '\n' )			// 换行符，或者文字分割符
			{
				// 换一行重新开始比较
				lines.addElement( line.toString() );
				line.delete( 0, line.length() );
				lineLength = 0;
			}
			else if ( c == '#' )	// 彩色标志
			{
				// A '#' begins a seven-character #RRGGBB code. When kept, it is copied into the
				// line without adding to its width, and i += 6 plus the loop's increment skips the
				// six hex digits.
				if( keepColorCodes )
					line.append( text.substring( i, i+7 ) );

				i += 6;
			}
			// 该位置已经无法添加该文字, 需要移动到下一行
			else if ( lineLength + GameCore.charAdvance(c) > lineWidth)
			{
				lines.addElement( line.toString() );
				line.delete( 0, line.length() );
				lineLength = 0;
				// Stepping back makes the loop read the same character again, now at the start of
				// the fresh line.
				i--;	// 在新行中重新处理该文字
			}
			else
			{
				lineLength += GameCore.charAdvance(c);
				line.append(c);
			}
		}

		// Text that does not end with a delimiter is flushed here. Text that ends with a delimiter
		// adds no trailing empty line.
		if(line.length() > 0){
			lines.addElement(line.toString());
		}

		String[] linesArray = new String[lines.size()];
		lines.copyInto(linesArray);

		return linesArray;	// 返回分行结果
	}

	public static String[] wrapText(String text, char delim, int lineWidth) {
		// Colour codes are dropped from the output.
		return wrapText( text, delim, lineWidth, false );
	}

	/**
	 * 预算文字行数
	 */
	public static int countLines(String text, char delim, int lineWidth)
	{

		// Text must be non-null, since this method does not check for it. Each break adds one to
		// the count. For example, with widths of 10 and lineWidth 20, "abcde" breaks before c and
		// before e, giving 3.
		int					lineCount	= 1;	// 至少有一行
		Font		font	= GameCanvas.font;	// 当前文字字库

		int					lineLength	= 0;	// 当前行长度

		StringBuffer line = new StringBuffer();

		for ( int i = 0; i < text.length(); i ++ )
		{
			char c = text.charAt( i );
			if ( c == delim
				|| c == '\n' )			// 换行符，或者文字分割符
			{
				// 换一行重新开始比较
				lines.addElement( line.toString() );
				line.delete( 0, line.length() );
				lineLength = 0;
				lineCount ++;
			}
			// 该位置已经无法添加该文字, 需要移动到下一行
			else if ( lineLength + font.charWidth(c) > lineWidth)
			{
				lines.addElement( line.toString() );
				line.delete( 0, line.length() );
				lineLength = 0;
				i--;	// 在新行中重新处理该文字
				lineCount ++;
			}
			else
			{
				lineLength += font.charWidth(c);
                line.append(c);
			}
		}
		return lineCount;	// 返回分行结果
	}

	/**
	 * 使用图片文字进行绘制
	 */
	public static void drawText (Graphics g, String text, int x, int y, int fontID, int effectParam, int anchor)
	{
		// The font id and effect parameter travel to GameCore.drawImageText as a fresh two-element
		// array on each call.
		int[]	effectArg	= new int[2];
		effectArg[0] = fontID;
		effectArg[1] = effectParam;
		GameCore.drawImageText( g, text, x, y, anchor, effectArg );
	}
	
	/**
	 * 将Source的像素拷贝到Dest的指定位置
	 */
	public static void blitPixels(int[] dest, int destWidth, int[] src, int srcWidth, int x, int y, boolean isAlpha)
	{
		// Heights round up, so a partial last row counts. For example, 10 pixels at width 4 make 3
		// rows.
		int destH = dest.length / destWidth + (dest.length % destWidth == 0 ? 0 : 1);	// 目标高度
		int srcH = src.length / srcWidth + (src.length % srcWidth == 0 ? 0 : 1);		// 来源高度

		// Copying is clipped only at the destination's right and bottom edges, so x and y must be
		// non-negative.
		for (int i = y; i < Math.min(destH, y + srcH); i++)
		{
			for (int j = x; j < Math.min(destWidth, x + srcWidth); j++)
			{
				int destIndex = j + i * destWidth;
				int srcIndex = j - x + (i - y) * srcWidth;

				// In alpha mode a source value of 0 counts as transparent and leaves the
				// destination pixel unchanged.
				if ( isAlpha )		// 不需要复制值为0的像素
				{
					if ( src[ srcIndex ] != 0 )
						dest[ destIndex ] = src[ srcIndex ];  // 赋值
				}
				else
				{
					dest[ destIndex ] = src[ srcIndex ];
				}
			}
		}
	}

	public static boolean				musicEnabled	= true; // 音乐是否打开
	public static int					currentMusic	= -1;	// 当前播放的音乐
	public static boolean				loop			= true;	// 音乐是否循环播放
	/**
	 * Set by loadMusic, and closed and reset to null by stopMusic.
	 */
	public static Player player;


	private static void loadMusic (int index)
	{
		DataInputStream in = null;
		try
		{
			in = new DataInputStream( "/s.bin".getClass().getResourceAsStream( "/s.bin" ) );
			// The resource starts with an int count, then that many int offsets, then the data
			// blocks back to back. Only the differences between offsets are used. For example,
			// offsets {0, 100, 250} with index 1 skip 100 bytes and read 150.
			int count = in.readInt();	// 音乐数量
			int[] offsets = new int[ count ];
			for ( int i = 0; i < offsets.length; i ++ )
			{
				offsets[ i ] = in.readInt();		// 读取数据的偏移量
			}
			// The last offset serves only as the end of the block before it.
			for ( int i = 0; i < count - 1; i ++ )
			{
				int length = offsets[ i + 1 ] - offsets[ i ];
				if ( i < index )
				{
					in.skipBytes( length );
					continue;
				}

				byte[] data = new byte[ length ];	// 数据
				in.readFully( data );

				InputStream is = new ByteArrayInputStream( data );

				// The player plays from an in-memory copy as MIDI. Realizing and prefetching here
				// means a later start does not need to load anything.
				player = Manager.createPlayer( is, "audio/midi" );
				is.close();
				player.realize();
				player.prefetch();

				data = null;
				is = null;
				// Setting `in` to null keeps the finally block from closing it a second time.
				in.close();
				in = null;

				break;
			}
		}
		catch ( Exception e )
		{
			// After any failure here, `player` may still be null.
			GameCore.showFatalMessage(e.toString());
			e.printStackTrace();
		}
		finally
		{
			try { if ( in != null ) in.close(); } catch ( IOException e ) {}
		}
	}

	/**
	 * 播放背景音乐
	 */
	public static void playMusic(int id, boolean loop){
		// With music off, or with id -1, only the requested track and loop flag are recorded and
		// nothing plays.
		if(!musicEnabled || id == -1){
			currentMusic = id;
			GameUtils.loop = loop;
			return;
		}

		// Asking again for the track that is already running does nothing.
		if(currentMusic == id && player != null && player.getState() == Player.STARTED)
			return;		// 当前正在播放

		try
		{

			// stopMusic sets `player` to null, so switching tracks makes loadMusic run for the new
			// id.
			if(currentMusic != id)
				stopMusic();	// 停止播放

			currentMusic =  id;
			GameUtils.loop = loop;

			if(player == null)
				loadMusic( currentMusic );

			// MMAPI rejects setLoopCount on a started player, so the player is stopped first.
			if(player.getState() == Player.STARTED)
				player.stop();

			// A loop count of -1 repeats forever, and 1 plays once.
			if ( loop )
				player.setLoopCount( -1 );
			else
				player.setLoopCount( 1 );

			player.start();
		}
		catch (Exception e){
			GameCore.showFatalMessage(e.toString());
			e.printStackTrace();
		}
	}


    public static void stopMusic(){
		if(player == null)
			return;

		try{
			// The player is stepped down from started to prefetched to closed, then set to null so
			// the next play loads afresh.
			if(player.getState() == Player.STARTED)
				player.stop();

			if(player.getState() == Player.PREFETCHED)
				player.deallocate();

			player.close();
			player = null;
		}catch (Exception e){
			GameCore.showFatalMessage(e.toString());
		}
	}

	public static int mode = 0;
	// 图片特效名称
	public static final String[]		effectNames			= {"普通", "灰色", "1/3渐白", "2/3渐白", "全白", "1/3渐黑", "2/3渐黑", "全黑", "反色", "做旧"};

	/**
	 * orderItem reads this array by item code, so a code must be 0..15.
	 */
	public static final int[]			codes		 		={10, 28, 11, 12, 32, 43, 32, 33, 32, 32, 32, 32, 32, 32, 32, 32};
	public static final int[]			weights	 		    ={4, 3, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
	public static String pendingText	= "";
	/**
	 * Each entry opens with a #RRGGBB colour code in the format wrapText recognises.
	 */
	public static final String[]		descriptions		= {
		"#000000双倍经验快速登顶，藐视一切虐杀无敌！所得经验全部双倍（含任务奖励经验）| (只可购买1次)",
		"#000000神秘失踪的少女，诡异的墓穴迷宫，深藏的阴谋正等待着你去揭开！继续游戏需消费4元验证正版：永久开通剧情关卡并获赠10000金。",
		"#000000金钱就是硬道理！|        获得5000金|        获得20000金",
		"#000000一将成名万骨枯！2元使用复活功能，生命和怒气全满连升两级！，等级上限70级",
		"#000000降妖除魔怎能赤手空拳？神器在手自然所向披靡！立刻拥有绝世神兵！只需要2元就可获得超神器：凌云剑+10",
		"#000000能量耗尽不足消耗，立刻充能完全补满。",
		"#000000冲破等级大关，属性飞跃所向披靡！",
		"#000000降妖除魔怎能赤手空拳？神器在手自然所向披靡！立刻拥有绝世神兵！只需要2元就可获得超神器：莫邪剑+10",
		"#000000降妖除魔怎能赤手空拳？神器在手自然所向披靡！立刻拥有绝世神兵！只需要2元就可获得超神器：摄魂符+10",
		"#000000降妖除魔怎能赤手空拳？神器在手自然所向披靡！立刻拥有绝世神兵！只需要2元就可获得超神器：沥泉枪+10",
		"#000000降妖除魔怎能赤手空拳？神器在手自然所向披靡！立刻拥有绝世神兵！只需要2元就可获得超神器：素女符+10",
		"#000000降妖除魔怎能赤手空拳？神器在手自然所向披靡！立刻拥有绝世神兵！只需要2元就可获得超神器：霸王枪+10",
		"#000000降妖除魔怎能赤手空拳？神器在手自然所向披靡！立刻拥有绝世神兵！只需要2元就可获得超神器：轩辕剑+10",
		"#000000降妖除魔怎能赤手空拳？神器在手自然所向披靡！立刻拥有绝世神兵！只需要2元就可获得超神器：天火符+10",
		"#000000降妖除魔怎能赤手空拳？神器在手自然所向披靡！立刻拥有绝世神兵！只需要2元就可获得超神器：龙胆枪+10",
		"#000000降妖除魔怎能赤手空拳？神器在手自然所向披靡！立刻拥有绝世神兵！只需要2元就可获得超神器：蝴蝶剑+10",
	};

	/**
	 * Entry i matches XYPrices[i]: indices 1 and 16 need two messages and the rest need one.
	 */
	public static final String[]		smsPrompts			=
	{
		"|需支付信息费2元|需发送1条短信|2元/条(不含通信费)",
		"|需支付信息费4元|需发送2条短信|2元/条(不含通信费)",
		"|需支付信息费2元|需发送1条短信|2元/条(不含通信费)",
		"|需支付信息费2元|需发送1条短信|2元/条(不含通信费)",
		"|需支付信息费2元|需发送1条短信|2元/条(不含通信费)",
		"|需支付信息费2元|需发送1条短信|2元/条(不含通信费)",
		"|需支付信息费2元|需发送1条短信|2元/条(不含通信费)",
		"|需支付信息费2元|需发送1条短信|2元/条(不含通信费)",
		"|需支付信息费2元|需发送1条短信|2元/条(不含通信费)",
		"|需支付信息费2元|需发送1条短信|2元/条(不含通信费)",
		"|需支付信息费2元|需发送1条短信|2元/条(不含通信费)",
		"|需支付信息费2元|需发送1条短信|2元/条(不含通信费)",
		"|需支付信息费2元|需发送1条短信|2元/条(不含通信费)",
		"|需支付信息费2元|需发送1条短信|2元/条(不含通信费)",
		"|需支付信息费2元|需发送1条短信|2元/条(不含通信费)",
		"|需支付信息费2元|需发送1条短信|2元/条(不含通信费)",
		"|需支付信息费4元|需发送2条短信|2元/条(不含通信费)"
	};

	// 每项需发送的短信条数
	public static final int[]			XYPrices		=
	{
		1,
		2,
		1,
		1,
		1,
		1,
		1,
		1,
		1,
		1,
		1,
		1,
		1,
		1,
		1,
		1,
		2
	};

	public static final String[] messages = {"开启双倍经验",
											"感谢您的支持",
											"获得5000金",
											"复活成功",
											"获得：凌云剑+10",
											"能量豆全满。",
											"开启等级上限",
											"获得：莫邪剑+10",
											"获得：摄魂符+10",
											"获得：沥泉枪+10",
											"获得：素女符+10",
											"获得：霸王枪+10",
											"获得：轩辕剑+10",
											"获得：天火符+10",
											"获得：龙胆枪+10",
											"获得：蝴蝶剑+10",
											"获得20000金。"};

	public static byte[] buffer = new byte[2];
	public static String deviceInfo = null;
	public static String channelId = "Z600";
	public static String platform = null;
	public static int gameId = 47;
	public static int payType = 10;
	public static int appCode = 102;
	public static int price = 100;
	public static int flag = 0;
	public static boolean sentFlag = false;
	public static final int[]	keyMap			= new int[]
	{
		 0,  1, -1,  3,
		-1, -1, -1,  2,
		-1,  4, -1
	};
	private static final String[] channelCodes = {"531", "5G0006", "534", "HDGL"};
	private static final String[] serviceNumbers = {"106695883", "10661828", "106695883", "10669668"};

	// 正弦表（0到90度，以1/72圆周为步长，放大256倍）
    public static final int[]	sineTable		= new int[]
	{
		 0,  22, 44, 66, 87, 108, 127, 146, 164, 181, 196, 209, 221, 232, 240, 247, 252, 255, 256,
	};

	public static int state = 0;

	public static int index = 0;

	// 正弦表（0到90度，以1度为步长，放大1024倍）
	private static final int[] fullSineTable = new int[]
	{
		0,   17,   35,   53,   71,   89,  107,  124,  142,  160,
		177, 195,  212,  230,  247,  265,  282,  299,  316,  333,
		350, 366,  383,  400,  416,  432,  448,  464,  480,  496,
		511, 527,  542,  557,  572,  587,  601,  616,  630,  644,
		658, 671,  685,  698,  711,  724,  736,  748,  760,  772,
		784, 795,  806,  817,  828,  838,  848,  858,  868,  877,
		886, 895,  904,  912,  920,  928,  935,  942,  949,  955,
		962, 968,  973,  979,  984,  989,  993,  997, 1001, 1005,
		1008, 1011, 1014, 1016, 1018, 1020, 1021, 1022, 1023, 1023, 1024
	};

	public static Hashtable				imageCache				= new Hashtable();

	public static int frame = 1;

	/**
	 * Seeded once from the clock when the class loads, and shared by randomRange and randomBelow.
	 */
	private static Random random = new Random(System.currentTimeMillis());

	public static Vector lines = new Vector(); // 存放各行文字

	public static void loadChannelId(){
		// Overwrites the default id with the application property "Channel-ID". MIDP returns null
		// when that property is absent.
		MIDlet midlet = (MIDlet)GameMIDlet.instance;
		channelId = midlet.getAppProperty("Channel-ID");
	}

	//支付短信相关
	public static boolean orderItem(int code)
	{
		int smsCode = codes[code];
		int smsCount = 1;
		// The item's entry from codes is sent along with gameId, channelId, payType and price, and
		// the call's result is returned.
		return Analytics.reportEvent("J 272", "106610985",
				gameId, channelId, payType, price, codes[code], "");
	}

	/**
	 * 计算以度为单位的正弦值（放大1024倍）
	 */
	public static final int sinDeg(int degree)
	{
		int i, val;
		// Works like sin, but with 360 steps and a 91-entry quarter table scaled by 1024. For
		// example, 200 gives -fullSineTable[20] = -350, and -30 wraps to 330 and gives -511.
		i				= degree % (90 * 4);
		if ( i < 0 )
			i			= (90 * 4) + i;
		val				= i <= 90 ? fullSineTable[ i ] :
							( i <= 90 * 2 ? fullSineTable[ 90 * 2 - i ] :
							( i <= 90 * 3 ? -fullSineTable[ i - 90 * 2 ] :
							-fullSineTable[ 90 * 4 - i ] ) );
		return val;
	}

	public static final int cosDeg(int degree)
	{
		// Shifting by a quarter turn gives the cosine, so cosDeg(0) = sinDeg(90) = 1024.
		return sinDeg( 90 + degree );
	}
	
	public static String getMessage(byte type)
	{
		// Type codes with no case return "ERROR". Cases 4 and 5 return application properties,
		// which may be null.
		String s = "ERROR";
		switch (type)
		{
			case 0:
				s = "〖操作说明〗|方向键上（或2键）：菜单指令向上/角色向上移动|方向键下（或8键）：菜单指令向下/角色向下移动|方向键左（或4键）：菜单指令向左/角色向左移动|方向键右（或6键）：菜单指令向右/角色向右移动|方向键中（或5键）：确定/对话|1键 ：左斜跳|3键 ：右斜跳|7键 ：武器技能|9键 ：全屏大招|0键 ：关卡地图|左软键：确定/游戏中调出系统菜单|右软键：返回/游戏中调出角色属性菜单";
				break;
			case 1:
				s = "《斩仙录天煞孤星》| ACT游戏|版本：1.0.0　|示例软件|客服电话:|010-55501234|";
				break;
			case 3:
				byte brand = 0;
				switch (brand)
				{
					case 0: s = "Nokia"; break;
					case 1: s = "Motorola"; break;
					case 2: s = "Sony-Ericsson"; break;
					case 3: s = "Samsung"; break;
				}
				break;
			case 4:
				s = GameMIDlet.instance.getAppProperty("MIDlet-Version");
				break;
			case 5:
				s = GameMIDlet.instance.getAppProperty("Channel-ID");
				break;			
			case 6:
				s = "（此处购买将开启所有剧情）。需支付信息费4元，需发送2条短信，2元/条（不含通信费）";
				break;
			case 8:
				s = "（此处购买将开启所有剧情）。信息费4元发送2条短信，2元/条（不含通信费）|【特权说明】超级QQ用户独享免费正版验证特权！";
				break;
			case 9:
				s = "（此处购买将开启所有剧情）。信息费4元发送2条短信，2元/条（您已经发送过一条,不含通信费）|【特权说明】超级QQ用户独享免费正版验证特权！";
				break;
			case 20:
				s = "http://3g.qq.com/forward.jsp?from=kjavagame&bid=4";
				break;
			case 21:
				s = "http://wap.portal.example";
				break;
			case 24:
				s = "点击“确定”，短信点播看游戏秘技，";
				break;
			case 26:
				s = "http://www.sina.com";
				break;
			case 28:
				s = "http://yx.d.cn/wml/pdcs.jw?act=index&id=50";
				break;
			case 29:
				s = "http://www.partner.example";
				break;
		}
		return s;
	}
	public static Image loadCachedImage(String fileName)
	{
		Image image = null;
		String key = fileName;
		// A cache hit returns the stored image without loading the file again.
		if (imageCache.containsKey(key))
		{			
			return (Image) imageCache.get(key);
		}
		try
		{
			image = Image.createImage(fileName);			
		}
		catch (Exception e)
		{
			// A failed load returns null and is not cached, so the next call tries the file again.
			GameCore.showFatalMessage(e.toString());
		}
		// Hashtable不接受null值
		if (image != null)
			imageCache.put(key, image);
		return image;
	}
}
