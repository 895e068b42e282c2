// Stand-in of Minecraft 1.20.1, not the game: there is no renderer, so no render state.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import org.joml.Matrix4f;

public final class RenderSystem {
    /**
     * A new identity matrix each call, not Minecraft's current projection.
     */
    public static Matrix4f getProjectionMatrix() { return new Matrix4f(); }
    public static VertexSorting getVertexSorting() { return VertexSorting.f_276633_; }
    public static PoseStack getModelViewStack() { return new PoseStack(); }
    public static void applyModelViewMatrix() {}
    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting sorting) {}
    public static void enableBlend() {}
    public static void defaultBlendFunc() {}
    public static void disableBlend() {}
}
