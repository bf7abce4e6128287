/*
 * Animates 100 coloured squares drifting right across a width by height area. The constructor
 * scatters them at random, and each draw call paints them, moves them and respawns any that pass
 * the right edge.
 */
package src;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class ParticleField {
    /**
     * Static, so every ParticleField shares the size of the most recently constructed one.
     */
    public static int width = 0;
    public static int height = 0;
    private int[] xPositions = new int[100];
    private int[] yPositions = new int[100];
    private int[] speeds = new int[100];
    private int[] colors = new int[100];
    private int[] palette = {0xFFA0A0, 0xA0A0A0};
    private Random random = new Random();

    public ParticleField(int width, int height) {
        this.width = width;
        this.height = height;
        int colorCount = palette.length;
        for (int index = 0; index < 100; index++) {
            colors[index] = palette[random.nextInt(colorCount)];
            // The speed of 1 to 3 is both the pixels moved per frame and the side of the square.
            speeds[index] = random.nextInt(3) + 1;
            xPositions[index] = random.nextInt(this.width);
            yPositions[index] = random.nextInt(this.height) + 1;
        }
    }

    public final void draw(Graphics g) {
        for (int index = 0; index < 100; index++) {
            g.setColor(colors[index]);
            g.fillRect(xPositions[index], yPositions[index], speeds[index], speeds[index]);
            xPositions[index] += speeds[index];
            if (xPositions[index] > width) {
                colors[index] = palette[random.nextInt(palette.length)];
                speeds[index] = random.nextInt(3) + 1;
                // Respawns 1 to 10 pixels left of the screen, so the square slides in rather than
                // popping up.
                xPositions[index] = -10 + random.nextInt(10);
                yPositions[index] = random.nextInt(height) + 1;
            }
        }
    }
}
