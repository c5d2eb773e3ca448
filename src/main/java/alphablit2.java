/**
 * A sketch that composites a masked image twice per frame over a gray background that follows the
 * mouse. A mouse release moves it to the next of the six blend modes. It holds an inner copy of
 * the compositor that reads the applet's own loadImage, min, width, height and pixels. That copy
 * weights with the raw mask byte 0..255 and a shift by 8 instead of float math. setup must run
 * before loop, since loop uses testImg.
 */
public class alphablit2 extends BApplet {
  class AlphaImg {
    // available blending modes
    public static final int MODE_BLEND = 1;
    public static final int MODE_ADD = 2;
    public static final int MODE_SUB = 4;
    public static final int MODE_DISSOLVE = 8;
    public static final int MODE_MIN = 16;
    public static final int MODE_MAX = 32;
  
    BImage img;
    int[] mask;
  
    int area;
  
    /**
     * Loading goes through the enclosing applet, so this must be built after the applet can load
     * images, as in setup.
     */
    AlphaImg(String imageName, String alphaName) {
      load(imageName, alphaName);
    }
  
    public void load(String imageName, String alphaName) {
      // load filenames w/ current instance of stuff
      img = loadImage(imageName);
      BImage alpha = loadImage(alphaName);
  
      // Mask and image share indices in display, hence the exact size check before area is set.
      if (img.width == alpha.width && img.height == alpha.height) {
        area = img.width * img.height;
        setAlpha(alpha.pixels);
      } 
      else {
        throw new IllegalArgumentException("AlphaImg: alpha image needs to be the same size as main image");
      }
    }
  
    /**
     * Stores the lowest byte of each pixel as an integer weight; arrays of another length are
     * ignored.
     */
    public void setAlpha(int[] pixels) {
      if (pixels.length == area) {
        mask = new int[area];
        for (int i = 0; i < area; i ++) 
          mask[i] = pixels[i] & 0xff;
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
    public static int mix(int c1, int c2, int pos) {
      // Weight is a fraction of 256, not 255: mix(0, 255, 128) = 32640 >> 8 = 127, and mix(0, 255,
      // 255) = 254. The shift rounds negatives down: mix(200, 50, 128) gives 200 - 75 = 125.
      return c1 + ((c2 - c1) * pos >> 8);
    }
  
    // This assumes we've separated alpha from the RGB portion, and 
    // is handling _just_ the 3 RGB components. Can end up with more predictable
    // results, especially since under Java this _is_ the way the RGBs work.
    public static int blend(int c1, int c2, int pos) {
      return (mix(c1 >> 16, c2 >> 16, pos) << 16) | 
             (mix((c1 >> 8) & 0xff, (c2 >> 8) & 0xff, pos) << 8) | 
              mix(c1 & 0xff, c2 & 0xff, pos);
    }
  
    public static int addPin(int c1, int c2, int pos) {
      // Each source channel is scaled by pos >> 8 before adding, then clamped at 255.
      return (low (((c1 >> 16) & 0xff) + (((c2 >> 16) & 0xff) * pos >> 8), 255) << 16) | 
             (low (((c1 >> 8) & 0xff) + (((c2 >> 8) & 0xff) * pos >> 8), 255) << 8) | 
              low (( c1 & 0xff) + ((c2 & 0xff) * pos >> 8), 255);
    }
  
    public static int subPin(int c1, int c2, int pos) {
      // Same scaling, subtracted and clamped at 0.
      return (high(((c1 >> 16) & 0xff) - (((c2 >> 16) & 0xff) * pos >> 8), 0) << 16) | 
             (high(((c1 >> 8) & 0xff) - (((c2 >> 8) & 0xff) * pos >> 8), 0) << 8) | 
              high (( c1 & 0xff) - ((c2 & 0xff) * pos >> 8), 0);
    }
  
    public static int dissolve(int c1, int c2, int pos) {
      // Math.random() * 255 is below 255, so a weight of 255 always blends; a weight of 128 blends
      // about half the pixels.
      return (Math.random() * 255 > pos) ? c1 : blend(c1, c2, pos);
    }
  
    public static int lightest(int c1, int c2, int pos) {
      // Per channel, keeps the larger of the destination and the scaled source.
      return (high((c1 >> 16) & 0xff, ((c2 >> 16) & 0xff) * pos >> 8) << 16) | 
             (high((c1 >> 8) & 0xff, ((c2 >> 8) & 0xff) * pos >> 8) << 8) | 
              high(c1 & 0xff, ((c2 & 0xff) * pos >> 8));
    }
  
    public static int darkest(int c1, int c2, int pos) {
      // Pulls the destination toward the smaller of itself and the scaled source, by the same
      // weight.
      return (mix((c1 >> 16) & 0xff, low((c1 >> 16) & 0xff, (((c2 >> 16) & 0xff) * pos >> 8)), pos) << 16) | 
             (mix((c1 >> 8) & 0xff, low((c1 >> 8) & 0xff, (((c2 >> 8) & 0xff) * pos >> 8)), pos) << 8) | 
              mix(c1 & 0xff, low(c1 & 0xff, ((c2 & 0xff) * pos >> 8)), pos);
    }
  
    public void display(int x, int y, boolean centered, int mode) {
      if (centered) {
        x -= img.width / 2;
        y -= img.height / 2;
      }
  
      // Off-screen to the right or bottom gives w or h of zero or less, so the loops skip.
      if (x <= -img.width || y <= -img.height) 
        return;
  
      // width, height and min here are the applet's, not the image's.
      int w = (x < 0) ? min(x + img.width, width)   : min(width  - x, img.width);
      int h = (y < 0) ? min(y + img.height, height) : min(height - y, img.height);
  
      int istart = (x < 0 ? -x : 0) + (y < 0 ? -y : 0) * img.width;
      int gstart = (x < 0 ?  0 : x) + (y < 0 ?  0 : y) * width;
  
      int iskip = img.width - w;
      int gskip = width - w;
  
      int i, j;
      
      switch (mode) {
      case MODE_BLEND:
        for (j = -1; ++j < h; ) {
          for (i = -1; ++i < w; ) {
            // Raw mask byte is passed; the operators scale it with >> 8.
            pixels[gstart] = blend(pixels[gstart], img.pixels[istart], mask[istart]);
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
            pixels[gstart] = addPin(pixels[gstart], img.pixels[istart], mask[istart]);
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
            pixels[gstart] = subPin(pixels[gstart], img.pixels[istart], mask[istart]);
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
            pixels[gstart] = dissolve(pixels[gstart], img.pixels[istart], mask[istart]);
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
            pixels[gstart] = darkest(pixels[gstart], img.pixels[istart], mask[istart]);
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
            pixels[gstart] = lightest(pixels[gstart], img.pixels[istart], mask[istart]);
            istart ++;
            gstart ++;
          }
          istart += iskip;
          gstart += gskip;
        }
        break;
  
      default: 
        // Combined flags such as 3 are rejected.
        throw new IllegalArgumentException("AlphaImg: unknown blend mode: " + mode);
      }
    }
  }

  AlphaImg testImg;
  int currMode;

  void setup() {
    // The 256 by 256 size bounds the background gray, since (mouseX + mouseY) / 2 stays within
    // 0..255.
    size(256, 256);
    testImg = new AlphaImg("test.jpg", "mask.jpg");
    currMode = AlphaImg.MODE_BLEND;
  }

  void loop() {
    // Clears each frame, so only this frame's two copies show; the one at the mouse is drawn
    // second and lands on top.
    background((mouseX + mouseY) / 2);

    // draw in the center
    testImg.display(width / 2, height / 2, true, currMode);

    // draw at mouse
    testImg.display(mouseX, mouseY, true, currMode);
  }

  void mouseReleased() {
    // Doubling walks 1, 2, 4, 8, 16, 32; reaching 64 wraps back to MODE_BLEND, so every mode is
    // visited in turn.
    currMode *= 2;
    if (currMode == 64) {
      currMode = AlphaImg.MODE_BLEND;
    }
  }  
}
