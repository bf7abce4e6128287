/*
 * Stand-in for the JSR-184 (M3G) class of this name, not the real renderer: it keeps what the
 * game sets on it and draws nothing 3D.
 */
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {

    private VertexArray positions;
    private VertexArray[] texCoords = new VertexArray[2];
    private int defaultColor = 0xFFFFFFFF;

    public void setPositions(VertexArray positions, float scale, float[] bias) {
        this.positions = positions;
    }

    public void setTexCoords(int index, VertexArray coords, float scale, float[] bias) {
        texCoords[index] = coords;
    }

    public void setDefaultColor(int argb) {
        defaultColor = argb;
    }
}
