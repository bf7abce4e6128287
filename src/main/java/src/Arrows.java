/*
 * Draws round direction markers for pointer input. drawArrow paints a grey-rimmed white disc, then
 * adds either a small inner ring, when the pointer is near its centre, or a black-outlined grey
 * triangle pointing toward the pointer. buildArrows sizes four ready-made left, right, up and down
 * images from the screen diagonal and makes them translucent through replaceColor. It stores the
 * images and the sizes in static fields.
 */
package src;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Arrows {
  /**
   * Read by IntroCanvas.updateCubes: its first frame runs the SdkLauncher start step only while
   * this is true.
   */
  static boolean enabled = true;
  /**
   * The outer disc has diameter 2*size and the white face is inset 2 pixels, which leaves a
   * 2-pixel grey rim.
   */
  public static void drawArrow(int x, int y, int pointerX, int pointerY, int size, Graphics graphics) {
    graphics.setColor(0xBBBBBB);
    graphics.fillArc(x - size, y - size, size << 1, size << 1, 0, 360);
    graphics.setColor(0xFFFFFF);
    graphics.fillArc(x - size + 2, y - size + 2, (size << 1) - 4, (size << 1) - 4, 0, 360);  
    // This is false only when the pointer is within MenuCanvas.sizeScale of the centre on both
    // axes; that case draws the small ring and returns.
    boolean closeEnough = !(Math.abs(pointerX - x) <= MenuCanvas.sizeScale && Math.abs(pointerY - y) <= MenuCanvas.sizeScale);
    if (!closeEnough) { 
      graphics.setColor(0xBBBBBB);
      graphics.fillArc(x - (size >> 1) - 2, y - (size >> 1) - 2, size + 4, size + 4, 0, 360);
      graphics.setColor(0xFFFFFF);
      graphics.fillArc(x - (size >> 1), y - (size >> 1), size, size, 0, 360);
      return;
    }

    // The larger offset picks the axis, with a tie going to the vertical case, and its sign picks
    // the direction. A black triangle is drawn first, with its tip 4 pixels further out and its
    // base 2 pixels wider on each side, so the grey one on top keeps a black outline. For x = 100,
    // size 20 and the pointer at x 60, the grey tip is at x 90 and its base at x 110.
    if (Math.abs(pointerX - x) > Math.abs(pointerY - y)) {
      if (pointerX < x) {
        graphics.setColor(0x000000);
        graphics.fillTriangle(x - (size >> 1) - 4, y, x + (size >> 1), y - (size >> 1) - 2, x + (size >> 1), y + (size >> 1) +2);
        graphics.setColor(0xBBBBBB);
        graphics.fillTriangle(x - (size >> 1), y, x + (size >> 1), y - (size >> 1), x + (size >> 1), y + (size >> 1));
      } else {
        graphics.setColor(0x000000);
        graphics.fillTriangle(x + (size >> 1) + 4, y, x - (size >> 1), y - (size >> 1) - 2, x - (size >> 1), y + (size >> 1) + 2);
        graphics.setColor(0xBBBBBB);
        graphics.fillTriangle(x + (size >> 1), y, x - (size >> 1), y - (size >> 1), x - (size >> 1), y + (size >> 1));
      }
    } else {
      if (pointerY < y) {
        graphics.setColor(0x000000);
        graphics.fillTriangle(x, y - (size >> 1) - 4, x - (size >> 1) - 2, y + (size >> 1), x + (size >> 1) + 2, y + (size >> 1));
        graphics.setColor(0xBBBBBB);
        graphics.fillTriangle(x, y - (size >> 1), x - (size >> 1), y + (size >> 1), x + (size >> 1), y + (size >> 1));
      } else {
        graphics.setColor(0x000000);
        graphics.fillTriangle(x, y + (size >> 1) + 4, x - (size >> 1) - 2, y - (size >> 1), x + (size >> 1) + 2, y - (size >> 1));
        graphics.setColor(0xBBBBBB);
        graphics.fillTriangle(x, y + (size >> 1), x - (size >> 1), y - (size >> 1), x + (size >> 1), y - (size >> 1));
      }
    }
  }
  static Image arrowLeft = null;
  static Image arrowRight = null;
  static Image arrowUp = null;
  static Image arrowDown = null;
  /**
   * Set by buildArrows to two thirds of unitSize.
   */
  static int radius;
  // set once the arrows are built, on screens with pointer events
  static boolean shown = false;
  static int unitSize = 12;
  // the arrow last tapped: 0 top, 1 bottom, 2 left, 3 right
  static int tappedArrow = 0;
  static int frameCount = 0;
  /**
   * Each image is a (4g+5)-pixel square: a red fill, a black disc of diameter 4g+4, a white disc
   * inset 2, and a black triangle centred on (2g+2, 2g+2). Right and down mirror left and up about
   * that centre. With g = 7 the left tip is at x 7 with its base at x 21, and the right tip is at
   * x 25 with its base at x 11.
   */
  public static void buildArrows(int width, int height) {
    float diagonal = (float) Math.sqrt(width * width + height * height);
    // With a 240x320 screen the diagonal is 400, so unitSize = 11 and radius = 22 / 3 = 7,
    // giving 33x33 arrow images.
    unitSize = (int) (diagonal / 35);
    int gap = radius = (unitSize << 1) / 3;

    // Each arrow: red background turns transparent, black and white turn semi-transparent.
    Image tmpImg;
    Graphics g;
    tmpImg = Image.createImage((gap << 2) + 5, (gap << 2) + 5);
    g = tmpImg.getGraphics();
    g.setColor(0xFF0000);
    g.fillRect(0, 0, (gap << 2) + 5, (gap << 2) + 5);
    g.setColor(0x000000);
    g.fillArc(0, 0, (gap << 2) + 4, (gap << 2) + 4, 0, 360);
    g.setColor(0xFFFFFF);
    g.fillArc(2, 2, (gap << 2), (gap << 2), 0, 360);
    g.setColor(0x000000);
    g.fillTriangle(
      (gap << 1) - gap,
      (gap << 1) + 2,
      (gap << 1) + gap,
      gap,
      (gap << 1) + gap,
      (gap << 2) + 4 - gap
    );
    // Red becomes fully transparent first. Because 0x00FFFFFF differs in alpha from opaque white
    // 0xFFFFFFFF, the white pass below leaves it alone; black and white then get alpha 0x44.
    arrowLeft = replaceColor(tmpImg, 0xFFFF0000, 0x00FFFFFF);
    arrowLeft = replaceColor(arrowLeft, 0xFF000000, 0x44000000);
    arrowLeft = replaceColor(arrowLeft, 0xFFFFFFFF, 0x44FFFFFF);
    tmpImg = Image.createImage((gap << 2) + 5, (gap << 2) + 5);
    g = tmpImg.getGraphics();
    g.setColor(0xFF0000);
    g.fillRect(0, 0, (gap << 2) + 5, (gap << 2) + 5);
    g.setColor(0x000000);
    g.fillArc(0, 0, (gap << 2) + 4, (gap << 2) + 4, 0, 360);
    g.setColor(0xFFFFFF);
    g.fillArc(2, 2, (gap << 2), (gap << 2), 0, 360);
    g.setColor(0x000000);
    g.fillTriangle(
        (gap << 1) + gap + 4,
        (gap << 1) + 2,
        (gap << 1) - gap + 4,
        gap,
        (gap << 1) - gap + 4,
        (gap << 2) + 4 - gap
    );
    arrowRight = replaceColor(tmpImg, 0xFFFF0000, 0x00FFFFFF);
    arrowRight = replaceColor(arrowRight, 0xFF000000, 0x44000000);
    arrowRight = replaceColor(arrowRight, 0xFFFFFFFF, 0x44FFFFFF);
    tmpImg = Image.createImage((gap << 2) + 5, (gap << 2) + 5);
    g = tmpImg.getGraphics();
    g.setColor(0xFF0000);
    g.fillRect(0, 0, (gap << 2) + 5, (gap << 2) + 5);
    g.setColor(0x000000);
    g.fillArc(0, 0, (gap << 2) + 4, (gap << 2) + 4, 0, 360);
    g.setColor(0xFFFFFF);
    g.fillArc(2, 2, (gap << 2), (gap << 2), 0, 360);
    g.setColor(0x000000);
    g.fillTriangle(
        (gap << 1) + 2,
        (gap << 1) - gap,
        gap,
        (gap << 1) + gap,
        (gap << 2) + 4 - gap,
        (gap << 1) + gap
    );        
    arrowUp = replaceColor(tmpImg, 0xFFFF0000, 0x00FFFFFF);
    arrowUp = replaceColor(arrowUp, 0xFF000000, 0x44000000);
    arrowUp = replaceColor(arrowUp, 0xFFFFFFFF, 0x44FFFFFF);
    tmpImg = Image.createImage((gap << 2) + 5, (gap << 2) + 5);
    g = tmpImg.getGraphics();
    g.setColor(0xFF0000);
    g.fillRect(0, 0, (gap << 2) + 5, (gap << 2) + 5);
    g.setColor(0x000000);
    g.fillArc(0, 0, (gap << 2) + 4, (gap << 2) + 4, 0, 360);
    g.setColor(0xFFFFFF);
    g.fillArc(2, 2, (gap << 2), (gap << 2), 0, 360);
    g.setColor(0x000000);
    g.fillTriangle(
        (gap << 1) + 2,
        (gap << 1) + gap + 4,
        gap,
        (gap << 1) - gap + 4,
        (gap << 2) + 4 - gap,
        (gap << 1) - gap + 4
    );        
    arrowDown = replaceColor(tmpImg, 0xFFFF0000, 0x00FFFFFF);
    arrowDown = replaceColor(arrowDown, 0xFF000000, 0x44000000);
    arrowDown = replaceColor(arrowDown, 0xFFFFFFFF, 0x44FFFFFF);
  }
  /**
   * Reads every pixel as ARGB, so color must include its alpha byte. Only exact matches are
   * replaced, and the result is a new image that keeps alpha; the source image is unchanged.
   */
  private static Image replaceColor(Image img, int color, int newcolor) {
    Image imgNew = null;
    int h = img.getHeight();
    int w = img.getWidth();
    int dta[] = new int[w * h];
    img.getRGB(dta, 0, w, 0, 0, w, h);
    int n = dta.length;
    for (int i = 0; i < n; i++) {
      if (dta[i] == color) dta[i] = newcolor;
    }
    imgNew = Image.createRGBImage(dta ,w, h, true);
    return imgNew;
  }
}
