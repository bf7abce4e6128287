/*
 * Checks the level table and GameState.computeStats directly, without booting the MIDlet. The
 * first test checks the shape of every level and its box and target pairs; the second fills
 * levelScores and reads the counts computeStats derives from it.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules the screens rest on: the level table and the grid's statistics. */
public class RulesTest {

    @Test
    public void everyLevelHasOneTargetPerBoxAndCodesInRange() {
        assertEquals(5, LevelCatalog.levelData.length);
        for (int world = 0; world < 5; world++) {
            assertEquals(25, LevelCatalog.levelData[world].length);
            for (int level = 0; level < 25; level++) {
                int[] cells = LevelCatalog.levelData[world][level];
                // Each board has 121 cells with codes 0 to 13: 2 to 7 are boxes of six colours and
                // 8 to 13 their targets, each colour with at most one box, matched by as many
                // targets.
                assertEquals(121, cells.length);
                int[] boxes = new int[6];
                int[] targets = new int[6];
                for (int cell = 0; cell < 121; cell++) {
                    assertTrue(cells[cell] >= 0 && cells[cell] <= 13);
                    if (cells[cell] >= 2 && cells[cell] <= 7) {
                        boxes[cells[cell] - 2]++;
                    } else if (cells[cell] >= 8) {
                        targets[cells[cell] - 8]++;
                    }
                }
                int count = 0;
                for (int colour = 0; colour < 6; colour++) {
                    assertTrue(boxes[colour] <= 1);
                    assertEquals("level " + world + "/" + level, boxes[colour], targets[colour]);
                    count += boxes[colour];
                }
                // Every level has at least one box.
                assertTrue(count >= 1);
            }
        }
    }

    @Test
    public void statisticsCountDoneAndSkippedLevelsAndMasterOpensAtFifty() {
        // World 0 done in 4 moves a level and world 1 in 2, except one skipped (-2): 25 + 24 = 49
        // done, 100 + 48 moves, one skip.
        GameState.levelScores = new int[5][25];
        for (int level = 0; level < 25; level++) {
            GameState.levelScores[0][level] = 4;
            GameState.levelScores[1][level] = level < 24 ? 2 : -2;
        }
        GameState.computeStats();
        assertEquals(49, GameState.doneCount);
        assertEquals(100 + 48, GameState.movesSum);
        assertEquals(1, GameState.skippedCount);
        // With 49 done, Master level 1 stays locked at 0; one more done level in world 2 makes
        // fifty, counted in doneCount2, and opens it as -1.
        assertEquals(0, GameState.levelScores[4][0]);

        GameState.levelScores[2][0] = 7;
        GameState.computeStats();
        assertEquals(1, GameState.doneCount2);
        assertEquals(-1, GameState.levelScores[4][0]);
    }
}
