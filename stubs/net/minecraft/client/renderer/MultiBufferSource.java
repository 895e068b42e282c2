// Stand-in of Minecraft 1.20.1, not the game.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    class BufferSource implements MultiBufferSource {}
}
