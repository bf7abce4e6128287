/*
 * Drives the level select through the emulator and checks the stored level grid it changes. The
 * four tests run in name order on one booted MIDlet, so each starts on the screen and with the
 * GameState values the one before left. The first boots and ends on the main menu, the second
 * leaves the select below the skip row with five skips used, the third goes back to the menu, and
 * the fourth solves the last Amateur level and then Master level 1. Menu rows are read through the
 * private menuMode field.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 5, 6, 7 and 9: the level select, skips, the DEMO check and Master. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest {

    /**
     * These are the MIDP codes of keys 4, 6, 2 and 8; 53 (key 5) selects and -6 goes back.
     */
    static final int LEFT = 52, RIGHT = 54, UP = 50, DOWN = 56;

    private static int mode(GameCanvas select) {
        return ((Integer) Emulator.field(select, "menuMode")).intValue();
    }

    @Test
    public void a_job05_difficultyAndLevelWrapAndBackReturnsToTheMenu() {
        MenuCanvas menu = Emulator.bootToMainMenu(1);
        Emulator.choose(menu, 1);
        GameCanvas select = PlayTest.levelSelect();
        // particles are on: the goal turns in the group that holds its sprites
        Group[] groups = (Group[]) Emulator.field(select, "pieceGroups");
        assertSame(groups[0], ((Mesh[]) Emulator.field(select, "goalMeshes"))[0].getParent());
        // World selection wraps: LEFT from world 1 gives 5, the Master world, named at
        // levelNames[4].
        Emulator.key(LEFT);
        assertEquals(5, GameCanvas.worldIndex);
        assertEquals("Master", LevelCatalog.levelNames[GameCanvas.worldIndex - 1]);
        // RIGHT wraps 5 back to 1 and DOWN moves to the level row, where LEFT wraps level 1 round
        // to 25; RIGHT then wraps 25 to 1 with menuMode still 2.
        Emulator.keys(RIGHT, DOWN, LEFT);
        assertEquals(1, GameCanvas.worldIndex);
        assertEquals(25, GameCanvas.levelIndex);
        Emulator.key(RIGHT);
        assertEquals(1, GameCanvas.levelIndex);
        assertEquals(2, mode(select));
        // -6 leaves the select, and the next test starts from the main menu this returns to.
        Emulator.key(-6);
        Emulator.waitForScreen(MenuCanvas.class);
        Emulator.waitForMenu((MenuCanvas) Emulator.current(), "main");
    }

    @Test
    public void b_job06_skipMarksTheLevelAndUnlocksTheNextUpToFiveSkips() {
        Emulator.choose((MenuCanvas) Emulator.current(), 1);
        GameCanvas select = PlayTest.levelSelect();
        // Three DOWN presses from the world row reach the skip row, menuMode 4.
        Emulator.keys(DOWN, DOWN, DOWN);
        assertEquals(4, mode(select));
        // Selecting on the skip row marks level 1 as -2 (skipped), opens level 2 with -1 and
        // writes the grid to store 0 at once, as loadGrid shows.
        Emulator.key(53);
        assertEquals(-2, GameState.levelScores[0][0]);
        assertEquals(-1, GameState.levelScores[0][1]);
        assertEquals(1, GameState.skippedCount);
        assertEquals(-2, SaveLoad.loadGrid(0)[0][0]);

        // with five skips used, down from play passes the skip row
        for (int world = 1; world < 5; world++) {
            GameState.levelScores[world][3] = -2;
        }
        // computeStats has to run after the direct writes so that skippedCount reads 5: level 1
        // plus these four.
        GameState.computeStats();
        // UP UP lands on the level row (menuMode 2), so the skip row is passed going up as well;
        // RIGHT picks level 2, and DOWN DOWN goes from play (3) straight to 5.
        Emulator.keys(UP, UP, RIGHT, DOWN, DOWN);
        assertEquals(2, GameCanvas.levelIndex);
        assertEquals(5, mode(select));
    }

    @Test
    public void c_job07_levelsAboveTwoShowTheDemoAlertUntilPaid() {
        // Starts on the select the previous test left, at menuMode 5.
        GameCanvas select = (GameCanvas) Emulator.current();
        // Level 3 is opened here, so the refusal comes from the DEMO check and not from a locked
        // level.
        GameState.levelScores[0][2] = -1;
        // From menuMode 5, UP UP reaches the level row, RIGHT moves to level 3, DOWN to play, and
        // 53 tries to start it.
        Emulator.keys(UP, UP, RIGHT, DOWN, 53);
        assertEquals(3, GameCanvas.levelIndex);
        Emulator.waitForScreen(Alert.class);
        assertTrue(((Alert) Emulator.current()).getString().indexOf("first 2 levels") > 0);
        // The alert replaced the select; showing it again and waiting for its transition to end
        // lets -6 return to the main menu for the next test.
        Emulator.show(select);
        PlayTest.levelSelect();
        Emulator.key(-6);
    }

    @Test
    public void d_job09_fiftiethLevelShowsBravoAndMasterAddsAutomaticMoves() {
        Emulator.waitForScreen(MenuCanvas.class);
        MenuCanvas menu = (MenuCanvas) Emulator.current();
        Emulator.waitForMenu(menu, "main");
        // Worlds 1 and 2 are filled with 9 moves a level except the last Amateur level, left open
        // with -1: 49 done, so solving it makes fifty.
        for (int level = 0; level < 25; level++) {
            GameState.levelScores[0][level] = 9;
            GameState.levelScores[1][level] = level < 24 ? 9 : -1;
        }
        // Clears the -2 the skip test left at Master level 4.
        GameState.levelScores[4][3] = 0;
        // lastWorld 2 and lastLevel 25 make the select open on the last Amateur level.
        GameState.lastWorld = 2;
        GameState.lastLevel = 25;
        // the last Amateur level is above 2: the store's check is passed in test code
        Loader2.unlocked = true;
        Emulator.choose(menu, 1);
        PlayTest.levelSelect();
        // DOWN DOWN reaches play; the eleven presses after the game opens solve the level.
        Emulator.keys(DOWN, DOWN, 53);
        PuzzleCanvas2 game = PlayTest.game();
        Emulator.keys(LEFT, LEFT, UP, DOWN, LEFT, LEFT, DOWN, DOWN, LEFT, LEFT, DOWN);
        // The fiftieth done level opens the pause menu on unlockMasterMenu, headed "Bravo!", and
        // opens Master level 1 with -1; it is still shown 500 ms later, so it waits for a key.
        PauseMenuCanvas bravo = PlayTest.pauseMenu("unlockMasterMenu");
        assertEquals("Bravo!", bravo.currentMenu[0]);
        Emulator.pause(500);
        assertSame(bravo, Emulator.current());
        assertSame(bravo.unlockMasterMenu, bravo.currentMenu);
        assertEquals(-1, GameState.levelScores[4][0]);
        Emulator.key(53);

        PlayTest.levelSelect();
        // From world 2, two LEFT presses wrap past world 1 to Master, world 5, at its level 1.
        Emulator.keys(LEFT, LEFT);
        assertEquals(5, GameCanvas.worldIndex);
        assertEquals(1, GameCanvas.levelIndex);
        Emulator.keys(DOWN, DOWN, 53);
        // Master's first level shows its own how-to-play menu before play.
        PlayTest.pauseMenu("masterHowToPlayMenu");
        Emulator.key(53);
        game = PlayTest.game();
        assertEquals(2, game.arrowDirection);
        int[] solution = {DOWN, UP, LEFT, LEFT};
        int[] arrows = {4, 1, 3, 2};
        // Each key starts a move that goes on as an automatic move; arrowTimer back at 0 marks its
        // end, and the arrow then points as listed in arrows, except after the last move, which
        // solves the level.
        for (int i = 0; i < solution.length; i++) {
            Emulator.key(solution[i]);
            final PuzzleCanvas2 playing = game;
            Emulator.waitFor("the automatic move", new Emulator.Condition() {
                public boolean holds() {
                    return ((Short) Emulator.field(playing, "arrowTimer")).shortValue() == 0;
                }
            });
            if (i == 0) {
                // no undo in Master
                Emulator.key(49);
                // 49 undoes a move in other levels; here moveCount stays 1.
                assertEquals(1, game.moveCount);
            }
            if (i < solution.length - 1) {
                assertEquals(arrows[i], game.arrowDirection);
            }
        }
        // Four moves solve Master level 1: the select comes back on level 2, level 1 stores 4 and
        // level 2 opens with -1.
        Emulator.waitFor("Master level 2", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof GameCanvas && GameCanvas.levelIndex == 2;
            }
        });
        assertEquals(4, GameState.levelScores[4][0]);
        assertEquals(-1, GameState.levelScores[4][1]);
    }
}
