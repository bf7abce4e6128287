/*
 * Stand-in for the JSR-184 (M3G) class of this name, not the real renderer: it keeps what the
 * game sets on it and draws nothing 3D.
 */
package javax.microedition.m3g;

public class VertexArray extends Object3D {

    private short[] values;
    private int components;

    public VertexArray(int numVertices, int numComponents, int componentSize) {
        values = new short[numVertices * numComponents];
        components = numComponents;
    }

    public void set(int firstVertex, int numVertices, short[] data) {
        System.arraycopy(data, 0, values, firstVertex * components, numVertices * components);
    }
}
