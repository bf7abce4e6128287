package src;

/**
 * Holds state as static fields; the first fields follow the order that saveGameState writes.
 */
public final class GameState {

    public static boolean soundOn = true;

    public static boolean paused = false;

    public static int level = 2;

    // passed to the engine as volume; 0 skips playback in restartTimer
    public static int displayTime = 40;

    public static int lives = 1;

    public static int credits = 1;

    public static double score = 0.0D;

    public static int leftLimit = 98;

    public static int rightLimit = 225;

    public static int startOffset = -30;

    public static boolean finished = false;

    public static int bonus = -1;

    // resource paths of the level files
    public static String[] levelFiles = {"/res/01.p", "/res/02.p", "/res/03.p", "/res/04.p", "/res/05.p", "/res/06.p", "/res/07.p"};

    // grid loaded from record store "0", indexed [world][level]
    public static int[][] grid;

    // number of positive entries in each row of the grid
    public static int count1 = 0;
    public static int count0 = 0;
    public static int count2 = 0;
    public static int count3 = 0;
    public static int count4 = 0;

    // total number of positive entries
    public static int totalCount = 0;

    // number of entries equal to -2
    public static int blockedCount = 0;

    // sum of the positive entries in each row
    public static int sum1 = 0;
    public static int sum0 = 0;
    public static int sum2 = 0;
    public static int sum3 = 0;
    public static int sum4 = 0;

    // sum across all rows
    public static int totalSum = 0;

    // loads saved level state from RMS
    public static void loadLevels() {
        SaveLoad.loadGameState(2);
        grid = SaveLoad.loadGrid(0);
        SaveLoad.loadGameState(2);
        // Stats are computed only after grid is loaded, so they reflect the stored grid.
        computeStats();
    }

    // counts positive and -2 entries per row and sums the positive values
    public static void computeStats() {
        // reset all counters
        count0 = 0;
        count1 = 0;
        count2 = 0;
        count3 = 0;
        count4 = 0;
        totalCount = 0;
        blockedCount = 0;
        sum0 = 0;
        sum1 = 0;
        sum2 = 0;
        sum3 = 0;
        sum4 = 0;
        totalSum = 0;

        int worldCount = grid.length;
        // grid must be non-null with a first row, and every row is assumed to be grid[0].length
        // long.
        int levelCount = grid[0].length;

        // walk every slot in the grid
        for (int world = 0; world < worldCount; world++) {
            for (int level = 0; level < levelCount; level++) {
                // blocked slot (-2)
                if (grid[world][level] == -2) {
                    blockedCount++;
                }
                // positive slot
                else if (grid[world][level] > 0) {
                    // Only rows 0..4 get per-row sums and counts. Any further rows still add to
                    // totalSum and totalCount.
                    switch (world) {
                        case 0:
                            sum0 += grid[world][level];
                            count0++;
                            break;
                        case 1:
                            sum1 += grid[world][level];
                            count1++;
                            break;
                        case 2:
                            sum2 += grid[world][level];
                            count2++;
                            break;
                        case 3:
                            sum3 += grid[world][level];
                            count3++;
                            break;
                        case 4:
                            sum4 += grid[world][level];
                            count4++;
                            break;
                    }
                    totalSum += grid[world][level];
                    totalCount++;
                }
            }
        }

        // set grid[4][0] to -1 once at least 50 positive entries exist and it is still 0
        if (totalCount >= 50 && grid[4][0] == 0) {
            grid[4][0] = -1;
        }
    }

    // stops the engine
    public static void stopTimer() {
        Logix3D.engine.stop();
    }

    // applies displayTime as the engine volume
    public static void startTimer() {
        Logix3D.engine.setVolume(0, displayTime);
    }

    // stops the engine then restarts on the given track with the given volume
    public static void restartTimer(int trackId, int volume) {
        Logix3D.engine.stop();
        // With displayTime 0 the engine stays stopped. The volume argument goes to playLooped,
        // while setVolume always receives displayTime.
        if (displayTime != 0) {
            Logix3D.engine.playTrack(trackId);
            Logix3D.engine.setVolume(0, displayTime);
            Logix3D.engine.playLooped(0, volume);
        }
    }
}
