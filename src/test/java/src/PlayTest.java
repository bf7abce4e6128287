/*
 * Plays levels in the emulator and checks moves, undo, the pause menu and the saved game against
 * the record stores. The tests run in name order on one booted MIDlet: the first solves level 1,
 * the second saves a game on level 2 and leaves to the select, the third resumes it from the main
 * menu, and the rest play on in that resumed game. The three helpers, which LevelTest and
 * EditorTest use too, wait until a screen's transition is over (transitionState or wipeState back
 * at 0) or until a pause menu shows the named menu array, compared by identity. The move count and
 * piece positions are passed from the save test to the resume test in two static fields.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 8, 10-13 and 19: a level played, the pause menu and its options, a saved game resumed. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

    static final int LEFT = 52, RIGHT = 54, UP = 50, DOWN = 56;

    static GameCanvas levelSelect() {
        Emulator.waitFor("the level select", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof GameCanvas
                        && ((Integer) Emulator.field(Emulator.current(), "transitionState")).intValue() == 0;
            }
        });
        return (GameCanvas) Emulator.current();
    }

    static PuzzleCanvas2 game() {
        Emulator.waitFor("the game", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof PuzzleCanvas2
                        && ((Integer) Emulator.field(Emulator.current(), "wipeState")).intValue() == 0;
            }
        });
        return (PuzzleCanvas2) Emulator.current();
    }

    static PauseMenuCanvas pauseMenu(final String menuField) {
        Emulator.waitFor(menuField, new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof PauseMenuCanvas
                        && ((PauseMenuCanvas) Emulator.current()).currentMenu == Emulator.field(Emulator.current(), menuField);
            }
        });
        return (PauseMenuCanvas) Emulator.current();
    }

    @Test
    public void a_job08_firstLevelShowsHowToPlayThenSolvingStoresMovesAndUnlocksTheNext() {
        MenuCanvas menu = Emulator.bootToMainMenu(2);
        Emulator.choose(menu, 1);
        // DOWN DOWN then 53 plays the selected level; level 1 shows howToPlayMenu first, closed
        // with 53.
        levelSelect();
        Emulator.keys(DOWN, DOWN, 53);
        pauseMenu("howToPlayMenu");
        Emulator.key(53);
        PuzzleCanvas2 game = game();
        // Each move adds one to moveCount and 49 undoes one: RIGHT, UP gives 2, the undo 1, and
        // UP, UP then give 3 and solve the level.
        Emulator.keys(RIGHT, UP);
        assertEquals(2, game.moveCount);
        Emulator.key(49);
        assertEquals(1, game.moveCount);
        Emulator.keys(UP, UP);
        assertEquals(3, game.moveCount);
        Emulator.waitFor("the next level", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof GameCanvas && GameCanvas.levelIndex == 2;
            }
        });
        // Store 0 now holds 3 moves for level 1, -1 (open) for level 2 and 0 (locked) for level 3.
        int[][] stored = SaveLoad.loadGrid(0);
        assertEquals(3, stored[0][0]);
        assertEquals(-1, stored[0][1]);
        assertEquals(0, stored[0][2]);
    }

    @Test
    public void b_job11_pauseMenuSavesTheGameToStoreThreeAndExits() {
        // The select opens on level 2, which the game reports as levelIndex 1.
        levelSelect();
        Emulator.keys(DOWN, DOWN, 53);
        PuzzleCanvas2 game = game();
        assertEquals(1, game.levelIndex);
        // After two moves, # opens the pause menu, whose second item saves and shows savedMenu.
        Emulator.keys(LEFT, UP);
        int moves = game.moveCount;
        int[] positions = (int[]) game.piecePositions.clone();
        Emulator.key(35);
        pauseMenu("mainMenuItems");
        Emulator.keys(DOWN, 53);
        pauseMenu("savedMenu");
        // Store 3 holds the move count at index 0, the level index 1 at index 2 and the first
        // piece position at index 4.
        int[] saved = SaveLoad.loadScores(3);
        assertEquals(moves, saved[0]);
        assertEquals(1, saved[2]);
        assertEquals(2, saved[3]);
        assertEquals(positions[0], saved[4]);
        // 53 closes the saved notice, and the fifth item leaves to the level select.
        Emulator.key(53);
        pauseMenu("mainMenuItems");
        Emulator.keys(DOWN, DOWN, DOWN, DOWN, 53);
        levelSelect();
        // Kept for the resume test, which runs next in name order.
        moveCountWhenSaved = moves;
        positionsWhenSaved = positions;
    }

    private static int moveCountWhenSaved;
    private static int[] positionsWhenSaved;

    @Test
    public void c_job12_resumeOpensTheSavedGame() {
        // -6 from the select reaches the main menu, which now has the Resume item because store 3
        // holds a game; its item 1 resumes that game.
        Emulator.key(-6);
        Emulator.waitForScreen(MenuCanvas.class);
        MenuCanvas menu = (MenuCanvas) Emulator.current();
        Emulator.waitForMenu(menu, "main");
        assertSame(GameStrings.mainMenuItems, menu.currentMenu);
        Emulator.choose(menu, 1);
        PuzzleCanvas2 game = game();
        // Resume restores world 0, level index 1, the move count and the piece positions as saved.
        assertEquals(0, game.worldIndex);
        assertEquals(1, game.levelIndex);
        assertEquals(moveCountWhenSaved, game.moveCount);
        assertEquals(positionsWhenSaved[0], game.piecePositions[0]);
        assertEquals(positionsWhenSaved.length, game.piecePositions.length);
    }

    @Test
    public void cc_undoGoesBackFifteenMovesAtMost() {
        PuzzleCanvas2 game = game();
        int moves = game.moveCount;
        // Sixteen alternating RIGHT and LEFT moves, each counted.
        for (int i = 0; i < 16; i++) {
            Emulator.key(i % 2 == 0 ? RIGHT : LEFT);
            assertEquals(moves + i + 1, game.moveCount);
        }
        // moveHistory[0][0] is read after the moves and before any undo.
        int afterFirstMove = game.moveHistory[0][0];
        // Seventeen undos take back only fifteen moves: the count ends one above where it started,
        // and the first piece stands where moveHistory[0][0] held, after the first of the sixteen
        // moves.
        for (int i = 0; i < 17; i++) {
            Emulator.key(49);
        }
        assertEquals(moves + 1, game.moveCount);
        assertEquals(afterFirstMove, game.piecePositions[0]);
    }

    @Test
    public void cd_job13_pauseMenuAppearanceIsSavedToStoreTwo() {
        game();
        Emulator.key(35);
        pauseMenu("mainMenuItems");
        // Pause, then options (item 3), video (item 1) and appearance (item 2); appearance is 2
        // before the change.
        Emulator.keys(DOWN, DOWN, 53);
        pauseMenu("optionsMenu");
        Emulator.key(53);
        pauseMenu("videoMenu");
        Emulator.keys(DOWN, 53);
        pauseMenu("appearanceMenu");
        assertEquals(2, GameState.appearance);
        // The next item shows restartWarningMenu, and store 2 already holds appearance 1, read
        // back after the field is set to 2.
        Emulator.keys(DOWN, 53);
        pauseMenu("restartWarningMenu");
        GameState.appearance = 2;
        SaveLoad.loadGameState(2);
        assertEquals(1, GameState.appearance);
        Emulator.key(53);
        pauseMenu("videoMenu");
        // Three -6 presses go back through video, options and the pause menu to the game.
        Emulator.keys(-6, -6, -6);
    }

    @Test
    public void d_job10_interactiveCameraTurnsTheControlsWithTheCamera() {
        PuzzleCanvas2 game = game();
        Emulator.key(35);
        pauseMenu("mainMenuItems");
        // Options item 3 is the camera menu; its item 1, the camera type, takes the first item,
        // the interactive camera, and returns.
        Emulator.keys(DOWN, DOWN, 53);
        pauseMenu("optionsMenu");
        Emulator.keys(DOWN, DOWN, 53);
        pauseMenu("cameraMenu");
        Emulator.key(53);
        pauseMenu("cameraTypeMenu");
        Emulator.key(53);
        pauseMenu("cameraMenu");
        Emulator.keys(-6, -6, -6);
        game = game();
        assertTrue(game.interactiveCamera);
        // the first press turns the camera to face left; down then means right on the board
        Emulator.key(LEFT);
        assertEquals(3, game.facing);
        Emulator.key(DOWN);
        assertEquals(2, game.facing);
    }

    @Test
    public void e_job19_hidingTheGameOpensThePauseMenuAndAStartResumesIt() throws Exception {
        PuzzleCanvas2 game = game();
        double playTime = GameState.playTime;
        // Setting a Form current hides the game, as an incoming call would, which opens the pause
        // menu and adds to playTime.
        Logix3D.display.setCurrent(new Form("call"));
        pauseMenu("mainMenuItems");
        assertTrue(GameState.playTime > playTime);
        // startApp, as the platform calls it on return, then 53, resumes the same PuzzleCanvas2
        // instance rather than a new one.
        org.microemu.MIDletBridge.getMIDletAccess(Logix3D.midlet).startApp();
        Emulator.key(53);
        assertSame(game, game());
    }
}
