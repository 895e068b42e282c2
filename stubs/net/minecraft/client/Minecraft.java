// Stand-in of Minecraft 1.20.1, not the game.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderBuffers;

public class Minecraft {
    /**
     * Created when the class loads, unlike Minecraft, whose instance comes from starting the
     * client.
     */
    private static final Minecraft INSTANCE = new Minecraft();
    public Screen f_91080_;
    public final Font f_91062_ = new Font();
    private final Window window = new Window();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private Overlay overlay;

    public static Minecraft m_91087_() { return INSTANCE; }
    public Overlay m_91265_() { return overlay; }
    public void m_91150_(Overlay overlay) { this.overlay = overlay; }
    public Window m_91268_() { return window; }
    public RenderBuffers m_91269_() { return renderBuffers; }
}
