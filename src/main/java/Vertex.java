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

   public final void project(f matrix) {
      // Rotation is applied first and translation second, matching how run fills the matrix.
      this.camX = (int)((float)this.x * matrix.___2 + (float)this.y * matrix.__ + (float)this.z * matrix.___);
      this.camY = (int)((float)this.x * matrix._____ + (float)this.y * matrix._l_ + (float)this.z * matrix._l__);
      this.depth = (int)((float)this.x * matrix.__l__ + (float)this.y * matrix._ll_ + (float)this.z * matrix.__ll_);
      this.camX = (int)((float)this.camX + matrix.____);
      this.camY = (int)((float)this.camY + matrix.__l_);
      this.depth = (int)((float)this.depth + matrix._ll__);
      // points at or behind the camera divide by -1 instead of zero
      int divisor = this.depth > 0 ? this.depth : -1;
      // With focal 300, a corner at camX 15 and depth 350 lands 15*300/350 = 12 pixels right of
      // centre. Integer division truncates toward zero.
      this.screenX = b.____ / 2 + this.camX * focalX / divisor;
      // Screen y grows downward, so the camera y term is subtracted.
      this.screenY = b._____ / 2 - this.camY * focalY / divisor;
   }

   public Vertex(int x, int y, int z) {
      this.x = x;
      this.y = y;
      this.z = z;
   }
}
