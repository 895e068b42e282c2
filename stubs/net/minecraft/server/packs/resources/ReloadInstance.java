// Stand-in of Minecraft 1.20.1, not the game.
package net.minecraft.server.packs.resources;

public interface ReloadInstance {
    float m_7750_();
    boolean m_7746_();
    void m_7748_();
}
