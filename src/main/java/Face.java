/*
 * Represents one four-cornered face that is projected, shaded and filled as two triangles. The
 * constructor derives a unit normal from the corner positions. transform projects the four Vertex
 * objects through the camera and turns the normal into a facing value. The canvas sorts faces on
 * depth, draw scales the color by facing, and fill clips the face and rasterizes it. depth, draw
 * and fill use whatever the last transform left.
 */
import javax.microedition.lcdui.Graphics;

public final class Face extends Shape {
   /**
    * Corners in drawing order; fill splits the quad along the a to c diagonal.
    */
   private Vertex a;
   private Vertex b;
   private Vertex c;
   private Vertex d;
   private float normalX;
   private float normalY;
   private float normalZ;
   /**
    * The normal's component along the view axis, set by transform. It nears plus or minus 1 when
    * the face points straight at or away from the camera.
    */
   private float facing;
   private float intensity;

   /**
    * Integer average, truncated: depths 10, 11, 11 and 11 give 43 / 4 = 10.
    */
   public final int depth() {
      return (this.a.depth + this.b.depth + this.c.depth + this.d.depth) / 4;
   }

   /**
    * With shading, brightness is the magnitude of facing capped at 1. For example, facing of 0.5
    * turns red 255 into 127.
    */
   public final void draw(Graphics graphics, boolean shaded) {
      if (shaded) {
         this.intensity = this.facing;
         // intensity becomes minus the magnitude of facing, so a face pointing away is lit the
         // same as one pointing toward the camera.
         if (!(this.intensity <= 0.0F)) {
            this.intensity = -this.intensity;
         }

         if (this.intensity < -1.0F) {
            this.intensity = -1.0F;
         }

         int red = this.color >> 16 & 255;
         int green = this.color >> 8 & 255;
         int blue = this.color & 255;
         // Each channel is pulled out, scaled by the magnitude and truncated, then the channels
         // are packed back as 0xRRGGBB.
         this.fill(graphics, (int)(red * -this.intensity) << 16 | (int)(green * -this.intensity) << 8 | (int)(blue * -this.intensity));
      } else {
         this.fill(graphics, this.color);
      }

   }

   public final void fill(Graphics graphics, int color) {
      // skip faces behind the camera, beyond the far limit or entirely off screen
      if (this.a.depth >= 0 && this.b.depth >= 0 && this.c.depth >= 0 && this.d.depth >= 0 ? (this.a.depth > Config.viewDistance && this.b.depth > Config.viewDistance && this.c.depth > Config.viewDistance && this.d.depth > Config.viewDistance ? false : (this.a.screenX <= 0 && this.b.screenX <= 0 && this.c.screenX <= 0 && this.d.screenX <= 0 ? false : (this.a.screenX >= Config.screenWidth && this.b.screenX >= Config.screenWidth && this.c.screenX >= Config.screenWidth && this.d.screenX >= Config.screenWidth ? false : (this.a.screenY <= 0 && this.b.screenY <= 0 && this.c.screenY <= 0 && this.d.screenY <= 0 ? false : !(this.a.screenY >= Config.screenHeight && this.b.screenY >= Config.screenHeight && this.c.screenY >= Config.screenHeight && this.d.screenY >= Config.screenHeight))))) : false) {
         // A face is drawn when all of its depths are non-negative, at least one depth is within
         // viewDistance, and its corners are not all past the same screen edge. A face that
         // straddles an edge is still drawn, and the Graphics clip trims it.
         graphics.setColor(color);
         // Triangles a-b-c and a-c-d cover the quad when it projects as a convex shape.
         graphics.fillTriangle(this.a.screenX, this.a.screenY, this.b.screenX, this.b.screenY, this.c.screenX, this.c.screenY);
         graphics.fillTriangle(this.a.screenX, this.a.screenY, this.c.screenX, this.c.screenY, this.d.screenX, this.d.screenY);
      }

   }

   public final void transform(Transform camera) {
      // Each Vertex stores its own projection, which the depth and fill calls below read back.
      this.a.project(camera);
      this.b.project(camera);
      this.c.project(camera);
      this.d.project(camera);
      // facing is the averaged normal dotted with the same coefficients Vertex.project uses for
      // depth. It measures how squarely the face points along the view axis.
      this.facing = this.normalX * camera.m20 + this.normalY * camera.m21 + this.normalZ * camera.m22;
   }

   public Face(Vertex v1, Vertex v2, Vertex v3, Vertex v4, int color) {
      // the face normal is the average of the normals of its two triangles
      this.a = v4;
      this.b = v2;
      this.c = v1;
      this.color = color;
      // Cross product of (a - b) and (b - c) for the triangle v4, v2, v1, divided by its length to
      // make it unit. Three collinear corners give length 0 and a NaN normal.
      float nx1 = (this.a.y - this.b.y) * (this.b.z - this.c.z) - (this.a.z - this.b.z) * (this.b.y - this.c.y);
      float ny1 = (this.a.z - this.b.z) * (this.b.x - this.c.x) - (this.a.x - this.b.x) * (this.b.z - this.c.z);
      float nz1 = (this.a.x - this.b.x) * (this.b.y - this.c.y) - (this.a.y - this.b.y) * (this.b.x - this.c.x);
      double length = Math.sqrt(nx1 * nx1 + ny1 * ny1 + nz1 * nz1);
      float ux1 = (float)(nx1 / length);
      float uy1 = (float)(ny1 / length);
      float uz1 = (float)(nz1 / length);
      // The triangle v4, v3, v2 covers the other half of the quad. For a flat convex quad both
      // unit normals agree, so their average stays unit length.
      this.a = v4;
      this.b = v3;
      this.c = v2;
      float nx2 = (this.a.y - this.b.y) * (this.b.z - this.c.z) - (this.a.z - this.b.z) * (this.b.y - this.c.y);
      float ny2 = (this.a.z - this.b.z) * (this.b.x - this.c.x) - (this.a.x - this.b.x) * (this.b.z - this.c.z);
      float nz2 = (this.a.x - this.b.x) * (this.b.y - this.c.y) - (this.a.y - this.b.y) * (this.b.x - this.c.x);
      length = Math.sqrt(nx2 * nx2 + ny2 * ny2 + nz2 * nz2);
      float ux2 = (float)(nx2 / length);
      float uy2 = (float)(ny2 / length);
      float uz2 = (float)(nz2 / length);
      this.normalX = (ux1 + ux2) / 2.0F;
      this.normalY = (uy1 + uy2) / 2.0F;
      // facing starts as the normal's z component until transform recomputes it against the
      // camera.
      this.facing = this.normalZ = (uz1 + uz2) / 2.0F;
      // a, b and c served as scratch for the two triangles; here the corners are set to v1 to v4
      // in order.
      this.a = v1;
      this.b = v2;
      this.c = v3;
      this.d = v4;
   }
}
