/*
 * Stand-in for the JSR-184 (M3G) class of this name, not the real renderer: it keeps what the
 * game sets on it and draws nothing 3D.
 */
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {

    float tx, ty, tz;
    float sx = 1, sy = 1, sz = 1;
    // orientation as a unit quaternion
    float qw = 1, qx, qy, qz;

    public void setTranslation(float x, float y, float z) {
        tx = x;
        ty = y;
        tz = z;
    }

    public void setScale(float x, float y, float z) {
        sx = x;
        sy = y;
        sz = z;
    }

    public void setOrientation(float angle, float ax, float ay, float az) {
        qw = 1;
        qx = qy = qz = 0;
        preRotate(angle, ax, ay, az);
    }

    // composes the rotation of angle degrees about the axis with the current orientation
    public void preRotate(float angle, float ax, float ay, float az) {
        float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        if (angle == 0 || len == 0) {
            return;
        }
        double half = Math.toRadians(angle) / 2;
        float s = (float) Math.sin(half) / len;
        float w = (float) Math.cos(half), x = ax * s, y = ay * s, z = az * s;
        float nw = qw * w - qx * x - qy * y - qz * z;
        float nx = qw * x + qx * w + qy * z - qz * y;
        float ny = qw * y - qx * z + qy * w + qz * x;
        float nz = qw * z + qx * y - qy * x + qz * w;
        qw = nw;
        qx = nx;
        qy = ny;
        qz = nz;
    }
}
