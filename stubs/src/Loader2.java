/*
 * Stand-in for the store's trial check, not rebuilt: it always answers unpaid, so levels above 2
 * and the level editor show the DEMO alert. Nothing in the game turns it on; only test code may.
 */
package src;

public final class Loader2 {

    public static boolean initialized = false;

    // levels above 2 of each difficulty
    public static boolean unlocked = false;

    // the level editor
    public static boolean editorEnabled = false;

    public static void init() {
        unlocked = false;
        editorEnabled = false;
    }
}
