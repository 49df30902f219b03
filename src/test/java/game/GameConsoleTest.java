/*
 * Checks the game console by driving it the way a game does and then reading the window back.
 * Before each test the shared console gets a fixed title, a 200x100 board, 50 fps and a green
 * default font, and is shown. After each test it is closed and the event queue is drained. Results
 * are read by finding the showing frame with that title and painting its board into an image on
 * the event thread. Only the background test carries @Order, with Integer.MAX_VALUE; methods
 * without the annotation get a smaller default value, so that test runs last.
 */
package game;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;
import javax.sound.midi.MidiSystem;
import javax.swing.JComponent;
import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/*
 * Calls the game console the way a game does, one test a job, and reads the window back.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GameConsoleTest {

    /**
     * frame() relies on this title to tell the console's window apart from every other frame.
     */
    private static final String TITLE = "Console Test";

    /**
     * Green is not used by any shape here, so green pixels can only come from default-font text.
     */
    private static final Color FONT_COLOR = Color.GREEN;

    /**
     * Every test instance gets the console from getInstance(), and the background test depends on
     * its settings carrying over.
     */
    private final GameConsole gc = GameConsole.getInstance();

    @BeforeEach
    void show() {
        gc.setTitle(TITLE).setBoardWidth(200).setBoardHeight(100).setFrameRate(50);
        gc.setDefaultFont(new Font(Font.MONOSPACED, Font.BOLD, 12));
        gc.setDefaultFontColor(FONT_COLOR);
        gc.show();
    }

    @AfterEach
    void close() throws Exception {
        gc.close();
        // An empty task run with invokeAndWait returns only after the events queued before it,
        // including those from close(), have been handled.
        EventQueue.invokeAndWait(() -> {});
    }

    // The window showing the console.
    private JFrame frame() {
        // Frame.getFrames() can still list frames closed by earlier tests, so only a showing frame
        // counts; null comes back when none matches.
        for (Frame frame : Frame.getFrames()) {
            if (frame.isShowing() && TITLE.equals(frame.getTitle())) {
                return (JFrame) frame;
            }
        }
        return null;
    }

    private JComponent board() {
        // The board is taken to be the first component of the content pane.
        return (JComponent) frame().getContentPane().getComponent(0);
    }

    // Repaints the board and paints it into an image.
    private BufferedImage paint() throws Exception {
        // update() comes first so the board paints the frame just drawn. The painting runs on the
        // event thread, as Swing requires, into an image the size of the board.
        gc.update();
        BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        EventQueue.invokeAndWait(() -> {
            Graphics g = image.getGraphics();
            board().paint(g);
            g.dispose();
        });
        return image;
    }

    private static boolean contains(BufferedImage image, int x0, int y0, int x1, int y1, Color color) {
        // Scans the half-open box [x0, x1) x [y0, y1) for an exact RGB match and stops at the
        // first hit; (0, 0, 80, 20) checks 1600 pixels.
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                if (image.getRGB(x, y) == color.getRGB()) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Color color(BufferedImage image, int x, int y) {
        // Color(int) sets alpha to 255, so the result equals opaque constants such as Color.RED.
        return new Color(image.getRGB(x, y));
    }

    @Test
    void opensTheWindowClearedWithTheFps() throws Exception {
        assertEquals(TITLE, frame().getTitle());
        assertEquals(200, board().getWidth());
        assertEquals(100, board().getHeight());
        BufferedImage image = paint();
        // (150, 80) lies away from the text at the top left, so a cleared board shows black there.
        assertEquals(Color.BLACK, color(image, 150, 80));
        // The FPS figure is expected in the top-left 80x20 area, drawn in the default font color.
        assertTrue(contains(image, 0, 0, 80, 20, FONT_COLOR));
    }

    @Test
    void drawsShapesTextAndImages() throws Exception {
        BufferedImage magenta = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
        Graphics g = magenta.getGraphics();
        g.setColor(Color.MAGENTA);
        g.fillRect(0, 0, 10, 10);
        gc.clear()
            .drawRectangle(10, 30, 20, 20, Color.RED)
            .drawCircle(50, 30, 20, 20, Color.BLUE)
            .drawImage(150, 30, magenta)
            .drawText(10, 90, "MMMM")
            .drawText(100, 90, "MMMM", new Font(Font.SERIF, Font.PLAIN, 14), Color.YELLOW);
        BufferedImage image = paint();
        // (20, 40) is the middle of the rectangle and (60, 40) the middle of the circle. (50, 30)
        // is the circle's bounding corner, which lies outside the circle and stays black.
        assertEquals(Color.RED, color(image, 20, 40));
        assertEquals(Color.BLUE, color(image, 60, 40));
        assertEquals(Color.BLACK, color(image, 50, 30));
        assertEquals(Color.MAGENTA, color(image, 155, 35));
        // Text sits on the baseline at y = 90 and its glyphs rise above it, so the search box
        // starts at y = 70.
        assertTrue(contains(image, 10, 70, 60, 95, FONT_COLOR));
        assertTrue(contains(image, 100, 70, 160, 95, Color.YELLOW));
    }

    @Test
    void drawsBevelledSquares() throws Exception {
        Color color = new Color(100, 60, 140);
        gc.clear().drawSquare(40, 40, color);
        BufferedImage image = paint();
        // The interior and the pixel at x = 42 are expected to hold the plain color.
        assertEquals(color, color(image, 50, 50));
        assertEquals(color, color(image, 42, 50));
        // The left and top edge pixels must be brighter in every channel than (100, 60, 140), and
        // the right and bottom ones darker; the message shows the actual color if a check fails.
        for (Color lighter : new Color[] {color(image, 41, 50), color(image, 50, 40)}) {
            assertTrue(lighter.getRed() > 100 && lighter.getGreen() > 60 && lighter.getBlue() > 140, lighter.toString());
        }
        for (Color darker : new Color[] {color(image, 58, 50), color(image, 50, 59)}) {
            assertTrue(darker.getRed() < 100 && darker.getGreen() < 60 && darker.getBlue() < 140, darker.toString());
        }
    }

    @Test
    void drawsTheIcons() throws Exception {
        // The names must follow icon index order, because names[icon] picks each icon's file.
        String[] names = {"apple", "arrow_down", "arrow_left", "arrow_right", "arrow_up", "body", "brick",
            "clock", "cross", "dead", "dot", "face", "head", "metal", "star"};
        gc.clear();
        for (int icon = 0; icon < GameConsole.ICON_NO; icon++) {
            // Icons are drawn 12 pixels apart, and the corner pixels (0, 0) and (9, 9) of each one
            // are compared with its GIF.
            gc.drawIcon(icon * 12, 40, icon);
        }
        BufferedImage image = paint();
        for (int icon = 0; icon < GameConsole.ICON_NO; icon++) {
            // A relative path resolves against GameConsole's package, so this reads game/img/.
            BufferedImage expected = ImageIO.read(GameConsole.class.getResource("img/" + names[icon] + ".gif"));
            assertEquals(GameConsole.ICON_SIZE, expected.getWidth());
            assertEquals(expected.getRGB(0, 0), image.getRGB(icon * 12, 40), names[icon]);
            assertEquals(expected.getRGB(9, 9), image.getRGB(icon * 12 + 9, 49), names[icon]);
        }
    }

    // Last: the console keeps its background, and the other tests clear to black.
    @Test
    @Order(Integer.MAX_VALUE)
    void clearsToTheBackgroundImage() throws Exception {
        // The absolute classpath path names the same file that the test reads below as
        // img/brick.gif.
        gc.setBackground("/game/img/brick.gif");
        assertNotNull(gc.getBackground());
        gc.clear();
        BufferedImage image = paint();
        int brick = ImageIO.read(GameConsole.class.getResource("img/brick.gif")).getRGB(0, 0);
        // Both the middle point and the far corner (199, 99) must show the brick image's top-left
        // pixel.
        assertEquals(brick, image.getRGB(150, 80));
        assertEquals(brick, image.getRGB(199, 99));
    }

    @Test
    void keepsTheFrameRate() {
        // At 50 fps, one second should give 35 to 55 frames, which leaves room for timer slack.
        assertEquals(50, gc.getFrameRate());
        int frames = 0;
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < 1000) {
            if (gc.shouldUpdate()) {
                gc.clear();
                gc.update();
                frames++;
            }
            gc.idle(1);
        }
        assertTrue(frames >= 35 && frames <= 55, frames + " frames");
    }

    @Test
    void readsTheLastKeyPressedOnce() throws Exception {
        EventQueue.invokeAndWait(() -> {
            for (int key : new int[] {KeyEvent.VK_LEFT, KeyEvent.VK_UP}) {
                // Left and then Up are dispatched before anything is read; the test expects only
                // the last key to be returned.
                board().dispatchEvent(new KeyEvent(board(), KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
            }
        });
        assertEquals(KeyEvent.VK_UP, gc.getPressedKey());
        // A second read gives KEY_NULL because each key is handed out once.
        assertEquals(GameConsole.KEY_NULL, gc.getPressedKey());
    }

    @Test
    void readsTheLastClickOnce() throws Exception {
        // A single left-button click at (30, 40) on the board.
        EventQueue.invokeAndWait(() -> board().dispatchEvent(
            new MouseEvent(board(), MouseEvent.MOUSE_CLICKED, 0, 0, 30, 40, 1, false, MouseEvent.BUTTON1)));
        assertEquals(new Point(30, 40), gc.getClickedPoint());
        assertNull(gc.getClickedPoint());
    }

    @Test
    void readsTheMidiStreams() throws Exception {
        // Each of the three MIDI streams must parse as a sequence with exactly one track.
        assertEquals(1, MidiSystem.getSequence(GameConsole.MIDI_BG_FILE).getTracks().length);
        assertEquals(1, MidiSystem.getSequence(GameConsole.MIDI_SE_FILE).getTracks().length);
        assertEquals(1, MidiSystem.getSequence(GameConsole.MIDI_GO_FILE).getTracks().length);
    }

    @Test
    void closesTheWindow() throws Exception {
        // The frame is kept before close() because frame() finds only showing frames.
        JFrame frame = frame();
        gc.close();
        EventQueue.invokeAndWait(() -> {});
        // Once closed, the frame is no longer displayable.
        assertFalse(frame.isDisplayable());
    }
}
