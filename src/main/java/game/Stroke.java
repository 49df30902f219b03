package game;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;

/*
 * Stroke class.
 *
 * Is used as the component of an image (of the game console).
 * Is used by the game thread to transfers drawing requests to the GUI thread.
 */
class Stroke {

    // Type of the stroke.
    public Type type;

    // Coordinates (or offset) of the higher-left corner of the stroke.
    public int x;
    /**
     * Fields are public and read directly by Board while painting. Fields a type does not use keep
     * their defaults (0 or null).
     */
    public int y;
    /**
     * Width and height are used by RECT, CIRCLE and SQUARE; for SQUARE the width also sets the
     * bevel thickness.
     */
    public int width;
    public int height;

    // If type == Type.ICON, icon is the type of the icon to draw.
    public int icon;

    // If type == Type.TEXT or Type.CTEXT, text is the text to draw.
    public String text;

    // If type == Type.CTEXT, font is the font of the text to draw.
    public Font font;

    // Color of the text, rectangle, square or circle to draw.
    public Color color;

    // If type == Type.IMG, image is the image to draw.
    public Image image;


    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // Methods:
    ////////////////////////////////////////////////////////////////////////////////////////////////////

    public Stroke setColor(Color color) {
        // Setters return this so a stroke can be built and queued in one chained expression.
        this.color = color;
        
        return this;
    }

    public Stroke setFont(Font font) {
        this.font = font;

        return this;
    }

    public Stroke setHeight(int height) {
        this.height = height;

        return this;
    }

    public Stroke setIcon(int icon) {
        this.icon = icon;

        return this;
    }

    public Stroke setImage(Image image) {
        this.image = image;

        return this;
    }

    public Stroke setText(String text) {
        this.text = text;

        return this;
    }

    public Stroke setType(Type type) {
        this.type = type;

        return this;
    }

    public Stroke setWidth(int width) {
        this.width = width;

        return this;
    }

    public Stroke setX(int x) {
        this.x = x;

        return this;
    }

    public Stroke setY(int y) {
        this.y = y;

        return this;
    }

    //////////////////////////////////////////////////////////////////////

    public enum Type {
        /**
         * Board compares types with ==; a type without a branch in paintComponent is dropped
         * silently.
         */
        ICON,
        TEXT,
        CTEXT,
        RECT,
        IMG,
        SQUARE,
        CLEAR,
        CIRCLE
    }
    
}
