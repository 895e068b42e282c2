/*
 * Replaces the Forge loading overlay's rendering. Each frame shows a black screen with a fading
 * logo and signature, plus a smoothed progress bar driven by the reload's progress. When the
 * reload reports done, its result is checked once. A failure is passed to onFinish at once and the
 * overlay is closed. On success the overlay stays until 2200 ms after its first frame. It then
 * starts MenuTransition, clears itself, closes the display window and passes an empty result to
 * onFinish.
 */
package de.fenvodex.intro.mixin;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.logging.LogUtils;

import de.fenvodex.intro.IntroLettering;
import de.fenvodex.intro.MenuTransition;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ReloadInstance;
import net.minecraft.util.Mth;
import net.minecraftforge.client.loading.ForgeLoadingOverlay;
import net.minecraftforge.fml.earlydisplay.DisplayWindow;
import net.minecraftforge.fml.loading.progress.ProgressMeter;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ForgeLoadingOverlay.class, remap = false)
public abstract class ForgeLoadingOverlayMixin {
    @Shadow @Final private Minecraft minecraft;
    @Shadow @Final private ReloadInstance reload;
    @Shadow @Final private Consumer<Optional<Throwable>> onFinish;
    @Shadow @Final private DisplayWindow displayWindow;
    @Shadow @Final private ProgressMeter progress;

    @Unique
    private static final ResourceLocation FENVODEX_AVATAR = new ResourceLocation("struppis_intro", "textures/gui/avatar.png");

    /**
     * Time of the first rendered frame, or -1 before that.
     */
    @Unique
    private long fenvodex$start = -1L;

    /**
     * Time of the previous frame, used for the smoothing step.
     */
    @Unique
    private long fenvodex$lastFrame = -1L;

    /**
     * Displayed bar fraction. It never decreases.
     */
    @Unique
    private float fenvodex$progress;

    /**
     * Guards the completion block so it runs once per overlay.
     */
    @Unique
    private boolean fenvodex$finished;

    /**
     * Cancelling at HEAD means the original render body never runs, so all overlay duties happen
     * here.
     */
    @Inject(method = {"render", "m_88315_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void fenvodex$render(GuiGraphics graphics, int mouseX, int mouseY,
                          float partialTick, CallbackInfo callbackInfo) {
        callbackInfo.cancel();
        long now = Util.m_137550_();
        if (fenvodex$start < 0L) {
            fenvodex$start = now;
        }

        // The progress is clamped to 0..1 and passed on as whole percent. For example, 0.537
        // becomes 53.
        float target = Mth.m_14036_(reload.m_7750_(), 0.0F, 1.0F);
        progress.setAbsolute((int)(target * 100.0F));

        if (!fenvodex$finished && reload.m_7746_()) {
            fenvodex$finished = true;
            progress.complete();
            Optional<Throwable> error = Optional.empty();
            try {
                // m_7748_ may throw; the throwable is kept as the error result.
                reload.m_7748_();
            } catch (Throwable throwable) {
                error = Optional.of(throwable);
            }

            // A failed reload is handed on at once and the overlay closed, without the intro.
            if (error.isPresent()) {
                onFinish.accept(error);
                if (minecraft.m_91265_() == (Object)this) {
                    minecraft.m_91150_(null);
                }
                displayWindow.close();
                return;
            }

            // Keep the original completion payload until the intro has ended, then
            // release the window and let Minecraft open the menu.
            LogUtils.getLogger().info("[Quillby Intro] Loading intro started; next screen deferred");
        }

        // Elapsed time counts from the first frame, not from completion. If the reload finishes
        // after 2200 ms, the release happens on that same frame.
        long elapsed = fenvodex$start < 0L ? 0L : now - fenvodex$start;
        // MenuTransition.begin() comes first, so its overlay is armed before the next screen's
        // first frame.
        if (fenvodex$finished && elapsed >= 2200L) {
            MenuTransition.begin();
            if (minecraft.m_91265_() == (Object)this) {
                minecraft.m_91150_(null);
            }
            displayWindow.close();
            onFinish.accept(Optional.empty());
            LogUtils.getLogger().info("[Quillby Intro] Intro finished; next screen released");
            return;
        }

        int w = graphics.m_280182_(), h = graphics.m_280206_();

        // Solid black background behind the intro.
        graphics.m_280509_(0, 0, w, h, 0xFF000000);
        // Linear fade-in over 600 ms. For example, 300 ms gives 0.5.
        float alpha = (float)Math.min(1.0, elapsed / 600.0);
        if (alpha > 0.0F) {
            int logoSize = Math.max(16, Math.min(160, Math.min(w - 32, h - 80)));
            int logoY = (h - logoSize - 24) / 2;
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            graphics.m_280246_(1.0F, 1.0F, 1.0F, alpha);
            graphics.m_280411_(FENVODEX_AVATAR, (w - logoSize) / 2, logoY, logoSize, logoSize, 0.0F, 0.0F, 512, 512, 512, 512);
            graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
            int a = Math.round(alpha * 255.0F);
            if (a > 3) {
                String signature = "Quillby77 Presents:";
                IntroLettering.centered(graphics, signature, w / 2, logoY + logoSize + 12, (a << 24) | 0xFFFFFF);
            }
            RenderSystem.disableBlend();
        }

        // The first frame assumes 16 ms. A backwards clock is clamped to 0.
        long dt = fenvodex$lastFrame < 0L ? 16L : Math.max(0L, now - fenvodex$lastFrame);
        fenvodex$lastFrame = now;
        // This is an exponential approach with a 90 ms time constant. For example, dt=16 moves the
        // bar about 16% of the gap, so from 0 toward 0.5 it reaches about 0.082. Math.max keeps
        // the bar from shrinking if the target drops.
        fenvodex$progress = Math.max(fenvodex$progress, fenvodex$progress + (target - fenvodex$progress) * (float)(1.0 - Math.exp(-dt / 90.0)));
        if (fenvodex$finished) {
            fenvodex$progress = 1.0F;
        }
        // The bar width is clamped to 16..240. For example, w=854 gives 240 and barX=307.
        int barWidth = Math.max(16, Math.min(240, w - 48));
        int barX = (w - barWidth) / 2, barY = h - 20;
        // A 3 px grey track is drawn first, then the white fill on top.
        graphics.m_280509_(barX, barY, barX + barWidth, barY + 3, 0xFF303030);
        graphics.m_280509_(barX, barY, barX + Math.round(barWidth * fenvodex$progress), barY + 3, 0xFFFFFFFF);
    }
}
