package src;

/**
 * Holds state as static fields; the first fields follow the order that saveGameState writes.
 */
public final class GameState {

    public static boolean particlesOn = true;

    public static boolean interactiveCamera = false;

    public static int appearance = 2;

    // music volume; 0 skips playback in playMusic
    public static int volume = 40;

    public static int lastWorld = 1;

    public static int lastLevel = 1;

    public static double playTime = 0.0D;

    public static int background = 98;

    public static int cameraDistance = 225;

    public static int cameraAltitude = -30;

    public static boolean gameSaved = false;

    public static int language = -1;

    // resource paths of the background images
    public static String[] backgroundFiles = {"/res/01.p", "/res/02.p", "/res/03.p", "/res/04.p", "/res/05.p", "/res/06.p", "/res/07.p"};

    // best move counts loaded from record store "0", indexed [world][level]; -1 marks an
    // unlocked level and -2 a skipped one
    public static int[][] levelScores;

    // number of positive entries in each row of levelScores
    public static int doneCount1 = 0;
    public static int doneCount0 = 0;
    public static int doneCount2 = 0;
    public static int doneCount3 = 0;
    public static int doneCount4 = 0;

    // total number of positive entries
    public static int doneCount = 0;

    // number of entries equal to -2
    public static int skippedCount = 0;

    // sum of the positive entries in each row
    public static int movesSum1 = 0;
    public static int movesSum0 = 0;
    public static int movesSum2 = 0;
    public static int movesSum3 = 0;
    public static int movesSum4 = 0;

    // sum across all rows
    public static int movesSum = 0;

    // loads saved level state from RMS
    public static void loadLevels() {
        SaveLoad.loadGameState(2);
        levelScores = SaveLoad.loadGrid(0);
        SaveLoad.loadGameState(2);
        // Stats are computed only after levelScores is loaded, so they reflect the stored scores.
        computeStats();
    }

    // counts positive and -2 entries per row and sums the positive values
    public static void computeStats() {
        // reset all counters
        doneCount0 = 0;
        doneCount1 = 0;
        doneCount2 = 0;
        doneCount3 = 0;
        doneCount4 = 0;
        doneCount = 0;
        skippedCount = 0;
        movesSum0 = 0;
        movesSum1 = 0;
        movesSum2 = 0;
        movesSum3 = 0;
        movesSum4 = 0;
        movesSum = 0;

        int worldCount = levelScores.length;
        // levelScores must be non-null with a first row, and every row is assumed to be
        // levelScores[0].length long.
        int levelCount = levelScores[0].length;

        // walk every slot in levelScores
        for (int world = 0; world < worldCount; world++) {
            for (int level = 0; level < levelCount; level++) {
                // blocked slot (-2)
                if (levelScores[world][level] == -2) {
                    skippedCount++;
                }
                // positive slot
                else if (levelScores[world][level] > 0) {
                    // Only rows 0..4 get per-row sums and counts. Any further rows still add to
                    // movesSum and doneCount.
                    switch (world) {
                        case 0:
                            movesSum0 += levelScores[world][level];
                            doneCount0++;
                            break;
                        case 1:
                            movesSum1 += levelScores[world][level];
                            doneCount1++;
                            break;
                        case 2:
                            movesSum2 += levelScores[world][level];
                            doneCount2++;
                            break;
                        case 3:
                            movesSum3 += levelScores[world][level];
                            doneCount3++;
                            break;
                        case 4:
                            movesSum4 += levelScores[world][level];
                            doneCount4++;
                            break;
                    }
                    movesSum += levelScores[world][level];
                    doneCount++;
                }
            }
        }

        // set levelScores[4][0] to -1 once at least 50 positive entries exist and it is still 0
        if (doneCount >= 50 && levelScores[4][0] == 0) {
            levelScores[4][0] = -1;
        }
    }

    // stops the music
    public static void stopMusic() {
        Logix3D.soundPlayer.stop();
    }

    // applies volume to the sound player
    public static void applyVolume() {
        Logix3D.soundPlayer.setVolume(0, volume);
    }

    // stops the music, then plays the given track the given number of times
    public static void playMusic(int trackId, int repeats) {
        Logix3D.soundPlayer.stop();
        // With volume 0 the music stays stopped. The repeats argument goes to playLooped,
        // while setVolume always receives volume.
        if (volume != 0) {
            Logix3D.soundPlayer.playTrack(trackId);
            Logix3D.soundPlayer.setVolume(0, volume);
            Logix3D.soundPlayer.playLooped(0, repeats);
        }
    }
}
