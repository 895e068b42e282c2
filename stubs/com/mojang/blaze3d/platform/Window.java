// Stand-in of Minecraft 1.20.1, not the game.
package com.mojang.blaze3d.platform;

public class Window {
    public int m_85445_() { return 854 / 2; }
    public int m_85446_() { return 480 / 2; }
}
