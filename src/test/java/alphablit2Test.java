/*
 * Tests the alphablit2 sketch and its inner AlphaImg class: drawing at the mouse, each combine
 * mode on one known pixel, clipping at the window edges, and rejection of bad input. Each test
 * makes its own sketch and calls size before anything draws, and AlphaImg is built through
 * sketch.new so it draws into that sketch's pixels. Images come from TestImages as PNG files in
 * the temporary directory, loaded by absolute path.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class alphablit2Test {
  @TempDir
  File dir;

  @Test
  void sketchDrawsOverMouseGreyAndClicksStepThroughModes() {
    alphablit2 sketch = new alphablit2();
    sketch.setup();
    sketch.mouseX = 200;
    sketch.mouseY = 100;
    sketch.loop();

    // grey (200 + 100) / 2 = 150 where neither image lies
    assertEquals(0xff969696, sketch.pixels[0]);
    assertEquals(0xff969696, sketch.pixels[100 * 256 + 164]);
    // the white placeholder through a full mask: 150 + 105 * 255 / 256 = 254
    assertEquals(0xfffefefe, sketch.pixels[128 * 256 + 128]);
    assertEquals(0xfffefefe, sketch.pixels[100 * 256 + 200]);

    // Six releases walk currMode through 2, 4, 8, 16 and 32, then back to 1.
    for (int mode : new int[] {2, 4, 8, 16, 32, 1}) {
      sketch.mouseReleased();
      assertEquals(mode, sketch.currMode);
    }
  }

  @Test
  void eachModeOnAKnownPixel() throws Exception {
    alphablit2 sketch = new alphablit2();
    sketch.size(3, 1);
    // colour (240, 160, 40) under masks 192, 255 and 0
    alphablit2.AlphaImg img = sketch.new AlphaImg(TestImages.write(dir, 3, 0xf0a028, 0xf0a028, 0xf0a028),
        TestImages.write(dir, 3, 0xc0c0c0, 0xffffff, 0x000000));

    // over grey 100, at 192 / 256: the colour scaled is (180, 120, 30)
    int[][] expected = {
      {alphablit2.AlphaImg.MODE_BLEND, 0xffcd9137},   // 100 + 140 * 0.75, 100 + 60 * 0.75, 100 - 60 * 0.75 floored
      {alphablit2.AlphaImg.MODE_ADD, 0x00ffdc82},     // 280 capped at 255, 220, 130
      {alphablit2.AlphaImg.MODE_SUB, 0x00000046},     // -80 and -20 floored at 0, 70
      {alphablit2.AlphaImg.MODE_MIN, 0x0064642f},     // 100, 100, 100 moved toward 30 by 0.75, floored
      {alphablit2.AlphaImg.MODE_MAX, 0x00b47864},     // 180, 120, 100
    };
    // The background is reset before each mode so results never stack from one mode to the next.
    for (int[] pair : expected) {
      sketch.background(100);
      // Not centred, so window pixel 0 gets image pixel 0, the one under mask 192.
      img.display(0, 0, false, pair[0]);
      assertEquals(pair[1], sketch.pixels[0], "mode " + pair[0]);
    }

    // dissolve always blends under a full mask, and never under an empty one
    for (int frame = 0; frame < 20; frame ++) {
      sketch.background(100);
      img.display(0, 0, false, alphablit2.AlphaImg.MODE_DISSOLVE);
      assertEquals(0xffef9f28, sketch.pixels[1]);
      assertEquals(0xff646464, sketch.pixels[2]);
    }
  }

  @Test
  void displayClipsAtTheWindowEdges() throws Exception {
    alphablit2 sketch = new alphablit2();
    sketch.size(4, 4);
    sketch.background(0);
    // red, green / blue, white
    alphablit2.AlphaImg img = sketch.new AlphaImg(TestImages.write(dir, 2, 0xff0000, 0x00ff00, 0x0000ff, 0xffffff),
        TestImages.write(dir, 2, 0xffffff, 0xffffff, 0xffffff, 0xffffff));

    // Centring the 2x2 image on (0, 0) puts its corner at (-1, -1), so only its bottom-right white
    // pixel falls inside the window.
    img.display(0, 0, true, alphablit2.AlphaImg.MODE_ADD);   // centred: only white lands, at (0, 0)
    // At (3, 3) only the top-left red pixel fits in the 4x4 window.
    img.display(3, 3, false, alphablit2.AlphaImg.MODE_ADD);  // only red lands, at (3, 3)
    // Both calls lie wholly outside the window and must change no pixel.
    img.display(4, 0, false, alphablit2.AlphaImg.MODE_ADD);  // past the right edge
    img.display(0, -2, false, alphablit2.AlphaImg.MODE_ADD); // above the top

    int[] expected = new int[16];
    java.util.Arrays.fill(expected, 0xff000000);
    // Added onto black at 255 / 256, white gives 254, and the added pixels carry alpha 0.
    expected[0] = 0x00fefefe;
    expected[15] = 0x00fe0000;
    assertArrayEquals(expected, sketch.pixels);

    // a 4x4 image at (-1, -1) over a 2x2 window: only its middle 2x2 lands
    sketch.size(2, 2);
    sketch.background(0);
    int[] full = new int[16];
    java.util.Arrays.fill(full, 0xffffff);
    img = sketch.new AlphaImg(TestImages.write(dir, 4, 0, 0, 0, 0, 0, 0xff0000, 0x00ff00, 0, 0, 0x0000ff, 0xffffff, 0,
        0, 0, 0, 0), TestImages.write(dir, 4, full));
    // The offset maps image pixels (1, 1) to (2, 2) onto window pixels (0, 0) to (1, 1).
    img.display(-1, -1, false, alphablit2.AlphaImg.MODE_ADD);
    assertArrayEquals(new int[] {0x00fe0000, 0x0000fe00, 0x000000fe, 0x00fefefe}, sketch.pixels);
  }

  @Test
  void rejectsAMaskOfAnotherSizeAndAnUnknownMode() throws Exception {
    alphablit2 sketch = new alphablit2();
    sketch.size(4, 4);
    String image = TestImages.write(dir, 2, 0, 0, 0, 0);
    assertThrows(IllegalArgumentException.class,
        () -> sketch.new AlphaImg(image, TestImages.write(dir, 1, 0xffffff)));
    alphablit2.AlphaImg img = sketch.new AlphaImg(image, image);
    // Mode 3 is not one of the six mode values.
    assertThrows(IllegalArgumentException.class, () -> img.display(0, 0, false, 3));
  }
}
