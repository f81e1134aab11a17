package com.example.weathering.api;

import java.util.List;

import net.minecraft.class_2960;

/**
 * A skin effect that another mod registers: its masks, colour, scale and blend mode. Its level and mask
 * seed for each entity live in WeatheringDataManager under the effect's id.
 */
public class SkinEffect {
    public enum BlendMode { NORMAL, GLOW }

    private final class_2960 id;
    private final List<class_2960> maskTextures;
    private final int defaultColor;
    private final float scale;
    private final boolean useAdaptiveColor;
    private final BlendMode blendMode;
    private final boolean hideOuterLayers;
    private List<class_2960> slimMaskTextures;

    public SkinEffect(class_2960 id, List<class_2960> maskTextures, int defaultColor, float scale,
            boolean useAdaptiveColor, BlendMode blendMode, boolean hideOuterLayers) {
        this.id = id;
        this.maskTextures = maskTextures;
        this.defaultColor = defaultColor;
        this.scale = scale;
        this.useAdaptiveColor = useAdaptiveColor;
        this.blendMode = blendMode;
        this.hideOuterLayers = hideOuterLayers;
    }

    public class_2960 getId() { return id; }
    public List<class_2960> getMaskTextures() { return maskTextures; }
    public int getDefaultColor() { return defaultColor; }
    public float getScale() { return scale; }
    public boolean isUseAdaptiveColor() { return useAdaptiveColor; }
    public BlendMode getBlendMode() { return blendMode; }
    public boolean isHideOuterLayers() { return hideOuterLayers; }

    /** Masks for slim-armed players; null until a mod sets them. */
    public List<class_2960> getSlimMaskTextures() { return slimMaskTextures; }
    public void setSlimMaskTextures(List<class_2960> slimMaskTextures) { this.slimMaskTextures = slimMaskTextures; }
}
