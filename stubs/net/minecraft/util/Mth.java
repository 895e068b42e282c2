// Stand-in of Minecraft 1.20.1, not the game.
package net.minecraft.util;

public final class Mth {
    public static float m_14036_(float value, float min, float max) { return value < min ? min : Math.min(value, max); }
}
