/*
 * Keeps static tables that group tile ids, plus the map bytes for some ids, and gives static
 * predicates that test a Tile's tileId or a raw id against those tables. loadTables fills every
 * table except spareIds before any predicate is used, and releaseAll or releaseSome drop them
 * again. Unsorted tables are scanned linearly, ascending ones go to MathUtil.binarySearchShorts,
 * isMappedTile runs its own binary search, and isHighTile is a plain range test. isPassable,
 * isFallThrough, isGap and isGround combine these tests into collision answers. All tables are
 * static and shared by every caller; a Tile instance holds only its id and position.
 */
package app.game;

import app.core.AssetReader;
import game.MathUtil;
import game.Point3;
import java.io.IOException;

public class Tile {
	
	/*
	  
	  These are one dimensional arrays that hold tile ID's in different groups,
	  so tiles can be classified for rendering or collision detection by their Id.
	  The tileId instance field holds the id of a single tile.
	  
	    -None of these arrays uses tileId 0
	  	-sortedMapIds is sorted, as needed for binary searches.
	  	-tileMaps holds the map data of each id in sortedMapIds at the same index.
	  */
	
	
	/**Map data of the tiles, at the same index as their id in sortedMapIds.*/
	public static byte[][] tileMaps;
	
	
	/**Sorted tile ID's that have map data.*/
	public static int[] sortedMapIds;
	
	public static short[] spareIds;
	
	/**
	 * Ascending, as the search in isId4Tile needs.
	 */
	public static short[] ids4; 
	
	/**
	 * Ascending ids 42 apart, from 1 to 253.
	 */
	public static short[] stripeIds;
	
	/**
	 * Ascending, searched by isEdgeId and isEdgeTile.
	 */
	public static short[] edgeIds;
	
	/**
	 * Ascending, searched by isWallId.
	 */
	public static short[] wallIds;
	
	/**
	 * Ascending, searched by isCoastTile.
	 */
	public static short[] coastIds;
	
	/**
	 * Ascending, searched by isShoreTile.
	 */
	public static short[] shoreIds;
	
	/**
	 * Ascending, searched by isRidgeTile; isRidgeId uses bridgeIds instead.
	 */
	public static short[] ridgeIds;
	
	/**
	 * Ascending, searched by isValleyTile; isValleyId uses towerIds instead.
	 */
	public static short[] valleyIds;
	
	public static short[] bridgeIds;
	
	public static short[] towerIds;
	
	public static short[] gateIds;
	
	public static short[] doorIds; 
	
	public static short[] specialIds;
	
	public static short[] slabIds;
	
	
	public static short[] pillarIds;
	
	public static short[] archIds;
	
	public static short[] altIds;
	
	public static short[] blockedIds;
	
	public static short[] ceilingIds;
	
	public static short[] floorIds;
	
	public static short[] roofIds;
	
	/**WaterTiles*/
	public static short[] waterIds;
	
	public static short[] sandIds;
	
	/*Fields*/
	
	/**TileType*/
	public int tileId;
	/**Position of the tile instance*/
	public Point3 position = new Point3(0.0f,0.0f);
	
	/**Constructor*/
	public Tile(){}
		
	/*Methods*/
	
	/**Releases all static resources*/
	public static void releaseAll(){
		// Clears every static table, so table-backed predicates throw NullPointerException until
		// loadTables runs again; isHighTile and isGap on null still work.
		tileMaps = null;
		sortedMapIds = null;
		spareIds = null;
		ids4 = null;
		stripeIds = null;
		edgeIds = null;
		wallIds= null;
		coastIds= null;
		shoreIds= null;
		ridgeIds= null;
		valleyIds = null;
		bridgeIds = null;
		towerIds = null;
		pillarIds = null;
		roofIds = null;
		floorIds = null;
		ceilingIds = null;
		waterIds = null;
		sandIds= null;
		gateIds = null;
		doorIds = null;
		specialIds = null;
		slabIds = null;	
		archIds = null;
		altIds = null;
		blockedIds = null;
	}
	
	public static void releaseSome(){
		// Keeps bridgeIds, towerIds, gateIds, specialIds, blockedIds, waterIds, sandIds, altIds
		// and ceilingIds, so the predicates that read those still answer. doorIds is cleared, so
		// isDoorTile, and isPassable once it reaches isDoorTile, throw until loadTables runs
		// again.
		tileMaps = null;
		sortedMapIds = null;
		spareIds = null;
		ids4 = null;
		stripeIds = null;
		edgeIds = null;
		wallIds= null;
		coastIds= null;
		shoreIds= null;
		ridgeIds= null;
		valleyIds = null;
		
		doorIds = null;
		
		slabIds = null;	
		
		pillarIds = null;
		archIds = null;
		roofIds = null;
		floorIds = null;
		

	}
	
	/**Loads the static id tables and the tile map data*/
	public static void loadTables() throws IOException{
	
		// The id tables are all assigned before the map reads below, so if a read throws
		// IOException they stay loaded while tileMaps is only partly filled.
		blockedIds = new short[]{2,3,18,19,20,21,24,44,45,60,61,62,63,66,86,87,102,103,104,105,108,
				128,129,144,145,146,147,150,170,171,186,187,188,189,192,212,213,228,229,230,
				231,234,254,255,270,271,272,273,276,295,296,297,298,299,300,301,302,303,304,
				305,306,307,308,309,310,311,312,313,314,315,334,335,336,338,339,344,345,346,
				347,348,349,350,351,352,353,354,355,356,357,359,366,367,368,369,370,371,376,
				377,388,389,390,403,404,405,406,423,424,425,426,427,428,434,435,436,437,438,
				439,338,339,344,345,346,347,348,349,350,351,352,353,354,355,356,357,359,366,
				367,368,369,370,371,376,377,388,389,390,403,404,405,406,423,424,425,426,427,
				428,434,435,436,437,438,439,443,444,449,450,451,452,453,454,455,456,457,458,
				459,460,461,462,464,471,472,473,474,475,476,481,482,493,494,495,508,509,510,
				511,528,529,530,531,532,533,539,540,541,542,543,544,548,549,554,555,556,557,
				558,559,560,561,562,563,564,565,566,567,569,576,577,578,579,580,581,586,587,
				598,599,600,613,614,615,616,633,634,635,636,637,638,644,645,646,647,648,649,
				653,654,659,660,661,662,663,664,665,666,667,668,669,670,671,672,674,681,682,
				683,684,685,686,691,692,703,704,705,718,719,720,721,738,739,740,741,742,743,
				749,750,751,752,753,754,758,759,764,765,766,767,768,769,770,771,772,773,774,
				775,776,777,779,786,787,788,789,790,791,796,797,808,809,810,823,824,825,826,
				843,844,845,846,847,848,854,855,856,857,858,859,863,864,869,870,871,872,873,
				874,875,876,877,878,879,880,881,882,884,891,892,893,894,895,896,901,902,913,
				914,915,928,929,930,931,948,949,950,951,952,953,959,960,961,962,963,964,968,
				969,974,975,976,977,978,979,980,981,982,983,984,985,986,987,989,996,997,998,
				999,1000,1001,1006,1007,1018,1019,1020,1033,1034,1035,1036,1053,1054,1055,1056,
				1057,1058,1064,1065,1066,1067,1068,1069};
		
		ids4 = new short[]{4,8,13,17,25,26,30,37,41,42,46,50,55,59,67,68,72,79,83,84,88,92,97,101,
				109,110,114,121,125,126,130,134,139,143,151,152,156,163,167,168,172,176,181,185,
				193,194,198,205,209,210,214,218,223,227,235,236,240,247,251,252,256,260,265,269,
				277,278,282,289,293,294,316,317,318,319,320,321,322,323,324,325,326,327,328,329,
				330,331,332,333	};
		
			
		edgeIds =  new short[]{5,6,7,9,10,27,28,29,31,32,33,47,48,49,51,52,69,70,71,73,74,75,
				89,90,91,93,94,111,112,113,115,116,117,131,132,133,135,136,153,154,155,157,158,
				159,173,174,175,177,178,195,196,197,199,200,201,215,216,217,219,220,237,238,239,
				241,242,243,257,258,259,261,262,279,280,281,283,284,285};

		wallIds = new short[]{11,12,14,15,16,34,35,36,38,39,40,53,54,56,57,58,76,77,78,80,81,
				82,95,96,98,99,100,118,119,120,122,123,124,137,138,140,141,142,160,161,
				162,164,165,166,179,180,182,183,184,202,203,204,206,207,208,221,222,224,
				225,226,244,245,246,248,249,250,263,264,266,267,268,286,287,288,290,291,
				292};
		
		stripeIds = new short[]{1,43,85,127,169,211,253};
		
		coastIds = new short[]{11,12,13,14,15,16,17,53,54,55,56,57,58,59,95,96,97,98,99,100,
				101,137,138,139,140,141,142,143,179,180,181,182,183,184,185,
				221,222,223,224,225,226,227,263,264,265,266,267,268,269};
		
		shoreIds = new short[]{34,35,36,37,38,39,40,41,42,76,77,78,79,80,81,82,83,84,118,119,
				120,121,122,123,124,125,126,160,161,162,163,164,165,166,167,
				168,202,203,204,205,206,207,208,209,210,244,245,246,247,248,
				249,250,251,252,286,287,288,289,290,291,292,293,294};
		
		ridgeIds =  new short[]{25,26,27,28,29,30,31,32,33,67,68,69,70,71,72,73,74,75,
				109,110,111,112,113,114,115,116,117,151,152,153,154,155,156,
				157,158,159,193,194,195,196,197,198,199,200,201,235,236,237,
				238,239,240,241,242,243,277,278,279,280,281,282,283,284,285};
		
		valleyIds = new short[]{4,5,6,7,8,9,10,46,47,48,49,50,51,52,88,89,90,91,92,93,94,
				130,131,132,133,134,135,136,172,173,174,175,176,177,178,214,
				215,216,217,218,219,220,256,257,258,259,260,261,262};
		
		// Seven ids each, 105 apart, all inside the 337 to 1071 range that isHighTile counts as
		// high.
		bridgeIds =  new short[]{337,442,547,652,757,862,967};
		towerIds =  new short[]{358,463,568,673,778,883,988};
		gateIds = new short[]{379,484,589,694,799,904,1009};
		
		sandIds = new short[]{9,32,51,74,93,116,135,158,177,200,219,242,261,284};
		// Each alt id is one above the sand id at the same index, for example 9 and 10.
		altIds  = new short[]{10,33,52,75,94,117,136,159,178,201,220,243,262,285};
		
		pillarIds = new short[]{22,64,106,148,190,232,274};
		
		// Holds every floorIds and ceilingIds entry in pairs, floor id first, for example 23 then
		// 2.
		archIds = new short[]{23,2,65,44,107,86,149,128,191,170,233,212,275,254};
		
		ceilingIds = new short[]{2,44,86,128,170,212,254};
		
		floorIds = new short[]{23,65,107,149,191,233,275};
		
		roofIds = new short[]{3,24,45,66,87,108,129,150,171,192,213,234,255,276};
		
		// Unsorted and holds ids above 1071 such as 2007, so isDoorTile scans it linearly.
		doorIds = new short[]{105,2007,186,21,144,20,63,19,104,18,61,2016,187,229,
				301,302,304,306,308,307,305,303,
				189,2017,2018,62,2020,2021,2022,230,145,
				188,146,147,60,2026,2027,231,271};

		// Unsorted, and each entry is also in doorIds.
		specialIds = new short[]{302,304,306,308,307,305,303};

		// Unsorted, and each entry is also in doorIds.
		slabIds = new short[]{105,2007,186,21,144,63,19,104,18,61,2016,
				2017,2018,62,2020,2021,2022,145,146,147,2026,2027,271};
		
		// Unsorted and holds 314 twice; the linear scans in isWaterId and isWaterTile ignore both
		// order and repeats.
		waterIds = new short[]{296,295,297,299,300,315,314,314,313,312,309,310,311,273,336};
		
		// Must stay ascending for the binary search in isMappedTile. The 154 entries form seven
		// runs of 22, and each run is the one before plus 42, for example 5..40, then 47..82.
		sortedMapIds  = new int[]{5,6,7,9,10,11,12,14,15,16,27,28,29,31,32,33,34,35,36,38,39,40,
				47,48,49,51,52,53,54,56,57,58,69,70,71,73,74,75,76,77,78,80,81,82,89,90,91,
				93,94,95,96,98,99,100,111,112,113,115,116,117,118,119,120,122,123,124,131,
				132,133,135,136,137,138,140,141,142,153,154,155,157,158,159,160,161,162,164,
				165,166,173,174,175,177,178,179,180,182,183,184,195,196,197,199,200,201,202,
				203,204,206,207,208,215,216,217,219,220,221,222,224,225,226,237,238,239,241,
				242,243,244,245,246,248,249,250,257,258,259,261,262,263,264,266,267,268,279,
				280,281,283,284,285,286,287,288,290,291,292};
	
		// One slot per entry of sortedMapIds, so slot i holds the data of sortedMapIds[i].
		tileMaps = new byte[sortedMapIds.length][];
		
		// Only slots 0 to 21 are read from files, each named by its id; slot 3 is id 9, which is
		// sortedMapIds[3].
		tileMaps[0] = AssetReader.readByteArray("/Maps/tile5.map"); 
		tileMaps[1] = AssetReader.readByteArray("/Maps/tile6.map"); 
		tileMaps[2] = AssetReader.readByteArray("/Maps/tile7.map"); 
		tileMaps[3] = AssetReader.readByteArray("/Maps/tile9.map"); 
		tileMaps[4] = AssetReader.readByteArray("/Maps/tile10.map"); 
		tileMaps[5] = AssetReader.readByteArray("/Maps/tile11.map"); 
		tileMaps[6] = AssetReader.readByteArray("/Maps/tile12.map"); 
		tileMaps[7] = AssetReader.readByteArray("/Maps/tile14.map"); 
		tileMaps[8] = AssetReader.readByteArray("/Maps/tile15.map");  
		tileMaps[9] = AssetReader.readByteArray("/Maps/tile16.map"); 
		tileMaps[10] = AssetReader.readByteArray("/Maps/tile27.map"); 
		tileMaps[11] = AssetReader.readByteArray("/Maps/tile28.map"); 
		tileMaps[12] = AssetReader.readByteArray("/Maps/tile29.map"); 
		tileMaps[13] = AssetReader.readByteArray("/Maps/tile31.map"); 
		tileMaps[14] = AssetReader.readByteArray("/Maps/tile32.map"); 
		tileMaps[15] = AssetReader.readByteArray("/Maps/tile33.map"); 
		tileMaps[16] = AssetReader.readByteArray("/Maps/tile34.map"); 
		tileMaps[17] = AssetReader.readByteArray("/Maps/tile35.map"); 
		tileMaps[18] = AssetReader.readByteArray("/Maps/tile36.map"); 
		tileMaps[19] = AssetReader.readByteArray("/Maps/tile38.map"); 
		tileMaps[20] = AssetReader.readByteArray("/Maps/tile39.map"); 
		tileMaps[21] = AssetReader.readByteArray("/Maps/tile40.map"); 
		
		//Ids that are 42 apart share the same map data
		tileMaps[132] = tileMaps[110] = tileMaps[88] = tileMaps[66] = tileMaps[44] = tileMaps[22]  = tileMaps[0];	
		// Chained assignment runs right to left, so each slot in a row holds the same array
		// reference, and writing into one id's bytes changes all seven. Example: id 48 sits at
		// index 23 and id 90 at index 45, and both get the tile6.map array from slot 1.
		tileMaps[133] = tileMaps[111] = tileMaps[89] = tileMaps[67] = tileMaps[45] = tileMaps[23]  = tileMaps[1];	
		tileMaps[134] = tileMaps[112] = tileMaps[90] = tileMaps[68] = tileMaps[46] = tileMaps[24]  = tileMaps[2];	
		tileMaps[135] = tileMaps[113] = tileMaps[91] = tileMaps[69] = tileMaps[47] = tileMaps[25]  = tileMaps[3];	
		tileMaps[136] = tileMaps[114] = tileMaps[92] = tileMaps[70] = tileMaps[48] = tileMaps[26]  = tileMaps[4];	
		tileMaps[137] = tileMaps[115] = tileMaps[93] = tileMaps[71] = tileMaps[49] = tileMaps[27]  = tileMaps[5];	
		tileMaps[138] = tileMaps[116] = tileMaps[94] = tileMaps[72] = tileMaps[50] = tileMaps[28]  = tileMaps[6];	
		tileMaps[139] = tileMaps[117] = tileMaps[95] = tileMaps[73] = tileMaps[51] = tileMaps[29]  = tileMaps[7];	
		tileMaps[140] = tileMaps[118] = tileMaps[96] = tileMaps[74] = tileMaps[52] = tileMaps[30]  = tileMaps[8];	
		tileMaps[141] = tileMaps[119] = tileMaps[97] = tileMaps[75] = tileMaps[53] = tileMaps[31]  = tileMaps[9];	
		tileMaps[142] = tileMaps[120] = tileMaps[98] = tileMaps[76] = tileMaps[54] = tileMaps[32]  = tileMaps[10];	
		tileMaps[143] = tileMaps[121] = tileMaps[99] = tileMaps[77] = tileMaps[55] = tileMaps[33]  = tileMaps[11];	
		tileMaps[144] = tileMaps[122] = tileMaps[100] = tileMaps[78] = tileMaps[56] = tileMaps[34]  = tileMaps[12];	
		tileMaps[145] = tileMaps[123] = tileMaps[101] = tileMaps[79] = tileMaps[57] = tileMaps[35]  = tileMaps[13];	
		tileMaps[146] = tileMaps[124] = tileMaps[102] = tileMaps[80] = tileMaps[58] = tileMaps[36]  = tileMaps[14];
		tileMaps[147] = tileMaps[125] = tileMaps[103] = tileMaps[81] = tileMaps[59] = tileMaps[37]  = tileMaps[15];
		tileMaps[148] = tileMaps[126] = tileMaps[104] = tileMaps[82] = tileMaps[60] = tileMaps[38]  = tileMaps[16];
		tileMaps[149] = tileMaps[127] = tileMaps[105] = tileMaps[83] = tileMaps[61] = tileMaps[39]  = tileMaps[17];
		tileMaps[150] = tileMaps[128] = tileMaps[106] = tileMaps[84] = tileMaps[62] = tileMaps[40]  = tileMaps[18];	
		tileMaps[151] = tileMaps[129] = tileMaps[107] = tileMaps[85] = tileMaps[63] = tileMaps[41]  = tileMaps[19];	
		tileMaps[152] = tileMaps[130] = tileMaps[108] = tileMaps[86] = tileMaps[64] = tileMaps[42]  = tileMaps[20];	
		tileMaps[153] = tileMaps[131] = tileMaps[109] = tileMaps[87] = tileMaps[65] = tileMaps[43]  = tileMaps[21];	
	
	}
	
	
	/**
	 * Linear scan, since specialIds is unsorted; a null tile gives false.
	 */
	public static boolean isSpecialTile(Tile tile){
		if(tile == null) return false;
		for(int a = 0; a < specialIds.length; a++)
			if(tile.tileId == specialIds[a])
				return true;
		return false;
	}

	/**
	 * A range test with no table, so it works before loadTables. Both bounds are inclusive: 336
	 * gives false, 337 and 1071 give true, and door id 2007 gives false.
	 */
	public static boolean isHighTile(Tile tile){
		if(tile == null) return false;
		if(tile.tileId >= 337 && tile.tileId <= 1071)
			return true;
		return false;		
	}
	
	public static boolean isWallId(int id){
		// Needs loadTables to have run.
		return MathUtil.binarySearchShorts(wallIds, id);
	}
	
	/**
	 * No null check, so a null tile throws NullPointerException.
	 */
	public static boolean isAltTile(Tile tile){
		for(int a = 0; a < altIds.length; a++) 
			if(tile.tileId == altIds[a])
				return true;
		return false;
	}
	
	public static boolean isStripeId(int id){
		// Needs loadTables to have run.
		return MathUtil.binarySearchShorts(stripeIds, id);
	}
	
	public static boolean isStripeTile(Tile tile){
		// A null tile throws NullPointerException on tileId.
		return MathUtil.binarySearchShorts(stripeIds, tile.tileId);
	}
	
	public static boolean isWaterId(int id){
		// Linear scan over the unsorted waterIds.
		for(int a = 0; a < waterIds.length; a++) 
			if(id == waterIds[a])
				return true;
		return false;
	}
	
	public static boolean isWaterTile(Tile tile){
		// Same test as isWaterId on the tile's id; a null tile throws.
		for(int a = 0; a < waterIds.length; a++) 
			if(tile.tileId == waterIds[a])
				return true;
		return false;
	}
	
public static boolean isRidgeId(int id){
		// Scans bridgeIds, so it is true only for the seven ids 337 to 967 listed there.
		for(int a = 0; a < bridgeIds.length; a++) 
			if(id == bridgeIds[a])
				return true;
		return false;
	}
	
	public static boolean isValleyId(int id){
		// Scans towerIds, so it is true only for the seven ids 358 to 988 listed there.
		for(int a = 0; a < towerIds.length; a++) 
			if(id == towerIds[a])
				return true;
		return false;
	}
	
	public static boolean isGateId(int id){
		// Linear scan over gateIds; true only for the seven ids 379 to 1009.
		for(int a = 0; a < gateIds.length; a++) 
			if(id == gateIds[a])
				return true;
		return false;
	}
	
	/**A null tile counts as passable.*/
	public static boolean isPassable(Tile tile){
		
		if(tile != null){
			// A tile is impassable only when its id is none of these seven, not a door or water
			// id, not in the high range and not accepted by GameConfig.isBoostCode. The cheap
			// comparisons come first, so for id 188 the && chain stops there and no table is read.
			// Example: id 11 passes every test, so it is impassable.
			if(tile.tileId != 188 && tile.tileId != 187 && tile.tileId != 229 && tile.tileId != 189 && 
					tile.tileId != 230 && tile.tileId != 231 && tile.tileId != 20 &&
					!isDoorTile(tile) && !isWaterTile(tile) && !isHighTile(tile) && !GameConfig.isBoostCode(tile.tileId))
				return false;
		}
		
		return true;
	}
	
	public static boolean isDoorTile(Tile tile){
		
		// Linear scan, since doorIds is unsorted; a null tile throws.
		for(int a = 0; a < doorIds.length; a++)
			if(tile.tileId == doorIds[a])
				return true;
		return false;
	}

	public static boolean isShoreTile(Tile tile){
		// A null tile throws NullPointerException on tileId.
		return MathUtil.binarySearchShorts(shoreIds, tile.tileId);
	}
	
	public static boolean isCoastTile(Tile tile){
		// A null tile throws NullPointerException on tileId.
		return MathUtil.binarySearchShorts(coastIds, tile.tileId);
	}
	
	public static boolean isId4Tile(Tile tile){
		// Null is an empty cell (TileMap.tileAt), as in isMappedTile.
		if(tile == null) return false;
		return MathUtil.binarySearchShorts(ids4, tile.tileId);
		
	}
	
	/**
	 * Searches the int table inline and reports only whether the id has map data, not its tileMaps
	 * index. Example: id 47 probes indices 76 (153), 37 (75), 18 (36), 27 (53), then 22, and
	 * matches.
	 */
	public static boolean isMappedTile(Tile tile){ 
		if(tile == null) return false;
		int min = 0;
		int max = sortedMapIds.length-1; 
		while (min <= max) { 
			// With at most 154 entries, min + max cannot overflow.
			int mid = (min + max) / 2;
			if (tile.tileId > sortedMapIds[mid])
		    	min = mid + 1; 
		    else if (tile.tileId < sortedMapIds[mid]) 
		    	max = mid - 1; 
			else
				return true;
		} 
		return false; 
	}
	
	public static boolean isRidgeTile(Tile tile){
		// A null tile throws NullPointerException on tileId.
		return MathUtil.binarySearchShorts(ridgeIds, tile.tileId);
	}
	
	public static boolean isValleyTile(Tile tile){
		// A null tile throws NullPointerException on tileId.
		return MathUtil.binarySearchShorts(valleyIds, tile.tileId);
		
	}
	
	public static boolean isEdgeId(int id){
		return MathUtil.binarySearchShorts(edgeIds, id);
	}
	
	public static boolean isEdgeTile(Tile tile){
		// A null tile throws NullPointerException on tileId.
		return MathUtil.binarySearchShorts(edgeIds, tile.tileId);
	}

	/**
	 * blockedIds holds ids without a collision surface (decoration, roofs and object markers).
	 * It is not sorted and holds duplicates, so it is scanned linearly. A null tile is no
	 * fall-through tile.
	 */
	public static boolean isFallThrough(Tile tile){
		if(tile == null) return false;
		// The scan stops at the first match, so the repeated entries only cost time.
		for(int a = 0; a < blockedIds.length; a++)
			if(tile.tileId == blockedIds[a])
				return true;
		return false;
	}

	/** A gap has no surface to land on: an empty cell or a fall-through tile. */
	public static boolean isGap(Tile tile){
		// Example: id 2 is in blockedIds, so it is a gap, and so is a null cell.
		return tile == null || isFallThrough(tile);
	}

	/** Flat solid ground: a tile that is neither passable nor fall-through. */
	public static boolean isGround(Tile tile){
		// Example: id 11 is impassable and not in blockedIds, so it is ground; id 2 is impassable
		// but falls through, so it is not.
		return tile != null && !isPassable(tile) && !isFallThrough(tile);
	}

	@Override
	public String toString() {
		// Reads position.x and position.y directly, so position must not be null.
		return "TileID :" + tileId + ", Position:" + position.x + "," + position.y;
	}
	
	


}
