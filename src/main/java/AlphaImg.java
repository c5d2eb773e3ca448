/**
 * Draws an image onto the applet's pixel buffer, with a per-pixel weight read from a second image
 * of the same size. load fetches both images and keeps the lowest byte of each mask pixel. display
 * clips the image rectangle against the applet, then walks matching rows of the two buffers. It
 * combines each destination pixel with the source pixel through one of six per-channel operators.
 * Each operator takes the mask byte scaled to 0..1 through the shared conv table.
 */
class AlphaImg {
  // available blending modes
  public static final int MODE_BLEND = 1;
  public static final int MODE_ADD = 2;
  public static final int MODE_SUB = 4;
  public static final int MODE_DISSOLVE = 8;
  public static final int MODE_MIN = 16;
  public static final int MODE_MAX = 32;

  BApplet applet;
  BImage img;
  int[] mask;

  /**
   * Lookup from a mask byte 0..255 to a weight 0.0..1.0, so display does no division per pixel;
   * for example conv[128] is about 0.502.
   */
  private static float[] conv = new float[256];
  static {
    for (int i = 0; i < 256; i ++) conv[i] = i / 255.0f;
  }

  int area;

  AlphaImg(BApplet applet, String imageName, String alphaName) {
    this.applet = applet;
    load(imageName, alphaName);
  }

  public void load(String imageName, String alphaName) {
    // load filenames w/ current instance of stuff
    img = applet.loadImage(imageName);
    BImage alpha = applet.loadImage(alphaName);

    // Sizes must match because display reads mask and img.pixels at the same index; area is set
    // before setAlpha, which checks the array length against it.
    if (img.width == alpha.width && img.height == alpha.height) {
      area = img.width * img.height;
      setAlpha(alpha.pixels);
    } else {
      throw new IllegalArgumentException("AlphaImg: alpha image needs to be the same size as main image");
    }
  }

  /**
   * Keeps only the lowest byte of each pixel, so a gray mask gives its gray level; an array of any
   * other length leaves mask as it was.
   */
  public void setAlpha(int[] pixels) {
    if (pixels.length == area) {
      mask = new int[area];
      for (int i = 0; i < area; i ++) mask[i] = pixels[i] & 0xff;
    }
  }

  public int getWidth() {
    return img.width;
  }

  public int getHeight() {
    return img.height;
  }


  // INTERNAL METHODS

  public static int low(int a, int b) {
    return (a < b) ? a : b;
  }
  
  public static int high(int a, int b) {
    return (a > b) ? a : b;
  }

  // blend source from c1 to c2 based on position in transition table
  public static int mix(int c1, int c2, float pos) {
    // Linear step from c1 toward c2, truncated by the int cast: mix(0, 255, 0.5) gives 127.
    return (int) (c1 + (c2 - c1) * pos);
  }

  // This assumes we've separated alpha from the RGB portion, and 
  // is handling _just_ the 3 RGB components. Can end up with more predictable
  // results, especially since under Java this _is_ the way the RGBs work.
  public static int blend(int c1, int c2, float pos) {
    return (mix(c1 >> 16, c2 >> 16, pos) << 16) | 
           (mix((c1 >> 8) & 0xff, (c2 >> 8) & 0xff, pos) << 8) | 
            mix(c1 & 0xff, c2 & 0xff, pos);
  }

  /**
   * Adds the weighted source channel to the destination and clamps each channel at 255: 200 + 100
   * * 1.0 = 300 becomes 255.
   */
  public static int addPin(int c1, int c2, float pos) {
    return (low((int)(((c1 >> 16) & 0xff) + ((c2 >> 16) & 0xff) * pos), 255) << 16) | 
           (low((int)(((c1 >> 8) & 0xff) + ((c2 >> 8) & 0xff) * pos), 255) << 8) | 
            low((int)((c1 & 0xff) + (c2 & 0xff) * pos), 255);
  }

  /**
   * Subtracts the weighted source channel and clamps each channel at 0.
   */
  public static int subPin(int c1, int c2, float pos) {
    return (high((int)(((c1 >> 16) & 0xff) - ((c2 >> 16) & 0xff) * pos), 0) << 16) | 
           (high((int)(((c1 >> 8) & 0xff) - ((c2 >> 8) & 0xff) * pos), 0) << 8) | 
            high((int)((c1 & 0xff) - (c2 & 0xff) * pos), 0);
  }

  public static int dissolve(int c1, int c2, float pos) {
    // One random draw per pixel: with weight 0.25 about a quarter of the pixels change, and those
    // only move a quarter of the way.
    return (Math.random() > pos) ? c1 : blend(c1, c2, pos);
  }

  /**
   * Keeps, per channel, the larger of the destination and the source scaled by the weight.
   */
  public static int lightest(int c1, int c2, float pos) {
    return (high((c1 >> 16) & 0xff, (int)(((c2 >> 16) & 0xff) * pos)) << 16) | 
           (high((c1 >> 8) & 0xff, (int)(((c2 >> 8) & 0xff) * pos)) << 8) | 
            high(c1 & 0xff, (int)((c2 & 0xff) * pos));
  }

  /**
   * Takes the smaller of the destination and the weighted source, then moves the destination
   * toward it by the weight: 200, 100 and 0.5 give low(200, 50) = 50, then mix gives 125.
   */
  public static int darkest(int c1, int c2, float pos) {
    return (mix((c1 >> 16) & 0xff, low((c1 >> 16) & 0xff, (int)(((c2 >> 16) & 0xff) * pos)), pos) << 16) | 
           (mix((c1 >> 8) & 0xff, low((c1 >> 8) & 0xff, (int)(((c2 >> 8) & 0xff) * pos)), pos) << 8) | 
            mix(c1 & 0xff, low(c1 & 0xff, (int)((c2 & 0xff) * pos)), pos);
  }

  public void display(int x, int y, boolean centered, int mode) {
    int width = applet.width, height = applet.height;
    int[] pixels = applet.pixels;

    if (centered) {
      x -= img.width / 2;
      y -= img.height / 2;
    }

    // Only an image wholly left of or above the applet is rejected here; past the right or bottom
    // edge, w or h comes out zero or negative and the loops do nothing.
    if (x <= -img.width || y <= -img.height) return;

    // Visible run length: with an applet 256 wide, an image 100 wide and x = -30, w = low(70, 256)
    // = 70.
    int w = (x < 0) ? low(x + img.width, width)   : low(width  - x, img.width);
    int h = (y < 0) ? low(y + img.height, height) : low(height - y, img.height);

    // Offsets of the first visible pixel in each buffer; in that example istart starts at column
    // 30 and gstart at column 0.
    int istart = (x < 0 ? -x : 0) + (y < 0 ? -y : 0) * img.width;
    int gstart = (x < 0 ?  0 : x) + (y < 0 ?  0 : y) * width;

    // Added after each run to jump to the next row: 30 in the image and 186 in the applet.
    int iskip = img.width - w;
    int gskip = width - w;

    int i, j;
    
    switch (mode) {
    case MODE_BLEND:
      // Runs the body h times, and the inner loop w times; every case walks the same way and
      // differs only in the operator.
      for (j = -1; ++j < h; ) {
        for (i = -1; ++i < w; ) {
          pixels[gstart] = blend(pixels[gstart], img.pixels[istart], conv[mask[istart]]);
          istart ++;
          gstart ++;
        }
        istart += iskip;
        gstart += gskip;
      }
      break;
      
    case MODE_ADD:
      for (j = -1; ++j < h; ) {
        for (i = -1; ++i < w; ) {
          pixels[gstart] = addPin(pixels[gstart], img.pixels[istart], conv[mask[istart]]);
          istart ++;
          gstart ++;
        }
        istart += iskip;
        gstart += gskip;
      }
      break;

    case MODE_SUB:
      for (j = -1; ++j < h; ) {
        for (i = -1; ++i < w; ) {
          pixels[gstart] = subPin(pixels[gstart], img.pixels[istart], conv[mask[istart]]);
          istart ++;
          gstart ++;
        }
        istart += iskip;
        gstart += gskip;
      }
      break;

    case MODE_DISSOLVE:
      for (j = -1; ++j < h; ) {
        for (i = -1; ++i < w; ) {
          pixels[gstart] = dissolve(pixels[gstart], img.pixels[istart], conv[mask[istart]]);
          istart ++;
          gstart ++;
        }
        istart += iskip;
        gstart += gskip;
      }
      break;

    case MODE_MIN:
      for (j = -1; ++j < h; ) {
        for (i = -1; ++i < w; ) {
          pixels[gstart] = darkest(pixels[gstart], img.pixels[istart], conv[mask[istart]]);
          istart ++;
          gstart ++;
        }
        istart += iskip;
        gstart += gskip;
      }
      break;

    case MODE_MAX:
      for (j = -1; ++j < h; ) {
        for (i = -1; ++i < w; ) {
          pixels[gstart] = lightest(pixels[gstart], img.pixels[istart], conv[mask[istart]]);
          istart ++;
          gstart ++;
        }
        istart += iskip;
        gstart += gskip;
      }
      break;

    // Modes are single flags, so a combination such as MODE_ADD | MODE_SUB lands here.
    default: 
      throw new IllegalArgumentException("AlphaImg: unknown blend mode: " + mode);
    }
  }
}
