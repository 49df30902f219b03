package game;

import java.awt.Color;

/*
 * Configuration class.
 *
 * Gives the shades that the border-lines of a square are drawn in.
 */
class Configuration {

    // The lighter shade of a color: the top and left border-lines of a square.
    public static Color getLighterColor(Color color) {
        // (100, 60, 140) becomes (142, 85, 200); no channel goes above 255.
        return color.brighter();
    }

    // The darker shade of a color: the bottom and right border-lines of a square.
    public static Color getDarkerColor(Color color) {
        // (100, 60, 140) becomes (70, 42, 98): each channel is multiplied by 0.7.
        return color.darker();
    }
}
