import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Plain stand-in for the sketch framework's BApplet: the members the sketches call, and a main
 * that opens a window and runs a sketch in it.
 */
public class BApplet {
  public int width;
  public int height;
  public int[] pixels;
  public int mouseX;
  public int mouseY;

  // for the sketch to override
  void setup() {
  }

  void loop() {
  }

  void mouseReleased() {
  }

  public void size(int w, int h) {
    width = w;
    height = h;
    pixels = new int[w * h];
  }

  // opaque grey, 0..255
  public void background(int gray) {
    Arrays.fill(pixels, 0xff000000 | gray << 16 | gray << 8 | gray);
  }

  /**
   * Reads data/name, or name itself when it is an absolute path, as opaque 0xffRRGGBB pixels.
   */
  public BImage loadImage(String name) {
    File file = new File(name);
    if (!file.isAbsolute()) file = new File("data", name);
    BufferedImage source;
    try {
      source = ImageIO.read(file);
    } catch (IOException e) {
      throw new IllegalArgumentException("loadImage: can't read " + file, e);
    }
    if (source == null) throw new IllegalArgumentException("loadImage: not an image: " + file);
    // drawn into RGB, so a greyscale file keeps its grey levels
    BufferedImage rgb = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_RGB);
    rgb.getGraphics().drawImage(source, 0, 0, null);
    BImage image = new BImage(rgb.getWidth(), rgb.getHeight());
    rgb.getRGB(0, 0, image.width, image.height, image.pixels, 0, image.width);
    return image;
  }

  public static int min(int a, int b) {
    return (a < b) ? a : b;
  }

  /**
   * Runs the sketch named by the first argument: setup(), then loop() about 30 times a second,
   * showing pixels as RGB.
   */
  public static void main(String[] args) throws Exception {
    BApplet sketch = (BApplet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
    sketch.setup();

    BufferedImage frame = new BufferedImage(sketch.width, sketch.height, BufferedImage.TYPE_INT_RGB);
    JPanel panel = new JPanel() {
      protected void paintComponent(Graphics g) {
        frame.setRGB(0, 0, sketch.width, sketch.height, sketch.pixels, 0, sketch.width);
        g.drawImage(frame, 0, 0, null);
      }
    };
    panel.setPreferredSize(new Dimension(sketch.width, sketch.height));

    MouseAdapter mouse = new MouseAdapter() {
      public void mouseMoved(MouseEvent e) {
        if (!panel.contains(e.getPoint())) return;
        sketch.mouseX = e.getX();
        sketch.mouseY = e.getY();
      }

      public void mouseDragged(MouseEvent e) {
        mouseMoved(e);
      }

      public void mouseReleased(MouseEvent e) {
        sketch.mouseReleased();
      }
    };
    panel.addMouseListener(mouse);
    panel.addMouseMotionListener(mouse);

    JFrame window = new JFrame(args[0]);
    window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    window.setResizable(false);
    window.add(panel);
    window.pack();
    window.setVisible(true);

    new Timer(33, e -> {
      sketch.loop();
      panel.repaint();
    }).start();
  }
}
