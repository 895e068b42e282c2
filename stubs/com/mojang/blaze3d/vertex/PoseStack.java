// Stand-in of Minecraft 1.20.1, not the game.
package com.mojang.blaze3d.vertex;

public class PoseStack {
    public void m_85836_() {}
    public void m_85849_() {}
    public void m_166856_() {}
    public void m_252880_(float x, float y, float z) {}
}
