/*
 * Stand-in for the JSR-184 (M3G) class of this name, not the real renderer: it keeps what the
 * game sets on it and draws nothing 3D.
 */
package javax.microedition.m3g;

public abstract class Object3D implements Cloneable {

    private int userID;

    public void setUserID(int userID) {
        this.userID = userID;
    }

    // this object when it has the ID; Group also searches its children
    public Object3D find(int id) {
        return userID == id ? this : null;
    }

    public Object3D duplicate() {
        try {
            return (Object3D) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e.toString());
        }
    }
}
