package src;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.World;

// This canvas displays the game menus. Every menu is shown as a ring of
// labelled cubes rendered with M3G; the help, about and statistics screens
// are drawn as plain wrapped text. The menus are driven by keys and by
// pointer presses and drags.

public final class MenuCanvas extends Canvas implements Runnable {
  // Animation thread.
  private Thread thread = null;
  
  private boolean running = false;
  // True while the animation thread waits for a repaint.
  private boolean ready = true;
  
  /**
   * Screen size in pixels, changed only through onResize.
   */
  private int width;
  private int height;

  private World world = null;
  private Graphics3D graphics3D = null;
  private Background background = new Background();

  private Mesh templateMesh = null;
  private Camera camera = null;
  private Group cameraPivot = null;
  private Group tiltGroup = null;
  private Group ringGroup = null;

  private int bgAngle = 0;
  private int bgTargetAngle = 0;

  /**
   * Each menu holds its title at 0 and its items at 1..length-1, and the last item is also passed
   * to the overlay as a soft key label. Text screens hold the title, the text with '#' line
   * breaks, and the back item. Menus are matched with ==, so two menus must not share one array.
   */
  String[] languageMenu = null;
  String[] soundQuestionMenu = null;
  String[] mainMenu = null;
  private String[] optionsMenu;
  private String[] helpMenu;
  private String[] aboutMenu;
  private String[] statisticsMenu;
  private String[] quitMenu;
  private String[] videoMenu;
  private String[] volumeMenu;
  private String[] cameraMenu;
  private String[] languageSettingsMenu;
  private String[] deleteCareerMenu;
  private String[] resetSettingsMenu;
  private String[] howToPlayMenu;
  private String[] optionsHelpMenu;
  private String[] particlesMenu;
  private String[] appearanceMenu;
  private String[] backgroundMenu;
  private String[] cameraTypeMenu;
  private String[] distanceMenu;
  private String[] altitudeMenu;

  /**
   * null means paint still has to wrap currentMenu[1].
   */
  private String[] textLines = null;
  private int textScroll = 0;

  String[] currentMenu = null;
  /**
   * Always currentMenu.length - 1 after buildRing; it sizes every ball array.
   */
  int itemCount;

  /**
   * Per-ball arrays of length itemCount; ball i shows item i + 1.
   */
  private Mesh[] balls = null;
  private float[] ballX = null;
  private float[] ballY = null;
  float[] ballDepth = null;
  private float[] ballVelocity = null;
  float[] ballSpeed = null; // falling acceleration of each ball
  // A ball is in one of the following four states.
  // 0 = falling in
  // 1 = resting
  // 2 = falling away
  // 3 = asked to leave
  int[] ballStates = null;

  private float spinTarget = 0;
  private float spinAngle = 0;

  private Image grayTile = null;
  private Image redTile = null;

  /**
   * 1-based index into currentMenu, from 1 to itemCount; ball selectedIndex - 1 carries the red
   * tile.
   */
  private int selectedIndex = 1;
  int fallenCount = 0;

  // Camera wobble angles and camera distance.
  private float yawTarget = 0f;
  private float yaw = 0f;
  private float pitchTarget = 0f;
  private float pitch = 0f;
  private float cameraDistance = 150.0f;
  float targetDistance = 150.0f;
  private Random random = null;

  private Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
  private Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  private int largeFontHeight = largeFont.getHeight();
  private int smallFontHeight = smallFont.getHeight();
  private int textTop = largeFontHeight + 10;

  // This is a flag true if career is saved, otherwise false. 
  private boolean hasSave = false;
  // Set once the initial sound question has been answered.
  static boolean settingsChanged = false;
  // Digits entered so far for the first code.
  private String firstInput = "";
  // Digits entered so far for the second code.
  private String secondInput = "";
  // This variable defines the first code by which the aboutMenu
  // menu can be transformed to hiddenAboutItems menu.
  private String firstCode = "549";
  // This variable defines the second code which, entered on the
  // hiddenAboutItems menu, saves the progress.
  private String secondCode = "24328";

  // Arrow size derived from the screen diagonal.
  static int sizeScale = 12;

  /**
   * Milliseconds by which slow frames went over 50, see run.
   */
  private static long lagAccumulator = 0;

  // Pointer position where the current drag started.
  private int pressedX = -5;
  /**
   * -5 on both fields means no drag is in progress.
   */
  private int pressedY = -5;

  // Last pointer press position.
  private int touchX = -5;
  private int touchY = -5;

  // The basic constructor sets the canvas to full screen mode.
  public MenuCanvas() {
    // Sets this Canvas to display in full-screen mode. 
    this.setFullScreenMode(true);
  }
  
  
  /**
   * Drops the scene, tiles and menus so they can be reclaimed after another canvas takes over.
   * Clearing ready lets run leave its wait.
   */
  private void releaseResources() {
    ready = false;
    world = null;
    graphics3D = null;
    templateMesh = null;
    camera = null;
    cameraPivot = null;
    tiltGroup = null;
    ringGroup = null;
    grayTile = null;
    redTile = null;
    languageMenu = null;
    soundQuestionMenu = null;
    mainMenu = null;
    optionsMenu = null;
    helpMenu = null;
    aboutMenu = null;
    statisticsMenu = null;
    quitMenu = null;
    videoMenu = null;
    volumeMenu = null;
    cameraMenu = null;
    languageSettingsMenu = null;
    deleteCareerMenu = null;
    resetSettingsMenu = null;
    howToPlayMenu = null;
    optionsHelpMenu = null;
    particlesMenu = null;
    appearanceMenu = null;
    backgroundMenu = null;
    cameraTypeMenu = null;
    distanceMenu = null;
    altitudeMenu = null;
    currentMenu = null;
    balls = null;
    ballX = null;
    ballY = null;
    ballDepth = null;
    ballVelocity = null;
    ballSpeed = null;
    ballStates = null;
    random = null;
    System.gc();
  }
  
  // The next method initializes the resources and begins the animation.
  // This method takes as input the width and height and initializes the
  // rest of the menu resources.
  public final void startGame(int screenWidth, int screenHeight) {
    // Sets width and height, which everything below uses.
    onResize(screenWidth, screenHeight);

    // A 240 x 320 screen has a 400 pixel diagonal, giving a sizeScale of 11.
    sizeScale = (int) ((float) Math.sqrt(width * width + height * height) / 35.0F);

    // Read before loadMenuStrings, which uses it.
    hasSave = GameState.gameSaved;


    // language -1 means no language has been picked. Only the language menu exists until selectItem
    // calls loadMenuStrings.
    if (GameState.language == -1) {
      languageMenu = new String[]{"", "English", "\u010cesky"};
    } else {
      loadMenuStrings();
    }

    random = new Random();

    LabelOverlay.hideLabels();
    // pointerPressed needs x > leftX and x < rightX, so with these values neither soft key label
    // responds to a press.
    LabelOverlay.topX = -1;
    LabelOverlay.rightX = -1;
    LabelOverlay.leftX = this.width;

    loadWorld("/res/kostky.3");

    // Both tiles are 64 x 64, a power of two as M3G textures require. drawMenuLabel draws each
    // item image onto a copy of one before it is turned into an Image2D.
    grayTile = Image.createImage(64, 64);
    redTile = Image.createImage(64, 64);
    // Draws the frame of the selected tile.
    Graphics graphicsTemp = redTile.getGraphics();
    // Draws a white tile with nine nested frames at insets 0 to 8. The frames darken towards inset
    // 4 from both sides.
    graphicsTemp.setColor(255, 255, 255);
    graphicsTemp.fillRect(0, 0, 64, 64);

    graphicsTemp.setColor(255, 215, 215);
    graphicsTemp.drawRect(0, 0, 63, 63);
    graphicsTemp.drawRect(8, 8, 47, 47);
    graphicsTemp.setColor(255, 175, 175);
    graphicsTemp.drawRect(1, 1, 61, 61);
    graphicsTemp.drawRect(7, 7, 49, 49);
    graphicsTemp.setColor(255, 135, 135);
    graphicsTemp.drawRect(2, 2, 59, 59);
    graphicsTemp.drawRect(6, 6, 51, 51);
    graphicsTemp.setColor(255, 95, 95);
    graphicsTemp.drawRect(3, 3, 57, 57);
    graphicsTemp.drawRect(5, 5, 53, 53);
    graphicsTemp.setColor(255, 55, 55);
    graphicsTemp.drawRect(4, 4, 55, 55);

    // The same frame in grays, for items that are not selected.
    graphicsTemp = grayTile.getGraphics();
    graphicsTemp.setColor(255, 255, 255);
    graphicsTemp.fillRect(0, 0, 64, 64);
    graphicsTemp.setColor(215, 215, 215);
    graphicsTemp.drawRect(0, 0, 63, 63);
    graphicsTemp.drawRect(8, 8, 47, 47);
    graphicsTemp.setColor(175, 175, 175);
    graphicsTemp.drawRect(1, 1, 61, 61);
    graphicsTemp.drawRect(7, 7, 49, 49);
    graphicsTemp.setColor(135, 135, 135);
    graphicsTemp.drawRect(2, 2, 59, 59);
    graphicsTemp.drawRect(6, 6, 51, 51);
    graphicsTemp.setColor(95, 95, 95);
    graphicsTemp.drawRect(3, 3, 57, 57);
    graphicsTemp.drawRect(5, 5, 53, 53);
    graphicsTemp.setColor(55, 55, 55);
    graphicsTemp.drawRect(4, 4, 55, 55);

    camera = world.getActiveCamera();
    float v = (float) width / height;

    // Widens the field of view on portrait screens.
    int perspectiveSize = 70;
    // Portrait screens get a wider view. At 240 x 320 the ratio is 0.75, giving 70 + 20 = 90 and a
    // field of view of 60 degrees. Landscape screens stay at about 46.7 degrees.
    if (v < 1f) {
      perspectiveSize += ((int) ((1 - v) * 80));
    }
    camera.setPerspective(perspectiveSize / 1.5f, (float) width / height, 25.0f, 5000);

    // Then we detach the camera, create a pair of group objects to
    // operate the camera, attach the camera to them, and finally attach
    // the group object chain to the World.
    world.removeChild(camera);
    // Starts at 150, the initial cameraDistance, which update then eases towards targetDistance.
    camera.setTranslation(0.0f, 0.0f, 150.0f);
    camera.setOrientation(-90f, 0, 0, 1f);
    cameraPivot = new Group();
    tiltGroup = new Group();
    cameraPivot.addChild(camera);
    // The chain is world, tiltGroup, cameraPivot, camera. update turns the outer group about z for
    // pitch and the pivot about y for yaw.
    tiltGroup.addChild(cameraPivot);
    world.addChild(tiltGroup);
    tiltGroup.setTranslation(0.0f, 0.0f, -7.5f);

    // Finally sets the background for the scene.
    setupBackground();

    // The mesh with user ID 9 is taken out of the loaded world, and the ring is built from a cube
    // made by CubeMesh instead.
    templateMesh = (Mesh) world.find(9);
    world.removeChild(templateMesh);
    templateMesh = CubeMesh.createCube(false);

    // We also create a group to store the ring of items and
    // attach it to the world.
    ringGroup = new Group();
    world.addChild(ringGroup);

    currentMenu = GameState.language == -1 ? languageMenu : soundQuestionMenu;

    // Starts the animation thread.
    thread = new Thread(this);
    // running must be true before start, otherwise run returns at once.
    running = true;
    thread.start();
  }

  private void onResize(int w, int h) {
    // The overlay takes the canvas size, while the fields take the arguments.
    LabelOverlay.setScreenSize(this.getWidth(), this.getHeight());
    width = w;
    height = h;

    // Before startGame has built the scene there is no camera, so only the size is stored.
    if (camera != null) {
      float v = (float) width / height;

      // Widens the field of view on portrait screens.
      int perspectiveSize = 70;
      if (v < 1f) {
        perspectiveSize += ((int) ((1 - v) * 80));
      }
      camera.setPerspective(perspectiveSize / 1.5f, (float) width / height, 25.0f, 5000);
    }
  }

  /**
   * Only signals the loop; the thread ends after finishing its current frame.
   */
  private void stopThread() {
    running = false;
    thread = null;
  }

  // Run method
  public final void run() {
    // Frames last at least 40 ms each, and slow frames are made up with extra updates.
    long dTime;

    while (running) {
      dTime = System.currentTimeMillis();
      // paint clears ready at its end.
      ready = true;
      repaint();

      // Waits until the repaint has been done.
      while (ready) {
        try {
          Thread.sleep(1L);
        } catch (Exception e) {
        }
      }

      // Updates the animation.
      update();

      // dTime is the time spent on this frame.
      dTime = System.currentTimeMillis() - dTime;
      // If dTime is less than 40 ms value, then the thread sleeps
      // for the value remaining from 40.
      if (dTime < 40) {
        try {
          Thread.sleep(40 - dTime);
        } catch (Exception e) {
        }
      } else if (dTime > 50) {
        // Slow frames add up and an extra update is done to catch up.
        lagAccumulator += dTime - 50;
        if (lagAccumulator < 0) {
          lagAccumulator = 0;
        }
        if (lagAccumulator > 50) {
          lagAccumulator = 0;
          update();
        }
      }
    }
  }

  private void update() {
    // Counts down the fading circle started by a press on an arrow.
    if (Arrows.frameCount != 0) {
      Arrows.frameCount--;
    }
    try {
      // Reading the last ball throws while no ring exists, and the catch below absorbs it.
      if (balls[itemCount - 1] != null) {
        // Turns the ring smoothly towards the selected item.
        if (Math.abs(spinTarget - spinAngle) > 0.01f) {
          // Closes a third of the gap each frame and stops once within 0.01 degrees.
          spinAngle += (spinTarget - spinAngle) / 3f;
        }
        ringGroup.setOrientation(spinAngle, 0f, 0f, 1f);

        // Stays true only if every ball has fallen below -200.
        boolean layoutChangeFinished = true;
        for (int i = 0; i < itemCount; i++) {
          // Counter-rotates each cube by the ring angle, so its labelled face keeps the same world
          // orientation of -90 degrees while the ring spins.
          balls[i].setOrientation(-spinAngle - 90f, 0f, 0f, 1f);

          // A ball reaching depth 0 while moving down either bounces or settles.
          if (ballDepth[i] <= 0 && ballVelocity[i] < 0) {
            if (ballStates[i] == 0 || ballStates[i] == 3) {
              // A fast ball bounces, a slow one comes to rest or, when asked to leave, falls away.
              if (ballVelocity[i] < -1.0f) {
                // Reverses and damps the speed, so -3.5 becomes 2.0.
                ballVelocity[i] /= -1.75f;
                if (ballStates[i] == 3) {
                  ballStates[i] = 2;
                } else {
                  // Counts the bounces of balls falling in; once bounces outnumber the items, the
                  // camera is pulled in to 80.
                  fallenCount++;
                }
              } else if (ballStates[i] == 3) {
                ballStates[i] = 2;
              } else {
                ballStates[i] = 1;
              }
            }
          }
         
          if (fallenCount > itemCount) {
            targetDistance = 80;
          }

         
          // Moving balls gain ballSpeed downward each frame, 1.00 to 1.24 depending on the ball,
          // while resting balls are held still.
          if (ballStates[i] == 0 || ballStates[i] == 2 || ballStates[i] == 3) {
            ballVelocity[i] -= ballSpeed[i];
          } else {
            ballVelocity[i] = 0;
          }

          if (ballDepth[i] >= -200.0f) {
            layoutChangeFinished = false;
          }

          ballDepth[i] += ballVelocity[i];
          balls[i].setTranslation(ballX[i], ballY[i], ballDepth[i]);
        }

        int set = 0;
        for (int i = 0; i < itemCount; i++) {

          if (ballStates[i] == 2) { 
            for (set = 0; set < itemCount; set++) {
              // Once any ball falls away the rest follow. Balls not asked to leave join at once,
              // and balls in state 3 join when that ball has dropped below depth -10.
              if (ballStates[set] != 3 || ballDepth[i] < -10) {
                ballStates[set] = 2;  // falls away
              }
            }
          }
        }
        // The choice is applied only after every ball is below depth -200. Text screens are
        // excluded so that they stay up until a key leaves them.
        if (layoutChangeFinished && currentMenu != howToPlayMenu && currentMenu != optionsHelpMenu && currentMenu != aboutMenu && currentMenu != statisticsMenu) {
          selectItem();
          buildRing();
        }
      }
    } catch (Exception e) {
      System.out.println("Menu A: " + e);
    }

    try {
      // First make sure we have initialized the camera.
      if (cameraPivot != null) {

        // Then we adjust the camera orientation and position.
        // Performs the smoothing of the camera movement.
        yaw += (yawTarget - yaw) / 20f;
        pitch += (pitchTarget - pitch) / 20f;
        cameraDistance += (targetDistance - cameraDistance) / 8f;


        // Picks a new random target once the current one is nearly reached.
        if (Math.abs(yaw - yawTarget) <= 10.0f) {
          // yawTarget lies between -74 and -30 degrees.
          yawTarget = 0 - 30 - random.nextInt(45);
        }
        if (Math.abs(pitch - pitchTarget) <= 10.0f) {
          // The % keeps the sign, so pitchTarget lies between -44 and 44.
          pitchTarget = random.nextInt() % 45;
        }
        camera.setTranslation(0.0f, 0.0f, cameraDistance);
        cameraPivot.setOrientation(yaw, 0, 1.0f, 0.0f);
        tiltGroup.setOrientation(pitch, 0.0f, 0.0f, 1.0f);
      }

      // Now we scroll the background. This is done by calculating the
      // x and y components of the distance to move and then calling
      // background.setCrop() to change the visible portion of the image.
      double radRotationAngles = Math.toRadians(bgAngle);
      // Shifts the crop 3 pixels per frame in the direction of bgAngle: along y at 0 degrees,
      // along x at 90.
      background.setCrop(background.getCropX() + ((int) (3 * Math.sin(radRotationAngles))), background.getCropY() + ((int) (3 * Math.cos(radRotationAngles))), width, height);

      if (bgAngle > bgTargetAngle) {
        bgAngle -= 3;
      } else if (bgAngle < bgTargetAngle) {
        bgAngle += 3;
      } else {
        // nextInt() % 2 is -1, 0 or 1, so the target turns 90 degrees either way or stays. Steps
        // of 3 reach multiples of 90 exactly.
        bgTargetAngle += 90 * (random.nextInt() % 2);
      }
    } catch (Exception e) {
      System.out.println("Menu 1: " + e);
    }

  }

  // This method creates the balls of the ring for the current menu
  // and labels them with the menu items.
  public final void buildRing() {
    
    // The new ring starts unrotated.
    spinTarget = 0;
    spinAngle = 0;


    // If a ring of ball isn't empty, it remove current item objects. 
    try {
      if (balls != null && ringGroup != null) {
        int l = balls.length;
        for (int i = 0; i < l; i++) {
          ringGroup.removeChild(balls[i]);
        }
      }
    } catch (Exception e) {
      System.out.println("Menu 2: " + e);
    }
    balls = null;
    ballX = null;
    ballY = null;
    ballDepth = null;
    ballVelocity = null;
    ballSpeed = null;
    ballStates = null;

    // An item count of new ring is one item lesser than an option count.
    itemCount = currentMenu.length - 1;

    balls = new Mesh[itemCount];
    ballX = new float[itemCount];
    ballY = new float[itemCount];
    ballDepth = new float[itemCount];
    ballVelocity = new float[itemCount];
    ballSpeed = new float[itemCount];
    ballStates = new int[itemCount];

    for (int i = 0; i < itemCount; i++) {
      // Makes the desired number of identical copies of the template.
      balls[i] = (Mesh) templateMesh.duplicate();

      // Places the ball on a circle.
      double angleRad = Math.toRadians(360 / itemCount * i);
      // The step 360 / itemCount is integer division, so 7 items sit 51 degrees apart with a 3
      // degree gap. keyPressed turns the ring by the same step, so each press moves one slot. The
      // ring radius is 25.
      ballX[i] = -(float) (25 * Math.cos(angleRad));
      ballY[i] = (float) (25 * Math.sin(angleRad));

      // Z can be randomized a little to give it a falling effect.
      ballDepth[i] = 110 + random.nextInt(50);
      // Balls start 110 to 159 above the ring and fall in with a gravity of 1.00 to 1.24.
      ballStates[i] = 0;
      ballSpeed[i] = random.nextInt(25) / 100f + 1;

      // Sets a new Translation vector in x, y, z on the node's
      // coordinate system.
      balls[i].setTranslation(ballX[i], ballY[i], ballDepth[i]);

      // Finally we attach the new ball into the ring object.
      ringGroup.addChild(balls[i]);

      // The first item is shown as selected.
      if (i == 0) {
        applyTexture(i, true);
      } else {
        applyTexture(i, false);
      }
    }
  }

  // This method applies labels to balls using texturing.
  private void applyTexture(int ballIndex, boolean selected) {
    // selected true puts the item on the red tile. Appearances 0 to 5 are set, one per cube side,
    // so a mesh with fewer submeshes throws into the catch below.
    try {
      Texture2D label;
      // A Texture2D holds an Image2D and associated wrapping and
      // filtering modes.
      if (selected) {
        label = new Texture2D(new Image2D(Image2D.RGB, drawMenuLabel(ballIndex + 1, redTile)));
      } else {
        label = new Texture2D(new Image2D(Image2D.RGB, drawMenuLabel(ballIndex + 1, grayTile)));
      }

      // Filter modes and edge modes for texture images can be set in a Texture2D
      // object, via the following two methods:
      // setFiltering(int, int), setWrapping(int, int).
      label.setFiltering(Texture2D.FILTER_LINEAR, Texture2D.FILTER_LINEAR);

      label.setWrapping(Texture2D.WRAP_CLAMP, Texture2D.WRAP_CLAMP);

      // Appearance objects hold rendering attributes that define how 3D objects
      // are rendered.
      Appearance ap = new Appearance();
      // A texture can be set for Appearance via the setTexture() method.
      ap.setTexture(0, label);
      // We assign the texture to all the sides of the cube.
      balls[ballIndex].setAppearance(0, ap);
      balls[ballIndex].setAppearance(1, ap);
      balls[ballIndex].setAppearance(2, ap);
      balls[ballIndex].setAppearance(3, ap);
      balls[ballIndex].setAppearance(4, ap);
      balls[ballIndex].setAppearance(5, ap);
    } catch (Exception e) {
      System.out.println("Menu 3: " + e);
    }
  }

  // This method draws button labels.
  private Image drawMenuLabel(int index, Image base) {
    // index counts items from 1. The image order must follow the numbering in selectItem: on
    // soundQuestionMenu item 1 is N and mutes, while on quitMenu item 1 is Y and quits. The label
    // goes on a copy of the tile, so the shared tile keeps only its frame.
    Image tile = Image.createImage(64, 64);
    Graphics graphicsTemp = tile.getGraphics();
    graphicsTemp.drawImage(base, 0, 0, Graphics.TOP | Graphics.LEFT);
    // Picks the label image name of the item.
    String labelName = "";
    if (currentMenu == languageMenu) {
      switch (index) {
        case 1:
          labelName = "English";
          break;
        case 2:
          labelName = "Cesky";
          break;
        default:
          labelName = "";
          break;
      }
    } else if (currentMenu == soundQuestionMenu) {
      switch (index) {
        case 1:
          labelName = "N";
          break;
        case 2:
          labelName = "Y";
          break;
        default:
          labelName = "";
          break;
      }
    } else if (currentMenu == mainMenu) {
      if (!hasSave) {
        switch (index) {
          case 1:
            labelName = "Play";
            break;
          case 2:
            labelName = "Level editor";
            break;
          case 3:
            labelName = "Options";
            break;
          case 4:
            labelName = "Help";
            break;
          case 5:
            labelName = "About";
            break;
          case 6:
            labelName = "Statistics";
            break;
          case 7:
            labelName = "Quit";
            break;
          default:
            labelName = "";
            break;
        }
      } else {
        switch (index) {
          case 1:
            labelName = "Resume";
            break;
          case 2:
            labelName = "Play";
            break;
          case 3:
            labelName = "Level editor";
            break;
          case 4:
            labelName = "Options";
            break;
          case 5:
            labelName = "Help";
            break;
          case 6:
            labelName = "About";
            break;
          case 7:
            labelName = "Statistics";
            break;
          case 8:
            labelName = "Quit";
            break;
          default:
            labelName = "";
            break;
        }
      }
    } else if (currentMenu == optionsMenu) {
      switch (index) {
        case 1:
          labelName = "Video";
          break;
        case 2:
          labelName = "Sounds";
          break;
        case 3:
          labelName = "Camera";
          break;
        case 4:
          labelName = "Language";
          break;
        case 5:
          labelName = "Delete career";
          break;
        case 6:
          labelName = "Default settings";
          break;
        case 7:
          labelName = "Back";
          break;
        default:
          labelName = "";
          break;
      }
    } else if (currentMenu == helpMenu) {
      switch (index) {
        case 1:
          labelName = "How to play";
          break;
        case 2:
          labelName = "Options help";
          break;
        case 3:
          labelName = "Back";
          break;
        default:
          labelName = "";
          break;
      }
    } else if (currentMenu == quitMenu) {
      switch (index) {
        case 1:
          labelName = "Y";
          break;
        case 2:
          labelName = "N";
          break;
        default:
          labelName = "";
          break;
      }
    } else if (currentMenu == videoMenu) {
      switch (index) {
        case 1:
          labelName = "Particles";
          break;
        case 2:
          labelName = "Appearance";
          break;
        case 3:
          labelName = "Background";
          break;
        case 4:
          labelName = "Back";
          break;
        default:
          labelName = "";
          break;
      }
    } else if (currentMenu == volumeMenu) {
      switch (index) {
        case 1:
          labelName = "Very big";
          break;
        case 2:
          labelName = "Big";
          break;
        case 3:
          labelName = "Medium";
          break;
        case 4:
          labelName = "Small";
          break;
        case 5:
          labelName = "Very small";
          break;
        case 6:
          labelName = "Mute";
          break;
        case 7:
          labelName = "Back";
          break;
        default:
          labelName = "";
          break;
      }
    } else if (currentMenu == cameraMenu) {
      switch (index) {
        case 1:
          labelName = "Type";
          break;
        case 2:
          labelName = "Distance";
          break;
        case 3:
          labelName = "Altitude";
          break;
        case 4:
          labelName = "Back";
          break;
        default:
          labelName = "";
          break;
      }
    } else if (currentMenu == languageSettingsMenu) {
      switch (index) {
        case 1:
          labelName = "English";
          break;
        case 2:
          labelName = "Cesky";
          break;
        case 3:
          labelName = "Back";
          break;
        default:
          labelName = "";
          break;
      }
    } else if (currentMenu == deleteCareerMenu) {
      switch (index) {
        case 1:
          labelName = "Y";
          break;
        case 2:
          labelName = "N";
          break;
        default:
          labelName = "";
          break;
      }
    } else if (currentMenu == resetSettingsMenu) {
      switch (index) {
        case 1:
          labelName = "Y";
          break;
        case 2:
          labelName = "N";
          break;
        default:
          labelName = "";
          break;
      }
    } else if (currentMenu == particlesMenu) {
      switch (index) {
        case 1:
          labelName = "N";
          break;
        case 2:
          labelName = "Y";
          break;        
        case 3:
          labelName = "Back";
          break;
        default:
          labelName = "";
          break;
      }
    } else if (currentMenu == appearanceMenu) {
      switch (index) {
        case 1:
          labelName = "Textures";
          break;
        case 2:
          labelName = "Bright colors";
          break;
        case 3:
          labelName = "Grayed colors";
          break;     
        case 4:
          labelName = "Back";
          break;
        default:
          labelName = "";
          break;
      }
    } else if (currentMenu == backgroundMenu) {
      switch (index) {
        case 1:
          labelName = "b01";
          break;
        case 2:
          labelName = "b02";
          break;                
        case 3:
          labelName = "b03";
          break;
        case 4:
          labelName = "b04";
          break;
        case 5:
          labelName = "b05";
          break;
        case 6:
          labelName = "b06";
          break;
        case 7:
          labelName = "b07";
          break;                
        case 8:
          labelName = "Help";
          break;
        case 9:
          labelName = "N";
          break;  
        case 10:
          labelName = "Back";
          break;
        default:
          labelName = "";
          break;
      }
    } else if (currentMenu == cameraTypeMenu) {
      switch (index) {
        case 1:
          labelName = "Interactive";
          break;
        case 2:
          labelName = "Static";
          break;       
        case 3:
          labelName = "Back";
          break;
        default:
          labelName = "";
          break;
      }
    } else if (currentMenu == distanceMenu) {
      switch (index) {
        case 1:
          labelName = "Very big";
          break;
        case 2:
          labelName = "Big";
          break;                
        case 3:
          labelName = "Medium";
          break;
        case 4:
          labelName = "Small";
          break;
        case 5:
          labelName = "Very small";
          break;                
        case 6:
          labelName = "Back";
          break;
        default:
          labelName = "";
          break;
      }
    } else if (currentMenu == altitudeMenu) {
      switch (index) {
        case 1:
          labelName = "Very big";
          break;
        case 2:
          labelName = "Big";
          break;                
        case 3:
          labelName = "Medium";
          break;
        case 4:
          labelName = "Small";
          break;
        case 5:
          labelName = "Very small";
          break;                
        case 6:
          labelName = "Back";
          break;
        default:
          labelName = "";
          break;
      }
    }

    try {
      // Draws the label image of the item into the centre of the tile.
      Image menuImage = SplashCanvas.loadImage("/res/" + labelName + ".p");
      // A missing image is replaced by a blank 1 x 1 image, and the tile keeps no label.
      graphicsTemp.drawImage(menuImage, 32, 32, Graphics.HCENTER | Graphics.VCENTER);
    } catch (Exception e) {
      System.out.println("Menu 4: " + e);
      graphicsTemp.drawImage(Image.createImage(1, 1), 32, 32, Graphics.HCENTER | Graphics.VCENTER);
    }
    return tile;
  }

  // Loads a world
  private void loadWorld(String resourcePath) {
    // Loads the resource and keeps the first World found in it.
    try {
      Object3D[] roots = Loader.load(resourcePath);

      int l = roots.length;
      for (int i = 0; i < l; i++) {
        if (roots[i] instanceof World) {
          world = (World) roots[i];
          break;
        }
      }
    } catch (Exception e) {
      // On a load failure an empty World is used, so the light below can still be added.
      world = new World();
      System.out.println("Menu 5: " + e);
    }

    // Adds an ambient light to the scene.
    Light light = new Light();
    light.setMode(Light.AMBIENT);
    world.addChild(light);
  }

  // This method defines Background for Menu canvas.
  private void setupBackground() {
    // The image is cleared first so that the colour applies when the image is switched off.
    Image2D bgImage2D = null;
    background.setImage(null);

    // The value 98 turns the background image off.
    if (GameState.background != 98) {
      bgImage2D = new Image2D(Image2D.RGB, SplashCanvas.loadImage("/res/Menu_bckg.p"));
    }

    if (bgImage2D != null) {
      // Sets the image to be used as background.    
      background.setImage(bgImage2D);

      // Sets the image repeat modes for a background image.
      background.setImageMode(Background.REPEAT, Background.REPEAT);
    } else {
      // Sets the color with which the background will be cleared.
      // The format is 0x00RRGGBB.
      background.setColor(0xFFFFFF);
    }
    world.setBackground(background);
  }

  // This method prepares statistics items for MenuCanvas.
  private void buildStatistics() {
    GameState.computeStats();
    String[] statisticsItems;
    statisticsItems = new String[3];
    statisticsItems[0] = GameStrings.statisticsLabel;
    // In this text '#' ends a line in wrapText, and "## " leaves an empty line.
    StringBuffer buffer = new StringBuffer();
    // playTime is read as milliseconds: 3,725,000 gives 1 h, 2 min and 5 s.
    double milliseconds = GameState.playTime;
    double seconds = milliseconds / 1000;
    int hours = (int) (seconds / 3600);
    int minutes = (int) ((seconds - hours * 60 * 60) / 60);
    int remainingSeconds = (int) (seconds - hours * 60 * 60 - minutes * 60);
    // Total playing time followed by moves, done levels and skipped levels.
    statisticsItems[1] =
            buffer
            .append(new StringBuffer()
                    .append(GameStrings.playTimeLabel).append(" ")
                    .append(hours).append(GameStrings.hoursUnit).append(", ")
                    .append(minutes).append(GameStrings.minutesUnit).append(", ")
                    .append(remainingSeconds).append(GameStrings.secondsUnit)
                    .toString())
            .append("## ").append(GameStrings.movesCaption).append(":# ")
            .append(GameStrings.difficultyNames[0]).append(": ").append(GameState.movesSum0).append("# ")
            .append(GameStrings.difficultyNames[1]).append(": ").append(GameState.movesSum1).append("# ")
            .append(GameStrings.difficultyNames[2]).append(": ").append(GameState.movesSum2).append("# ")
            .append(GameStrings.difficultyNames[3]).append(": ").append(GameState.movesSum3).append("# ")
            .append(GameStrings.difficultyNames[4]).append(": ").append(GameState.movesSum4).append("# ")
            .append(GameStrings.totalLabel).append(": ").append(GameState.movesSum)
            .append("## ").append(GameStrings.doneLevelsLabel).append(":# ")
            .append(GameStrings.difficultyNames[0]).append(": ").append(GameState.doneCount0).append("# ")
            .append(GameStrings.difficultyNames[1]).append(": ").append(GameState.doneCount1).append("# ")
            .append(GameStrings.difficultyNames[2]).append(": ").append(GameState.doneCount2).append("# ")
            .append(GameStrings.difficultyNames[3]).append(": ").append(GameState.doneCount3).append("# ")
            .append(GameStrings.difficultyNames[4]).append(": ").append(GameState.doneCount4).append("# ")
            .append(GameStrings.totalLabel).append(": ").append(GameState.doneCount)
            .append("## ").append(GameStrings.skippedLevelsLabel).append(": ")
            .append(GameState.skippedCount).append("/5")
            .toString();
    statisticsItems[2] = GameStrings.backCommand;
    statisticsMenu = statisticsItems;
  }

  // This method switches to the game canvas.
  private void openGame() {
    try {
      GameState.computeStats();
      // worldIndex and levelIndex are set after setCurrent but before startLevel. A 240 x 320
      // screen gives startLevel 205 x 213.
      GameCanvas gameCanvas = new GameCanvas();
      Logix3D.display.setCurrent(gameCanvas);
      GameCanvas.worldIndex = GameState.lastWorld;
      GameCanvas.levelIndex = GameState.lastLevel;
      gameCanvas.startLevel(width * 6 / 7, (height << 1) / 3, false);
      gameCanvas.width = this.width;
      gameCanvas.height = this.height;
      // The menu thread stops and the scene is released only after the next canvas is shown.
      stopThread();
      releaseResources();
      ready = false;
    } catch (Exception e) {
      System.out.println("Menu 6: " + e);
    }
  }

  // This method switches to the level editor.
  private void openLevelEditor() {
    try {
      PuzzleCanvas levelEditorCanvas = new PuzzleCanvas();
      levelEditorCanvas.initialize(width, height);
      Logix3D.display.setCurrent(levelEditorCanvas);
      stopThread();
      releaseResources();
      ready = false;
    } catch (Exception e) {
      System.out.println("Menu 7: " + e);
      e.printStackTrace();
    }

  }

  // This method loads items in appropriate menu languages.
  private void loadMenuStrings() {
    // Replaces every menu array, so callers reassign currentMenu right after, since menus are
    // matched by reference. hasSave must already be set because it picks the main menu with or
    // without Resume.
    GameStrings.setLanguage(GameState.language);
    soundQuestionMenu = GameStrings.soundOptions;
    if (hasSave) {
      mainMenu = GameStrings.mainMenuItems;
    } else {
      mainMenu = GameStrings.mainMenuNoResumeItems;
    }
    optionsMenu = GameStrings.optionsMenuItems;
    helpMenu = GameStrings.helpMenuItems;
    aboutMenu = GameStrings.aboutMenuItems;
    // Rebuilt here so the statistics text follows the chosen language.
    buildStatistics();
    quitMenu = GameStrings.quitConfirmItems;
    videoMenu = GameStrings.videoMenuItems;
    volumeMenu = GameStrings.soundMenuItems;
    cameraMenu = GameStrings.cameraMenuItems;
    languageSettingsMenu = GameStrings.languageMenuItems;
    deleteCareerMenu = GameStrings.deleteCareerItems;
    resetSettingsMenu = GameStrings.defaultSettingsItems;
    howToPlayMenu = GameStrings.howToPlayItems;
    optionsHelpMenu = GameStrings.optionsHelpItems;
    particlesMenu = GameStrings.particlesMenuItems;
    appearanceMenu = GameStrings.appearanceMenuItems;
    backgroundMenu = GameStrings.backgroundMenuItems;
    cameraTypeMenu = GameStrings.cameraTypeMenuItems;
    distanceMenu = GameStrings.distanceMenuItems;
    altitudeMenu = GameStrings.altitudeMenuItems;
  }

  // This method reacts on user selected item.
  private void selectItem() {
    // Applies the chosen item of currentMenu and usually switches to another menu. Runs from
    // update once the ring has fallen away, and directly from keyPressed on text screens.
    if (currentMenu == languageMenu) {
      GameState.language = selectedIndex - 1;
      loadMenuStrings();
      // Saves game state.
      SaveLoad.saveGameState(2);
      currentMenu = soundQuestionMenu;
    } else if (currentMenu == soundQuestionMenu) {
      switch (selectedIndex) {
        case 1:
          GameState.volume = 0;
          SaveLoad.saveGameState(2);
          currentMenu = mainMenu;
          applyVolume(0, 0);
          break;
        case 2:
          // Turning the sound on from mute picks a volume of 50.
          if (GameState.volume == 0) {
            GameState.volume = 50;
          }
          SaveLoad.saveGameState(2);
          currentMenu = mainMenu;
          applyVolume(0, GameState.volume);
          break;
        default:
          break;
      }
      // Set whichever item was chosen.
      settingsChanged = true;

    } else if (currentMenu == mainMenu) {
      if (!hasSave) {
        switch (selectedIndex) {
          case 1:
            openGame();
            break;
          case 2:
            if (Loader2.editorEnabled) {
              openLevelEditor();
              GameState.playMusic(0, 0);
            } else {
              // The level editor is not available.
              Logix3D.showDemoAlert(false);
            }
            break;
          case 3:
            // Moves to options menu.
            currentMenu = optionsMenu;
            break;
          case 4:
            // Moves to help menu.
            currentMenu = helpMenu;
            break;
          case 5:
            // Moves to about menu.
            currentMenu = aboutMenu;
            break;
          case 6:
            buildStatistics();
            currentMenu = statisticsMenu;
            break;
          case 7:
            // Moves to quit menu.
            currentMenu = quitMenu;
            break;
        }
      } else {
        switch (selectedIndex) {
          case 1: {
            try {
              // Loaded layout: [0] move count, [1] arrow direction, [2] world and [3] level, both
              // counted from 1, then one piece position per entry from [4].
              int loaded[] = SaveLoad.loadScores(3);
              PuzzleCanvas2 resumeCanvas = new PuzzleCanvas2();
              resumeCanvas.moveCount = loaded[0];
              resumeCanvas.worldIndex = (loaded[2] - 1);
              resumeCanvas.levelIndex = (loaded[3] - 1);
              GameState.lastWorld = resumeCanvas.worldIndex+1;
              GameState.lastLevel = resumeCanvas.levelIndex+1;
              // Store the state.
              SaveLoad.saveGameState(2);
              GameCanvas.worldIndex = GameState.lastWorld;
              GameCanvas.levelIndex = GameState.lastLevel;

              resumeCanvas.levelData = LevelCatalog.levelData[ loaded[2] - 1][ loaded[3] - 1];
              Logix3D.display.setCurrent(resumeCanvas);
              resumeCanvas.startGame(false);
              GameState.playMusic(0, 0);
              resumeCanvas.resumed = true;
              resumeCanvas.arrowDirection = (short) loaded[1];

              // Restores the saved piece positions on the 11 wide board.
              int positions[] = resumeCanvas.piecePositions;
              int l = resumeCanvas.piecePositions.length;
              for (int i = 0; i < l; i++) {
                // positions is the same array as piecePositions, so the move history gets the
                // value just loaded. Positions index an 11 wide board: 23 gives row 2, column 1
                // and a translation of (30, 40).
                resumeCanvas.piecePositions[i] = loaded[i + 4];
                resumeCanvas.moveHistory[i][0] = positions[i];
                int row = positions[i] / 11;
                int col = positions[i] - row * 11;
                resumeCanvas.pieceMeshes[i].setTranslation(row * -10 + 55 - 5, col * -10 + 55 - 5, 0.0f);
              }
              stopThread();
              releaseResources();
              ready = false;

            } catch (Exception ex) {
              System.out.println("Menu 8: " + ex);
            }
          }
          break;
          case 2:
            openGame();

            break;
          case 3:
            if (Loader2.editorEnabled) {
              openLevelEditor();
              GameState.playMusic(0, 0);
            } else {
              // The level editor is not available.
              Logix3D.showDemoAlert(false);
            }
            break;
          case 4:
            currentMenu = optionsMenu;
            break;
          case 5:
            currentMenu = helpMenu;
            break;
          case 6:
            currentMenu = aboutMenu;
            break;
          case 7:
            buildStatistics();
            currentMenu = statisticsMenu;
            break;
          case 8:
            currentMenu = quitMenu;
            break;
        }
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
          currentMenu = languageSettingsMenu;
          break;
        case 5:
          currentMenu = deleteCareerMenu;
          break;
        case 6:
          currentMenu = resetSettingsMenu;
          break;
        case 7:
          // Moves to main menu.
          currentMenu = mainMenu;
          break;
      }
    } else if (currentMenu == helpMenu) {
      switch (selectedIndex) {
        case 1:
          currentMenu = howToPlayMenu;
          break;
        case 2:
          currentMenu = optionsHelpMenu;
          break;
        case 3:
          // Moves to main menu.
          currentMenu = mainMenu;
          break;
      }
    } else if (currentMenu == aboutMenu) {
      // Moves to main menu.
      currentMenu = mainMenu;
    } else if (currentMenu == statisticsMenu) {
      // Moves to main menu.
      currentMenu = mainMenu;
    } else if (currentMenu == quitMenu) {
      switch (selectedIndex) {
        case 1:
          // Quits the game.
          Logix3D.exitApp();
          break;
        case 2:
          // Moves to main menu.
          currentMenu = mainMenu;
          break;
      }
    } else if (currentMenu == videoMenu) {
      switch (selectedIndex) {
        case 1:
          // Moves to particles menu.
          currentMenu = particlesMenu;
          break;
        case 2:
          // Moves to background style menu.
          currentMenu = appearanceMenu;
          break;
        case 3:
          // Moves to background image menu.
          currentMenu = backgroundMenu;
          break;
        case 4:
          // Moves to options menu.
          currentMenu = optionsMenu;
          break;
      }
    } else if (currentMenu == volumeMenu) {
      // The old volume lets applyVolume tell unmuting apart from a change of level.
      int old = GameState.volume;
      switch (selectedIndex) {
        case 1:
          GameState.volume = 100;
          SaveLoad.saveGameState(2);
          currentMenu = optionsMenu;
          applyVolume(old, GameState.volume);
          break;
        case 2:
          GameState.volume = 80;
          SaveLoad.saveGameState(2);
          currentMenu = optionsMenu;
          applyVolume(old, GameState.volume);
          break;
        case 3:
          GameState.volume = 60;
          SaveLoad.saveGameState(2);
          currentMenu = optionsMenu;
          applyVolume(old, GameState.volume);
          break;
        case 4:
          GameState.volume = 40;
          SaveLoad.saveGameState(2);
          currentMenu = optionsMenu;
          applyVolume(old, GameState.volume);
          break;
        case 5:
          GameState.volume = 20;
          SaveLoad.saveGameState(2);
          currentMenu = optionsMenu;
          applyVolume(old, GameState.volume);
          break;
        case 6:
          GameState.volume = 0;
          SaveLoad.saveGameState(2);
          currentMenu = optionsMenu;
          applyVolume(old, GameState.volume);
          break;
        case 7:
          // Moves to options menu.
          currentMenu = optionsMenu;
          break;
      }
    } else if (currentMenu == cameraMenu) {
      switch (selectedIndex) {
        case 1:
          // Moves to camera type menu.
          currentMenu = cameraTypeMenu;
          break;
        case 2:
          // Moves to distance menu.
          currentMenu = distanceMenu;
          break;
        case 3:
          // Moves to altitude menu.
          currentMenu = altitudeMenu;
          break;
        case 4:
          // Moves to options menu.
          currentMenu = optionsMenu;
          break;
      }
    } else if (currentMenu == languageSettingsMenu) {
      switch (selectedIndex) {
        case 1:
          GameState.language = 0;
          loadMenuStrings();
          // Saves game state.
          SaveLoad.saveGameState(2);
          currentMenu = optionsMenu;
          break;
        case 2:
          GameState.language = 1;
          loadMenuStrings();
          // Saves game state.
          SaveLoad.saveGameState(2);
          currentMenu = optionsMenu;
          break;
        case 3:
          // Moves to options menu.
          currentMenu = optionsMenu;
          break;
      }
    } else if (currentMenu == deleteCareerMenu) {
      switch (selectedIndex) {
        case 1:
          // Deletes career saved states and moves to options menu.
          int[][] highestScores = new int[LevelCatalog.levelData.length][LevelCatalog.levelData[0].length];
          highestScores[0][0] = -1;
          highestScores[1][0] = -1;
          highestScores[2][0] = -1;
          highestScores[3][0] = -1;
          GameState.levelScores = highestScores;
          SaveLoad.saveGrid(0, GameState.levelScores);
          GameState.computeStats();
          GameState.lastLevel = GameState.lastWorld = 1;
          GameState.playTime = 0;
          GameState.gameSaved = false;
          SaveLoad.saveGameState(2);
          hasSave = false;
          // Without a save the main menu has no Resume item. drawMenuLabel and selectItem switch
          // to the seven-item numbering through hasSave.
          mainMenu = null;
          mainMenu = GameStrings.mainMenuNoResumeItems;
          currentMenu = optionsMenu;
          break;
        case 2:
          // Causes no modifications and moves to options menu.
          currentMenu = optionsMenu;
          break;
      }
    } else if (currentMenu == resetSettingsMenu) {

      switch (selectedIndex) {
        case 1:
          // These defaults match menu items: volume 40 is Small, distance 200 is Small, altitude
          // -30 is Medium, appearance 0 is Textures, background 0 is the first image, particlesOn
          // true is On on the particles menu, and interactiveCamera false is Static.
          GameState.particlesOn = true;
          GameState.interactiveCamera = false;
          GameState.appearance = 0;
          GameState.volume =40;
          GameState.background = 0;
          GameState.cameraDistance = 200;
          GameState.cameraAltitude = -30;
          SaveLoad.saveGameState(2);
          currentMenu = optionsMenu;
          break;
        case 2:
          // Causes no modifications and moves to options menu.
          currentMenu = optionsMenu;
          break;
      }
    } else if (currentMenu == howToPlayMenu) {
      currentMenu = helpMenu;
    } else if (currentMenu == optionsHelpMenu) {
      currentMenu = helpMenu;
    } else if (currentMenu == particlesMenu) {
      switch (selectedIndex) {
        case 1:
          GameState.particlesOn = false;
          SaveLoad.saveGameState(2);
          currentMenu = videoMenu;
          break;
        case 2:
          GameState.particlesOn = true;
          SaveLoad.saveGameState(2);
          currentMenu = videoMenu;
          break;
        case 3:
          // Moves to graphics menu.
          currentMenu = videoMenu;
          break;
      }
    } else if (currentMenu == appearanceMenu) {
      switch (selectedIndex) {
        case 1:
          GameState.appearance = 0;
          SaveLoad.saveGameState(2);
          currentMenu = videoMenu;
          break;
        case 2:
          GameState.appearance = 1;
          SaveLoad.saveGameState(2);
          currentMenu = videoMenu;
          break;
        case 3:
          GameState.appearance = 2;
          SaveLoad.saveGameState(2);
          currentMenu = videoMenu;
          break;
        case 4:
          // Moves to graphics menu.
          currentMenu = videoMenu;
          break;
      }
    } else if (currentMenu == backgroundMenu) {
      // The background is reloaded only when it is switched on or off.
      boolean hadBackground = false;
      if (GameState.background != 98) {
        hadBackground = true;
      }
      // Items 1 to 7 store 0 to 6, item 8 stores 99, and item 9 stores 98, the value that turns
      // the background off.
      switch (selectedIndex) {
        case 1:
          GameState.background = 0;
          SaveLoad.saveGameState(2);
          currentMenu = videoMenu;
          break;
        case 2:
          GameState.background = 1;
          SaveLoad.saveGameState(2);
          currentMenu = videoMenu;
          break;
        case 3:
          GameState.background = 2;
          SaveLoad.saveGameState(2);
          currentMenu = videoMenu;
          break;
        case 4:
          GameState.background = 3;
          SaveLoad.saveGameState(2);
          currentMenu = videoMenu;
          break;
        case 5:
          GameState.background = 4;
          SaveLoad.saveGameState(2);
          currentMenu = videoMenu;
          break;
        case 6:
          GameState.background = 5;
          SaveLoad.saveGameState(2);
          currentMenu = videoMenu;
          break;
        case 7:
          GameState.background = 6;
          SaveLoad.saveGameState(2);
          currentMenu = videoMenu;
          break;
        case 8:
          GameState.background = 99;
          SaveLoad.saveGameState(2);
          currentMenu = videoMenu;
          break;
        case 9:
          GameState.background = 98;
          SaveLoad.saveGameState(2);
          currentMenu = videoMenu;
          break;
        case 10:
          // Moves to graphics menu.
          currentMenu = videoMenu;
          break;
      }
      // The menu uses the same image file whatever the choice, so the background is rebuilt only
      // when the image is switched on or off.
      if (hadBackground != (GameState.background != 98)) {
        setupBackground();
      }
    } else if (currentMenu == cameraTypeMenu) {
      switch (selectedIndex) {
        case 1:
          GameState.interactiveCamera = true;
          SaveLoad.saveGameState(2);
          currentMenu = cameraMenu;
          break;
        case 2:
          GameState.interactiveCamera = false;
          SaveLoad.saveGameState(2);
          currentMenu = cameraMenu;
          break;
        case 3:
          // Moves to camera menu.
          currentMenu = cameraMenu;
          break;
      }
    } else if (currentMenu == distanceMenu) {
      switch (selectedIndex) {
        case 1:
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
          // Moves to camera menu.
          currentMenu = cameraMenu;
          break;
      }
    } else if (currentMenu == altitudeMenu) {
      switch (selectedIndex) {
        case 1:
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
          // Moves to camera menu.
          currentMenu = cameraMenu;
          break;
      }
    }
    selectedIndex = 1;
    textLines = null;
    textScroll = 0;
    // Selection returns to item 1, and paint rewraps the text, so every menu needs at least a
    // title and one item.
    LabelOverlay.setLabels(currentMenu[0], currentMenu[currentMenu.length - 1], currentMenu[selectedIndex]);
    LabelOverlay.layoutTargets();
  }

  public static void applyVolume(int oldVolume, int newVolume) {
    // A new volume of 0 stops the music, and leaving 0 restarts it with (2, 0). A change between
    // two non-zero levels calls GameState.applyVolume, and an unchanged level does nothing.
    if (newVolume == 0) {
      GameState.stopMusic();

    } else if (oldVolume == 0) { // Volume was muted before
      GameState.playMusic(2, 0);
    } else if (oldVolume != newVolume) {
      GameState.applyVolume();
    }
  }

  // This method paints components.
  public final void paint(Graphics g) {

    // A change of width, such as a rotation, re-runs onResize.
    if (getWidth() != width) {
      onResize(getWidth(), getHeight());
    }
    try {
      // Text screens are drawn as plain text instead of the 3D ring.
      if (currentMenu == howToPlayMenu || currentMenu == optionsHelpMenu || currentMenu == aboutMenu || currentMenu == statisticsMenu) {
        // Sets the display color.
        g.setColor(0xFFFFFF);
        // Fills the specified rectangle.
        g.fillRect(0, 0, width, height);

        if (textLines != null) {

          // Sets the RGB color.
          g.setColor(0, 0, 0);

          // Sets the current font.
          g.setFont(smallFont);
          int linesDrawed = 0;

          int l = textLines.length;

          // A line is drawn only while its top stays above this limit, but lines past it are still
          // counted.
          int limit = height - largeFontHeight + 10 - smallFontHeight;

          for (int i = textScroll; i < l; i++) {
            if (textLines[i] != null && textTop + linesDrawed * smallFontHeight < limit) {
              g.drawString(textLines[i], width >> 1, textTop + 10 + linesDrawed * smallFontHeight, Graphics.TOP | Graphics.HCENTER);
            }
            linesDrawed++;
          }
        } else {
          // The first paint of a text screen only wraps the text; the lines appear from the next
          // frame.
          textLines = wrapText(currentMenu[1]);
        }
        LabelOverlay.drawLabels(g, currentMenu[0], currentMenu[currentMenu.length - 1], null);
      } else {
        // Binds a rendering target (M3G) to the graphics object.
        graphics3D = Graphics3D.getInstance();

        try {
          // releaseTarget runs in finally so Graphics3D is left unbound even when rendering
          // throws; binding an already bound instance fails.
          graphics3D.bindTarget(g, true, 0);

          // Renders an object.
          graphics3D.render(world);
        } catch (Exception ex) {
          System.out.println("Menu 11: " + ex);
        } finally {
          if (graphics3D != null) {
            // Releases the currently bound target.
            graphics3D.releaseTarget();
          }
        }

        // The language menu has an empty title and no soft key labels; the sound question shows no
        // second label.
        if (currentMenu == languageMenu) {
          LabelOverlay.drawLabels(g, null, null, currentMenu[selectedIndex]);
        } else if (currentMenu != soundQuestionMenu) {
          LabelOverlay.drawLabels(g, currentMenu[0], currentMenu[currentMenu.length - 1], currentMenu[selectedIndex]);
        } else {
          LabelOverlay.drawLabels(g, currentMenu[0], null, currentMenu[selectedIndex]);
        }
      }
    } catch (Exception e) {
      System.out.println("Menu 12: " + e);
    }

    if (Arrows.shown) {
      // Draws a fading circle behind the last touched arrow.
      if (Arrows.frameCount != 0) {
        // Sets the display color.
        g.setColor(0xbbbbbb);
        // Radius of the fading circle.
        int watchSize = ((Arrows.frameCount * (Arrows.radius << 2)) / 10);

        // tappedArrow 0 to 3 is up, down, left and right, as set by pointerPressed. The radius
        // shrinks with the countdown: frameCount 10 gives 4 radii and 5 gives 2.
        switch (Arrows.tappedArrow) {
          case 0: {
            // Up
            // Fills an oval.
            g.fillArc((width >> 1) - watchSize, (Arrows.radius << 1) - watchSize + 3, watchSize << 1, watchSize << 1, 0, 360);
            break;
          }
          case 1: {
            // Down
            // Fills an oval.
            g.fillArc((width >> 1) - watchSize, height - (Arrows.radius << 1) - watchSize - 3, watchSize << 1, watchSize << 1, 0, 360);
            break;
          }
          case 2: {
            // Left
            // Fills an oval.
            g.fillArc((Arrows.radius << 1) - watchSize + 3, (height >> 1) - watchSize, watchSize << 1, watchSize << 1, 0, 360);
            break;
          }
          case 3: {
            // Right
            // Fills an oval.
            g.fillArc(width - (Arrows.radius << 1) - watchSize - 3, (height >> 1) - watchSize, watchSize << 1, watchSize << 1, 0, 360);
            break;
          }
        }
      }

      // Draws an image.
      g.drawImage(Arrows.arrowLeft, 2, height >> 1, Graphics.VCENTER | Graphics.LEFT);
      // Draws an image.
      g.drawImage(Arrows.arrowRight, width - 1, height >> 1, Graphics.VCENTER | Graphics.RIGHT);
      // Draws an image.
      g.drawImage(Arrows.arrowUp, width >> 1, 2, Graphics.HCENTER | Graphics.TOP);
      // Draws an image.
      g.drawImage(Arrows.arrowDown, width >> 1, height - 1, Graphics.HCENTER | Graphics.BOTTOM);
                
    }
            
    if(pressedX!=-5){
      Arrows.drawArrow(pressedX, pressedY,touchX, touchY, sizeScale, g);
    }
            
    // Releases the wait in run.
    ready = false;
  }

  private static int measureWidth(String l, Font f) {
    int w = 0;
    int len = l.length();
    for (int i = 0; i < len; i++) {
      char c = l.charAt(i);
      w += f.charWidth(c);
    }
    return w;
  }

  // Splits the text into lines that fit the screen; '#' starts a new line.
  private String[] wrapText(String text) {

    // Lines may be 6/7 of the screen width, which is 205 pixels on a 240 wide screen. The text is
    // split into words, then lines are counted and filled. A first word wider than the limit is
    // still placed.
    int limitWidth = width * 6 / 7;
    int count = text.length();
    // One entry per space and per '#', plus one.
    int sum = 1;
    int wIndex = 0;
    int tempWidth = 0;
    int wwLength = 1;
    int wwIndex = 0;
    for (int i = 0; i < count; i++) {
      if (text.charAt(i) == ' ') {
        sum++;
      } else if (text.charAt(i) == '#') {
        sum++;
      }
    }
    String[] ww = new String[sum];
    for (int i = 0; i < count; i++) {
      // Words are split on ' ' and '#', and each '#' gets an entry of its own, so "## " gives a
      // line break and an empty line. The '#' needs a space after it, otherwise the next
      // characters are appended to its entry.
      if (text.charAt(i) == ' ') {
        wIndex++;
      } else if (text.charAt(i) == '#') {
        wIndex++;
        ww[wIndex] = "#";
      } else {
        if (ww[wIndex] != null) {
          ww[wIndex] = new StringBuffer().append(ww[wIndex]).append(text.charAt(i)).toString();
        } else {
          ww[wIndex] = new StringBuffer().append("").append(text.charAt(i)).toString();
        }
      }
    }
    int length = ww.length;
    for (int i = 0; i < length; i++) {
      // Only entries stored as the literal "#" by the splitting loop are identical to this
      // literal. A '#' followed by other characters before a space becomes part of a word such as
      // "#x" and is measured as text.
      if (ww[i] == "#") {
        wwLength++;
        tempWidth = 0;
      } else if (i == 0) {
        tempWidth += measureWidth(new StringBuffer().append(ww[i]).append(" ").toString(), smallFont);
      } else if (tempWidth + measureWidth(new StringBuffer().append(ww[i]).append(" ").toString(), smallFont) <= limitWidth) {
        tempWidth += measureWidth(new StringBuffer().append(ww[i]).append(" ").toString(), smallFont);
      } else {
        wwLength++;
        tempWidth = 0;
        tempWidth += measureWidth(new StringBuffer().append(ww[i]).append(" ").toString(), smallFont);
      }
    }
    // The array has one spare slot, and paint skips null lines. Lines from '#' start as " ", so
    // empty lines are kept.
    String[] textLines = new String[wwLength + 1];
    tempWidth = 0;
    for (int i = 0; i < length; i++) {
      if (ww[i] == "#") {
        wwIndex++;
        textLines[wwIndex] = " ";
        tempWidth = 0;
      } else if (i == 0) {
        textLines[wwIndex] = ww[i];
        tempWidth += measureWidth(new StringBuffer().append(ww[i]).append(" ").toString(), smallFont);
      } else if (tempWidth + measureWidth(new StringBuffer().append(ww[i]).append(" ").toString(), smallFont) <= limitWidth) {
        textLines[wwIndex] = new StringBuffer().append(textLines[wwIndex]).append(" ").append(ww[i]).toString();
        tempWidth += measureWidth(new StringBuffer().append(ww[i]).append(" ").toString(), smallFont);
      } else {
        wwIndex++;
        textLines[wwIndex] = ww[i];
        tempWidth = 0;
        tempWidth += measureWidth(new StringBuffer().append(ww[i]).append(" ").toString(), smallFont);
      }
    }
    return textLines;
  }

  // Refreshes the labels of the current menu.
  public final void refreshMenu() {
    LabelOverlay.setLabels(currentMenu[0], currentMenu[currentMenu.length - 1], currentMenu[selectedIndex]);
    LabelOverlay.layoutTargets();
  }

  // Handles the menu keys: the soft keys, moving among the items,
  // selecting an item and scrolling the text screens. On the about
  // screens the digit keys are also checked against the codes.
  protected final void keyPressed(int keyCode) {
    // Keys are ignored while the balls are falling away.
    if (ballStates[0] != 2) {

      // -6 is also what a press on the bottom-left label sends. On ring menus it jumps to the last
      // item and triggers it.
      if (keyCode == -6 || keyCode == -6 || keyCode == KEY_STAR) {
        if (currentMenu != howToPlayMenu && currentMenu != optionsHelpMenu && currentMenu != aboutMenu && currentMenu != statisticsMenu) {
          // Jumps to the last item and selects it.
          if (currentMenu != soundQuestionMenu) {
            // Removes a label from previous selected item.
            applyTexture(selectedIndex - 1, false);
            targetDistance = 150.0f;
            fallenCount = 0;

            // Turns the ring one step per slot skipped: with 7 items and item 3 selected it adds
            // 51 × 4 = 204 degrees.
            spinTarget += 360 / itemCount * (currentMenu.length - 1 - selectedIndex);
            selectedIndex = currentMenu.length - 1;

            // Regenerates label of currently selected item.
            applyTexture(selectedIndex - 1, true);
            for (int i = 0; i < itemCount; i++) {
              // State 3 starts the fall-away, after which update applies the selection with the
              // last item chosen.
              ballStates[i] = 3;
            }
            targetDistance = 150.0f;
            fallenCount = 0;
            LabelOverlay.hideLabels();
          }
        } else {
          // Leaves the text screen at once.
          resetCodeInput();
          // Moves the left limit of the right label past the screen edge. While it stays there,
          // pointerPressed cannot send -7.
          LabelOverlay.leftX = this.width + 2;
          selectItem();
          buildRing();
          // The new ring gets fresh start depths and speeds in the same ranges as buildRing.
          for (int i1 = 0; i1 < itemCount; i1++) {
            ballDepth[i1] = 110 + random.nextInt(50);
            ballStates[i1] = 0;
            ballSpeed[i1] = random.nextInt(25) / 100f + 1;
          }
          targetDistance = 150.0f;
          fallenCount = 0;
        }
      } else if (keyCode == -7 || keyCode == -7 || keyCode == KEY_POUND) {
        // -7, which is also sent by the bottom-right label, selects the current item on ring
        // menus.
        if (currentMenu != howToPlayMenu && currentMenu != optionsHelpMenu && currentMenu != aboutMenu && currentMenu != statisticsMenu) {
          // Selects currently selected item. 
          for (int i = 0; i < itemCount; i++) {
            ballStates[i] = 3;
          }
          targetDistance = 150.0f;
          fallenCount = 0;
          LabelOverlay.hideLabels();
        }
        resetCodeInput();
      } else {
        int gameAction = this.getGameAction(keyCode);
        if (keyCode == KEY_NUM4 || gameAction == Canvas.LEFT || keyCode == -3 || keyCode == KEY_NUM4 || keyCode == KEY_NUM2 || gameAction == Canvas.UP || keyCode == -1 || keyCode == KEY_NUM2) {

          if (currentMenu != howToPlayMenu && currentMenu != optionsHelpMenu && currentMenu != aboutMenu && currentMenu != statisticsMenu) {
            // Removes a label from previous selected item.
            applyTexture(selectedIndex - 1, false);

            // lists the menu items circularly.            
            selectedIndex = selectedIndex < itemCount ? selectedIndex + 1 : 1;

            // Regenerates label of currently selected item.
            applyTexture(selectedIndex - 1, true);

            // Wraps from itemCount back to 1, and the ring turns one step with it.
            spinTarget += 360 / itemCount;

            LabelOverlay.setBottomLabel(currentMenu[selectedIndex]);
            LabelOverlay.setLeftTarget();
          } else {
            // On text screens these keys scroll instead, never above the first line.
            textScroll = textScroll > 0 ? textScroll - 1 : textScroll;
          }
        } else if (keyCode == KEY_NUM6 || gameAction == Canvas.RIGHT || keyCode == -4 || keyCode == KEY_NUM6 || keyCode == KEY_NUM8 || gameAction == Canvas.DOWN || keyCode == -2 || keyCode == KEY_NUM8) {
          if (currentMenu != howToPlayMenu && currentMenu != optionsHelpMenu && currentMenu != aboutMenu && currentMenu != statisticsMenu) {
            // Removes a label from previous selected item.
            applyTexture(selectedIndex - 1, false);

            // lists the menu items circularly.
            selectedIndex = selectedIndex > 1 ? selectedIndex - 1 : itemCount;

            // Regenerates label of currently selected item.
            applyTexture(selectedIndex - 1, true);

            spinTarget -= 360 / itemCount;

            LabelOverlay.setBottomLabel(currentMenu[selectedIndex]);
            LabelOverlay.setLeftTarget();
          } else {
            // Scrolling stops at the last line.
            textScroll = textScroll < textLines.length - 1 ? textScroll + 1 : textScroll;
          }
        } else if (keyCode == KEY_NUM5 || gameAction == Canvas.FIRE || keyCode == -5 || keyCode == KEY_NUM5) {
          if (currentMenu != howToPlayMenu && currentMenu != optionsHelpMenu && currentMenu != aboutMenu && currentMenu != statisticsMenu) {
            // Selects currently selected item. 
            for (int i = 0; i < itemCount; i++) {
              ballStates[i] = 3;
            }
            targetDistance = 150.0f;
            fallenCount = 0;
            LabelOverlay.hideLabels();
          }
          resetCodeInput();
        } else {
          resetCodeInput();
        }
      }
    }
    // On the about screen every key also goes to the code check, including the 2, 4, 5, 6 and 8
    // that move the selection.
    if (currentMenu == aboutMenu) {
      int value;
      value = digitValue(keyCode);
      firstInput = new StringBuffer().append(firstInput).append(value).toString();
      int length = firstInput.length();
      // value < 0 is tested first, so parseInt never sees the "-1" appended for a non-digit key.
      // Each digit is compared as a number with the code prefix of the same length, and any
      // mismatch starts the entry over.
      if (value < 0 || Integer.parseInt(firstInput) != Integer.parseInt(firstCode.substring(0, length))) {
        firstInput = "";
      } else if (length == firstCode.length()) {
        textScroll = 0;
        aboutMenu = GameStrings.hiddenAboutItems;
        currentMenu = aboutMenu;
        textLines = wrapText(currentMenu[1]);
        firstInput = "";
        LabelOverlay.setLabels(currentMenu[0], currentMenu[currentMenu.length - 1], currentMenu[selectedIndex]);
        LabelOverlay.layoutTargets();
      }
    }
    // Entering the second code on the hidden about screen saves the progress.
    if (currentMenu == GameStrings.hiddenAboutItems) {
      // This block runs right after the first-code check in the same call. When the first code
      // completes and the screen switches to the hidden items, the key that completed it is also
      // tried as the first digit of the second code.
      int value;
      value = digitValue(keyCode);

      secondInput = new StringBuffer().append(secondInput).append(value).toString();
      int length = secondInput.length();
      if (value < 0 || Integer.parseInt(secondInput) != Integer.parseInt(secondCode.substring(0, length))) {
        secondInput = "";
      } else if (length == secondCode.length()) {
        SaveLoad.saveProgress();
        textScroll = 0;
        aboutMenu = GameStrings.hiddenAboutItems;
        currentMenu = aboutMenu;
        textLines = wrapText(currentMenu[1]);
        secondInput = "";
        LabelOverlay.setLabels(currentMenu[0], currentMenu[currentMenu.length - 1], currentMenu[selectedIndex]);
        LabelOverlay.layoutTargets();
      }
    }

  }

  // Converts a numeric key code to its digit, or -1 for other keys.
  private static int digitValue(int key) {
    // -1 marks any key that is not a digit.
    int val;
    switch (key) {
      case KEY_NUM0:
        val = 0;
        break;
      case KEY_NUM1:
        val = 1;
        break;
      case KEY_NUM2:
        val = 2;
        break;
      case KEY_NUM3:
        val = 3;
        break;
      case KEY_NUM4:
        val = 4;
        break;
      case KEY_NUM5:
        val = 5;
        break;
      case KEY_NUM6:
        val = 6;
        break;
      case KEY_NUM7:
        val = 7;
        break;
      case KEY_NUM8:
        val = 8;
        break;
      case KEY_NUM9:
        val = 9;
        break;
      default:
        val = -1;
        break;
    }

    return val;
  }

  // Returns from the hidden about screen to the ordinary one while
  // no second code is being entered.
  private void resetCodeInput() {
    // secondInput only ever holds the literal "" or a non-empty string of digits, so this identity
    // test acts as an emptiness test. A partly entered second code keeps the hidden screen.
    if (currentMenu == GameStrings.hiddenAboutItems && secondInput == "") {
      textScroll = 0;
      aboutMenu = GameStrings.aboutMenuItems;
      currentMenu = aboutMenu;
      textLines = wrapText(currentMenu[1]);
      firstInput = "";
      LabelOverlay.setLabels(currentMenu[0], currentMenu[currentMenu.length - 1], currentMenu[selectedIndex]);
      LabelOverlay.layoutTargets();
    }
  }

  // Maps presses on the soft key labels and on the arrows to keys.
  public final void pointerPressed(int x, int y) {

    touchX = x;
    touchY = y;

    boolean labelWasPressed = false;
    int lineHeight = LabelOverlay.smallLineHeight;

    // Soft key labels occupy the bottom one and a half lines, each within a quarter of the width
    // on its side.
    if (y > height - (lineHeight * 3 / 2)) {
      if (x > LabelOverlay.leftX && x > width - (width / 4)) {
        keyPressed(-7);
        labelWasPressed = true;
      }
      if (x < LabelOverlay.rightX && x < width / 4) {
        keyPressed(-6);
        labelWasPressed = true;
      }
    }
    if (!labelWasPressed) {
      // Arrow zones are 4 units deep at each edge and 4 units wide around the centre line. A hit
      // also starts the fading circle for 10 frames.
      if (Math.abs(x - (width >> 1)) <= (Arrows.unitSize << 1)) {
        if (y < Arrows.unitSize << 2) {
          keyPressed(KEY_NUM2);
          Arrows.tappedArrow = 0;
          Arrows.frameCount = 10;
          labelWasPressed = true;
        } else if (y >= height - (Arrows.unitSize << 2)) {

          keyPressed(KEY_NUM8);
          Arrows.tappedArrow = 1;
          Arrows.frameCount = 10;
          labelWasPressed = true;
        }
      }
      if (Math.abs(y - (height >> 1)) <= (Arrows.unitSize << 1)) {
        if (x < Arrows.unitSize << 2) {
          keyPressed(KEY_NUM4);
          Arrows.tappedArrow = 2;
          Arrows.frameCount = 10;
          labelWasPressed = true;
        } else if (x >= width - (Arrows.unitSize << 2)) {

          keyPressed(KEY_NUM6);
          Arrows.tappedArrow = 3;
          Arrows.frameCount = 10;
          labelWasPressed = true;
        }
      }
    }

    if (!labelWasPressed) {
      // Stores the start of a possible drag.
      this.pressedX = x;
      this.pressedY = y;
    } else {
      // With the drag start at -5 the release counts as moved. A press on a label or arrow
      // therefore never also sends KEY_NUM5 when the finger lifts, and the drag branch is skipped.
      this.pressedX = -5;
      this.pressedY = -5;
    }
  }

  // A tap selects the item; a drag on the about screens is turned into
  // a digit key by its direction.
  public final void pointerReleased(int x, int y) {
    // A move of more than one unit on either axis counts as a drag, and a tap selects the current
    // item.
    boolean moved = Math.abs(x - pressedX) > Arrows.unitSize || Math.abs(y - pressedY) > Arrows.unitSize;
    if (!moved) {
      keyPressed(KEY_NUM5);
    }

    if (moved && pressedX != -5) {
      if (currentMenu == GameStrings.hiddenAboutItems || currentMenu == aboutMenu) {
        // On the about screens a drag becomes the keypad digit lying in its direction from 5.
        // Mostly horizontal gives 4 or 6, mostly vertical gives 2 or 8, and anything else gives 1,
        // 3, 7 or 9. A drag 30 left and 10 up gives 4.
        if (Math.abs(x - pressedX) > 2 * Math.abs(y - pressedY)) {
          if (x < pressedX) {
            keyPressed(KEY_NUM4);
          } else {
            keyPressed(KEY_NUM6);
          }
        } else if (2 * Math.abs(x - pressedX) < Math.abs(y - pressedY)) {
          if (y < pressedY) {
            keyPressed(KEY_NUM2);
          } else {
            keyPressed(KEY_NUM8);
          }
        } else {
          if (y < pressedY) {
            keyPressed(x < pressedX ? KEY_NUM1 : KEY_NUM3);
          } else if (x < pressedX) {
            keyPressed(KEY_NUM7);
          } else {
            keyPressed(KEY_NUM9);
          }
        }
      }
    }

    // Clears the drag start.
    pressedX = -5;
    pressedY = -5;
  }

  // Called when the canvas becomes visible.
  public final void showNotify() {
    Logix3D.resumeGame();
  }

  // Called when the canvas is hidden.
  public final void hideNotify() {
    Logix3D.pauseGame();
  }
}
