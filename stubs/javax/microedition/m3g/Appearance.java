/*
 * Stand-in for the JSR-184 (M3G) class of this name, not the real renderer: it keeps what the
 * game sets on it and draws nothing 3D.
 */
package javax.microedition.m3g;

public class Appearance extends Object3D {

    private Material material;
    private Fog fog;
    private CompositingMode compositingMode;
    private PolygonMode polygonMode;
    private Texture2D[] textures = new Texture2D[2];

    public void setMaterial(Material material) {
        this.material = material;
    }

    public Material getMaterial() {
        return material;
    }

    public void setFog(Fog fog) {
        this.fog = fog;
    }

    public Fog getFog() {
        return fog;
    }

    public void setCompositingMode(CompositingMode mode) {
        compositingMode = mode;
    }

    public void setPolygonMode(PolygonMode mode) {
        polygonMode = mode;
    }

    public void setTexture(int index, Texture2D texture) {
        textures[index] = texture;
    }

    public Texture2D getTexture(int index) {
        return textures[index];
    }

    public Object3D duplicate() {
        Appearance copy = (Appearance) super.duplicate();
        copy.textures = (Texture2D[]) textures.clone();
        return copy;
    }
}
