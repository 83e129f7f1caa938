/*
 * Holds one color as four short channels, normally 0–255, plus shared preset instances.
 * Bitmap2.clearScreen divides each channel by 255 before passing it to OpenGL.
 */
package app.download;

/**
 * Represents a color as red, green, blue and alpha channels
 */
public class RgbaColor {

    public short alphaChannel;
    public short blueChannel;
    public short greenChannel;
    public short redChannel;
    public boolean changed = false;
    public static final RgbaColor white = new RgbaColor(255, 255, 255, 255);
    public static final RgbaColor red = new RgbaColor(255, 0, 0, 255);
    public static final RgbaColor blue = new RgbaColor(0, 0, 255, 255);
    public static final RgbaColor yellow = new RgbaColor(255, 255, 0, 255);
    public static final RgbaColor lightGray = new RgbaColor(211, 211, 211,
            255);
    public static final RgbaColor black = new RgbaColor(0, 0, 0, 255);
    public static final RgbaColor maroon = new RgbaColor(128, 0, 0, 255);
    public static final RgbaColor green = new RgbaColor(0, 255, 0, 255);

    public static final RgbaColor darkGray = new RgbaColor(40, 40, 40,
            255);
    public static final RgbaColor shadow = new RgbaColor(0, 0, 0,
            255);
    public static final RgbaColor transparent = new RgbaColor(0, 0, 0,
            0);


    /**
     * The default color is opaque white, with every channel set to 255.
     */
    public RgbaColor() {
        alphaChannel = blueChannel = redChannel = greenChannel = 255;
    }

    public String toString() {
        return "Color (" + redChannel + "," + greenChannel + "," + blueChannel + "," + alphaChannel + ")";
    }

    /**
     * Each value is cast to short without clamping. 300 stays 300, and values above 32767 wrap
     * around.
     */
    public RgbaColor(int r, int g, int b, int a) {
        redChannel = (short) r;
        greenChannel = (short) g;
        blueChannel = (short) b;
        alphaChannel = (short) a;
    }

    /**
     * Expects "r,g,b,a", for example "255,128,0,255". Fewer than four parts throw
     * ArrayIndexOutOfBoundsException, extra parts are ignored, and spaces around a number make
     * Short.parseShort throw NumberFormatException.
     */
    public RgbaColor(String colorRepresentation) {
        String[] c1 = colorRepresentation.split(",");
        redChannel = Short.parseShort(c1[0]);
        greenChannel = Short.parseShort(c1[1]);
        blueChannel = Short.parseShort(c1[2]);
        alphaChannel = Short.parseShort(c1[3]);
    }
}
