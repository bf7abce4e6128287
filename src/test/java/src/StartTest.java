/*
 * Boots the MIDlet and follows its first run from the splash to the main menu. The tests run in
 * name order: the first boots and enters the splash code, the second waits out the intro and taps
 * into the language menu, and the third picks a language and sound Off, then reloads store 2 and
 * opens a new intro to show that the language menu is passed over.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 1 to 3: the start, the splash code and the first run's questions. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    private static MenuCanvas menu;

    @Test
    public void a_job02_splashCodeTurnsTheAdHooksOff() {
        Emulator.boot();
        assertTrue(Arrows.enabled);
        // Keys 2, 3 and 7 on the splash clear Arrows.enabled.
        Emulator.keys(50, 51, 55);
        assertFalse(Arrows.enabled);
    }

    @Test
    public void b_job01_splashThenIntroThenTapOnArrowsOpensTheLanguageMenu() {
        assertTrue(Emulator.current() instanceof SplashCanvas);
        IntroCanvas intro = Emulator.introReady();
        // A tap near the bottom-right corner of the intro opens the menu.
        Emulator.tap(intro.getWidth() - 3, intro.getHeight() - 3);
        Emulator.waitForScreen(MenuCanvas.class);
        menu = (MenuCanvas) Emulator.current();
        Emulator.waitForMenu(menu, "language");
    }

    @Test
    public void c_job03_firstRunSavesLanguageAndSoundAndTheNextStartSkipsTheLanguageMenu() {
        // 52 then 53 picks the second language, index 1, whose sound question starts with "Zvuky";
        // its item 1 sets volume 0.
        Emulator.key(52);
        Emulator.key(53);
        Emulator.waitForMenu(menu, "soundQuestion");
        assertEquals("Zvuky", menu.currentMenu[0]);
        Emulator.select(menu, 1, "main");
        assertEquals(0, GameState.volume);

        // the next start reads store "2" back
        GameState.language = -1;
        GameState.volume = 40;
        GameState.loadLevels();
        assertEquals(1, GameState.language);
        assertEquals(0, GameState.volume);

        IntroCanvas intro = new IntroCanvas();
        intro.start();
        Emulator.show(intro);
        Emulator.introReady();
        Emulator.key(53);
        MenuCanvas next = (MenuCanvas) Emulator.waitForScreen(MenuCanvas.class);
        // With a language stored, the intro's key opens the sound question and not the language
        // menu.
        assertSame(next.soundQuestionMenu, next.currentMenu);
    }
}
