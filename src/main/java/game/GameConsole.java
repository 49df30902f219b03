/*
 * Runs one Swing window that a game loop draws into through queued drawing requests and polls for
 * input. Each draw method appends a Stroke to a synchronized list from the caller's thread.
 * update() then, on the event dispatch thread, hands the queued strokes to the Board panel and
 * asks it to repaint; the panel replays them onto an off-screen image that keeps its pixels
 * between frames. Listeners on the panel record key presses and mouse clicks, which
 * getPressedKey() and getClickedPoint() read and reset. A Ticker paces the loop through
 * shouldUpdate() and supplies the FPS figure printed on every clear; board size and title must be
 * set before show(), and show() must run before update().
 */
package game;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;

/*
 * The GUI Console for a game.
 */
public class GameConsole {
    
    /**
     * Length of the icon table in Board, so valid icon ids run from 0 to 14.
     */
    public static final int ICON_NO = 15;

    public static final int ICON_SIZE = 10;

    /**
     * Each ICON_ value is an index into Board.icons; drawIcon with any other number is only caught
     * when the stroke is painted, as an ArrayIndexOutOfBoundsException on the event dispatch
     * thread.
     */
    public static final int ICON_APPLE = 0;
    public static final int ICON_ARROW_DOWN = 1;
    public static final int ICON_ARROW_LEFT = 2;
    public static final int ICON_ARROW_RIGHT = 3;
    public static final int ICON_ARROW_UP = 4;
    public static final int ICON_BODY = 5;
    public static final int ICON_BRICK = 6;
    public static final int ICON_CLOCK = 7;
    public static final int ICON_CROSS = 8;
    public static final int ICON_DEAD = 9;
    public static final int ICON_DOT = 10;
    public static final int ICON_FACE = 11;
    public static final int ICON_HEAD = 12;
    public static final int ICON_METAL = 13;
    public static final int ICON_STAR = 14;

    /**
     * Returned by getPressedKey() when no key was pressed since the last read; key codes come from
     * KeyEvent.getKeyCode(), where 0 is VK_UNDEFINED.
     */
    public static final int KEY_NULL = 0;

    /**
     * Edge length in pixels used by drawSquare; paintComponent draws a bevel width/10 pixels
     * thick, so 2 pixels at this size.
     */
    public static final int SQUARE_SIZE = 20;

    // Readable streams to soundtrack and sound effects files.
    public static final InputStream MIDI_BG_FILE;
    public static final InputStream MIDI_SE_FILE;
    public static final InputStream MIDI_GO_FILE;
    
    /**
     * Class.getResourceAsStream resolves names without a leading slash against the package game,
     * so all three names point into the same midi folder; a missing resource yields a null stream.
     */
    private static final String MIDI_BG = "/game/midi/smb-underground.mid";
    private static final String MIDI_SE = "midi/smb-oneup.mid";
    private static final String MIDI_GO = "midi/smb-gameover.mid";
    
    // Initialize field if the class is loaded for the first time.
    static {
        // Load resources.
        Class myClass = null;

        try {
            // The Class object is looked up by name and then used only to open the resource
            // streams below.
            myClass = Class.forName("game.GameConsole");
        }
        catch(ClassNotFoundException ex) {
            Logger.getLogger(GameConsole.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        // Each stream is opened once when the class loads and is the same object for every caller,
        // so it can be read through only once.
        MIDI_BG_FILE = myClass.getResourceAsStream(GameConsole.MIDI_BG);
        MIDI_SE_FILE = myClass.getResourceAsStream(GameConsole.MIDI_SE);
        MIDI_GO_FILE = myClass.getResourceAsStream(GameConsole.MIDI_GO);
    }
        
    /**
     * The first call creates the console and later calls return that same object; creating it
     * builds no window until show() runs.
     */
    public static GameConsole getInstance() {
        if (gc == null) {
            gc = new GameConsole();
            return gc;
        }
        else {
            return gc;
        }
    }

    private GameConsole() {}

    // ~ Fields ~
    private JFrame appFrame;
    /**
     * Both this and ticker stay null until show() runs (ticker also gets set by setFrameRate), so
     * update() and shouldUpdate() need one of those calls first.
     */
    private Board gameBoard;
    private Ticker ticker;

    // Currently or last one pressed key
    protected int pressedKey = GameConsole.KEY_NULL;

    // Point indicate the position last clicked (null indicates no action since the last getClickedPoint())
    protected Point clickedPoint = null;

    // Stroke list. Used to transfer strokes from the thread 'acting' to the Board
    protected List<Stroke> strokes = Collections.synchronizedList(new ArrayList<Stroke>());

    // ~ Configurations ~
    // The game console
    private static GameConsole gc = null;

    // Width of the board.
    private int boardWidth = 1000;

    // Height.
    private int boardHeight = 600;

    // Title
    private String appTitle = "Demo Game";

    // Frame rate
    private int frameRate = 25;

    /**
     * Null means a CLEAR stroke fills the board with the panel's colour instead of drawing an
     * image.
     */
    private Image background = null;

    private Font defaultFont = new Font("Helvetica", Font.PLAIN, 10);

    private Color defaultFontColor = Color.white;


    ////////
    // Misc
    ////////
    // Create, initialize and show the game console.
    public GameConsole show() {
        try {
            // invokeAndWait blocks until the frame is built and visible, and it throws an Error if
            // called from the event dispatch thread itself. Board reads boardWidth, boardHeight,
            // the default font and the font colour while it is being constructed.
            EventQueue.invokeAndWait(new Runnable() {
                public void run() {
                    // Initialize ticker.
                    ticker = new Ticker(frameRate);

	            // Set up the game board (canvas).
                    gameBoard = new Board();

                    // Set up the application frame.
                    appFrame = new JFrame();

                    appFrame.add(gameBoard);
                    appFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

                    // Translate center to fit frame
                    Point center = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
                    // Shifts the screen centre up and left by half the board so the board sits
                    // centred; at 1000x600 the point moves by (-500, -300).
                    center.translate((- boardWidth) / 2, (- boardHeight) / 2);
                    appFrame.setLocation(center);
                    appFrame.setTitle(appTitle);
                    appFrame.setResizable(false);
                    // pack sizes the frame from the board's preferred size, and
                    // setResizable(false) then holds that size.
                    appFrame.pack();
                    appFrame.setVisible(true);

                    // Set up the window. And set its background.
                    clear();
                    // Any strokes queued before show() sit in the list ahead of the clear() above,
                    // so they get painted over by the background on the first paint.
                    gameBoard.moveStrokes(strokes);
                    gameBoard.repaint();
                }
            });
        }
        catch (InterruptedException ex) {
            Logger.getLogger(GameConsole.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (InvocationTargetException ex) {
            Logger.getLogger(GameConsole.class.getName()).log(Level.SEVERE, null, ex);
        }

        return this;
    }

    // Close the frame.
    public void close() {
        // Runs later on the event dispatch thread and returns at once; the null check covers
        // close() called before show().
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                if (appFrame != null) {
                    appFrame.dispose();
                }
            }
        });
    }

    public GameConsole clear() {
        // When painted, resets the whole buffer to the background and prints the measured FPS;
        // without a CLEAR, earlier drawing stays on the buffer.
        strokes.add((new Stroke()).setType(Stroke.Type.CLEAR));
        
        return this;
    }

    // Draws icon on the board.
    public GameConsole drawIcon(int x, int y, int icon) {
        // Draws the icon at its own image size, top-left corner at (x, y).
        strokes.add((new Stroke()).setType(Stroke.Type.ICON).setX(x).setY(y).setIcon(icon));
        
        return this;
    }

    public GameConsole drawText(int x, int y, String text) {
        // The default font and colour are read when the stroke is painted, not when it is queued,
        // so later setter calls also affect text that is already queued.
        strokes.add((new Stroke()).setType(Stroke.Type.TEXT).setX(x).setY(y).setText(text));
        
        return this;
    }

    public GameConsole drawText(int x, int y, String text, Font font, Color color) {
        strokes.add((new Stroke()).setType(Stroke.Type.CTEXT).setX(x).setY(y).setText(text).setFont(font).setColor(color));

        return this;
    }

    public GameConsole drawRectangle(int x, int y, int width, int height, Color color) {
        strokes.add((new Stroke()).setType(Stroke.Type.RECT).setX(x).setY(y).setWidth(width).setHeight(height).setColor(color));

        return this;
    }

    public GameConsole drawCircle(int x, int y, int width, int height, Color color) {
        strokes.add((new Stroke()).setType(Stroke.Type.CIRCLE).setX(x).setY(y).setWidth(width).setHeight(height).setColor(color));

        return this;
    }

    public GameConsole drawImage(int x, int y, Image image) {
        strokes.add((new Stroke()).setType(Stroke.Type.IMG).setX(x).setY(y).setImage(image));
        
        return this;
    }

    public GameConsole drawSquare(int x, int y, Color color) {
        // Fixed 20x20 square with a lighter top-left bevel and darker bottom-right bevel derived
        // from the given colour.
        strokes.add((new Stroke()).setType(Stroke.Type.SQUARE).setX(x).setY(y).setWidth(SQUARE_SIZE).setHeight(SQUARE_SIZE).setColor(color));

        return this;
    }

    // Repaint the board.
    public void update() {
        try {
            // Runs on the event dispatch thread and waits for it. It resets the ticker's refresh
            // clock and moves the queued strokes to the board; repaint only schedules the paint,
            // which happens after this returns.
            EventQueue.invokeAndWait(new Runnable() {
                public void run() {
                    ticker.justRefreshed();
                    gameBoard.moveStrokes(strokes);
                    gameBoard.repaint();
                }
            });
        }
        catch (InterruptedException ex) {
            Logger.getLogger(GameConsole.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (InvocationTargetException ex) {
            Logger.getLogger(GameConsole.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void idle(int ms) {
        try {
            // If the sleep is interrupted, the interruption is logged and the method returns
            // early.
            Thread.sleep(ms);
        }
        catch(InterruptedException ex) {
            Logger.getLogger(GameConsole.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    // Show whether it's time to update
    public boolean shouldUpdate() {
        // Delegates to Ticker.shouldRefresh; at 25 fps the interval is 40 ms, and a call made 45
        // ms after the last update returns true and carries the 5 ms overshoot into the next wait,
        // shortening it to 35 ms.
        return ticker.shouldRefresh();
    }

    // Get pressed or last pressed key and reset the field to GameConsole.KEY_NULL
    public int getPressedKey() {
        // Read-and-reset: a key pressed once is reported once, and only the latest press since the
        // previous call is kept.
        int key = pressedKey;
        pressedKey = GameConsole.KEY_NULL;
        
        return key;
    }

    // Get clicked point and reset the field to null.
    // Return null indicates no action since the last getClickedPoint()
    public Point getClickedPoint() {
        // Read-and-reset: only the most recent click since the previous call is returned; earlier
        // clicks are lost.
        Point point = clickedPoint;
        clickedPoint = null;
        
        return point;
    }

    public Image getBackground() {
        return background;
    }

    public GameConsole setBackground(String file) {
        // The name resolves against the package game unless it starts with a slash; the image is
        // drawn scaled to the board size on the next CLEAR.
        background = (new ImageIcon(getClass().getResource(file))).getImage();

        return this;
    }

    public Font getDefaultFont() {
        return defaultFont;
    }

    /**
     * The board's own component font is set once in its constructor, but CLEAR and TEXT strokes
     * read this field each time they are painted.
     */
    public void setDefaultFont(Font defaultFont) {
        this.defaultFont = defaultFont;
    }

    public Color getDefaultFontColor() {
        return defaultFontColor;
    }

    public void setDefaultFontColor(Color defaultFontColor) {
        this.defaultFontColor = defaultFontColor;
    }
    
    public int getBoardHeight() {
        return boardHeight;
    }

    public int getBoardWidth() {
        return boardWidth;
    }

    /**
     * Must be called before show(); Board sizes its buffer image and preferred size from these
     * values only when it is constructed.
     */
    public GameConsole setBoardWidth(int boardWidth) {
        this.boardWidth = boardWidth;

        return this;
    }

    public GameConsole setBoardHeight(int boardHeight) {
        this.boardHeight = boardHeight;

        return this;
    }

    public GameConsole setTitle(String appTitle) {
        this.appTitle = appTitle;
        
        return this;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public GameConsole setFrameRate(int fps) {
        // Replacing the ticker restarts its timing and FPS measurement; show() builds a new Ticker
        // from frameRate anyway. With fps 0 the interval becomes infinite and shouldUpdate() never
        // returns true.
        frameRate = fps;
        ticker = new Ticker(fps);

        return this;
    }

    
    //////////////////////////////////////////////////////////////////////

    /**
     * Class notes - GUI component - displays strokes and handles user input
     */
    private class Board extends JPanel {
        // This is the place that strokes are involved to construct the image of the game console.
        private List<Stroke> strokes = new ArrayList<Stroke>();
        
        // List of icons.
        private Image[] icons = new Image[GameConsole.ICON_NO];

        // Off-screen image the strokes are drawn onto.
        private BufferedImage bufferImage;


        public Board() {
            // Fixed at the board size when constructed; strokes drawn outside it are clipped.
            bufferImage = new BufferedImage(boardWidth, boardHeight, BufferedImage.TYPE_INT_ARGB);

            addKeyListener(new TAdapter());
            addMouseListener(new MAdapter());
            
            setPreferredSize(new Dimension(boardWidth, boardHeight));
            setBackground(Color.BLACK);
            // Without focus the panel would receive no key events, so TAdapter would never fire.
            setFocusable(true);
            setForeground(defaultFontColor);
            setFont(defaultFont);
            
            // Load icons
            icons[GameConsole.ICON_APPLE] = new ImageIcon(getClass().getResource("/game/img/apple.gif")).getImage();
            // Board's class is in package game, so these relative names resolve to the same img
            // folder as the absolute path used for the apple icon.
            icons[GameConsole.ICON_ARROW_DOWN] = new ImageIcon(getClass().getResource("img/arrow_down.gif")).getImage();
            icons[GameConsole.ICON_ARROW_LEFT] = new ImageIcon(getClass().getResource("img/arrow_left.gif")).getImage();
            icons[GameConsole.ICON_ARROW_RIGHT] = new ImageIcon(getClass().getResource("img/arrow_right.gif")).getImage();
            icons[GameConsole.ICON_ARROW_UP] = new ImageIcon(getClass().getResource("img/arrow_up.gif")).getImage();
            icons[GameConsole.ICON_BODY] = new ImageIcon(getClass().getResource("img/body.gif")).getImage();
            icons[GameConsole.ICON_BRICK] = new ImageIcon(getClass().getResource("img/brick.gif")).getImage();
            icons[GameConsole.ICON_CLOCK] = new ImageIcon(getClass().getResource("img/clock.gif")).getImage();
            icons[GameConsole.ICON_CROSS] = new ImageIcon(getClass().getResource("img/cross.gif")).getImage();
            icons[GameConsole.ICON_DEAD] = new ImageIcon(getClass().getResource("img/dead.gif")).getImage();
            icons[GameConsole.ICON_DOT] = new ImageIcon(getClass().getResource("img/dot.gif")).getImage();
            icons[GameConsole.ICON_FACE] = new ImageIcon(getClass().getResource("img/face.gif")).getImage();
            icons[GameConsole.ICON_HEAD] = new ImageIcon(getClass().getResource("img/head.gif")).getImage();
            icons[GameConsole.ICON_METAL] = new ImageIcon(getClass().getResource("img/metal.gif")).getImage();
            icons[GameConsole.ICON_STAR] = new ImageIcon(getClass().getResource("img/star.gif")).getImage();
        }

        // Move strokes from 'fromStrokes' to 'strokes'. 'fromStrokes' would become empty after that.
        public void moveStrokes(List<Stroke> fromStrokes) {
            // Each isEmpty and remove(0) locks the synchronized list separately, so strokes added
            // while this loop runs are also taken. Order is kept first-in, first-out, and the
            // source ends up empty.
            while(!fromStrokes.isEmpty()) {
                strokes.add(fromStrokes.remove(0));
            }
        }

        @Override
	protected void paintComponent(Graphics g) {
            // Only strokes handed over since the last paint are drawn; the buffer keeps earlier
            // pixels, and if several repaints coalesce, all their strokes are drawn in this one
            // pass.
            Graphics buffer = bufferImage.getGraphics();

            // Handling strokes, handling drawing requests.
            while(!strokes.isEmpty()) {
                Stroke stroke = strokes.remove(0);
                
                if (stroke.type == Stroke.Type.SQUARE) {
                    int xMin = stroke.x;
                    int yMin = stroke.y;
                    // Inclusive far edges: a square at x=40 with width 20 has xMax 59.
                    int xMax = xMin + stroke.width - 1;
                    int yMax = yMin + stroke.height - 1;
                    
                    buffer.setColor(stroke.color);
                    buffer.fillRect(stroke.x, stroke.y, stroke.width, stroke.height);
                    
                    // Draw border-lines.
                    buffer.setColor(Configuration.getLighterColor(stroke.color));
                    // Draws width/10 nested lines along the top and left edges, each inset one
                    // more pixel; for a 20-pixel square, i runs 0 and 1.
                    for(int i = 0; i < stroke.width / 10; i++) {
                        buffer.drawLine(xMin + i, yMin + i, xMax - i, yMin + i);
                        buffer.drawLine(xMin + i, yMin + i, xMin + i, yMax - i);
                    }
                    
                    buffer.setColor(Configuration.getDarkerColor(stroke.color));
                    for(int i = 0; i < stroke.width / 10; i++) {
                        buffer.drawLine(xMax - i, yMin + i, xMax - i, yMax - i);
                        buffer.drawLine(xMin + i, yMax - i, xMax - i, yMax - i);
                    }
                }
                else if(stroke.type == Stroke.Type.CLEAR) {
                    // getBackground() here resolves to the panel's own colour, black as set in the
                    // constructor, not the console's image.
                    if (background == null) {
                        buffer.setColor(getBackground());
                        buffer.fillRect(0, 0, getWidth(), getHeight());
                    }
                    else {
                        buffer.drawImage(background, 0, 0, boardWidth, boardHeight, this);
                    }

                    // Print fps.
                    buffer.setColor(defaultFontColor);
                    buffer.setFont(defaultFont);
                    // Formats the ticker's latest measurement with two decimals, e.g. "FPS:
                    // 25.00"; it stays 0.00 until a full second has been recorded.
                    buffer.drawString("FPS: " + String.format("%.2f", ticker.getFpsActual()), 5, 15);
                }
                else if(stroke.type == Stroke.Type.ICON) {
                    // stroke.icon must be below ICON_NO or this indexing throws.
                    buffer.drawImage(icons[stroke.icon], stroke.x, stroke.y, this);
                }
                else if(stroke.type == Stroke.Type.TEXT) {
                    buffer.setColor(defaultFontColor);
                    buffer.setFont(defaultFont);
                    buffer.drawString(stroke.text, stroke.x, stroke.y);
                }
                else if(stroke.type == Stroke.Type.CTEXT) {
                    buffer.setColor(stroke.color);
                    buffer.setFont(stroke.font);
                    buffer.drawString(stroke.text, stroke.x, stroke.y);
                }
                else if(stroke.type == Stroke.Type.RECT) {
                    buffer.setColor(stroke.color);
                    buffer.fillRect(stroke.x, stroke.y, stroke.width, stroke.height);
                }
                else if(stroke.type == Stroke.Type.CIRCLE) {
                    buffer.setColor(stroke.color);
                    buffer.fillOval(stroke.x, stroke.y, stroke.width, stroke.height);
                }
                else if(stroke.type == Stroke.Type.IMG) {
                    buffer.drawImage(stroke.image, stroke.x, stroke.y, this);
                }
            }
            
            // Copies the whole accumulated buffer to the screen, so areas not redrawn this frame
            // still show what was drawn before.
            g.drawImage(bufferImage, 0, 0, null);
        }

        // Handling keyboard input.
        private class TAdapter extends KeyAdapter {
            @Override
            public void keyPressed(KeyEvent e) {
                super.keyPressed(e);
                // Runs on the event dispatch thread; each press overwrites any key the game has
                // not yet read.
                pressedKey = e.getKeyCode();
            }
        }

        // Handling mouse input.
        private class MAdapter extends MouseAdapter {
            @Override
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                // Coordinates are relative to the board panel, matching the coordinates used by
                // the draw methods.
                clickedPoint = e.getPoint();
            }
        }
    }
}
