/*
 * Plays the opening animation in M3G and then hands over to the menu. start loads a World and
 * moves its active camera into two nested groups that are rotated each frame. It also drops one
 * cube for each non-zero layout cell from height 100, and each cube bounces up to 12 times. A
 * worker thread updates the scene, requests a repaint and waits for paint, aiming at 40 ms per
 * frame. Once every cube is below -200, or on a key or a tap near the bottom edge, openNextScreen
 * shows a MenuCanvas and drops the scene.
 */
package src;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Fog;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;

public final class IntroCanvas extends Canvas implements Runnable {
  
  private boolean running = false;
  private Thread thread = null;
  /**
   * run sets this and busy-waits until paint or openNextScreen clears it, so updates never outrun
   * drawing.
   */
  private boolean paintPending = true;
  private Graphics3D graphics3D = null;
  private World world = null;
  private Mesh cubeMesh = null;
  private Mesh[] cubes = null;
  private Group spinGroup = null;
  private Group tiltGroup = null;
  private Group rootGroup = null;
  private Camera camera = null;
  private short state = 0;
  /**
   * The camera moves 3 units per frame toward -x until it reaches -350, which takes 84 frames from
   * -100. cameraStep then stays 3, so the camera heads back toward +x with no further turn.
   */
  private int cameraX = -100;
  private int cameraStep = -3;

  int screenWidth, screenHeight;
  
  private int cubeCount = 0;
  // 4 columns of 17 cells; 1 = black cube, 2 = red cube
  private int[] layout = {
      1, 0, 0, 0, 2, 2, 0, 0,
      0, 1, 1, 0, 2, 0, 1, 0,
      1, 1, 0, 0, 2, 0, 0, 2,
      0, 1, 0, 0, 0, 0, 0, 0,
      1, 0, 1, 0, 0, 2, 0, 0,
      2, 0, 1, 0, 1, 0, 1, 0,
      0, 1, 0, 1, 1, 0, 0, 2,
      2, 0, 0, 0, 1, 1, 0, 1,
      0, 1, 0, 1
    };
  
  private float[] xs = null;
  private float[] ys = null;
  private float[] zs = null;
  private float[] velocities = null;
  private float[] accelerations = null;
  private int[] bounces = null; 

  private Random random = null;
  
  public IntroCanvas() {
    setFullScreenMode(true);    
    introPending = true;
  }
  /**
   * Keeps the first World among the loaded objects, or an empty World on a load error. The object
   * with user ID 2 is then cast to Light and made ambient.
   */
  private void loadWorld() {
    try {
      Object3D[] objects = Loader.load("/res/kostky.3");
      int length = objects.length;
      for (int i = 0; i < length; i++) {
        if (objects[i] instanceof World) {
          world = (World) objects[i];
          break;
        }
      }
    } catch (Exception e) {
      world = new World();
      System.out.println("Intro 1:");   
    }
    Light light = (Light) world.find(2);
    light.setMode(Light.AMBIENT);
  }
  private static long lagTime = 0;
  /**
   * The camera leaves the world first because an M3G node has one parent. Rotating spinGroup and
   * tiltGroup then swings it about their origin.
   */
  private void setupScene() {
    cubeMesh = CubeMesh.createCube(true);
    spinGroup = new Group();
    tiltGroup = new Group();
    rootGroup = new Group();

    world.removeChild(camera);
    spinGroup.addChild(camera);

    tiltGroup.addChild(spinGroup);
    rootGroup.addChild(tiltGroup);

    world.addChild(rootGroup);

    rootGroup.setOrientation(180, 0, 0, 1);
  }
  /**
   * Counts the filled cells to size the parallel arrays, then creates cubes in layout order, so
   * cube k is the k-th non-zero cell. It needs world and random, which start sets up.
   */
  private void createCubes() {
    int cubeIndex = 0;
    int length = layout.length;
    for (int i = 0; i < length; i++) {
      if (layout[i] == 1 || layout[i] == 2) {
        cubeCount++;
      }
    }
    cubes = new Mesh[cubeCount];
    xs = new float[cubeCount];
    ys = new float[cubeCount];
    zs = new float[cubeCount];
    velocities = new float[cubeCount];
    accelerations = new float[cubeCount];
    bounces = new int[cubeCount];
    for (int i = 0; i < length; i++) {
      if (layout[i] == 1) {
        createCube(cubeIndex, 0x000000, i);
        cubeIndex++;
      } else if (layout[i] == 2) {
        createCube(cubeIndex, 0xFF0000, i);
        cubeIndex++;
      }
    }
  }
  private void createCube(int ind, int color, int i) {
    cubes[ind] = (Mesh) cubeMesh.duplicate();
    // Cell i lies in column i / 17 and row i % 17, giving x 15, 5, -5 or -15 and y from 80 down to
    // -80; for example, i = 20 gives x 5 and y 50.
    xs[ind] = -10 * (i / 17) + 15;
    ys[ind] = -10 * (i - (i / 17) * 17) + 80;
    zs[ind] = 100;
    // Between 0.50 and 0.99, so the cubes fall at different rates.
    accelerations[ind] = 0.5f + random.nextInt(50) / 100f;
    bounces[ind] = 0;
    cubes[ind].setTranslation(xs[ind], ys[ind], zs[ind]);
    // One Appearance, whose only setting is a Fog of the cube colour, is shared by all six submesh
    // slots.
    Appearance a = new Appearance();
    Fog fog = new Fog();
    fog.setColor(color);
    a.setFog(fog);

    cubes[ind].setAppearance(0, a);
    cubes[ind].setAppearance(1, a);
    cubes[ind].setAppearance(2, a);
    cubes[ind].setAppearance(3, a);
    cubes[ind].setAppearance(4, a);
    cubes[ind].setAppearance(5, a);
    world.addChild(cubes[ind]);
  }
  private static boolean introPending = false;
  /**
   * The perspective is reapplied when the width changes, which keeps the aspect ratio current;
   * releaseTarget runs in finally even when render throws.
   */
  protected final void paint(Graphics g) {
    if (screenWidth != getWidth()) {
      screenWidth = getWidth();
      screenHeight = getHeight();
      camera.setPerspective(40.0f, (float) getWidth() / (float) getHeight(), 9.0f, 5000.0f);
    }
    graphics3D = Graphics3D.getInstance();
    try {
      graphics3D.bindTarget(g, true, 0);
      graphics3D.render(world);
    } catch (Exception e) {
      System.out.println("1: " + e);
    } finally {
      if (graphics3D != null) {
        graphics3D.releaseTarget();
      }
    }
    g.setColor(0, 0, 0);
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    g.drawString(">>>", screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
    paintPending = false;
  }
  public final void start() {
    random = new Random();
    loadWorld();
    camera = world.getActiveCamera();
    camera.setPerspective(40.0f, (float) getWidth() / (float) getHeight(), 9.0f, 5000.0f);
    camera.setTranslation(-500, 0, 0);
    setupScene();
    createCubes();
    Background background = new Background();
    background.setColor(0xFFFFFF);
    world.setBackground(background);   
    thread = new Thread(this);
    running = true;
    thread.start();
  }
  /**
   * A frame under 40 ms sleeps out the rest. Time past 50 ms adds to lagTime, and when lagTime
   * goes above 50 an extra update runs without waiting for paint. With 70 ms frames lagTime goes
   * 20, 40, 60, so every third frame catches up.
   */
  public final void run() {
    long startTime;
    while (running) {
      startTime = System.currentTimeMillis();
      // Set before updateCubes, so that openNextScreen, like paint, can clear it.
      paintPending = true;
      try {
        // Game logic
        updateCubes();
        rotateScene();
        // Redraw the canvas, when possible.
        repaint();
      } catch (Exception e) {
        System.out.println("intro run 1: " + e);
      }
      while (paintPending) {
        try {
          Thread.sleep(1);
        } catch (Exception e) {
        }
      }
      long endTime = System.currentTimeMillis();
      long delta = endTime - startTime;
      if (delta < 40) {
        try {
          Thread.sleep(40 - delta);
        } catch (Exception e) {
        }
      } else if (delta > 50) {
        lagTime += (delta - 50);
        if (lagTime < 0) {
          lagTime = 0;
        }
        if (lagTime > 50) {
          lagTime = 0;
          try {
            // Game logic
            updateCubes();
            rotateScene();
            // Redraw the canvas, when possible.
            repaint();
          } catch (Exception e) {
            System.out.println("intro run 1.5: " + e);
          }
        }
      }
    }
  }
  public final void pointerPressed(int x, int y) {  
    // Only taps right of the first quarter of the width and within two bold line heights of the
    // bottom skip the intro; this is where paint draws the ">>>" mark.
    if (x > screenWidth / 4 && y > screenHeight - (LabelOverlay.boldLineHeight << 1)) {
      openNextScreen();
    }
  }
  private void updateCubes() {
    // The first call after construction runs SdkLauncher.start instead of the physics. A non-zero
    // result exits the app and zero puts this canvas back; introPending is cleared even after an
    // error, so this happens once.
    if (introPending && Arrows.enabled) {
      try {
        byte retVal;
        retVal = SdkLauncher.start(Logix3D.midlet);
        System.out.println("retVal = " + retVal);
        if (retVal != 0) {
          Logix3D.exitApp();
        } else {
          Display.getDisplay(Logix3D.midlet).setCurrent(this);
        }
      } catch (Throwable ex) {
        System.out.println("Error in IASDK.start "+ex);
      }
      introPending = false;
      return;
    }
    state = 0;
    for (int i = 0; i < cubeCount; i++) {
      // A cube at or below 0 that is moving down bounces with its speed divided by 1.5, so -6
      // becomes 4. After 12 bounces it falls through.
      if (zs[i] <= 0 && velocities[i] < 0 && bounces[i] < 12) {
        velocities[i] = (float) (velocities[i] / -1.5f);
        bounces[i]++;
      }
      zs[i] += velocities[i];
      velocities[i] -= accelerations[i];
      cubes[i].setTranslation(xs[i], ys[i], zs[i]);
      // Any cube at or above -200 sets 1, and no later cube can turn that into 2, so 2 survives
      // only when all cubes are below -200.
      if (zs[i] >= -200) {
        state = 1;
      } else {
        if (state == 0) {
          state = 2;
        }
      }
    }
    if (state == 2) {
      openNextScreen();
    }
  }
  private void rotateScene() {
    if (spinGroup != null && tiltGroup != null && camera != null) {
      if (cameraX <= -350) {
        cameraStep = 3;
      }
      spinGroup.preRotate(-2, 0, 0, 1);
      tiltGroup.preRotate(-1, 0, 1, 0);
      cameraX += cameraStep;
      camera.setTranslation(cameraX, 0, 0);
    }
  }
  private synchronized void openNextScreen() {
    // The key thread and run() may both get here; only the first call opens the menu.
    if (!running) {
      return;
    }
    MenuCanvas mc = new MenuCanvas();
    Logix3D.display.setCurrent(mc);
    mc.startGame(getWidth(), getHeight());
    // A language of -1 shows the language menu; any other value is used as the language, followed
    // by the sound question.
    if (GameState.language == -1) {
      mc.currentMenu = mc.languageMenu;
    } else {
      GameStrings.setLanguage(GameState.language);
      mc.currentMenu = mc.soundQuestionMenu;
    }
    mc.buildRing();
    mc.refreshMenu();
    // Each menu item starts at a depth of 110 to 159 with a speed of 1.00 to 1.24.
    for (int i = 0; i < mc.itemCount; i++) {
      mc.ballDepth[i] = 110 + (random.nextInt(50));
      mc.ballStates[i] = 0;
      mc.ballSpeed[i] = (random.nextInt(25) / 100f) + 1.0f;
    }
    // Ending the loop and dropping the scene lets the 3D data be collected. Clearing paintPending
    // frees run if it is waiting for a paint.
    running = false;
    running = false;
    thread = null;
    graphics3D = null;
    world = null;
    cubeMesh = null;
    cubes = null;
    spinGroup = null;
    tiltGroup = null;
    rootGroup = null;
    camera = null;
    state = 0;
    cameraX = -100;
    cameraStep = -3;
    layout = null;
    xs = null;
    ys = null;
    zs = null;
    velocities = null;
    accelerations = null;
    bounces = null;
    random = null;
    System.gc();
    paintPending = false;
  }
  protected final void keyPressed(int keyCode) {
    // Codes -7 and -5 and the 5 key open the menu at once. Other codes, except -6, do so when they
    // map to FIRE.
    if (keyCode == -7 || keyCode == Canvas.KEY_NUM5 || keyCode == -5) {
      openNextScreen();
    } else if (keyCode != -6 && keyCode != -7) {
      if (getGameAction(keyCode) == FIRE) {
        openNextScreen();
      }
    }
  }
  public final void showNotify() {
    Logix3D.resumeGame();
  }
  public final void hideNotify() {
    Logix3D.pauseGame();
  }
}
