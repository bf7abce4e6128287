/*
 * Calls SaveLoad directly after booting only to the splash, checking record store defaults and
 * round trips of the level grid (store 0), the game state and Flags (store 2) and the progress
 * save. Values are set in GameState and Flags, saved, cleared and loaded again, so what is checked
 * comes from the store.
 */
package src;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** SaveLoad's record stores: the defaults when a store is missing, and round trips. */
public class SaveLoadTest {

    @BeforeClass
    public static void boot() {
        // on the splash nothing has been saved yet
        Emulator.boot();
    }

    @Test
    public void missingStoresGiveTheDefaults() {
        Flags.selectedLevel = 3;
        Flags.bestScore = 5;
        SaveLoad.loadGameState(2);
        // Loading a missing store 2 resets these Flags to their declared defaults.
        assertEquals(-1, Flags.selectedLevel);
        assertEquals(99999999, Flags.bestScore);

        int[][] grid = SaveLoad.loadGrid(0);
        // A missing grid opens level 1 of worlds 0 to 3 with -1 and locks the rest, Master's level
        // 1 included, with 0.
        for (int world = 0; world < 5; world++) {
            assertEquals(world < 4 ? -1 : 0, grid[world][0]);
            assertEquals(0, grid[world][1]);
        }
        // Store 125 and store 3 read back as zeros.
        assertArrayEquals(new int[121], SaveLoad.loadInts(125));
        assertEquals(0, SaveLoad.loadScores(3)[4]);
    }

    @Test
    public void savedStateGridAndProgressReadBack() {
        int[][] grid = new int[5][25];
        grid[0][0] = 7;
        grid[2][5] = -2;
        grid[4][0] = 3;
        SaveLoad.saveGrid(0, grid);
        int[][] read = SaveLoad.loadGrid(0);
        assertEquals(7, read[0][0]);
        assertEquals(-2, read[2][5]);
        // The 0 saved at world 1 level 1 reads back as -1: loading opens level 1 of the first four
        // worlds.
        assertEquals(-1, read[1][0]);
        assertEquals(3, read[4][0]);

        GameState.cameraDistance = 175;
        GameState.playTime = 1234.0;
        Flags.selectedLevel = 2;
        Flags.selectedCount = 4;
        SaveLoad.saveGameState(2);
        GameState.cameraDistance = 0;
        GameState.playTime = 0;
        SaveLoad.loadGameState(2);
        assertEquals(175, GameState.cameraDistance);
        assertEquals(1234.0, GameState.playTime, 0);
        // the count is what the level flag reads back
        assertEquals(4, Flags.selectedLevel);

        GameState.levelScores = read;
        // saveProgress sets selectedLevel to -5 and hasProgress, and rewrites the grid with every
        // level that is not done as -1: the 7 stays, and both the skipped -2 and the untouched 0
        // read back as -1.
        SaveLoad.saveProgress();
        assertEquals(-5, Flags.selectedLevel);
        assertTrue(Flags.hasProgress);
        read = SaveLoad.loadGrid(0);
        assertEquals(7, read[0][0]);
        assertEquals(-1, read[2][5]);
        assertEquals(-1, read[3][24]);
        SaveLoad.loadGameState(2);
        assertEquals(-5, Flags.selectedLevel);
    }
}
