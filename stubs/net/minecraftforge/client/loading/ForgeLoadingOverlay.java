// Stand-in of Forge 47, not Forge.
package net.minecraftforge.client.loading;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.server.packs.resources.ReloadInstance;
import net.minecraftforge.fml.earlydisplay.DisplayWindow;
import net.minecraftforge.fml.loading.progress.ProgressMeter;

public class ForgeLoadingOverlay extends Overlay {
    private final Minecraft minecraft;
    private final ReloadInstance reload;
    private final Consumer<Optional<Throwable>> onFinish;
    private final DisplayWindow displayWindow;
    private final ProgressMeter progress = new ProgressMeter();

    public ForgeLoadingOverlay(Minecraft minecraft, ReloadInstance reload, Consumer<Optional<Throwable>> onFinish, DisplayWindow displayWindow) {
        this.minecraft = minecraft;
        this.reload = reload;
        this.onFinish = onFinish;
        this.displayWindow = displayWindow;
    }

    /**
     * Empty here; Forge's overlay draws the loading screen and, when the reload completes, removes
     * itself and calls onFinish.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {} // Forge draws its early window here
}
