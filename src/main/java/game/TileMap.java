/*
 * Holds a level as a grid of short tile ids, along with a scroll offset in pixels, and draws the
 * part of the grid around the screen. Map size, tileSize and visited are static, so they are
 * shared by every instance and set by the latest constructor. Drawing also acts on marker ids the
 * first time a cell is drawn: it spawns objects or calls into GameScreen, then records the cell in
 * visited until clearVisited runs, as it does on each new lap or respawn. After loadMap,
 * placeCheckpoints and placeCoins rewrite cells by searching for surface columns and runs of free
 * ground. tileAt maps screen pixels to the cell under them.
 */
package game;

import app.game.Checkpoint;
import app.game.CheckpointObject;
import app.game.Game;
import app.game.GameAssets;
import app.game.GameConfig;
import app.game.GameScreen;
import app.game.LevelSettings;
import app.game.PlayerObject;
import app.game.Pickup;
import app.game.StartGate;
import app.game.Tile;
import app.core.AssetReader;
import app.core.Bitmap2;
import app.core.Log2;
import app.core.ObjectList;
import app.core.PlatformService;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import java.io.IOException;

public class TileMap {

    /**
     * Indexed as [row][column], that is [y][x]. Null until loadMap and after dispose.
     */
    public short[][]tiles;

    // Typically the level width and height
    public static int mapWidth, mapHeight;

    /**
     * Pixel offset of the view into the map. scroll clamps it, and loadMap resets it to zero.
     */
    public int scrollX, scrollY;

    /**
     * Set by loadMap to the map size in tiles times tileSize. Used for the scroll and tileAt
     * bounds.
     */
    public int pixelWidth, pixelHeight;

    public int MapColumn = 1071;

    public GameScreen game;

    //Remember Special Tiles with this Map
    public static boolean[][] visited;

    public static int tileSize;


    /**
     * A single Tile reused by every tileAt call. Each call overwrites its id and position, so
     * callers must copy what they need before calling again.
     */
    public Tile tileHit;

    /**
     * Allocates visited for the new size. tiles stays null until loadMap.
     */
    public TileMap(GameScreen game, int mapWidth, int mapHeight) {

        this.game = game;
        this.mapWidth = mapWidth;
        this.mapHeight = mapHeight;
        visited = new boolean[mapHeight][mapWidth];
        // tileSize depends only on screen height: 360 gives 36 px, 160 gives 12, and any other
        // height gives 64. Because the field is static, the last TileMap built sets it for all.
        if (GameManager.screenHeight == 360)
            tileSize = 36 ;
        else  if (GameManager.screenHeight == 160)
            tileSize = 12  ;
        else
            tileSize = 64;

        tileHit = new Tile();
    }

    /**
     * Converts spawn and exit pixel x to tile columns and picks the columns a third and two thirds
     * of the way. For example, start 10 and end 310 give delta 300, and checkpoints at
     * (int)(99+10)=109 and (int)(10+198)=208. findSurfacePoint may move sideways from those
     * columns. Id 229 is written four rows above the surface stripe, where drawTiles spawns a
     * Checkpoint when rewardClaimed is set.
     */
    public void placeCheckpoints(Point3 spawnPosition,Point3 exitSpawnPosition){

        Log2.printRaw("changeTileMapToIncludeCheckpoints start");
        int startXUnscaled = (int)(spawnPosition.x/tileSize);
        int endXUnscaled = (int)(exitSpawnPosition.x/tileSize);
         int deltaX = (endXUnscaled - startXUnscaled);
        int checkPointX1 = (int)(0.33f * deltaX + startXUnscaled);
        int checkPointX2 = (int)(startXUnscaled + deltaX * 0.66f);

        Point3 checkPoint1 = findSurfacePoint(checkPointX1);
        tiles[(int) checkPoint1.y - 4][(int) checkPoint1.x] = 229;
        Point3 checkPoint2 = findSurfacePoint(checkPointX2);
        tiles[(int) checkPoint2.y - 4][(int) checkPoint2.x] = 229;
        Log2.printRaw("changeTileMapToIncludeCheckpoints done");
    }

    /**
     * The search starts 10 columns right of the spawn tile and steps down from the row below the
     * spawn row until it reaches a stripe tile.
     */
    public void placeCoins(Point3 spawnPoint,Point3 exitPoint){
        Log2.printRaw("changeTileMapToIncludeCoins start");
        Point3 startPoint = new Point3(spawnPoint);
        int frontTilePositionYa = -999;
        int startX = (int)(startPoint.x/tileSize)+10;
        int startY = (int)(startPoint.y/tileSize);
        do{
            startY++;
            frontTilePositionYa = startY-1;
        }while(!(Tile.isStripeId(tiles[startY][startX])));

        // After this step, frontTilePositionYa equals the stripe row itself, so every stretch lies
        // on that row.
        frontTilePositionYa+=1;
        stretches = new ObjectList();
        int endTileX;
        FreeStretch firstStretch = new FreeStretch();
        firstStretch.startTileX =  startX+1;
        firstStretch.startTileY = frontTilePositionYa;

        // Each pass extends the current stretch to the right, stores it, then looks for the next
        // stretch from the column after its end. The loop ends when an end reaches the row's last
        // column (-999) or when findNextStretch finds nothing before the exit column.
        do{
            endTileX = findStretchEnd(firstStretch.startTileX,firstStretch.startTileY);
            if(endTileX ==-999){
                break;
            }
            firstStretch. endTileX =endTileX;
            firstStretch.endTileY =frontTilePositionYa;
            firstStretch.computeDist();
            stretches.add(firstStretch);

            firstStretch = findNextStretch(firstStretch. endTileX + 1,exitPoint);

        }while(firstStretch !=null);
        Log2.printRaw("a");
        // Split stretches long enough for more than one row of coins
        for (int index = 0; index < stretches.size(); index++) {
            final FreeStretch stretch = ((FreeStretch)stretches.get(index));
            // count is the number of 12-tile rows a stretch holds. For example, dist 30 gives
            // count 2, split into two parts of 15, while dist 20 gives count 1 and stays whole.
            // The appended parts are visited again later but never split, since each part is under
            // 24 tiles long.
            int count = stretch.getDist()/12;
            if(count>1) {
                ObjectList subStretches = splitStretch(stretch, count);
                // Removing at index and then decrementing index keeps the next entry from being
                // skipped.
                stretches.removeAt(index);
                index--;
                stretches.addAll(subStretches);
            }
        }
        // Drop stretches too short for coins
        for (int index = 0; index < stretches.size(); index++) {
            final FreeStretch stretch = ((FreeStretch)stretches.get(index));
           if(stretch.getDist() < 12){
               stretches.removeAt(index);
               index--;
            }
        }
        Log2.printRaw("b");
        // Keep 10 stretches, dropping the others at random
        int remaining = stretches.size()-10;
        ObjectList indexToRemoveList =  pickRandomIndices(stretches.size(),remaining);
        for (int index = 0; index <indexToRemoveList.size(); index++) {
            int indexToRemove = (int)indexToRemoveList.get(index);
            ((FreeStretch)stretches.get(indexToRemove)).removed=true;
        }
        // Indices are first only marked and then removed in a separate pass, so the picked indices
        // stay valid while marking.
        for(int index=0; index < stretches.size(); index++){
            if (((FreeStretch)stretches.get(index)).removed){
                stretches.removeAt(index);
                index--;
            }
        }
        // Place up to 5 coins on every second tile of each stretch
        for(int index=0; index < stretches.size(); index++) {
            FreeStretch stretch = (FreeStretch) stretches.get(index);
            // Coins go this many rows above the stretch row, using a random row offset from
            // randomIntRange(1,5) chosen once per stretch.
            int coinheight = PlatformService.randomIntRange(1,5);
            int coinNumber = 0;
            // Coins (id 355) start two columns into the stretch and go on every second column,
            // before the end column and at most five. For example, stretch 40..55 gets coins at
            // 42, 44, 46, 48 and 50.
            for (int x = stretch.startTileX+2 ; x < stretch.endTileX; x += 2) {
                tiles[stretch.startTileY - coinheight][x] = 355;
                coinNumber++;
                if(coinNumber>=5)
                    break;
            }

        }
        Log2.printRaw("c");
        Log2.printRaw("changeTileMapToIncludeCoins done");
    }
    /**
     * FreeStretch list left by placeCoins. It is null before the first call, and draw checks for
     * that.
     */
    public ObjectList stretches;

    /**
     * visited is static, so clearing it here also clears it for any other TileMap.
     */
    public void dispose() {
        visited = null;
        tiles = null;
        tileHit = null;
        game = null;
    }

    /**
     * The drawn area is 1.5 times the screen, scaled by the camera zoom. For example, width 640
     * gives widthBounds 960: at zoom 1, startX is 480-480-20=-20 with width 960, and at zoom 2 it
     * is 480-240-20=220 with width 480. The local mapWidth and mapHeight hide the static fields,
     * which is why drawTiles names TileMap.mapWidth explicitly.
     */
    public void draw(PolygonSpriteBatch spriteBatch, int screenWidth, int screenHeight) {
        int widthBounds = screenWidth + screenWidth/2;
        int heightBounds = screenHeight  + screenHeight/2;
        int startX =  (widthBounds /2) - (int)(widthBounds/ (GameScreen.cameraZoomX*2) )-20;
        int startY = (heightBounds /2) - (int)(heightBounds/ (GameScreen.cameraZoomX*2) )-20;
        int mapWidth = (int) (widthBounds / (GameScreen.cameraZoomX));
        int mapHeight = (int) (heightBounds / (GameScreen.cameraZoomX));
        drawTiles(spriteBatch, startX, startY, mapWidth, mapHeight);
        // Debug only: each stretch is drawn as a 5 px line in its own random color along its row.
        if(Log2.enabled) {
            for (int index = 0; stretches!=null &&  index < stretches.size(); index++) {
                FreeStretch freeStretch = (FreeStretch) stretches.get(index);

                Bitmap2.drawLine(spriteBatch, freeStretch.startTileX * tileSize - scrollX, freeStretch.startTileY * tileSize - scrollY,
                        freeStretch.endTileX * tileSize - scrollX, freeStretch.startTileY * tileSize - scrollY, 5, freeStretch.red, freeStretch.green, freeStretch.blue, freeStretch.alpha);

            }
        }
    }

    /**
     * rx and ry are screen pixel positions, stepped by tileSize, and mapX and mapY are the
     * matching grid indices.
     */
    public void drawTiles(PolygonSpriteBatch spriteBatch, int startX, int startY, int mapWidth, int mapHeight) {
        int pixelPaddingWidth = GameManager.screenHeight/4;
        //Never  make rx as float
        int firstRx = -scrollX%tileSize + startX/tileSize*tileSize; // pixel coords
        // When the grid is offset, an extra tile covers the partly visible column at the right.
        int maxRx = firstRx + mapWidth + (firstRx==0?0:tileSize); //Draw 1 more for good measure
        int mapX = scrollX/tileSize+startX/tileSize; // tile coords

        int ry = -scrollY%tileSize + startY/tileSize*tileSize; // pixel coords
        // screenHeight/4 of extra rows are drawn below, plus one tile when offset.
        int maxRy = ry + mapHeight + pixelPaddingWidth +(ry!=0?tileSize:0); //Draw 1 more for good measure
        int mapY = scrollY/tileSize+startY/tileSize; // tile coords

        try {
            while(ry < maxRy){

                int rx = firstRx;
                // mapX restarts for every row because the inner loop advances it.
                mapX = scrollX/tileSize+startX/tileSize;

                while(rx < maxRx){
                    // Columns left of the map draw nothing but still advance at the bottom of the
                    // loop.
                    if ( mapX >= 0 ) {

                        // Beyond the map the last column and row are repeated
                        if(mapX >= TileMap.mapWidth &&  mapY >= 0 && mapY < TileMap.mapHeight){
                            int id = tiles[mapY][TileMap.mapWidth-1];
                            if(id>0)
                                Bitmap2.drawAtOffsetInt(spriteBatch, GameAssets.tileMapTiles[id-1],rx,ry);
                        }else if(mapX >= TileMap.mapWidth &&  mapY >= TileMap.mapHeight){
                            int id = tiles[TileMap.mapHeight-1][TileMap.mapWidth-1];
                            if(id>0)
                                Bitmap2.drawAtOffsetInt(spriteBatch, GameAssets.tileMapTiles[id-1],rx,ry);
                            rx+=tileSize;
                            continue;
                        }

                        // Below the map, the bottom row's tile for this column is repeated. Rows
                        // above the map draw nothing.
                        if( mapY >= TileMap.mapHeight ) {
                            int id =  tiles[TileMap.mapHeight-1][mapX];
                            if(id>0)
                                Bitmap2.drawAtOffsetInt(spriteBatch, GameAssets.tileMapTiles[id-1],rx,ry);
                        } else if ( mapY >= 0 ) {
                            if ( mapX >= TileMap.mapWidth ) {
                                rx+=tileSize;
                                continue;
                            }

                            // Skip tile ids above 1071
                            try {
                                if (tiles[mapY][mapX] > 1071 ) {
                                    rx+=tileSize;
                                    continue;
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            // A cell's marker is handled only the first time it comes into view.
                            // Every branch but the last few sets visited, so that marker spawns
                            // its object or fires its action once, until clearVisited runs. The
                            // group starting with 310 sets visited only when loopingMusic or
                            // app.core.Settings2.sprintTutorials is true; otherwise it is checked again every
                            // frame.
                            if(!visited[mapY][mapX]){
                                // 188 spawns a StartGate only when missileLoading is set, but the
                                // cell is marked visited either way.
                                if(tiles[mapY][mapX] == 188) {
                                    if (Game.missileLoading)
                                        EntityManager.allObjects.add(new StartGate(rx, ry, game));
                                    visited[mapY][mapX] = true;
                                } else if(tiles[mapY][mapX] == 309 && GameScreen.gameMode == 602) {
                                    game.drawBackground(mapX);
                                    visited[mapY][mapX] = true;
                                } else if ( tiles[mapY][mapX] == 187 ) {
                                    if(Game.rewardClaimed){
                                        visited[mapY][mapX] = true;
                                    } else {
                                        if(LevelSettings.level == 1) {
                                            game.advanceTutorial(mapX);
                                        }
                                        visited[mapY][mapX] = true;
                                    }
                                } else if ( tiles[mapY][mapX] == 229 ) {
                                    if(Game.rewardClaimed)
                                        EntityManager.allObjects.add(new Checkpoint(rx, ry, game));

                                    visited[mapY][mapX] = true;
                                } else if(tiles[mapY][mapX] == 310 || tiles[mapY][mapX] == 311 || tiles[mapY][mapX] == 312 || tiles[mapY][mapX] == 272 || tiles[mapY][mapX] == 309
                                        || tiles[mapY][mapX] == 313 || tiles[mapY][mapX] == 314 || tiles[mapY][mapX] == 273 || tiles[mapY][mapX] == 336 ) {
                                    if(Game.loopingMusic || app.core.Settings2.sprintTutorials) {
                                        // 311 sets bossAlive whatever bossPhase is. The chain
                                        // below is checked in order, and the first match wins:
                                        // 309, or any id once tutorialDone is set, starts the
                                        // booster timer, while 272 and 313 with power-ups, 272
                                        // without missileLoading, and 336 without lowQuality do
                                        // nothing. Anything else goes to handleKeyPress with the
                                        // id.
                                        if(tiles[mapY][mapX] == 311)
                                            game.bossAlive=true;
                                        if ((tiles[mapY][mapX] == 311 && game.bossPhase) ) {
                                            game.bossAlive=true;
                                        } else if ((tiles[mapY][mapX] == 309) || game.tutorialDone) {
                                            game.alive = true;
                                            // Start of Bonus Timer
                                            GameScreen.boosterTimer.start();
                                        } else if ((tiles[mapY][mapX] == 272 || tiles[mapY][mapX] == 313) && app.gameplay.GameConfig.getCoinMultiplier().hasPowerUps()) {

                                        } else if( (!Game.missileLoading && tiles[mapY][mapX] == 272) || (!Game.lowQuality && tiles[mapY][mapX] == 336)) {

                                        } else  {
                                            game.handleKeyPress(tiles[mapY][mapX]);
                                        }
                                        visited[mapY][mapX] = true;
                                    }
                                } else if (tiles[mapY][mapX] == 315) {
                                    game.showNextHint();
                                    visited[mapY][mapX] = true;
                                } else if(tiles[mapY][mapX] == 189){
                                    EntityManager.allObjects.add(new CheckpointObject(rx,ry,game));
                                    visited[mapY][mapX] = true;
                                } else if (tiles[mapY][mapX] >= 302 && tiles[mapY][mapX] <= 308) {
                                    visited[mapY][mapX] = true;
                                } else if (tiles[mapY][mapX] == 301) {
                                    // Player marker; the tile to its left is passed along
                                    EntityManager.allObjects.add(new PlayerObject(rx,ry,game,tiles[mapY][mapX-1]));
                                    visited[mapY][mapX] = true;
                                } else if(GameConfig.isBoostCode(tiles[mapY][mapX])){
                                    EntityManager.allObjects.add(new Pickup(rx,ry,game,tiles[mapY][mapX],tiles[mapY][mapX-1]));
                                    visited[mapY][mapX] = true;
                                } else if(tiles[mapY][mapX] == 230){
                                    visited[mapY][mapX] = true;
                                } else if(tiles[mapY][mapX] == 231){
                                    visited[mapY][mapX] = true;
                                } else if(tiles[mapY][mapX] == 20){
                                    visited[mapY][mapX] = true;
                                } else if(!Tile.isWaterId(tiles[mapY][mapX])){
                                    if (tiles[mapY][mapX] != 0 ) {
                                        Bitmap2.drawAtOffsetInt(spriteBatch, GameAssets.tileMapTiles[tiles[mapY][mapX]-1],rx,ry);
                                    }
                                }
                                // continue skips the visited drawing below, so a marker's
                                // left-hand tile first appears on the next frame.
                                mapX++;
                                rx+=tileSize;
                                continue;
                            }

                            // Visited markers show the tile stored to their left
                            if (tiles[mapY][mapX] >= 302 && tiles[mapY][mapX] <= 308) {
                                // The left neighbour must exist (mapX of at least 1) and be
                                // nonzero, since its id minus one is used as an index. Only the
                                // boost branch checks for 0.
                                Bitmap2.drawAtOffsetInt(spriteBatch, GameAssets.tileMapTiles[tiles[mapY][mapX-1]-1],rx,ry);
                            } else if (tiles[mapY][mapX] == 301) {
                                Bitmap2.drawAtOffsetInt(spriteBatch, GameAssets.tileMapTiles[tiles[mapY][mapX-1]-1],rx,ry);
                            } else if(GameConfig.isBoostCode(tiles[mapY][mapX])){
                                int id = tiles[mapY][mapX-1];
                                if (id != 0)
                                    Bitmap2.drawAtOffsetInt(spriteBatch, GameAssets.tileMapTiles[id-1],rx,ry);
                            }
                        }
                    }
                    mapX++;
                    rx+=tileSize;
                }
                mapY++;
                ry+=tileSize;
            }
        }catch (Exception e){
            Log2.printRaw("mapX: " + mapX);
            Log2.printRaw("mapY: " + mapY );
            e.printStackTrace();
        }
    }

    /**
     * A run of columns on one row where isStretchStart holds. As an inner class, it needs a
     * TileMap instance. The random color is used only for the debug lines in draw.
     */
    public class FreeStretch{

        public int startTileX;
        public int startTileY;

        public int endTileX;
        public int endTileY;
        public int dist;

        public boolean removed;

        public int red, green, blue, alpha;

        public FreeStretch(){
            red = PlatformService.randomIntBelow(255);
            green = PlatformService.randomIntBelow(255);
            blue = PlatformService.randomIntBelow(255);
            alpha = 255;
        }

        /**
         * Counts both ends: start 40 and end 55 give 16.
         */
        public void computeDist() {
            dist = Math.abs(endTileX-startTileX)+1;
        }

        public int getDist(){
            return dist;
        }

        @Override
        public String toString() {
            return "FreeStretch{" +
                    "startTileX=" + startTileX +
                    ", startTileY=" + startTileY +
                    ", endTileX=" + endTileX +
                    ", endTileY=" + endTileY +
                    ", dist=" + dist +
                    '}';
        }
    }


    /**
     * Walks right while the next column still starts a stretch on row y, and returns the last
     * column that did. For example, from 40, with 41..45 passing and 46 failing, it returns 45.
     * When the walk reaches the row's last column, it returns -999 instead, which ends placeCoins'
     * loop.
     */
    public final int findStretchEnd(int x, int y) {
        while (true) {
            int tmpX = x+1;
            if(tmpX >=tiles[y].length) {
                return -999;
            }

            if(!isStretchStart(tmpX,y))
                return x;
            x = tmpX;
        }
    }


    /**
     * Scans columns from startX up to the exit column, and each column top to bottom, returning
     * the first stretch start found. A column that holds no nonzero tile all the way down ends the
     * whole search with null, rather than being skipped.
     */
    public final FreeStretch findNextStretch(int startX, Point3 exitPosition) {

        int exitXUnscaled = (int)(exitPosition.x/TileMap.tileSize);
        for (int startY=0; startX < TileMap.mapWidth; startX++, startY=0) {
            if(startX > exitXUnscaled)
                return null;
            boolean terrainFound = false;
            while (startY < TileMap.mapHeight) {
                if (tiles[startY][startX ] != 0) {
                    terrainFound = true;
                }

                if (isStretchStart(startX, startY)) {
                    FreeStretch stretch = new FreeStretch();
                    stretch.startTileX = startX;
                    stretch.startTileY = startY;
                    return stretch;
                }
                else if(!terrainFound && startY == (TileMap.mapHeight-1)){
                    return null;
                }
                startY++;
            }
        }
        return null;
    }


    /**
     * Matches a column reading upward: stripe at y, gate at y-1, valley at y-2, ridge at y-3, and
     * empty or water at y-4. The rows above are read only after the stripe check passes, so a
     * stripe row needs at least four rows above it.
     */
    public boolean isStretchStart(int startX, int startY) {
        if(Tile.isStripeId(tiles[startY][startX]) &&
                (Tile.isGateId(tiles[startY-1][startX])) &&
                (Tile.isValleyId(tiles[startY-2][startX])) &&
                (Tile.isRidgeId(tiles[startY-3][startX])) &&
                (tiles[startY-4][startX]==0 || Tile.isWaterId(tiles[startY-4][startX]))){
            return true;
        } else{
            return false;
        }

    }
    /**
     * Returns each door id in the map once, in the order first met scanning row by row. The array
     * grows by one per new id, and an empty array means there are no doors.
     */
    public int[] collectTileIds() {
        int[] ids =  new int[0];
        int index = 0;
        for (int y = 0; y < mapHeight; y++) {
            for (int x = 0; x < mapWidth; x++) {
                if (MathUtil.containsShort(Tile.doorIds, tiles[y][x])) {
                    boolean doesNotExist = true;
                    for(int i=0; i<ids.length; i++){
                        if(ids[i] == tiles[y][x]) {
                            doesNotExist = false;
                            break;
                        }
                    }
                    if(doesNotExist) {
                        ids = MathUtil.growIntArray(ids, 1);
                        ids[index++] = tiles[y][x];
                    }
                }
            }
        }
        return ids;
    }

    /**
     * Returns a tile position (column, row), not pixels, so placeCheckpoints uses it as grid
     * indices. Scans down from the top for the first stripe. A wall moves the search right and an
     * edge moves it left, and the first direction chosen sticks for later moves. A column with no
     * stripe moves on in that direction, to the right by default.
     */
    public final Point3 findSurfacePoint(int x) {
        int y = 0;
        int xmod = 0;
        while (true) {
            if (tiles[y][x] > 0) {
                if ( Tile.isStripeId(tiles[y][x])) {
                    return new Point3(x, y);
                }
                if (Tile.isWallId(tiles[y][x])) {
                    // Step sideways, keeping the first direction taken (right by default)
                    if (xmod == 0) {
                        xmod = 1;
                    }
                    x += xmod;
                    y = 0;
                } else if ( Tile.isEdgeId(tiles[y][x])) {
                    if (xmod == 0) {
                        xmod = -1;
                    }
                    x += xmod;
                    y = 0;
                }
            }
            y++;
            if (y < tiles.length-1) {
                continue;
            }
            // No surface in this column: try the next one
            if (xmod == 0) {
                xmod = 1;
            }
            x += xmod;
            y = 0;
        }
    }

    /**
     * Picks subsetSize distinct indices from 0..arraySize-1 without repeats, by removing each
     * drawn entry from the pool. For example, size 13 and subset 3 give three different indices. A
     * subsetSize of zero or less returns an empty list.
     */
    public final ObjectList pickRandomIndices (int arraySize ,int subsetSize)
    {
        ObjectList _ret = new ObjectList();
        ObjectList origSet = new ObjectList();
        for (int _i=0; _i < arraySize; ++_i)
            origSet.add(_i);
        for (int _i = 0; _i < subsetSize; ++_i)
        {
            int next = PlatformService.randomIntBelow(origSet.size());
            _ret.add((Integer)origSet.get(next));
            origSet.removeAt(next);
        }
        return _ret;
    }
    /**
     * Returns the pixel top-left of the first cell holding tileId, scanning row by row, or null if
     * none does.
     */
    public Point3 findTilePosition(int tileId) {
        for (int r=0; r <TileMap.mapHeight;r++) {
            for (int c=0; c < TileMap.mapWidth;c++) {
                if(tiles[r][c] == tileId)
                    return new Point3(c*tileSize,r*tileSize);
            }
        }
        return null;
    }

    /**
     * The casts truncate toward zero, so 12.9 becomes 12.
     */
    public Tile tileAtPixel(float x, float y) {
        return tileAt((int)x, (int)y);
    }

    /**
     * Takes screen pixels and adds the scroll offset. For example, tileSize 64, scrollX 100 and x
     * 30 give map x 130, column 2, and p.x=128-100=28, the tile's left edge on screen. Points
     * outside the map and empty cells (id 0) give null.
     */
    public Tile tileAt(int x, int y) {

        try {
            if ((y + scrollY) < 0) {
                return null;
            }

            if (y >= pixelHeight - scrollY) {
                return null;
            }

            if (x >= pixelWidth - scrollX) {
                return null;
            }
            x +=scrollX;
            y +=scrollY;

            if (x < 0 || y < 0) {
                return null;
            }

            if (tiles[y / tileSize][x / tileSize] != 0) {


                // A 301 marker whose left neighbour is a stripe reports the stripe's id, but with
                // the marker cell's position.
                if (isSpecialTile(x, y) && Tile.isStripeId(tiles[y / tileSize][x / tileSize - 1])) {
                    // Report the stripe tile left of the marker tile
                    tileHit.tileId = tiles[y / tileSize][x / tileSize - 1];
                    Point3 p = tileHit.position;
                    p.x = x / tileSize * tileSize - scrollX;
                    p.y = y / tileSize * tileSize - scrollY;
                    return tileHit;
                }
                tileHit.tileId = tiles[y / tileSize][x / tileSize];
                Point3 p = tileHit.position;
                p.x = x / tileSize * tileSize - scrollX;
                p.y = y / tileSize * tileSize - scrollY;
                return tileHit;
            }
        }catch (Exception e){
            Log2.printRaw("IndexOutOfRangeException: ");
            Log2.printRaw("x: "+ x );
            Log2.printRaw("x: "+ y );
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True only for id 301.
     */
    public final boolean isSpecialTile(int x, int y) {
        return tiles[y / tileSize][x / tileSize] == 301
                || tiles[y / tileSize][x / tileSize] == 301;
    }

    /**
     * Reads a mapWidth by mapHeight grid from the path, then resets scroll and pixel size. Returns
     * true whenever it completes. It is declared to throw IOException to the caller.
     */
    public boolean loadMap(String filepath) throws IOException {

        tiles = AssetReader.readShortGrid(filepath,mapWidth,mapHeight);
        // Scroll Level to start of the map
        scrollX=0;
        scrollY=0;
        pixelWidth = mapWidth * tileSize;
        pixelHeight = mapHeight * tileSize;
        return true;
    }

    /**
     * dx and dy are truncated to int each call, so 2.7 moves by 2. scrollX is clamped at 0 on the
     * left, and on the right only when stage equals speedMultiplier. scrollY is clamped only at
     * the bottom.
     */
    public void scroll(float dx, float dy) {

        scrollX += (int) dx;
        if (scrollX < 0) {
            scrollX = 0;
        } else if (scrollX > pixelWidth - GameManager.screenWidth ) {
            if(LevelSettings.stage == LevelSettings.speedMultiplier)
                scrollX = pixelWidth - GameManager.screenWidth;
        }

        scrollY += (int) dy;
         if (scrollY > pixelHeight - GameManager.screenHeight) {
            scrollY = pixelHeight - GameManager.screenHeight ;
        }

        // In game mode 602, reaching column 9970 jumps the view to another point of the map.
        if(GameScreen.gameMode == 602){
            if(scrollX>= tileSize * 9970){
                respawnRandomly();
            }
        }
    }

    /**
     * Clearing visited lets every marker fire again. For example, tile 64, screen 640 and zoom 0.5
     * give scrollX 128+(int)(640-320)=448.
     */
    public void startNextLap() {
        Log2.printRaw("nextLap -- restarting map");
        clearVisited();
        scrollX = tileSize * 2 +(int)(GameManager.screenWidth-GameManager.screenWidth * (GameScreen.cameraZoomX));
        EntityManager.needsSort = true;
    }

    /**
     * Uses the static map size, which must match the current visited array.
     */
    public void clearVisited(){
        for (int r=0; r <TileMap.mapHeight;r++)
            for (int c=0; c < TileMap.mapWidth;c++)
                visited[r][c] = false;
    }


    /**
     * Splits a stretch into equally long parts.
     *
     * @param freeStretch the stretch to split
     * @param count number of parts
     * @return the parts
     */
    public final ObjectList splitStretch(FreeStretch freeStretch, int count) {
        // Parts are consecutive, each splitDist long, starting at the original start and on the
        // original row. Columns left over from the division are dropped. For example, dist 31 from
        // 40 with count 2 gives 40..54 and 55..69, and column 70 is lost. The first part ignores
        // c's initial value.
        int splitDist = freeStretch.getDist()/count;
        int endTileX;
        ObjectList stretches = new ObjectList();
        for(int a=0,c=freeStretch.startTileX+(splitDist-1);a<count; a++){
            FreeStretch stretch = new FreeStretch();
            c = (a==0?freeStretch.startTileX:c+1);
            endTileX = c+(splitDist-1);
            stretch.startTileX = c;
            c=endTileX;

            stretch.endTileX =endTileX;
            stretch.startTileY = freeStretch.startTileY;
            stretch.endTileY = freeStretch.startTileY;
            stretch.computeDist();

            stretches.add(stretch);
        }
        return stretches;
    }

    /**
     * Restarts the map at one of two random positions
     */
    public final void respawnRandomly() {
        // Clearing visited first lets markers past the new position fire again. scrollX becomes
        // column 2830 or 4300, in pixels.
        clearVisited();
        EntityManager.needsSort = true;
        switch (PlatformService.randomIntBelow(2)) {
            case 0:
               scrollX = tileSize * 2830;
                break;
            case 1:
                scrollX = tileSize * 4300;
                break;
        }

    }

}
