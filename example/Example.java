/*
 * Runs a small demo loop on the game console: it sets up a 400x300 board at 25 frames a second,
 * then on every pass reads keys and clicks, and redraws only when the console reports a frame is
 * due. The face position, the star and the two label strings live in local variables across
 * passes, so input read between frames still appears on the next drawn frame. Escape closes the
 * console and returns from main.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import game.GameConsole;

/*
 * Example game: every kind of stroke, a face moved with the arrow keys,
 * a star where the board is clicked. Escape ends it.
 */
public class Example {

    public static void main(String[] args) {
        GameConsole gc = GameConsole.getInstance();
        // The setters chain, so the whole configuration is given before show() opens the window.
        gc.setTitle("Example").setBoardWidth(400).setBoardHeight(300).setFrameRate(25).show();

        // An image of the game's own.
        BufferedImage image = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
        // This context draws only into the 30x20 image; the blue line runs corner to corner
        // because (29, 19) is its last pixel.
        Graphics g = image.getGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(0, 0, 30, 20);
        g.setColor(Color.BLUE);
        g.drawLine(0, 0, 29, 19);

        Point face = new Point(200, 200);
        Point star = null;
        String lastKey = "none";
        String lastClick = "none";

        while (true) {
            int key = gc.getPressedKey();
            if (key == KeyEvent.VK_ESCAPE) {
                gc.close();
                return;
            }
            // The label changes only on a real key, so it keeps showing the last key until another
            // one arrives.
            if (key != GameConsole.KEY_NULL) {
                lastKey = KeyEvent.getKeyText(key);
            }
            // Each arrow moves the face one icon size; from (200, 200), Left gives x = 200 -
            // ICON_SIZE.
            switch (key) {
                case KeyEvent.VK_LEFT: face.x -= GameConsole.ICON_SIZE; break;
                case KeyEvent.VK_RIGHT: face.x += GameConsole.ICON_SIZE; break;
                case KeyEvent.VK_UP: face.y -= GameConsole.ICON_SIZE; break;
                case KeyEvent.VK_DOWN: face.y += GameConsole.ICON_SIZE; break;
            }

            // A null point means no new click since the last read, and the star then stays where
            // it was.
            Point click = gc.getClickedPoint();
            if (click != null) {
                star = click;
                lastClick = click.x + ", " + click.y;
            }

            // Input is read on every pass, but drawing happens only at the console's frame rate.
            if (gc.shouldUpdate()) {
                // Clearing first stops the face's old positions from staying on the board.
                gc.clear();
                gc.drawRectangle(20, 40, 60, 30, Color.RED);
                gc.drawCircle(100, 40, 40, 40, Color.CYAN);
                gc.drawSquare(160, 40, new Color(100, 60, 140));
                gc.drawImage(200, 40, image);
                gc.drawText(20, 110, "Arrows move the face, a click puts a star, Escape ends.");
                gc.drawText(20, 130, "Last key: " + lastKey + "   last click: " + lastClick,
                    new Font(Font.SERIF, Font.BOLD, 14), Color.YELLOW);
                // Every icon index from 0 to ICON_NO - 1 is drawn, 15 pixels apart.
                for (int icon = 0; icon < GameConsole.ICON_NO; icon++) {
                    gc.drawIcon(20 + icon * 15, 150, icon);
                }
                // The face and star are drawn after the icon row, so they land on top of it.
                gc.drawIcon(face.x, face.y, GameConsole.ICON_FACE);
                if (star != null) {
                    gc.drawIcon(star.x, star.y, GameConsole.ICON_STAR);
                }
                gc.update();
            }
            // A short pause between polls.
            gc.idle(5);
        }
    }
}
