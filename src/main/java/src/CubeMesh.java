/*
 * Builds an M3G cube mesh in which each of the six faces is its own four-vertex submesh with its
 * own Appearance. Positions and texture coordinates go into VertexArrays. A VertexBuffer joins
 * them under a half-transparent white default color. Six one-strip TriangleStripArrays index into
 * that buffer, and the resulting Mesh then gets one Appearance per submesh.
 */
package src;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class CubeMesh {

	public static Mesh createCube(boolean small) {

		// Half edge length is 5 for the small cube, 7 otherwise
		short vertexPos[];
		if (small) {
			// Four corners per face, in the order z positive, z negative, x negative, x positive,
			// y positive, y negative; corners repeat across faces so each face can carry its own
			// texture coordinates.
			vertexPos = new short[] { 
				(short) -5, (short) -5, (short) +5, 
				(short) +5, (short) -5, (short) +5, 
				(short) +5, (short) +5, (short) +5,
				(short) -5, (short) +5, (short) +5, 
				(short) +5, (short) -5, (short) -5, 
				(short) -5, (short) -5, (short) -5,
				(short) -5, (short) +5, (short) -5, 
				(short) +5, (short) +5, (short) -5, 
				(short) -5, (short) -5, (short) -5,
				(short) -5, (short) -5, (short) +5, 
				(short) -5, (short) +5, (short) +5, 
				(short) -5, (short) +5, (short) -5,
				(short) +5, (short) -5, (short) +5, 
				(short) +5, (short) -5, (short) -5, 
				(short) +5, (short) +5, (short) +5,
				(short) +5, (short) +5, (short) -5, 
				(short) -5, (short) +5, (short) +5, 
				(short) +5, (short) +5, (short) +5,
				(short) -5, (short) +5, (short) -5, 
				(short) +5, (short) +5, (short) -5, 
				(short) -5, (short) -5, (short) -5,
				(short) +5, (short) -5, (short) -5, 
				(short) -5, (short) -5, (short) +5, 
				(short) +5, (short) -5, (short) +5
			};
		} else {
			vertexPos = new short[] { 
				(short) -7, (short) -7, (short) +7, 
				(short) +7, (short) -7, (short) +7, 
				(short) +7, (short) +7, (short) +7,
				(short) -7, (short) +7, (short) +7, 
				(short) +7, (short) -7, (short) -7, 
				(short) -7, (short) -7, (short) -7,
				(short) -7, (short) +7, (short) -7, 
				(short) +7, (short) +7, (short) -7, 
				(short) -7, (short) -7, (short) -7,
				(short) -7, (short) -7, (short) +7, 
				(short) -7, (short) +7, (short) +7, 
				(short) -7, (short) +7, (short) -7,
				(short) +7, (short) -7, (short) +7, 
				(short) +7, (short) -7, (short) -7, 
				(short) +7, (short) +7, (short) +7,
				(short) +7, (short) +7, (short) -7, 
				(short) -7, (short) +7, (short) +7, 
				(short) +7, (short) +7, (short) +7,
				(short) -7, (short) +7, (short) -7, 
				(short) +7, (short) +7, (short) -7, 
				(short) -7, (short) -7, (short) -7,
				(short) +7, (short) -7, (short) -7, 
				(short) -7, (short) -7, (short) +7, 
				(short) +7, (short) -7, (short) +7
			};
		}

		// One (s,t) pair per vertex, 24 in all, so each face maps the full 0..1 texture square
		// onto its four corners.
		short texCoords[] =	{ 
        	0, 1,
        	1, 1,
        	1, 0, 
        	0, 0, 
        	1, 0, 
        	0, 0, 
        	0, 1, 
        	1, 1,
        	0, 1, 
        	1, 1, 
        	1, 0, 
        	0, 0, 
        	0, 1, 
        	1, 1, 
        	1, 0, 
        	0, 0,
            0, 1, 
        	1, 1, 
        	1, 0, 
        	0, 0, 
        	0, 1, 
        	1, 1, 
        	1, 0, 
        	0, 0 
        };

		// Corners go in as 0,1,3,2 so the strip yields triangles (0,1,3) and (1,3,2), which tile
		// the quad; the order 0,1,2,3 would give two overlapping triangles and leave a gap.
		int index1[] = { 0, 1, 3, 2 };
        int index2[] = { 4, 5, 7, 6 };
		int index3[] = { 8, 9, 11, 10 };
        int index4[] = { 12, 13, 15, 14 };
		int index5[] = { 16, 17, 19, 18 };
        int index6[] = { 20, 21, 23, 22 };
		// One strip of four indices, that is two triangles, shared by all six faces.
		int stripLengths[] = { 4 };
		IndexBuffer buffer[] = new IndexBuffer[6];

		// Create the VertexArrays
		VertexArray vertices = new VertexArray(vertexPos.length / 3, 3, 2);
		// vertexPos.length / 3 is 72 / 3 = 24 positions, each of three two-byte components.
		vertices.set(0, vertexPos.length / 3, vertexPos);
		// texCoords.length >> 1 halves 48 to 24, matching the position count, since all arrays in
		// one VertexBuffer must hold the same number of vertices.
		VertexArray texCoordArray = new VertexArray(texCoords.length >> 1, 2, 2);
		texCoordArray.set(0, texCoords.length >> 1, texCoords);

		buffer[0] = new TriangleStripArray(index1, stripLengths);
    	buffer[1] = new TriangleStripArray(index2, stripLengths);
		buffer[2] = new TriangleStripArray(index3, stripLengths);
    	buffer[3] = new TriangleStripArray(index4, stripLengths);
		buffer[4] = new TriangleStripArray(index5, stripLengths);
    	buffer[5] = new TriangleStripArray(index6, stripLengths);

		VertexBuffer vertexBuffer = new VertexBuffer();
		// Scale 1.0 with no bias keeps the short values as they are, so the cube spans -5..5 or
		// -7..7 on each axis.
		vertexBuffer.setPositions(vertices, 1.0f, null);
		vertexBuffer.setTexCoords(0, texCoordArray, 1.0f, null);
		// ARGB 0x80FFFFFF is white at alpha 128 of 255, applied to every vertex because no
		// per-vertex colors are set.
		vertexBuffer.setDefaultColor(0x80FFFFFF);
		// Passing null appearances still creates six submeshes, one per IndexBuffer; the loop
		// below fills in their appearances.
		Mesh cm = new Mesh(vertexBuffer, buffer, null);

		Appearance[] ap = new Appearance[6];
		PolygonMode pm = new PolygonMode();
		pm.setPerspectiveCorrectionEnable(true);

		// With culling off, both sides of each face are drawn, so the far faces can show through
		// the half-transparent near ones.
		pm.setCulling(PolygonMode.CULL_NONE);
		CompositingMode cm2 = new CompositingMode();
		cm2.setBlending(CompositingMode.ALPHA);
		
		// Appearance i applies to submesh i, the face in buffer[i]; all faces share one
		// PolygonMode and one alpha-blending CompositingMode.
		for (int i = 0; i < ap.length; i++) {
			ap[i] = new Appearance();
			ap[i].setPolygonMode(pm);
			ap[i].setCompositingMode(cm2);
			cm.setAppearance(i, ap[i]);

		}
		return cm;
	}

}
