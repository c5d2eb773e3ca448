import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AlphaImgTest {
  @TempDir
  File dir;

  @Test
  void exampleDrawsTheImageAtTheMouseAndClicksStepThroughModes() {
    alphablit sketch = new alphablit();
    sketch.setup();
    sketch.mouseX = 50;
    sketch.mouseY = 60;
    sketch.loop();

    assertEquals(0xff808080, sketch.pixels[0]);
    // the white placeholder through a full mask, 32 to either side of the mouse
    assertEquals(0xffffffff, sketch.pixels[60 * 256 + 50]);
    assertEquals(0xffffffff, sketch.pixels[28 * 256 + 18]);
    assertEquals(0xff808080, sketch.pixels[60 * 256 + 82]);

    for (int mode : new int[] {2, 4, 8, 16, 32, 1}) {
      sketch.mouseReleased();
      assertEquals(mode, sketch.currMode);
    }
  }

  @Test
  void eachModeOnAKnownPixel() throws Exception {
    BApplet sketch = new BApplet();
    sketch.size(3, 1);
    // colour (100, 250, 30) under masks 200, 255 and 0
    String image = TestImages.write(dir, 3, 0x64fa1e, 0x64fa1e, 0x64fa1e);
    AlphaImg img = new AlphaImg(sketch, image, image);
    img.setAlpha(new int[] {200, 255, 0});
    img.setAlpha(new int[] {0});  // wrong length, so the mask stays

    // over grey 100, at 200 / 255 = 0.784: the colour scaled is (78.4, 196.1, 23.5)
    int[][] expected = {
      {AlphaImg.MODE_BLEND, 0xff64d92d},  // 100, 100 + 117.6, 100 - 54.9
      {AlphaImg.MODE_ADD, 0x00b2ff7b},    // 178.4, 296.1 capped at 255, 123.5
      {AlphaImg.MODE_SUB, 0x0015004c},    // 21.6, -96.1 floored at 0, 76.5
      {AlphaImg.MODE_MIN, 0x00526427},    // 100 moved toward 78.4 by 0.784, 100, 100 toward 23.5
      {AlphaImg.MODE_MAX, 0x0064c464},    // 100, 196.1, 100
    };
    for (int[] pair : expected) {
      sketch.background(100);
      img.display(0, 0, false, pair[0]);
      assertEquals(pair[1], sketch.pixels[0], "mode " + pair[0]);
    }

    // dissolve always blends under a full mask, and never under an empty one
    for (int frame = 0; frame < 20; frame ++) {
      sketch.background(100);
      img.display(0, 0, false, AlphaImg.MODE_DISSOLVE);
      assertEquals(0xff64fa1e, sketch.pixels[1]);
      assertEquals(0xff646464, sketch.pixels[2]);
    }
  }

  @Test
  void displayClipsAtEachEdgeAndCentres() throws Exception {
    BApplet sketch = new BApplet();
    sketch.size(4, 4);
    sketch.background(0);
    int r = 0xff0000, g = 0x00ff00, b = 0x0000ff, w = 0xffffff, k = 0xff000000;
    AlphaImg img = new AlphaImg(sketch, TestImages.write(dir, 2, r, g, b, w), TestImages.write(dir, 2, w, w, w, w));

    img.display(-1, 0, false, AlphaImg.MODE_ADD);  // left: its right column at x = 0
    img.display(2, -1, false, AlphaImg.MODE_ADD);  // top: its bottom row at y = 0
    img.display(3, 2, false, AlphaImg.MODE_ADD);   // right: its left column at x = 3
    img.display(1, 3, false, AlphaImg.MODE_ADD);   // bottom: its top row at y = 3
    img.display(2, 2, true, AlphaImg.MODE_ADD);    // centred on (2, 2): whole at (1, 1)

    assertArrayEquals(new int[] {
      g, k, b, w,
      w, r, g, k,
      k, b, w, r,
      k, r, g, b,
    }, sketch.pixels);

    // a 4x4 image at (-1, -1) over a 2x2 window: only its middle 2x2 lands
    sketch.size(2, 2);
    sketch.background(0);
    int[] full = new int[16];
    java.util.Arrays.fill(full, w);
    img = new AlphaImg(sketch, TestImages.write(dir, 4, k, k, k, k, k, r, g, k, k, b, w, k, k, k, k, k),
        TestImages.write(dir, 4, full));
    img.display(-1, -1, false, AlphaImg.MODE_ADD);
    assertArrayEquals(new int[] {r, g, b, w}, sketch.pixels);
  }

  @Test
  void rejectsAMaskOfAnotherSizeAndAnUnknownMode() throws Exception {
    BApplet sketch = new BApplet();
    sketch.size(4, 4);
    String image = TestImages.write(dir, 2, 0, 0, 0, 0);
    assertThrows(IllegalArgumentException.class,
        () -> new AlphaImg(sketch, image, TestImages.write(dir, 1, 0xffffff)));
    AlphaImg img = new AlphaImg(sketch, image, image);
    assertThrows(IllegalArgumentException.class, () -> img.display(0, 0, false, 3));
  }
}
