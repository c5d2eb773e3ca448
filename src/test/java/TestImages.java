import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

/**
 * Writes small PNG files for the tests to load by absolute path.
 */
class TestImages {
  static int count;

  // rgb holds the pixels row by row, width to a row
  static String write(File dir, int width, int... rgb) throws IOException {
    BufferedImage image = new BufferedImage(width, rgb.length / width, BufferedImage.TYPE_INT_RGB);
    image.setRGB(0, 0, width, rgb.length / width, rgb, 0, width);
    File file = new File(dir, "image" + count++ + ".png");
    ImageIO.write(image, "png", file);
    return file.getAbsolutePath();
  }
}
