/*
 * Parses an "x,y[,scale]" string in which either coordinate may carry "+offset". getX adds the
 * platform's getOffsetX to a flagged x left of the screen centre and subtracts it otherwise. getY
 * returns yValue whether or not it is flagged.
 */
package game;

import app.download.AppHub;

public class OffsetCoordinate {

    public boolean xOffset;
    public boolean yOffset;
    public float xValue;
    public float yValue;
    public float scale;

    public float getX() {

        if (xOffset) {
            if (xValue < GameManager.screenWidth / 2F) {
                return xValue + AppHub.platform.getOffsetX();
            }
            return xValue - AppHub.platform.getOffsetX();
        }
        return xValue;
    }

    public float getY() {

        if (yOffset) {
            float value = yValue;
            GameManager manager = GameManager.instance;
            return value;
        }
        return yValue;
    }

    public OffsetCoordinate(String value) {
        scale = 1.0F;

        String[] data = value.split(",");
        parseX(data[0]);
        parseY(data[1]);

        if (data.length > 2)
            parseScale(data[2]);
    }

    public final void parseScale(String value) {
        scale = Float.parseFloat(value);
    }

    public final void parseX(String value) {
        // Any text containing "offset" sets the flag, but only the exact "+offset" is removed, so
        // "12+offset" parses to 12 and any other leftover makes parseFloat throw.
        if (value.contains("offset")) {
            xOffset = true;
            value = value.replace("+offset", "");
        }
        xValue = Float.parseFloat(value);
    }

    public final void parseY(String value) {
        if (value.contains("offset")) {
            yOffset = true;
            value = value.replace("+offset", "");
        }
        yValue = Float.parseFloat(value);
    }
}
