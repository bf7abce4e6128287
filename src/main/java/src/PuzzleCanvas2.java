/*
 * Plays one level of a sliding-block puzzle on an 11 by 11 grid in an M3G scene. startGame loads
 * the world file and builds wall, piece and home-marker meshes from levelData, then sets up the
 * camera rig and background and starts a thread running run. Each loop iteration asks for a
 * repaint, waits for paint to clear frameDoneFlag, then calls updateFrame, which eases the camera,
 * spins markers or particles and drives the solve animation. Key and pointer input ends in
 * movePieces, which slides pieces, keeps an undo history and detects a solve. finishMove then
 * saves scores and starts the closing wipe, whose last frame switches canvas, stops the loop and
 * clears the scene.
 */
package src;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Fog;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.World;

/**
 * 3D puzzle board canvas: renders the level with M3G, eases the camera between views
 * and handles key and pointer input.
 */
public final class PuzzleCanvas2 extends Canvas implements Runnable {

    /**
     * Sweep in degrees of each of the eight wipe sectors. 54 is more than the 45 each sector needs
     * to meet its neighbour, so the screen starts fully covered and paint shrinks the sectors by 9
     * per frame.
     */
    private int wipeAngle = 54;
    /**
     * 0 means no wipe, 1 is the closing wipe that ends by switching canvas, and 2 is the opening
     * wipe; keyPressed and hideNotify act only at 0.
     */
    private int wipeState = 2;
    /**
     * Half the width plus half the height, never less than half the diagonal, so the sectors reach
     * every corner; e.g. 240 by 320 gives 280 against a half diagonal of 200.
     */
    private int wipeRadius;
    /**
     * Row and column of GameState.levelScores for this level; worldIndex 4 turns on master mode in
     * startGame, and world 0 or 4 with level 0 sets finishPending.
     */
    int worldIndex;
    int levelIndex;
    /**
     * Rises once per player call of movePieces that shifts at least one piece; automatic moves
     * leave it alone and undo takes one off.
     */
    int moveCount = 0;
    private boolean newBest = false;
    /**
     * Set by startGame outside replay for world 0 level 0 and world 4 level 0; run opens a
     * PauseMenuCanvas once the opening wipe has ended and then clears it.
     */
    private boolean finishPending = false;
    /**
     * Loaded once per piece in setupParticles and shared by that piece's sprites, then cleared
     * again.
     */
    private Image2D particleImage = null;
    /**
     * Copied from GameState.particlesOn in startGame; decides whether markers sit in spinning
     * groups with sprites or spin on their own in updateFrame.
     */
    boolean particlesOn;
    /**
     * Sprites per piece: 8 in theme 0 and 5 otherwise; it stays 0 until setupParticles first runs.
     */
    private int particleCount;
    /**
     * All particle arrays are indexed [piece][particle], built together by setupParticles and
     * dropped together by releaseResources.
     */
    private Appearance[] spriteAppearances = null;
    private Sprite3D[][] sprites = null;
    /**
     * Upward speed per tick; new arrays start at 0, so the first tick drops it below 0 and gives
     * every particle a fresh random launch.
     */
    private float[][] particleSpeed = null;
    private float[][] particleX = null;
    private float[][] particleY = null;
    private float[][] particleZ = null;
    /**
     * Colour of each piece type 0 to 5 while off its home cell in themes 1 and 2; setupParticles
     * also puts the decimal value into the particle image file name.
     */
    private int[] pieceColors = new int[]{16711680, 65280, 255, 16776960, 65535, 16711935};
    /**
     * Colour of each type's home marker in themes 1 and 2.
     */
    private int[] altColors = new int[]{16732240, 5308240, 5263615, 16777040, 5308415, 16732415};
    /**
     * Fog colour of a piece resting on its home cell in theme 1.
     */
    private int[] dimColors = new int[]{7798784, 30464, 119, 7829248, 30583, 7798903};
    /**
     * Diffuse material colour of a piece resting on its home cell in theme 2.
     */
    private int[] dimAltColors = new int[]{2228224, 8704, 34, 2236928, 8738, 2228258};
    /**
     * Piece index last built for each type. buildPieces pairs marker codes 8 to 13 with types 0 to
     * 5 through it, so with two pieces of one type only the later one gets a home cell.
     */
    private int[] pieceIndexByType = new int[6];
    /**
     * Type 0 to 5 of each piece, the level code minus 2; indexes the colour tables.
     */
    private int[] pieceTypes = null;
    /**
     * Loop condition of run, cleared by stopThread and resetGame.
     */
    private boolean running = false;
    /**
     * run does nothing unless this is set when the thread starts; startGame sets it just before
     * start.
     */
    boolean ready = false;
    private Thread gameThread = null;
    /**
     * Guards exitToMenu so the pause menu opens only once per session.
     */
    boolean exiting = false;
    /**
     * Handshake with run: run sets it and repaints, then spins until paint clears it. Every path
     * that shows another canvas clears it too, so the loop is not left waiting on a canvas that is
     * no longer painted.
     */
    private boolean frameDoneFlag = true;
    private Graphics3D graphics3D = null;
    private World world = null;
    private Camera camera = null;
    /**
     * Wall template duplicated once per wall cell in buildPieces and dropped afterwards.
     */
    private Mesh blockMesh = null;
    private Mesh tempMesh = null;
    /**
     * Copied for each piece and marker in themes 1 and 2; null in theme 0, which uses the per-type
     * meshes from the file instead.
     */
    private Mesh pieceTemplate = null;
    private Mesh markerTemplate = null;
    /**
     * One copied wall mesh per wall cell.
     */
    private Mesh[] singleMeshes = null;
    /**
     * One mesh per piece, moved by movePieces and by undo.
     */
    Mesh[] pieceMeshes = null;
    /**
     * Home marker of each piece, indexed like pieceMeshes.
     */
    private Mesh[] markerMeshes = null;
    /**
     * Per-type meshes from the file for theme 0: baseMeshes become pieces and alternateMeshes
     * become markers.
     */
    private Mesh[] baseMeshes = null;
    private Mesh[] alternateMeshes = null;
    /**
     * Group per piece holding its marker and sprites, so rotating the group spins both at the home
     * cell.
     */
    private Group[] animGroups = null;
    /**
     * rollGroup turns by spinAngle about Z and holds yawGroup, which turns by tiltAngle about Y
     * and holds the camera; the camera itself only slides along Z by zoomDistance.
     */
    private Group yawGroup = null;
    private Group rollGroup = null;
    private Appearance appearance = null;
    private Material material = null;
    private Fog fog = null;
    /**
     * Object ids in the world file. setupMeshes fills baseMeshes from altBaseIds and
     * alternateMeshes from baseIds, index by type.
     */
    private int[] baseIds = new int[]{42, 121, 132, 143, 154, 165};
    private int[] altBaseIds = new int[]{54, 66, 77, 88, 99, 110};
    /**
     * Current camera values in world units and degrees, eased each tick toward the three targets
     * below.
     */
    private float zoomDistance;
    private float tiltAngle;
    private float spinAngle;
    /**
     * Targets written by startGame from GameState, by setFacing after a move and by the solve
     * animation phases.
     */
    float targetZoom;
    float targetTilt;
    float targetSpin;
    /**
     * Cell of each piece as row * 11 + column, where row = cell / 11 and column = cell % 11.
     */
    int[] piecePositions = null;
    /**
     * Cell of each piece's marker; the level counts as solved when every piece stands on its own.
     */
    private int[] homePositions = null;
    private Background background = null;
    /**
     * False for the plain background value 98, where there is no image to crop.
     */
    private boolean scrollBackground = true;
    /**
     * From GameState.appearance. 0 uses per-type meshes from the file, 1 colours through fog and 2
     * through diffuse material colour; updateFrame also tests for 3.
     */
    private int themeMode;
    /**
     * 11 by 11 grid; movePieces uses it for the bottom edge test.
     */
    private int cellCount = 121;
    /**
     * Cell codes read here: 1 wall, 2 to 7 pieces of type 0 to 5, 8 to 13 their home markers;
     * other codes are left empty.
     */
    int[] levelData = null;
    /**
     * countPieces only adds to it, so startGame resets it to 0 before each build.
     */
    private short pieceCount;
    private Random random = null;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Size of the move counter box at the top left; the width follows the text each time moveCount
     * changes.
     */
    private int counterWidth;
    private int counterHeight;
    /**
     * Set to 16 in startGame; history holds the starting layout plus up to 15 moves.
     */
    private int historyLength;
    /**
     * Positions as [piece][step]; step 0 is the start and historyIndex points at the latest
     * layout.
     */
    int[][] moveHistory = null;
    private int historyIndex = 0;
    boolean interactiveCamera;
    /**
     * Values 1 to 4 track the camera turn when interactiveCamera is on.
     */
    short facing;
    /**
     * On for world index 4: undo is off and every player move is followed by an automatic move.
     */
    private boolean masterMode;
    /**
     * Board direction of the next automatic move in master mode; startGame sets it to 2.
     */
    short arrowDirection = 0;
    /**
     * 0 when idle; set to 1 after a master-mode move and counted up by updateFrame until the
     * automatic move fires.
     */
    private short arrowTimer;
    private int screenWidth;
    private int screenHeight;
    /**
     * Session start in milliseconds, added to GameState.playTime when the level is left or
     * finished.
     */
    double startTime;
    /**
     * 0 in normal play; 1 to 4 are the steps of the camera move after a solve, and keys are
     * ignored meanwhile.
     */
    private short animPhase;
    /**
     * When set, finishMove clears GameState.gameSaved.
     */
    boolean resumed = false;
    /**
     * When set, scores are not saved, finishPending is not set and the closing wipe returns to a
     * PuzzleCanvas instead of a GameCanvas.
     */
    boolean replay = false;
    private String counterLabel = GameStrings.movesWord;
    /**
     * Overrun beyond 50 ms carried between frames by run; being static it is shared by all
     * instances.
     */
    private static long idleTime = 0L;
    /**
     * Read once at construction; paint draws the touch discs only when pointer events are
     * available.
     */
    private boolean hasPointer = super.hasPointerEvents();
    /**
     * Set by every constructor and cleared by the first updateFrame that sees Arrows.enabled.
     */
    private static boolean initialized = false;
    private int pointerRadius;
    /**
     * -5 in touchStartX means no drag is in progress; paint draws the drag arrow only otherwise.
     */
    private int touchStartX;
    private int touchStartY;
    private int touchX;
    private int touchY;


    /**
     * Prepares sizes and the -5 drag sentinels only; the scene is built later by startGame.
     */
    public PuzzleCanvas2() {
        // One pixel taller than the font so the box border clears the text drawn 2 pixels down.
        this.counterHeight = this.font.getHeight() + 1;
        this.pointerRadius = MenuCanvas.sizeScale;
        this.touchStartX = -5;
        this.touchStartY = -5;
        this.touchX = -5;
        this.touchY = -5;
        super.setFullScreenMode(true);
        initialized = true;
    }

    /**
     * Caches the screen size and recomputes the wipe radius and, once a camera exists, its
     * projection; paint calls it again whenever the width changes.
     */
    public final void updateLayout() {
        LabelOverlay.setScreenSize(super.getWidth(), super.getHeight());
        this.screenWidth = super.getWidth();
        this.screenHeight = super.getHeight();
        this.wipeRadius = (this.screenWidth >> 1) + (this.screenHeight >> 1);
        if(this.camera != null) {
            float aspect = (float)this.screenWidth / this.screenHeight;
            int fov = 70;
            // widen the field of view on portrait screens
            if(aspect < 1.0F) {
                // Portrait example: 240 by 320 gives aspect 0.75 and fov 70 + (0.25 * 80) = 90.
                fov = 70 + (int)((1.0F - aspect) * 80.0F);
            }

            // The fov is divided by 1.5 before use, so the portrait example gets 60 degrees and
            // any landscape screen about 46.7; near 25 and far 5000 bound what is drawn.
            this.camera.setPerspective(fov / 1.5F, (float)this.screenWidth / this.screenHeight, 25.0F, 5000.0F);
        }

    }

    /**
     * Loads the scene, keeps the first World in the file and leaves a theme-dependent set of
     * lights, then fetches the Graphics3D singleton.
     */
    private void loadWorld() {
        try {
            // If loading fails, the error is printed and world stays null, so the first find below
            // throws and the exception reaches the handler in startGame.
            Object3D[] objects = Loader.load("/res/Logix3D.3");
            int length = objects.length;

            for(int index = 0; index < length; ++index) {
                if(objects[index] instanceof World) {
                    this.world = (World)objects[index];
                    break;
                }
            }
        } catch (Exception e) {
            System.out.println("Canvas3D 1: " + e);
        }

        // Theme 1 keeps light 43 as an ambient light at intensity 3; themes 0 and 2 keep lights
        // 166 and 168 at intensity 2. Lights are looked up by their object ids in the file.
        if(this.themeMode == 1) {
            ((Group)this.world).removeChild((Light)this.world.find(166));
            ((Group)this.world).removeChild((Light)this.world.find(167));
            ((Group)this.world).removeChild((Light)this.world.find(168));
            Light light;
            (light = (Light)this.world.find(43)).setMode(Light.AMBIENT);
            light.setIntensity(3.0F);
        } else {
            ((Group)this.world).removeChild((Light)this.world.find(43));
            ((Group)this.world).removeChild((Light)this.world.find(167));
            Light light = (Light)this.world.find(166);
            Light otherLight = (Light)this.world.find(168);
            light.setIntensity(2.0F);
            otherLight.setIntensity(2.0F);
        }

        this.graphics3D = Graphics3D.getInstance();
    }

    /**
     * Takes the template meshes for the current theme out of the world so that only what
     * buildPieces places later is rendered. Must run after loadWorld and before buildPieces.
     */
    private void setupMeshes() {
        int index;
        for(index = 0; index < 6; ++index) {
            // The per-type meshes leave the scene; in theme 0 buildPieces adds back the ones the
            // level uses.
            this.baseMeshes[index] = (Mesh)this.world.find(this.altBaseIds[index]);
            this.alternateMeshes[index] = (Mesh)this.world.find(this.baseIds[index]);
            ((Group)this.world).removeChild(this.baseMeshes[index]);
            ((Group)this.world).removeChild(this.alternateMeshes[index]);
        }

        this.pieceTemplate = (Mesh)this.world.find(176);
        this.markerTemplate = (Mesh)this.world.find(181);
        ((Group)this.world).removeChild((Mesh)this.world.find(176));
        ((Group)this.world).removeChild((Mesh)this.world.find(181));
        // Theme 0 keeps mesh 24 as wall template and drops 186 and the two templates; other themes
        // use 186 and drop the per-type meshes.
        if(this.themeMode == 0) {
            this.blockMesh = (Mesh)this.world.find(24);
            ((Group)this.world).removeChild((Mesh)this.world.find(186));
            this.pieceTemplate = null;
            this.markerTemplate = null;
        } else {
            this.blockMesh = (Mesh)this.world.find(186);
            ((Group)this.world).removeChild((Mesh)this.world.find(24));

            for(index = 0; index < 6; ++index) {
                this.baseMeshes[index] = null;
                this.alternateMeshes[index] = null;
            }
        }

        ((Group)this.world).removeChild(this.blockMesh);
        // The theme colour is set on a fresh Appearance; theme 0 leaves it empty.
        this.appearance = new Appearance();
        if(this.themeMode == 1) {
            Fog whiteFog;
            (whiteFog = new Fog()).setColor(16777215);
            this.appearance.setFog(whiteFog);
        } else if(this.themeMode == 2) {
            Material whiteMaterial;
            (whiteMaterial = new Material()).setColor(2048, 16777215);
            this.appearance.setMaterial(whiteMaterial);
        }

        // Mesh 31 is removed in theme 0; in themes 1 and 2 it gets the appearance above and mesh
        // 221 is removed instead.
        switch(this.themeMode) {
            case 0:
                ((Group)this.world).removeChild((Mesh)this.world.find(31));
                break;
            case 1:
                this.tempMesh = (Mesh)this.world.find(31);
                this.tempMesh.setAppearance(0, this.appearance);
                // appearance and tempMesh are cleared after use; buildPieces creates its own
                // objects.
                this.appearance = null;
                this.tempMesh = null;
                ((Group)this.world).removeChild((Mesh)this.world.find(221));
                break;
            case 2:
                this.tempMesh = (Mesh)this.world.find(31);
                this.tempMesh.setAppearance(0, this.appearance);
                this.appearance = null;
                this.tempMesh = null;
                ((Group)this.world).removeChild((Mesh)this.world.find(221));
        }

    }

    /**
     * Counts wall and piece cells and sizes every per-piece array. Must run after pieceCount is
     * zeroed and historyLength set, and before buildPieces.
     */
    private void countPieces() {
        int wallCount = 0;

        for(int cell = 0; cell < this.cellCount; ++cell) {
            switch(this.levelData[cell]) {
                case 1:
                    ++wallCount;
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    ++this.pieceCount;
            }
        }

        this.singleMeshes = new Mesh[wallCount];
        this.pieceMeshes = new Mesh[this.pieceCount];
        this.markerMeshes = new Mesh[this.pieceCount];
        this.animGroups = new Group[this.pieceCount];
        this.piecePositions = new int[this.pieceCount];
        this.homePositions = new int[this.pieceCount];
        // Each piece keeps historyLength positions; the first is filled at the end of buildPieces.
        this.moveHistory = new int[this.pieceCount][this.historyLength];
        this.pieceTypes = new int[this.pieceCount];
    }

    /**
     * Creates meshes for walls, pieces and home markers from levelData and records positions and
     * types. Walls and pieces come from the first pass; markers need a second pass because they
     * find their piece through pieceIndexByType, which is complete only after all cells are seen.
     */
    private void buildPieces() {
        int wallIndex = 0;
        int pieceIndex = 0;
        this.appearance = new Appearance();
        this.fog = new Fog();
        // Walls get the theme colour; theme 0 keeps the appearance from the file.
        switch(this.themeMode) {
            case 1:
                (this.fog = new Fog()).setColor(16777215);
                this.appearance.setFog(this.fog);
                this.blockMesh.setAppearance(0, this.appearance);
                this.fog = null;
                break;
            case 2:
                (this.material = new Material()).setColor(2048, 16777215);
                this.appearance.setMaterial(this.material);
                this.blockMesh.setAppearance(0, this.appearance);
                this.material = null;
        }

        int cell;
        for(cell = 0; cell < this.cellCount; ++cell) {
            switch(this.levelData[cell]) {
                case 1:
                    this.singleMeshes[wallIndex] = (Mesh)this.blockMesh.duplicate();
                    // Cell to board position: x = 50 - 10 * row, y = 50 - 10 * column. Example:
                    // cell 23 is row 2, column 1, placed at (30, 40); cell 0 sits at (50, 50) and
                    // cell 120 at (-50, -50).
                    this.singleMeshes[wallIndex].setTranslation(-10 * (cell / 11) + 55 - 5, -10 * (cell - cell / 11 * 11) + 55 - 5, 0.0F);
                    ((Group)this.world).addChild(this.singleMeshes[wallIndex]);
                    ++wallIndex;
                    break;
                // Codes 2 to 7 create pieces of type 0 to 5; the six cases differ only in the type
                // index.
                case 2:
                    this.piecePositions[pieceIndex] = cell;
                    switch(this.themeMode) {
                        case 0:
                            // Theme 0 places the file's mesh for this type itself rather than a
                            // copy.
                            this.pieceMeshes[pieceIndex] = this.baseMeshes[0];
                            break;
                        case 1:
                            // Themes 1 and 2 copy the template and give the copy its own
                            // Appearance, so colour changes in movePieces touch only this piece.
                            this.pieceMeshes[pieceIndex] = (Mesh)this.pieceTemplate.duplicate();
                            this.fog = new Fog();
                            this.appearance = new Appearance();
                            this.fog.setColor(this.pieceColors[0]);
                            this.appearance.setFog(this.fog);
                            this.pieceMeshes[pieceIndex].setAppearance(0, this.appearance);
                            this.fog = null;
                            this.appearance = null;
                            break;
                        case 2:
                            this.pieceMeshes[pieceIndex] = (Mesh)this.pieceTemplate.duplicate();
                            this.material = new Material();
                            this.material.setColor(2048, this.pieceColors[0]);
                            this.appearance = new Appearance();
                            this.appearance.setMaterial(this.material);
                            this.pieceMeshes[pieceIndex].setAppearance(0, this.appearance);
                            this.material = null;
                            this.appearance = null;
                    }

                    this.pieceMeshes[pieceIndex].setTranslation(-10 * (cell / 11) + 55 - 5, -10 * (cell - cell / 11 * 11) + 55 - 5, 0.0F);
                    ((Group)this.world).addChild(this.pieceMeshes[pieceIndex]);
                    // Records this piece as the one of type 0, for the marker pass below.
                    this.pieceIndexByType[0] = pieceIndex;
                    this.pieceTypes[pieceIndex] = 0;
                    ++pieceIndex;
                    break;
                case 3:
                    this.piecePositions[pieceIndex] = cell;
                    switch(this.themeMode) {
                        case 0:
                            this.pieceMeshes[pieceIndex] = this.baseMeshes[1];
                            break;
                        case 1:
                            this.pieceMeshes[pieceIndex] = (Mesh)this.pieceTemplate.duplicate();
                            this.fog = new Fog();
                            this.appearance = new Appearance();
                            this.fog.setColor(this.pieceColors[1]);
                            this.appearance.setFog(this.fog);
                            this.pieceMeshes[pieceIndex].setAppearance(0, this.appearance);
                            this.fog = null;
                            this.appearance = null;
                            break;
                        case 2:
                            this.pieceMeshes[pieceIndex] = (Mesh)this.pieceTemplate.duplicate();
                            this.material = new Material();
                            this.material.setColor(2048, this.pieceColors[1]);
                            this.appearance = new Appearance();
                            this.appearance.setMaterial(this.material);
                            this.pieceMeshes[pieceIndex].setAppearance(0, this.appearance);
                            this.material = null;
                            this.appearance = null;
                    }

                    this.pieceMeshes[pieceIndex].setTranslation(-10 * (cell / 11) + 55 - 5, -10 * (cell - cell / 11 * 11) + 55 - 5, 0.0F);
                    ((Group)this.world).addChild(this.pieceMeshes[pieceIndex]);
                    this.pieceIndexByType[1] = pieceIndex;
                    this.pieceTypes[pieceIndex] = 1;
                    ++pieceIndex;
                    break;
                case 4:
                    this.piecePositions[pieceIndex] = cell;
                    switch(this.themeMode) {
                        case 0:
                            this.pieceMeshes[pieceIndex] = this.baseMeshes[2];
                            break;
                        case 1:
                            this.pieceMeshes[pieceIndex] = (Mesh)this.pieceTemplate.duplicate();
                            this.fog = new Fog();
                            this.appearance = new Appearance();
                            this.fog.setColor(this.pieceColors[2]);
                            this.appearance.setFog(this.fog);
                            this.pieceMeshes[pieceIndex].setAppearance(0, this.appearance);
                            this.fog = null;
                            this.appearance = null;
                            break;
                        case 2:
                            this.pieceMeshes[pieceIndex] = (Mesh)this.pieceTemplate.duplicate();
                            this.material = new Material();
                            this.material.setColor(2048, this.pieceColors[2]);
                            this.appearance = new Appearance();
                            this.appearance.setMaterial(this.material);
                            this.pieceMeshes[pieceIndex].setAppearance(0, this.appearance);
                            this.material = null;
                            this.appearance = null;
                    }

                    this.pieceMeshes[pieceIndex].setTranslation(-10 * (cell / 11) + 55 - 5, -10 * (cell - cell / 11 * 11) + 55 - 5, 0.0F);
                    ((Group)this.world).addChild(this.pieceMeshes[pieceIndex]);
                    this.pieceIndexByType[2] = pieceIndex;
                    this.pieceTypes[pieceIndex] = 2;
                    ++pieceIndex;
                    break;
                case 5:
                    this.piecePositions[pieceIndex] = cell;
                    switch(this.themeMode) {
                        case 0:
                            this.pieceMeshes[pieceIndex] = this.baseMeshes[3];
                            break;
                        case 1:
                            this.pieceMeshes[pieceIndex] = (Mesh)this.pieceTemplate.duplicate();
                            this.fog = new Fog();
                            this.appearance = new Appearance();
                            this.fog.setColor(this.pieceColors[3]);
                            this.appearance.setFog(this.fog);
                            this.pieceMeshes[pieceIndex].setAppearance(0, this.appearance);
                            this.fog = null;
                            this.appearance = null;
                            break;
                        case 2:
                            this.pieceMeshes[pieceIndex] = (Mesh)this.pieceTemplate.duplicate();
                            this.material = new Material();
                            this.material.setColor(2048, this.pieceColors[3]);
                            this.appearance = new Appearance();
                            this.appearance.setMaterial(this.material);
                            this.pieceMeshes[pieceIndex].setAppearance(0, this.appearance);
                            this.material = null;
                            this.appearance = null;
                    }

                    this.pieceMeshes[pieceIndex].setTranslation(-10 * (cell / 11) + 55 - 5, -10 * (cell - cell / 11 * 11) + 55 - 5, 0.0F);
                    ((Group)this.world).addChild(this.pieceMeshes[pieceIndex]);
                    this.pieceIndexByType[3] = pieceIndex;
                    this.pieceTypes[pieceIndex] = 3;
                    ++pieceIndex;
                    break;
                case 6:
                    this.piecePositions[pieceIndex] = cell;
                    switch(this.themeMode) {
                        case 0:
                            this.pieceMeshes[pieceIndex] = this.baseMeshes[4];
                            break;
                        case 1:
                            this.pieceMeshes[pieceIndex] = (Mesh)this.pieceTemplate.duplicate();
                            this.fog = new Fog();
                            this.appearance = new Appearance();
                            this.fog.setColor(this.pieceColors[4]);
                            this.appearance.setFog(this.fog);
                            this.pieceMeshes[pieceIndex].setAppearance(0, this.appearance);
                            this.fog = null;
                            this.appearance = null;
                            break;
                        case 2:
                            this.pieceMeshes[pieceIndex] = (Mesh)this.pieceTemplate.duplicate();
                            this.material = new Material();
                            this.material.setColor(2048, this.pieceColors[4]);
                            this.appearance = new Appearance();
                            this.appearance.setMaterial(this.material);
                            this.pieceMeshes[pieceIndex].setAppearance(0, this.appearance);
                            this.material = null;
                            this.appearance = null;
                    }

                    this.pieceMeshes[pieceIndex].setTranslation(-10 * (cell / 11) + 55 - 5, -10 * (cell - cell / 11 * 11) + 55 - 5, 0.0F);
                    ((Group)this.world).addChild(this.pieceMeshes[pieceIndex]);
                    this.pieceIndexByType[4] = pieceIndex;
                    this.pieceTypes[pieceIndex] = 4;
                    ++pieceIndex;
                    break;
                case 7:
                    this.piecePositions[pieceIndex] = cell;
                    switch(this.themeMode) {
                        case 0:
                            this.pieceMeshes[pieceIndex] = this.baseMeshes[5];
                            break;
                        case 1:
                            this.pieceMeshes[pieceIndex] = (Mesh)this.pieceTemplate.duplicate();
                            this.fog = new Fog();
                            this.appearance = new Appearance();
                            this.fog.setColor(this.pieceColors[5]);
                            this.appearance.setFog(this.fog);
                            this.pieceMeshes[pieceIndex].setAppearance(0, this.appearance);
                            this.fog = null;
                            this.appearance = null;
                            break;
                        case 2:
                            this.pieceMeshes[pieceIndex] = (Mesh)this.pieceTemplate.duplicate();
                            this.material = new Material();
                            this.material.setColor(2048, this.pieceColors[5]);
                            this.appearance = new Appearance();
                            this.appearance.setMaterial(this.material);
                            this.pieceMeshes[pieceIndex].setAppearance(0, this.appearance);
                            this.material = null;
                            this.appearance = null;
                    }

                    this.pieceMeshes[pieceIndex].setTranslation(-10 * (cell / 11) + 55 - 5, -10 * (cell - cell / 11 * 11) + 55 - 5, 0.0F);
                    ((Group)this.world).addChild(this.pieceMeshes[pieceIndex]);
                    this.pieceIndexByType[5] = pieceIndex;
                    this.pieceTypes[pieceIndex] = 5;
                    ++pieceIndex;
            }
        }

        for(cell = 0; cell < this.cellCount; ++cell) {
            switch(this.levelData[cell]) {
                // Codes 8 to 13 mark the home cells of types 0 to 5, matched to a piece index
                // through pieceIndexByType.
                case 8:
                    this.homePositions[this.pieceIndexByType[0]] = cell;
                    if(this.themeMode == 0) {
                        this.markerMeshes[this.pieceIndexByType[0]] = this.alternateMeshes[0];
                    } else {
                        this.markerMeshes[this.pieceIndexByType[0]] = (Mesh)this.markerTemplate.duplicate();
                        this.fog = new Fog();
                        this.appearance = new Appearance();
                        this.fog.setColor(this.altColors[0]);
                        this.appearance.setFog(this.fog);
                        this.markerMeshes[this.pieceIndexByType[0]].setAppearance(0, this.appearance);
                        this.fog = null;
                        this.appearance = null;
                    }

                    // With particles, the marker sits at the origin of a new group placed on the
                    // cell 0.5 above the board, so rotating the group spins the marker in place.
                    if(this.particlesOn) {
                        this.animGroups[this.pieceIndexByType[0]] = new Group();
                        this.animGroups[this.pieceIndexByType[0]].setTranslation(-10 * (cell / 11) + 55 - 5, -10 * (cell - cell / 11 * 11) + 55 - 5, 0.5F);
                        ((Group)this.world).addChild(this.animGroups[this.pieceIndexByType[0]]);
                        this.animGroups[this.pieceIndexByType[0]].addChild(this.markerMeshes[this.pieceIndexByType[0]]);
                    } else {
                        // Without particles, the marker itself is placed on the cell and spun by
                        // updateFrame.
                        this.markerMeshes[this.pieceIndexByType[0]].setTranslation(-10 * (cell / 11) + 55 - 5, -10 * (cell - cell / 11 * 11) + 55 - 5, 0.5F);
                        ((Group)this.world).addChild(this.markerMeshes[this.pieceIndexByType[0]]);
                    }
                    break;
                case 9:
                    this.homePositions[this.pieceIndexByType[1]] = cell;
                    if(this.themeMode == 0) {
                        this.markerMeshes[this.pieceIndexByType[1]] = this.alternateMeshes[1];
                    } else {
                        this.markerMeshes[this.pieceIndexByType[1]] = (Mesh)this.markerTemplate.duplicate();
                        this.fog = new Fog();
                        this.appearance = new Appearance();
                        this.fog.setColor(this.altColors[1]);
                        this.appearance.setFog(this.fog);
                        this.markerMeshes[this.pieceIndexByType[1]].setAppearance(0, this.appearance);
                        this.fog = null;
                        this.appearance = null;
                    }

                    if(this.particlesOn) {
                        this.animGroups[this.pieceIndexByType[1]] = new Group();
                        this.animGroups[this.pieceIndexByType[1]].setTranslation(-10 * (cell / 11) + 55 - 5, -10 * (cell - cell / 11 * 11) + 55 - 5, 0.5F);
                        ((Group)this.world).addChild(this.animGroups[this.pieceIndexByType[1]]);

                        try {
                            this.animGroups[this.pieceIndexByType[1]].addChild(this.markerMeshes[this.pieceIndexByType[1]]);
                        } catch (Exception e) {
                            System.out.println("Canvas3D 2: " + e);
                        }
                    } else {
                        this.markerMeshes[this.pieceIndexByType[1]].setTranslation(-10 * (cell / 11) + 55 - 5, -10 * (cell - cell / 11 * 11) + 55 - 5, 0.5F);
                        ((Group)this.world).addChild(this.markerMeshes[this.pieceIndexByType[1]]);
                    }
                    break;
                case 10:
                    this.homePositions[this.pieceIndexByType[2]] = cell;
                    if(this.themeMode == 0) {
                        this.markerMeshes[this.pieceIndexByType[2]] = this.alternateMeshes[2];
                    } else {
                        this.markerMeshes[this.pieceIndexByType[2]] = (Mesh)this.markerTemplate.duplicate();
                        this.fog = new Fog();
                        this.appearance = new Appearance();
                        this.fog.setColor(this.altColors[2]);
                        this.appearance.setFog(this.fog);
                        this.markerMeshes[this.pieceIndexByType[2]].setAppearance(0, this.appearance);
                        this.fog = null;
                        this.appearance = null;
                    }

                    if(this.particlesOn) {
                        this.animGroups[this.pieceIndexByType[2]] = new Group();
                        this.animGroups[this.pieceIndexByType[2]].setTranslation(-10 * (cell / 11) + 55 - 5, -10 * (cell - cell / 11 * 11) + 55 - 5, 0.5F);
                        ((Group)this.world).addChild(this.animGroups[this.pieceIndexByType[2]]);
                        this.animGroups[this.pieceIndexByType[2]].addChild(this.markerMeshes[this.pieceIndexByType[2]]);
                    } else {
                        this.markerMeshes[this.pieceIndexByType[2]].setTranslation(-10 * (cell / 11) + 55 - 5, -10 * (cell - cell / 11 * 11) + 55 - 5, 0.5F);
                        ((Group)this.world).addChild(this.markerMeshes[this.pieceIndexByType[2]]);
                    }
                    break;
                case 11:
                    this.homePositions[this.pieceIndexByType[3]] = cell;
                    if(this.themeMode == 0) {
                        this.markerMeshes[this.pieceIndexByType[3]] = this.alternateMeshes[3];
                    } else {
                        this.markerMeshes[this.pieceIndexByType[3]] = (Mesh)this.markerTemplate.duplicate();
                        this.fog = new Fog();
                        this.appearance = new Appearance();
                        this.fog.setColor(this.altColors[3]);
                        this.appearance.setFog(this.fog);
                        this.markerMeshes[this.pieceIndexByType[3]].setAppearance(0, this.appearance);
                        this.fog = null;
                        this.appearance = null;
                    }

                    if(this.particlesOn) {
                        this.animGroups[this.pieceIndexByType[3]] = new Group();
                        this.animGroups[this.pieceIndexByType[3]].setTranslation(-10 * (cell / 11) + 55 - 5, -10 * (cell - cell / 11 * 11) + 55 - 5, 0.5F);
                        ((Group)this.world).addChild(this.animGroups[this.pieceIndexByType[3]]);
                        this.animGroups[this.pieceIndexByType[3]].addChild(this.markerMeshes[this.pieceIndexByType[3]]);
                    } else {
                        this.markerMeshes[this.pieceIndexByType[3]].setTranslation(-10 * (cell / 11) + 55 - 5, -10 * (cell - cell / 11 * 11) + 55 - 5, 0.5F);
                        ((Group)this.world).addChild(this.markerMeshes[this.pieceIndexByType[3]]);
                    }
                    break;
                case 12:
                    this.homePositions[this.pieceIndexByType[4]] = cell;
                    if(this.themeMode == 0) {
                        this.markerMeshes[this.pieceIndexByType[4]] = this.alternateMeshes[4];
                    } else {
                        this.markerMeshes[this.pieceIndexByType[4]] = (Mesh)this.markerTemplate.duplicate();
                        this.fog = new Fog();
                        this.appearance = new Appearance();
                        this.fog.setColor(this.altColors[4]);
                        this.appearance.setFog(this.fog);
                        this.markerMeshes[this.pieceIndexByType[4]].setAppearance(0, this.appearance);
                        this.fog = null;
                        this.appearance = null;
                    }

                    if(this.particlesOn) {
                        this.animGroups[this.pieceIndexByType[4]] = new Group();
                        this.animGroups[this.pieceIndexByType[4]].setTranslation(-10 * (cell / 11) + 55 - 5, -10 * (cell - cell / 11 * 11) + 55 - 5, 0.5F);
                        ((Group)this.world).addChild(this.animGroups[this.pieceIndexByType[4]]);
                        this.animGroups[this.pieceIndexByType[4]].addChild(this.markerMeshes[this.pieceIndexByType[4]]);
                    } else {
                        this.markerMeshes[this.pieceIndexByType[4]].setTranslation(-10 * (cell / 11) + 55 - 5, -10 * (cell - cell / 11 * 11) + 55 - 5, 0.5F);
                        ((Group)this.world).addChild(this.markerMeshes[this.pieceIndexByType[4]]);
                    }
                    break;
                case 13:
                    this.homePositions[this.pieceIndexByType[5]] = cell;
                    if(this.themeMode == 0) {
                        this.markerMeshes[this.pieceIndexByType[5]] = this.alternateMeshes[5];
                    } else {
                        this.markerMeshes[this.pieceIndexByType[5]] = (Mesh)this.markerTemplate.duplicate();
                        this.fog = new Fog();
                        this.appearance = new Appearance();
                        this.fog.setColor(this.altColors[5]);
                        this.appearance.setFog(this.fog);
                        this.markerMeshes[this.pieceIndexByType[5]].setAppearance(0, this.appearance);
                        this.fog = null;
                        this.appearance = null;
                    }

                    if(this.particlesOn) {
                        this.animGroups[this.pieceIndexByType[5]] = new Group();
                        this.animGroups[this.pieceIndexByType[5]].setTranslation(-10 * (cell / 11) + 55 - 5, -10 * (cell - cell / 11 * 11) + 55 - 5, 0.5F);
                        ((Group)this.world).addChild(this.animGroups[this.pieceIndexByType[5]]);
                        this.animGroups[this.pieceIndexByType[5]].addChild(this.markerMeshes[this.pieceIndexByType[5]]);
                    } else {
                        this.markerMeshes[this.pieceIndexByType[5]].setTranslation(-10 * (cell / 11) + 55 - 5, -10 * (cell - cell / 11 * 11) + 55 - 5, 0.5F);
                        ((Group)this.world).addChild(this.markerMeshes[this.pieceIndexByType[5]]);
                    }
            }
        }

        // Templates are no longer needed once copies exist; the used per-type meshes stay
        // reachable through pieceMeshes and markerMeshes.
        this.blockMesh = null;

        for(cell = 0; cell < 6; ++cell) {
            this.baseMeshes[cell] = null;
            this.alternateMeshes[cell] = null;
        }

        this.pieceTemplate = null;
        this.markerTemplate = null;

        // History step 0 holds the starting layout that undo can go back to.
        for(cell = 0; cell < this.pieceCount; ++cell) {
            this.moveHistory[cell][0] = this.piecePositions[cell];
        }

    }

    /**
     * Moves every marker into a fresh group with particle sprites at its home cell. It expects
     * markers to be direct children of the world, as clearParticles leaves them; otherwise the
     * removal error is printed.
     */
    public final void setupParticles() {
        if(this.themeMode == 0) {
            this.particleCount = 8;
        } else {
            this.particleCount = 5;
        }

        // Drops any earlier particle state before making arrays sized by pieceCount and
        // particleCount.
        this.releaseResources();
        this.animGroups = new Group[this.pieceCount];
        this.spriteAppearances = new Appearance[this.pieceCount];
        this.sprites = new Sprite3D[this.pieceCount][this.particleCount];
        this.particleSpeed = new float[this.pieceCount][this.particleCount];
        this.particleX = new float[this.pieceCount][this.particleCount];
        this.particleY = new float[this.pieceCount][this.particleCount];
        this.particleZ = new float[this.pieceCount][this.particleCount];
        CompositingMode mode;
        (mode = new CompositingMode()).setBlending(CompositingMode.ALPHA);

        for(int piece = 0; piece < this.pieceCount; ++piece) {
            try {
                // The resource name uses the type's pieceColors value in decimal, so changing a
                // colour needs a matching file. RGBA goes with the ALPHA compositing mode below.
                // If loading fails, particleImage keeps its previous value.
                this.particleImage = new Image2D(Image2D.RGBA, SplashCanvas.loadImage("/res/part" + this.pieceColors[this.pieceTypes[piece]] + ".p"));
            } catch (Exception e) {
                System.out.println("Canvas3D 3: " + e);
            }

            this.animGroups[piece] = new Group();
            ((Group)this.world).addChild(this.animGroups[piece]);

            try {
                ((Group)this.world).removeChild(this.markerMeshes[piece]);
            } catch (Exception e) {
                System.out.println("Canvas3D 4: " + e);
            }

            // Zeroing the marker's translation puts it at the group origin; the group is placed on
            // the home cell at the end of the loop.
            this.markerMeshes[piece].setTranslation(0.0F, 0.0F, 0.0F);
            this.animGroups[piece].addChild(this.markerMeshes[piece]);
            this.spriteAppearances[piece] = new Appearance();
            this.spriteAppearances[piece].setCompositingMode(mode);

            for(int particle = 0; particle < this.particleCount; ++particle) {
                // nextInt() % 5 yields -4 to 4, scattering particles within about half a cell of
                // the centre; z starts at 0 to 9.
                this.particleX[piece][particle] = this.random.nextInt() % 5;
                this.particleY[piece][particle] = this.random.nextInt() % 5;
                this.particleZ[piece][particle] = this.random.nextInt(10);
                // Each sprite is scaled and shares its piece's image and appearance.
                this.sprites[piece][particle] = new Sprite3D(true, this.particleImage, this.spriteAppearances[piece]);
                this.sprites[piece][particle].setScale(5.0F, 5.0F, 5.0F);
                this.animGroups[piece].addChild(this.sprites[piece][particle]);
            }

            this.animGroups[piece].setTranslation(-10 * (this.homePositions[piece] / 11) + 55 - 5, -10 * (this.homePositions[piece] - this.homePositions[piece] / 11 * 11) + 55 - 5, 0.5F);
        }

        // The image stays referenced by the sprites, so the field can be cleared.
        this.particleImage = null;
    }

    /**
     * Undoes setupParticles: strips the sprites, returns each marker to the world at its home cell
     * and removes its group, then releases the particle arrays. A marker not found where expected
     * causes a printed error and the loop goes on.
     */
    public final void clearParticles() {
        for(int piece = 0; piece < this.pieceCount; ++piece) {
            for(int particle = 0; particle < this.particleCount; ++particle) {
                this.animGroups[piece].removeChild(this.sprites[piece][particle]);
            }

            try {
                this.animGroups[piece].removeChild(this.markerMeshes[piece]);
            } catch (Exception e) {
                System.out.println("Canvas3D 5: " + e);
            }

            this.markerMeshes[piece].setTranslation(-10 * (this.homePositions[piece] / 11) + 55 - 5, -10 * (this.homePositions[piece] - this.homePositions[piece] / 11 * 11) + 55 - 5, 0.5F);

            try {
                ((Group)this.world).addChild(this.markerMeshes[piece]);
            } catch (Exception e) {
                System.out.println("Canvas3D 6: " + e);
            }

            ((Group)this.world).removeChild(this.animGroups[piece]);
        }

        this.releaseResources();
    }

    /**
     * Nulls particle state and the group array, then asks for garbage collection; it detaches
     * nothing from the scene, so callers do that first.
     */
    private void releaseResources() {
        this.particleImage = null;
        this.spriteAppearances = null;
        this.sprites = null;
        this.particleSpeed = null;
        this.particleX = null;
        this.particleY = null;
        this.particleZ = null;
        this.animGroups = null;
        System.gc();
    }

    /**
     * Draws, in order: the 3D scene, the move counter, the master-mode arrow box, the transition
     * wipe, the touch discs and arrows, and the drag arrow. It must end by clearing frameDoneFlag,
     * which releases the frame loop.
     */
    protected final void paint(Graphics graphics) {
        // The canvas size can differ from the cached one, so layout is refreshed before drawing.
        if(super.getWidth() != this.screenWidth) {
            this.updateLayout();
        }

        try {
            // This fill colour stays current through the 3D render, so the move counter box below
            // is filled with it too.
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);

            try {
                // Renders with depth buffering; releaseTarget in finally frees the Graphics even
                // when render throws.
                this.graphics3D.bindTarget(graphics, true, 0);
                this.graphics3D.render(this.world);
            } catch (Exception e) {
                System.out.println("Canvas3D 8: " + e);
            } finally {
                if(this.graphics3D != null) {
                    this.graphics3D.releaseTarget();
                }

            }

            graphics.setFont(this.font);
            graphics.fillRect(0, 0, this.counterWidth, this.counterHeight);
            graphics.setColor(0);
            graphics.drawRect(0, 0, this.counterWidth, this.counterHeight);
            graphics.drawString(this.moveCount + " " + this.counterLabel, 2, 2, Graphics.TOP | Graphics.LEFT);
            if(this.masterMode) {
                graphics.setColor(16777215);
                // Master-mode box in the top right tenth of the screen shows the direction of the
                // next automatic move.
                graphics.fillRect(this.screenWidth - this.screenWidth / 10, 0, this.screenWidth / 10, this.screenHeight / 10);
                graphics.setColor(0);
                graphics.drawRect(this.screenWidth - this.screenWidth / 10, 0, this.screenWidth / 10, this.screenHeight / 10);
                // Without interactiveCamera the board view does not turn, so the arrow is drawn as
                // stored.
                if(!this.interactiveCamera) {
                    this.drawArrow(graphics, this.arrowDirection);
                } else {
                    // the arrow is drawn relative to the current camera facing
                    switch(this.facing) {
                        case 1:
                            this.drawArrow(graphics, this.arrowDirection);
                            break;
                        // These tables are the inverse of handleDirection's mapping, so the arrow
                        // shows on screen the key that would give that board direction. Example:
                        // facing 2 with arrowDirection 1 draws arrow 4.
                        case 2:
                            switch(this.arrowDirection) {
                                case 1:
                                    this.drawArrow(graphics, 4);
                                    break;
                                case 2:
                                    this.drawArrow(graphics, 3);
                                    break;
                                case 3:
                                    this.drawArrow(graphics, 1);
                                    break;
                                case 4:
                                    this.drawArrow(graphics, 2);
                            }
                            break;
                        case 3:
                            switch(this.arrowDirection) {
                                case 1:
                                    this.drawArrow(graphics, 3);
                                    break;
                                case 2:
                                    this.drawArrow(graphics, 4);
                                    break;
                                case 3:
                                    this.drawArrow(graphics, 2);
                                    break;
                                case 4:
                                    this.drawArrow(graphics, 1);
                            }
                            break;
                        case 4:
                            switch(this.arrowDirection) {
                                case 1:
                                    this.drawArrow(graphics, 2);
                                    break;
                                case 2:
                                    this.drawArrow(graphics, 1);
                                    break;
                                case 3:
                                    this.drawArrow(graphics, 4);
                                    break;
                                case 4:
                                    this.drawArrow(graphics, 3);
                            }
                    }
                }
            }

            // Closing wipe: the sweep grows by 9 per frame from 0 to 54; on the frame after it
            // passes 45 the screen is covered and control moves to the next canvas.
            if(this.wipeState == 1) {
                if(this.wipeAngle <= 45) {
                    this.wipeAngle += 9;
                } else if(!this.replay) {
                    // The game canvas is shown before startLevel. Its static world and level
                    // indices are then overwritten with the values finishMove stored in
                    // GameState.lastWorld and lastLevel.
                    GameCanvas game;
                    (game = new GameCanvas()).levelLayout = LevelCatalog.levelData[0][0];
                    GameCanvas.worldIndex = 1;
                    GameCanvas.levelIndex = 1;
                    Logix3D.display.setCurrent(game);
                    GameCanvas.worldIndex = GameState.lastWorld;
                    GameCanvas.levelIndex = GameState.lastLevel;
                    // The game canvas gets six sevenths of the width and two thirds of the height.
                    game.startLevel(this.screenWidth * 6 / 7, this.screenHeight * 2 / 3, false);
                    GameState.playMusic(2, 0);
                    game.width = this.screenWidth;
                    game.height = this.screenHeight;
                    // stopThread ends run's loop after this iteration and resetGame drops the
                    // scene; wipeState 2 prepares the opening wipe for a later session, and
                    // clearing frameDoneFlag releases the waiting loop.
                    this.stopThread();
                    this.resetGame();
                    this.wipeState = 2;
                    this.frameDoneFlag = false;
                } else {
                    // In replay, control returns to a PuzzleCanvas rebuilt from this level's
                    // cells.
                    PuzzleCanvas puzzle = new PuzzleCanvas();
                    Logix3D.display.setCurrent(puzzle);
                    puzzle.initialize(this.screenWidth, this.screenHeight);
                    GameState.playMusic(0, 0);
                    puzzle.cells = this.levelData;
                    puzzle.rebuildBoard();
                    this.stopThread();
                    this.resetGame();
                    this.wipeState = 2;
                    this.frameDoneFlag = false;
                }

                // Eight sectors start every 45 degrees; a negative arc angle sweeps clockwise, so
                // each sector grows from its start until the sectors meet.
                int diameter = this.wipeRadius << 1;
                int centerX = this.screenWidth >> 1;
                int centerY = this.screenHeight >> 1;
                graphics.setColor(16777215);
                graphics.fillArc(centerX - this.wipeRadius, centerY - this.wipeRadius, diameter, diameter, 0, -this.wipeAngle);
                graphics.fillArc(centerX - this.wipeRadius, centerY - this.wipeRadius, diameter, diameter, 45, -this.wipeAngle);
                graphics.fillArc(centerX - this.wipeRadius, centerY - this.wipeRadius, diameter, diameter, 90, -this.wipeAngle);
                graphics.fillArc(centerX - this.wipeRadius, centerY - this.wipeRadius, diameter, diameter, 135, -this.wipeAngle);
                graphics.fillArc(centerX - this.wipeRadius, centerY - this.wipeRadius, diameter, diameter, 180, -this.wipeAngle);
                graphics.fillArc(centerX - this.wipeRadius, centerY - this.wipeRadius, diameter, diameter, 225, -this.wipeAngle);
                graphics.fillArc(centerX - this.wipeRadius, centerY - this.wipeRadius, diameter, diameter, 270, -this.wipeAngle);
                graphics.fillArc(centerX - this.wipeRadius, centerY - this.wipeRadius, diameter, diameter, 315, -this.wipeAngle);
            } else if(this.wipeState == 2) {
                // Opening wipe: 54, 45, 36 and so on down to 0, then the seventh frame sets
                // wipeState 0 and input is accepted.
                if(this.wipeAngle > 0) {
                    this.wipeAngle -= 9;
                } else {
                    this.wipeState = 0;
                }

                int diameter = this.wipeRadius << 1;
                int centerX = this.screenWidth >> 1;
                int centerY = this.screenHeight >> 1;
                graphics.setColor(16777215);
                // Positive angles sweep counter-clockwise, so each sector shrinks back toward its
                // start edge.
                graphics.fillArc(centerX - this.wipeRadius, centerY - this.wipeRadius, diameter, diameter, 0, this.wipeAngle);
                graphics.fillArc(centerX - this.wipeRadius, centerY - this.wipeRadius, diameter, diameter, 45, this.wipeAngle);
                graphics.fillArc(centerX - this.wipeRadius, centerY - this.wipeRadius, diameter, diameter, 90, this.wipeAngle);
                graphics.fillArc(centerX - this.wipeRadius, centerY - this.wipeRadius, diameter, diameter, 135, this.wipeAngle);
                graphics.fillArc(centerX - this.wipeRadius, centerY - this.wipeRadius, diameter, diameter, 180, this.wipeAngle);
                graphics.fillArc(centerX - this.wipeRadius, centerY - this.wipeRadius, diameter, diameter, 225, this.wipeAngle);
                graphics.fillArc(centerX - this.wipeRadius, centerY - this.wipeRadius, diameter, diameter, 270, this.wipeAngle);
                graphics.fillArc(centerX - this.wipeRadius, centerY - this.wipeRadius, diameter, diameter, 315, this.wipeAngle);
            }
        } catch (Exception e) {
            System.out.println("Canvas3D 9: " + e);
        }

        // Discs on the bottom corners mark where pointerPressed sends the menu key (right) and
        // undo (left); the radius follows MenuCanvas.sizeScale each frame.
        if(this.hasPointer) {
            this.pointerRadius = MenuCanvas.sizeScale;
            graphics.setColor(16711680);
            graphics.fillArc(-this.pointerRadius - 2, this.screenHeight - this.pointerRadius - 2, (this.pointerRadius << 1) + 4, (this.pointerRadius << 1) + 4, 0, 360);
            graphics.fillArc(this.screenWidth - this.pointerRadius - 2, this.screenHeight - this.pointerRadius - 2, (this.pointerRadius << 1) + 4, (this.pointerRadius << 1) + 4, 0, 360);
            graphics.setColor(16777215);
            graphics.fillArc(-this.pointerRadius, this.screenHeight - this.pointerRadius, this.pointerRadius << 1, this.pointerRadius << 1, 0, 360);
            graphics.fillArc(this.screenWidth - this.pointerRadius, this.screenHeight - this.pointerRadius, this.pointerRadius << 1, this.pointerRadius << 1, 0, 360);
        }

        if(Arrows.shown) {
            if(Arrows.frameCount != 0) {
                graphics.setColor(12303291);
                // Tap highlight: frameCount starts at 10 and updateFrame lowers it by one per
                // tick, so the disc shrinks from 4 * radius to nothing. Example: radius 6 gives
                // 24, then 21 (9 * 24 / 10), then 19.
                int size = Arrows.frameCount * (Arrows.radius << 2) / 10;
                // Arrows.tappedArrow selects the edge tapped in pointerPressed: 0 top, 1 bottom,
                // 2 left, 3 right.
                switch(Arrows.tappedArrow) {
                    case 0:
                        graphics.fillArc((this.screenWidth >> 1) - size, (Arrows.radius << 1) - size + 3, size << 1, size << 1, 0, 360);
                        break;
                    case 1:
                        graphics.fillArc((this.screenWidth >> 1) - size, this.screenHeight - (Arrows.radius << 1) - size - 3, size << 1, size << 1, 0, 360);
                        break;
                    case 2:
                        graphics.fillArc((Arrows.radius << 1) - size + 3, (this.screenHeight >> 1) - size, size << 1, size << 1, 0, 360);
                        break;
                    case 3:
                        graphics.fillArc(this.screenWidth - (Arrows.radius << 1) - size - 3, (this.screenHeight >> 1) - size, size << 1, size << 1, 0, 360);
                }
            }

            graphics.drawImage(Arrows.arrowLeft, 2, this.screenHeight >> 1, Graphics.VCENTER | Graphics.LEFT);
            graphics.drawImage(Arrows.arrowRight, this.screenWidth - 1, this.screenHeight >> 1, Graphics.VCENTER | Graphics.RIGHT);
            graphics.drawImage(Arrows.arrowUp, this.screenWidth >> 1, 2, Graphics.TOP | Graphics.HCENTER);
            graphics.drawImage(Arrows.arrowDown, this.screenWidth >> 1, this.screenHeight - 1, Graphics.BOTTOM | Graphics.HCENTER);
        }

        // The drag arrow is drawn only while a press that pointerPressed did not handle is in
        // progress.
        if(this.touchStartX != -5) {
            Arrows.drawArrow(this.touchStartX, this.touchStartY, this.touchX, this.touchY, MenuCanvas.sizeScale, graphics);
        }

        this.frameDoneFlag = false;
    }

    /**
     * Builds a fresh session for the level already in levelData, then starts the loop thread. The
     * steps depend on each other: loadWorld before the camera rig, setupMeshes before buildPieces,
     * and countPieces between them to size the arrays.
     */
    public final void startGame(boolean replay) {
        this.exiting = false;
        this.replay = replay;

        try {
            this.particlesOn = GameState.particlesOn;
            this.baseMeshes = new Mesh[6];
            this.alternateMeshes = new Mesh[6];
            // The camera starts far off and turned away (zoom 1000, tilt -90, spin -180) and eases
            // toward the stored view in the first ticks.
            this.zoomDistance = 1000.0F;
            this.tiltAngle = -90.0F;
            this.spinAngle = -180.0F;
            this.targetZoom = GameState.cameraDistance;
            this.targetTilt = GameState.cameraAltitude;
            this.targetSpin = 0.0F;
            this.background = new Background();
            this.themeMode = GameState.appearance;
            this.pieceCount = 0;
            this.random = new Random();
            this.yawGroup = new Group();
            this.rollGroup = new Group();
            this.historyLength = 16;
            this.interactiveCamera = GameState.interactiveCamera;
            this.facing = 1;
            if(this.worldIndex == 4) {
                this.masterMode = true;
            } else {
                this.masterMode = false;
            }

            if(this.masterMode) {
                // Master mode starts with board direction 2 as the first automatic move.
                this.arrowDirection = 2;
            }

            this.arrowTimer = 0;
            this.updateLayout();
            this.startTime = System.currentTimeMillis();
            this.animPhase = 0;
            this.resumed = false;
            // Counter width is the text width plus 3 pixels of padding.
            this.counterWidth = measureText(this.moveCount + " " + GameStrings.movesWord, this.font) + 3;
            this.loadWorld();
            // Uses the camera the file marks as active, so loadWorld must come first.
            this.camera = this.world.getActiveCamera();
            float aspect = (float)this.screenWidth / this.screenHeight;
            int fov = 70;
            if(aspect < 1.0F) {
                fov = 70 + (int)((1.0F - aspect) * 80.0F);
            }

            this.camera.setPerspective(fov / 1.5F, (float)this.screenWidth / this.screenHeight, 25.0F, 5000.0F);
            // camera hangs under a tilt group inside a spin group
            ((Group)this.world).removeChild(this.camera);
            // The camera was detached first because an M3G node can have only one parent.
            this.yawGroup.addChild(this.camera);
            this.rollGroup.addChild(this.yawGroup);
            ((Group)this.world).addChild(this.rollGroup);
            // Templates first, then arrays sized, then meshes placed; changing this order leaves
            // arrays or templates missing.
            this.setupMeshes();
            this.countPieces();
            this.buildPieces();
            Image2D backgroundImage = null;
            // background 98 gives a plain colour-0 background. 99 picks a random image from
            // backgroundFiles, and any other value indexes backgroundFiles.
            if(GameState.background == 98) {
                this.background.setColor(0);
            } else {
                try {
                    if(GameState.background == 99) {
                        // Repeating on both axes, the crop scrolling in updateFrame wraps around.
                        backgroundImage = new Image2D(Image2D.RGB, SplashCanvas.loadImage(GameState.backgroundFiles[this.random.nextInt(GameState.backgroundFiles.length)]));
                    } else {
                        backgroundImage = new Image2D(Image2D.RGB, SplashCanvas.loadImage(GameState.backgroundFiles[GameState.background]));
                    }
                } catch (Exception e) {
                    System.out.println("Canvas3D 7: " + e);
                }

                if(backgroundImage != null) {
                    this.background.setImage(backgroundImage);
                    this.background.setImageMode(Background.REPEAT, Background.REPEAT);
                } else {
                    // A failed image load falls back to the plain background.
                    this.background.setColor(0);
                }
            }

            this.world.setBackground(this.background);
            if(GameState.background == 98) {
                this.scrollBackground = false;
            } else {
                this.scrollBackground = true;
            }

            // clearParticles puts markers built inside groups back onto the world, so
            // setupParticles can rebuild the groups with sprites.
            this.clearParticles();
            if(this.particlesOn) {
                this.setupParticles();
            }
        } catch (Exception e) {
            // Any error while building is printed and the thread still starts.
            System.out.println("Canvas3D 10: " + e);
        }

        // running and ready are set before start, or run would return at once.
        this.gameThread = new Thread(this);
        this.running = true;
        this.ready = true;
        this.gameThread.start();

        try {
           // Replays never set finishPending.
           if (this.replay) {
              return;
           }

           if (this.worldIndex != 0 || this.levelIndex != 0) {
              if (this.worldIndex == 4 && this.levelIndex == 0) {
                 this.finishPending = true;
              }
              return;
           }

           this.finishPending = true;
        } catch (Exception ex) {
           System.out.println("Canvas3D 11: " + ex);
        }
     
    }

    /**
     * Frame loop: repaint and wait for paint, update once, then sleep out a 40 ms frame. After
     * each frame it checks finishPending and, once the opening wipe is over, opens a
     * PauseMenuCanvas: mode 1 on howToPlayMenu for world 0 level 0, or mode 2 for world 4 level 0.
     */
    public final void run() {
        if(this.ready) {
            while(this.running) {
                long frameStart = System.currentTimeMillis();
                this.frameDoneFlag = true;
                this.repaint();

                // Waits in 1 ms sleeps; paint, or code that shows another canvas, ends the wait by
                // clearing frameDoneFlag.
                while(this.frameDoneFlag) {
                    try {
                        Thread.sleep(1L);
                    } catch (Exception e) {
                        ;
                    }
                }

                try {
                    this.updateFrame();
                    long elapsed;
                    // frames run every 40 ms; lost time beyond 50 ms is caught up with an extra update
                    if((elapsed = System.currentTimeMillis() - frameStart) < 40L) {
                        try {
                            Thread.sleep(40L - elapsed);
                        } catch (Exception e) {
                            ;
                        }
                    } else if(elapsed > 50L) {
                        // Example: three frames of 70 ms add 20 each; idleTime reaches 60 on the
                        // third, which resets it and runs one extra updateFrame.
                        idleTime += elapsed - 50L;
                        if(idleTime < 0L) {
                            idleTime = 0L;
                        }

                        if(idleTime > 50L) {
                            idleTime = 0L;
                            this.updateFrame();
                        }
                    }
                } catch (Exception e) {
                    System.out.println("Canvas3D 12: " + e);
                }

                if(this.finishPending && this.wipeState == 0) {
                    if(this.worldIndex == 0 && this.levelIndex == 0) {
                        this.exiting = true;
                        this.ready = false;
                        PauseMenuCanvas menu = new PauseMenuCanvas();
                        Logix3D.display.setCurrent(menu);
                        // captureFrame passes the current scene and counter to the menu as an
                        // image.
                        menu.startGame(super.getWidth(), super.getHeight(), this.captureFrame(), this, 1);
                        menu.currentMenu = menu.howToPlayMenu;
                        System.gc();
                        this.finishPending = false;
                        this.frameDoneFlag = false;
                        continue;
                    }

                    if(this.worldIndex == 4 && this.levelIndex == 0) {
                        this.exiting = true;
                        this.ready = false;
                        PauseMenuCanvas menu = new PauseMenuCanvas();
                        Logix3D.display.setCurrent(menu);
                        menu.startGame(super.getWidth(), super.getHeight(), this.captureFrame(), this, 2);
                        System.gc();
                        this.finishPending = false;
                        this.frameDoneFlag = false;
                    }
                }
            }

        }
    }

    /**
     * One game tick, in this order: particle or marker spin, the master-mode automatic move, camera
     * easing, the solve-animation phases, and finally applying angles and zoom to the camera
     * groups.
     */
    private void updateFrame() {
        // After construction, with Arrows.enabled set, the first tick launches
        // SdkLauncher.instance, exits the app if that throws, and skips the rest of the tick;
        // clearing initialized keeps this to one launch per construction.
        if(initialized) {
            if(Arrows.enabled) {
                try {
                    SdkLauncher.instance.launch();
                } catch (Exception e) {
                    Logix3D.exitApp();
                }

                initialized = false;
                return;
            }
        }

        // Counts down the tap highlight drawn by paint.
        if(Arrows.frameCount != 0) {
            --Arrows.frameCount;
        }

        if(this.particlesOn) {
            for(int piece = 0; piece < this.pieceCount; ++piece) {
                // Groups spin 15 degrees per tick, a full turn every 24 ticks, about a second at
                // 40 ms; theme 3 skips the spin.
                if(this.themeMode != 3) {
                    this.animGroups[piece].preRotate(15.0F, 0.0F, 0.0F, 1.0F);
                }

                for(int particle = 0; particle < this.particleCount; ++particle) {
                    // Particles rise by a speed that falls 0.2 per tick; once it goes negative, z
                    // restarts at 0 with a new speed from 2.00 to 3.99. Example: speed 3.0 climbs
                    // by 2.8, 2.6 and so on down to 0.2, peaking near 21 before restarting.
                    this.particleSpeed[piece][particle] -= 0.2F;
                    this.particleZ[piece][particle] += this.particleSpeed[piece][particle];
                    this.sprites[piece][particle].setTranslation(this.particleX[piece][particle], this.particleY[piece][particle], this.particleZ[piece][particle]);
                    if(this.particleSpeed[piece][particle] < 0.0F) {
                        this.particleZ[piece][particle] = 0.0F;
                        this.particleSpeed[piece][particle] = this.random.nextInt(200) / 100.0F + 2.0F;
                    }
                }
            }
        } else {
            for(int piece = 0; piece < this.pieceCount; ++piece) {
                // Without particles the marker meshes spin 15 degrees per tick on their own.
                this.markerMeshes[piece].preRotate(15.0F, 0.0F, 0.0F, 1.0F);
            }
        }

        // Master mode: a player move set arrowTimer to 1. Four ticks later (about 160 ms) the board
        // slides once in arrowDirection without counting a move, and the direction cycles 1, 3, 2,
        // 4, 1. Arrow keys are refused while the timer runs.
        if(this.arrowTimer > 0) {
            ++this.arrowTimer;
            if(this.arrowTimer >= 5) {
                this.movePieces(this.arrowDirection, true);
                switch(this.arrowDirection) {
                    case 1:
                        this.arrowDirection = 3;
                        break;
                    case 2:
                        this.arrowDirection = 4;
                        break;
                    case 3:
                        this.arrowDirection = 2;
                        break;
                    case 4:
                        this.arrowDirection = 1;
                }

                this.arrowTimer = 0;
            }
        }

        // take the short way round to the target spin
        if(this.animPhase == 0) {
            // Example: spin 170 with target -90 differs by 260, so spin becomes -190 and eases up
            // to -90 through -180 instead of turning 260 degrees. It is skipped during the solve
            // animation so its half turns add up.
            if(this.targetSpin - this.spinAngle > 180.0F) {
                this.spinAngle += 360.0F;
            } else if(this.spinAngle - this.targetSpin > 180.0F) {
                this.spinAngle -= 360.0F;
            }
        }

        // Zoom closes a tenth of the gap per tick, e.g. 1000 toward 300 gives 930, then 867. Being
        // proportional it only approaches the target, which is why the phases below test a
        // tolerance.
        if(this.zoomDistance > this.targetZoom) {
            this.zoomDistance -= (this.zoomDistance - this.targetZoom) / 10.0F;
        } else if(this.zoomDistance < this.targetZoom) {
            this.zoomDistance += (this.targetZoom - this.zoomDistance) / 10.0F;
        }

        if(this.spinAngle > this.targetSpin) {
            // Spin and tilt close an eighth of the gap per tick; with an image background the crop
            // moves by a sixth of the remaining gap so the image slides with the turn.
            this.spinAngle -= (this.spinAngle - this.targetSpin) / 8.0F;
            if(this.scrollBackground) {
                this.background.setCrop((int)(this.background.getCropX() + (this.spinAngle - this.targetSpin) / 6.0F), this.background.getCropY(), super.getWidth(), super.getHeight());
            }
        } else if(this.spinAngle < this.targetSpin) {
            this.spinAngle += (this.targetSpin - this.spinAngle) / 8.0F;
            if(this.scrollBackground) {
                this.background.setCrop((int)(this.background.getCropX() - (this.targetSpin - this.spinAngle) / 6.0F), this.background.getCropY(), super.getWidth(), super.getHeight());
            }
        }

        if(this.tiltAngle > this.targetTilt) {
            this.tiltAngle -= (this.tiltAngle - this.targetTilt) / 8.0F;
            if(this.scrollBackground) {
                this.background.setCrop(this.background.getCropX(), (int)(this.background.getCropY() - (this.tiltAngle - this.targetTilt) / 6.0F), super.getWidth(), super.getHeight());
            }
        } else if(this.tiltAngle < this.targetTilt) {
            this.tiltAngle += (this.targetTilt - this.tiltAngle) / 8.0F;
            if(this.scrollBackground) {
                this.background.setCrop(this.background.getCropX(), (int)(this.background.getCropY() + (this.targetTilt - this.tiltAngle) / 6.0F), super.getWidth(), super.getHeight());
            }
        }

        // Keeps targetSpin within -180 to 180 outside the solve animation; 180 from setFacing is
        // kept since the test is strict.
        if(this.animPhase == 0) {
            if(this.targetSpin > 180.0F) {
                this.targetSpin -= 360.0F;
            } else if(this.targetSpin < -180.0F) {
                this.targetSpin += 360.0F;
            }
        }

        switch(this.animPhase) {
            // Phase 1 waits for the zoom-in to 40 that movePieces set, then pulls back to 160,
            // tilts to -70 and starts a half turn.
            case 1:
                if(Math.abs(this.zoomDistance - this.targetZoom) <= 20.0F) {
                    this.animPhase = 2;
                    this.targetZoom = 160.0F;
                    this.targetTilt = -70.0F;
                    this.targetSpin -= 180.0F;
                }
                break;
            case 2:
                // Phase 2 waits for zoom 160 and adds another half turn.
                if(Math.abs(this.zoomDistance - this.targetZoom) <= 20.0F) {
                    this.animPhase = 3;
                    this.targetSpin -= 180.0F;
                }
                break;
            case 3:
                // Phase 3 waits for the spin to come within 20 degrees, then heads back to zoom
                // 1000 and tilt 0 with a third half turn.
                if(Math.abs(this.spinAngle - this.targetSpin) <= 20.0F) {
                    this.animPhase = 4;
                    this.targetZoom = 1000.0F;
                    this.targetTilt = 0.0F;
                    this.targetSpin -= 180.0F;
                }
                break;
            case 4:
                // Phase 4 ends with the zoom within 30 of 1000; finishMove then starts the closing
                // wipe.
                if(Math.abs(this.zoomDistance - this.targetZoom) <= 30.0F) {
                    this.animPhase = 0;
                    this.finishMove();
                }
        }

        try {
            // Applied last, so the next render shows this tick's values.
            this.rollGroup.setOrientation(this.spinAngle, 0.0F, 0.0F, 1.0F);
            this.yawGroup.setOrientation(this.tiltAngle, 0.0F, 1.0F, 0.0F);
            this.camera.setTranslation(0.0F, 0.0F, this.zoomDistance);
        } catch (Exception e) {
            System.out.println("Canvas3D 13: " + e);
        }

    }

    /**
     * Ends run's loop after its current iteration; the thread is not joined.
     */
    private void stopThread() {
        this.running = false;
        this.gameThread = null;
    }

    /**
     * Drops every scene and level reference and stops the loop; levelData and the scene must be
     * set up again by the caller and startGame before reuse.
     */
    public final void resetGame() {
        this.frameDoneFlag = false;
        this.moveCount = 0;
        this.counterWidth = measureText(this.moveCount + " " + GameStrings.movesWord, this.font) + 3;
        this.particleImage = null;
        this.spriteAppearances = null;
        this.sprites = null;
        this.particleSpeed = null;
        this.particleX = null;
        this.particleY = null;
        this.particleZ = null;
        this.running = false;
        this.ready = false;
        this.gameThread = null;
        this.graphics3D = null;
        this.world = null;
        this.camera = null;
        this.blockMesh = null;
        this.tempMesh = null;
        this.pieceTemplate = null;
        this.markerTemplate = null;
        this.singleMeshes = null;
        this.pieceMeshes = null;
        this.markerMeshes = null;
        this.baseMeshes = null;
        this.alternateMeshes = null;
        this.animGroups = null;
        this.yawGroup = null;
        this.rollGroup = null;
        this.appearance = null;
        this.material = null;
        this.fog = null;
        this.piecePositions = null;
        this.homePositions = null;
        this.background = null;
        this.levelData = null;
        this.random = null;
        this.moveHistory = null;
        this.historyIndex = 0;
        System.gc();
    }

    /**
     * Slides every piece one cell in direction: 1 lowers the column, 2 raises it, 3 lowers the row
     * and 4 raises it. Walls, the grid edge and pieces ahead block a piece. It then records
     * history, recolours pieces by whether they are home and, once all are home, starts the solve
     * animation and stores the score. Automatic moves skip moveCount but otherwise behave the
     * same.
     */
    private void movePieces(int direction, boolean automatic) {
        // 0: not checked, 1: some piece is off its home cell, 2: all pieces are home
        int solvedState = 0;
        int[] order = new int[this.pieceCount];
        int sorted = 0;

        // order the pieces so the ones leading in the move direction go first
        for(int pass = 0; pass <= this.pieceCount - 1; ++pass) {
            try {
                switch(direction) {
                    // Direction 1 lowers the column, so pieces are listed by column from 0 upward,
                    // row by row within a column.
                    case 1:
                        for(int column = 0; column < 11; ++column) {
                            for(int row = 0; row < 11; ++row) {
                                for(int piece = 0; piece < this.pieceCount; ++piece) {
                                    if(this.piecePositions[piece] == row * 11 + column) {
                                        order[sorted] = piece;
                                        ++sorted;
                                        if(sorted == this.pieceCount) {
                                            column = 10;
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case 2:
                        // Direction 2 raises the column, so the scan runs from column 10 down.
                        for(int column = 10; column >= 0; --column) {
                            for(int row = 10; row >= 0; --row) {
                                for(int piece = 0; piece < this.pieceCount; ++piece) {
                                    if(this.piecePositions[piece] == row * 11 + column) {
                                        order[sorted] = piece;
                                        ++sorted;
                                        if(sorted == this.pieceCount) {
                                            column = 10;
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    // Directions 3 and 4 change the row, and plain cell order already sorts by
                    // row: ascending for 3, descending for 4.
                    case 3:
                        {
                            int length = this.levelData.length;

                            for(int cell = 0; cell < length; ++cell) {
                                for(int piece = 0; piece < this.pieceCount; ++piece) {
                                    if(this.piecePositions[piece] == cell) {
                                        order[sorted] = piece;
                                        ++sorted;
                                        if(sorted == this.pieceCount) {
                                            cell = this.levelData.length - 1;
                                        }
                                    }
                                }
                            }
                            break;
                        }
                    case 4:
                        for(int cell = this.levelData.length - 1; cell >= 0; --cell) {
                            for(int piece = 0; piece < this.pieceCount; ++piece) {
                                if(this.piecePositions[piece] == cell) {
                                    order[sorted] = piece;
                                    ++sorted;
                                    if(sorted == this.pieceCount) {
                                        cell = 0;
                                    }
                                }
                            }
                        }
                }
            } catch (Exception e) {
                ;
            }
        }

        boolean moved = false;

        // Each piece is tested against the pieces before it in order, which have already moved, so
        // a piece follows one that moved and stops behind one that stayed. Example: on row 0
        // moving in direction 1, pieces at columns 2 and 3 go to 1 and 2.
        for(int index = 0; index < this.pieceCount; ++index) {
            boolean free = true;

            try {
                switch(direction) {
                    case 1:
                        for(int other = index; other >= 0; --other) {
                            if(this.piecePositions[order[index]] - 1 == this.piecePositions[order[other]]) {
                                free = false;
                            }
                        }

                        // Code 1 in levelData is a wall; column 0 is the edge for this direction.
                        if(this.levelData[this.piecePositions[order[index]] - 1] != 1 && this.piecePositions[order[index]] % 11 != 0 && free) {
                            --this.piecePositions[order[index]];
                            // moveCount rises once per call however many pieces moved.
                            if(!moved) {
                                if(!automatic) {
                                    ++this.moveCount;
                                    this.counterWidth = measureText(this.moveCount + " " + GameStrings.movesWord, this.font) + 3;
                                }

                                moved = true;
                            }
                        }
                        break;
                    case 2:
                        for(int other = index; other >= 0; --other) {
                            if(this.piecePositions[order[index]] + 1 == this.piecePositions[order[other]]) {
                                free = false;
                            }
                        }

                        // (cell + 1) % 11 != 0 keeps column 10 in place.
                        if(this.levelData[this.piecePositions[order[index]] + 1] != 1 && (this.piecePositions[order[index]] + 1) % 11 != 0 && free) {
                            ++this.piecePositions[order[index]];
                            if(!moved) {
                                if(!automatic) {
                                    ++this.moveCount;
                                    this.counterWidth = measureText(this.moveCount + " " + GameStrings.movesWord, this.font) + 3;
                                }

                                moved = true;
                            }
                        }
                        break;
                    case 3:
                        for(int other = index; other >= 0; --other) {
                            if(this.piecePositions[order[index]] - 11 == this.piecePositions[order[other]]) {
                                free = false;
                            }
                        }

                        // cell >= 11 keeps row 0 in place.
                        if(this.levelData[this.piecePositions[order[index]] - 11] != 1 && this.piecePositions[order[index]] >= 11 && free) {
                            this.piecePositions[order[index]] -= 11;
                            if(!moved) {
                                if(!automatic) {
                                    ++this.moveCount;
                                    this.counterWidth = measureText(this.moveCount + " " + GameStrings.movesWord, this.font) + 3;
                                }

                                moved = true;
                            }
                        }
                        break;
                    case 4:
                        for(int other = index; other >= 0; --other) {
                            if(this.piecePositions[order[index]] + 11 == this.piecePositions[order[other]]) {
                                free = false;
                            }
                        }

                        // cell < cellCount - 11 keeps row 10 in place.
                        if(this.levelData[this.piecePositions[order[index]] + 11] != 1 && this.piecePositions[order[index]] < this.cellCount - 11 && free) {
                            this.piecePositions[order[index]] += 11;
                            if(!moved) {
                                if(!automatic) {
                                    ++this.moveCount;
                                    this.counterWidth = measureText(this.moveCount + " " + GameStrings.movesWord, this.font) + 3;
                                }

                                moved = true;
                            }
                        }
                }
            } catch (Exception e) {
                System.out.println("Canvas3D 15: " + e);
            }

            // Every piece is repositioned, whether it moved or not.
            this.pieceMeshes[order[index]].setTranslation(-10 * (this.piecePositions[order[index]] / 11) + 55 - 5, -10 * (this.piecePositions[order[index]] - this.piecePositions[order[index]] / 11 * 11) + 55 - 5, 0.0F);
        }

        if(moved) {
            // With historyLength 16, historyIndex stops at 15; each later move shifts steps 1 to
            // 15 down one and writes slot 15, so after 15 moves the starting layout can no longer
            // be reached by undo.
            if(this.historyIndex < this.historyLength - 1) {
                ++this.historyIndex;
            } else {
                // history is full: drop the oldest entry
                for(int piece = 0; piece < this.pieceCount; ++piece) {
                    for(int step = 0; step < this.historyLength - 1; ++step) {
                        this.moveHistory[piece][step] = this.moveHistory[piece][step + 1];
                    }
                }
            }

            for(int piece = 0; piece < this.pieceCount; ++piece) {
                this.moveHistory[piece][this.historyIndex] = this.piecePositions[piece];
            }
        }

        // solvedState ends at 2 only when no piece is off its home cell; themes 1 and 2 show home
        // pieces in the dim colours and the rest in pieceColors.
        for(int piece = 0; piece < this.pieceCount; ++piece) {
            if(this.piecePositions[piece] != this.homePositions[piece]) {
                solvedState = 1;
                if(this.themeMode == 1) {
                    this.pieceMeshes[piece].getAppearance(0).getFog().setColor(this.pieceColors[this.pieceTypes[piece]]);
                } else if(this.themeMode == 2) {
                    this.pieceMeshes[piece].getAppearance(0).getMaterial().setColor(2048, this.pieceColors[this.pieceTypes[piece]]);
                }
            } else {
                if(solvedState == 0) {
                    solvedState = 2;
                }

                if(this.themeMode == 1) {
                    this.pieceMeshes[piece].getAppearance(0).getFog().setColor(this.dimColors[this.pieceTypes[piece]]);
                } else if(this.themeMode == 2) {
                    this.pieceMeshes[piece].getAppearance(0).getMaterial().setColor(2048, this.dimAltColors[this.pieceTypes[piece]]);
                }
            }
        }

        if(solvedState == 2) {
            // animPhase 1 and a zoom target of 40 start the solve sequence in updateFrame;
            // keyPressed ignores keys until it ends.
            this.animPhase = 1;
            GameState.playMusic(1, 1);
            this.targetZoom = 40.0F;
            this.newBest = false;
            if(!this.replay) {
                // A stored score of 0 or below, or a higher count, is replaced. Example: stored 12
                // and solved in 9 gives 9; stored 7 stays. The next level's 0 becomes -1, and at
                // the end of a row the index error is printed and skipped.
                if(GameState.levelScores[this.worldIndex][this.levelIndex] <= 0 || GameState.levelScores[this.worldIndex][this.levelIndex] > this.moveCount) {
                    GameState.levelScores[this.worldIndex][this.levelIndex] = this.moveCount;
                    this.newBest = true;

                    try {
                        if(GameState.levelScores[this.worldIndex][this.levelIndex + 1] == 0) {
                            GameState.levelScores[this.worldIndex][this.levelIndex + 1] = -1;
                        }
                    } catch (Exception e) {
                        System.out.println("Canvas3D 16: " + e);
                    }
                }

                SaveLoad.saveGrid(0, GameState.levelScores);
            }

            GameState.computeStats();
            // Reaching 50 done levels outside replay opens the pause menu on unlockMasterMenu
            // straight away.
            if(GameState.doneCount == 50 && !this.replay) {
                this.exiting = true;
                this.ready = false;
                PauseMenuCanvas menu = new PauseMenuCanvas();
                Logix3D.display.setCurrent(menu);
                menu.startGame(super.getWidth(), super.getHeight(), this.captureFrame(), this, 1);
                menu.currentMenu = menu.unlockMasterMenu;
                System.gc();
                this.frameDoneFlag = false;
            }
        }

    }

    /**
     * Recolours pieces after undo with the same rule as movePieces, but without the solve check.
     */
    private void refreshColors() {
        for(int piece = 0; piece < this.pieceCount; ++piece) {
            if(this.piecePositions[piece] != this.homePositions[piece]) {
                if(this.themeMode == 1) {
                    this.pieceMeshes[piece].getAppearance(0).getFog().setColor(this.pieceColors[this.pieceTypes[piece]]);
                } else if(this.themeMode == 2) {
                    this.pieceMeshes[piece].getAppearance(0).getMaterial().setColor(2048, this.pieceColors[this.pieceTypes[piece]]);
                }
            } else if(this.themeMode == 1) {
                this.pieceMeshes[piece].getAppearance(0).getFog().setColor(this.dimColors[this.pieceTypes[piece]]);
            } else if(this.themeMode == 2) {
                this.pieceMeshes[piece].getAppearance(0).getMaterial().setColor(2048, this.dimAltColors[this.pieceTypes[piece]]);
            }
        }

    }

    /**
     * Renders the scene and the move counter into a new screen-sized image, without the overlays
     * paint adds; used when handing the screen to the pause menu.
     */
    public final Image captureFrame() {
        Image image;
        Graphics graphics = (image = Image.createImage(super.getWidth(), super.getHeight())).getGraphics();

        try {
            this.graphics3D.bindTarget(graphics, true, 0);
            this.graphics3D.render(this.world);
        } catch (Exception e) {
            System.out.println("Canvas3D 17: " + e);
        } finally {
            this.graphics3D.releaseTarget();
        }

        graphics.setColor(16777215);
        graphics.setFont(this.font);
        graphics.fillRect(0, 0, this.counterWidth, this.counterHeight);
        graphics.setColor(0);
        graphics.drawRect(0, 0, this.counterWidth, this.counterHeight);
        graphics.drawString(this.moveCount + " " + GameStrings.movesWord, 2, 2, Graphics.TOP | Graphics.LEFT);
        return image;
    }

    /**
     * Width of text as the sum of the character widths in font.
     */
    private static int measureText(String text, Font font) {
        int width = 0;
        int length = text.length();

        for(int index = 0; index < length; ++index) {
            width += font.charWidth(text.charAt(index));
        }

        return width;
    }

    /**
     * Draws a filled triangle with a contrasting outline inside the master-mode box: 1 points
     * left, 2 right, 3 up and 4 down. Other values draw nothing.
     */
    private void drawArrow(Graphics graphics, int direction) {
        switch(direction) {
            case 1:
                graphics.setColor(0);
                graphics.fillTriangle(this.screenWidth - this.screenWidth / 10 + 3, this.screenHeight / 20, this.screenWidth - 3, 3, this.screenWidth - 3, this.screenHeight / 10 - 3);
                graphics.setColor(16711680);
                drawTriangle(this.screenWidth - this.screenWidth / 10 + 3, this.screenHeight / 20, this.screenWidth - 3, 3, this.screenWidth - 3, this.screenHeight / 10 - 3, graphics);
                break;
            case 2:
                graphics.setColor(0);
                graphics.fillTriangle(this.screenWidth - this.screenWidth / 10 + 3, 3, this.screenWidth - 3, this.screenHeight / 20, this.screenWidth - this.screenWidth / 10 + 3, this.screenHeight / 10 - 3);
                graphics.setColor(16711680);
                drawTriangle(this.screenWidth - this.screenWidth / 10 + 3, 3, this.screenWidth - 3, this.screenHeight / 20, this.screenWidth - this.screenWidth / 10 + 3, this.screenHeight / 10 - 3, graphics);
                break;
            case 3:
                graphics.setColor(0);
                graphics.fillTriangle(this.screenWidth - this.screenWidth / 20, 3, this.screenWidth - 3, this.screenHeight / 10 - 3, this.screenWidth - this.screenWidth / 10 + 3, this.screenHeight / 10 - 3);
                graphics.setColor(16711680);
                drawTriangle(this.screenWidth - this.screenWidth / 20, 3, this.screenWidth - 3, this.screenHeight / 10 - 3, this.screenWidth - this.screenWidth / 10 + 3, this.screenHeight / 10 - 3, graphics);
                break;
            case 4:
                graphics.setColor(0);
                graphics.fillTriangle(this.screenWidth - this.screenWidth / 10 + 3, 3, this.screenWidth - 3, 3, this.screenWidth - this.screenWidth / 20, this.screenHeight / 10 - 3);
                graphics.setColor(16711680);
                drawTriangle(this.screenWidth - this.screenWidth / 10 + 3, 3, this.screenWidth - 3, 3, this.screenWidth - this.screenWidth / 20, this.screenHeight / 10 - 3, graphics);
        }

    }

    /**
     * Outlines the triangle through its three corners.
     */
    private static void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3, Graphics graphics) {
        graphics.drawLine(x1, y1, x2, y2);
        graphics.drawLine(x2, y2, x3, y3);
        graphics.drawLine(x3, y3, x1, y1);
    }

    /**
     * With interactiveCamera, the current facing turns the screen direction into a board direction,
     * and setFacing then turns the camera for it. Example: facing 2 with screen up (3) moves in
     * board direction 2 and keeps facing 2. These moves always count toward moveCount.
     */
    private void handleDirection(int direction, boolean automatic) {
        switch(direction) {
            case 1:
                switch(this.facing) {
                    case 1:
                        this.movePieces(1, false);
                        this.setFacing(1);
                        return;
                    case 2:
                        this.movePieces(3, false);
                        this.setFacing(3);
                        return;
                    case 3:
                        this.movePieces(4, false);
                        this.setFacing(4);
                        return;
                    case 4:
                        this.movePieces(2, false);
                        this.setFacing(2);
                    default:
                        return;
                }
            case 2:
                switch(this.facing) {
                    case 1:
                        this.movePieces(2, false);
                        this.setFacing(2);
                        return;
                    case 2:
                        this.movePieces(4, false);
                        this.setFacing(4);
                        return;
                    case 3:
                        this.movePieces(3, false);
                        this.setFacing(3);
                        return;
                    case 4:
                        this.movePieces(1, false);
                        this.setFacing(1);
                    default:
                        return;
                }
            case 3:
                switch(this.facing) {
                    case 1:
                        this.movePieces(3, false);
                        this.setFacing(3);
                        return;
                    case 2:
                        this.movePieces(2, false);
                        this.setFacing(2);
                        return;
                    case 3:
                        this.movePieces(1, false);
                        this.setFacing(1);
                        return;
                    case 4:
                        this.movePieces(4, false);
                        this.setFacing(4);
                    default:
                        return;
                }
            case 4:
                switch(this.facing) {
                    case 1:
                        this.movePieces(4, false);
                        this.setFacing(4);
                        return;
                    case 2:
                        this.movePieces(1, false);
                        this.setFacing(1);
                        return;
                    case 3:
                        this.movePieces(2, false);
                        this.setFacing(2);
                        return;
                    case 4:
                        this.movePieces(3, false);
                        this.setFacing(3);
                    default:
                        return;
                }
            default:
        }
    }

    /**
     * Turns the camera to look along the board direction just used. Example: from facing 1, a move
     * in board direction 1 sets targetSpin 90 and facing 3; a later screen-left press with facing
     * 3 then maps to board direction 4.
     */
    private void setFacing(int direction) {
        switch(direction) {
            case 1:
                this.targetSpin = 90.0F;
                this.facing = 3;
                return;
            case 2:
                this.targetSpin = -90.0F;
                this.facing = 2;
                return;
            case 3:
                this.targetSpin = 0.0F;
                this.facing = 1;
                return;
            case 4:
                this.targetSpin = 180.0F;
                this.facing = 4;
            default:
        }
    }

    /**
     * Runs when the solve animation ends. Unless replaying, it applies the best-score rule again
     * (unchanged after movePieces) and stores the level to continue from. It then adds play time
     * to GameState.playTime, saves, and starts the closing wipe.
     */
    private void finishMove() {
        if(!this.replay) {
            if(GameState.levelScores[this.worldIndex][this.levelIndex] <= 0 || GameState.levelScores[this.worldIndex][this.levelIndex] > this.moveCount) {
                GameState.levelScores[this.worldIndex][this.levelIndex] = this.moveCount;

                try {
                    if(GameState.levelScores[this.worldIndex][this.levelIndex + 1] == 0) {
                        GameState.levelScores[this.worldIndex][this.levelIndex + 1] = -1;
                    }
                } catch (Exception e) {
                    System.out.println("Canvas3D 18: " + e);
                }
            }

            SaveLoad.saveGrid(0, GameState.levelScores);
            // lastWorld and lastLevel are one based: world 0 level 3 gives 1 and 5, the level
            // after it; index 24 gives 25, so the last level does not step past itself.
            GameState.lastWorld = this.worldIndex + 1;
            if(this.levelIndex != 24) {
                GameState.lastLevel = this.levelIndex + 2;
            } else {
                GameState.lastLevel = this.levelIndex + 1;
            }
        }

        GameState.computeStats();
        // Play time of this session is added before saving.
        GameState.playTime += System.currentTimeMillis() - this.startTime;
        if(this.resumed) {
            GameState.gameSaved = false;
        }

        SaveLoad.saveGameState(2);
        // Starts the closing wipe; paint switches canvas when it completes.
        this.wipeState = 1;
    }

    /**
     * Marks the game as running again and resumes it when this canvas is shown.
     */
    public final void showNotify() {
        Logix3D.gameRunning = true;
        Logix3D.resumeGame();
    }

    /**
     * Hiding the canvas outside a wipe opens the pause menu; during a wipe it is left to finish.
     */
    public final void hideNotify() {
        Logix3D.gameRunning = false;
        if(this.wipeState == 0) {
            this.exitToMenu();
        }

        Logix3D.pauseGame();
    }

    /**
     * Saves play time and game state, then shows a PauseMenuCanvas in mode 0 with an image of the
     * scene; exiting makes later calls do nothing.
     */
    public final void exitToMenu() {
        if(!this.exiting) {
            this.exiting = true;
            GameState.playTime += System.currentTimeMillis() - this.startTime;
            SaveLoad.saveGameState(2);
            this.ready = false;
            PauseMenuCanvas menu = new PauseMenuCanvas();
            Logix3D.display.setCurrent(menu);
            menu.startGame(super.getWidth(), super.getHeight(), this.captureFrame(), this, 0);
            System.gc();
            this.frameDoneFlag = false;
        }
    }

    /**
     * Acts on keys only when no wipe and no solve animation is running.
     */
    protected final void keyPressed(int keyCode) {
        if(this.wipeState == 0) {
            if(this.animPhase != 0) {
                return;
            }

            // undo the last move
            if(keyCode == -6 || keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_STAR) {
                // Undo is off in master mode and also takes one off moveCount.
                if(!this.masterMode && this.historyIndex > 0) {
                    // historyIndex 0 is the starting layout, so undo stops there; refreshColors
                    // runs even when nothing was undone.
                    --this.historyIndex;
                    --this.moveCount;
                    this.counterWidth = measureText(this.moveCount + " " + this.counterLabel, this.font) + 3;

                    for(int piece = 0; piece < this.pieceCount; ++piece) {
                        this.piecePositions[piece] = this.moveHistory[piece][this.historyIndex];
                        this.pieceMeshes[piece].setTranslation(-10 * (this.piecePositions[piece] / 11) + 55 - 5, -10 * (this.piecePositions[piece] - this.piecePositions[piece] / 11 * 11) + 55 - 5, 0.0F);
                    }
                }

                this.refreshColors();
                return;
            }

            // Opens the pause menu with the same steps as exitToMenu.
            if(keyCode == -7 || keyCode == Canvas.KEY_POUND) {
                this.exiting = true;
                GameState.playTime += System.currentTimeMillis() - this.startTime;
                SaveLoad.saveGameState(2);
                this.ready = false;
                PauseMenuCanvas menu = new PauseMenuCanvas();
                Logix3D.display.setCurrent(menu);
                menu.startGame(super.getWidth(), super.getHeight(), this.captureFrame(), this, 0);
                System.gc();
                this.frameDoneFlag = false;
                return;
            }

            int gameAction = super.getGameAction(keyCode);
            // Left maps to board direction 1, right to 2, up to 3 and down to 4. With
            // interactiveCamera the direction goes through handleDirection, which accounts for the
            // camera facing. Moves are refused while arrowTimer runs.
            if(keyCode != Canvas.KEY_NUM4 && gameAction != Canvas.LEFT && keyCode != -3) {
                if(keyCode != Canvas.KEY_NUM6 && gameAction != Canvas.RIGHT && keyCode != -4) {
                    if(keyCode != Canvas.KEY_NUM2 && gameAction != Canvas.UP && keyCode != -1) {
                        if((keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN || keyCode == -2) && this.arrowTimer == 0) {
                            if(this.interactiveCamera) {
                                this.handleDirection(4, false);
                            } else {
                                this.movePieces(4, false);
                            }

                            // Only a move made outside the solve animation arms arrowTimer; a move
                            // that solves the level sets animPhase and so skips it.
                            if(this.masterMode && this.animPhase == 0) {
                                this.arrowTimer = 1;
                            }
                        }
                    } else if(this.arrowTimer == 0) {
                        if(this.interactiveCamera) {
                            this.handleDirection(3, false);
                        } else {
                            this.movePieces(3, false);
                        }

                        if(this.masterMode && this.animPhase == 0) {
                            this.arrowTimer = 1;
                        }
                    }
                } else if(this.arrowTimer == 0) {
                    if(this.interactiveCamera) {
                        this.handleDirection(2, false);
                    } else {
                        this.movePieces(2, false);
                    }

                    if(this.masterMode && this.animPhase == 0) {
                        this.arrowTimer = 1;
                    }
                }
            } else if(this.arrowTimer == 0) {
                if(this.interactiveCamera) {
                    this.handleDirection(1, false);
                } else {
                    this.movePieces(1, false);
                }

                if(this.masterMode && this.animPhase == 0) {
                    this.arrowTimer = 1;
                    return;
                }
            }
        }

    }

    /**
     * Turns a press into a key: the bottom corner discs and unitSize corner zones map to the menu
     * key, undo and key code 55, and zones at the middle of each edge map to the number keys for
     * up, down, left and right and start the tap highlight. Any other press starts a drag.
     */
    public final void pointerPressed(int x, int y) {
        boolean handled = false;
        this.touchX = x;
        this.touchY = y;
        // A corner press must lie both in the bottom strip of one and a half small label lines and
        // within the disc height.
        if(y > this.screenHeight - LabelOverlay.smallLineHeight * 3 / 2 && y > this.screenHeight - (this.pointerRadius << 1)) {
            if(x > this.screenWidth - (this.pointerRadius << 1)) {
                this.keyPressed(-7);
                handled = true;
            } else if(x < this.pointerRadius << 1) {
                this.keyPressed(-6);
                handled = true;
            }
        }

        if(!handled) {
            if(y > this.screenHeight - (Arrows.unitSize << 1)) {
                if(x > this.screenWidth - (Arrows.unitSize << 1)) {
                    this.keyPressed(-7);
                    handled = true;
                } else if(x < Arrows.unitSize << 1) {
                    // 55 is KEY_NUM7.
                    this.keyPressed(55);
                    handled = true;
                }
            }

            if(Math.abs(x - (this.screenWidth >> 1)) <= Arrows.unitSize << 1) {
                if(y < Arrows.unitSize << 2) {
                    // 50, 56, 52 and 54 are KEY_NUM2, KEY_NUM8, KEY_NUM4 and KEY_NUM6, which
                    // keyPressed reads as up, down, left and right.
                    this.keyPressed(50);
                    Arrows.tappedArrow = 0;
                    Arrows.frameCount = 10;
                    handled = true;
                } else if(y >= this.screenHeight - (Arrows.unitSize << 2)) {
                    this.keyPressed(56);
                    Arrows.tappedArrow = 1;
                    Arrows.frameCount = 10;
                    handled = true;
                }
            }

            if(Math.abs(y - (this.screenHeight >> 1)) <= Arrows.unitSize << 1) {
                if(x < Arrows.unitSize << 2) {
                    this.keyPressed(52);
                    Arrows.tappedArrow = 2;
                    Arrows.frameCount = 10;
                    handled = true;
                } else if(x >= this.screenWidth - (Arrows.unitSize << 2)) {
                    this.keyPressed(54);
                    Arrows.tappedArrow = 3;
                    Arrows.frameCount = 10;
                    handled = true;
                }
            }
        }

        // An unhandled press records the drag start; a handled one clears it so no drag arrow is
        // drawn.
        if(!handled) {
            this.touchStartX = x;
            this.touchStartY = y;
        } else {
            this.touchStartX = -5;
            this.touchStartY = -5;
        }
    }

    /**
     * Tells a tap from a drag by movement beyond Arrows.unitSize on either axis. After a handled
     * press the start is -5, so the release counts as a drag unless it lands within unitSize of
     * (-5, -5).
     */
    public final void pointerReleased(int x, int y) {
        boolean dragged = false;
        if(Math.abs(x - this.touchStartX) > Arrows.unitSize || Math.abs(y - this.touchStartY) > Arrows.unitSize) {
            dragged = true;
        }

        // a tap without dragging acts as the select key
        if(!dragged) {
            this.keyPressed(53);
        }

        // Clearing the start also stops the drag arrow in paint.
        this.touchStartX = -5;
        this.touchStartY = -5;
    }
}
