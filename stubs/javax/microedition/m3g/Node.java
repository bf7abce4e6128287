/*
 * Stand-in for the JSR-184 (M3G) class of this name, not the real renderer: it keeps what the
 * game sets on it and draws nothing 3D.
 */
package javax.microedition.m3g;

public abstract class Node extends Transformable {

    Group parent;

    public Node getParent() {
        return parent;
    }

    public Object3D duplicate() {
        Node copy = (Node) super.duplicate();
        copy.parent = null;
        return copy;
    }
}
