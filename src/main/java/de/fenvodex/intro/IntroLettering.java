package de.fenvodex.intro;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Text drawing shared by the loading intro and the menu cover.
 */
public final class IntroLettering {
    /**
     * Draws the text with the client's font, centred on centreX with its top at y, without shadow.
     */
    public static void centered(GuiGraphics graphics, String text, int centreX, int y, int argb) {
        Font font = Minecraft.m_91087_().f_91062_;
        graphics.m_280056_(font, text, centreX - font.m_92895_(text) / 2, y, argb, false);
    }
}
