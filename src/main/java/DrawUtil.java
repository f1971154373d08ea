/*
 * Wraps MIDP Graphics calls so callers can pass either one of five negative palette codes or a
 * packed RGB value as a color. Each colored draw call saves the current color, applies the
 * requested one through applyColor, draws, and then restores the saved color, so callers see no
 * lasting color change. The clipped image calls reset the clip to a fixed 128x144 area afterwards
 * rather than restoring the earlier clip.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing utility class providing graphics operations.
 * Maps simplified color constants to standard Graphics calls.
 */
public class DrawUtil {

    /**
     * These negative codes are caught by applyColor, and WHITE and BACKGROUND give the same RGB.
     */
    public static final int WHITE = -1;
    public static final int BACKGROUND = -2;
    public static final int LIGHT_GRAY = -3;
    public static final int DARK_GRAY = -4;
    public static final int BLACK = -5;

    /**
     * Any value other than the five codes is passed to setColor as 0xRRGGBB.
     */
    private static void applyColor(Graphics g, int color) {
        switch (color) {
            case WHITE:
                g.setColor(255, 255, 255);
                break;
            case BACKGROUND:
                g.setColor(255, 255, 255);
                break;
            case LIGHT_GRAY:
                g.setColor(171, 171, 171);
                break;
            case DARK_GRAY:
                g.setColor(84, 84, 84);
                break;
            case BLACK:
                g.setColor(0, 0, 0);
                break;
            default:
                g.setColor(color);
                break;
        }
    }

    /**
     * Components are not masked, so each must be in 0 to 255 or it spills into the next channel.
     * For example, toRgb(171, 171, 171) gives 0xABABAB.
     */
    public static int toRgb(int r, int g, int b) {
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Fills a fixed 128x149 area starting at the origin.
     */
    public static void fillBackground(Graphics g) {
        int prev = g.getColor();
        applyColor(g, BACKGROUND);
        g.fillRect(0, 0, 128, 149);
        g.setColor(prev);
    }

    public static void drawImage(Graphics g, int x, int y, Image image) {
        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Shifts the image so its pixel (offX, offY) lands at (x, y), and the clip shows only a w by h
     * window. For example, offX=16 with w=16 shows image columns 16 to 31.
     */
    public static void drawImageClipped(Graphics g, Image image, int x, int y, int w, int h, int offX, int offY) {
        g.setClip(x, y, w, h);
        g.drawImage(image, x - offX, y - offY, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 128, 144);
    }

    public static void drawStringAt(Graphics g, int x, int y, String text) {
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawString(Graphics g, String text, int x, int y) {
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawTextWithColor(Graphics g, String text, int x, int y, int color, int mode) {
        int prev = g.getColor();
        applyColor(g, color);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
        g.setColor(prev);
    }

    public static void drawColoredText(Graphics g, String text, int x, int y, int color) {
        int prev = g.getColor();
        applyColor(g, color);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
        g.setColor(prev);
    }

    public static void drawFrame(Graphics g, int x, int y, int w, int h, int color) {
        int prev = g.getColor();
        applyColor(g, color);
        // MIDP drawRect covers width+1 pixels, so subtracting 1 makes the outline exactly w by h.
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(prev);
    }

    public static void fillRectColor(Graphics g, int x, int y, int w, int h, int color) {
        int prev = g.getColor();
        applyColor(g, color);
        g.fillRect(x, y, w, h);
        g.setColor(prev);
    }

    public static void drawLineColor(Graphics g, int x1, int y1, int x2, int y2, int color) {
        int prev = g.getColor();
        applyColor(g, color);
        g.drawLine(x1, y1, x2, y2);
        g.setColor(prev);
    }

    public static void drawImageAt(Graphics g, int x, int y, Image image) {
        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawImageClippedInset(Graphics g, Image image, int x, int y, int w, int h, int offX, int offY) {
        // The clip is one pixel narrower and shorter than w by h, so the last column and row of
        // the window are not drawn.
        g.setClip(x, y, w - 1, h - 1);
        g.drawImage(image, x - offX, y - offY, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 128, 144);
    }
}
