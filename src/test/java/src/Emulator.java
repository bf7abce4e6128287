package src;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Displayable;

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
        introReady();
        key(53);
        waitForScreen(MenuCanvas.class);
        final MenuCanvas menu = (MenuCanvas) current();
        waitForMenu(menu, "language");
        key(53);
        waitForMenu(menu, "soundQuestion");
        select(menu, soundItem, "main");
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

    // chooses the item and waits for the named menu that it opens
    static void select(MenuCanvas menu, int item, String name) {
        choose(menu, item);
        waitForMenu(menu, name);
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

    // waits until the intro is shown and its first frame has run, so that it takes a key
    static IntroCanvas introReady() {
        final IntroCanvas intro = (IntroCanvas) waitForScreen(IntroCanvas.class);
        waitFor("the intro shown", new Condition() {
            public boolean holds() {
                return intro.isShown();
            }
        });
        pause(500);
        return intro;
    }

    // sets the screen as the game does and waits until it is shown
    static void show(final Displayable screen) {
        Logix3D.display.setCurrent(screen);
        waitFor(screen + " shown", new Condition() {
            public boolean holds() {
                return current() == screen && screen.isShown();
            }
        });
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

    // a press is handed to the screen's own handler and has been handled when this returns
    static void key(int keyCode) {
        call("keyPressed", new Object[] {Integer.valueOf(keyCode)});
    }

    static void keys(int... keyCodes) {
        for (int i = 0; i < keyCodes.length; i++) {
            key(keyCodes[i]);
        }
    }

    static void tap(int x, int y) {
        Object[] point = {Integer.valueOf(x), Integer.valueOf(y)};
        call("pointerPressed", point);
        call("pointerReleased", point);
    }

    private static void call(String handler, Object[] args) {
        Displayable screen = current();
        Class[] types = args.length == 1 ? new Class[] {int.class} : new Class[] {int.class, int.class};
        for (Class type = screen.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Method method = type.getDeclaredMethod(handler, types);
                method.setAccessible(true);
                method.invoke(screen, args);
                pause(40);
                return;
            } catch (NoSuchMethodException e) {
                // declared further up
            } catch (InvocationTargetException e) {
                throw new AssertionError(e.getCause());
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError(screen + " has no " + handler);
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
