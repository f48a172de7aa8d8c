/*
 * Provides a random whole-degree angle and an HSV-to-RGB conversion packed as 0xRRGGBB. toRgb
 * finds the 60-degree hue sector, builds a ramp from the fractional position within it, and then
 * applies saturation and value as percentages.
 */
import java.util.Random;

public final class Util {
   private static final Random random = new Random();

   /**
    * Returns a value from min to max - 1. Random.nextInt throws if max is not above min.
    */
   public static int randomAngle(int min, int max) {
      return min + random.nextInt(max - min);
   }

   public static int toRgb(int hue, int saturation, int value) {
      float green = 0.0F;
      float blue = 0.0F;
      // red starts as the hue position in sectors; each sector case replaces it
      float red = hue / 60.0F;
      // Example: hue 90 gives 1.5, so sector 1 with fraction 0.5. At full saturation and value the
      // result is 0x7FFF00.
      int sector = (int)(red % 6.0F);
      float fraction = (float)(red - Math.floor(red));
      float falling = 1.0F - fraction;
      float rising = 1.0F - (1.0F - fraction);
      switch(sector) {
      case 0:
         red = 1.0F;
         green = rising;
         blue = 0.0F;
         break;
      case 1:
         red = falling;
         green = 1.0F;
         blue = 0.0F;
         break;
      case 2:
         red = 0.0F;
         green = 1.0F;
         blue = rising;
         break;
      case 3:
         red = 0.0F;
         green = falling;
         blue = 1.0F;
         break;
      case 4:
         red = rising;
         green = 0.0F;
         blue = 1.0F;
         break;
      case 5:
         red = 1.0F;
         green = 0.0F;
         blue = falling;
         break;
      default:
         break;
      }

      // Saturation and value are percentages: less saturation lifts each component toward white,
      // less value scales it toward black.
      red = value / 100.0F * (1.0F - saturation / 100.0F * (1.0F - red));
      green = value / 100.0F * (1.0F - saturation / 100.0F * (1.0F - green));
      blue = value / 100.0F * (1.0F - saturation / 100.0F * (1.0F - blue));
      int r = (int)(255.0F * red);
      int g = (int)(255.0F * green);
      int b = (int)(255.0F * blue);
      if (r > 255) {
         r = 255;
      }

      if (g > 255) {
         g = 255;
      }

      if (b > 255) {
         b = 255;
      }

      return r << 16 | g << 8 | b;
   }
}
