/*
 * Loads four lookup tables, named by chenghaoPath, jinengPath, renwuPath and chengjiuPath plus
 * ".list", and serves their cells through typed getters. All four files share one layout. The
 * constructor parses them one after another. Each loader reads a row count, one type byte per row
 * and a column count, and reserves a string slot for every KIND_MARK row. It then reads cells
 * column by column: shorts for numeric rows, length-prefixed UTF-8 for the others. Each getter
 * takes an entry's column and reads a fixed row; string getters turn the row's flag back into a
 * slot. IOExceptions are reported through GameCore.showFatalMessage, not thrown.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceTables
{
	/**
	 * These constants are public and not final, so assigning one elsewhere changes parsing or
	 * lookups for every instance. Some share a value: KIND_ROW, KIND_SHORT and KIND_STRONG are all
	 * 1, and ACH_COL_2A and ACH_COL_2B are both 2.
	 */
	public static int MASK_HIGH = 0xF000;
	public static int MASK_LOW= 0x0FFF;
	/**
	 * Tag joined with a string slot number in the flag arrays; XOR with it recovers the slot. The
	 * signed byte row count keeps slots below 127, so they never touch its bits.
	 */
	public static int ROW_FLAG = 0x0F00;
	public static int KIND_NONE = 0;
	public static int KIND_ROW = 1;
	/**
	 * Row type code that marks a string row in each file header.
	 */
	public static int KIND_MARK = 2;
	public static int KIND_THIRD = 3;
	public static int KIND_LAST = 19;
	// Item kinds (row KIND_SHORT): the three weapon kinds deal 100%, 85% and 70% skill damage
	// and set GameCore.coins to 0, 6 and 12 (sword, spear, charm); with the armour kind they carry
	// a level. Kinds 6 and 8 show only their description, kind 7 is forge material.
	public static int KIND_STRONG = 1;
	public static int KIND_MEDIUM = 2;
	public static int KIND_WEAK = 3;
	public static int KIND_LEVELED = 4;
	public static int KIND_EXTRA_LABEL = 5;
	public static int KIND_DESCRIPTION = 6;
	public static int KIND_FORGE_MATERIAL = 7;
	public static int KIND_DESCRIPTION_ALT = 8;
	
	
	/**
	 * Main table: values[row][column] holds numbers and strings[slot][column] holds text. rowFlags
	 * maps each row to ROW_FLAG | slot for string rows, or -1 otherwise.
	 */
	private int[][] values;
	private String[][] strings;
	public static String chenghaoPath = "/chenghao";
	/**
	 * KIND_SHORT and STRING_ROW_B each serve two roles: row type codes read as shorts in the
	 * loaders, and row numbers in getValue and getStringAlt.
	 */
	public static int KIND_SHORT = 1;
	public static int STRING_ROW_A = 2;
	public static int STRING_ROW_B = 3;
	/**
	 * Row numbers for the item getters; COL_4 to COL_8 are also used as row numbers by those
	 * getters.
	 */
	public static int ROW_TYPE_A = 12;
	public static int ROW_TYPE_B = 13;
	public static int ROW_TYPE_C = 14;
	public static int ROW_PARENT = 15;
	public static int ROW_CHILD = 16;
	public static int ROW_ID = 17;
	public static int ROW_LEVEL = 18;
	public static int ROW_SKILL = 19;
	public static int COL_0 = 0;
	public static int COL_1 = 1;
	public static int COL_2 = 2;
	public static int COL_3 = 3;
	public static int COL_4 = 4;
	public static int COL_5 = 5;
	public static int COL_6 = 6;
	public static int COL_7 = 7;
	public static int COL_8 = 8;
	private int[] rowFlags;
	
	
	/**
	 * Skill table from jinengPath, with the same layout and flag scheme as the main table.
	 */
	private int[][] skillValues;
	private String[][] skillStrings;
	public static String jinengPath = "/jineng";
	public static int SKILL_STRING_ROW = 1;
	public static int SKILL_STRING_ALT_ROW = 2;
	public static int SKILL_VALUE_COL = 3;
	private int[] skillFlags;
	
	
	/**
	 * Quest table from renwuPath; the QUEST_COL_ constants name the rows its getters read.
	 */
	private int[][] questValues;
	private String[][] questStrings;
	public static String renwuPath = "/renwu";
	public static int QUEST_STRING_ROW = 1;
	public static int QUEST_COL_2 = 2;
	public static int QUEST_STRING_ALT_ROW = 3;
	public static int QUEST_COL_4 = 4;
	public static int QUEST_COL_5 = 5;
	public static int QUEST_COL_6 = 6;
	public static int QUEST_COL_11 = 11;
	public static int QUEST_COL_12 = 12;
	public static int QUEST_COL_13 = 13;
	public static int QUEST_COL_14 = 14;
	// Task kinds (quest row QUEST_COL_4): hand in items of type col 5 with rank >= col 6; count
	// col-5 kills to col 6; the same with the weapon kind of col 7 (ids from 48 count at id + 5);
	// talk to npc col 6 in scene col 5; reach scene col 5.
	public static int KIND_QUEST = 1;
	public static int KIND_COUNTER = 2;
	public static int KIND_TIERED = 3;
	public static int KIND_FLAG = 4;
	public static int KIND_PENDING = 5;
	// Item kind (row KIND_SHORT) of the titles: a reward of this kind goes to Hud.titleIds.
	public static int KIND_TASK = 0;
	public static int ACH_COL_0 = 0;
	public static int ACH_COL_1 = 1;
	public static int ACH_COL_2 = 2;
	public static int ACH_COL_3 = 3;
	private int[] questFlags;
	
	
	/**
	 * Achievement table from chengjiuPath, with the same layout.
	 */
	private int[][] achievementValues;
	private String[][] achievementStrings;
	public static String chengjiuPath = "/chengjiu";
	public static int ACH_STRING_ALT_ROW = 1;
	public static int ACH_COL_2A = 2;
	public static int ACH_STRING_ROW = 4;
	public static int ACH_COL_2B = 2;
	public static int ACH_COL_5 = 5;
	public static int ACH_COL_6 = 6;
	public static int ACH_COL_7 = 7;
	public static int ACH_COL_14 = 14;
	private int[] achievementFlags;
	
	
	/**
	 * Loads the four tables in a fixed order. Every getter needs its loader to have run; a loader
	 * that failed leaves its arrays partly filled or null.
	 */
	public ResourceTables()
	{	
		loadChenghao();
		loadSkills();
		loadQuests();
		loadAchievements();
	}
	
	/**
	 * Parses the main table into values, strings and rowFlags; the other three loaders repeat
	 * these steps on their own arrays.
	 */
	public void loadChenghao()
	{
		int rowCount = 0;
		// A leading slash makes the name absolute on the class path, so this opens
		// "/chenghao.list".
		InputStream file = getClass().getResourceAsStream( new StringBuffer().append( chenghaoPath ).append( ".list" ).toString() );
		DataInputStream inputStream = new DataInputStream( file );
		
		try
		{
			// The counts are signed bytes. A header value above 127 gives a negative array size,
			// which is not an IOException and is not caught below.
			byte rows = inputStream.readByte();
			byte[] rowTypes = new byte[ rows ];
			inputStream.readFully( rowTypes );
			
			rowFlags = new int[ rowTypes.length ];
			byte columns = inputStream.readByte();
			
			values = new int[ rowTypes.length ][ columns ];
			
			// string rows get a slot in the string table, tagged with ROW_FLAG
			for( int i = 0; i < rowTypes.length; ++i )
			{
				// -1 marks a numeric row, so the string getters must only point at rows flagged in
				// this loop.
				rowFlags[ i ] = -1;
				
				if( rowTypes[ i ] == KIND_MARK )
				{
					// Slots go out in row order. With row types {1, 2, 3, 2}, row 1 gets 0x0F00
					// and row 3 gets 0x0F01.
					rowFlags[ i ] = ROW_FLAG | rowCount;
					++rowCount;
				}
			}
			
			// With no string rows the string table stays null.
			if( rowCount != 0 )
			{
				strings = new String[ rowCount ][];
			}
			
			for( int i = 0; i < rowCount; ++i )
			{
				// Each slot holds one string per column, sized from values[0], so the header must
				// declare at least one row.
				strings[ i ] = new String[ values[ 0 ].length ];
			}
			
			int row = 0;
			
			// Cells are stored column-major: every row of entry 0, then every row of entry 1, and
			// so on.
			for( int i = 0; i < values[ 0 ].length; ++i )
			{
				for( int j = 0; j < rowTypes.length; ++j )
				{
					// Rows of type 1 or 3 hold signed shorts. Any other type is read as text and
					// takes the next slot, so such rows must match the slots counted above in
					// number.
					if( rowTypes[ j ] == STRING_ROW_B || rowTypes[ j ] == KIND_SHORT )
					{
						values[ j ][ i ] = inputStream.readShort();
					}
					else
					{
						// The length byte is unsigned in the file: a read of -56 becomes 200, so a
						// string holds at most 255 bytes.
						int size = inputStream.readByte();
						
						if( size < 0 )
						{
							size += 256;
						}
						
						byte[] bytes = new byte[ size ];
						inputStream.readFully( bytes );
						
						String s = new String( bytes, "UTF-8" );
						strings[ row ][ i ] = s;
						++row;
					}
				}
				
				// The slot counter restarts for each column, since every column walks the same
				// string rows in the same order.
				row = 0;
			}
		}
		catch( IOException e )
		{
			// Reports the error and goes on; the table keeps whatever was read before it.
			GameCore.showFatalMessage( e.toString() );
		}
		
		try
		{
			// Closing the DataInputStream already closes file, so the next close repeats it.
			inputStream.close();
			file.close();
		}
		catch( IOException e )
		{
			GameCore.showFatalMessage( e.toString() );
		}
	}
	
	public int getValue( int col )
	{
		return values[ KIND_SHORT ][ col ];
	}
	
	/**
	 * The flag XOR ROW_FLAG gives the slot: a flag of 0x0F01 reads strings[1].
	 */
	public String getString( int col )
	{
		return strings[ rowFlags[ STRING_ROW_A ] ^ ROW_FLAG ][ col ];
	}
	
	public String getStringAlt( int col )
	{
		return strings[ rowFlags[ STRING_ROW_B ] ^ ROW_FLAG ][ col ];
	}
	
	public int getValueId( int col )
	{
		return values[ ROW_ID ][ col ];
	}
	
	public int getItemSecondSkill( int col )
	{
		return values[ ROW_PARENT ][ col ];
	}
	
	public int getItemStars( int col )
	{
		return values[ ROW_CHILD ][ col ];
	}
	
	public int getItemAttack( int col )
	{
		return values[ COL_4 ][ col ];
	}
	
	public int getItemCrit( int col )
	{
		return values[ COL_6 ][ col ];
	}
	
	public int getItemDefense( int col )
	{
		return values[ COL_5 ][ col ];
	}
	
	public int getItemLuck( int col )
	{
		return values[ COL_7 ][ col ];
	}
	
	public int getValueSkill( int col )
	{
		return values[ ROW_SKILL ][ col ];
	}
	
	public int getValueLevel( int col )
	{
		return values[ ROW_LEVEL ][ col ];
	}
	
	public int getItemPrice( int col )
	{
		return values[ ROW_TYPE_A ][ col ];
	}
	
	public int getItemIconFrame( int col )
	{
		return values[ ROW_TYPE_B ][ col ];
	}
	
	/**
	 * COL_8 is 8, so this reads row 8, and the next three getters read rows 9, 10 and 11.
	 */
	public int getItemHp( int col )
	{
		return values[ COL_8 ][ col ];
	}
	
	public int getItemMp( int col )
	{
		return values[ COL_8 + 1 ][ col ];
	}
	
	public int getValue10( int col )
	{
		return values[ COL_8 + 2 ][ col ];
	}
	
	public int getValue11( int col )
	{
		return values[ COL_8 + 3 ][ col ];
	}
	
	/**
	 * Returns the first column whose KIND_ROW cell is KIND_FORGE_MATERIAL and whose ROW_ID cell
	 * equals id, or -1. Entries of other kinds with a matching id are skipped.
	 */
	public int findIndex( int id )
	{
		for( int i = 0; i < values[ KIND_ROW ].length; ++i )
		{
			if( ( values[ KIND_ROW ][ i ] == KIND_FORGE_MATERIAL ) && ( values[ ROW_ID ][ i ] == id ) )
			{
				return i;
			}
		}
		
		return -1;
	}
	
	
	/**
	 * Same steps as loadChenghao, writing into skillValues, skillStrings and skillFlags.
	 */
	public void loadSkills()
	{
		int rowCount = 0;
		InputStream file = getClass().getResourceAsStream( new StringBuffer().append( jinengPath ).append( ".list" ).toString() );
		DataInputStream inputStream = new DataInputStream( file );
		
		try
		{
			byte rows = inputStream.readByte();
			byte[] rowTypes = new byte[ rows ];
			inputStream.readFully( rowTypes );
			
			skillFlags = new int[ rowTypes.length ];
			byte columns = inputStream.readByte();
			
			skillValues = new int[ rowTypes.length ][ columns ];
			
			for( int i = 0; i < rowTypes.length; ++i )
			{
				skillFlags[ i ] = -1;
				
				if( rowTypes[ i ] == KIND_MARK )
				{
					skillFlags[ i ] = ROW_FLAG | rowCount;
					++rowCount;
				}
			}
			
			if( rowCount != 0 )
			{
				skillStrings = new String[ rowCount ][];
			}
			
			for( int i = 0; i < rowCount; ++i )
			{
				skillStrings[ i ] = new String[ skillValues[ 0 ].length ];
			}
			
			int row = 0;
			
			for( int i = 0; i < skillValues[ 0 ].length; ++i )
			{
				for( int j = 0; j < rowTypes.length; ++j )
				{
					if( rowTypes[ j ] == STRING_ROW_B || rowTypes[ j ] == KIND_SHORT )
					{
						skillValues[ j ][ i ] = inputStream.readShort();
					}
					else
					{
						int size = inputStream.readByte();
						
						if( size < 0 )
						{
							size += 256;
						}
						
						byte[] bytes = new byte[ size ];
						inputStream.readFully( bytes );
								
						String s = new String( bytes, "UTF-8" );
						skillStrings[ row ][ i ] = s;
						++row;
					}
				}
				
				row = 0;
			}
		}
		catch( IOException e )
		{
			GameCore.showFatalMessage( e.toString() );
		}
				
		try
		{
			inputStream.close();
			file.close();
		}
		catch( IOException e )
		{
			GameCore.showFatalMessage( e.toString() );
		}
	}
	
	/**
	 * Turns string rows 1 and 2 of the skill file into slots through skillFlags, the same way
	 * getString does.
	 */
	public String getSkillString( int col )
	{
		return skillStrings[ skillFlags[ SKILL_STRING_ROW ] ^ ROW_FLAG ][ col ];
	}
	
	public String getSkillStringAlt( int col )
	{
		return skillStrings[ skillFlags[ SKILL_STRING_ALT_ROW ] ^ ROW_FLAG ][ col ];
	}
	
	/**
	 * SKILL_VALUE_COL is used as a row number: row 3 of the skill table.
	 */
	public int getSkillValue( int col )
	{
		return skillValues[ SKILL_VALUE_COL ][ col ];
	}
	
	
	/**
	 * Same steps as loadChenghao, writing into the quest arrays.
	 */
	public void loadQuests()
	{
		int rowCount = 0;
		InputStream file = getClass().getResourceAsStream( new StringBuffer().append( renwuPath ).append( ".list" ).toString() );
		DataInputStream inputStream = new DataInputStream( file );
		
		try
		{
			byte rows = inputStream.readByte();
			byte[] rowTypes = new byte[ rows ];
			inputStream.readFully( rowTypes );

			questFlags = new int[ rowTypes.length ];
			byte columns = inputStream.readByte();
			
			questValues = new int[ rowTypes.length ][ columns ];

			for( int i = 0; i < rowTypes.length; ++i )
			{
				questFlags[ i ] = -1;
				
				if( rowTypes[ i ] == KIND_MARK )
				{
					questFlags[ i ] = ROW_FLAG | rowCount;
					++rowCount;
				}
			}
			
			if( rowCount != 0 )
			{
				questStrings = new String[ rowCount ][];
			}
			
			for( int i = 0; i < rowCount; ++i )
			{
				questStrings[ i ] = new String[ questValues[ 0 ].length ];
			}
			
			int row = 0;
			
			for( int i = 0; i < questValues[ 0 ].length; ++i )
			{
				for( int j = 0; j < rowTypes.length; ++j )
				{
					if( rowTypes[ j ] == STRING_ROW_B || rowTypes[ j ] == KIND_SHORT )
					{
						questValues[ j ][ i ] = inputStream.readShort();
					}
					else
					{
						int size = inputStream.readByte();
						
						if( size < 0 )
						{
							size += 256;
						}
						
						byte[] bytes = new byte[ size ];
						inputStream.readFully( bytes );
								
						String s = new String( bytes, "UTF-8" );
						questStrings[ row ][ i ] = s;
						++row;
					}
				}
				
				row = 0;
			}
		}
		catch( IOException e )
		{
			GameCore.showFatalMessage( e.toString() );
		}
				
		try
		{
			inputStream.close();
			file.close();
		}
		catch( IOException e )
		{
			GameCore.showFatalMessage( e.toString() );
		}
	}
	
	/**
	 * The quest getters each read one fixed row of questValues, named by a QUEST_COL_ constant,
	 * for entry col.
	 */
	public int getQuestKind( int col )
	{
		return questValues[ QUEST_COL_4 ][ col ];
	}
	
	public int getQuestTarget( int col )
	{
		return questValues[ QUEST_COL_5 ][ col ];
	}
	
	public int getQuestCount( int col )
	{
		return questValues[ QUEST_COL_6 ][ col ];
	}
	
	/**
	 * Uses COL_7, a main-table constant, as the row number, so it reads row 7 of the quest table.
	 */
	public int getQuestWeaponKind( int col )
	{
		return questValues[ COL_7 ][ col ];
	}
	
	/**
	 * Rows 1 and 3 of the quest file must be KIND_MARK rows for these lookups to find a slot.
	 */
	public String getQuestString( int col )
	{
		return questStrings[ questFlags[ QUEST_STRING_ROW ] ^ ROW_FLAG ][ col ];
	}
	
	public String getQuestStringAlt( int col )
	{
		return questStrings[ questFlags[ QUEST_STRING_ALT_ROW ] ^ ROW_FLAG ][ col ];
	}
	
	public int getQuestLevel( int col )
	{
		return questValues[ QUEST_COL_2 ][ col ];
	}
	
	public int getQuestRewardItem( int col )
	{
		return questValues[ QUEST_COL_13 ][ col ];
	}
	
	public int getQuestRewardCount( int col )
	{
		return questValues[ QUEST_COL_14 ][ col ];
	}
	
	public int getQuestGold( int col )
	{
		return questValues[ QUEST_COL_11 ][ col ];
	}
	
	public int getQuestExp( int col )
	{
		return questValues[ QUEST_COL_12 ][ col ];
	}
	
	/**
	 * Same steps as loadChenghao, writing into the achievement arrays.
	 */
	public void loadAchievements()
	{
		int rowCount = 0;
		InputStream file = getClass().getResourceAsStream( new StringBuffer().append( chengjiuPath ).append( ".list" ).toString() );
		DataInputStream inputStream = new DataInputStream( file );
		
		try
		{
			byte rows = inputStream.readByte();
			byte[] rowTypes = new byte[ rows ];
			inputStream.readFully( rowTypes );

			achievementFlags = new int[ rowTypes.length ];
			byte columns = inputStream.readByte();
			
			achievementValues = new int[ rowTypes.length ][ columns ];

			for( int i = 0; i < rowTypes.length; ++i )
			{
				achievementFlags[ i ] = -1;
				
				if( rowTypes[ i ] == KIND_MARK )
				{
					achievementFlags[ i ] = ROW_FLAG | rowCount;
					++rowCount;
				}
			}
			
			if( rowCount != 0 )
			{
				achievementStrings = new String[ rowCount ][];
			}
			
			for( int i = 0; i < rowCount; ++i )
			{
				achievementStrings[ i ] = new String[ achievementValues[ 0 ].length ];
			}
			
			int row = 0;
			
			for( int i = 0; i < achievementValues[ 0 ].length; ++i )
			{
				for( int j = 0; j < rowTypes.length; ++j )
				{
					if( rowTypes[ j ] == STRING_ROW_B || rowTypes[ j ] == KIND_SHORT )
					{
						achievementValues[ j ][ i ] = inputStream.readShort();
					}
					else
					{
						int size = inputStream.readByte();
						
						if( size < 0 )
						{
							size += 256;
						}
						
						byte[] bytes = new byte[ size ];
						inputStream.readFully( bytes );
								
						String s = new String( bytes, "UTF-8" );
						achievementStrings[ row ][ i ] = s;
						++row;
					}
				}
				
				row = 0;
			}
		}
		catch( IOException e )
		{
			GameCore.showFatalMessage( e.toString() );
		}
				
		try
		{
			inputStream.close();
			file.close();
		}
		catch( IOException e )
		{
			GameCore.showFatalMessage( e.toString() );
		}
	}
	
	/**
	 * ACH_STRING_ROW is 4 and ACH_STRING_ALT_ROW is 1; both must be string rows in the achievement
	 * file.
	 */
	public String getAchievementString( int col )
	{
		return achievementStrings[ achievementFlags[ ACH_STRING_ROW ] ^ ROW_FLAG ][ col ];
	}
	
	public String getAchievementStringAlt( int col )
	{
		return achievementStrings[ achievementFlags[ ACH_STRING_ALT_ROW ] ^ ROW_FLAG ][ col ];
	}
	
	/**
	 * Gold, experience and title come from rows 5, 6 and 7 of the achievement table.
	 */
	public int getAchievementGold( int col )
	{
		return achievementValues[ ACH_COL_5 ][ col ];
	}
	
	public int getAchievementExp( int col )
	{
		return achievementValues[ ACH_COL_6 ][ col ];
	}
	
	public int getAchievementTitle( int col )
	{
		return achievementValues[ ACH_COL_7 ][ col ];
	}
}
