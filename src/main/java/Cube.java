/**
 * Builds the six square sides of an axis-aligned cube centred on the origin, each corner at plus
 * or minus half of size (15), and turns them into a Model. The constructor creates new Vertex
 * objects for every side, so a corner shared by three sides is stored and projected three times;
 * buildModel wraps each four-corner side in a Face and appends it to a new Model.
 */
public final class Cube {
   private int size = 30;
   private Vertex[][] faces = new Vertex[6][];

   // the edge argument is ignored; the edge length is always the size field
   public Cube(int edge) {
      int half = this.size / 2;
      this.faces[0] = new Vertex[]{new Vertex(-half, -half, -half), new Vertex(-half, -half, half), new Vertex(half, -half, half), new Vertex(half, -half, -half)};
      this.faces[1] = new Vertex[]{new Vertex(-half, half, -half), new Vertex(-half, half, half), new Vertex(half, half, half), new Vertex(half, half, -half)};
      this.faces[2] = new Vertex[]{new Vertex(half, -half, half), new Vertex(-half, -half, half), new Vertex(-half, half, half), new Vertex(half, half, half)};
      this.faces[3] = new Vertex[]{new Vertex(-half, -half, -half), new Vertex(half, -half, -half), new Vertex(half, half, -half), new Vertex(-half, half, -half)};
      this.faces[4] = new Vertex[]{new Vertex(-half, -half, -half), new Vertex(-half, -half, half), new Vertex(-half, half, half), new Vertex(-half, half, -half)};
      this.faces[5] = new Vertex[]{new Vertex(half, -half, -half), new Vertex(half, -half, half), new Vertex(half, half, half), new Vertex(half, half, -half)};
   }

   public final Model buildModel(int color) {
      Model model = new Model();

      for(int index = 0; index < this.faces.length; ++index) {
         // The Face keeps these same Vertex objects, so two models built from one Cube would
         // overwrite each other's projections.
         Face face = new Face(this.faces[index][0], this.faces[index][1], this.faces[index][2], this.faces[index][3], 0xFF0000);
         model.faces.addElement(face);
      }

      return model;
   }
}
