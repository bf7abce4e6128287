package src;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// splash screen that runs through a short series of stages then transitions to the intro

public final class SplashCanvas extends Canvas implements Runnable {

    // thread running the stage loop
    private Thread thread = null;

    // true while the stage loop is active
    private boolean running = false;

    // logo image drawn by paint()
    private static Image logo = null;

    // timestamp of the last stage advance
    private static double lastStepTime;

    // set to true in run() before calling repaint, cleared by paint() to leave the run-loop spin
    private static boolean paintPending = true;

    // screen dimensions stored at init
    private static int screenWidth;
    private static int screenHeight;

    // current stage: 1 shows the logo, 2 switches to the intro canvas
    private static int stage = 0;

    // cheat code system: length of the target code string
    private static int codeLength = "237".length();

    // digits entered so far, as a number
    private static int enteredCode = 0;

    // touch drag start coords; -5 means no drag active
    private int pressX = -5;
    private int pressY = -5;

    public SplashCanvas() {
        // Full-screen mode is set before reading the size, so the stored size is the full-screen
        // area.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();

        // Moves the stage from 0 to 1 and loads the logo before the thread starts, so the first
        // paint already has the image.
        advanceStage();

        // The timer starts after the logo load, so load time does not count toward the first 5
        // seconds.
        lastStepTime = System.currentTimeMillis();
        thread = new Thread(this);
        running = true;
        thread.start();
    }

    // draws the current stage: full-screen color, optional URL text, and the logo image
    protected final void paint(Graphics g) {
        switch (stage) {
            // stage 1: URL label drawn below the logo
            case 1:
                // falls through to set white background
            case 2:
                g.setColor(0xFFFFFF);
                break;
            // stage 3: red background
            case 3:
                g.setColor(0xFF0030);
                break;
        }
        g.fillRect(0, 0, screenWidth, screenHeight);

        // draw the URL text under the logo on stage 1
        switch (stage) {
            case 1:
                g.setColor(0x000000);
                // The text is centred, and its box ends 5 px above the bottom.
                g.drawString("www.developer.example", screenWidth >> 1, screenHeight - 5, Graphics.BOTTOM | Graphics.HCENTER);
                break;
        }

        // draw the logo image
        g.drawImage(logo, screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);

        // clear the spin flag so the run loop can continue
        paintPending = false;
    }

    // moves to the next stage, swapping in the matching logo image at each transition
    private void advanceStage() {
        // Pre-increment: the constructor takes the stage from 0 to 1, and the run loop takes it to
        // 2 after 5 s. Any higher value matches no case and does nothing.
        switch (++stage) {
            // stage 1 start: load the logo
            case 1:
                logo = loadImage("/res/LadTyLogo.p");
                return;
            // stage 2 start: set up the touch arrows when the device has pointer events
            case 2:
                if (hasPointerEvents()) {
                    Arrows.buildArrows(getWidth(), getHeight());
                    Arrows.shown = true;
                } else {
                    Arrows.shown = false;
                }

                // transition to the intro canvas
                IntroCanvas intro = new IntroCanvas();
                // Size is assigned before start() so start can use it.
                intro.screenWidth = getWidth();
                intro.screenHeight = getHeight();
                intro.start();
                Logix3D.display.setCurrent(intro);

                // mark this canvas as done, release image, kill thread, and force gc
                running = false;
                logo = null;
                thread = null;
                System.gc();

                // initialise overlay label geometry for the new screen size
                LabelOverlay.screenWidth = getWidth();
                LabelOverlay.screenHeight = getHeight();
                LabelOverlay.rightEdge = getWidth() + 2;
                // Leaves the spin flag cleared now that this canvas is no longer current. The loop
                // then sees running false and exits.
                paintPending = false;
                System.gc();
        }
    }

    // stage loop: triggers repaint, waits for paint to finish, then advances stage after 5 seconds
    public final void run() {
        while (running) {
            // The flag is set before repaint(), so a paint that runs at once still clears it.
            // Setting it afterwards could leave the spin waiting forever.
            paintPending = true;
            repaint();
            while (paintPending) {
                try {
                    // Sleeps 1 ms per check until paint() runs, so the loop advances at most once
                    // per frame.
                    Thread.sleep(1L);
                } catch (Exception e) { }
            }

            // wait at least 5 seconds per stage before moving on
            if (((double) System.currentTimeMillis() - lastStepTime) >= 5000.0D) {
                lastStepTime = (double) System.currentTimeMillis();
                advanceStage();
            }
        }
    }

    // loads an XOR-obfuscated image from the JAR by path
    public static Image loadImage(String resourcePath) {
        try {
            SaveLoad loader = new SaveLoad(resourcePath);
            Image img = loader.image;
            return img;
        } catch (Exception e) {
            // Any failure, including a missing resource, yields null instead of an exception.
            return null;
        }
    }

    // forwards the show event to Logix3D
    public final void showNotify() {
        Logix3D.resumeGame();
    }

    // forwards the hide event to Logix3D
    public final void hideNotify() {
        Logix3D.pauseGame();
    }

    // accumulates key digits and tests against the target code; key 0 shifts, keys 1-9 append
    public final void keyPressed(int keyCode) {
        // Key codes 48..57 are the keypad digits '0'..'9' (Canvas.KEY_NUM0..KEY_NUM9).
        if (keyCode == 48) {
            enteredCode *= 10;
        }
        if (keyCode == 49) {
            enteredCode = enteredCode * 10 + 1;
        }
        if (keyCode == 50) {
            enteredCode = enteredCode * 10 + 2;
        }
        if (keyCode == 51) {
            enteredCode = enteredCode * 10 + 3;
        }
        if (keyCode == 52) {
            enteredCode = enteredCode * 10 + 4;
        }
        if (keyCode == 53) {
            enteredCode = enteredCode * 10 + 5;
        }
        if (keyCode == 54) {
            enteredCode = enteredCode * 10 + 6;
        }
        if (keyCode == 55) {
            enteredCode = enteredCode * 10 + 7;
        }
        if (keyCode == 56) {
            enteredCode = enteredCode * 10 + 8;
        }
        if (keyCode == 57) {
            enteredCode = enteredCode * 10 + 9;
        }

        // full code entered: clear Arrows.enabled and print confirmation
        if (enteredCode == Integer.parseInt("237")) {
            Arrows.enabled = false;
            System.out.println("UNLOCKED");
            return;
        }

        // reset if the entered prefix doesn't match what we expect
        String prefix;
        // Keeps enteredCode only while it equals the same-length prefix of "237". For example, 2
        // then 3 gives 23, which matches "23" and is kept. 2 then 5 gives 25, which is not 23, so
        // the code resets to 0. A leading '0' leaves 0, which never matches "2".
        if (Integer.parseInt("237".substring(0, Math.min((prefix = Integer.toString(enteredCode)).length(), codeLength))) != enteredCode) {
            enteredCode = 0;
        }
    }

    // records the starting touch position for swipe detection
    public final void pointerPressed(int x, int y) {
        pressX = x;
        pressY = y;
    }

    // on release: translates the swipe vector into a discrete key event to feed keyPressed
    public final void pointerReleased(int x, int y) {
        // -5 means no press was recorded, so a release alone sends no key.
        if (pressX != -5) {
            // horizontal swipe dominates: treat as left/right
            if (Math.abs(x - pressX) > 2 * Math.abs(y - pressY)) {
                if (x < pressX) {
                    keyPressed(52);
                } else {
                    keyPressed(54);
                }
            }
            // vertical swipe dominates: treat as up/down
            else if (2 * Math.abs(x - pressX) < Math.abs(y - pressY)) {
                if (y < pressY) {
                    keyPressed(50);
                } else {
                    keyPressed(56);
                }
            }
            // diagonal swipe: treat as the nearest corner
            else if (y < pressY) {
                // When neither axis wins, the swipe maps to the corner digits 1, 3, 7 and 9. A tap
                // with no movement falls through to '9'.
                keyPressed(x < pressX ? 49 : 51);
            } else {
                keyPressed(x < pressX ? 55 : 57);
            }
        }

        // clear drag state
        pressX = -5;
        pressY = -5;
    }
}
