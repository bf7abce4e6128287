/*
 * Walks the main menu ring and its submenus in the emulator and checks what they write to record
 * store 2 and the level grid. The tests run in name order on one booted MIDlet with sound on, kept
 * in the static menu field; each starts from the main menu and returns to it, and the last one
 * ends the MIDlet. Items are picked by their position on a freshly built ring through
 * Emulator.select, which also waits for the menu the item opens. The selected item is read through
 * the private selectedIndex field.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 4, 7 (editor), 13, 14, 15, 16, 18 and 20 on the main menu ring and its screens. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    private static MenuCanvas menu;

    private static int selected() {
        return ((Integer) Emulator.field(menu, "selectedIndex")).intValue();
    }

    /**
     * The tests read the sound player's private ready flag as whether music has started.
     */
    private static boolean soundStarted() {
        return ((Boolean) Emulator.field(Logix3D.soundPlayer, "ready")).booleanValue();
    }

    @Test
    public void a_job04_ringTurnsAndStarJumpsToTheLastItem() {
        menu = Emulator.bootToMainMenu(2);
        // no saved game: no Resume item
        assertSame(GameStrings.mainMenuNoResumeItems, menu.currentMenu);
        // 52 then 50 leaves selectedIndex at 3; 54, 56, 56 then leave it at 7.
        Emulator.keys(52, 50);
        assertEquals(3, selected());
        Emulator.keys(54, 56, 56);
        assertEquals(7, selected());
        // Star opens the quit question, and its item 2 brings the main menu back.
        Emulator.key(42);
        Emulator.waitForMenu(menu, "quit");
        Emulator.select(menu, 2, "main");
    }

    @Test
    public void b_job20_job07_tapsActAsKeysAndTheEditorIsDemoOnly() {
        // A tap near the top centre acts like a key press, here leaving item 2 selected.
        Emulator.tap(menu.getWidth() / 2, 2);
        assertEquals(2, selected());
        // Waiting for LabelOverlay.leftX to come below three quarters of the width lets the labels
        // slide in before the corner is tapped.
        Emulator.waitFor("the labels", new Emulator.Condition() {
            public boolean holds() {
                return LabelOverlay.leftX < menu.getWidth() * 3 / 4;
            }
        });
        // The bottom-right tap selects item 2, the editor, which shows an Alert titled DEMO here;
        // EditorTest opens the editor by setting Loader2.editorEnabled.
        Emulator.tap(menu.getWidth() - 2, menu.getHeight() - 2);
        Emulator.waitForScreen(Alert.class);
        assertEquals("DEMO", ((Alert) Emulator.current()).getTitle());
        // show puts the menu back in place of the alert.
        Emulator.show(menu);
        Emulator.waitForMenu(menu, "main");
    }

    @Test
    public void c_job13_cameraTypeIsSavedToStoreTwo() {
        // Options item 3 is the camera menu and its item 1 the camera type, whose item 1 then
        // returns to the camera menu.
        Emulator.select(menu, 3, "options");
        Emulator.select(menu, 3, "camera");
        Emulator.select(menu, 1, "cameraType");
        Emulator.select(menu, 1, "camera");
        // Clearing the flag and reloading store 2 shows that the choice was written to the store,
        // not only held in GameState.
        GameState.interactiveCamera = false;
        SaveLoad.loadGameState(2);
        assertTrue(GameState.interactiveCamera);
        // Camera item 4 goes back to options, where the next test starts.
        Emulator.select(menu, 4, "options");
    }

    @Test
    public void d_job18_volumeIsStoredAndMuteStopsTheMusic() {
        assertTrue(soundStarted());
        // Volume item 6 mutes and returns to options: the music stops, and playMusic does not
        // restart it while muted.
        Emulator.select(menu, 2, "volume");
        Emulator.select(menu, 6, "options");
        assertFalse(soundStarted());
        GameState.playMusic(2, 0);
        assertFalse(soundStarted());

        // Volume item 2 turns sound back on and stores 80 in store 2, read back after volume is
        // set to 0.
        Emulator.select(menu, 2, "volume");
        Emulator.select(menu, 2, "options");
        assertTrue(soundStarted());
        GameState.volume = 0;
        SaveLoad.loadGameState(2);
        assertEquals(80, GameState.volume);
        // Options item 7 returns to the main menu.
        Emulator.select(menu, 7, "main");
    }

    @Test
    public void e_job15_statisticsCountDoneAndSkippedLevels() {
        // One level done in 12 moves and one skipped; statistics item 6 shows them in the second
        // line of currentMenu, which ends with the skip count out of five.
        GameState.levelScores[0][0] = 12;
        GameState.levelScores[1][0] = -2;
        Emulator.select(menu, 6, "statistics");
        String text = menu.currentMenu[1];
        assertTrue(text, text.indexOf("Novice: 12#") > 0);
        assertTrue(text, text.indexOf("Novice: 1#") > 0);
        assertTrue(text, text.endsWith(": 1/5"));
        Emulator.key(-6);
        Emulator.waitForMenu(menu, "main");
    }

    @Test
    public void f_job14_helpScrollsAndTheAboutCodesSaveEveryLevelUnlocked() {
        // The help text is wrapped after the menu opens, so the test waits for textLines before
        // scrolling; two DOWN presses then move textScroll to 2.
        Emulator.select(menu, 4, "help");
        Emulator.select(menu, 1, "howToPlay");
        Emulator.waitFor("the wrapped text", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.field(menu, "textLines") != null;
            }
        });
        Emulator.keys(56, 56);
        assertEquals(2, ((Integer) Emulator.field(menu, "textScroll")).intValue());
        Emulator.key(-6);
        Emulator.waitForMenu(menu, "help");
        // Help item 3 returns to the main menu.
        Emulator.select(menu, 3, "main");

        Emulator.select(menu, 5, "about");
        // On the about screen 53, 52, 57 open the hidden about items, and 50, 52, 51, 50, 56 then
        // save the grid with every level opened.
        Emulator.keys(53, 52, 57);
        assertSame(GameStrings.hiddenAboutItems, menu.currentMenu);
        Emulator.keys(50, 52, 51, 50, 56);
        int[][] saved = SaveLoad.loadGrid(0);
        // The 12-move level from the statistics test keeps its value and the skipped one becomes
        // -1, so every cell holds 12 or -1.
        for (int world = 0; world < 5; world++) {
            for (int level = 0; level < 25; level++) {
                // done levels keep their moves; every other level is unlocked
                assertTrue(saved[world][level] == -1 || saved[world][level] == 12);
            }
        }
        Emulator.key(-6);
        Emulator.waitForMenu(menu, "main");
    }

    @Test
    public void g_job16_quitYesEndsTheMidlet() {
        // Star opens the quit question and item 1 ends the MIDlet; the wait checks that the music
        // stopped and that MicroEmulator holds no context for the MIDlet.
        Emulator.key(42);
        Emulator.waitForMenu(menu, "quit");
        Emulator.choose(menu, 1);
        Emulator.waitFor("the MIDlet's end", new Emulator.Condition() {
            public boolean holds() {
                return !soundStarted() && org.microemu.MIDletBridge.getMIDletContext(Logix3D.midlet) == null;
            }
        });
    }
}
