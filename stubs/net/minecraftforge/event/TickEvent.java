// Stand-in of Forge 47, not Forge.
package net.minecraftforge.event;

public class TickEvent {
    public final Phase phase;

    protected TickEvent(Phase phase) { this.phase = phase; }

    public enum Phase { START, END }

    public static class RenderTickEvent extends TickEvent {
        /**
         * Lacks Forge's render tick time.
         */
        public RenderTickEvent(Phase phase) { super(phase); }
    }
}
