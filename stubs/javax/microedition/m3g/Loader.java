/*
 * Stand-in for the JSR-184 (M3G) class of this name, not the real renderer: it keeps what the
 * game sets on it and draws nothing 3D.
 */
package javax.microedition.m3g;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the stand-in's own scene form: text, one node a line as "Class userID", lines starting
 * with # are comments. Every node becomes a direct child of one World, a Mesh has one submesh
 * with a blank Appearance, and the first Camera is the active one.
 */
public class Loader {

    public static Object3D[] load(String name) throws IOException {
        InputStream in = Loader.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("no resource " + name);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1; b = in.read()) {
            bytes.write(b);
        }
        in.close();
        World world = new World();
        String[] lines = new String(bytes.toByteArray(), "UTF-8").split("\n");
        for (int i = 0; i < lines.length; i++) {
            String[] words = lines[i].trim().split("\\s+");
            if (words[0].length() == 0 || words[0].startsWith("#")) {
                continue;
            }
            Node node;
            if (words[0].equals("Camera")) {
                node = new Camera();
                if (world.getActiveCamera() == null) {
                    world.setActiveCamera((Camera) node);
                }
            } else if (words[0].equals("Light")) {
                node = new Light();
            } else if (words[0].equals("Mesh")) {
                node = new Mesh(new VertexBuffer(), new IndexBuffer[1], new Appearance[] {new Appearance()});
            } else if (words[0].equals("Group")) {
                node = new Group();
            } else {
                throw new IOException("unknown node " + words[0] + " in " + name);
            }
            node.setUserID(Integer.parseInt(words[1]));
            world.addChild(node);
        }
        return new Object3D[] {world};
    }
}
