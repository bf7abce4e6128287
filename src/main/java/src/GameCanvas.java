/*
 * Builds and animates an M3G preview of the chosen 11x11 level and routes menu input for the
 * select screen. startLevel assembles the scene in the order loadWorld, prepareMeshes,
 * allocateLevelArrays, buildLevel and, with particles on, setupSprites, and only then sets
 * initialized; until then paint shows a loading panel. A background thread calls updateFrame,
 * requests a repaint and spins until paint clears awaitingPaint, pacing frames to about 40 ms.
 * keyPressed and the pointer handlers move menuMode and the static world and level indexes; moving
 * to an unlocked level clears initialized and arms idleTimer, and about fourteen frames later the
 * thread frees the scene and rebuilds it. A finished closing wipe calls advanceMenu, which hands
 * the display to a puzzle or the main menu and stops the loop.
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
 * Level-select screen: a 3D preview of the chosen level in a panel, menu lines beneath it, and an
 * eight-wedge wipe between screens. worldIndex and levelIndex are 1-based, so every
 * GameState.levelScores and LevelCatalog lookup subtracts one.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Created in the first startLevel and drawn behind the panel on every paint; only
     * releaseResources(false) drops it.
     */
    private ParticleField particleField = null;
    /**
     * Cursor over the five menu lines, 1 to 5: world, level, play, skip and back, matching the
     * centred line paint draws between markers for each value.
     */
    private int menuMode = 1;
    static int worldIndex = 1;
    static int levelIndex = 1;
    private boolean initialized = false;
    private boolean restartPending = false;
    /**
     * Sweep of each wipe wedge in degrees. 54 is past 45, so the eight wedges overlap and cover
     * the screen; starting at 54 with transitionState 2 makes the screen open on entry.
     */
    private int transitionAngle = 54;
    /**
     * 0 means no wipe, 1 closing, 2 opening; keyPressed acts only while this is 0.
     */
    private int transitionState = 2;
    /**
     * Half width plus half height, which exceeds half the screen diagonal, so wedges of this
     * circle centred on the screen reach every corner.
     */
    private int radius;
    /**
     * The panel is drawn here first, by 3D rendering or plain text, then copied centred onto the
     * screen.
     */
    private Image offscreenImage = null;
    private Graphics offscreenGraphics = null;
    private Image2D particleImage = null;
    /**
     * Copied from GameState in startLevel; decides whether goals get sprite groups and whether
     * updateFrame spins groups or meshes.
     */
    private boolean particlesOn;
    /**
     * Set by setupSprites: 6 for theme 0, 4 for other themes.
     */
    private int spritesPerPart = 6;
    private Appearance[] partAppearances = null;
    private Sprite3D[][] sprites = null;
    /**
     * Per goal and sprite, rise per frame along z; spriteX, spriteY and spriteZ hold each sprite's
     * offset inside its goal group.
     */
    private float[][] spriteVelocity = null;
    private float[][] spriteX = null;
    private float[][] spriteY = null;
    private float[][] spriteZ = null;
    /**
     * Colour for slots 0 to 5, used as the Material colour in non-zero themes and as the number in
     * each particle image file name.
     */
    private int[] pieceColors = new int[] { 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0x00FFFF, 0xFF00FF };
    /**
     * Colour of each goal, filled by buildLevel and read by setupSprites to pick the particle
     * file.
     */
    private int[] partIds = null;
    private boolean running = false;
    private Thread thread = null;
    /**
     * Handshake with run: set before repaint and cleared at the end of paint, so the loop does not
     * start the next update until the paint has finished. releaseResources and advanceMenu clear
     * it too, letting a waiting loop go.
     */
    private boolean awaitingPaint = true;
    int width;
    int height;
    /**
     * Horizontal screen centre; the panel and menu lines are centred on it.
     */
    private int centerX;
    private int panelWidth;
    private int panelHeight;
    private int panelCenterX;
    private int panelCenterY;
    private Graphics3D graphics3D = null;
    private World world = null;
    private Camera camera = null;
    private Mesh boardMesh = null;
    private Mesh borderMesh = null;
    private Mesh pieceMeshTemplateA = null;
    private Mesh pieceMeshTemplateB = null;
    private Mesh[] blockMeshes = null;
    private Mesh[] pieceMeshes = null;
    private Mesh[] goalMeshes = null;
    private Mesh[] pieceTemplates = null;
    private Mesh[] goalTemplates = null;
    private Group[] pieceGroups = null;
    private Group cameraPivot = null;
    private Group spinGroup = null;
    private Appearance appearance = null;
    private Material material = null;
    /**
     * User IDs, per colour slot 0 to 5, of the goal and piece meshes in the loaded file, looked up
     * with World.find in prepareMeshes.
     */
    private int[] goalMeshIds = new int[] { 42, 121, 132, 143, 154, 165 };
    private int[] pieceMeshIds = new int[] { 54, 66, 77, 88, 99, 110 };
    /**
     * Degrees of spinGroup about z, stepped once a frame by updateFrame.
     */
    private float spinAngle = 0.0f;
    /**
     * Cell index, 0 to 120, of each goal, used by setupSprites to place the goal groups.
     */
    private int[] goalCells = null;
    private Background background = null;
    /**
     * From GameState.appearance: 0 keeps the file's coloured meshes, any other value recolours
     * shared meshes, and 3 also stops the goal groups from spinning.
     */
    private int theme;
    int[] levelLayout = null;
    /**
     * Number of cells with codes 2 to 7; sizes every per-goal array. startLevel resets it and
     * allocateLevelArrays adds to it.
     */
    private int itemCount;
    private Random random = null;
    private Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    /**
     * 0 when idle; otherwise frames counted since the last level change, with a rebuild once it
     * reaches 15.
     */
    private int idleTimer = 0;
    /**
     * Bounding box of the wipe circle: diameter and the top-left offsets that centre it on the
     * screen.
     */
    private int diameter;
    private int offsetX;
    private int offsetY;
    /**
     * Width of the white status box behind drawMessage, kept in step with the message by
     * updateMessageWidth.
     */
    private int textWidth;
    private int textHeight;
    private int halfTextHeight;
    /**
     * Y of the panel's bottom edge; the three menu lines share the space between it and the screen
     * bottom.
     */
    private int panelTop;
    /**
     * Milliseconds by which slow frames overran 50 ms, shared across instances.
     */
    private static long lagAccumulator = 0L;
    private static boolean unusedFlag = false;
    /**
     * -5 marks no tracked press; pressX and pressY hold an unhandled press, lastTouchX and
     * lastTouchY the latest touch.
     */
    private int pressX = -5, pressY = -5, lastTouchX = -5, lastTouchY = -5;

    /**
     * Only font metrics and full-screen mode are set here; the scene and the thread wait for
     * startLevel.
     */
    public GameCanvas() {
    int[] paleColors = new int[] { 0xFF5050, 0x50FF50, 0x5050FF, 0xFFFF50, 0x50FFFF, 0xFF50FF };
    // One pixel taller than a small-font line, giving the status box its height.
    this.textHeight = this.smallFont.getHeight() + 1;
    this.halfTextHeight = this.smallFont.getHeight() >> 1;
    this.setFullScreenMode(true);
    }

    /**
     * Keeps the first World among the loaded roots; a failed load is printed and leaves world as
     * it was. Graphics3D.getInstance is fetched in either case.
     */
    private void loadWorld() {
    try {
        Object3D[] loaded = Loader.load("/res/Logix3D.3");
        int count = loaded.length;

        for(int index = 0; index < count; ++index) {
        if(loaded[index] instanceof World) {
            this.world = (World)loaded[index];
            break;
        }
        }
    } catch (Exception exception) {
        System.out.println("Menu11 1: " + exception);
    }

    this.graphics3D = Graphics3D.getInstance();
    }

    /**
     * Separates template meshes from the scene: each is found by user ID and detached, so it
     * appears only through the copies buildLevel places. Theme 0 keeps board mesh 24 with the
     * per-colour templates and drops 186 and the shared templates; other themes take 186 as board
     * and the shared templates 176 and 181 instead. Needs loadWorld first, and buildLevel relies
     * on the boardMesh and templates it leaves.
     */
    private void prepareMeshes() {
    int index;
    for(index = 0; index < 6; ++index) {
        this.pieceTemplates[index] = (Mesh)this.world.find(this.pieceMeshIds[index]);
        this.goalTemplates[index] = (Mesh)this.world.find(this.goalMeshIds[index]);
        this.world.removeChild(this.pieceTemplates[index]);
        this.world.removeChild(this.goalTemplates[index]);
    }

    this.pieceMeshTemplateA = (Mesh)this.world.find(176);
    this.pieceMeshTemplateB = (Mesh)this.world.find(181);
    this.world.removeChild(this.pieceMeshTemplateA);
    this.world.removeChild(this.pieceMeshTemplateB);
    if(this.theme == 0) {
        this.boardMesh = (Mesh)this.world.find(24);
        this.world.removeChild((Mesh)this.world.find(186));
        this.pieceMeshTemplateA = null;
        this.pieceMeshTemplateB = null;
    } else {
        this.boardMesh = (Mesh)this.world.find(186);
        this.world.removeChild((Mesh)this.world.find(24));

        for(index = 0; index < 6; ++index) {
        this.pieceTemplates[index] = null;
        this.goalTemplates[index] = null;
        }
    }

    // The board is detached as well; buildLevel adds one copy of it for each block cell.
    this.world.removeChild(this.boardMesh);
    // Theme 0 drops mesh 31. Other themes keep 31, tint it white and drop mesh 221.
    if(this.theme == 0) {
        this.world.removeChild((Mesh)this.world.find(31));
    } else {
        this.appearance = new Appearance();
        Material borderMaterial = new Material();
        switch(this.theme) {
        case 1:
            // 1024 is Material.AMBIENT and 2048 Material.DIFFUSE; theme 1 also makes light 43
            // ambient in startLevel, so its colours come through the ambient term.
            borderMaterial.setColor(1024, 16777215);
            break;
        case 2:
            borderMaterial.setColor(2048, 16777215);
            break;
        default:
            break;
        }

        this.appearance.setMaterial(borderMaterial);
        this.borderMesh = (Mesh)this.world.find(31);
        this.borderMesh.setAppearance(0, this.appearance);
        // Both fields only served as temporaries here; mesh 31 stays in the world with its new
        // appearance.
        this.appearance = null;
        this.borderMesh = null;
        this.world.removeChild((Mesh)this.world.find(221));
    }

    }

    /**
     * Counts code 1 cells as blocks and codes 2 to 7 as pieces. The goal arrays take the piece
     * count too, so buildLevel expects no more goal cells (codes 8 to 13) than piece cells.
     */
    private void allocateLevelArrays() {
    int blockCount = 0;

    // The level layout is an 11x11 grid of cell codes
    for(int cell = 0; cell < 121; ++cell) {
        switch(this.levelLayout[cell]) {
        case 1:
            ++blockCount;
            break;
        case 2:
            ++this.itemCount;
            break;
        case 3:
            ++this.itemCount;
            break;
        case 4:
            ++this.itemCount;
            break;
        case 5:
            ++this.itemCount;
            break;
        case 6:
            ++this.itemCount;
            break;
        case 7:
            ++this.itemCount;
        }
    }

    this.blockMeshes = new Mesh[blockCount];
    this.pieceMeshes = new Mesh[this.itemCount];
    this.goalMeshes = new Mesh[this.itemCount];
    this.pieceGroups = new Group[this.itemCount];
    this.goalCells = new int[this.itemCount];
    this.partIds = new int[this.itemCount];
    }

    /**
     * Walks the 121 cells in row-major order and adds a block, piece or goal for each non-empty
     * code, keeping separate indexes into the arrays allocateLevelArrays sized.
     */
    private void buildLevel() {
    int blockIndex = 0;
    int pieceIndex = 0;
    int goalIndex = 0;
    this.appearance = new Appearance();
    // The board is tinted before any block copy is made, and Mesh.duplicate shares the appearance,
    // so every block gets the white material.
    if(this.theme != 0) {
        this.material = new Material();
        switch(this.theme) {
        case 1:
            this.material.setColor(1024, 16777215);
            break;
        case 2:
            this.material.setColor(2048, 16777215);
            break;
        default:
            break;
        }

        this.appearance.setMaterial(this.material);
        this.boardMesh.setAppearance(0, this.appearance);
        this.material = null;
    }

    // Cells are placed 10 units apart around the board centre
    for(int cell = 0; cell < 121; ++cell) {
        if(this.levelLayout[cell] == 1) {
        this.blockMeshes[blockIndex] = (Mesh)this.boardMesh.duplicate();
        // x comes from the row and y from the column: cell 0 lands at (50, 50), cell 60 at (0, 0)
        // and cell 120 at (-50, -50).
        this.blockMeshes[blockIndex].setTranslation(-10 * (cell / 11) + 50, -10 * (cell - cell / 11 * 11) + 50, 0.0F);
        this.world.addChild(this.blockMeshes[blockIndex]);
        ++blockIndex;
        } else if(this.levelLayout[cell] > 0 && this.levelLayout[cell] <= 7) {
        int colorIndex = this.levelLayout[cell] - 2;
        if(this.theme == 0) {
            // Theme 0 places the template node itself rather than a copy.
            this.pieceMeshes[pieceIndex] = this.pieceTemplates[colorIndex];
        } else {
            // Other themes copy the shared template and give each copy its own material; code 4
            // gives slot 2, so the piece is coloured 0x0000FF.
            this.pieceMeshes[pieceIndex] = (Mesh)this.pieceMeshTemplateA.duplicate();
            this.material = new Material();
            switch(this.theme) {
            case 1:
                this.material.setColor(1024, this.pieceColors[colorIndex]);
                break;
            case 2:
                this.material.setColor(2048, this.pieceColors[colorIndex]);
                break;
            default:
                break;
            }

            this.appearance = new Appearance();
            this.appearance.setMaterial(this.material);
            this.pieceMeshes[pieceIndex].setAppearance(0, this.appearance);
            this.material = null;
            this.appearance = null;
        }

        this.pieceMeshes[pieceIndex].setTranslation(-10 * (cell / 11) + 50, -10 * (cell - cell / 11 * 11) + 50, 0.0F);
        this.world.addChild(this.pieceMeshes[pieceIndex]);
        ++pieceIndex;
        } else if(this.levelLayout[cell] >= 8 && this.levelLayout[cell] <= 13) {
        // Goal codes 8 to 13 map to slots 0 to 5; code 9 gives slot 1, colour 0x00FF00.
        int colorIndex = this.levelLayout[cell] - 8;
        this.goalCells[goalIndex] = cell;
        if(this.theme == 0) {
            this.goalMeshes[goalIndex] = this.goalTemplates[colorIndex];
        } else {
            this.goalMeshes[goalIndex] = (Mesh)this.pieceMeshTemplateB.duplicate();
            this.material = new Material();
            switch(this.theme) {
            case 1:
                this.material.setColor(1024, this.pieceColors[colorIndex]);
                break;
            case 2:
                this.material.setColor(2048, this.pieceColors[colorIndex]);
                break;
            default:
                break;
            }

            this.appearance = new Appearance();
            this.appearance.setMaterial(this.material);
            this.goalMeshes[goalIndex].setAppearance(0, this.appearance);
            this.material = null;
            this.appearance = null;
        }

        // With particles, the goal sits in its own Group at the cell, raised 0.5 above the board,
        // and setupSprites later moves it into fresh groups; without them the mesh itself is
        // translated and updateFrame spins it directly.
        if(this.particlesOn) {
            this.pieceGroups[goalIndex] = new Group();
            this.pieceGroups[goalIndex].setTranslation(-10 * (cell / 11) + 50, -10 * (cell - cell / 11 * 11) + 50, 0.5F);
            this.world.addChild(this.pieceGroups[goalIndex]);
            this.pieceGroups[goalIndex].addChild(this.goalMeshes[goalIndex]);
        } else {
            this.goalMeshes[goalIndex].setTranslation(-10 * (cell / 11) + 50, -10 * (cell - cell / 11 * 11) + 50, 0.5F);
            this.world.addChild(this.goalMeshes[goalIndex]);
        }

        // The goal's colour, which setupSprites turns into the particle file name.
        this.partIds[goalIndex] = this.pieceColors[colorIndex];
        ++goalIndex;
        }
    }

    // Templates are dropped once the copies are placed; a rebuild gets new ones by loading the
    // file again.
    this.boardMesh = null;

    for(int index = 0; index < 6; ++index) {
        this.pieceTemplates[index] = null;
        this.goalTemplates[index] = null;
    }

    this.pieceMeshTemplateA = null;
    this.pieceMeshTemplateB = null;
    }

    /**
     * For each goal, builds a Group at its cell that holds the goal mesh and spritesPerPart
     * alpha-blended sprites sharing one Appearance and one particle image. The old arrays are
     * dropped and System.gc runs before the new ones are allocated. Reads goalMeshes, goalCells
     * and partIds, so it must follow buildLevel.
     */
    private void setupSprites() {
    if(this.theme == 0) {
        this.spritesPerPart = 6;
    } else {
        this.spritesPerPart = 4;
    }

    this.particleImage = null;
    this.partAppearances = null;
    this.sprites = null;
    this.spriteVelocity = null;
    this.spriteX = null;
    this.spriteY = null;
    this.spriteZ = null;
    this.pieceGroups = null;
    System.gc();
    this.pieceGroups = new Group[this.itemCount];
    this.partAppearances = new Appearance[this.itemCount];
    this.sprites = new Sprite3D[this.itemCount][this.spritesPerPart];
    this.spriteVelocity = new float[this.itemCount][this.spritesPerPart];
    this.spriteX = new float[this.itemCount][this.spritesPerPart];
    this.spriteY = new float[this.itemCount][this.spritesPerPart];
    this.spriteZ = new float[this.itemCount][this.spritesPerPart];
    CompositingMode blendMode = new CompositingMode();
    // Sprites blend by their image alpha.
    blendMode.setBlending(CompositingMode.ALPHA);

    for(int part = 0; part < this.itemCount; ++part) {
        try {
        // The file name holds the colour in decimal: red 0xFF0000 loads
        // "/res/part16711680.p". A failed load leaves particleImage unchanged, so a later part
        // reuses the previous part's image.
        this.particleImage = new Image2D(Image2D.RGBA, SplashCanvas.loadImage("/res/part" + this.partIds[part] + ".p"));
        } catch (Exception exception) {
        System.out.println("Menu11 3: " + exception);
        }

        this.pieceGroups[part] = new Group();
        this.world.addChild(this.pieceGroups[part]);

        try {
        // The goal leaves the group buildLevel put it in for this group. Its own translation is
        // zeroed next because the group now carries the cell position.
        ((Group)this.goalMeshes[part].getParent()).removeChild(this.goalMeshes[part]);
        } catch (Exception exception) {
        System.out.println("Menu11 4: " + exception);
        }

        this.goalMeshes[part].setTranslation(0.0F, 0.0F, 0.0F);

        try {
        this.pieceGroups[part].addChild(this.goalMeshes[part]);
        } catch (Exception exception) {
        System.out.println("Menu11 5: " + exception);
        }

        this.partAppearances[part] = new Appearance();
        this.partAppearances[part].setCompositingMode(blendMode);

        // nextInt() % 5 keeps the sign, so x and y offsets fall in -4 to 4, and z starts in 0 to
        // 9. Velocity starts at 0, so updateFrame resets each sprite on its first frame.
        for(int spriteIndex = 0; spriteIndex < this.spritesPerPart; ++spriteIndex) {
        this.spriteX[part][spriteIndex] = (float)(this.random.nextInt() % 5);
        this.spriteY[part][spriteIndex] = (float)(this.random.nextInt() % 5);
        this.spriteZ[part][spriteIndex] = (float)this.random.nextInt(10);
        this.sprites[part][spriteIndex] = new Sprite3D(true, this.particleImage, this.partAppearances[part]);
        this.sprites[part][spriteIndex].setScale(5.0F, 5.0F, 5.0F);
        this.pieceGroups[part].addChild(this.sprites[part][spriteIndex]);
        }

        // Same row and column formula as buildLevel, now applied to the group that carries the
        // goal and its sprites.
        this.pieceGroups[part].setTranslation(-10 * (this.goalCells[part] / 11) + 50, -10 * (this.goalCells[part] - this.goalCells[part] / 11 * 11) + 50, 0.5F);
    }

    // Each sprite keeps its own reference to the image, so only this field is cleared.
    this.particleImage = null;
    }

    /**
     * Paints the status box at the panel's top-left over the rendered scene; textWidth must
     * already match the message.
     */
    private void drawMessage(String message) {
    this.offscreenGraphics.setColor(16777215);
    this.offscreenGraphics.setFont(this.smallFont);
    this.offscreenGraphics.fillRect(0, 0, this.textWidth, this.textHeight);
    this.offscreenGraphics.setColor(0);
    this.offscreenGraphics.drawString(message, 2, 2, Graphics.TOP | Graphics.LEFT);
    }

    protected final void paint(Graphics graphics) {
    // Screen-derived sizes are rebuilt whenever the width changes, as on rotation; before that
    // they come from startLevel.
    if(this.getWidth() != this.width) {
        LabelOverlay.setScreenSize(this.getWidth(), this.getHeight());
        this.width = this.getWidth();
        this.height = this.getHeight();
        // For 240x320: radius 280, diameter 560, offsetX -160, offsetY -120; half the diagonal is
        // 200, so the wipe covers the corners.
        this.radius = (this.width >> 1) + (this.height >> 1);
        this.diameter = this.radius << 1;
        this.offsetX = (this.width >> 1) - this.radius;
        this.offsetY = (this.height >> 1) - this.radius;
        this.centerX = this.width >> 1;
        // The panel takes 6/7 of the width and 2/3 of the height; for 240x320 that is 205x213 with
        // panelTop 17 + 213 = 230, where the 17-pixel side margin is also the top margin.
        this.panelWidth = this.width * 6 / 7;
        this.panelHeight = (this.height << 1) / 3;
        this.panelCenterX = this.panelWidth >> 1;
        this.panelCenterY = this.panelHeight >> 1;
        this.panelTop = (this.width - this.panelWidth >> 1) + this.panelHeight;
        // A new panel image replaces the old one at each size change.
        this.offscreenImage = Image.createImage(this.panelWidth, this.panelHeight);
        this.offscreenGraphics = this.offscreenImage.getGraphics();
        if(this.camera != null) {
        // Widen the field of view on portrait screens
        float aspect = (float)this.width / this.height;
        int fieldOfView = 70;
        if(aspect < 1.0F) {
            // For 240x320 the aspect is 0.75, giving 90 and a vertical field of 90 / 1.5 = 60
            // degrees; landscape keeps 70 / 1.5, about 46.7.
            fieldOfView = 70 + (int)((1.0F - aspect) * 80.0F);
        }

        this.camera.setPerspective((float)fieldOfView / 1.5F, (float)this.width / (float)this.height, 25.0F, 5000.0F);
        }

        ParticleField.width = this.width;
        ParticleField.height = this.height;
    }

    try {
        if(this.offscreenImage != null) {
        if(this.initialized) {
            // Score codes: 0 shows the black locked panel, -1 the unlocked status, -2 the skipped
            // status, and a positive value the move count. Only non-locked levels render the 3D
            // scene.
            if(GameState.levelScores[this.worldIndex - 1][this.levelIndex - 1] != 0) {
            try {
                // Depth buffering on, no hints. releaseTarget sits in finally so a failed render
                // does not leave the target bound, which would make the next bindTarget throw.
                this.graphics3D.bindTarget(this.offscreenGraphics, true, 0);
                this.graphics3D.render(this.world);
            } catch (Exception exception) {
                System.out.println("Menu11 6: " + exception);
            } finally {
                if(this.graphics3D != null) {
                this.graphics3D.releaseTarget();
                }

            }

            if(GameState.levelScores[this.worldIndex - 1][this.levelIndex - 1] == -1) {
                this.drawMessage(GameStrings.unlockedStatus);
            } else if(GameState.levelScores[this.worldIndex - 1][this.levelIndex - 1] == -2) {
                this.drawMessage(GameStrings.skippedStatus);
            } else if(GameState.levelScores[this.worldIndex - 1][this.levelIndex - 1] > 0) {
                this.drawMessage(GameStrings.doneStatusLabel + " " + GameState.levelScores[this.worldIndex - 1][this.levelIndex - 1] + " " + GameStrings.movesLabel);
            }
            } else {
            this.offscreenGraphics.setColor(0);
            this.offscreenGraphics.fillRect(0, 0, this.panelWidth, this.panelHeight);
            this.offscreenGraphics.setColor(16711680);
            this.offscreenGraphics.setFont(this.boldFont);
            this.offscreenGraphics.drawString(GameStrings.lockedStatus, this.panelCenterX, this.panelCenterY - (this.boldFont.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
            // Only when world 5's first level is locked is the unlock requirement added under the
            // locked text.
            if(this.worldIndex == 5 && GameState.levelScores[4][0] == 0) {
                this.offscreenGraphics.setColor(16777215);
                this.offscreenGraphics.setFont(this.smallFont);
                this.offscreenGraphics.drawString(GameStrings.unlockRequirement, this.panelCenterX, this.panelHeight - 3, Graphics.BOTTOM | Graphics.HCENTER);
            }
            }
        } else {
            this.offscreenGraphics.setColor(16777215);
            this.offscreenGraphics.fillRect(0, 0, this.panelWidth, this.panelHeight);
            this.offscreenGraphics.setColor(0);
            this.offscreenGraphics.setFont(this.smallFont);
            this.offscreenGraphics.drawString(GameStrings.loadingMessage, this.panelCenterX, this.panelCenterY - (this.textHeight >> 1), Graphics.TOP | Graphics.HCENTER);
        }

        // Layers, bottom up: white fill, particle field, panel, its black border, menu lines,
        // soft-key labels, then the wipe on top.
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, this.width, this.height);
        this.particleField.draw(graphics);
        // Subtraction binds tighter than the shift, so the panel's top is (width - panelWidth) >>
        // 1, the same margin as its sides.
        graphics.drawImage(this.offscreenImage, this.centerX, this.width - this.panelWidth >> 1, Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(0);
        graphics.drawRect(this.centerX - this.panelCenterX, this.width - this.panelWidth >> 1, this.panelWidth, this.panelHeight);
        switch(this.menuMode) {
        case 1:
            // Lines sit at a quarter, half and three quarters of the space below panelTop; for
            // 240x320 the 90-pixel gap puts them at 252, 275 and 297 before halfTextHeight is
            // subtracted.
            graphics.drawString(GameStrings.backLabel, this.centerX, -this.halfTextHeight + this.panelTop + (this.height - this.panelTop >> 2), Graphics.TOP | Graphics.HCENTER);
            graphics.drawString("<   " + LevelCatalog.levelNames[this.worldIndex - 1] + "   >", this.centerX, -this.halfTextHeight + this.panelTop + (this.height - this.panelTop >> 1), Graphics.TOP | Graphics.HCENTER);
            graphics.drawString(GameStrings.levelLabel + " " + this.levelIndex, this.centerX, -this.halfTextHeight + this.panelTop + ((this.height - this.panelTop) * 3 >> 2), Graphics.TOP | Graphics.HCENTER);
            break;
        case 2:
            graphics.drawString(LevelCatalog.levelNames[this.worldIndex - 1], this.centerX, -this.halfTextHeight + this.panelTop + (this.height - this.panelTop >> 2), Graphics.TOP | Graphics.HCENTER);
            graphics.drawString("<   " + GameStrings.levelLabel + " " + this.levelIndex + "   >", this.centerX, -this.halfTextHeight + this.panelTop + (this.height - this.panelTop >> 1), Graphics.TOP | Graphics.HCENTER);
            graphics.drawString(GameStrings.playLabel, this.centerX, -this.halfTextHeight + this.panelTop + ((this.height - this.panelTop) * 3 >> 2), Graphics.TOP | Graphics.HCENTER);
            break;
        case 3:
            graphics.drawString(GameStrings.levelLabel + " " + this.levelIndex, this.centerX, -this.halfTextHeight + this.panelTop + (this.height - this.panelTop >> 2), Graphics.TOP | Graphics.HCENTER);
            graphics.drawString(">   " + GameStrings.playLabel + "   <", this.centerX, -this.halfTextHeight + this.panelTop + (this.height - this.panelTop >> 1), Graphics.TOP | Graphics.HCENTER);
            // skippedCount is shown against a skip allowance of 5.
            graphics.drawString(GameStrings.skipLabel + " (" + GameState.skippedCount + "/5)", this.centerX, -this.halfTextHeight + this.panelTop + ((this.height - this.panelTop) * 3 >> 2), Graphics.TOP | Graphics.HCENTER);
            break;
        case 4:
            graphics.drawString(GameStrings.playLabel, this.centerX, -this.halfTextHeight + this.panelTop + (this.height - this.panelTop >> 2), Graphics.TOP | Graphics.HCENTER);
            graphics.drawString(">   " + GameStrings.skipLabel + " (" + GameState.skippedCount + "/5)  <", this.centerX, -this.halfTextHeight + this.panelTop + (this.height - this.panelTop >> 1), Graphics.TOP | Graphics.HCENTER);
            graphics.drawString(GameStrings.backLabel, this.centerX, -this.halfTextHeight + this.panelTop + ((this.height - this.panelTop) * 3 >> 2), Graphics.TOP | Graphics.HCENTER);
            break;
        case 5:
            graphics.drawString(GameStrings.skipLabel + " (" + GameState.skippedCount + "/5)", this.centerX, -this.halfTextHeight + this.panelTop + (this.height - this.panelTop >> 2), Graphics.TOP | Graphics.HCENTER);
            graphics.drawString(">   " + GameStrings.backLabel + "   <", this.centerX, -this.halfTextHeight + this.panelTop + (this.height - this.panelTop >> 1), Graphics.TOP | Graphics.HCENTER);
            graphics.drawString(LevelCatalog.levelNames[this.worldIndex - 1], this.centerX, -this.halfTextHeight + this.panelTop + ((this.height - this.panelTop) * 3 >> 2), Graphics.TOP | Graphics.HCENTER);
            break;
        default:
            break;
        }

        graphics.setColor(0, 0, 0);
        graphics.setFont(this.smallFont);
        graphics.drawString(GameStrings.backLabel, 2, this.height - 2, Graphics.BOTTOM | Graphics.LEFT);
        // In modes 1 and 2 the right soft key jumps straight to play, so it reads Play there and
        // Select elsewhere.
        if(this.menuMode != 1 && this.menuMode != 2) {
            graphics.drawString(GameStrings.selectLabel, this.width - 2, this.height - 2, Graphics.BOTTOM | Graphics.RIGHT);
        } else {
            graphics.drawString(GameStrings.playLabel, this.width - 2, this.height - 2, Graphics.BOTTOM | Graphics.RIGHT);
        }

        // Closing from 0, the angle goes 9, 18 ... 54; once past 45, advanceMenu runs and the wipe
        // reverses from 54 to 0 in 9-degree steps before returning to state 0. When advanceMenu
        // changes nothing, as on the demo alert, the wipe reopens onto this screen.
        if(this.transitionState == 1) {
            if(this.transitionAngle <= 45) {
            this.transitionAngle += 9;
            } else {
            this.advanceMenu();
            this.transitionState = 2;
            }

            this.drawTransition(false, graphics);
        } else if(this.transitionState == 2) {
            if(this.transitionAngle > 0) {
            this.transitionAngle -= 9;
            } else {
            this.transitionState = 0;
            }

            this.drawTransition(true, graphics);
        }
        }
    } catch (Exception exception) {
        System.out.println("Menu11 7: " + exception);
    }

    // Arrows.tappedArrow picks the ring: 0 top, 1 bottom, 2 left, 3 right. The ring shrinks as
    // frameCount counts down from 10, with radius 4*Arrows.radius*frameCount/10; for Arrows.radius
    // 10 that is 40, 36, ... 4.
    if(Arrows.shown) {
        if(Arrows.frameCount != 0) {
        graphics.setColor(12303291);
        int ringRadius = Arrows.frameCount * (Arrows.radius << 2) / 10;
        switch(Arrows.tappedArrow) {
        case 0:
            graphics.fillArc((this.width >> 1) - ringRadius, (Arrows.radius << 1) - ringRadius + 3, ringRadius << 1, ringRadius << 1, 0, 360);
            break;
        case 1:
            graphics.fillArc((this.width >> 1) - ringRadius, this.height - (Arrows.radius << 1) - ringRadius - 3, ringRadius << 1, ringRadius << 1, 0, 360);
            break;
        case 2:
            graphics.fillArc((Arrows.radius << 1) - ringRadius + 3, (this.height >> 1) - ringRadius, ringRadius << 1, ringRadius << 1, 0, 360);
            break;
        case 3:
            graphics.fillArc(this.width - (Arrows.radius << 1) - ringRadius - 3, (this.height >> 1) - ringRadius, ringRadius << 1, ringRadius << 1, 0, 360);
            break;
        default:
            break;
        }
        }

        graphics.drawImage(Arrows.arrowLeft, 2, this.height >> 1, Graphics.VCENTER | Graphics.LEFT);
        graphics.drawImage(Arrows.arrowRight, this.width - 1, this.height >> 1, Graphics.VCENTER | Graphics.RIGHT);
        graphics.drawImage(Arrows.arrowUp, this.width >> 1, 2, Graphics.TOP | Graphics.HCENTER);
        graphics.drawImage(Arrows.arrowDown, this.width >> 1, this.height - 1, Graphics.BOTTOM | Graphics.HCENTER);
    }

    // While an unhandled press is tracked, an arrow is drawn from the press point to the latest
    // touch.
    if(this.pressX != -5) {
        Arrows.drawArrow(this.pressX, this.pressY, this.lastTouchX, this.lastTouchY, MenuCanvas.sizeScale, graphics);
    }

    // Releases the run loop waiting on this paint.
    this.awaitingPaint = false;
    }

    /**
     * Eight wedges start every 45 degrees; with transitionAngle at 54 each overlaps the next by 9
     * degrees.
     */
    private void drawTransition(boolean counterClockwise, Graphics graphics) {
    graphics.setColor(16777215);
    this.drawWedge(0, graphics, counterClockwise);
    this.drawWedge(45, graphics, counterClockwise);
    this.drawWedge(90, graphics, counterClockwise);
    this.drawWedge(135, graphics, counterClockwise);
    this.drawWedge(180, graphics, counterClockwise);
    this.drawWedge(225, graphics, counterClockwise);
    this.drawWedge(270, graphics, counterClockwise);
    this.drawWedge(315, graphics, counterClockwise);
    }

    private void drawWedge(int startAngle, Graphics graphics, boolean counterClockwise) {
    // A negative arc sweeps clockwise in MIDP, so closing and opening wipes turn in opposite
    // directions.
    graphics.fillArc(this.offsetX, this.offsetY, this.diameter, this.diameter, startAngle, !counterClockwise?-this.transitionAngle:this.transitionAngle);
    }

    /**
     * Called once the closing wipe ends; only modes 3 (play) and 5 (back) act.
     */
    private void advanceMenu() {
    if(this.menuMode == 3) {
        // While Loader2.unlocked is false only levels 1 and 2 start; any later level shows the
        // demo alert and stays here.
        if(!Loader2.unlocked && this.levelIndex > 2) {
        Logix3D.showDemoAlert(true);
        } else {
        PuzzleCanvas2 puzzle;
        (puzzle = new PuzzleCanvas2()).worldIndex = this.worldIndex - 1;
        puzzle.levelIndex = this.levelIndex - 1;
        puzzle.levelData = LevelCatalog.levelData[this.worldIndex - 1][this.levelIndex - 1];
        this.menuMode = 1;
        this.stopLoop();
        Logix3D.display.setCurrent(puzzle);
        puzzle.startGame(false);
        GameState.playMusic(0, 0);
        this.releaseResources(false);
        this.awaitingPaint = false;
        }
    } else {
        if(this.menuMode == 5) {
        MenuCanvas menu = new MenuCanvas();
        Logix3D.display.setCurrent(menu);
        menu.startGame(this.width, this.height);
        menu.currentMenu = menu.mainMenu;
        menu.buildRing();
        menu.refreshMenu();

        for(int ball = 0; ball < menu.itemCount; ++ball) {
            // Each menu ball gets a depth from 110 to 159 and a speed from 1.00 to 1.24.
            menu.ballDepth[ball] = 110 + this.random.nextInt(50);
            menu.ballStates[ball] = 0;
            menu.ballSpeed[ball] = 1.0F + (float)this.random.nextInt(25) / 100.0F;
        }

        menu.fallenCount = 0;
        menu.targetDistance = 150.0F;
        this.menuMode = 1;
        this.stopLoop();
        this.releaseResources(false);
        this.awaitingPaint = false;
        }

    }
    }

    /**
     * Without restart, first takes the screen size, sets the panel size from the arguments,
     * creates the panel image and particle field, and starts the loop thread; the thread runs
     * during the build with initialized false, so updateFrame does nothing and paint shows the
     * loading panel. With restart, run calls this itself after releaseResources(true), and the
     * screen state is kept.
     */
    public final void startLevel(int viewWidth, int viewHeight, boolean restart) {
    if(!restart) {
        this.width = this.getWidth();
        this.height = this.getHeight();
        this.centerX = this.width >> 1;
        this.panelWidth = viewWidth;
        this.panelHeight = viewHeight;
        this.panelCenterX = this.panelWidth >> 1;
        this.panelCenterY = this.panelHeight >> 1;
        this.panelTop = (this.width - this.panelWidth >> 1) + this.panelHeight;
        this.offscreenImage = Image.createImage(viewWidth, viewHeight);
        this.offscreenGraphics = this.offscreenImage.getGraphics();
        this.particleField = new ParticleField(this.width, this.height);
        this.thread = new Thread(this);
        this.running = true;
        this.thread.start();
    }

    // releaseResources cleared running on a rebuild, so it is set again here to keep the loop
    // alive.
    this.running = true;
    this.levelLayout = LevelCatalog.levelData[this.worldIndex - 1][this.levelIndex - 1];
    this.radius = (this.width >> 1) + (this.height >> 1);
    this.diameter = this.radius << 1;
    this.offsetX = (this.width >> 1) - this.radius;
    this.offsetY = (this.height >> 1) - this.radius;
    this.particlesOn = GameState.particlesOn;
    this.pieceTemplates = new Mesh[6];
    this.goalTemplates = new Mesh[6];
    this.background = new Background();
    this.theme = GameState.appearance;
    // Reset because allocateLevelArrays adds to itemCount rather than assigning it.
    this.itemCount = 0;
    this.random = new Random();
    this.cameraPivot = new Group();
    this.spinGroup = new Group();
    this.loadWorld();
    // The file's active camera moves under cameraPivot, tilted -45 degrees about y, which sits
    // under spinGroup, turned about z each frame, so the camera orbits the board.
    this.camera = this.world.getActiveCamera();
    float aspect = (float)this.width / this.height;
    int fieldOfView = 70;
    if(aspect < 1.0F) {
        fieldOfView = 70 + (int)((1.0F - aspect) * 80.0F);
    }

    this.camera.setPerspective((float)fieldOfView / 1.5F, (float)this.width / (float)this.height, 25.0F, 5000.0F);
    this.cameraPivot.setOrientation(-45.0F, 0.0F, 1.0F, 0.0F);
    this.world.removeChild(this.camera);
    this.cameraPivot.addChild(this.camera);
    this.spinGroup.addChild(this.cameraPivot);
    this.world.addChild(this.spinGroup);
    // Lights 166 and 168 are removed in every theme.
    this.world.removeChild((Light)this.world.find(166));
    this.world.removeChild((Light)this.world.find(168));
    Light keyLight = (Light)this.world.find(43);
    // Theme 1 uses light 43 as an ambient light at intensity 5. Other themes make 43
    // and 167 omni lights at opposite corners, parented to spinGroup so they orbit with
    // the camera.
    if(this.theme == 1) {
        this.world.removeChild((Light)this.world.find(167));
        keyLight.setMode(Light.AMBIENT);
        keyLight.setIntensity(5.0F);
    } else {
        keyLight.setMode(Light.OMNI);
        keyLight.setTranslation(-110.0F, -110.0F, 50.0F);
        this.world.removeChild(keyLight);
        this.spinGroup.addChild(keyLight);
        Light fillLight;
        (fillLight = (Light)this.world.find(167)).setMode(Light.OMNI);
        fillLight.setTranslation(110.0F, 110.0F, 50.0F);
        this.world.removeChild(fillLight);
        this.spinGroup.addChild(fillLight);
        if(this.theme == 0) {
        keyLight.setIntensity(2.5F);
        fillLight.setIntensity(2.5F);
        } else {
        keyLight.setIntensity(1.5F);
        fillLight.setIntensity(1.5F);
        }
    }

    // Order matters: prepareMeshes sets the templates, allocateLevelArrays sizes the arrays, and
    // buildLevel fills them.
    this.prepareMeshes();
    this.allocateLevelArrays();
    this.buildLevel();
    Image2D backgroundImage = null;
    // background 98 means plain black, 99 a random entry of backgroundFiles, and any other value
    // an index into backgroundFiles. A failed load falls back to black.
    if(GameState.background == 98) {
        this.background.setColor(0);
    } else {
        try {
        if(GameState.background == 99) {
            backgroundImage = new Image2D(Image2D.RGB, SplashCanvas.loadImage(GameState.backgroundFiles[this.random.nextInt(GameState.backgroundFiles.length)]));
        } else {
            backgroundImage = new Image2D(Image2D.RGB, SplashCanvas.loadImage(GameState.backgroundFiles[GameState.background]));
        }
        } catch (Exception exception) {
        System.out.println("Menu11 5: " + exception);
        }

        if(backgroundImage != null) {
        this.background.setImage(backgroundImage);
        // Repeating on both axes, the crop scrolling in updateFrame wraps around.
        this.background.setImageMode(Background.REPEAT, Background.REPEAT);
        } else {
        this.background.setColor(0);
        }
    }

    this.world.setBackground(this.background);
    // Uses the same flag as particlesOn, since buildLevel put goals into groups only in that mode.
    if(GameState.particlesOn) {
        this.setupSprites();
    }

    this.updateMessageWidth();
    // Set last, so paint and updateFrame see only a finished scene.
    this.initialized = true;
    }

    /**
     * Loop body: update, paint and wait, idle count, optional rebuild, then frame pacing. Any
     * exception is printed and the loop goes on while running stays true.
     */
    public final void run() {
    while(this.running) {
        long frameStart = System.currentTimeMillis();

        try {
        this.updateFrame();
        this.awaitingPaint = true;
        this.repaint();

        while(this.awaitingPaint) {
            try {
            Thread.sleep(1L);
            } catch (Exception exception) {
            }
        }

        // Counts frames after each paint; going from 1 to 15 takes 14 frames, about 560 ms at 40
        // ms each. startIdleTimer resets it to 1 on every level change, so quick scrolling
        // rebuilds only once it stops.
        if(this.idleTimer > 0) {
            ++this.idleTimer;
            if(this.idleTimer >= 15) {
            this.restartPending = true;
            this.idleTimer = 0;
            }
        }

        // The rebuild runs on this thread: releaseResources(true) keeps the panel image and
        // particle field, and the panel size is recomputed with the same fractions paint uses. The
        // indexes are saved and restored around startLevel.
        if(this.restartPending) {
            this.releaseResources(true);
            this.levelLayout = LevelCatalog.levelData[this.worldIndex - 1][this.levelIndex - 1];
            int savedLevel = this.levelIndex;
            int savedWorld = this.worldIndex;
            this.startLevel(this.width * 6 / 7, (this.height << 1) / 3, true);
            this.levelIndex = savedLevel;
            this.worldIndex = savedWorld;
        }

        long elapsed;
        // A 25 ms frame sleeps 15 ms. Frames of 80 ms each add 30, so the second makes 60, past
        // 50, and an extra update runs with no paint before the total resets; frames of 40 to 50
        // ms do neither.
        if((elapsed = System.currentTimeMillis() - frameStart) < 40L) {
            try {
            Thread.sleep(40L - elapsed);
            } catch (Exception exception) {
            }
        } else if(elapsed > 50L) {
            // Run an extra update once enough frame lag has built up
            lagAccumulator += elapsed - 50L;
            if(lagAccumulator < 0L) {
            lagAccumulator = 0L;
            }

            if(lagAccumulator > 50L) {
            lagAccumulator = 0L;
            this.updateFrame();
            }
        }
        } catch (Exception exception) {
        System.out.println("Menu11 8: " + exception);
        }
    }

    }

    /**
     * Counts down the touch ring's frames, then animates the scene only once initialized is set.
     */
    private void updateFrame() {
    if(Arrows.frameCount != 0) {
        --Arrows.frameCount;
    }

    if(this.initialized) {
        int part;
        if(this.particlesOn) {
        for(part = 0; part < this.itemCount; ++part) {
            if(this.theme != 3) {
            // 15 degrees a frame about the group's z axis, a full turn in 24 frames; theme 3
            // leaves the group still while its sprites still rise.
            this.pieceGroups[part].preRotate(15.0F, 0.0F, 0.0F, 1.0F);
            }

            for(int spriteIndex = 0; spriteIndex < this.spritesPerPart; ++spriteIndex) {
            // Speed falls 0.2 a frame and z adds it: from 2.0, z rises 1.8, 3.4 ... to about 9 as
            // speed reaches 0, is shown once slightly lower when speed turns negative, then resets
            // to 0 with a new speed from 2.00 to 3.99.
            this.spriteVelocity[part][spriteIndex] -= 0.2F;
            this.spriteZ[part][spriteIndex] += this.spriteVelocity[part][spriteIndex];
            this.sprites[part][spriteIndex].setTranslation(this.spriteX[part][spriteIndex], this.spriteY[part][spriteIndex], this.spriteZ[part][spriteIndex]);
            if(this.spriteVelocity[part][spriteIndex] < 0.0F) {
                this.spriteZ[part][spriteIndex] = 0.0F;
                this.spriteVelocity[part][spriteIndex] = 2.0F + (float)this.random.nextInt(200) / 100.0F;
            }
            }
        }
        } else {
        for(part = 0; part < this.itemCount; ++part) {
            // Without particles, the goal meshes spin in place.
            this.goalMeshes[part].preRotate(15.0F, 0.0F, 0.0F, 1.0F);
        }
        }

        // One degree a frame; past 360 it drops by 359, so 361 becomes 2.
        this.spinAngle = this.spinAngle <= 360.0F?this.spinAngle + 1.0F:this.spinAngle - 359.0F;
        // The crop shifts 2 pixels left each frame, and the repeating image mode lets it scroll on
        // without end.
        this.background.setCrop(this.background.getCropX() - 2, this.background.getCropY(), this.width, this.height);
        this.spinGroup.setOrientation(this.spinAngle, 0.0F, 0.0F, 1.0F);
        // The pivot is set back to the same tilt on every frame.
        this.cameraPivot.setOrientation(-45.0F, 0.0F, 1.0F, 0.0F);
    }

    }

    /**
     * The loop exits after its current pass.
     */
    private void stopLoop() {
    this.running = false;
    this.thread = null;
    }

    /**
     * keepScreen true, for a rebuild, keeps the particle field, thread and panel image; false, on
     * leaving the screen, drops them. initialized is left untouched.
     */
    private void releaseResources(boolean keepScreen) {
    this.awaitingPaint = false;
    this.running = false;
    if(!keepScreen) {
        this.particleField = null;
        this.thread = null;
        this.offscreenImage = null;
        this.offscreenGraphics = null;
    }

    this.restartPending = false;
    this.particleImage = null;
    this.partAppearances = null;
    this.sprites = null;
    this.spriteVelocity = null;
    this.spriteX = null;
    this.spriteY = null;
    this.spriteZ = null;
    this.graphics3D = null;
    this.world = null;
    this.camera = null;
    this.boardMesh = null;
    this.borderMesh = null;
    this.pieceMeshTemplateA = null;
    this.pieceMeshTemplateB = null;
    this.blockMeshes = null;
    this.pieceMeshes = null;
    this.goalMeshes = null;
    this.pieceTemplates = null;
    this.goalTemplates = null;
    this.pieceGroups = null;
    this.cameraPivot = null;
    this.spinGroup = null;
    this.appearance = null;
    this.material = null;
    this.goalCells = null;
    this.background = null;
    this.levelLayout = null;
    this.random = null;
    System.gc();
    }

    /**
     * Sums per-character widths from the given font.
     */
    private static int measureText(String text, Font font) {
    int total = 0;
    int length = text.length();

    for(int index = 0; index < length; ++index) {
        total += font.charWidth(text.charAt(index));
    }

    return total;
    }

    /**
     * Picks the 1-based level to show after a world change. If the last level is locked, walks
     * back to the last non-zero score: for [5, 3, -1, 0, 0] it returns 3, and 1 when every score
     * is 0. A last score of -1 gives the level count. Otherwise it returns the first skipped
     * level, [5, -2, 7, 4] giving 2, or the level count when none is skipped.
     */
    private static int findLastRow() {
    int last = GameState.levelScores[worldIndex - 1].length - 1;
    int length = GameState.levelScores[worldIndex - 1].length;
    int found = 0;
    int result = 0;
    if(GameState.levelScores[worldIndex - 1][last] == 0) {
        while(found == 0) {
        if(GameState.levelScores[worldIndex - 1][last] == 0) {
        if(last > 0) {
            --last;
        } else {
            found = 1;
        }
        } else {
        found = 1;
        }
        }

        result = last + 1;
    } else if(GameState.levelScores[worldIndex - 1][last] == -1) {
        result = last + 1;
    } else {
        for(int index = 0; index < length; ++index) {
        if(GameState.levelScores[worldIndex - 1][index] == -2) {
            last = index;
            index = length;
        }
        }

        result = last + 1;
    }

    return result;
    }

    /**
     * Locked levels show a panel that needs no scene, so only non-locked ones arm the rebuild.
     * Clearing initialized makes paint show loading and updateFrame leave the scene alone until
     * startLevel sets it again.
     */
    private void startIdleTimer() {
    if(GameState.levelScores[this.worldIndex - 1][this.levelIndex - 1] != 0) {
        this.idleTimer = 1;
        this.initialized = false;
    }

    }

    /**
     * The box is 3 pixels wider than the text, which starts at x 2; locked levels draw no box and
     * leave textWidth unchanged.
     */
    private void updateMessageWidth() {
    if(GameState.levelScores[this.worldIndex - 1][this.levelIndex - 1] == -1) {
        this.textWidth = measureText(GameStrings.unlockedStatus, this.smallFont) + 3;
    } else if(GameState.levelScores[this.worldIndex - 1][this.levelIndex - 1] == -2) {
        this.textWidth = measureText(GameStrings.skippedStatus, this.smallFont) + 3;
    } else if(GameState.levelScores[this.worldIndex - 1][this.levelIndex - 1] > 0) {
        this.textWidth = measureText(GameStrings.doneStatusLabel + " " + GameState.levelScores[this.worldIndex - 1][this.levelIndex - 1] + " " + GameStrings.movesLabel, this.smallFont) + 3;
    }

    }

    /**
     * Star or -6 heads back, pound or -7 selects; direction codes accept a digit, a game action or
     * a negative device code. Down and up move the cursor, left and right change world or level,
     * and fire steps toward play or performs the current line.
     */
    protected final void keyPressed(int keyCode) {
    if(this.transitionState == 0) {
        if(keyCode != -6 && keyCode != Canvas.KEY_STAR) {
        if(keyCode != -7 && keyCode != Canvas.KEY_POUND) {
            int gameAction = this.getGameAction(keyCode);
            if(keyCode != Canvas.KEY_NUM6 && gameAction != Canvas.RIGHT && keyCode != -4) {
            if(keyCode != Canvas.KEY_NUM4 && gameAction != Canvas.LEFT && keyCode != -3) {
                if(keyCode != Canvas.KEY_NUM5 && gameAction != Canvas.FIRE && keyCode != -5) {
                if(keyCode != Canvas.KEY_NUM2 && gameAction != Canvas.UP && keyCode != -1) {
                    if(keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN || keyCode == -2) {
                    // From play, down skips the skip line and lands on back unless the level
                    // scores -1, skippedCount is not 5 and the level is not 25; on a level scored
                    // 12, down goes from 3 to 5. Past 5 it wraps to 1.
                    this.menuMode = this.menuMode == 3 && (GameState.levelScores[this.worldIndex - 1][this.levelIndex - 1] != -1 || GameState.skippedCount == 5 || this.levelIndex == 25)?5:(this.menuMode < 5?this.menuMode + 1:1);
                    }
                } else if(this.menuMode != 5 || GameState.levelScores[this.worldIndex - 1][this.levelIndex - 1] == -1 && GameState.skippedCount != 5 && this.levelIndex != 25) {
                    // Up mirrors down: from back it goes to play when skip is not offered, and
                    // from 1 it wraps to 5.
                    this.menuMode = this.menuMode > 1?this.menuMode - 1:5;
                } else {
                    this.menuMode = 3;
                }
                } else if(this.menuMode == 3 && GameState.levelScores[this.worldIndex - 1][this.levelIndex - 1] != 0 || this.menuMode == 5 || this.menuMode == 1 || this.menuMode == 2) {
                // Reached for a non-locked level in mode 3 or for modes 1, 2 and 5. Modes 1 and 2
                // step toward play, while 3 and 5 start the wipe after storing world and level
                // into GameState.lastWorld and GameState.lastLevel.
                if(this.menuMode == 1) {
                    this.menuMode = 2;
                } else if(this.menuMode == 2) {
                    this.menuMode = 3;
                } else {
                    this.transitionState = 1;
                    GameState.lastWorld = this.worldIndex;
                    GameState.lastLevel = this.levelIndex;
                    SaveLoad.saveGameState(2);
                }
                } else if(this.menuMode == 4 && GameState.levelScores[this.worldIndex - 1][this.levelIndex - 1] == -1) {
                // The level is marked skipped only while skippedCount is below 5. levelIndex, read
                // as a 0-based index, names the next level, which is unlocked if locked; the catch
                // covers the last level, where that index runs past the row.
                if(GameState.skippedCount < 5) {
                    GameState.levelScores[this.worldIndex - 1][this.levelIndex - 1] = -2;
                }

                try {
                    if(GameState.levelScores[this.worldIndex - 1][this.levelIndex] == 0) {
                    GameState.levelScores[this.worldIndex - 1][this.levelIndex] = -1;
                    }
                } catch (Exception exception) {
                    System.out.println("Menu11 9: " + exception);
                }

                SaveLoad.saveGrid(0, GameState.levelScores);
                GameState.lastWorld = this.worldIndex;
                GameState.lastLevel = this.levelIndex;
                SaveLoad.saveGameState(2);
                GameState.computeStats();
                }
            } else if(this.menuMode == 1) {
                // World 1 wraps to the last world, the level jumps to findLastRow, and the preview
                // rebuild is armed.
                this.worldIndex = this.worldIndex > 1?this.worldIndex - 1:LevelCatalog.levelData.length;
                this.levelIndex = findLastRow();
                this.startIdleTimer();
            } else if(this.menuMode == 2) {
                // Level 1 wraps to the world's last level.
                this.levelIndex = this.levelIndex > 1?this.levelIndex - 1:LevelCatalog.levelData[this.worldIndex - 1].length;
                this.startIdleTimer();
            }
            } else if(this.menuMode == 1) {
            this.worldIndex = this.worldIndex < LevelCatalog.levelData.length?this.worldIndex + 1:1;
            this.levelIndex = findLastRow();
            this.startIdleTimer();
            } else if(this.menuMode == 2) {
            this.levelIndex = this.levelIndex < LevelCatalog.levelData[this.worldIndex - 1].length?this.levelIndex + 1:1;
            this.startIdleTimer();
            }
        } else if(this.menuMode == 3 && GameState.levelScores[this.worldIndex - 1][this.levelIndex - 1] != 0 || this.menuMode == 5 || this.menuMode == 1 || this.menuMode == 2) {
            if(this.menuMode == 1 || this.menuMode == 2) {
            this.menuMode = 3;
            }

            this.transitionState = 1;
            GameState.lastWorld = this.worldIndex;
            GameState.lastLevel = this.levelIndex;
            SaveLoad.saveGameState(2);
        } else if(this.menuMode == 4 && GameState.levelScores[this.worldIndex - 1][this.levelIndex - 1] == -1) {
            if(GameState.skippedCount < 5) {
            GameState.levelScores[this.worldIndex - 1][this.levelIndex - 1] = -2;
            }

            try {
            if(GameState.levelScores[this.worldIndex - 1][this.levelIndex] == 0) {
                GameState.levelScores[this.worldIndex - 1][this.levelIndex] = -1;
            }
            } catch (Exception exception) {
            System.out.println("Menu11 9: " + exception);
            }

            SaveLoad.saveGrid(0, GameState.levelScores);
            GameState.lastWorld = this.worldIndex;
            GameState.lastLevel = this.levelIndex;
            SaveLoad.saveGameState(2);
            GameState.computeStats();
        }
        } else {
        // The back key always leaves through mode 5, so advanceMenu opens the main menu.
        this.menuMode = 5;
        this.transitionState = 1;
        GameState.lastWorld = this.worldIndex;
        GameState.lastLevel = this.levelIndex;
        SaveLoad.saveGameState(2);
        }

        // Runs after any key accepted while no wipe is active, keeping the status box sized for
        // the current level.
        this.updateMessageWidth();
    }
    }

    /**
     * Maps touch zones to key codes, then keeps any unmatched press for dragging and tapping.
     */
    public final void pointerPressed(int x, int y) {
    this.lastTouchX = x;
    this.lastTouchY = y;
    boolean handled = false;
    // The bottom strip, 1.5 small lines tall, acts as the two soft keys in its outer quarters,
    // under the labels paint draws there.
    if(y > this.height - LabelOverlay.smallLineHeight * 3 / 2) {
        if(x > this.width - this.width / 4) {
        this.keyPressed(-7);
        handled = true;
        }

        if(x < this.width / 4) {
        this.keyPressed(-6);
        handled = true;
        }
    }

    if(!handled) {
        // 55 is KEY_NUM7, which keyPressed matches only through its game action; 50, 56, 52 and 54
        // are KEY_NUM2, KEY_NUM8, KEY_NUM4 and KEY_NUM6, so taps reuse the keypad paths.
        if(y > this.height - (Arrows.unitSize << 1)) {
        if(x > this.width - (Arrows.unitSize << 1)) {
            this.keyPressed(-7);
            handled = true;
        } else if(x < Arrows.unitSize << 1) {
            this.keyPressed(55);
            handled = true;
        }
        }

        if(Math.abs(x - (this.width >> 1)) <= Arrows.unitSize << 1) {
        if(y < Arrows.unitSize << 2) {
            this.keyPressed(50);
            // tappedArrow sets the ring position in paint, and frameCount gives it 10 frames.
            Arrows.tappedArrow = 0;
            Arrows.frameCount = 10;
            handled = true;
        } else if(y >= this.height - (Arrows.unitSize << 2)) {
            this.keyPressed(56);
            Arrows.tappedArrow = 1;
            Arrows.frameCount = 10;
            handled = true;
        }
        }

        if(Math.abs(y - (this.height >> 1)) <= Arrows.unitSize << 1) {
        if(x < Arrows.unitSize << 2) {
            this.keyPressed(52);
            Arrows.tappedArrow = 2;
            Arrows.frameCount = 10;
            handled = true;
        } else if(x >= this.width - (Arrows.unitSize << 2)) {
            this.keyPressed(54);
            Arrows.tappedArrow = 3;
            Arrows.frameCount = 10;
            handled = true;
        }
        }
    }

    // Unmatched presses are tracked for the drag arrow and for pointerReleased; matched ones reset
    // the -5 marker.
    if(!handled) {
        this.pressX = x;
        this.pressY = y;
    } else {
        this.pressX = -5;
        this.pressY = -5;
    }

    }

    public final void pointerReleased(int x, int y) {
    // A release close to the press point counts as a tap on the fire key
    boolean tapped = Math.abs(x - this.pressX) <= Arrows.unitSize && Math.abs(y - this.pressY) <= Arrows.unitSize;
    if(tapped) {
        this.keyPressed(53);
    }

    this.pressX = -5;
    this.pressY = -5;
    }

    /**
     * Showing and hiding the canvas resume and pause the game through Logix3D.
     */
    public final void showNotify() {
    Logix3D.resumeGame();
    }

    public final void hideNotify() {
    Logix3D.pauseGame();
    }
}
