/*
 * Runs an 11x11 level editor over an M3G 3D scene. initialize loads the world, pulls template
 * meshes out of it, builds an orbiting camera rig and starts a thread whose run loop calls tick
 * about every 40 ms. tick eases the camera and the sliding menus toward their targets and asks for
 * a repaint, and run then waits until paint has drawn the world and its 2D overlays. The key and
 * pointer handlers edit the cells array, mirror each change as a duplicated mesh under boardGroup,
 * and drive a tool menu, a camera-mode menu and a command menu. handleCommand's actions test,
 * save, load, clear or leave the level, and testing or leaving hands the display to another screen
 * and stops the thread.
 */
package src;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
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
import javax.microedition.m3g.RayIntersection;
import javax.microedition.m3g.World;

/**
 * Runnable supplies the animation loop that initialize starts at its end. paint and the key and
 * pointer handlers run on the UI thread and read and write the same fields as that loop.
 */
public final class PuzzleCanvas extends Canvas implements Runnable {

    /**
     * Six colours indexed by colorIndex. A piece code minus its base (2 for the first piece kind,
     * 8 for the second) indexes this table too, so code 4 uses palette[2] and code 11 uses
     * palette[3].
     */
    private int[] palette = { 0xFF0000/* Red     */, 0x00FF00/* Green   */,
        0x0000FF/* Blue    */, 0xFFFF00/* Yellow  */, 0x00FFFF/* Cyan    */,
        0xFF00FF/* Magenta */};
    /**
     * Colour of the next piece placed, kept in 0..5. It advances after each placed piece, and also
     * on key 0 while a piece tool is selected.
     */
    private int colorIndex = 0;
    private boolean running = false;
    private Thread thread = null;
    /**
     * Stays true from tick's repaint request until paint finishes. The loop is therefore held to
     * the display's paint rate as well as to its own 40 ms pacing.
     */
    private boolean paintPending = true;
    /**
     * True while a message box built by wrapText is on screen. While it is set, keyPressed routes
     * every key to the message and not to the editor.
     */
    private boolean textVisible = false;
    /**
     * When true the message is a plain notice: it has no selector row and any key closes it. When
     * false it is a prompt with a slot or yes/no selector under the text.
     */
    private boolean messageAtTop = true;
    /**
     * Inside a prompt, true means left and right choose a save slot. False means they flip
     * confirmYes between yes and no.
     */
    private boolean awaitingConfirm;
    private boolean confirmYes = true;
    /**
     * Save slot picked in the slot prompt, kept in 1..25 by wrap-around. It is stored under record
     * key 100 + slotNumber, so slot 1 is record 101.
     */
    private int slotNumber = 1;
    /**
     * Lines produced by wrapText. The last entry is a spare slot that can stay null, and
     * drawMessage leaves it out.
     */
    private String[] messageLines = null;
    /**
     * True when the board has not been edited since the last save, load or start. When it is set,
     * load and exit skip their prompt about unsaved changes.
     */
    private boolean pristine = true;
    /**
     * Screen size and the layout values derived from it, all recomputed by resize. thirdWidth and
     * twoThirdsWidth set the size of the message box centred on centerX.
     */
    private int width;
    private int centerX;
    private int thirdWidth;
    private int twoThirdsWidth;
    private int height;
    private int centerY;
    private Graphics3D graphics3D = null;
    private World world = null;
    private Camera camera = null;
    private Mesh cellMesh = null;
    private Mesh boardMesh = null;
    private Mesh pieceMeshA = null;
    private Mesh pieceMeshB = null;
    /**
     * Per-colour templates of the two piece kinds, filled only when theme is 0. Other themes tint
     * the single template pieceMeshA or pieceMeshB with a diffuse material instead.
     */
    private Mesh[] pieceMeshesA = null;
    private Mesh[] pieceMeshesB = null;
    /**
     * Created in initialize and given new orientations by tick on every pass. They hold only the
     * camera, no meshes.
     */
    private Group pitchGroup = null;
    private Group yawGroup = null;
    private Mesh cursorMesh = null;
    /**
     * Parent of every placed cell and piece mesh. Picks against it can hit only placed items,
     * never the cursor or the board model.
     */
    private Group boardGroup = null;
    /**
     * The mesh now shown for each cell, or null. It is indexed like cells.
     */
    private Mesh[] cellMeshes = null;
    /**
     * False for the plain black background. tick scrolls the background crop only while this is
     * true.
     */
    private boolean backgroundVisible = true;
    private Appearance sharedAppearance = null;
    /**
     * User IDs of the per-colour templates, looked up with world.find in setupMeshes. Position i
     * in each array matches palette[i].
     */
    private int[] pieceIdsB = { 0x2a, 0x79, 0x84, 0x8f, 0x9a, 0xa5};
    private int[] pieceIdsA = { 0x36, 0x42, 0x4d, 0x58, 0x63, 0x6e};
    /**
     * Manual control keeps targetPitch within -70..0 and targetDistance within 50..500. The wrap
     * step in tick keeps targetYaw near -180..180.
     */
    private float targetYaw = 0;
    private float targetDistance = 200;
    private float targetPitch = 0;
    /**
     * yaw, pitch and distance hold the current eased values. The target fields are what tick eases
     * toward.
     */
    private float yaw = -180;
    private float distance = 1000;
    private float pitch = -90;
    private Background background = null;
    private int theme;
    /**
     * The board in row-major order, with index = row * 11 + column. Codes are 0 for empty, 1 for a
     * plain cell, 2..7 for the first piece kind and 8..13 for the second, each piece code giving
     * colour code - base. placePiece keeps each piece code to a single cell.
     */
    int[] cells = null;
    private Random random = null;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
            Font.SIZE_SMALL);
    private int lineHeight = font.getHeight();
    private int rowHeight = lineHeight + 5;
    /**
     * True in edit mode, where the tool menu, the cursor and cell edits are active. False in view
     * mode, where secondaryMenuIndex chooses how tick moves the camera.
     */
    private boolean inPrimaryMenu = true;
    private int primaryMenuIndex = 0;
    private String[] primaryMenuItems = null;
    private boolean primaryMenuOpen = false;
    private int secondaryMenuIndex = 0;
    private String[] secondaryMenuItems = null;
    private boolean secondaryMenuOpen = false;
    private int commandIndex = 0;
    private String[] commandItems = null;
    private boolean commandMenuOpen = false;
    /**
     * Cell code written for each tool index: plain cell, first piece kind, second piece kind, and
     * 0, which erases the cell.
     */
    private int[] pieceTypes = { 1, 2, 8, 0};
    /**
     * Cursor cell in 0..120. It wraps linearly around the whole board, not per row.
     */
    private int cursorIndex = 0;
    /**
     * Held-key flags for manual camera mode. keyPressed sets them, keyReleased clears them and
     * tick reads them once per pass.
     */
    private boolean keyPitchUp = false;
    private boolean keyPitchDown = false;
    private boolean keyYawLeft = false;
    private boolean keyYawRight = false;
    private boolean keyZoomIn = false;
    private boolean keyZoomOut = false;
    /**
     * X of the command panel's right edge and the x it slides toward. A target of -3 parks the
     * panel past the left side, and paint draws it only while commandMenuX >= 0.
     */
    private int commandMenuX;
    private int commandMenuTargetX;
    private int commandMenuWidth;
    private int commandMenuHeight;
    /**
     * X of the shared tool and camera panel's left edge and its target. A target of width + 2
     * parks it past the right side, and paint draws it only while primaryMenuX < width.
     */
    private int primaryMenuX;
    private int primaryMenuTargetX;
    private int primaryMenuWidth;
    private int primaryMenuHeight;
    /**
     * Y that the bottom edges of the menu panels sit on, taken from LabelOverlay.rowY.
     */
    private int bottomY;
    /**
     * Frame overrun in ms beyond the 50 ms limit, built up across frames. It is static, so every
     * instance shares it, and run uses it to add catch-up ticks.
     */
    private static long lagMillis = 0;
    private static boolean idleFlag = false;
    /**
     * A drag start of -5 means no drag is in progress. Otherwise paint draws an arrow from the
     * drag start to the last pointer position.
     */
    private int dragStartX = -5;
    private int dragStartY = -5;
    private int lastPointerX = -5;
    private int lastPointerY = -5;

    /**
     * The scene, menus and board are all allocated by initialize, which has to run before the
     * canvas is used.
     */
    public PuzzleCanvas() {
        setFullScreenMode( true);
    }

    /**
     * Loads the scene file and keeps the first World in it, or uses an empty World if loading
     * throws. The theme then decides which lights stay. Theme 1 removes three lights and makes the
     * one with ID 0x2B ambient at intensity 3, and other themes keep two lights at intensity 2.
     * Last, it fetches the Graphics3D instance that paint binds on every frame.
     */
    private void loadWorld() {
        try {
            Object3D[] objects = Loader.load( "/res/Logix3D.3");
            int count = objects.length;
            for ( int index = 0; index < count; index++) {
                if ( objects[index] instanceof World) {
                    world = (World) objects[index];
                    break;
                }
            }
        } catch ( Exception ex) {
            world = new World();
            System.out.println( "Editor 1: " + ex);
        }
        if ( theme == 1) {
            Light forwardLight;
            world.removeChild( (Light) world.find( 0xA6));
            world.removeChild( (Light) world.find( 0xA7));
            world.removeChild( (Light) world.find( 0xA8));
            forwardLight = (Light) world.find( 0x2B);
            forwardLight.setMode( Light.AMBIENT);
            forwardLight.setIntensity( 3.0F);
        } else {
            world.removeChild( (Light) world.find( 0x2B));
            world.removeChild( (Light) world.find( 0xA7));
            Light frontLight = (Light) world.find( 0xA6);
            Light rearLight = (Light) world.find( 0xA8);
            frontLight.setIntensity( 2.0F);
            rearLight.setIntensity( 2.0F);
        }
        graphics3D = Graphics3D.getInstance();
    }

    /**
     * Splits the loaded world into templates and drawn content. Each template is found by user ID,
     * kept in a field and removed from the world, so it is never drawn but can still be
     * duplicated. Theme 0 keeps the six per-colour templates of each piece kind and drops the two
     * single templates, and other themes do the reverse. It needs loadWorld to have run and
     * pieceMeshesA and pieceMeshesB to be allocated.
     */
    private void setupMeshes() {
        for ( int index = 0; index < 6; index++) {
            pieceMeshesA[index] = (Mesh) world.find( pieceIdsA[index]);
            pieceMeshesB[index] = (Mesh) world.find( pieceIdsB[index]);
            world.removeChild( pieceMeshesA[index]);
            world.removeChild( pieceMeshesB[index]);
        }
        pieceMeshA = (Mesh) world.find( 0xB0);
        pieceMeshB = (Mesh) world.find( 0xB5);
        world.removeChild( (Mesh) world.find( 0xB0));
        world.removeChild( (Mesh) world.find( 0xB5));
        // cellMesh comes from one of two IDs depending on theme, and the mesh with the other ID is
        // removed from the scene.
        if ( theme == 0) {
            cellMesh = (Mesh) world.find( 0x18);
            world.removeChild( (Mesh) world.find( 0xBA));
            pieceMeshA = null;
            pieceMeshB = null;
        } else {
            cellMesh = (Mesh) world.find( 0xBA);
            world.removeChild( (Mesh) world.find( 0x18));
            for ( int index = 0; index < 6; index++) {
                pieceMeshesA[index] = null;
                pieceMeshesB[index] = null;
            }
        }
        world.removeChild( cellMesh);
        switch ( theme) {
        case 0:
            world.removeChild( (Mesh) world.find( 0x1F));
            break;
        // Themes 1 and 2 give the mesh with ID 0x1F a new appearance for submesh 0, holding white
        // fog or a white diffuse material. The fields are then nulled, so only that mesh keeps the
        // new objects.
        case 1: {
            Fog fog = new Fog();
            fog.setColor( 0xffffff);
            sharedAppearance = new Appearance();
            sharedAppearance.setFog( fog);
            boardMesh = (Mesh) world.find( 0x1F);
            boardMesh.setAppearance( 0, sharedAppearance);
            sharedAppearance = null;
            boardMesh = null;
            world.removeChild( (Mesh) world.find( 0xDD));
            break;
        }
        case 2: {
            Material material = new Material();
            material.setColor( Material.DIFFUSE, 0xffffff);
            sharedAppearance = new Appearance();
            sharedAppearance.setMaterial( material);
            boardMesh = (Mesh) world.find( 0x1F);
            boardMesh.setAppearance( 0, sharedAppearance);
            sharedAppearance = null;
            boardMesh = null;
            world.removeChild( (Mesh) world.find( 0xDD));
            break;
        }
        default:
            break;
        }
        // The cursor starts as cellMesh itself at (50, 50, 0), which is the spot for cell 0.
        // initialize replaces it with a duplicate soon after by calling updateCursor.
        cursorMesh = cellMesh;
        cursorMesh.setTranslation( 50, 50, 0);
        world.addChild( cursorMesh);
        // boardGroup joins the world empty. rebuildBoard and keyPressed later add the meshes of
        // placed cells to it.
        boardGroup = new Group();
        world.addChild( boardGroup);
    }

    /**
     * Draws one frame. The M3G world is rendered first through Graphics3D bound to this Graphics,
     * and the 2D overlays are drawn over it: colour indicator, sliding panels, labels, message
     * box, tap rings, arrows and the drag arrow. A width change is handled by resize before
     * drawing, and clearing paintPending at the end releases the waiting run loop.
     */
    protected final void paint( Graphics graphics) {
        if ( getWidth() != width) {
            resize( getWidth(), getHeight());
        }
        try {
            graphics3D.bindTarget( graphics, true, 0);
            graphics3D.render( world);
        } catch ( Exception ex) {
            System.out.println( "Editor 3: " + ex);
        } finally {
            // releaseTarget runs even after a render failure. A Graphics3D left bound would make
            // the next bindTarget throw.
            if ( graphics3D != null) {
                graphics3D.releaseTarget();
            }
        }
        try {
            if ( inPrimaryMenu) {
                // Colour indicator for the two piece tools, index 1 and 2. With touch arrows shown
                // it is a black-rimmed disc in the top-right corner, where a tap sends key 0.
                // Otherwise it is a triangle at the bottom centre marked "0".
                if ( primaryMenuIndex == 1 || primaryMenuIndex == 2) {
                    if ( Arrows.shown) {
                        graphics.setColor( 0x000000);
                        // The disc is 4 units square, placed 3 units in from the right edge and 1
                        // unit above the top, so only its lower-left part shows. With unitSize 10
                        // it spans x width-30..width+10 and y -10..30. The coloured fill is inset
                        // by 2 px.
                        graphics.fillArc( width - 3 * Arrows.unitSize, -Arrows.unitSize,
                                Arrows.unitSize << 2, Arrows.unitSize << 2, 0, 360);
                        graphics.setColor( palette[colorIndex]);
                        graphics.fillArc( width - 3 * Arrows.unitSize + 2, -Arrows.unitSize
                                + 2, ( Arrows.unitSize << 2) - 4,
                                ( Arrows.unitSize << 2) - 4, 0, 360);
                    } else {
                        graphics.setFont( font);
                        graphics.setColor( palette[colorIndex]);
                        graphics.fillTriangle( centerX, height - rowHeight, centerX
                                - rowHeight, height, centerX + rowHeight, height);
                        graphics.setColor( 0x000000);
                        graphics.drawLine( centerX, height - rowHeight, centerX
                                - rowHeight, height);
                        graphics.drawLine( centerX, height - rowHeight, centerX
                                + rowHeight, height);
                        graphics.drawString( "0", centerX, height - 1,
                                Graphics.BOTTOM | Graphics.HCENTER);
                    }
                }
                // Drawn only while part of the sliding panel is on screen. Rows are lineHeight
                // apart from 3 px below the panel top, and the selected row is red and framed by >
                // and <.
                if ( primaryMenuX < width) {
                    graphics.setFont( font);
                    graphics.setColor( 0xffffff);
                    graphics.fillRect( primaryMenuX, bottomY - primaryMenuHeight,
                            primaryMenuWidth, primaryMenuHeight);
                    graphics.setColor( 0x000000);
                    graphics.drawRect( primaryMenuX, bottomY - primaryMenuHeight,
                            primaryMenuWidth, primaryMenuHeight);
                    int count = primaryMenuItems.length;
                    for ( int index = 0; index < count; index++) {
                        if ( index == primaryMenuIndex) {
                            graphics.setColor( 0xFF0000);
                            graphics.drawString( "> " + primaryMenuItems[index]
                                    + " <", primaryMenuX + ( primaryMenuWidth >> 1),
                                    bottomY - primaryMenuHeight + 3 + lineHeight
                                            * index, Graphics.TOP | Graphics.HCENTER);
                        } else {
                            graphics.setColor( 0x000000);
                            graphics.drawString( primaryMenuItems[index],
                                    primaryMenuX + ( primaryMenuWidth >> 1),
                                    bottomY - primaryMenuHeight + 3 + lineHeight
                                            * index, Graphics.TOP | Graphics.HCENTER);
                        }
                    }
                }
                LabelOverlay.drawLabels( graphics, GameStrings.editLabel,
                        GameStrings.menuLabel, primaryMenuItems[primaryMenuIndex]);
            } else {
                // View mode uses the same panel position and size fields for the camera-mode list.
                // refreshMenus sizes the panel for whichever list is active.
                if ( primaryMenuX < width) {
                    graphics.setFont( font);
                    graphics.setColor( 0xffffff);
                    graphics.fillRect( primaryMenuX, bottomY - primaryMenuHeight,
                            primaryMenuWidth, primaryMenuHeight);
                    graphics.setColor( 0x000000);
                    graphics.drawRect( primaryMenuX, bottomY - primaryMenuHeight,
                            primaryMenuWidth, primaryMenuHeight);
                    int count = secondaryMenuItems.length;
                    for ( int index = 0; index < count; index++) {
                        if ( index == secondaryMenuIndex) {
                            graphics.setColor( 0xFF0000);
                            graphics.drawString( "> " + secondaryMenuItems[index]
                                    + " <", primaryMenuX + ( primaryMenuWidth >> 1),
                                    bottomY - primaryMenuHeight + 3 + lineHeight
                                            * index, Graphics.TOP | Graphics.HCENTER);
                        } else {
                            graphics.setColor( 0x000000);
                            graphics.drawString( secondaryMenuItems[index],
                                    primaryMenuX + ( primaryMenuWidth >> 1),
                                    bottomY - primaryMenuHeight + 3 + lineHeight
                                            * index, Graphics.TOP | Graphics.HCENTER);
                        }
                    }
                }
                LabelOverlay.drawLabels( graphics, GameStrings.viewLabel,
                        GameStrings.menuLabel, secondaryMenuItems[secondaryMenuIndex]);
            }
            // The panel's right edge is at commandMenuX, so its rectangle starts at commandMenuX -
            // commandMenuWidth and its text is centred half a width left of that edge.
            if ( commandMenuX >= 0) {
                graphics.setFont( font);
                graphics.setColor( 0xffffff);
                graphics.fillRect( commandMenuX - commandMenuWidth, bottomY
                        - commandMenuHeight, commandMenuWidth, commandMenuHeight);
                graphics.setColor( 0x000000);
                graphics.drawRect( commandMenuX - commandMenuWidth, bottomY
                        - commandMenuHeight, commandMenuWidth, commandMenuHeight);
                int count = commandItems.length;
                for ( int index = 0; index < count; index++) {
                    if ( index == commandIndex) {
                        graphics.setColor( 0xFF0000);
                        graphics.drawString( "> " + commandItems[index] + " <",
                                commandMenuX - ( commandMenuWidth >> 1), bottomY
                                        - commandMenuHeight + 3 + lineHeight * index,
                                Graphics.TOP
                                        | Graphics.HCENTER);
                    } else {
                        graphics.setColor( 0x000000);
                        graphics.drawString( commandItems[index], commandMenuX
                                - ( commandMenuWidth >> 1), bottomY - commandMenuHeight
                                + 3 + lineHeight * index, Graphics.TOP | Graphics.HCENTER);
                    }
                }
            }
            if ( textVisible) {
                drawMessage( graphics);
            }
        } catch ( Exception ex) {
            System.out.println( "Editor Paint: " + ex);
        }
        // Tap feedback. tick counts frameCount down from 10, and the grey disc shrinks with it to
        // nothing. Each disc is centred 2 * radius + 3 px in from the tapped edge, along the
        // middle of that edge.
        if ( Arrows.shown) {
            if ( Arrows.frameCount != 0) {
                graphics.setColor( 0xBBBBBB);
                // With radius 8 and frameCount 5 this gives 5 * 32 / 10 = 16, so the disc is 32 px
                // across.
                int ringSize = ( Arrows.frameCount * ( Arrows.radius << 2)) / 10;
                switch ( Arrows.tappedArrow) {
                case 0:
                    graphics
                            .fillArc( ( width >> 1) - ringSize, ( Arrows.radius << 1)
                                    - ringSize + 3, ringSize << 1, ringSize << 1, 0, 360);
                    break;
                case 1:
                    graphics.fillArc( ( width >> 1) - ringSize, height
                            - ( Arrows.radius << 1) - ringSize - 3, ringSize << 1,
                            ringSize << 1, 0, 360);
                    break;
                case 2:
                    graphics.fillArc( ( Arrows.radius << 1) - ringSize + 3,
                            ( height >> 1) - ringSize, ringSize << 1, ringSize << 1, 0,
                            360);
                    break;
                case 3:
                    graphics.fillArc( width - ( Arrows.radius << 1) - ringSize - 3,
                            ( height >> 1) - ringSize, ringSize << 1, ringSize << 1, 0,
                            360);
                    break;
                }
            }
            graphics.drawImage( Arrows.arrowLeft, 2, height >> 1, Graphics.LEFT | Graphics.VCENTER);
            graphics.drawImage( Arrows.arrowRight, width - 1, height >> 1, Graphics.RIGHT
                    | Graphics.VCENTER);
            graphics.drawImage( Arrows.arrowUp, width >> 1, 2, Graphics.TOP
                    | Graphics.HCENTER);
            graphics.drawImage( Arrows.arrowDown, width >> 1, height - 1,
                    Graphics.BOTTOM | Graphics.HCENTER);
        }
        // The arrow runs from the press point to the last pointer position. No pointer-drag
        // handler is present, so that position is the one recorded at the press.
        if ( dragStartX != -5) {
            Arrows.drawArrow( dragStartX, dragStartY, lastPointerX, lastPointerY,
                    MenuCanvas.sizeScale, graphics);
        }
        // Clearing this last lets run go on only after every overlay has been drawn.
        paintPending = false;
    }

    /**
     * Resets the editor and builds everything it needs, in an order the later steps depend on.
     * Layout comes first, then camera targets and start pose, menus and their sizes, the world and
     * its lights, the camera rig, mesh templates, background, an empty board and cursor, and the
     * tick thread last. The start pose of yaw -180, distance 1000 and pitch -90 against targets of
     * 0, 200 and 0 makes the camera sweep in during the first ticks.
     */
    public final void initialize( int newWidth, int newHeight) {
        resize( newWidth, newHeight);
        targetYaw = 0;
        targetDistance = 200;
        targetPitch = 0;
        yaw = -180;
        distance = 1000;
        pitch = -90;
        pieceMeshesA = new Mesh[6];
        pieceMeshesB = new Mesh[6];
        background = new Background();
        theme = GameState.appearance;
        random = new Random();
        pitchGroup = new Group();
        yawGroup = new Group();
        inPrimaryMenu = true;
        primaryMenuIndex = 0;
        primaryMenuItems = GameStrings.toolNames;
        primaryMenuOpen = false;
        secondaryMenuIndex = 0;
        secondaryMenuItems = GameStrings.cameraModeNames;
        secondaryMenuOpen = false;
        commandIndex = 0;
        commandItems = GameStrings.viewMenuItems;
        commandMenuOpen = false;
        keyPitchUp = false;
        keyPitchDown = false;
        keyYawLeft = false;
        keyYawRight = false;
        keyZoomIn = false;
        keyZoomOut = false;
        // refreshMenus needs the three item arrays set above to size the panels.
        refreshMenus();
        commandMenuX = -3;
        commandMenuTargetX = -3;
        // Both sliding panels start parked off screen with current and target equal, so neither
        // slides in at start.
        primaryMenuX = width + 2;
        primaryMenuTargetX = width + 2;
        bottomY = LabelOverlay.rowY;
        LabelOverlay.layoutTargets();
        loadWorld();
        camera = world.getActiveCamera();
        // Taller-than-wide screens get a wider angle. For 240x320 the aspect is 0.75, so the value
        // is 70 + (int)(0.25 * 80) = 90 and the camera gets 90 / 1.5 = 60 degrees. A landscape
        // 320x240 screen keeps 70 / 1.5, about 46.7.
        float aspectRatio = (float) width / (float) height;
        int horizontalFOV = 70;
        if ( aspectRatio < 1.0F) {
            horizontalFOV += (int) ( ( 1.0F - aspectRatio) * 80.0F);
        }
        camera.setPerspective( horizontalFOV / 1.5F, (float) width / (float) height,
                25.0F, 5000.0F);
        // tick replaces this orientation on its first pass.
        pitchGroup.setOrientation( -45, 0, 1, 0);
        // An M3G node can have only one parent, so the camera is detached from the world before it
        // goes under pitchGroup. The resulting chain, yawGroup (turns about Z) > pitchGroup (turns
        // about Y) > camera (moved distance along Z), makes the camera orbit the board origin.
        world.removeChild( camera);
        pitchGroup.addChild( camera);
        yawGroup.addChild( pitchGroup);
        world.addChild( yawGroup);
        setupMeshes();
        Image2D backgroundImage = null;
        // background 98 means a plain black background, with no scrolling. 99 picks a random image
        // from backgroundFiles. Any other value indexes backgroundFiles directly. A failed image
        // load also falls back to black.
        if ( GameState.background == 98) {
            backgroundVisible = false;
            background.setColor( 0x000000);
        } else {
            backgroundVisible = true;
            try {
                if ( GameState.background == 99) {
                    backgroundImage = new Image2D( Image2D.RGB, SplashCanvas
                            .loadImage( GameState.backgroundFiles[random
                                    .nextInt( GameState.backgroundFiles.length)]));
                } else {
                    backgroundImage = new Image2D( Image2D.RGB, SplashCanvas
                            .loadImage( GameState.backgroundFiles[GameState.background]));
                }
            } catch ( Exception ex) {
                System.out.println( "Editor 2: " + ex);
            }
            if ( backgroundImage != null) {
                background.setImage( backgroundImage);
                background.setImageMode( Background.REPEAT, Background.REPEAT);
            } else {
                background.setColor( 0x000000);
            }
        }
        world.setBackground( background);
        // Board and mesh arrays exist before the thread starts and before any key can arrive,
        // because keyPressed and rebuildBoard index them directly.
        cells = new int[121];
        cellMeshes = new Mesh[121];
        updateCursor();
        // running must be true before start, or run would return at once.
        thread = new Thread( this);
        running = true;
        thread.start();
    }

    /**
     * Recomputes layout for a new size. The tool-panel target moves by the change in width, so a
     * parked or open panel keeps its place relative to the right edge. The camera's angle and
     * aspect are recomputed once the camera exists.
     */
    private void resize( int newWidth, int newHeight) {
        LabelOverlay.setScreenSize( getWidth(), getHeight());
        bottomY = LabelOverlay.rowY;
        int delta = newWidth - width;
        primaryMenuTargetX += delta;
        width = newWidth;
        centerX = width >> 1;
        thirdWidth = width / 3;
        twoThirdsWidth = ( width << 1) / 3;
        height = newHeight;
        centerY = height >> 1;
        if ( camera != null) {
            float aspectRatio = (float) width / (float) height;
            int horizontalFOV = 70;
            if ( aspectRatio < 1.0F) {
                horizontalFOV += (int) ( ( 1.0F - aspectRatio) * 80.0F);
            }
            camera.setPerspective( horizontalFOV / 1.5F, (float) width / (float) height,
                    25.0F, 5000.0F);
        }
    }

    /**
     * Paces the loop at one tick per 40 ms or more, which is 25 ticks a second. Each pass ticks,
     * waits for the matching paint, then sleeps for what is left of 40 ms. When a pass runs over
     * 50 ms, the excess builds up in lagMillis, and past 50 ms it adds one extra tick.
     */
    public final void run() {
        while ( running) {
            long startTime = System.currentTimeMillis();
            tick();
            try {
                // Waits while paintPending is set. tick sets it; only paint, the game launch and
                // resetGame clear it.
                while ( paintPending) {
                    try {
                        Thread.sleep( 1);
                    } catch ( Exception ex) {
                    }
                }
            } catch ( Exception ex) {
                System.out.println( "ddd: " + ex);
            }
            try {
                long elapsed;
                if ( ( elapsed = System.currentTimeMillis() - startTime) < 40) {
                    try {
                        Thread.sleep( 40 - elapsed);
                    } catch ( Exception ex) {
                    }
                } else if ( elapsed > 50) {
                    // For example, two passes of 90 ms add 40 each. The second brings lagMillis to
                    // 80, which resets it to 0 and runs an extra tick.
                    lagMillis += elapsed - 50;
                    if ( lagMillis < 0) {
                        lagMillis = 0;
                    }
                    if ( lagMillis > 50) {
                        lagMillis = 0;
                        tick();
                    }
                }
            } catch ( Exception ex) {
                System.out.println( "Editor 5: " + ex);
            }
        }
    }

    /**
     * One animation step. It counts down the tap ring, sets camera targets from the view mode or
     * forces the top-down edit view, and scrolls the background. It then eases the camera 1/7 of
     * the way toward its targets, slides both panels, and asks for a repaint.
     */
    private void tick() {
        if ( Arrows.frameCount != 0) {
            Arrows.frameCount--;
        }
        try {
            if ( !inPrimaryMenu) {
                switch ( secondaryMenuIndex) {
                case 0:
                    if ( keyPitchUp) {
                        // A step of 5 is taken only from inside the range, so targetPitch stays in
                        // -70..0 and targetDistance in 50..500. For example, pitch 0 cannot rise
                        // and pitch -70 cannot fall.
                        if ( targetPitch < 0) {
                            targetPitch += 5;
                        }
                    }
                    if ( keyPitchDown) {
                        if ( targetPitch > -70) {
                            targetPitch -= 5;
                        }
                    }
                    if ( keyYawLeft) {
                        targetYaw -= 5;
                    }
                    if ( keyYawRight) {
                        targetYaw += 5;
                    }
                    if ( keyZoomIn) {
                        if ( targetDistance > 50) {
                            targetDistance -= 5;
                        }
                    }
                    if ( keyZoomOut) {
                        if ( targetDistance < 500) {
                            targetDistance += 5;
                        }
                    }
                    break;
                case 1:
                    // Mode 1 turns the view 3 degrees per tick at a fixed pitch and distance,
                    // while modes 2 and 3 hold fixed views.
                    targetYaw += 3;
                    targetPitch = -60;
                    targetDistance = 175;
                    break;
                case 2:
                    targetYaw = -45;
                    targetPitch = -45;
                    targetDistance = 275;
                    break;
                case 3:
                    targetYaw = 0;
                    targetPitch = 0;
                    targetDistance = 200;
                    break;
                }
            } else {
                // Edit mode always looks straight down from distance 200, the view used to place
                // cursor and pieces.
                targetYaw = 0;
                targetPitch = 0;
                targetDistance = 200;
            }
            // The background crop moves by a third of the yaw and pitch still left to cover, so
            // the backdrop scrolls while the camera turns and stops when it settles.
            if ( backgroundVisible) {
                background.setCrop( (int) ( background.getCropX() + ( yaw - targetYaw) / 3),
                        (int) ( background.getCropY() + ( pitch - targetPitch) / 3), width, height);
            }
            // Shifting target and current yaw by the same 360 keeps the gap between them, so
            // easing never swings the long way round. For example, a target of 183 with yaw 180
            // becomes -177 with yaw -180, and the gap stays 3.
            if ( targetYaw > 180) {
                targetYaw -= 360;
                yaw -= 360;
            } else if ( targetYaw < -180) {
                targetYaw += 360;
                yaw += 360;
            }
            // The eased values are floats. From the start pose, distance goes 1000 -> 1000 + (200
            // - 1000) / 7 = 885.7 after the first tick.
            yaw += ( targetYaw - yaw) / 7;
            pitch += ( targetPitch - pitch) / 7;
            distance += ( targetDistance - distance) / 7;
            try {
                camera.setTranslation( 0, 0, distance);
                yawGroup.setOrientation( yaw, 0, 0, 1);
                pitchGroup.setOrientation( pitch, 0, 1, 0);
            } catch ( Exception ex) {
                System.out.println( "Editor 6: " + ex);
            }
        } catch ( Exception ex) {
            System.out.println( "aaa: " + ex);
        }
        try {
            // Integer division stops the slide up to 2 px short of its target, because the step
            // becomes 0 when the gap is under 3. Sliding from 61 to -3 ends at -1, still below 0
            // and so hidden. That is why the park targets are -3 and width + 2.
            commandMenuX += ( commandMenuTargetX - commandMenuX) / 3;
            primaryMenuX += ( primaryMenuTargetX - primaryMenuX) / 3;
        } catch ( Exception ex) {
            System.out.println( "bbb: " + ex);
        }
        try {
            // paint clears it again; run() waits for that.
            paintPending = true;
            repaint();
        } catch ( Exception ex) {
            System.out.println( "ccc: " + ex);
        }
    }

    /**
     * Only clears the flag, so run finishes its current pass and then exits.
     */
    private void stopThread() {
        running = false;
        thread = null;
    }

    /**
     * Width of text in font, as the sum of each character's width. maxWidth, refreshMenus and
     * wrapText use it.
     */
    private static int measureWidth( String text, Font font) {
        int width = 0;
        int length = text.length();
        for ( int i = 0; i < length; i++) {
            width += font.charWidth( text.charAt( i));
        }
        return width;
    }

    /**
     * Runs the selected command when the command menu is open. Prompting commands leave the menu
     * open and commandIndex unchanged. The fire key pressed inside a prompt therefore calls back
     * here and reaches the same case, and the prompt state in textVisible, awaitingConfirm and
     * confirmYes decides the next step. Panels are resized and labels relaid after every call.
     */
    private void handleCommand() {
        if ( commandMenuOpen) {
            switch ( commandIndex) {
            case 0:
                commandMenuOpen = false;
                commandMenuTargetX = -3;
                break;
            // Toggles edit and view mode. Going to view mode swaps in the other command list, sets
            // a starting manual view and takes the cursor mesh out of the world. Going back to
            // edit restores the first list and the cursor.
            case 1:
                if ( inPrimaryMenu) {
                    inPrimaryMenu = false;
                    commandItems = GameStrings.editMenuItems;
                    targetYaw = 30;
                    targetPitch = -60;
                    targetDistance = 175;
                    world.removeChild( cursorMesh);
                } else {
                    inPrimaryMenu = true;
                    commandItems = GameStrings.viewMenuItems;
                    world.addChild( cursorMesh);
                }
                commandMenuOpen = false;
                commandMenuTargetX = -3;
                break;
            // Test run. It notes which colours appear as a first-kind piece (codes 2..7) and which
            // as a second-kind piece (codes 8..13).
            case 2:
                int[] board = cells;
                int size = 121;
                boolean[] solidsA = { false, false, false, false, false, false};
                boolean[] polyB = { false, false, false, false, false, false};
                for ( int index = 0; index < size; index++) {
                    switch ( board[index]) {
                    case 2:
                        solidsA[0] = true;
                        break;
                    case 3:
                        solidsA[1] = true;
                        break;
                    case 4:
                        solidsA[2] = true;
                        break;
                    case 5:
                        solidsA[3] = true;
                        break;
                    case 6:
                        solidsA[4] = true;
                        break;
                    case 7:
                        solidsA[5] = true;
                        break;
                    case 8:
                        polyB[0] = true;
                        break;
                    case 9:
                        polyB[1] = true;
                        break;
                    case 10:
                        polyB[2] = true;
                        break;
                    case 11:
                        polyB[3] = true;
                        break;
                    case 12:
                        polyB[4] = true;
                        break;
                    case 13:
                        polyB[5] = true;
                        break;
                    }
                }
                // Each colour used must have both kinds. Every unmatched colour adds a '#'-led
                // line, so a colour-0 first-kind piece with no colour-0 second-kind piece adds
                // colorAdjectives[0] followed by missingTargetMessage.
                boolean validBoard = true;
                boolean isEmptyBoard = true;
                String missingColorMessage = "";

                String[] message0 = GameStrings.colorNames;
                String[] message1 = GameStrings.colorAdjectives;

                for ( int index = 0; index < 6; index++) {
                    if ( solidsA[index] && !polyB[index]) {
                        validBoard = false;
                        missingColorMessage += "# " + message1[index] + " "
                                + GameStrings.missingTargetMessage;
                    } else if ( !solidsA[index] && polyB[index]) {
                        validBoard = false;
                        missingColorMessage += "# " + message0[index] + " "
                                + GameStrings.missingBoxMessage;
                    }
                }
                for ( int index = 0; index < 6; index++) {
                    if ( solidsA[index] || polyB[index]) {
                        isEmptyBoard = false;
                    }
                }
                if ( validBoard == false) {
                    wrapText( GameStrings.cannotRunMessage + "#" + missingColorMessage);
                    messageAtTop = true;
                }
                // A board with no pieces at all is refused too, plain cells or not, and this
                // message replaces any earlier one.
                if ( isEmptyBoard == true) {
                    validBoard = false;
                    missingColorMessage = GameStrings.insertBoxesHint;
                    wrapText( GameStrings.cannotRunMessage + "# " + missingColorMessage);
                    messageAtTop = true;
                }
                // On success the new screen gets this same cells array by reference. This editor's
                // thread then stops, and paintPending is cleared so run cannot keep waiting for a
                // paint that may not come.
                if ( validBoard == true) {
                    PuzzleCanvas2 gameScreen = new PuzzleCanvas2();
                    gameScreen.levelData = board;
                    Logix3D.display.setCurrent( gameScreen);
                    gameScreen.startGame( true);
                    GameState.playMusic( 0, 0);
                    stopThread();
                    paintPending = false;
                }
                commandMenuOpen = false;
                commandMenuTargetX = -3;
                break;
            // Save flow. The first fire shows the slot prompt. The next fire saves at once if the
            // chosen slot holds only zeros, and otherwise asks whether to overwrite, with no as
            // the default.
            case 3:
                if ( textVisible) {
                    if ( awaitingConfirm) {
                        if ( isSlotEmpty( slotNumber)) {
                            SaveLoad.saveInts( 100 + slotNumber, cells);
                            wrapText( GameStrings.levelSavedMessage);
                            messageAtTop = true;
                            commandMenuOpen = false;
                            commandMenuTargetX = -3;
                            pristine = true;
                        } else {
                            wrapText( GameStrings.overwriteSlotPrompt);
                            messageAtTop = false;
                            awaitingConfirm = false;
                            confirmYes = false;
                        }
                    } else {
                        if ( confirmYes) {
                            SaveLoad.saveInts( 100 + slotNumber, cells);
                            wrapText( GameStrings.levelSavedMessage);
                            messageAtTop = true;
                            commandMenuOpen = false;
                            commandMenuTargetX = -3;
                            pristine = true;
                        } else {
                            // Answering no to overwrite returns to the slot prompt and does not
                            // close the message.
                            wrapText( GameStrings.slotLabel);
                            messageAtTop = false;
                            awaitingConfirm = true;
                        }
                    }
                } else {
                    wrapText( GameStrings.slotLabel);
                    messageAtTop = false;
                    awaitingConfirm = true;
                }
                break;
            // Load flow. The first fire shows the slot prompt. The next fire loads directly when
            // the board is unedited, and otherwise asks whether to load without saving, with no as
            // the default. Loading rebuilds every cell mesh from the loaded codes.
            case 4:
                if ( textVisible) {
                    if ( awaitingConfirm) {
                        if ( pristine) {
                            cells = SaveLoad.loadInts( 100 + slotNumber);
                            rebuildBoard();
                            wrapText( GameStrings.levelLoadedMessage);
                            messageAtTop = true;
                            commandMenuOpen = false;
                            commandMenuTargetX = -3;
                            pristine = true;
                        } else {
                            wrapText( GameStrings.loadWithoutSavingPrompt);
                            messageAtTop = false;
                            awaitingConfirm = false;
                            confirmYes = false;
                        }
                    } else {
                        if ( confirmYes) {
                            cells = SaveLoad.loadInts( 100 + slotNumber);
                            rebuildBoard();
                            wrapText( GameStrings.levelLoadedMessage);
                            messageAtTop = true;
                            commandMenuOpen = false;
                            commandMenuTargetX = -3;
                            pristine = true;
                        } else {
                            textVisible = false;
                        }
                    }
                } else {
                    wrapText( GameStrings.slotLabel);
                    messageAtTop = false;
                    awaitingConfirm = true;
                }
                break;
            case 5:
                // Clear flow. The first fire asks for confirmation with no as the default.
                // Confirming with yes replaces the board with 121 empty cells and rebuilds the
                // meshes.
                if ( textVisible) {
                    if ( confirmYes) {
                        cells = new int[121];
                        rebuildBoard();
                        wrapText( GameStrings.clearedMessage);
                        messageAtTop = true;
                        commandMenuOpen = false;
                        commandMenuTargetX = -3;
                    } else {
                        textVisible = false;
                    }
                } else {
                    wrapText( GameStrings.clearLevelPrompt);
                    messageAtTop = false;
                    awaitingConfirm = false;
                    confirmYes = false;
                }
                break;
            case 6:
                // The help text depends on the current mode, and it is shown as a notice that any
                // key closes.
                if ( inPrimaryMenu) {
                    wrapText( GameStrings.editorHelpText);
                } else {
                    wrapText( GameStrings.cameraHelpText);
                }
                messageAtTop = true;
                awaitingConfirm = false;
                confirmYes = false;
                break;
            case 7:
                // Exit leaves at once when the board is unedited. Otherwise the first fire asks
                // whether to exit without saving, and a later yes leaves while no closes the
                // prompt.
                if ( pristine) {
                    resetGame();
                } else if ( textVisible) {
                    try {
                        if ( confirmYes) {
                            resetGame();
                        } else {
                            textVisible = false;
                        }
                    } catch ( Exception ex) {
                        System.out.println( "Editor 7: " + ex);
                    }
                } else {
                    wrapText( GameStrings.exitWithoutSavingPrompt);
                    messageAtTop = false;
                    awaitingConfirm = false;
                    confirmYes = false;
                }
                break;
            }
        }
        refreshMenus();
        LabelOverlay.layoutTargets();
    }

    /**
     * Hands the display to a new menu screen, started at this screen's size, with random depths
     * and speeds for its items. It then stops this editor's thread and drops every scene, board
     * and menu reference before asking for a garbage collection.
     */
    private void resetGame() {
        MenuCanvas gameScreen = new MenuCanvas();
        Logix3D.display.setCurrent( gameScreen);
        gameScreen.startGame( width, height);
        gameScreen.currentMenu = gameScreen.mainMenu;
        gameScreen.buildRing();
        gameScreen.refreshMenu();
        GameState.playMusic( 2, 0);
        for ( int index = 0; index < gameScreen.itemCount; index++) {
            // Depths fall in 110..159 and speeds in 1.00..1.24.
            gameScreen.ballDepth[index] = 110 + random.nextInt( 50);
            gameScreen.ballStates[index] = 0;
            gameScreen.ballSpeed[index] = 1.0F + ( random.nextInt( 25) / 100F);
        }
        gameScreen.fallenCount = 0;
        gameScreen.targetDistance = 150;
        stopThread();
        graphics3D = null;
        world = null;
        camera = null;
        cellMesh = null;
        boardMesh = null;
        pieceMeshA = null;
        pieceMeshB = null;
        pieceMeshesA = null;
        pieceMeshesB = null;
        pitchGroup = null;
        yawGroup = null;
        cursorMesh = null;
        boardGroup = null;
        cellMeshes = null;
        sharedAppearance = null;
        background = null;
        cells = null;
        random = null;
        inPrimaryMenu = true;
        primaryMenuIndex = 0;
        primaryMenuItems = null;
        primaryMenuOpen = false;
        secondaryMenuIndex = 0;
        secondaryMenuItems = null;
        secondaryMenuOpen = false;
        commandIndex = 0;
        commandItems = null;
        commandMenuOpen = false;
        cursorIndex = 0;
        keyPitchUp = false;
        keyPitchDown = false;
        keyYawLeft = false;
        keyYawRight = false;
        keyZoomIn = false;
        keyZoomOut = false;
        System.gc();
        commandMenuOpen = false;
        commandMenuTargetX = -3;
        pristine = true;
        // Clearing this lets run finish its last pass without waiting for a paint.
        paintPending = false;
    }

    /**
     * Writes pieceType + colorIndex at the cursor after clearing any other cell that already holds
     * that code, along with its mesh. Each colour of each kind is therefore on the board at most
     * once. For example, colorIndex 3 with pieceType 8 writes code 11 and first clears an existing
     * 11 elsewhere.
     */
    private void placePiece( int pieceType) {
        int index;
        for ( index = 0; index < 121; index++) {
            if ( cells[index] == ( pieceType + colorIndex)) {
                removePieceAt( index);
                cells[index] = 0;
                // Setting index to 121 ends the search after the first match.
                index = 121;
            }
        }
        cells[cursorIndex] = pieceType + colorIndex;
    }

    /**
     * Removes whatever placed mesh sits on cell index by casting a ray straight down from z = 15
     * at that cell's centre. For example, index 12 is row 1, column 1, and the ray starts at (40,
     * 40, 15). Index 120 is row 10, column 10, and the ray starts at (-50, -50, 15). Nothing
     * happens when no mesh is hit.
     */
    private void removePieceAt( int index) {
        RayIntersection ray = new RayIntersection();
        // cell index on the 11x11 grid mapped to board coordinates
        if ( boardGroup.pick( -1, -10 * ( index / 11) + 55 - 5,
                -10 * ( index - index / 11 * 11) + 55 - 5,
                15, 0, 0, -1, ray)) {
            cellMeshes[index] = null;
            boardGroup.removeChild( ray.getIntersected());
        }
    }

    /**
     * Rebuilds the cursor mesh for the current tool and puts it in the world. Tool 0 uses a
     * green-tinted cell, tool 3 a red-tinted cell, and tools 1 and 2 a copy of the matching piece
     * template. Theme 0 takes the colour-1 template for those two.
     */
    private void updateCursor() {
        world.removeChild( cursorMesh);
        switch ( primaryMenuIndex) {
        case 0:
            cursorMesh = (Mesh) cellMesh.duplicate();
            Material material = new Material();
            material.setColor( Material.DIFFUSE, 0x00ff00);
            cursorMesh.getAppearance( 0).setMaterial( material);
            break;
        case 1:
            if ( theme == 0) {
                cursorMesh = (Mesh) pieceMeshesA[1].duplicate();
            } else {
                cursorMesh = (Mesh) pieceMeshA.duplicate();
            }
            break;
        case 2:
            if ( theme == 0) {
                cursorMesh = (Mesh) pieceMeshesB[1].duplicate();
            } else {
                cursorMesh = (Mesh) pieceMeshB.duplicate();
            }
            break;
        case 3:
            cursorMesh = (Mesh) cellMesh.duplicate();
            material = new Material();
            material.setColor( Material.DIFFUSE, 0xff0000);
            cursorMesh.getAppearance( 0).setMaterial( material);
            break;
        }
        world.addChild( cursorMesh);
        // MODULATE_X2 blending multiplies the cursor's colour with what is behind it.
        CompositingMode compositingMode = new CompositingMode();
        compositingMode.setBlending( CompositingMode.MODULATE_X2);
        cursorMesh.getAppearance( 0).setCompositingMode( compositingMode);
        // The second piece kind sits 0.5 above the board, the same lift rebuildBoard gives those
        // pieces.
        if ( primaryMenuIndex == 2) {
            int xPosition = -10 * ( cursorIndex / 11) + 55 - 5;
            int yPosition = -10 * ( cursorIndex - cursorIndex / 11 * 11) + 55 - 5;
            cursorMesh.setTranslation( xPosition, yPosition, 0.5F);
        } else {
            int xPosition = -10 * ( cursorIndex / 11) + 55 - 5;
            int yPosition = -10 * ( cursorIndex - cursorIndex / 11 * 11) + 55 - 5;
            cursorMesh.setTranslation( xPosition, yPosition, 0);
        }
    }

    /**
     * Brings boardGroup in line with cells. For each of the 121 cells it picks away any mesh there
     * and, if the code is not 0, adds a fresh duplicate for that code. Codes outside 0..13 leave
     * no new mesh, and cellMeshes keeps its earlier entry for them. rebuildBoard must be called
     * after cells is replaced.
     */
    public final void rebuildBoard() {
        int length = cells.length;
        RayIntersection ray = new RayIntersection();
        for ( int i = 0; i < length; i++) {
            if ( boardGroup.pick( -1, -10 * ( i / 11) + 55 - 5,
                    -10 * ( i - i / 11 * 11) + 55 - 5, 15, 0, 0,
                    -1, ray)) {
                cellMeshes[i] = null;
                boardGroup.removeChild( ray.getIntersected());
            }
            if ( cells[i] == 1) {
                cellMeshes[i] = (Mesh) cellMesh.duplicate();
                Material material = new Material();
                material.setColor( Material.DIFFUSE, 0xffffff);
                Appearance appearance = new Appearance();
                // Theme 1 also gives the appearance a fog in the cell's colour, white here for
                // plain cells.
                if ( theme == 1) {
                    Fog fog = new Fog();
                    fog.setColor( 0xffffff);
                    appearance.setFog( fog);
                }
                // A new Appearance replaces the duplicate's appearance, so the template's texture
                // is copied over by hand.
                appearance.setTexture( 0,
                        cellMeshes[i].getAppearance( 0).getTexture( 0));
                appearance.setMaterial( material);
                cellMeshes[i].setAppearance( 0, appearance);
            } else if ( cells[i] >= 2 && cells[i] <= 7) {
                Material material;
                Appearance appearance = new Appearance();
                if ( theme == 1) {
                    Fog fog = new Fog();
                    fog.setColor( palette[cells[i] - 2]);
                    appearance.setFog( fog);
                }
                // Theme 0 duplicates the per-colour template. Other themes duplicate the single
                // template and colour it with a diffuse material from palette.
                if ( theme == 0) {
                    cellMeshes[i] = (Mesh) pieceMeshesA[( cells[i] - 2)].duplicate();
                } else {
                    cellMeshes[i] = (Mesh) pieceMeshA.duplicate();
                    material = new Material();
                    material.setColor( Material.DIFFUSE, palette[cells[i] - 2]);
                    appearance.setMaterial( material);
                }
                appearance.setTexture( 0,
                        cellMeshes[i].getAppearance( 0).getTexture( 0));
                cellMeshes[i].setAppearance( 0, appearance);
            } else if ( cells[i] >= 8 && cells[i] <= 13) {
                Material material;
                Appearance appearance = new Appearance();
                if ( theme == 1) {
                    Fog fog = new Fog();
                    fog.setColor( palette[cells[i] - 8]);
                    appearance.setFog( fog);
                }
                if ( theme == 0) {
                    cellMeshes[i] = (Mesh) pieceMeshesB[( cells[i] - 8)].duplicate();
                } else {
                    cellMeshes[i] = (Mesh) pieceMeshB.duplicate();
                    material = new Material();
                    material.setColor( Material.DIFFUSE, palette[cells[i] - 8]);
                    appearance.setMaterial( material);
                }
                appearance.setTexture( 0,
                        cellMeshes[i].getAppearance( 0).getTexture( 0));
                cellMeshes[i].setAppearance( 0, appearance);
            }
            // Second-kind pieces (8..13) are lifted 0.5 above the board and the rest sit at z = 0.
            if ( cells[i] != 0) {
                if ( cells[i] >= 8 && cells[i] <= 13) {
                    int xPosition = -10 * ( i / 11) + 55 - 5;
                    int yPosition = -10 * ( i - i / 11 * 11) + 55 - 5;
                    cellMeshes[i]
                            .setTranslation( xPosition, yPosition, 0.5F);
                } else {
                    int xPosition = -10 * ( i / 11) + 55 - 5;
                    int yPosition = -10 * ( i - i / 11 * 11) + 55 - 5;
                    cellMeshes[i]
                            .setTranslation( xPosition, yPosition, 0);
                }
                boardGroup.addChild( cellMeshes[i]);
            }
        }
    }

    /**
     * Breaks text into lines that fit twoThirdsWidth and stores them in messageLines, then shows
     * the message. Spaces split words. A '#' starts a new line, and two '#' in a row leave a blank
     * line between. For example, "A#" followed by "# B" gives "A", a blank line and then "B" after
     * leading spaces.
     */
    private void wrapText( String text) {
        String string = text;
        int lineCount = 1;
        int length = string.length();
        int maxWidth = twoThirdsWidth;
        int lineStack = 1;
        int lineStack0 = 0;
        int softLineWidth = 0;
        // The first pass counts spaces and '#' to size the word array. Each one opens a new word
        // slot.
        for ( int i = 0; i < length; i++) {
            if ( string.charAt( i) == ' ') {
                lineStack++;
            } else if ( string.charAt( i) == '#') {
                lineStack++;
            }
        }
        String[] lines = new String[lineStack];
        // Splits into words. A '#' opens a slot holding "#", and a following non-space character
        // would be added to that same word.
        for ( int i = 0; i < length; i++) {
            if ( string.charAt( i) == ' ') {
                lineStack0++;
            } else if ( string.charAt( i) == '#') {
                lineStack0++;
                lines[lineStack0] = "#";
            } else if ( lines[lineStack0] != null) {
                lines[lineStack0] += string.charAt( i);
            } else {
                lines[lineStack0] = "" + string.charAt( i);
            }
        }
        lineStack = lines.length;
        // a lone "#" word forces a line break
        for ( int i = 0; i < lineStack; i++) {
            // == works here because each "#" stored above is the same interned literal. A word
            // built character by character never matches, even when its text is "#".
            if ( lines[i] == "#") {
                lineCount++;
                softLineWidth = 0;
                continue;
            } else if ( i == 0) {
                softLineWidth += measureWidth( lines[i] + " ", font);
            } else if ( ( softLineWidth + measureWidth( lines[i] + " ", font)) <= maxWidth) {
                softLineWidth += measureWidth( lines[i] + " ", font);
            } else {
                lineCount++;
                softLineWidth = measureWidth( lines[i] + " ", font);
            }
        }
        // Both passes apply the same rules, so this size fits the second pass with one spare slot
        // left null at the end.
        String[] wrapped = new String[lineCount + 1];
        lineCount = 0;
        softLineWidth = 0;
        for ( int i = 0; i < lineStack; i++) {
            if ( lines[i] == "#") {
                lineCount++;
                wrapped[lineCount] = " ";
                softLineWidth = 0;
                continue;
            } else if ( i == 0) {
                wrapped[lineCount] = lines[i];
                softLineWidth += measureWidth( lines[i] + " ", font);
            } else if ( ( softLineWidth + measureWidth( lines[i] + " ", font)) <= maxWidth) {
                wrapped[lineCount] += " " + lines[i];
                softLineWidth += measureWidth( lines[i] + " ", font);
            } else {
                lineCount++;
                wrapped[lineCount] = lines[i];
                softLineWidth = measureWidth( lines[i] + " ", font);
            }
        }
        // Setting textVisible makes keyPressed route keys to the message from the next key on.
        messageLines = wrapped;
        textVisible = true;
    }

    /**
     * Draws messageLines in a white box centred on the screen. A notice gets one row per line. A
     * prompt gets one more row at the bottom showing the slot number or yes/no between < and >.
     */
    private void drawMessage( Graphics graphics) {
        graphics.setFont( font);
        String[] lines = messageLines;
        int length = messageLines.length;
        int lineCount = 0;
        // Counts every line except a null final spare slot, so the box height never includes that
        // slot.
        for ( int i = 0; i < length; i++) {
            if ( lines[i] != null || i != ( length - 1)) {
                lineCount++;
            }
        }
        length = lineCount;
        if ( messageAtTop) {
            int totalHeight = length * lineHeight;
            int top = centerY - ( totalHeight >> 1);
            graphics.setColor( 0xffffff);
            graphics.fillRect( centerX - thirdWidth, top - 3,
                    twoThirdsWidth, totalHeight + 4);
            graphics.setColor( 0x000000);
            graphics.drawRect( centerX - thirdWidth + 1, top - 2,
                    twoThirdsWidth - 3, totalHeight + 1);
            for ( int ln0 = 0; ln0 < length; ln0++) {
                try {
                    graphics.drawString( messageLines[ln0], centerX, top + ln0
                            * lineHeight, Graphics.TOP | Graphics.HCENTER);
                } catch ( Exception ex) {
                    System.out.println( "Editor 8: " + ex);
                }
            }
        } else {
            // For a prompt, with 3 text lines and lineHeight 12, totalHeight is 48, the text
            // covers the first 36 px and the selector sits on the bottom edge.
            int totalHeight = ( length + 1) * lineHeight;
            int top = centerY - ( totalHeight >> 1);
            graphics.setColor( 0xffffff);
            graphics.fillRect( centerX - thirdWidth, top - 3,
                    twoThirdsWidth, totalHeight + 4);
            graphics.setColor( 0x000000);
            graphics.drawRect( centerX - thirdWidth + 1, top - 2,
                    twoThirdsWidth - 3, totalHeight + 1);
            for ( int ln0 = 0; ln0 < length; ln0++) {
                try {
                    graphics.drawString( messageLines[ln0], centerX, top + ln0
                            * lineHeight, Graphics.TOP | Graphics.HCENTER);
                } catch ( Exception ex) {
                    System.out.println( "Editor 9: " + ex);
                }
            }
            int bottom = centerY + ( totalHeight >> 1);
            if ( awaitingConfirm) {
                graphics.drawString( "< " + slotNumber + " >", centerX, bottom,
                        Graphics.BOTTOM | Graphics.HCENTER);
            } else if ( confirmYes) {
                graphics.drawString( "< " + GameStrings.yesText + " >", centerX,
                        bottom, Graphics.BOTTOM | Graphics.HCENTER);
            } else {
                graphics.drawString( "< " + GameStrings.noText + " >", centerX,
                        bottom, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
    }

    /**
     * A slot counts as empty when every stored value is 0. SaveLoad supplies the stored array.
     */
    private static boolean isSlotEmpty( int slotNumber) {
        int[] data = SaveLoad.loadInts( slotNumber + 100);
        int length = data.length;
        boolean empty = true;
        for ( int i = 0; i < length; i++) {
            if ( data[i] != 0) {
                empty = false;
                break;
            }
        }
        return empty;
    }

    /**
     * Refreshes the labels and the panel sizes for the active mode. Panel height is lineHeight per
     * item plus 5, so 8 items at lineHeight 12 give 101. Any failure is printed and the earlier
     * sizes are kept.
     */
    private void refreshMenus() {
        try {
            if ( inPrimaryMenu) {
                LabelOverlay.setLabels( GameStrings.editLabel, GameStrings.menuLabel,
                        primaryMenuItems[primaryMenuIndex]);
            } else {
                LabelOverlay.setLabels( GameStrings.viewLabel, GameStrings.menuLabel,
                        secondaryMenuItems[secondaryMenuIndex]);
            }
            // The command panel's width comes from item 5 of the list alone, framed by "> " and "
            // <", plus 4 px.
            commandMenuWidth = measureWidth( "> " + commandItems[5] + " <", font) + 4;
            commandMenuHeight = ( lineHeight * commandItems.length) + 5;
            if ( inPrimaryMenu) {
                primaryMenuWidth = maxWidth( primaryMenuItems, font) + 4;
                primaryMenuHeight = ( lineHeight * primaryMenuItems.length) + 5;
            } else {
                primaryMenuWidth = maxWidth( secondaryMenuItems, font) + 4;
                primaryMenuHeight = ( lineHeight * secondaryMenuItems.length) + 5;
            }
            updateSoftKeys();
        } catch ( Exception ex) {
            System.out.println( "Editor 10: " + ex);
        }
    }

    /**
     * Width of the widest string plus room for the "> " and " <" marks drawn around the selected
     * row.
     */
    private int maxWidth( String[] strings, Font font) {
        int maximum = 0;
        for ( String string : strings) {
            int width = measureWidth( string, font);
            if ( width > maximum) {
                maximum = width;
            }
        }
        return maximum + measureWidth( ">  <", this.font);
    }

    /**
     * Shows the selected tool or camera mode in the bottom label.
     */
    private void updateSoftKeys() {
        if ( inPrimaryMenu) {
            LabelOverlay.setBottomLabel( primaryMenuItems[primaryMenuIndex]);
        } else {
            LabelOverlay.setBottomLabel( secondaryMenuItems[secondaryMenuIndex]);
        }
    }

    /**
     * Handles all key input in three stages. With no message shown, mode-specific keys move the
     * cursor, place cells, steer the camera or step through a side panel. -7 and # toggle the side
     * panel, -6 and * toggle the command panel, and fire runs the selected command. With a message
     * shown, keys close it or work its selector.
     */
    protected final void keyPressed( int keyCode) {
        if ( !textVisible) {
            if ( inPrimaryMenu) {
                if ( keyCode != -6) {
                    // Keys other than -7 and # act on the board or the open panel. Those two
                    // toggle the tool panel and close the command panel.
                    if ( keyCode != -7 && keyCode != -7 && keyCode != Canvas.KEY_POUND) {
                        int gameAction = getGameAction( keyCode);
                        if ( !primaryMenuOpen && !commandMenuOpen) {
                            if ( ( keyCode == Canvas.KEY_NUM4)
                                    || ( gameAction == Canvas.LEFT)
                                    || ( keyCode == -3)
                                    || ( keyCode == Canvas.KEY_NUM4)) {
                                // Cursor moves wrap around the whole board. Left from cell 11 goes
                                // to cell 10, the end of the row above, and up from cell 5 goes to
                                // 5 - 11 + 121 = 115.
                                cursorIndex--;
                            } else if ( ( keyCode == Canvas.KEY_NUM6) || ( gameAction == Canvas.RIGHT) || ( keyCode == -4)
                                    || ( keyCode == Canvas.KEY_NUM6)) {
                                cursorIndex++;
                            } else if ( ( keyCode == Canvas.KEY_NUM2) || ( gameAction == Canvas.UP) || ( keyCode == -1)
                                    || ( keyCode == Canvas.KEY_NUM2)) {
                                cursorIndex -= 11;
                            } else if ( ( keyCode == Canvas.KEY_NUM8) || ( gameAction == Canvas.DOWN) || ( keyCode == -2)
                                    || ( keyCode == Canvas.KEY_NUM8)) {
                                cursorIndex += 11;
                            } else if ( ( keyCode == Canvas.KEY_NUM5) || ( gameAction == Canvas.FIRE) || ( keyCode == -5)
                                    || ( keyCode == Canvas.KEY_NUM5)) {
                                // Fire writes the tool's code. Piece tools go through placePiece
                                // so each colour stays unique, and the other tools write
                                // pieceTypes directly. The old mesh at the cursor is then removed,
                                // and a new one is built unless the code is 0.
                                if ( primaryMenuIndex == 1) {
                                    placePiece( 2);
                                } else if ( primaryMenuIndex == 2) {
                                    placePiece( 8);
                                } else {
                                    cells[cursorIndex] = pieceTypes[primaryMenuIndex];
                                }
                                removePieceAt( cursorIndex);
                                if ( pieceTypes[primaryMenuIndex] != 0) {
                                    switch ( primaryMenuIndex) {
                                    case 0: {
                                        cellMeshes[cursorIndex] = (Mesh) cellMesh.duplicate();
                                        Material material = new Material();
                                        material.setColor( Material.DIFFUSE, 0xffffff);
                                        Appearance appearance = new Appearance();
                                        if ( theme == 1) {
                                            Fog fog = new Fog();
                                            fog.setColor( 0xffffff);
                                            appearance.setFog( fog);
                                        }
                                        appearance.setTexture( 0,
                                                cellMeshes[cursorIndex].getAppearance( 0).getTexture( 0));
                                        appearance.setMaterial( material);
                                        cellMeshes[cursorIndex].setAppearance( 0, appearance);
                                        break;
                                    }
                                    case 1: {
                                        Appearance appearance = new Appearance();
                                        if ( theme == 1) {
                                            Fog fog = new Fog();
                                            fog.setColor( palette[colorIndex]);
                                            appearance.setFog( fog);
                                        }
                                        if ( theme == 0) {
                                            cellMeshes[cursorIndex] = (Mesh) pieceMeshesA[colorIndex]
                                                    .duplicate();
                                        } else {
                                            cellMeshes[cursorIndex] = (Mesh) pieceMeshA.duplicate();
                                            Material material = new Material();
                                            material.setColor( Material.DIFFUSE, palette[colorIndex]);
                                            appearance.setMaterial( material);
                                        }
                                        appearance.setTexture( 0,
                                                cellMeshes[cursorIndex].getAppearance( 0).getTexture( 0));
                                        cellMeshes[cursorIndex].setAppearance( 0, appearance);
                                        // After a piece is placed the colour moves on, so repeated
                                        // placing cycles through all six colours.
                                        colorIndex = ( colorIndex < 5) ? colorIndex + 1 : 0;
                                        break;
                                    }
                                    case 2: {
                                        Appearance appearance = new Appearance();
                                        if ( theme == 1) {
                                            Fog fog = new Fog();
                                            fog.setColor( palette[colorIndex]);
                                            appearance.setFog( fog);
                                        }
                                        if ( theme == 0) {
                                            cellMeshes[cursorIndex] = (Mesh) pieceMeshesB[colorIndex]
                                                    .duplicate();
                                        } else {
                                            cellMeshes[cursorIndex] = (Mesh) pieceMeshB.duplicate();
                                            Material material = new Material();
                                            material.setColor( Material.DIFFUSE, palette[colorIndex]);
                                            appearance.setMaterial( material);
                                        }
                                        appearance.setTexture( 0,
                                                cellMeshes[cursorIndex].getAppearance( 0).getTexture( 0));
                                        cellMeshes[cursorIndex].setAppearance( 0, appearance);
                                        colorIndex = ( colorIndex < 5) ? colorIndex + 1 : 0;
                                        break;
                                    }
                                    default:
                                        break;
                                    }
                                    // Second-kind pieces are lifted 0.5 above the board, the same
                                    // as in rebuildBoard.
                                    if ( primaryMenuIndex == 2) {
                                        cellMeshes[cursorIndex]
                                                .setTranslation( -10 * ( cursorIndex / 11) + 55 - 5,
                                                        -10 * ( cursorIndex - cursorIndex / 11 * 11) + 55 - 5, 0.5F);
                                    } else {
                                        cellMeshes[cursorIndex]
                                                .setTranslation( -10 * ( cursorIndex / 11) + 55 - 5,
                                                        -10 * ( cursorIndex - cursorIndex / 11 * 11) + 55 - 5, 0);
                                    }
                                    boardGroup.addChild( cellMeshes[cursorIndex]);
                                }
                                // Any fire on the board counts as an edit, even an erase of an
                                // empty cell.
                                pristine = false;
                            }
                            // Wraps the cursor back into 0..120 after any move, for example -1 to
                            // 120 and 121 to 0.
                            if ( cursorIndex < 0) {
                                cursorIndex += 121;
                            } else if ( cursorIndex > 120) {
                                cursorIndex -= 121;
                            }
                            if ( primaryMenuIndex == 1 || primaryMenuIndex == 2) {
                                // Key 0 steps the piece colour by hand and wraps from 5 back to 0.
                                if ( keyCode == Canvas.KEY_NUM0) {
                                    if ( colorIndex < 5) {
                                        colorIndex++;
                                    } else {
                                        colorIndex = 0;
                                    }
                                }
                            }
                            // The cursor mesh follows cursorIndex after every key in this branch.
                            cursorMesh
                                    .setTranslation( -10 * ( cursorIndex / 11) + 55 - 5,
                                            -10 * ( cursorIndex - cursorIndex / 11 * 11) + 55 - 5, 0);
                        } else if ( primaryMenuOpen) {
                            if ( ( keyCode == Canvas.KEY_NUM2) || ( gameAction == Canvas.UP) || ( keyCode == -1)
                                    || ( keyCode == Canvas.KEY_NUM2)) {
                                // Stepping through the tool panel wraps at both ends. The labels
                                // and the cursor mesh are rebuilt for the newly chosen tool.
                                primaryMenuIndex = ( primaryMenuIndex > 0) ? primaryMenuIndex - 1
                                        : primaryMenuItems.length - 1;
                                updateSoftKeys();
                                LabelOverlay.layoutTargets();
                                updateCursor();
                            } else if ( ( keyCode == Canvas.KEY_NUM8)
                                    || ( gameAction == Canvas.DOWN)
                                    || ( keyCode == -2)
                                    || ( keyCode == Canvas.KEY_NUM8)) {
                                primaryMenuIndex = ( primaryMenuIndex < ( primaryMenuItems.length - 1)) ? primaryMenuIndex + 1
                                        : 0;
                                updateSoftKeys();
                                LabelOverlay.layoutTargets();
                                updateCursor();
                            }
                        }
                    } else {
                        commandMenuOpen = false;
                        commandMenuTargetX = -3;
                        if ( primaryMenuOpen) {
                            primaryMenuOpen = false;
                            primaryMenuTargetX = width + 2;
                        } else {
                            primaryMenuOpen = true;
                            primaryMenuTargetX = width - primaryMenuWidth - 2;
                        }
                    }
                }
            } else if ( keyCode != -6) {
                if ( keyCode != -7 && keyCode != -7 && keyCode != Canvas.KEY_POUND) {
                    int gameAction = getGameAction( keyCode);
                    // Steps through the camera-mode list, wrapping at both ends. tick applies the
                    // new mode on its next pass.
                    if ( secondaryMenuOpen) {
                        if ( ( keyCode == Canvas.KEY_NUM2) || ( gameAction == Canvas.UP) || ( keyCode == -1)
                                || ( keyCode == Canvas.KEY_NUM2)) {
                            secondaryMenuIndex = ( secondaryMenuIndex > 0) ? secondaryMenuIndex - 1
                                    : secondaryMenuItems.length - 1;
                            updateSoftKeys();
                            LabelOverlay.layoutTargets();
                        } else if ( ( keyCode == Canvas.KEY_NUM8)
                                || ( gameAction == Canvas.DOWN)
                                || ( keyCode == -2)
                                || ( keyCode == Canvas.KEY_NUM8)) {
                            secondaryMenuIndex = ( secondaryMenuIndex < ( secondaryMenuItems.length - 1)) ? secondaryMenuIndex + 1
                                    : 0;
                            updateSoftKeys();
                            LabelOverlay.layoutTargets();
                        }
                    }
                    // Only manual mode with no panel open turns direction keys and keys 3 and 1
                    // into held camera flags. keyReleased clears them.
                    if ( ( secondaryMenuIndex == 0 && !secondaryMenuOpen && !commandMenuOpen)) {
                        if ( ( keyCode == Canvas.KEY_NUM2) || ( gameAction == Canvas.UP)
                                || ( keyCode == -1)
                                || ( keyCode == Canvas.KEY_NUM2)) {
                            keyPitchUp = true;
                        } else if ( ( keyCode == Canvas.KEY_NUM8) || ( gameAction == Canvas.DOWN) || ( keyCode == -2)
                                || ( keyCode == Canvas.KEY_NUM8)) {
                            keyPitchDown = true;
                        } else if ( ( keyCode == Canvas.KEY_NUM4) || ( gameAction == Canvas.LEFT) || ( keyCode == -3)
                                || ( keyCode == Canvas.KEY_NUM4)) {
                            keyYawLeft = true;
                        } else if ( ( keyCode == Canvas.KEY_NUM6) || ( gameAction == Canvas.RIGHT) || ( keyCode == -4)
                                || ( keyCode == Canvas.KEY_NUM6)) {
                            keyYawRight = true;
                        } else if ( ( keyCode == Canvas.KEY_NUM3)) {
                            keyZoomIn = true;
                        } else if ( ( keyCode == Canvas.KEY_NUM1)) {
                            keyZoomOut = true;
                        }
                    }
                } else {
                    // Toggles the camera-mode panel and closes the command panel.
                    commandMenuOpen = false;
                    commandMenuTargetX = -3;
                    if ( secondaryMenuOpen) {
                        secondaryMenuOpen = false;
                        primaryMenuTargetX = width + 2;
                    } else {
                        secondaryMenuOpen = true;
                        primaryMenuTargetX = width - primaryMenuWidth - 2;
                    }
                }
            }
            // -6 and * toggle the command panel, close both side panels and return, so the same
            // key is not also handled as a command key.
            if ( ( keyCode == -6) || ( keyCode == -6) || ( keyCode == Canvas.KEY_STAR)) {
                primaryMenuOpen = false;
                secondaryMenuOpen = false;
                if ( commandMenuOpen) {
                    commandMenuOpen = false;
                    commandMenuTargetX = -3;
                } else {
                    commandMenuOpen = true;
                    commandMenuTargetX = commandMenuWidth + 1;
                }
                primaryMenuTargetX = width + 2;
                return;
            }
            // Up and down step through the command list while it is open, wrapping at both ends.
            if ( keyCode != -7) {
                int key = getGameAction( keyCode);
                if ( commandMenuOpen) {
                    if ( ( keyCode == Canvas.KEY_NUM2) || ( key == Canvas.UP) || ( keyCode == -1)
                            || ( keyCode == Canvas.KEY_NUM2)) {
                        commandIndex = ( commandIndex > 0) ? commandIndex - 1
                                : commandItems.length - 1;
                    } else if ( ( keyCode == Canvas.KEY_NUM8) || ( key == Canvas.DOWN) || ( keyCode == -2)
                            || ( keyCode == Canvas.KEY_NUM8)) {
                        commandIndex = ( commandIndex < ( commandItems.length - 1)) ? commandIndex + 1
                                : 0;
                    }
                }
                if ( ( keyCode == Canvas.KEY_NUM5) || ( key == Canvas.FIRE)
                        || ( keyCode == -5) || ( keyCode == Canvas.KEY_NUM5)) {
                    // Fire with a side panel open only closes it. Fire with the command panel open
                    // runs the selected command.
                    if ( primaryMenuOpen || secondaryMenuOpen) {
                        primaryMenuOpen = false;
                        secondaryMenuOpen = false;
                        primaryMenuTargetX = width + 2;
                        return;
                    }
                    if ( commandMenuOpen) {
                        handleCommand();
                    }
                }
            }
        } else {
            // A notice closes on any key. -6 or * cancels a slot prompt. Other keys work the
            // selector, and fire sends the choice back into handleCommand.
            if ( messageAtTop) {
                textVisible = false;
            } else if ( ( ( keyCode == -6)
                    || ( keyCode == -6) || ( keyCode == Canvas.KEY_STAR))
                    && awaitingConfirm) {
                textVisible = false;
                messageAtTop = false;
                awaitingConfirm = false;
            } else {
                if ( keyCode != -7) {
                    int key = getGameAction( keyCode);
                    if ( awaitingConfirm) {
                        if ( ( keyCode == Canvas.KEY_NUM4) || ( key == Canvas.LEFT) || ( keyCode == -3)
                                || ( keyCode == Canvas.KEY_NUM4)) {
                            // Slots wrap, so left from 1 gives 25 and right from 25 gives 1.
                            slotNumber = ( slotNumber > 1) ? slotNumber - 1 : 25;
                        } else if ( ( keyCode == Canvas.KEY_NUM6) || ( key == Canvas.RIGHT) || ( keyCode == -4)
                                || ( keyCode == Canvas.KEY_NUM6)) {
                            slotNumber = ( slotNumber < 25) ? slotNumber + 1 : 1;
                        }
                    } else {
                        if ( ( ( keyCode == Canvas.KEY_NUM4) || ( key == Canvas.LEFT) || ( keyCode == -3)
                                || ( keyCode == Canvas.KEY_NUM4))
                                || ( ( keyCode == Canvas.KEY_NUM6) || ( key == Canvas.RIGHT)
                                        || ( keyCode == -4) || ( keyCode == Canvas.KEY_NUM6))) {
                            // Left and right both flip between yes and no.
                            confirmYes = !confirmYes;
                        }
                    }
                    if ( ( keyCode == Canvas.KEY_NUM5) || ( key == Canvas.FIRE)
                            || ( keyCode == -5)
                            || ( keyCode == Canvas.KEY_NUM5)) {
                        // The command menu is still open with the same commandIndex, so this call
                        // reaches the command that showed the prompt.
                        handleCommand();
                    }
                }
            }
        }
    }

    /**
     * Clears the held camera flag for a released key. -6 and -7 are ignored, and any other key
     * that matches no flag changes nothing.
     */
    protected final void keyReleased( int keyCode) {
        if ( ( keyCode == -6) || ( keyCode == -7)) {
            return;
        }
        int key = getGameAction( keyCode);
        if ( ( keyCode == Canvas.KEY_NUM2) || ( key == Canvas.UP) || ( keyCode == -1)
                || ( keyCode == Canvas.KEY_NUM2)) {
            keyPitchUp = false;
        } else if ( ( keyCode == Canvas.KEY_NUM8) || ( key == Canvas.DOWN) || ( keyCode == -2)
                || ( keyCode == Canvas.KEY_NUM8)) {
            keyPitchDown = false;
        } else if ( ( keyCode == Canvas.KEY_NUM4) || ( key == Canvas.LEFT) || ( keyCode == -3)
                || ( keyCode == Canvas.KEY_NUM4)) {
            keyYawLeft = false;
        } else if ( ( keyCode == Canvas.KEY_NUM6) || ( key == Canvas.RIGHT) || ( keyCode == -4)
                || ( keyCode == Canvas.KEY_NUM6)) {
            keyYawRight = false;
        } else if ( ( keyCode == Canvas.KEY_NUM3)) {
            keyZoomIn = false;
        } else if ( ( keyCode == Canvas.KEY_NUM1)) {
            keyZoomOut = false;
        }
    }

    /**
     * Turns a touch into key presses by region: the bottom label row, the top-right colour disc,
     * the bottom corners, and the middles of the four edges. A press that hits none of them starts
     * a drag, and a press that hits one clears the drag start so the release does not also fire.
     */
    public final void pointerPressed( int xPosition, int yPosition) {
        lastPointerX = xPosition;
        lastPointerY = yPosition;
        boolean triggered = false;
        // In the bottom label row, a press right of leftX sends -7 and a press left of rightX
        // sends -6. Where the two ranges overlap, both keys are sent.
        if ( yPosition > ( height - LabelOverlay.smallLineHeight * 3 / 2)) {
            if ( xPosition > LabelOverlay.leftX) {
                keyPressed( -7);
                triggered = true;
            }
            if ( xPosition < LabelOverlay.rightX) {
                keyPressed( -6);
                triggered = true;
            }
        }
        // The top-right square, 3 units on a side, covers the colour disc drawn by paint and sends
        // key 0.
        if ( ( yPosition <= ( Arrows.unitSize * 3))
                && ( xPosition >= ( width - ( Arrows.unitSize * 3)))) {
            keyPressed( Canvas.KEY_NUM0);
            triggered = true;
        }
        if ( !triggered) {
            // The bottom corners, 2 units square, send -7 on the right and key 7 on the left.
            if ( yPosition > ( height - ( Arrows.unitSize << 1))) {
                if ( xPosition > ( width - ( Arrows.unitSize << 1))) {
                    keyPressed( -7);
                    triggered = true;
                } else if ( xPosition < ( Arrows.unitSize << 1)) {
                    keyPressed( Canvas.KEY_NUM7);
                    triggered = true;
                }
            }
            // A press near the centre of an edge acts as that direction key. It also starts the
            // 10-frame ring that paint draws over the matching arrow (tappedArrow 0 top, 1 bottom,
            // 2 left, 3 right).
            if ( Math.abs( xPosition - ( width >> 1)) <= ( Arrows.unitSize << 1)) {
                if ( yPosition < ( Arrows.unitSize << 2)) {
                    keyPressed( Canvas.KEY_NUM2);
                    Arrows.tappedArrow = 0;
                    Arrows.frameCount = 10;
                    triggered = true;
                } else if ( yPosition >= ( height - ( Arrows.unitSize << 2))) {
                    keyPressed( Canvas.KEY_NUM8);
                    Arrows.tappedArrow = 1;
                    Arrows.frameCount = 10;
                    triggered = true;
                }
            }
            if ( Math.abs( yPosition - ( height >> 1)) <= ( Arrows.unitSize << 1)) {
                if ( xPosition < ( Arrows.unitSize << 2)) {
                    keyPressed( Canvas.KEY_NUM4);
                    Arrows.tappedArrow = 2;
                    Arrows.frameCount = 10;
                    triggered = true;
                } else if ( xPosition >= ( width - ( Arrows.unitSize << 2))) {
                    keyPressed( Canvas.KEY_NUM6);
                    Arrows.tappedArrow = 3;
                    Arrows.frameCount = 10;
                    triggered = true;
                }
            }
        }
        // Only an unhandled press is recorded as a drag start.
        if ( !triggered) {
            dragStartX = xPosition;
            dragStartY = yPosition;
        } else {
            dragStartX = -5;
            dragStartY = -5;
        }
    }

    /**
     * A release within unitSize of the drag start counts as a tap and sends fire. After a handled
     * press the start is -5, so a release at x 100 is 105 away and sends no fire. Releasing the
     * four direction keys afterwards ends any camera motion started by an edge tap.
     */
    public final void pointerReleased( int xPosition, int yPosition) {
        boolean hasDragged = ( Math.abs( xPosition - dragStartX) > Arrows.unitSize)
                || ( Math.abs( yPosition - dragStartY) > Arrows.unitSize);
        if ( !hasDragged) {
            keyPressed( Canvas.KEY_NUM5);
        }
        keyReleased( Canvas.KEY_NUM2);
        keyReleased( Canvas.KEY_NUM4);
        keyReleased( Canvas.KEY_NUM6);
        keyReleased( Canvas.KEY_NUM8);
        dragStartX = -5;
        dragStartY = -5;
    }

    /**
     * Resuming the game is left to Logix3D whenever the canvas is shown again.
     */
    public final void showNotify() {
        Logix3D.resumeGame();
    }

    /**
     * Pausing the game is left to Logix3D whenever the canvas is hidden.
     */
    public final void hideNotify() {
        Logix3D.pauseGame();
    }
}
