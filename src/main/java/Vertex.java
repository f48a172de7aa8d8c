/**
 * Holds one model point and its latest projection. project transforms the point by the camera
 * matrix into camera x, y and depth, then divides by depth with a focal length of 300 around the
 * centre of Config's screen size.
 */
public final class Vertex {
   private static int focalX = 300;
   private static int focalY = 300;
   public int screenX;
   public int screenY;
   private int camX;
   private int camY;
   public int depth;
   public int x;
   public int y;
   public int z;

   public final void project(Transform matrix) {
      this.camX = (int)(this.x * matrix.m00 + this.y * matrix.m01 + this.z * matrix.m02);
      this.camY = (int)(this.x * matrix.m10 + this.y * matrix.m11 + this.z * matrix.m12);
      this.depth = (int)(this.x * matrix.m20 + this.y * matrix.m21 + this.z * matrix.m22);
      this.camX = (int)(this.camX + matrix.m03);
      this.camY = (int)(this.camY + matrix.m13);
      this.depth = (int)(this.depth + matrix.m23);
      // points at or behind the camera divide by -1 instead of zero
      int divisor = this.depth > 0 ? this.depth : -1;
      // Integer division truncates toward zero: camX 15 at depth 350 gives 4500 / 350 = 12 pixels
      // right of centre.
      this.screenX = Config.screenWidth / 2 + this.camX * focalX / divisor;
      this.screenY = Config.screenHeight / 2 - this.camY * focalY / divisor;
   }

   public Vertex(int x, int y, int z) {
      this.x = x;
      this.y = y;
      this.z = z;
   }
}
