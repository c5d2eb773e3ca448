/**
 * Example sketch for AlphaImg.java: draws the masked image at the mouse, with the mode cycled by
 * clicks.
 */
public class alphablit extends BApplet {
  AlphaImg testImg;
  int currMode;

  void setup() {
    size(256, 256);
    testImg = new AlphaImg(this, "test.jpg", "mask.jpg");
    currMode = AlphaImg.MODE_BLEND;
  }

  void loop() {
    background(128);

    // draw at mouse
    testImg.display(mouseX, mouseY, true, currMode);
  }

  void mouseReleased() {
    // The modes are powers of two, so doubling steps through all six and 64 wraps back to
    // MODE_BLEND.
    currMode *= 2;
    if (currMode == 64) {
      currMode = AlphaImg.MODE_BLEND;
    }
  }
}
