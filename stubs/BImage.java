/**
 * Plain stand-in for the sketch framework's BImage: a width, a height and its pixels, row by row.
 */
public class BImage {
  public int width;
  public int height;
  public int[] pixels;

  BImage(int width, int height) {
    this.width = width;
    this.height = height;
    pixels = new int[width * height];
  }
}
