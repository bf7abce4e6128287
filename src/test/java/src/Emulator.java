package src;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots src.Logix3D the way the headless start does and acts on the screen as a user's key
 * presses and taps do.
 */
final class Emulator {

    interface Condition {
        boolean holds();
    }

    private Emulator() {
    }

    static void boot() {
        Headless.main(new String[] {"--appclassloader", "system", "src.Logix3D"});
        waitFor("the splash", new Condition() {
            public boolean holds() {
                return Logix3D.midlet != null && current() instanceof SplashCanvas;
            }
        });
    }

    /**
     * Boots, opens the menu from the intro, picks English and the sound answer (1 Off, 2 On) and
     * waits for the main menu.
     */
    static MenuCanvas bootToMainMenu(int soundItem) {
        boot();
        waitForScreen(IntroCanvas.class);
        waitFor("the menu", new Condition() {
            public boolean holds() {
                key(53);
                return current() instanceof MenuCanvas;
            }
        });
        final MenuCanvas menu = (MenuCanvas) current();
        waitForMenu(menu, "language");
        key(53);
        waitForMenu(menu, "yesNo");
        choose(menu, soundItem);
        waitForMenu(menu, "main");
        return menu;
    }

    // waits until the ring of the named menu has fallen in
    static void waitForMenu(final MenuCanvas menu, final String name) {
        Condition settled = new Condition() {
            public boolean holds() {
                return menu.currentMenu != null && menu.currentMenu == field(menu, name + "Menu")
                        && menu.ballStates != null && menu.ballStates[0] == 1;
            }
        };
        // checked twice: a text screen's key builds the next ring on the key's own thread
        waitFor(name + " menu", settled);
        pause(200);
        waitFor(name + " menu", settled);
    }

    // turns the ring to item (counted from 1 on a freshly built ring) and selects it
    static void choose(MenuCanvas menu, int item) {
        for (int i = 1; i < item; i++) {
            key(52);
        }
        key(53);
    }

    // the value of an instance or static field, private ones too
    static Object field(Object owner, String name) {
        try {
            Class type = owner instanceof Class ? (Class) owner : owner.getClass();
            java.lang.reflect.Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner instanceof Class ? null : owner);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static Displayable waitForScreen(final Class type) {
        waitFor(type.getName(), new Condition() {
            public boolean holds() {
                return type.isInstance(current());
            }
        });
        return current();
    }

    static Displayable current() {
        return Logix3D.display == null ? null : Logix3D.display.getCurrent();
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(Logix3D.midlet).getDisplayAccess();
    }

    static void key(int keyCode) {
        display().keyPressed(keyCode);
        pause(60);
    }

    static void keys(int... keyCodes) {
        for (int i = 0; i < keyCodes.length; i++) {
            key(keyCodes[i]);
        }
    }

    static void tap(int x, int y) {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        pause(60);
    }

    static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; screen is " + current());
            }
            pause(20);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
