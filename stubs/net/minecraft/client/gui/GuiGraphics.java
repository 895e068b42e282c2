// Stand-in of Minecraft 1.20.1, not the game: draws nothing and tells the stand-in host of each draw call.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import host.Host;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    private static final Map<String, Boolean> TEXTURES = new HashMap<>();
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private float alpha = 1.0F;

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
    }

    public int m_280182_() { return minecraft.m_91268_().m_85445_(); }
    public int m_280206_() { return minecraft.m_91268_().m_85446_(); }
    public PoseStack m_280168_() { return pose; }
    public void m_280262_() {}
    /**
     * Keeps only the alpha, shown in blit traces; Minecraft sets the shader colour for all four
     * channels.
     */
    public void m_280246_(float r, float g, float b, float a) { alpha = a; }

    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        Host.draw(String.format("fill %d,%d %d,%d #%08X", x1, y1, x2, y2, argb));
    }

    /**
     * The render type is ignored here, unlike Minecraft, which draws the fill with it.
     */
    public void m_285944_(RenderType type, int x1, int y1, int x2, int y2, int argb) {
        m_280509_(x1, y1, x2, y2, argb);
    }

    public void m_280411_(ResourceLocation texture, int x, int y, int w, int h, float u, float v, int uW, int vH, int texW, int texH) {
        // The texture is looked up once on the classpath, where the game's resource manager finds it.
        boolean found = TEXTURES.computeIfAbsent(texture.toString(), id -> GuiGraphics.class.getResource("/assets/" + id.replace(':', '/')) != null);
        Host.draw(String.format("blit %s%s at %d,%d size %dx%d alpha %.2f", texture, found ? "" : " (MISSING)", x, y, w, h, alpha));
    }

    public int m_280056_(Font font, String text, int x, int y, int argb, boolean shadow) {
        Host.draw(String.format("text \"%s\" at %d,%d #%08X", text, x, y, argb));
        return x + font.m_92895_(text);
    }
}
