// Stand-in of Forge 47, not Forge.
package net.minecraftforge.fml.earlydisplay;

public class DisplayWindow {
    public void close() { System.out.println("[host] early display window closed"); }
}
