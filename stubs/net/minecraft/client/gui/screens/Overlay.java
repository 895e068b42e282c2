// Stand-in of Minecraft 1.20.1, not the game.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;

public abstract class Overlay {
    public abstract void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);
}
