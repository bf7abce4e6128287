/*
 * Stand-in for the JSR-184 (M3G) class of this name, not the real renderer: it keeps what the
 * game sets on it and draws nothing 3D.
 */
package javax.microedition.m3g;

public class Image2D extends Object3D {

    public static final int RGB = 99;
    public static final int RGBA = 100;

    private int format;
    private Object image;

    // image is a javax.microedition.lcdui.Image; null throws as the real class does
    public Image2D(int format, Object image) {
        if (image == null) {
            throw new NullPointerException("image");
        }
        this.format = format;
        this.image = image;
    }
}
