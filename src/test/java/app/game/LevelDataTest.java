/*
 * Reads the shipped level and slope files straight from disk through AssetReader and checks their
 * layout tile by tile. setUp finds the project's src/main/assets folder and replaces Gdx.files
 * with a proxy that resolves every path under that folder. Both Gdx.files.internal and AssetReader
 * then read real files without a running app. read combines a level's .size pair with its .txt
 * grid, and the tests check fixed rows of that grid for given tile ids.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.core.AssetReader;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import java.io.File;
import java.lang.reflect.Proxy;
import org.junit.Before;
import org.junit.Test;

/**
 * The level data in src/main/assets reads through the project's own readers the way the play
 * screen reads it: Levels/&lt;n&gt;.size gives columns and rows, Levels/&lt;n&gt;.txt the tile ids
 * (AssetReader.readShortGrid, as TileMap.loadMap), Maps/tile&lt;id&gt;.map the slope height maps
 * (AssetReader.readByteArray, as Tile.loadTables).
 */
public class LevelDataTest {
    private File assets;

    @Before
    public void setUp() {
        File dir = new File(".").getAbsoluteFile();
        // Climbing through parent folders lets the test run from the project folder or from any
        // folder below it.
        while (!new File(dir, "src/main/assets").isDirectory()) {
            dir = dir.getParentFile();
        }
        assets = new File(dir, "src/main/assets");
        // Any Files method returning a FileHandle treats args[0] as a path relative to assets;
        // every other method answers null.
        Gdx.files = (Files) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Files.class},
                (proxy, method, args) -> method.getReturnType() == FileHandle.class
                        ? new FileHandle(new File(assets, (String) args[0])) : null);
    }

    private short[][] read(String name) throws Exception {
        // The .size file holds "columns,rows", passed in that order; the grid comes back indexed
        // [row][column], so tiles.length is the row count.
        String[] size = Gdx.files.internal("Levels/" + name + ".size").readString().trim().split(",");
        return AssetReader.readShortGrid("/Levels/" + name + ".txt", Integer.parseInt(size[0]), Integer.parseInt(size[1]));
    }

    @Test
    public void careerTrackHasGroundCoinsACheckpointAndOneFinish() throws Exception {
        short[][] tiles = read("career");
        assertEquals(12, tiles.length);
        int finishes = 0;
        int checkpoints = 0;
        int coins = 0;
        for (int c = 0; c < tiles[0].length; c++) {
            // Every column must have ground id 1 in row 10 and an empty top row 0.
            assertEquals("ground", 1, tiles[10][c]);
            assertEquals(0, tiles[0][c]);
            // Row 9, just above the ground, carries the finish id 189 and the checkpoint id 229;
            // coins, id 355, are counted in row 6.
            finishes += tiles[9][c] == 189 ? 1 : 0;
            checkpoints += tiles[9][c] == 229 ? 1 : 0;
            coins += tiles[6][c] == 355 ? 1 : 0;
        }
        assertEquals(1, finishes);
        assertEquals(1, checkpoints);
        assertTrue(coins > 5);
    }

    @Test
    public void survivalTrackHoldsTheThreeWallsAndFlatEnds() throws Exception {
        short[][] tiles = read("survival");
        int columns = tiles[0].length;
        boolean[] kinds = new boolean[3];
        for (int c = 0; c < columns; c++) {
            int id = tiles[9][c];
            // Ids 312 to 314 are the three wall kinds; kinds[id - 312] marks each one seen, so 313
            // sets kinds[1].
            if (id >= 312 && id <= 314) {
                kinds[id - 312] = true;
            }
        }
        assertTrue(kinds[0] && kinds[1] && kinds[2]);
        // GameScreen starts the track over two screens before its end: the start and the end
        // must both be open ground.
        for (int c = 0; c < 30; c++) {
            assertEquals(0, tiles[9][c]);
            assertEquals(0, tiles[9][columns - 1 - c]);
        }
    }

    @Test
    public void slopeHeightMapsSpanOneTile() throws Exception {
        int[] ids = {5, 6, 7, 9, 10, 11, 12, 14, 15, 16, 27, 28, 29, 31, 32, 33, 34, 35, 36, 38, 39, 40};
        for (int id : ids) {
            byte[] heights = AssetReader.readByteArray("/Maps/tile" + id + ".map");
            // Each map holds 64 height bytes, and its first byte must sit at one end of the range
            // 0 to 63.
            assertEquals(64, heights.length);
            assertTrue(heights[0] == 0 || heights[0] == 63);
        }
    }
}
