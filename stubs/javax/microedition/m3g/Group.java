/*
 * Stand-in for the JSR-184 (M3G) class of this name, not the real renderer: it keeps what the
 * game sets on it and draws nothing 3D.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {

    private Vector children = new Vector();

    public void addChild(Node child) {
        if (child == null || child == this || (child.parent != null && child.parent != this)) {
            throw new IllegalArgumentException("node has another parent");
        }
        if (child.parent != this) {
            child.parent = this;
            children.addElement(child);
        }
    }

    public void removeChild(Node child) {
        if (child != null && child.parent == this) {
            child.parent = null;
            children.removeElement(child);
        }
    }

    private Node getChild(int index) {
        return (Node) children.elementAt(index);
    }

    public Object3D find(int id) {
        Object3D found = super.find(id);
        for (int i = 0; found == null && i < children.size(); i++) {
            found = getChild(i).find(id);
        }
        return found;
    }

    /**
     * No geometry is kept, so each child Mesh is its origin point: the ray hits it when the point
     * lies on the ray, and the nearest one is reported.
     */
    public boolean pick(int scope, float ox, float oy, float oz, float dx, float dy, float dz, RayIntersection ray) {
        float dd = dx * dx + dy * dy + dz * dz;
        Mesh nearest = null;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < children.size(); i++) {
            if (!(getChild(i) instanceof Mesh)) {
                continue;
            }
            Mesh m = (Mesh) getChild(i);
            float px = m.tx - ox, py = m.ty - oy, pz = m.tz - oz;
            float t = (px * dx + py * dy + pz * dz) / dd;
            float ex = px - t * dx, ey = py - t * dy, ez = pz - t * dz;
            if (t >= 0 && t < best && ex * ex + ey * ey + ez * ez < 1e-4f) {
                best = t;
                nearest = m;
            }
        }
        ray.intersected = nearest;
        ray.distance = nearest == null ? 0 : best;
        return nearest != null;
    }

    public Object3D duplicate() {
        Group copy = (Group) super.duplicate();
        copy.children = new Vector();
        for (int i = 0; i < children.size(); i++) {
            copy.addChild((Node) getChild(i).duplicate());
        }
        return copy;
    }
}
