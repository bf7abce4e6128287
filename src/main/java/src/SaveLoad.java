/*
 * Persists game data in MIDP record stores and loads an encoded image resource. Each save method
 * deletes its store, recreates it and adds one record built with DataOutputStream, so the matching
 * load method reads record 1 back with DataInputStream in the same field order. Stores are named
 * "0" for the level grid, "2" for settings and "3" for scores, while saveInts and loadInts use the
 * number passed in. Every step logs and swallows its exception, so a failed load leaves defaults
 * or partly read values. saveProgress ties the grid and settings saves together.
 */
package src;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class SaveLoad {

    // loaded image
    Image image;

    /**
     * Bytes pass through XorInputStream before Image.createImage decodes them. Any exception
     * leaves image null and is only printed, so callers must check it.
     */
    public SaveLoad(String resourcePath) {
        InputStream in = getClass().getResourceAsStream(resourcePath);
        try {
            image = Image.createImage(new XorInputStream(in));
            in.close();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Error in Img.constructor: ").append(resourcePath).append("; ").append(e).toString());
        }
    }

    public SaveLoad() {
    }

    public static void saveGrid(int slot, int[][] grid) {
        RecordStore rs = null;
        try {
            // Deleting first means the store holds just the record added below, which is why the
            // loads can read record 1. A missing store makes this throw, which is logged and
            // ignored.
            RecordStore.deleteRecordStore(Integer.toString(0));
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("SaveLoad 0.5: ").append(e).toString());
        }

        try {
            rs = RecordStore.openRecordStore(Integer.toString(0), true);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream os = new DataOutputStream(bos);

            // Writes row-major, with every row assumed to be as long as grid[0]. A 5 by 10 grid
            // writes 50 ints, or 200 bytes.
            int rows = grid.length;
            int cols = grid[0].length;
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++) {
                    os.writeInt(grid[row][col]);
                }
            }

            byte[] b = bos.toByteArray();
            rs.addRecord(b, 0, b.length);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("SaveLoad 0.75: ").append(e).toString());
        }

        try {
            // If opening failed, rs is still null and this throws NullPointerException, which the
            // catch logs.
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("SaveLoad 1: ").append(e).toString());
        }
    }

    public static int[][] loadGrid(int slot) {
        RecordStore rs = null;
        // The dimensions come from LevelCatalog.levelData, not from the record, so the grid has
        // this size even when nothing was saved.
        int rows = LevelCatalog.levelData.length;
        int cols = LevelCatalog.levelData[0].length;
        int[][] grid = new int[rows][cols];

        try {
            rs = RecordStore.openRecordStore(Integer.toString(0), false);
            byte[] b = rs.getRecord(1);
            ByteArrayInputStream bis = new ByteArrayInputStream(b);
            DataInputStream is = new DataInputStream(bis);

            // Reached only after the record was read, so a missing store leaves skippedCount
            // unchanged.
            GameState.skippedCount = 0;

            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++) {
                    // If the record is shorter, the EOFException ends the loop. Cells read so far
                    // keep their values and the rest stay 0.
                    grid[row][col] = is.readInt();
                }
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("SaveLoad 2: ").append(e).toString());
        }

        // default the first entry of rows 0-3 to -1 when unset
        if (grid[0][0] == 0) {
            // Needs at least four rows, because these checks run outside any try and index rows 0
            // to 3 directly.
            grid[0][0] = -1;
        }

        if (grid[1][0] == 0) {
            grid[1][0] = -1;
        }

        if (grid[2][0] == 0) {
            grid[2][0] = -1;
        }

        if (grid[3][0] == 0) {
            grid[3][0] = -1;
        }

        try {
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("SaveLoad 3: ").append(e).toString());
        }

        return grid;
    }

    /**
     * Writes a fixed layout of 3 booleans, 10 ints and one double, 51 bytes in all, into store
     * "2". loadGameState reads it back in exactly this order, so any field added here must be
     * added there at the same position.
     */
    public static void saveGameState(int recordId) {
        RecordStore rs = null;

        try {
            RecordStore.deleteRecordStore(Integer.toString(2));
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("SaveLoad 3.5: ").append(e).toString());
        }

        try {
            rs = RecordStore.openRecordStore(Integer.toString(2), true);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream os = new DataOutputStream(bos);

            os.writeBoolean(GameState.particlesOn);
            os.writeBoolean(GameState.interactiveCamera);
            os.writeInt(GameState.appearance);
            os.writeInt(GameState.volume);
            os.writeInt(GameState.lastWorld);
            os.writeInt(GameState.lastLevel);
            os.writeDouble(GameState.playTime);
            os.writeInt(GameState.background);
            os.writeInt(GameState.cameraDistance);
            os.writeInt(GameState.cameraAltitude);
            os.writeBoolean(GameState.gameSaved);
            os.writeInt(GameState.language);
            // When selectedLevel is -5 the marker -5 is stored. Otherwise selectedCount is stored,
            // and loadGameState puts either value into Flags.selectedLevel.
            os.writeInt(Flags.selectedLevel == -5 ? -5 : Flags.selectedCount);
            os.writeInt(Flags.bestScore);

            byte[] b = bos.toByteArray();
            rs.addRecord(b, 0, b.length);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("SaveLoad 3.75: ").append(e).toString());
        }

        try {
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("SaveLoad 4: ").append(e).toString());
        }
    }

    /**
     * Reads store "2" field by field. On any failure, the fields read before it keep their new
     * values and the rest keep what they held.
     */
    public static void loadGameState(int slot) {
        RecordStore rs = null;

        try {
            rs = RecordStore.openRecordStore(Integer.toString(2), false);
            byte[] b = rs.getRecord(1);
            ByteArrayInputStream bis = new ByteArrayInputStream(b);
            DataInputStream is = new DataInputStream(bis);

            GameState.particlesOn = is.readBoolean();
            GameState.interactiveCamera = is.readBoolean();
            GameState.appearance = is.readInt();
            GameState.volume = is.readInt();
            GameState.lastWorld = is.readInt();
            GameState.lastLevel = is.readInt();
            GameState.playTime = is.readDouble();
            GameState.background = is.readInt();
            GameState.cameraDistance = is.readInt();
            GameState.cameraAltitude = is.readInt();
            GameState.gameSaved = is.readBoolean();
            GameState.language = is.readInt();
            Flags.selectedLevel = is.readInt();
            Flags.bestScore = is.readInt();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("SaveLoad 4.5: ").append(e).toString());
            // Applied on any failure, including a missing store on first run. These also overwrite
            // the two fields if the read got that far.
            Flags.selectedLevel = -1;
            Flags.bestScore = 99999999;
        }

        try {
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("SaveLoad 5: ").append(e).toString());
        }
    }

    /**
     * The record in store "3" holds rank1, rank2, score1 and score2, then each entry of scores,
     * all as ints. A 6-entry array gives 10 ints, or 40 bytes.
     */
    public static void saveScores(int recordId, boolean gameOver, int rank1, int rank2, int score1, int score2, int scores[]) {
        RecordStore rs = null;

        ByteArrayOutputStream bos = null;
        DataOutputStream os = null;

        try {
            RecordStore.deleteRecordStore(Integer.toString(3));
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("SaveLoad 5.5: ").append(e).toString());
        }

        try {
            rs = RecordStore.openRecordStore(Integer.toString(3), true);

            bos = new ByteArrayOutputStream();
            os = new DataOutputStream(bos);

            os.writeInt(rank1);
            os.writeInt(rank2);
            os.writeInt(score1);
            os.writeInt(score2);

            for (int i = 0; i < scores.length; i++) {
                os.writeInt(scores[i]);
            }

            byte[] b = bos.toByteArray();
            rs.addRecord(b, 0, b.length);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("SaveLoad 5.75: ").append(e).toString());
        }

        try {
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("SaveLoad 5.8: ").append(e).toString());
        }
    }

    public static int[] loadScores(int scoreboardId) {
        RecordStore scoreRs = null;
        // Always returns ten ints. These are the first ten of record 1, in the order saveScores
        // wrote them starting with rank1, or zeros from the first one not read.
        int scores[] = new int[10];

        try {
            scoreRs = RecordStore.openRecordStore(Integer.toString(3), false);

            byte[] scoreData = scoreRs.getRecord(1);
            ByteArrayInputStream bis = new ByteArrayInputStream(scoreData);
            DataInputStream is = new DataInputStream(bis);

            for (int i = 0; i < 10; i++) {
                scores[i] = is.readInt();
            }

        } catch (Exception e) {
            System.out.println(new StringBuffer().append("SaveLoad 6.5: ").append(e).toString());
        }

        try {
            scoreRs.closeRecordStore();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("SaveLoad 7: ").append(e).toString());
        }

        return scores;
    }

    /**
     * Writes to the store named by recordId, so different ids keep separate arrays.
     */
    public static void saveInts(int recordId, int[] values) {
        RecordStore rs = null;

        try {
            RecordStore.deleteRecordStore(Integer.toString(recordId));
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("SaveLoad 6: ").append(e).toString());
        }

        try {
            rs = RecordStore.openRecordStore(Integer.toString(recordId), true);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream os = new DataOutputStream(bos);

            for (int i = 0; i < values.length; i++) {
                os.writeInt(values[i]);
            }

            byte[] b = bos.toByteArray();
            rs.addRecord(b, 0, b.length);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("SaveLoad 7.5: ").append(e).toString());
        }

        try {
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("SaveLoad 8: ").append(e).toString());
        }
    }

    public static int[] loadInts(int slot) {
        RecordStore rs = null;
        // The length comes from LevelCatalog.levelData[0][0], not from how many values saveInts
        // wrote. Missing ints stay 0.
        int[] values = new int[LevelCatalog.levelData[0][0].length];

        try {
            // Opens the store named by slot, which pairs it with saveInts called with the same
            // number.
            rs = RecordStore.openRecordStore(Integer.toString(slot), false);
            byte[] b = rs.getRecord(1);
            ByteArrayInputStream bis = new ByteArrayInputStream(b);
            DataInputStream is = new DataInputStream(bis);

            int len = values.length;
            for (int i = 0; i < len; i++) {
                values[i] = is.readInt();
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("SaveLoad 8.5: ").append(e).toString());
        }

        try {
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("SaveLoad 9: ").append(e).toString());
        }

        return values;
    }

    /**
     * Marks every non-positive cell -1 before saving, so 0 and the -2 skip mark both become -1: a
     * row [-2, 0, 15] is saved as [-1, -1, 15]. The GameState array is changed in place, so its
     * stats are stale until computeStats runs again.
     */
    public static void saveProgress() {
        int worldCount = LevelCatalog.levelData.length;
        int levelCount = LevelCatalog.levelData[0].length;

        // replace non-positive grid entries with -1
        for (int world = 0; world < worldCount; world++) {
            for (int level = 0; level < levelCount; level++) {
                if (GameState.levelScores[world][level] <= 0) {
                    GameState.levelScores[world][level] = -1;
                }
            }
        }

        saveGrid(0, GameState.levelScores);

        Flags.hasProgress = true;
        // Set before saveGameState so that it stores the -5 marker instead of selectedCount.
        Flags.selectedLevel = -5;

        saveGameState(2);
    }
}
