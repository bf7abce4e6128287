/*
 * Stand-in for the JSR-184 (M3G) class of this name, not the real renderer: it keeps what the
 * game sets on it and draws nothing 3D.
 */
package javax.microedition.m3g;

public class Sprite3D extends Node {

    private Image2D image;
    private Appearance appearance;

    public Sprite3D(boolean scaled, Image2D image, Appearance appearance) {
        if (image == null) {
            throw new NullPointerException("image");
        }
        this.image = image;
        this.appearance = appearance;
    }
}
