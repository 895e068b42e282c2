// Stand-in of Minecraft 1.20.1, not the game.
package net.minecraft.client.gui.screens;

public class Screen {
}
