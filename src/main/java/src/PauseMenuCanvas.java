/*
 * Shows a pause menu over a screenshot of the puzzle screen and handles its keys and taps.
 * startGame stores the game screen and builds a white panel at three quarters of the screen size.
 * It then picks the first menu and starts a thread that requests a repaint about every 40 ms,
 * waiting each time until paint clears the painting flag. keyPressed and the pointer handlers move
 * the selection or scroll, then call activateItem, which switches menus by array identity, saves
 * GameState settings, or hands the display to another canvas and ends the loop through stopThread
 * and resetState.
 */
package src;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Each menu array holds the title at index 0, used as label text, and body text at index 1, empty
 * for plain choice lists. The choices run from index 2 to the end. Selection and highlight rows
 * count from 1 and refer to entry row + 1, so row 1 is currentMenu[2].
 */
public final class PauseMenuCanvas extends Canvas implements Runnable {
    // Thread control
    private boolean running = false;
    private Thread thread = null;
    /**
     * Handshake with run: run sets it true before each repaint and spins until paint sets it false
     * at its end. Code that ends the menu also clears it, so a waiting loop can see that running
     * is false and exit.
     */
    private boolean painting = true;

    // Menu state
    private int selectedIndex = 1; // 1=first item after title (0-based array)
    /**
     * Uses the same row numbers as selectedIndex. activateItem sets it from GameState when a
     * settings list opens and to -1 elsewhere, and paint draws that row in red tones.
     */
    private int highlightedIndex = -1; // Item marked as the current setting value

    // Background screenshot and overlay
    private Image background = null; // Screenshot captured when entering menu
    private Image overlay = null;   // Semi-transparent white panel

    // Screen and panel dimensions
    private int screenWidth;
    private int screenHeight;
    /**
     * Both panel sizes divide before multiplying: a 240-pixel width gives 180, and 241 also gives
     * 180.
     */
    private int panelWidth;  // 3/4 of screen width
    private int panelHeight; // 3/4 of screen height

    // Fonts
    private Font normalFont = null;
    private Font boldFont = null;

    // Menu strings
    private String[] mainMenuItems = GameStrings.gameMenuItems;
    private String[] optionsMenu = GameStrings.gameOptionsItems;
    private String[] exitConfirmMenu = GameStrings.exitConfirmItems;
    private String[] videoMenu = GameStrings.gameVideoItems;
    private String[] volumeMenu = GameStrings.gameSoundItems;
    private String[] cameraMenu = GameStrings.gameCameraItems;
    private String[] particlesMenu = GameStrings.gameParticlesItems;
    private String[] appearanceMenu = GameStrings.gameAppearanceItems;
    private String[] backgroundMenu = GameStrings.gameBackgroundItems;
    private String[] cameraTypeMenu = GameStrings.gameCameraTypeItems;
    private String[] distanceMenu = GameStrings.gameDistanceItems;
    private String[] altitudeMenu = GameStrings.gameAltitudeItems;
    private String[] restartWarningMenu = GameStrings.restartWarningDialog;
    private String[] rewriteMenu = GameStrings.rewriteDialog;
    private String[] savedMenu = GameStrings.savedDialog;
    private String[] saveErrorMenu = GameStrings.saveErrorDialog;
    String[] howToPlayMenu = GameStrings.howToPlayDialog;
    private String[] masterHowToPlayMenu = GameStrings.masterHowToPlayDialog;
    String[] unlockMasterMenu = GameStrings.unlockMasterDialog;
    // Wrapped text for help screen
    private String[] wrappedLines = null;
    /**
     * activateItem and keyPressed compare it with ==, so it must hold one of the array fields
     * above, not a copy.
     */
    String[] currentMenu;
    /**
     * Index of the first wrapped line drawn. keyPressed keeps it between 0 and wrappedLines.length
     * - 1, and activateItem resets it to 0.
     */
    private int scrollOffset = 0; // For help screen scrolling

    // State
    private boolean cameraWasInteractive;
    private PuzzleCanvas2 gameScreen = null;
    /**
     * Set after a save made from this menu; row 5 of the main menu then leaves without the exit
     * confirmation. startGame clears it.
     */
    private boolean saved;

    // Key codes
    private int softKeyLeftCode = -6;
    private int softKeyRightCode = -7;
    private int fireKeyCode = -5;
    private int upKeyCode = -1;
    private int downKeyCode = -2;
    private int key2Code = Canvas.KEY_NUM2;
    private int key8Code = Canvas.KEY_NUM8;
    private int key5Code = Canvas.KEY_NUM5;

	// Touch position saved at pointer-press, processed at pointer-release
	private int pointerDownX = -5;
	private int pointerDownY = -5;

    public PauseMenuCanvas() {
        // Full-screen mode gives the canvas the whole display, with no system title or command
        // area.
        setFullScreenMode(true);
    }

    /**
     * Draws the screenshot, the panel with a double border, the current menu, the soft key labels
     * and the on-screen arrows, then clears painting so run can continue. When the canvas width no
     * longer matches screenWidth, it first rebuilds the layout, screenshot and panel for the new
     * size.
     */
    protected final void paint(Graphics g) {
        // screenWidth comes from startGame, so this runs when the canvas reports a width other
        // than the one passed there, and again after any later change. gameScreen must be set
        // here, since it is laid out again and recaptured.
        if (getWidth() != screenWidth) {
            LabelOverlay.setScreenSize(getWidth(), getHeight());

            screenWidth = getWidth();
            screenHeight = getHeight();
            // Relayout the game screen
            gameScreen.updateLayout();
            // Capture current game screen as background
            background = gameScreen.captureFrame();
            // Create overlay at 3/4 size
            overlay = null;
            // Integer division comes first: a 320-pixel height gives 320 / 4 * 3 = 240.
            panelWidth = screenWidth / 4 * 3;
            panelHeight = screenHeight / 4 * 3;
            int alphaLevels = Logix3D.display.numAlphaLevels();
            // Display.numAlphaLevels returns 2 when pixels can only be fully opaque or fully
            // transparent, so at least three levels are needed for the 0xC8 (200 of 255) alpha
            // panel.
            if (alphaLevels >= 3) {
                // Full alpha support - create translucent white overlay
                int[] rgb = new int[panelWidth * panelHeight];
                int j = rgb.length;
                for (int i = 0; i < j; i++) {
                    // ARGB: 0xC8 alpha, white
                    rgb[i] = 0xC8FFFFFF;
                }
                overlay = Image.createRGBImage(rgb, panelWidth, panelHeight, true);
            } else {
                // Fallback - solid white overlay
                overlay = Image.createImage(panelWidth, panelHeight);
                Graphics oG = overlay.getGraphics();
                oG.setColor(0xFFFFFF);
                oG.fillRect(0, 0, panelWidth, panelHeight);
            }
        }

        // Clear screen with white background
        g.setColor(0xFFFFFF);
        // Any area the centered screenshot does not reach stays white.
        g.fillRect(0, 0, screenWidth, screenHeight);

        // Draw game background screenshot centered
        if (background != null) {
            g.drawImage(background, screenWidth / 2, screenHeight / 2,
                Graphics.HCENTER | Graphics.VCENTER);
        }

        // Draw semi-transparent overlay
        if (overlay != null) {
            g.drawImage(overlay, screenWidth / 2, screenHeight / 2,
                Graphics.HCENTER | Graphics.VCENTER);
        }

        // Draw two black borders around the bounds
        g.setColor(0x000000);
        // Both rectangles are centered on the panel. The inner one starts 2 pixels in and is 4
        // pixels smaller, so with a 180-wide panel the outer spans x offsets 0 to 179 and the
        // inner 2 to 177.
        g.drawRect(screenWidth / 2 - panelWidth / 2, screenHeight / 2 - panelHeight / 2,
            panelWidth - 1, panelHeight - 1);
        g.drawRect(screenWidth / 2 - panelWidth / 2 + 2, screenHeight / 2 - panelHeight / 2 + 2,
            panelWidth - 5, panelHeight - 5);

        // Set default color for text
        g.setColor(0x000000);
        g.setFont(normalFont);

        // Draw menu items
        if (currentMenu != null) {
            // Entry 0, the title, is drawn by LabelOverlay below, not as a row here.
            int totalItems = currentMenu.length;
            for (int i = 0; i < totalItems; i++) {
                // With selectedIndex at 1 or more, this branch starts at entry 2, leaving entry 1
                // to the body text branch below.
                if (i == selectedIndex + 1) {
                    // Selected item
                    g.setFont(boldFont);
                    // Set text color
                    if (i == highlightedIndex + 1) {
                        // 0x960000 is red 150, the same color the highlight formula further down
                        // gives at distance 0.
                        g.setColor(0x960000);
                    } else {
                        g.setColor(0x000000);
                    }
                    // With body text, rows use slots of panelHeight / (length + 2), and entry i
                    // sits at slot i + 2, below the text. For a 240-pixel panel and 6 entries the
                    // slot is 30, so entry 2 is centered 120 pixels below the panel top.
                    if (currentMenu[1] != "") {
                        g.drawString("> " + currentMenu[i] + " <", screenWidth / 2,
                            screenHeight / 2 - panelHeight / 2 + (panelHeight / (currentMenu.length + 2)) * (i + 2) - boldFont.getHeight() / 2,
                            Graphics.TOP | Graphics.HCENTER);
                    } else {
                        // Without body text, entries 2 to length - 1 fill slots 1 to length - 2 of
                        // panelHeight / (length - 1). For 240 pixels and 6 entries the slot is 48,
                        // so entries sit at 48, 96, 144 and 192.
                        g.drawString("> " + currentMenu[i] + " <", screenWidth / 2,
                            screenHeight / 2 - panelHeight / 2 + (panelHeight / (currentMenu.length - 1)) * (i - 1) - boldFont.getHeight() / 2,
                            Graphics.TOP | Graphics.HCENTER);
                    }
                } else if (i == 1) {
                    // Empty body text marks a plain choice list, and nothing is drawn for entry 1.
                    if (currentMenu[i] != "") {
                        // Wrapped text (help screens)
                        if (wrappedLines != null) {
                            g.setColor(0, 0, 0);
                            g.setFont(normalFont);
                            int line = 0;
                            int numWrapped = wrappedLines.length;
                            for (int j = scrollOffset; j < numWrapped; j++) {
                                // Null entries, such as the spare last slot of the wrapped array,
                                // are skipped but still use up a line.
                                if (wrappedLines[j] != null &&
                                    line * normalFont.getHeight() < (panelHeight / (currentMenu.length + 2)) * (i + 2)) {
                                    g.drawString(wrappedLines[j], screenWidth / 2,
                                        screenHeight / 2 - panelHeight / 2 + line * normalFont.getHeight() + normalFont.getHeight() / 2,
                                        Graphics.TOP | Graphics.HCENTER);
                                }
                                line++;
                            }
                        } else {
                            // The text is wrapped here once and stored in wrappedLines. Nothing is
                            // drawn in this pass; the next paint draws the lines through the
                            // branch above.
                            String text = currentMenu[i];
                            // Lines may use five sixths of the panel width: 180 gives 180 - 30 =
                            // 150 pixels.
                            int maxWidth = panelWidth - panelWidth/6;

                            // Calculate line breaks
                            int length = text.length();
                            String[] str = null;
                            int lines = 1;
                            int line = 0;
                            int wordWidth = 0;

                            // Count words
                            for (int j = 0; j < length; j++) {
                                if (text.charAt(j) == ' ') {
                                    lines++;
                                } else if (text.charAt(j) == '#') {
                                    lines++;
                                }
                            }
                            str = new String[lines];
                            // Separate words
                            for (int j = 0; j < length; j++) {
                                if (text.charAt(j) == ' ') {
                                    line++;
                                } else if (text.charAt(j) == '#') {
                                    line++;
                                    str[line] = "#";
                                } else {
                                    if (str[line] != null) str[line] += text.charAt(j);
                                    else str[line] = "" + text.charAt(j);
                                }
                            }

                            // Calculate total lines needed
                            lines = 1;
                            wordWidth = 0;
                            int k = str.length;
                            for (int j = 0; j < k; j++) {
                                if (str[j] == "#") {
                                    lines++;
                                    wordWidth = 0;
                                } else if (j == 0) {
                                    wordWidth += charsWidth(str[j] + " ", normalFont);
                                } else if (wordWidth + charsWidth(str[j] + " ", normalFont) <= maxWidth) {
                                    wordWidth += charsWidth(str[j] + " ", normalFont);
                                } else {
                                    lines++;
                                    wordWidth = 0 + charsWidth(str[j] + " ", normalFont);
                                }
                            }

                            // Create wrapped lines
                            String[] strLines = new String[lines + 1];
                            line = 0;
                            wordWidth = 0;
                            for (int j = 0; j < k; j++) {
                                // A "#" moves to a new line that starts as a single space. The
                                // following words are appended to it, and two markers in a row
                                // leave a blank line.
                                if (str[j] == "#") {
                                    line++;
                                    strLines[line] = " ";
                                    wordWidth = 0;
                                } else if (j == 0) {
                                    strLines[line] = str[j];
                                    wordWidth += charsWidth(str[j] + " ", normalFont);
                                } else if (wordWidth + charsWidth(str[j] + " ", normalFont) <= maxWidth) {
                                    strLines[line] += " " + str[j];
                                    wordWidth += charsWidth(str[j] + " ", normalFont);
                                } else {
                                    line++;
                                    strLines[line] = str[j];
                                    wordWidth = 0 + charsWidth(str[j] + " ", normalFont);
                                }
                            }
                            wrappedLines = strLines;
                        }
                    }
                } else if (i != 0) {
                    //Menu Item label
                    g.setFont(normalFont);
                    // Set text color
                    if (i == highlightedIndex + 1) {
                        try {
                            // Distance d from the selected row gives red 150 + 35d, capped at 255,
                            // and green and blue 35d; at d = 2 that is (220, 70, 70).
                            g.setColor(150 + Math.abs(selectedIndex + 1 - i) * 35 > 255 ? 255 : 150 + Math.abs(selectedIndex + 1 - i) * 35, Math.abs(selectedIndex + 1 - i) * 35, Math.abs(selectedIndex + 1 - i) * 35);
                        } catch (Exception e) {
                            g.setColor(0xFFFFFF);
                        }
                    } else {
                        try {
                            // Grey level 35d: d = 1 gives (35, 35, 35) and d = 3 gives (105, 105,
                            // 105).
                            g.setColor(Math.abs(selectedIndex + 1 - i) * 35, Math.abs(selectedIndex + 1 - i) * 35, Math.abs(selectedIndex + 1 - i) * 35);
                        } catch (Exception e2) {
                            g.setColor(0xFFFFFF);
                        }
                    }
                    if (currentMenu[1] != "") {
                        g.drawString(currentMenu[i], screenWidth / 2,
                            screenHeight / 2 - panelHeight / 2 + (panelHeight / (currentMenu.length + 2)) * (i + 2) - normalFont.getHeight() / 2,
                            Graphics.TOP | Graphics.HCENTER);
                    } else {
                        g.drawString(currentMenu[i], screenWidth / 2,
                            screenHeight / 2 - panelHeight / 2 + (panelHeight / (currentMenu.length - 1)) * (i - 1) - normalFont.getHeight() / 2,
                            Graphics.TOP | Graphics.HCENTER);
                    }
                }
            }
        }

	// Paint labels
	// Set label text
	g.setColor(0x000000);
	g.setFont(normalFont);
	if (currentMenu != null) {
	// currentMenu[0] is the title label. The main menu shows the resume label and every other
	// screen the return label, matching the labels startGame and activateItem set.
	if (currentMenu == mainMenuItems) {
		LabelOverlay.drawLabels(g, currentMenu[0], GameStrings.resumeLabel, GameStrings.selectMenuLabel);
	} else {
		LabelOverlay.drawLabels(g, currentMenu[0], GameStrings.returnLabel, GameStrings.selectMenuLabel);
	}
	}

	// Arrows.shown, frameCount, tappedArrow and radius are shared static state. pointerPressed
	// sets tappedArrow and frameCount, and run counts frameCount down once per frame.
	if (Arrows.shown) {
	if (Arrows.frameCount != 0) {
		// Pressed-arrow highlight circle
		g.setColor(0xBBBBBB);
		// The circle radius shrinks in step with frameCount: with Arrows.radius 8, frameCount 10
		// gives 10 * 32 / 10 = 32 and frameCount 5 gives 16, reaching 0 after ten frames.
		int cj = Arrows.frameCount * (Arrows.radius << 2) / 10;
		// tappedArrow selects the arrow set by pointerPressed: 0 up, 1 down, 2 left, 3 right.
		switch (Arrows.tappedArrow) {
		case 0:
			// Each circle is centered on its arrow, because a box at x - cj, y - cj of size 2cj
			// centers the circle at (x, y). For the up arrow that is half the width across and 2 *
			// radius + 3 down.
			g.fillArc((screenWidth >> 1) - cj, (Arrows.radius << 1) - cj + 3, cj << 1, cj << 1, 0, 360);
			break;
		case 1:
			g.fillArc((screenWidth >> 1) - cj, screenHeight - (Arrows.radius << 1) - cj - 3, cj << 1, cj << 1, 0, 360);
			break;
		case 2:
			g.fillArc((Arrows.radius << 1) - cj + 3, (screenHeight >> 1) - cj, cj << 1, cj << 1, 0, 360);
			break;
		case 3:
			g.fillArc(screenWidth - (Arrows.radius << 1) - cj - 3, (screenHeight >> 1) - cj, cj << 1, cj << 1, 0, 360);
			break;
		}
	}
	//Paint Arrow keys images
	g.drawImage(Arrows.arrowLeft, 2, screenHeight >> 1, (Graphics.LEFT | Graphics.VCENTER));
	g.drawImage(Arrows.arrowRight, screenWidth - 1, screenHeight >> 1, (Graphics.RIGHT | Graphics.VCENTER));
	g.drawImage(Arrows.arrowUp, screenWidth >> 1, 2, (Graphics.HCENTER | Graphics.TOP));
	g.drawImage(Arrows.arrowDown, screenWidth >> 1, screenHeight - 1, (Graphics.HCENTER | Graphics.BOTTOM));
	}

        // Set last so that run starts timing the next frame only after drawing is done.
        painting = false;
    }

    /** Initialize menu after game reference is set */
    public final void startGame(int w, int h, Image bg, PuzzleCanvas2 gc, int cmode) {
        // cmode 0 opens the main menu, 1 opens howToPlayMenu and 2 opens masterHowToPlayMenu. Any
        // other value leaves currentMenu unchanged.
        gameScreen = gc;
        // gameScreen must be a live screen: paint lays it out again on a size change, and
        // activateItem reads and writes its fields.
        background = bg;
        // w becomes screenWidth, so paint rebuilds the layout on its first call only when
        // getWidth() differs from w.
        screenWidth = w;
        screenHeight = h;
        running = false;
        thread = null;
        // Create overlay at 3/4 size
        panelWidth = w / 4 * 3;
        panelHeight = h / 4 * 3;
        int alphaLevels = Logix3D.display.numAlphaLevels();
        if (alphaLevels >= 3) {
            int[] rgb = new int[panelWidth * panelHeight];
            for (int i = 0, j = rgb.length; i < j; i++) {
                rgb[i] = 0xC8FFFFFF;
            }
            overlay = Image.createRGBImage(rgb, panelWidth, panelHeight, true);
        } else {
            overlay = Image.createImage(panelWidth, panelHeight);
            Graphics oG = overlay.getGraphics();
            oG.setColor(0xFFFFFF);
            oG.fillRect(0, 0, panelWidth, panelHeight);
        }
        // Both fonts must be set before the thread starts below, since paint uses them on every
        // frame.
        normalFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        // This snapshot lets resume detect a change made in cameraTypeMenu.
        cameraWasInteractive = GameState.interactiveCamera;

        switch(cmode) {
            case 0:
                currentMenu = mainMenuItems;
                break;
            case 1:
                currentMenu = howToPlayMenu;
                break;
            case 2:
                currentMenu = masterHowToPlayMenu;
                break;
        }

        // A new menu session starts unsaved, so leaving a game that is not a replay asks for
        // confirmation until a save is made here.
        saved = false;

        // Labels
        LabelOverlay.hideLabels();
		// With rightX at -1 and leftX at screenWidth, the label hit tests in pointerPressed match
		// no x on the screen, so touches on the label strip do nothing while these values hold.
		LabelOverlay.topX = -1;
		LabelOverlay.rightX = -1;
		LabelOverlay.leftX = screenWidth;

        thread = new Thread(this);
        running = true;
        thread.start();

        // Set label text
        if (currentMenu == mainMenuItems) {
            LabelOverlay.setLabels(currentMenu[0], GameStrings.resumeLabel, GameStrings.selectMenuLabel);
        } else {
            LabelOverlay.setLabels(currentMenu[0], GameStrings.returnLabel, GameStrings.selectMenuLabel);
        }

		LabelOverlay.layoutTargets();

    }

    /** Menu loop: repaints and counts down the arrow highlight timer */
    public final void run() {
        long now;
        while (running) {
            // Frame start time, used below to pad each pass to at least 40 ms.
            now = System.currentTimeMillis();
            // Timer
            if (Arrows.frameCount != 0) {
                Arrows.frameCount--;
            }

            try {
                painting = true;
                repaint();
                // Waits for paint to clear painting, sleeping 1 ms at a time so the UI thread can
                // run. If paint does not run, the loop waits here until resetState or activateItem
                // clears the flag.
                while (painting) {
                    try {
                        Thread.sleep(1);
                    } catch (Exception e) {}
                }

                now = System.currentTimeMillis() - now;
                // Pads the frame to 40 ms, so a 12 ms frame sleeps 28 ms more. Slower frames still
                // yield for 1 ms.
                if (now < 40) {
                    try {
						Thread.sleep(40 - now);
                    } catch (Exception e2) {}
                } else {
                    try {
                        Thread.sleep(1);
                    } catch (Exception e3) {}
                }
            } catch (Exception ex) {
                System.out.println("PauseMenu 2: " + ex);
            }
        }
    }

    /** Stop the painting thread */
    private void stopThread() {
        // run checks running at the top of each pass, so the loop ends after its current pass.
        // Callers also clear painting so that pass is not left waiting.
        running = false;
        thread = null;
    }

    /** Clear references and free resources */
    private void resetState() {
        // Besides stopping the loop, this drops the screenshot, panel and game screen so they can
        // be collected, and returns the selection to the first row. gameScreen is null afterwards,
        // so nothing may use it until startGame runs again.
        painting = false;
        running = false;
        thread = null;
        selectedIndex = 1;
        background = null;
        overlay = null;
        gameScreen = null;
        System.gc();
    }

    /** Handle menu item selection */
    private void activateItem() {
        // Each branch handles the screen that currentMenu is, with selectedIndex as the chosen
        // row, and either moves currentMenu to another screen or leaves the menu. The steps after
        // the chain then reset selection, labels and highlight for the screen now current.
        if (currentMenu == mainMenuItems) {
            switch (selectedIndex) {
                case 1:
                    // Resume: the game screen becomes current again, its startTime is set to now,
                    // and it takes the camera distance and altitude from GameState.
                    Logix3D.display.setCurrent(gameScreen);
                    gameScreen.exiting = false;
                    gameScreen.ready = true;
                    gameScreen.startTime = System.currentTimeMillis();
                    // If GameState.interactiveCamera was changed in the menu (captured as
                    // cameraWasInteractive on entry), the game screen follows the new value and
                    // spin and facing are reset.
                    if (GameState.interactiveCamera != cameraWasInteractive) {
                        gameScreen.interactiveCamera = GameState.interactiveCamera;
                        gameScreen.targetSpin = 0.0f;
                        gameScreen.facing = 1;
                    }
                    gameScreen.targetZoom = GameState.cameraDistance;
                    gameScreen.targetTilt = GameState.cameraAltitude;
                    // stopThread and resetState come last because resetState sets gameScreen to
                    // null. resetState also clears painting, which lets a run pass waiting for
                    // paint finish and exit.
                    stopThread();
                    resetState();
                    painting = false;
                    break;
                case 2:
                    // Replays cannot be saved. An unsaved game is saved at once. Once
                    // GameState.gameSaved is set, a later save first asks for confirmation to
                    // overwrite.
                    if (gameScreen.replay) {
                        currentMenu = saveErrorMenu;
                    } else if (!GameState.gameSaved) {
                        // World and level indexes are stored 1-based, hence the + 1.
                        SaveLoad.saveScores(3, false, gameScreen.moveCount, gameScreen.arrowDirection,
                            gameScreen.worldIndex + 1, gameScreen.levelIndex + 1, gameScreen.piecePositions);
                        GameState.gameSaved = true;
                        SaveLoad.saveGameState(2);
                        saved = true;
                        currentMenu = savedMenu;
                    } else {
                        currentMenu = rewriteMenu;
                    }
                    break;
                case 3:
                    currentMenu = optionsMenu;
                    break;
                case 4:
                    // Restart resets the old screen and hands over to a new PuzzleCanvas2. A
                    // replay keeps its level data, taken into reset before the old screen is
                    // reset, and its replay flag, which is set after startGame(true).
                    if (gameScreen.replay) {
                        int[] reset = gameScreen.levelData;
                        gameScreen.resetGame();
                        gameScreen = new PuzzleCanvas2();
                        Logix3D.display.setCurrent(gameScreen);
                        gameScreen.exiting = false;
                        gameScreen.worldIndex = 0;
                        gameScreen.levelIndex = 0;
                        gameScreen.levelData = reset;
                        gameScreen.startGame(true);
                        GameState.playMusic(0, 0);
                        gameScreen.replay = true;
                        stopThread();
                        resetState();
                        painting = false;
                    } else {
                        gameScreen.resetGame();
                        gameScreen = new PuzzleCanvas2();
                        Logix3D.display.setCurrent(gameScreen);
                        gameScreen.exiting = false;
                        // lastWorld and lastLevel act as 1-based world and level numbers here. For
                        // example, lastWorld 2 and lastLevel 3 select levels[1][2].
                        gameScreen.worldIndex = GameState.lastWorld - 1;
                        gameScreen.levelIndex = GameState.lastLevel - 1;
                        gameScreen.levelData = LevelCatalog.levelData[GameState.lastWorld - 1][GameState.lastLevel - 1];
                        gameScreen.startGame(false);
                        GameState.playMusic(0, 0);
                        stopThread();
                        resetState();
                        painting = false;
                    }
                    break;
                case 5:
                    // After a save the menu exits straight away. Otherwise it asks first through
                    // exitConfirmMenu, unless the screen is a replay.
                    if (saved) {
                        // Leaving after a save opens a GameCanvas on the level named by
                        // GameState.lastWorld and lastLevel, passed 1-based here, unlike
                        // PuzzleCanvas2. On a 240 by 320 canvas startLevel receives 240 / 7 * 6 =
                        // 204 and 320 / 3 * 2 = 212.
                        GameCanvas gs = new GameCanvas();
                        gs.levelLayout = LevelCatalog.levelData[GameState.lastWorld - 1][GameState.lastLevel - 1];
                        gs.worldIndex = GameState.lastWorld;
                        gs.levelIndex = GameState.lastLevel;
                        Logix3D.display.setCurrent(gs);
                        gs.startLevel(getWidth() / 7 * 6, (getHeight() / 3) * 2, false);
                        GameState.playMusic(2, 0);
                        gs.width = screenWidth;
                        gs.height = screenHeight;
                        gameScreen.resetGame();
                        gameScreen = null;
                        stopThread();
                        resetState();
                        painting = false;
                    } else if (gameScreen.replay) {
                        // A replay leaves for a PuzzleCanvas built from the replayed level's
                        // cells.
                        PuzzleCanvas gs = new PuzzleCanvas();
                        Logix3D.display.setCurrent(gs);
                        gs.initialize(screenWidth, screenHeight);
                        GameState.playMusic(0, 0);
                        gs.cells = gameScreen.levelData;
                        gs.rebuildBoard();
                        gameScreen.resetGame();
                        gameScreen = null;
                        stopThread();
                        resetState();
                        painting = false;
                    } else {
                        currentMenu = exitConfirmMenu;
                    }
                    break;
            }
        } else if (currentMenu == optionsMenu) {
            switch (selectedIndex) {
                case 1:
                    currentMenu = videoMenu;
                    break;
                case 2:
                    currentMenu = volumeMenu;
                    break;
                case 3:
                    currentMenu = cameraMenu;
                    break;
                case 4:
                    currentMenu = mainMenuItems;
                    break;
            }
        } else if (currentMenu == exitConfirmMenu) {
            switch (selectedIndex) {
                case 1:
                    // A confirmed exit takes the same two paths as main menu row 5: a PuzzleCanvas
                    // for a replay, otherwise a GameCanvas for GameState.lastWorld and lastLevel.
                    if (gameScreen.replay) {
                        PuzzleCanvas gs = new PuzzleCanvas();
                        Logix3D.display.setCurrent(gs);
                        gs.initialize(screenWidth, screenHeight);
                        GameState.playMusic(0, 0);
                        gs.cells = gameScreen.levelData;
                        gs.rebuildBoard();
                        gameScreen.resetGame();
                        gameScreen = null;
                        stopThread();
                        resetState();
                        painting = false;
                    } else {
                        GameCanvas gs = new GameCanvas();
                        gs.levelLayout = LevelCatalog.levelData[GameState.lastWorld - 1][GameState.lastLevel - 1];
                        gs.worldIndex = GameState.lastWorld;
                        gs.levelIndex = GameState.lastLevel;
                        Logix3D.display.setCurrent(gs);
                        gs.startLevel(getWidth() / 7 * 6, (getHeight() / 3) * 2, false);
                        GameState.playMusic(2, 0);
                        gs.width = screenWidth;
                        gs.height = screenHeight;
                        gameScreen.resetGame();
                        gameScreen = null;
                        stopThread();
                        resetState();
                        painting = false;
                    }
                    break;
                case 2:
                    currentMenu = mainMenuItems;
                    break;
            }
        } else if (currentMenu == videoMenu) {
            switch (selectedIndex) {
                case 1:
                    currentMenu = particlesMenu;
                    break;
                case 2:
                    currentMenu = appearanceMenu;
                    break;
                case 3:
                    currentMenu = backgroundMenu;
                    break;
                case 4:
                    currentMenu = optionsMenu;
                    break;
            }
        } else if (currentMenu == volumeMenu) {
            // prev is read before the switch so applyVolume gets both the old and the new level.
            // Rows 1 to 6 set 100 down to 0 in steps of 20, and row 7 changes nothing.
            int prev = GameState.volume;
            switch (selectedIndex) {
                case 1:
                    GameState.volume = 100;
                    currentMenu = optionsMenu;
                    MenuCanvas.applyVolume(prev, GameState.volume);
                    break;
                case 2:
                    GameState.volume = 80;
                    currentMenu = optionsMenu;
                    MenuCanvas.applyVolume(prev, GameState.volume);
                    break;
                case 3:
                    GameState.volume = 60;
                    currentMenu = optionsMenu;
                    MenuCanvas.applyVolume(prev, GameState.volume);
                    break;
                case 4:
                    GameState.volume = 40;
                    currentMenu = optionsMenu;
                    MenuCanvas.applyVolume(prev, GameState.volume);
                    break;
                case 5:
                    GameState.volume = 20;
                    currentMenu = optionsMenu;
                    MenuCanvas.applyVolume(prev, GameState.volume);
                    break;
                case 6:
                    GameState.volume = 0;
                    currentMenu = optionsMenu;
                    MenuCanvas.applyVolume(prev, GameState.volume);
                    break;
                case 7:
                    currentMenu = optionsMenu;
                    break;
            }
        } else if (currentMenu == cameraMenu) {
            switch (selectedIndex) {
                case 1:
                    currentMenu = cameraTypeMenu;
                    break;
                case 2:
                    currentMenu = distanceMenu;
                    break;
                case 3:
                    currentMenu = altitudeMenu;
                    break;
                case 4:
                    currentMenu = optionsMenu;
                    break;
            }
        } else if (currentMenu == particlesMenu) {
            switch (selectedIndex) {
                case 1:
                    // Each choice changes and saves the setting only when it differs. The game
                    // screen's particles are cleared or set up at once to match.
                    if (GameState.particlesOn) {
                        GameState.particlesOn = false;
                        gameScreen.particlesOn = GameState.particlesOn;
                        gameScreen.clearParticles();
                        SaveLoad.saveGameState(2);
                    }
                    currentMenu = videoMenu;
                    break;
                case 2:
                    if (!GameState.particlesOn) {
                        GameState.particlesOn = true;
                        gameScreen.particlesOn = GameState.particlesOn;
                        gameScreen.setupParticles();
                        SaveLoad.saveGameState(2);
                    }
                    currentMenu = videoMenu;
                    break;
                case 3:
                    currentMenu = videoMenu;
                    break;
            }
        } else if (currentMenu == appearanceMenu) {
            switch (selectedIndex) {
                case 1:
                    // The return notice appears only when the value actually changes. Choosing the
                    // current value goes back to videoMenu.
                    currentMenu = GameState.appearance != 0 ? restartWarningMenu : videoMenu;
                    // Assigned after the ternary above, so that the comparison sees the old value;
                    // the save runs either way.
                    GameState.appearance = 0;
                    SaveLoad.saveGameState(2);
                    break;
                case 2:
                    currentMenu = GameState.appearance != 1 ? restartWarningMenu : videoMenu;
                    GameState.appearance = 1;
                    SaveLoad.saveGameState(2);
                    break;
                case 3:
                    currentMenu = GameState.appearance != 2 ? restartWarningMenu : videoMenu;
                    GameState.appearance = 2;
                    SaveLoad.saveGameState(2);
                    break;
                case 4:
                    currentMenu = videoMenu;
                    break;
            }
        } else if (currentMenu == backgroundMenu) {
            switch (selectedIndex) {
                case 1:
                    // Rows 1 to 7 store 0 to 6, row 8 stores 99 and row 9 stores 98; the highlight
                    // code below maps those back to rows 8 and 9.
                    currentMenu = GameState.background != 0 ? restartWarningMenu : videoMenu;
                    GameState.background = 0;
                    SaveLoad.saveGameState(2);
                    break;
                case 2:
                    currentMenu = GameState.background != 1 ? restartWarningMenu : videoMenu;
                    GameState.background = 1;
                    SaveLoad.saveGameState(2);
                    break;
                case 3:
                    currentMenu = GameState.background != 2 ? restartWarningMenu : videoMenu;
                    GameState.background = 2;
                    SaveLoad.saveGameState(2);
                    break;
                case 4:
                    currentMenu = GameState.background != 3 ? restartWarningMenu : videoMenu;
                    GameState.background = 3;
                    SaveLoad.saveGameState(2);
                    break;
                case 5:
                    currentMenu = GameState.background != 4 ? restartWarningMenu : videoMenu;
                    GameState.background = 4;
                    SaveLoad.saveGameState(2);
                    break;
                case 6:
                    currentMenu = GameState.background != 5 ? restartWarningMenu : videoMenu;
                    GameState.background = 5;
                    SaveLoad.saveGameState(2);
                    break;
                case 7:
                    currentMenu = GameState.background != 6 ? restartWarningMenu : videoMenu;
                    GameState.background = 6;
                    SaveLoad.saveGameState(2);
                    break;
                case 8:
                    currentMenu = GameState.background != 99 ? restartWarningMenu : videoMenu;
                    GameState.background = 99;
                    SaveLoad.saveGameState(2);
                    break;
                case 9:
                    currentMenu = GameState.background != 98 ? restartWarningMenu : videoMenu;
                    GameState.background = 98;
                    SaveLoad.saveGameState(2);
                    break;
                case 10:
                    currentMenu = videoMenu;
                    break;
            }
        } else if (currentMenu == cameraTypeMenu) {
            switch (selectedIndex) {
                case 1:
                    // Only the GameState value changes here, and this branch makes no save. The
                    // game screen takes the value on resume when it differs from
                    // cameraWasInteractive.
                    GameState.interactiveCamera = true;
                    currentMenu = cameraMenu;
                    break;
                case 2:
                    GameState.interactiveCamera = false;
                    currentMenu = cameraMenu;
                    break;
                case 3:
                    currentMenu = cameraMenu;
                    break;
            }
        } else if (currentMenu == distanceMenu) {
            switch (selectedIndex) {
                case 1:
                    // Rows 1 to 5 store 275 down to 175 in steps of 25; on resume the value
                    // becomes gameScreen.targetZoom.
                    GameState.cameraDistance = 275;
                    SaveLoad.saveGameState(2);
                    currentMenu = cameraMenu;
                    break;
                case 2:
                    GameState.cameraDistance = 250;
                    SaveLoad.saveGameState(2);
                    currentMenu = cameraMenu;
                    break;
                case 3:
                    GameState.cameraDistance = 225;
                    SaveLoad.saveGameState(2);
                    currentMenu = cameraMenu;
                    break;
                case 4:
                    GameState.cameraDistance = 200;
                    SaveLoad.saveGameState(2);
                    currentMenu = cameraMenu;
                    break;
                case 5:
                    GameState.cameraDistance = 175;
                    SaveLoad.saveGameState(2);
                    currentMenu = cameraMenu;
                    break;
                case 6:
                    currentMenu = cameraMenu;
                    break;
            }
        } else if (currentMenu == altitudeMenu) {
            switch (selectedIndex) {
                case 1:
                    // Rows 1 to 5 store 0 down to -60 in steps of 15; on resume the value becomes
                    // gameScreen.targetTilt.
                    GameState.cameraAltitude = 0;
                    SaveLoad.saveGameState(2);
                    currentMenu = cameraMenu;
                    break;
                case 2:
                    GameState.cameraAltitude = -15;
                    SaveLoad.saveGameState(2);
                    currentMenu = cameraMenu;
                    break;
                case 3:
                    GameState.cameraAltitude = -30;
                    SaveLoad.saveGameState(2);
                    currentMenu = cameraMenu;
                    break;
                case 4:
                    GameState.cameraAltitude = -45;
                    SaveLoad.saveGameState(2);
                    currentMenu = cameraMenu;
                    break;
                case 5:
                    GameState.cameraAltitude = -60;
                    SaveLoad.saveGameState(2);
                    currentMenu = cameraMenu;
                    break;
                case 6:
                    currentMenu = cameraMenu;
                    break;
            }
        } else if (currentMenu == restartWarningMenu) {
            switch (selectedIndex) {
                // The notice has a single choice. keyPressed ignores the left soft key here, so
                // only this row leaves it.
                case 1:
                    currentMenu = videoMenu;
                    break;
            }
        } else if (currentMenu == rewriteMenu) {
            switch (selectedIndex) {
                case 1:
                    // Overwrite makes the same save as main menu row 2 does for a game not saved
                    // before.
                    SaveLoad.saveScores(3, false, gameScreen.moveCount, gameScreen.arrowDirection,
                        gameScreen.worldIndex + 1, gameScreen.levelIndex + 1, gameScreen.piecePositions);
                    GameState.gameSaved = true;
                    SaveLoad.saveGameState(2);
                    saved = true;
                    currentMenu = savedMenu;
                    break;
                case 2:
                    currentMenu = mainMenuItems;
                    break;
            }
        } else if (currentMenu == savedMenu) {
            switch (selectedIndex) {
                case 1:
                    currentMenu = mainMenuItems;
                    break;
            }
        } else if (currentMenu == saveErrorMenu) {
            switch (selectedIndex) {
                case 1:
                    currentMenu = mainMenuItems;
                    break;
            }
        } else if (currentMenu == howToPlayMenu || currentMenu == masterHowToPlayMenu || currentMenu == unlockMasterMenu) {
            // Any choice on the help screens returns to the game the same way resume does on the
            // main menu.
            Logix3D.display.setCurrent(gameScreen);
            gameScreen.ready = true;
            gameScreen.exiting = false;
            gameScreen.startTime = System.currentTimeMillis();
            if (GameState.interactiveCamera != cameraWasInteractive) {
                gameScreen.interactiveCamera = GameState.interactiveCamera;
                gameScreen.targetSpin = 0.0f;
                gameScreen.facing = 1;
            }
            gameScreen.targetZoom = GameState.cameraDistance;
            gameScreen.targetTilt = GameState.cameraAltitude;
            stopThread();
            resetState();
            painting = false;
        }

        // Every screen opens at its first choice with its text scrolled to the top. Clearing
        // wrappedLines makes paint wrap the new screen's body text.
        selectedIndex = 1;
        scrollOffset = 0;
        wrappedLines = null;

		// Set label text
		if (currentMenu == mainMenuItems) {
			LabelOverlay.setLabels(currentMenu[0], GameStrings.resumeLabel, GameStrings.selectMenuLabel);
		} else {
			LabelOverlay.setLabels(currentMenu[0], GameStrings.returnLabel, GameStrings.selectMenuLabel);
		}
		LabelOverlay.layoutTargets();

        // Set highlight index based on current submenu and setting
        if (currentMenu == particlesMenu) {
            // Each value is the row that chooses the current setting: particles on is row 2 and
            // off is row 1.
            highlightedIndex = GameState.particlesOn ? 2 : 1;
        } else if (currentMenu == appearanceMenu) {
            highlightedIndex = GameState.appearance + 1;
        } else if (currentMenu == backgroundMenu) {
            // 98 and 99 are the values stored by rows 9 and 8, and 0 to 6 map to rows 1 to 7.
            if (GameState.background == 98) {
                highlightedIndex = 9;
            } else if (GameState.background == 99) {
                highlightedIndex = 8;
            } else {
                highlightedIndex = GameState.background + 1;
            }
        } else if (currentMenu == volumeMenu) {
            // Each highlight formula returns the selectedIndex that sets the current value. For
            // volume, 100 gives 6 - 5 = 1 and 0 gives 6, matching cases 1..6 above.
            highlightedIndex = 6 - GameState.volume / 20;
        } else if (currentMenu == cameraTypeMenu) {
            highlightedIndex = GameState.interactiveCamera ? 1 : 2;
        } else if (currentMenu == distanceMenu) {
            // 275 gives 5 - 100 / 25 = 1 and 175 gives 5, matching the rows of the distance
            // branch.
            highlightedIndex = 5 - (GameState.cameraDistance - 175) / 25;
        } else if (currentMenu == altitudeMenu) {
            // 0 gives row 1 and -60 gives 60 / 15 + 1 = 5.
            highlightedIndex = GameState.cameraAltitude / (-15) + 1;
        } else {
            // -1 points at the title entry, which the row loop does not draw, so no row is
            // highlighted.
            highlightedIndex = -1;
        }
    }

    /**
     * Adds Font.charWidth for each character. Callers pass a word plus a trailing space, so each
     * measured width includes the gap before the next word.
     */
    private static int charsWidth(String ch, Font fnt) {
        int w = 0;
        for (int cr = 0, lnTh = ch.length(); cr < lnTh; cr++) w += fnt.charWidth(ch.charAt(cr));
        return w;
    }

    // --- Key and pointer handling ---

    public final void keyPressed(int k) {
		// The left soft key picks a row and activates it. On the main menu it picks row 1
		// (resume). Elsewhere it picks the last row. It is ignored on restartWarningMenu, so that notice
		// can only be confirmed.
		if (k == -6 || k == softKeyLeftCode || k == Canvas.KEY_STAR) {
			if (currentMenu != restartWarningMenu) {
				if (currentMenu == mainMenuItems) {
					selectedIndex = 1;
				} else {
					// length - 2 is the last row: with six entries it is row 4, which shows entry
					// 5.
					selectedIndex = currentMenu.length - 2;
				}
				activateItem();
			}
		} else if (k == -7 || k == softKeyRightCode || k == Canvas.KEY_POUND) {
			// The right soft key or # activates the row currently selected.
			activateItem();
		} else {
			// getGameAction maps device keys to UP, DOWN and FIRE, so direction keys work as well
			// as the number keys and stored codes.
			int action = getGameAction(k);
			if (k == Canvas.KEY_NUM2 || k == key2Code || action == UP || k == upKeyCode) {
				// Menus with body text scroll instead of moving the selection. rewriteMenu and
				// exitConfirmMenu have both text and choices, so they keep moving the selection.
				if (currentMenu[1] != "" && currentMenu != rewriteMenu && currentMenu != exitConfirmMenu) {
					// Scrolling up stops at offset 0.
					scrollOffset = scrollOffset > 0 ? scrollOffset - 1 : scrollOffset;
				} else {
					// Selection wraps: with six entries, moving up from row 1 goes to row 4.
					if (selectedIndex > 1) {
						selectedIndex--;
					} else if (selectedIndex <= 1) {
						selectedIndex = currentMenu.length - 2;
					}
				}
			} else if (k == Canvas.KEY_NUM8 || k == key8Code || action == DOWN || k == downKeyCode) {
				if (currentMenu[1] != "" && currentMenu != rewriteMenu && currentMenu != exitConfirmMenu) {
					// wrappedLines is null until paint wraps the text of a newly opened screen.
					scrollOffset = wrappedLines != null && scrollOffset < wrappedLines.length - 1 ? scrollOffset + 1 : scrollOffset;
				} else {
					// Moving down from the last row, length - 2, wraps to row 1.
					if (selectedIndex < currentMenu.length - 2) {
						selectedIndex++;
					} else if (selectedIndex >= currentMenu.length - 2) {
						selectedIndex = 1;
					}
				}
			} else if (k == Canvas.KEY_NUM5 || k == fireKeyCode || action == Canvas.FIRE || k == key5Code) {
				// Number 5, the fire key, or a tap released by pointerReleased activates the
				// selection.
				activateItem();
			}
		}
    }

	/**
	 * Maps a touch to key presses in a fixed order: the soft key label strip at the bottom, then
	 * the bottom corners, then the four on-screen arrows. Only a touch that hit none of them is
	 * kept for pointerReleased.
	 */
	public final void pointerPressed(int x, int y) {
		boolean labelHit = false;
		// Touchscreen soft key labels
		if (y > screenHeight - (LabelOverlay.smallLineHeight * 3 / 2)) {
			if (x > LabelOverlay.leftX) {
				keyPressed(softKeyRightCode);
				labelHit = true;
			}
			if (x < LabelOverlay.rightX) {
				keyPressed(softKeyLeftCode);
				labelHit = true;
			}
		}
		if (!labelHit) {
		// Outside the label strip, squares of twice Arrows.unitSize in the bottom corners act as
		// the right soft key and as the key code of '7'.
		if (y > screenHeight - (Arrows.unitSize << 1)) {
			if (x > screenWidth - (Arrows.unitSize << 1)) {
				keyPressed(softKeyRightCode);
				labelHit = true;
			} else if (x < (Arrows.unitSize << 1)) {
				keyPressed((int) '7');
				labelHit = true;
			}
		}
		// Arrows
		if (Math.abs(x - (screenWidth >> 1)) <= Arrows.unitSize << 1) {
			if (y < Arrows.unitSize << 2) {
				keyPressed(50);
				Arrows.tappedArrow = 0;
				// frameCount 10 starts the shrinking highlight circle that paint draws around the
				// tapped arrow.
				Arrows.frameCount = 10;
				labelHit = true;
			} else if (y >= screenHeight - (Arrows.unitSize << 2)) {
				keyPressed(56);
				Arrows.tappedArrow = 1;
				Arrows.frameCount = 10;
				labelHit = true;
			}
		}
		// The left and right arrows send 52 and 54, the codes of '4' and '6', and start the same
		// highlight.
		if (Math.abs(y - (screenHeight >> 1)) <= Arrows.unitSize << 1) {
			if (x < Arrows.unitSize << 2) {
				keyPressed(52);
				Arrows.tappedArrow = 2;
				Arrows.frameCount = 10;
				labelHit = true;
			} else if (x >= screenWidth - (Arrows.unitSize << 2)) {
				keyPressed(54);
				Arrows.tappedArrow = 3;
				Arrows.frameCount = 10;
				labelHit = true;
			}
		}
		}
		// After a control tap, -5 stores a point off the screen, so the release is compared
		// against it instead of a real press position.
		if (!labelHit) {
			pointerDownX = x;
			pointerDownY = y;
		} else {
			pointerDownX = -5;
			pointerDownY = -5;
		}
	}

	public final void pointerReleased(int x, int y) {
		// A release within unitSize of the press on both axes counts as a tap on the selection.
		// With unitSize 10, a press at (100, 150) and release at (106, 144) sends 53, the code of
		// '5', which keyPressed treats as fire; a release at (115, 150) does not.
		boolean center = Math.abs(x - pointerDownX) <= Arrows.unitSize
			&& Math.abs(y - pointerDownY) <= Arrows.unitSize;
		if (center) {
			keyPressed(53);
		}
		// Reset so each press is matched with one release only.
		pointerDownX = -5;
		pointerDownY = -5;
	}

    /**
     * MIDP calls showNotify when this canvas becomes visible, so Logix3D.resumeGame runs each time
     * the menu appears.
     */
    public final void showNotify() {
        Logix3D.resumeGame();
    }

    /**
     * MIDP also calls hideNotify when another Displayable is made current, so Logix3D.pauseGame
     * runs on each exit path in activateItem as well as on outside interruptions.
     */
    public final void hideNotify() {
        Logix3D.pauseGame();
    }
}
