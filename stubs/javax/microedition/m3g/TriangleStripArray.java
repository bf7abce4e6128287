/*
 * Stand-in for the JSR-184 (M3G) class of this name, not the real renderer: it keeps what the
 * game sets on it and draws nothing 3D.
 */
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {

    private int[] indices;
    private int[] stripLengths;

    public TriangleStripArray(int[] indices, int[] stripLengths) {
        this.indices = indices;
        this.stripLengths = stripLengths;
    }
}
