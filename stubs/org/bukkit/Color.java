// Stand-in for the server's Bukkit API: an RGB colour.
package org.bukkit;

public final class Color {

    /**
     * Only these two of Bukkit's named colours exist here, so others such as RED are absent.
     */
    public static final Color BLACK = fromRGB(0, 0, 0);
    public static final Color WHITE = fromRGB(255, 255, 255);

    private final int red;
    private final int green;
    private final int blue;

    private Color(int red, int green, int blue) {
        if ((red | green | blue) >> 8 != 0) {
            throw new IllegalArgumentException("Colour parts must be within 0 and 255: " + red + ", " + green + ", " + blue);
        }
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public static Color fromRGB(int red, int green, int blue) {
        return new Color(red, green, blue);
    }

    public static Color fromRGB(int rgb) {
        if (rgb >> 24 != 0) {
            throw new IllegalArgumentException("Not an RGB value: " + rgb);
        }
        return new Color(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF);
    }

    public int asRGB() {
        return red << 16 | green << 8 | blue;
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Color && ((Color) other).asRGB() == asRGB();
    }

    @Override
    public int hashCode() {
        return asRGB();
    }
}
