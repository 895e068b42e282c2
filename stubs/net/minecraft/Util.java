// Stand-in of Minecraft 1.20.1, not the game.
package net.minecraft;

public final class Util {
    public static long m_137550_() { return System.nanoTime() / 1_000_000L; }
}
