package src;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 17: the level editor, opened behind the DEMO check with the store's check passed in test code. */
public class EditorTest {

    static final int RIGHT = 54, DOWN = 56;

    @Test
    public void job17_editorRefusesABoxWithoutTargetThenSavesAndPlaysTheBoard() {
        MenuCanvas menu = Emulator.bootToMainMenu(1);
        Loader2.editorEnabled = true;
        Emulator.choose(menu, 2);
        Emulator.waitForScreen(PuzzleCanvas.class);
        final PuzzleCanvas editor = (PuzzleCanvas) Emulator.current();
        Emulator.pause(500);
        // tool Box, then build at the cursor
        Emulator.keys(35, DOWN, 53, 53);
        int[] cells = (int[]) Emulator.field(editor, "cells");
        int box = ((Integer) Emulator.field(editor, "cursorIndex")).intValue();
        assertEquals(2, cells[box]);

        // Play is refused: the box has no target
        Emulator.keys(42, DOWN, DOWN, 53);
        assertTrue((Boolean) Emulator.field(editor, "textVisible"));
        assertSame(editor, Emulator.current());
        Emulator.key(53);

        // colour back to the box's, tool Target, one cell right
        Emulator.keys(48, 48, 48, 48, 48, 35, DOWN, 53, RIGHT, 53);
        assertEquals(8, cells[box + 1]);

        // Save to slot 1: store "101"
        Emulator.keys(42, DOWN, 53, 53);
        assertArrayEquals(cells, SaveLoad.loadInts(101));
        Emulator.key(53);

        // Play now runs the board
        Emulator.keys(42, 50, 53);
        PuzzleCanvas2 game = PlayTest.game();
        assertTrue(game.replay);
        assertSame(cells, game.levelData);
    }
}
