/*
 * Stand-in for the JSR-184 (M3G) class of this name, not the real renderer: it keeps what the
 * game sets on it and draws nothing 3D.
 */
package javax.microedition.m3g;

public class Camera extends Node {

    private float[] perspective = new float[4];

    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        perspective = new float[] {fovy, aspectRatio, near, far};
    }
}
