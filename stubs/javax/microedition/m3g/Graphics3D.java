/*
 * Stand-in for the JSR-184 (M3G) class of this name, not the real renderer: it keeps what the
 * game sets on it and draws nothing 3D.
 */
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {

    private static Graphics3D instance;
    private Graphics target;

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void bindTarget(Object target, boolean depthBuffer, int hints) {
        this.target = (Graphics) target;
    }

    // fills the bound target with the World's Background colour; no 3D is drawn. The target's
    // current colour is left as it was found.
    public void render(World world) {
        Background background = world.getBackground();
        int color = target.getColor();
        target.setColor(background == null ? 0 : background.getColor());
        target.fillRect(target.getClipX(), target.getClipY(), target.getClipWidth(), target.getClipHeight());
        target.setColor(color);
    }

    public void releaseTarget() {
        target = null;
    }
}
