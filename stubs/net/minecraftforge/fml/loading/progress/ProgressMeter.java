// Stand-in of Forge 47, not Forge.
package net.minecraftforge.fml.loading.progress;

public class ProgressMeter {
    public void setAbsolute(int value) {}
    public void complete() {}
}
