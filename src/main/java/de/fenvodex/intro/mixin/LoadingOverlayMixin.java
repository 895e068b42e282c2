/*
 * Replaces the resource-reload loading overlay, except fade-in overlays, with a black screen and
 * an eased progress bar, then plays a timed intro. The first frame with a non-negative
 * fadeOutStart stamps the intro start. IntroTiming then gives the avatar's alpha from elapsed
 * time, and reaching IntroTiming.END removes the overlay.
 */
package de.fenvodex.intro.mixin;

import de.fenvodex.intro.IntroTiming;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ReloadInstance;
import net.minecraft.util.ARGB;
import net.minecraft.util.Util;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LoadingOverlay.class)
public abstract class LoadingOverlayMixin {

    @Shadow @Final private Minecraft minecraft;
    @Shadow @Final private ReloadInstance reload;
    @Shadow @Final private boolean fadeIn;
    @Shadow private long fadeOutStart;

    @Unique private static final Identifier FENVODEX_AVATAR =
        Identifier.fromNamespaceAndPath("nimbus_intro", "textures/gui/avatar.png");

    @Unique private float fenvodex$progress;
    @Unique private long fenvodex$lastFrame = -1;
    /**
     * -1 means the intro has not started; it is set on the first finishing frame, and later frames
     * measure from it.
     */
    @Unique private long fenvodex$introStart = -1;

    @Inject(method = "extractRenderState", at = @At("HEAD"), cancellable = true)
    private void fenvodex$loadingIntro(GuiGraphicsExtractor g, int mouseX, int mouseY,
                                      float delta, CallbackInfo ci) {
        if (this.fadeIn) return; // fade-in overlays keep the vanilla rendering

        // Cancelling skips the vanilla body, so this method must draw the overlay and also remove
        // it.
        ci.cancel();
        long now = Util.getMillis();
        int w = g.guiWidth(), h = g.guiHeight();

        g.nextStratum();
        g.fill(0, 0, w, h, 0xFF000000);

        boolean finishing = this.fadeOutStart >= 0;
        if (finishing && this.fenvodex$introStart < 0) this.fenvodex$introStart = now;
        long t = finishing ? now - this.fenvodex$introStart : 0;
        float visibility = finishing ? IntroTiming.alpha(t) : 0.0F;

        if (finishing && t >= IntroTiming.END) {
            // Without clearing the overlay here, the black screen would stay up after the intro
            // ends.
            this.minecraft.gui.setOverlay(null);
            return;
        }

        float target = finishing ? 1.0F : Math.clamp(this.reload.getActualProgress(), 0.0F, 1.0F);
        // The first frame assumes 16 ms. A clock that goes backwards gives 0, which leaves the
        // progress unchanged.
        long dt = this.fenvodex$lastFrame < 0 ? 16 : Math.max(0, now - this.fenvodex$lastFrame);
        this.fenvodex$lastFrame = now;
        // Exponential easing with a 90 ms time constant: a 16 ms frame closes about 16% of the gap
        // to the target.
        float next = (float) (1.0 - Math.exp(-dt / 90.0));
        // Taking the max stops the bar from moving backwards if the reported progress drops.
        this.fenvodex$progress = Math.max(this.fenvodex$progress,
            this.fenvodex$progress + (target - this.fenvodex$progress) * next);
        if (finishing) this.fenvodex$progress = 1.0F;

        if (visibility > 0.0F) {
            // Avatar centered above its caption.
            int size = Math.max(16, Math.min(160, Math.min(w - 32, h - 80)));
            int ax = (w - size) / 2, ay = (h - size - 24) / 2;
            int argb = ARGB.white(visibility);
            g.blit(RenderPipelines.GUI_TEXTURED, FENVODEX_AVATAR, ax, ay, 0, 0, size, size, 512, 512, 512, 512, argb);
            String line = "Nimbus0917 Presents:";
            g.text(this.minecraft.font, line, (w - this.minecraft.font.width(line)) / 2, ay + size + 12, argb, false);
        }

        // The progress bar fades out together with the avatar during the final fade.
        float barVisibility = !finishing || t <= IntroTiming.END - IntroTiming.FADE ? 1.0F : visibility;
        if (barVisibility <= 0.0F) return;
        int barW = Math.max(16, Math.min(240, w - 48)), bx = (w - barW) / 2, by = h - 20;
        g.fill(bx, by, bx + barW, by + 3, ARGB.color((int) (barVisibility * 255), 48, 48, 48));
        // Example: a 240-wide bar at progress 0.5 fills 120 pixels of the dark track.
        int filled = Math.round(barW * this.fenvodex$progress);
        if (filled > 0) g.fill(bx, by, bx + filled, by + 3, ARGB.white(barVisibility));
    }
}
