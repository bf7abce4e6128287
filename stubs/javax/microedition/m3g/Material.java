/*
 * Stand-in for the JSR-184 (M3G) class of this name, not the real renderer: it keeps what the
 * game sets on it and draws nothing 3D.
 */
package javax.microedition.m3g;

public class Material extends Object3D {

    public static final int AMBIENT = 1024;
    public static final int DIFFUSE = 2048;

    private int ambient = 0x333333;
    private int diffuse = 0xCCCCCC;

    // target is AMBIENT, DIFFUSE or both ORed together
    public void setColor(int target, int argb) {
        if ((target & AMBIENT) != 0) {
            ambient = argb;
        }
        if ((target & DIFFUSE) != 0) {
            diffuse = argb;
        }
    }
}
