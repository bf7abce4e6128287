package src;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * All state is static: one shared set of three bubbles. The top bubble uses the bold font; the two
 * bottom bubbles use the small font.
 */
public final class LabelOverlay {

    // animated x positions for the three label bubbles
    static int leftX;
    static int rightX;
    static int topX;

    // target positions the bubbles animate toward
    private static int leftTargetX;
    private static int rightTargetX;
    private static int topTargetX;

    // fonts and the height of each font row
    private static Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static final int boldLineHeight = boldFont.getHeight() + 5;
    static final int smallLineHeight = smallFont.getHeight() + 5;

    // screen dimensions and layout row positions
    static int screenWidth;
    static int screenHeight;
    static int rightEdge;

    // y of the bottom row
    static int rowY;

    // width-in-pixels of each label; bubble widths add the line height for the arrow tip
    private static int topTextWidth;
    private static int topBubbleWidth;
    private static int rightTextWidth;
    private static int bottomTextWidth;
    private static int bottomBubbleWidth;
    private static int rightBubbleWidth;

    private static boolean hidden = false;

    // draws the three label bubbles with animation and arrow tips
    public static void drawLabels(Graphics g, String topText, String rightText, String bottomText) {
        // bottom-right label
        if (bottomText != null) {
            g.setFont(smallFont);
            g.setColor(0xFFFFFF);
            g.fillRect(leftX + smallLineHeight, rowY, screenWidth, smallLineHeight);
            // slanted left end
            g.fillTriangle(leftX + smallLineHeight, rowY, leftX, screenHeight, leftX + smallLineHeight, screenHeight);
            g.setColor(0);
            g.drawLine(leftX, screenHeight, leftX + smallLineHeight, rowY);
            g.drawLine(leftX + smallLineHeight, rowY, leftX + screenWidth, rowY);
            g.setColor(0xFF0000);
            g.drawString(bottomText, leftX + smallLineHeight + 1, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        }

        // bottom-left label
        if (rightText != null) {
            g.setFont(smallFont);
            g.setColor(0xFFFFFF);
            g.fillRect((rightX - rightBubbleWidth - screenWidth), rowY, rightTextWidth + screenWidth, smallLineHeight);
            g.fillTriangle(rightX - smallLineHeight, rowY, rightX - smallLineHeight, screenHeight, rightX, screenHeight);
            g.setColor(0);
            g.drawLine(rightX - screenWidth, rowY, rightX - smallLineHeight, rowY);
            g.drawLine(rightX - smallLineHeight, rowY, rightX, screenHeight);
            g.setColor(0xFF0000);
            g.drawString(rightText, rightX - rightBubbleWidth + 1, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        }

        // top-left label (drawn downward from y=0)
        if (topText != null) {
            g.setFont(boldFont);
            g.setColor(0xFFFFFF);
            g.fillRect(topX - screenWidth, 0, screenWidth - boldLineHeight, boldLineHeight);
            // slanted right end
            g.fillTriangle(topX - boldLineHeight, 0, topX - boldLineHeight, boldLineHeight, topX, 0);
            g.setColor(0xFF0000);
            g.drawLine(topX - screenWidth, boldLineHeight, topX - boldLineHeight, boldLineHeight);
            g.drawLine(topX - boldLineHeight, boldLineHeight, topX, 0);
            g.setColor(0);
            g.drawString(topText, topX - topBubbleWidth + 1, 2, Graphics.TOP | Graphics.LEFT);
        }

        // ease each bubble toward its target position (divide by 3 = gradual slide)
        leftX += (leftTargetX - leftX) / 3;
        rightX += (rightTargetX - rightX) / 3;
        topX += (topTargetX - topX) / 3;
    }

    // slides the bottomText bubble to its on-screen position
    public static void setLeftTarget() {
        // Places the bubble's right end 2 px inside the right edge of the screen.
        leftTargetX = screenWidth - bottomBubbleWidth - 2;
    }

    // slides all three bubbles to their on-screen positions
    public static void layoutTargets() {
        topTargetX = topBubbleWidth + 2;
        rightTargetX = rightBubbleWidth + 2;
        setLeftTarget();
    }

    // slides all bubbles off-screen
    public static void hideLabels() {
        // -3 parks the left-anchored bubbles just off the left side. rightEdge, which is width +
        // 2, parks the bottom-right bubble off the right side.
        topTargetX = -3;
        rightTargetX = -3;
        leftTargetX = rightEdge;
    }

    // stores the label texts and measures pixel widths; bubble = text + line height for tip
    public static void setLabels(String topText, String rightText, String bottomText) {
        // All three texts must be non-null here, even though drawLabels skips null ones. Example:
        // a 40 px text gives a textWidth of 43, and its bubble is 43 plus the line height.
        topBubbleWidth = (topTextWidth = measureText(topText, boldFont) + 3) + boldLineHeight;
        rowY = screenHeight - smallLineHeight;
        rightBubbleWidth = (rightTextWidth = measureText(rightText, smallFont) + 3) + smallLineHeight;
        setBottomLabel(bottomText);
    }

    // remeasures the bottomText bubble when only that text changes
    public static void setBottomLabel(String bottomText) {
        bottomBubbleWidth = (bottomTextWidth = measureText(bottomText, smallFont) + 3) + smallLineHeight;
    }

    // sums char widths of a string using the given font
    private static int measureText(String text, Font font) {
        int total = 0;
        // A null text throws a NullPointerException here.
        int len = text.length();
        for (int idx = 0; idx < len; idx++) {
            total += font.charWidth(text.charAt(idx));
        }
        return total;
    }

    // updates all screen geometry and repositions targets when screen size changes
    public static void setScreenSize(int width, int height) {
        // The delta is taken before screenWidth is overwritten. Only leftTargetX shifts, because
        // it is measured from the right edge.
        int delta = width - screenWidth;
        leftTargetX += delta;
        rightEdge = width + 2;
        screenWidth = width;
        screenHeight = height;
        rowY = height - smallLineHeight;
    }
}
