/*
 * Animates a spinning, drifting cube on a full-screen canvas, leaving fading trails behind it. The
 * constructor starts a thread that rebuilds the camera matrix from three angles and an offset,
 * advances those values, recolors every face with a cycling hue, requests a repaint and sleeps 20
 * ms. paint darkens the back buffer, sorts the faces by depth, draws them back to front and copies
 * the buffer to the screen. The thread, paint, sizeChanged and keyPressed share the fields under
 * the canvas lock, and Config's screen size is kept in step with the buffer.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CubeCanvas extends Canvas implements Runnable {
   private int width;
   private int height;
   private Graphics bufferGraphics;
   private Image buffer;
   private Model model;
   /**
    * Rebuilt from the identity in every run frame and read by paint through Face.transform.
    */
   private Transform camera;
   /**
    * Rotation angles in degrees, advanced by 5, 2 and 3 per frame.
    */
   private double angleX;
   private double angleY;
   private double angleZ;
   /**
    * Translation added to the camera matrix; offsetZ keeps the cube in front of the camera.
    */
   private int offsetX;
   private int offsetY;
   private int offsetZ;
   /**
    * Per-frame drift of offsetX and offsetY, a 5-unit step in a random direction, flipped at the
    * screen edges.
    */
   private double movX;
   private double movY;
   /**
    * Hue in degrees for the face color, cycling 0 to 359.
    */
   private int frame;
   /**
    * Half-screen strip of translucent pixels that paint stamps over the top and bottom halves of
    * the buffer.
    */
   private int[] fadeBuffer;

   public CubeCanvas() {
      this.setFullScreenMode(true);
      this.width = this.getWidth();
      this.height = this.getHeight();
      this.buffer = Image.createImage(this.width, this.height);
      this.bufferGraphics = this.buffer.getGraphics();
      this.bufferGraphics.setColor(0);
      this.bufferGraphics.fillRect(0, 0, this.width, this.height);
      this.fadeBuffer = new int[this.width * (this.height / 2)];

      // translucent black, drawn over each frame to leave fading trails
      for(int index = 0; index < this.fadeBuffer.length; ++index) {
         this.fadeBuffer[index] = 0x28000000;
      }

      // Vertex.project and Face.fill read the screen size from Config, so it is set before the
      // thread starts projecting.
      Config.screenWidth = this.width;
      Config.screenHeight = this.height;
      // Face.fill skips faces whose four depths all exceed this.
      Config.viewDistance = 5000;
      this.model = new Cube(30).buildModel(0xFF0000);
      this.camera = new Transform();
      this.angleX = 0.0D;
      this.angleY = 0.0D;
      this.angleZ = 0.0D;
      this.offsetX = 0;
      this.offsetY = 0;
      // At depth 350, a corner 15 units off axis lands about 12 pixels from the centre (15 * 300 /
      // 350).
      this.offsetZ = 350;
      // Picks a whole-degree heading from 0 to 359 and splits the speed of 5 into x and y steps.
      double direction = Math.toRadians(Util.randomAngle(0, 360));
      this.movX = Math.cos(direction) * 5.0D;
      this.movY = Math.sin(direction) * 5.0D;
      this.frame = 0;
      (new Thread(this)).start();
   }

   public final synchronized void paint(Graphics graphics) {
      // The alpha flag makes drawRGB blend the strip over the previous frame, so old frames fade
      // instead of being cleared.
      this.bufferGraphics.drawRGB(this.fadeBuffer, 0, this.width, 0, 0, this.width, this.height / 2, true);
      this.bufferGraphics.drawRGB(this.fadeBuffer, 0, this.width, 0, this.height / 2, this.width, this.height / 2, true);
      Model model = this.model;
      Graphics target = this.bufferGraphics;
      Transform camera = this.camera;
      // With no faces, sorting and drawing are skipped, but the darkened buffer is still shown.
      if (!model.faces.isEmpty() && target != null && camera != null) {
         Vector faces = model.faces;
         int size = faces.size();
         int gapIndex;

         // Shell sort the faces by depth, using the model's gap sequence
         for(gapIndex = 0; model.shellGaps[gapIndex] < size; ++gapIndex) {
         }

         // The scan above stops at the first gap not smaller than the face count, so shellGaps
         // must hold such a value. This loop then applies the smaller gaps, largest first, down to
         // index 0.
         while(--gapIndex >= 0) {
            int gap = model.shellGaps[gapIndex];
            // Gapped insertion: each face shifts left past deeper faces, gap places at a time,
            // leaving the Vector in ascending depth order.
            for(int start = gap; start < size; ++start) {
               int position = start;
               Shape face = (Shape)faces.elementAt(start);
               // depth() reads the vertex depths from the previous paint, because faces are only
               // projected in the drawing loop below; on the first paint every depth is 0.
               int depth = face.depth();

               for(; position >= gap && ((Shape)faces.elementAt(position - gap)).depth() > depth; position -= gap) {
                  faces.setElementAt(faces.elementAt(position - gap), position);
               }

               faces.setElementAt(face, position);
            }
         }

         // draw the deepest faces first
         for(int index = model.faces.size() - 1; index >= 0; --index) {
            // Each face is projected here with the matrix run built. An exception from one face
            // drops only that face for this frame.
            try {
               Shape face = (Shape)model.faces.elementAt(index);
               face.transform(camera);
               face.draw(target, model.shaded);
            } catch (Exception ignored) {
            }
         }
      }

      // The finished frame is copied in one call. The fps text goes onto the screen, not the
      // buffer, so it never smears into the trails.
      graphics.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
      FpsCounter.drawFps(graphics);
   }

   public final void run() {
      while(true) {
         // The frame is built under the canvas lock, which paint, sizeChanged and the keys also
         // hold, so none of them sees the matrix, the faces or the offsets half updated.
         synchronized(this) {
            // Resetting to the identity keeps the rotations from building up across frames.
            Transform camera = this.camera;
            camera.m03 = 0.0F;
            camera.m00 = 1.0F;
            camera.m01 = 0.0F;
            camera.m02 = 0.0F;
            camera.m13 = 0.0F;
            camera.m10 = 0.0F;
            camera.m11 = 1.0F;
            camera.m12 = 0.0F;
            camera.m23 = 0.0F;
            camera.m20 = 0.0F;
            camera.m21 = 0.0F;
            camera.m22 = 1.0F;

            // rotate about the X axis
            double radians = this.angleX * 0.017453292519943295D;
            double cos = Math.cos(radians);
            double sin = Math.sin(radians);
            // Each rotation mixes two rows of the current matrix. New values go into locals first
            // because each row's update needs the other row's old values.
            float m10 = (float)(camera.m10 * cos + camera.m20 * sin);
            float m11 = (float)(camera.m11 * cos + camera.m21 * sin);
            float m12 = (float)(camera.m12 * cos + camera.m22 * sin);
            float m13 = (float)(camera.m13 * cos + camera.m23 * sin);
            float m20 = (float)(camera.m20 * cos - camera.m10 * sin);
            float m21 = (float)(camera.m21 * cos - camera.m11 * sin);
            float m22 = (float)(camera.m22 * cos - camera.m12 * sin);
            float m23 = (float)(camera.m23 * cos - camera.m13 * sin);
            camera.m13 = m13;
            camera.m10 = m10;
            camera.m11 = m11;
            camera.m12 = m12;
            camera.m23 = m23;
            camera.m20 = m20;
            camera.m21 = m21;
            camera.m22 = m22;

            // rotate about the Y axis
            radians = this.angleY * 0.017453292519943295D;
            cos = Math.cos(radians);
            sin = Math.sin(radians);
            float m00 = (float)(camera.m00 * cos + camera.m20 * sin);
            float m01 = (float)(camera.m01 * cos + camera.m21 * sin);
            float m02 = (float)(camera.m02 * cos + camera.m22 * sin);
            float m03 = (float)(camera.m03 * cos + camera.m23 * sin);
            m20 = (float)(camera.m20 * cos - camera.m00 * sin);
            m21 = (float)(camera.m21 * cos - camera.m01 * sin);
            m22 = (float)(camera.m22 * cos - camera.m02 * sin);
            m23 = (float)(camera.m23 * cos - camera.m03 * sin);
            camera.m03 = m03;
            camera.m00 = m00;
            camera.m01 = m01;
            camera.m02 = m02;
            camera.m23 = m23;
            camera.m20 = m20;
            camera.m21 = m21;
            camera.m22 = m22;

            // rotate about the Z axis
            radians = this.angleZ * 0.017453292519943295D;
            cos = Math.cos(radians);
            sin = Math.sin(radians);
            m10 = (float)(camera.m10 * cos + camera.m00 * sin);
            m11 = (float)(camera.m11 * cos + camera.m01 * sin);
            m12 = (float)(camera.m12 * cos + camera.m02 * sin);
            m13 = (float)(camera.m13 * cos + camera.m03 * sin);
            m00 = (float)(camera.m00 * cos - camera.m10 * sin);
            m01 = (float)(camera.m01 * cos - camera.m11 * sin);
            m02 = (float)(camera.m02 * cos - camera.m12 * sin);
            m03 = (float)(camera.m03 * cos - camera.m13 * sin);
            camera.m13 = m13;
            camera.m10 = m10;
            camera.m11 = m11;
            camera.m12 = m12;
            camera.m03 = m03;
            camera.m00 = m00;
            camera.m01 = m01;
            camera.m02 = m02;

            // Translation is added after all three rotations, so the cube spins about its own
            // centre and is then moved by the offsets.
            camera.m03 += this.offsetX;
            camera.m13 += this.offsetY;
            camera.m23 += this.offsetZ;
            // Angles wrap to 1, not 0, once past 360: angleX is used as 355, 360 and then 1.
            this.angleX += 5.0D;
            this.angleY += 2.0D;
            this.angleZ += 3.0D;
            if (this.angleX > 360.0D) {
               this.angleX = 1.0D;
            }

            if (this.angleY > 360.0D) {
               this.angleY = 1.0D;
            }

            if (this.angleZ > 360.0D) {
               this.angleZ = 1.0D;
            }

            // The offset is tested before this frame's move, so it can pass half the screen by up
            // to one step before it turns back.
            if (this.offsetX > this.width / 2) {
               this.movX = -this.movX;
            } else if (this.offsetX < -this.width / 2) {
               this.movX = -this.movX;
            }

            if (this.offsetY > this.height / 2) {
               this.movY = -this.movY;
            } else if (this.offsetY < -this.height / 2) {
               this.movY = -this.movY;
            }

            // The sum is truncated toward zero: with offsetX 0 and movX 3.5, offsetX becomes 3.
            this.offsetX = (int)(this.offsetX + this.movX);
            this.offsetY = (int)(this.offsetY + this.movY);
            ++this.frame;
            if (this.frame >= 360) {
               this.frame = 0;
            }

            // Full saturation and value give a pure hue: frame 0 gives 0xFF0000 and frame 120
            // gives 0x00FF00.
            int color = Util.toRgb(this.frame, 100, 100);
            int size = this.model.faces.size();

            // Every face gets the same color, replacing the color buildModel gave it.
            for(int index = 0; index < size; ++index) {
               Shape face = (Shape)this.model.faces.elementAt(index);
               face.color = color;
               this.model.faces.setElementAt(face, index);
            }
         }

         // repaint only queues a paint, which takes the canvas lock later. The 20 ms sleep caps
         // the loop at about 50 frames per second.
         this.repaint();

         try {
            Thread.sleep(20L);
         } catch (InterruptedException exception) {
            exception.printStackTrace();
         }
      }
   }

   protected final synchronized void sizeChanged(int w, int h) {
      this.width = this.getWidth();
      this.height = this.getHeight();
      // The back buffer, the fade strip and the screen size that Vertex and Face read follow the
      // new size.
      this.buffer = Image.createImage(this.width, this.height);
      this.bufferGraphics = this.buffer.getGraphics();
      this.bufferGraphics.setColor(0);
      this.bufferGraphics.fillRect(0, 0, this.width, this.height);
      this.fadeBuffer = new int[this.width * (this.height / 2)];
      for(int index = 0; index < this.fadeBuffer.length; ++index) {
         this.fadeBuffer[index] = 0x28000000;
      }

      Config.screenWidth = this.width;
      Config.screenHeight = this.height;
      super.sizeChanged(w, h);
   }

   protected final synchronized void keyPressed(int keyCode) {
      switch(this.getGameAction(keyCode)) {
      // Each press moves the cube 5 units.
      case UP:
         // A larger offsetY moves the cube up on screen, because Vertex.project subtracts camY
         // from the screen centre.
         this.offsetY += 5;
         break;
      case LEFT:
         this.offsetX -= 5;
         break;
      case RIGHT:
         this.offsetX += 5;
         break;
      case DOWN:
         this.offsetY -= 5;
         break;
      default:
         // This branch runs for keys with no direction action. Key 1 pushes the cube away by 5
         // units of depth, and key 3 brings it 5 units closer.
         if (keyCode == KEY_NUM1) {
            this.offsetZ += 5;
            System.out.println(this.offsetZ);
         } else if (keyCode == KEY_NUM3) {
            this.offsetZ -= 5;
         }
      }

   }

   /**
    * A held key repeats the press, so the cube keeps moving. The lock is taken inside keyPressed.
    */
   protected final void keyRepeated(int keyCode) {
      this.keyPressed(keyCode);
   }
}
