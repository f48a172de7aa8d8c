import java.util.Vector;

/**
 * A 3D model: the shapes to draw and how paint sorts and shades them.
 */
public final class Model {
    public Vector faces = new Vector();

    /**
     * Gaps for the Shell sort in paint, rising from 1. paint scans for the first gap not below the
     * face count, so the last entry must be at least as large as any model's face count.
     */
    public int[] shellGaps = {1, 4, 13, 40, 121, 364, 1093, 3280, 9841};

    // Face.draw shades each face by how squarely it faces the viewer.
    public boolean shaded = true;
}
