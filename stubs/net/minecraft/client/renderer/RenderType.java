// Stand-in of Minecraft 1.20.1, not the game.
package net.minecraft.client.renderer;

public class RenderType {
    private static final RenderType GUI_OVERLAY = new RenderType();

    public static RenderType m_286086_() { return GUI_OVERLAY; }
}
