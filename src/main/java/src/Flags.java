package src;

/**
 * Saved-game flags kept beside GameState; SaveLoad writes and reads them in store "2".
 */
public final class Flags {

    // -5 once saveProgress has stored the unlocked career, else the selected level
    public static int selectedLevel = -1;

    public static int selectedCount = -1;

    public static int bestScore = 99999999;

    public static boolean hasProgress = false;
}
