// Stand-in for Bukkit's Color: an RGB colour whose channels must lie in 0-255.
package org.bukkit;

public record Color(int red, int green, int blue) {
    public static Color fromRGB(int red, int green, int blue) {
        for (int c : new int[] {red, green, blue}) {
            if (c < 0 || c > 255) throw new IllegalArgumentException("channel out of range: " + c);
        }
        return new Color(red, green, blue);
    }
}
