import javax.microedition.lcdui.Graphics;

public final class Face extends Shape {
   private Vertex a_;
   private Vertex b_;
   private Vertex c_;
   private Vertex d_;
   private float x;
   private float y;
   private float z;
   private float dd;
   private float i;

   /**
    * This is the average corner depth, truncated: depths 340, 350, 361 and 350 give 350. paint
    * sorts faces by this value.
    */
   public final int depth() {
      return (this.a_.depth + this.b_.depth + this.c_.depth + this.d_.depth) / 4;
   }

   /**
    * With shading, brightness is the magnitude of dd capped at 1. For example, dd of 0.5 turns red
    * 255 into 127.
    */
   public final void draw(Graphics graphics, boolean shaded) {
      if (shaded) {
         this.i = this.dd;
         if (!((double)this.i <= 0.0D)) {
            this.i = -this.i;
         }

         if (this.i < -1.0F) {
            this.i = -1.0F;
         }

         int red = this.color >> 16 & 255;
         int green = this.color >> 8 & 255;
         int blue = this.color & 255;
         this.fill(graphics, (int)((float)red * -this.i) << 16 | (int)((float)green * -this.i) << 8 | (int)((float)blue * -this.i));
      } else {
         this.fill(graphics, this.color);
      }

   }

   public final void fill(Graphics graphics, int color) {
      // skip faces behind the camera, beyond the far limit or entirely off screen
      if (this.a_.depth >= 0 && this.b_.depth >= 0 && this.c_.depth >= 0 && this.d_.depth >= 0 ? (this.a_.depth > Config.viewDistance && this.b_.depth > Config.viewDistance && this.c_.depth > Config.viewDistance && this.d_.depth > Config.viewDistance ? false : (this.a_.screenX <= 0 && this.b_.screenX <= 0 && this.c_.screenX <= 0 && this.d_.screenX <= 0 ? false : (this.a_.screenX >= Config.screenWidth && this.b_.screenX >= Config.screenWidth && this.c_.screenX >= Config.screenWidth && this.d_.screenX >= Config.screenWidth ? false : (this.a_.screenY <= 0 && this.b_.screenY <= 0 && this.c_.screenY <= 0 && this.d_.screenY <= 0 ? false : !(this.a_.screenY >= Config.screenHeight && this.b_.screenY >= Config.screenHeight && this.c_.screenY >= Config.screenHeight && this.d_.screenY >= Config.screenHeight))))) : false) {
         graphics.setColor(color);
         // The quad is filled as triangles a-b-c and a-c-d, so the corners must run around the
         // face.
         graphics.fillTriangle(this.a_.screenX, this.a_.screenY, this.b_.screenX, this.b_.screenY, this.c_.screenX, this.c_.screenY);
         graphics.fillTriangle(this.a_.screenX, this.a_.screenY, this.c_.screenX, this.c_.screenY, this.d_.screenX, this.d_.screenY);
      }

   }

   public final void transform(Transform camera) {
      this.a_.project(camera);
      this.b_.project(camera);
      this.c_.project(camera);
      this.d_.project(camera);
      // dd is the averaged normal dotted with the same coefficients Vertex.project uses for depth.
      // It measures how squarely the face points along the view axis.
      this.dd = this.x * camera.m20 + this.y * camera.m21 + this.z * camera.m22;
   }

   public Face(Vertex v1, Vertex v2, Vertex v3, Vertex v4, int color) {
      // the face normal is the average of the normals of its two triangles
      this.a_ = v4;
      this.b_ = v2;
      this.c_ = v1;
      this.color = color;
      float nx1 = (this.a_.y - this.b_.y) * (this.b_.z - this.c_.z) - (this.a_.z - this.b_.z) * (this.b_.y - this.c_.y);
      float ny1 = (this.a_.z - this.b_.z) * (this.b_.x - this.c_.x) - (this.a_.x - this.b_.x) * (this.b_.z - this.c_.z);
      float nz1 = (this.a_.x - this.b_.x) * (this.b_.y - this.c_.y) - (this.a_.y - this.b_.y) * (this.b_.x - this.c_.x);
      double length = Math.sqrt((double)(nx1 * nx1 + ny1 * ny1 + nz1 * nz1));
      float ux1 = (float)((double)nx1 / length);
      float uy1 = (float)((double)ny1 / length);
      float uz1 = (float)((double)nz1 / length);
      this.a_ = v4;
      this.b_ = v3;
      this.c_ = v2;
      float nx2 = (this.a_.y - this.b_.y) * (this.b_.z - this.c_.z) - (this.a_.z - this.b_.z) * (this.b_.y - this.c_.y);
      float ny2 = (this.a_.z - this.b_.z) * (this.b_.x - this.c_.x) - (this.a_.x - this.b_.x) * (this.b_.z - this.c_.z);
      float nz2 = (this.a_.x - this.b_.x) * (this.b_.y - this.c_.y) - (this.a_.y - this.b_.y) * (this.b_.x - this.c_.x);
      length = Math.sqrt((double)(nx2 * nx2 + ny2 * ny2 + nz2 * nz2));
      float ux2 = (float)((double)nx2 / length);
      float uy2 = (float)((double)ny2 / length);
      float uz2 = (float)((double)nz2 / length);
      this.x = (ux1 + ux2) / 2.0F;
      this.y = (uy1 + uy2) / 2.0F;
      // dd starts as the normal's z component until transform recomputes it against the camera.
      this.dd = this.z = (uz1 + uz2) / 2.0F;
      this.a_ = v1;
      this.b_ = v2;
      this.c_ = v3;
      this.d_ = v4;
   }
}
