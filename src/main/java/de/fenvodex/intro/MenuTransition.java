/*
 * Draws a fading overlay at the end of each render tick, after begin() is called. It shows a black
 * fill, a logo, a signature and an animated "Loading" line, all at one opacity. The opacity stays
 * full until m_91265_() is null and f_91080_ is set. From then it holds and fades out, and the
 * overlay switches itself off when the opacity reaches zero or 30 seconds after begin(). All of
 * this lives in static state shared between begin() and the render handler.
 */
package de.fenvodex.intro;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.logging.LogUtils;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "struppis_intro", value = Dist.CLIENT)
public final class MenuTransition {
    /**
     * While false, the render handler returns at once. It is cleared when the fade ends or the
     * timeout passes.
     */
    private static boolean active;
    /**
     * Time of begin(), used for the 30 s timeout and the dot animation.
     */
    private static long started;
    /**
     * -1 means the menu condition has not been seen since the last reset. Otherwise it holds the
     * time that condition was first seen, which is where the fade clock starts.
     */
    private static long ready = -1L;
    private static float lastOpacity;

    /**
     * Resetting ready here makes a repeated begin() restart the hold and fade.
     */
    public static void begin() {
        active = true;
        started = Util.m_137550_();
        ready = -1L;
    }

    public static boolean active() { return active; }
    public static float lastOpacity() { return lastOpacity; }

    /**
     * Stays at 1 for 1500 ms, then eases to 0 over 1200 ms with smoothstep. For example, at 2100
     * ms p is 0.5, giving 0.5, and from 2700 ms on it gives 0.
     */
    public static float opacity(long stableMillis) {
        double p = Math.max(0.0, Math.min(1.0, (stableMillis - 1500L) / 1200.0));
        return (float)(1.0 - p * p * (3.0 - 2.0 * p));
    }

    /**
     * END phase only, so the overlay is drawn over the finished frame. The lowest priority lets
     * other listeners run first.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void render(TickEvent.RenderTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !active) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        long now = Util.m_137550_();
        if (now - started > 30_000L) {
            active = false;
            lastOpacity = 0.0F;
            return;
        }

        // If the condition drops again, ready is reset and the opacity goes back to full, so the
        // fade restarts later.
        if (mc.m_91265_() == null && mc.f_91080_ != null) {
            if (ready < 0L) {
                ready = now;
            }
            lastOpacity = opacity(now - ready);
        } else {
            ready = -1L;
            lastOpacity = 1.0F;
        }

        if (lastOpacity <= 0.0F) {
            active = false;
            LogUtils.getLogger().info("[Quillby Intro] Menu fade completed");
            return;
        }

        // Copies of the current projection and sorting, which the finally block restores.
        Matrix4f projection = new Matrix4f(RenderSystem.getProjectionMatrix());
        VertexSorting sorting = RenderSystem.getVertexSorting();
        PoseStack modelView = RenderSystem.getModelViewStack();
        modelView.m_85836_();
        try {
            modelView.m_166856_();
            // The -11000 z shift, together with the 1000..21000 ortho depth range below, keeps the
            // fill inside the clip range.
            modelView.m_252880_(0.0F, 0.0F, -11_000.0F);
            RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(
                new Matrix4f().setOrtho(0.0F, mc.m_91268_().m_85445_(), mc.m_91268_().m_85446_(), 0.0F, 1_000.0F, 21_000.0F),
                VertexSorting.f_276633_
            );

            GuiGraphics gg = new GuiGraphics(mc, mc.m_91269_().m_110104_());
            gg.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
            // Alpha goes in the top byte. For example, opacity 0.5 gives 128 << 24, which is
            // 0x80000000, a half-transparent black.
            gg.m_285944_(RenderType.m_286086_(), 0, 0, gg.m_280182_(), gg.m_280206_(), Math.round(lastOpacity * 255.0F) << 24);
            gg.m_280262_();

            // Draw the logo and text in front of the black fill.
            gg.m_280168_().m_85836_();
            // Moves the logo and text 9000 units forward in z.
            gg.m_280168_().m_252880_(0.0F, 0.0F, 9_000.0F);

            int w = gg.m_280182_(), h = gg.m_280206_();
            // The logo size is clamped to 16..160. For example, w=854 and h=480 give min(822, 400)
            // = 400, clamped to 160. logoY is then (480-160-24)/2 = 148, which leaves 24 px for
            // the signature.
            int logoSize = Math.max(16, Math.min(160, Math.min(w - 32, h - 80)));
            int logoY = (h - logoSize - 24) / 2;
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            gg.m_280246_(1.0F, 1.0F, 1.0F, lastOpacity);
            gg.m_280411_(new ResourceLocation("struppis_intro", "textures/gui/avatar.png"),
                (w - logoSize) / 2, logoY, logoSize, logoSize, 0.0F, 0.0F, 512, 512, 512, 512);
            gg.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
            int a = Math.round(lastOpacity * 255.0F);
            // Text is skipped once alpha is 3 or less.
            if (a > 3) {
                String signature = "Quillby77 Presents:";
                IntroLettering.centered(gg, signature, w / 2, logoY + logoSize + 12, (a << 24) | 0xFFFFFF);
                // One dot is added every 500 ms, cycling from 0 to 3. For example, 1700 ms gives 3
                // dots.
                String text = "Loading" + ".".repeat((int)((now - started) / 500L % 4L));
                IntroLettering.centered(gg, text, w / 2, h - 25, (a << 24) | 0xCCCCCC);
            }
            gg.m_280262_();
            gg.m_280168_().m_85849_();
            RenderSystem.disableBlend();
        } finally {
            // Runs even if drawing throws, so the shared model-view and projection state is always
            // restored.
            modelView.m_85849_();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(projection, sorting);
        }
    }
}
