package com.example.weathering.client;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1011;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * The colour of each skin, sampled once per texture from the opaque pixels of the face (the head's front,
 * x 8..15, y 8..15 of a 64x64 skin) and kept. A texture that can't be read gets a neutral skin colour.
 */
public class SkinColorCache {
    private static final ColorData NEUTRAL = new ColorData(0.78f, 0.60f, 0.48f);
    private static final Map<class_2960, ColorData> CACHE = new ConcurrentHashMap<>();

    public static class ColorData {
        public final float r, g, b;
        public final float skinLuminance;

        ColorData(float r, float g, float b) {
            this.r = r;
            this.g = g;
            this.b = b;
            this.skinLuminance = 0.299f * r + 0.587f * g + 0.114f * b;
        }
    }

    public static ColorData getColors(class_2960 skinTexture) {
        return CACHE.computeIfAbsent(skinTexture, SkinColorCache::sample);
    }

    private static ColorData sample(class_2960 skinTexture) {
        try (InputStream in = class_310.method_1551().method_1478().method_14486(skinTexture).orElseThrow().method_14482();
                class_1011 image = class_1011.method_4309(in)) {
            float r = 0.0f, g = 0.0f, b = 0.0f;
            int count = 0;
            for (int y = 8; y < 16; y++) {
                for (int x = 8; x < 16; x++) {
                    // ABGR: red in the lowest byte, alpha in the highest.
                    int color = image.method_4315(x, y);
                    if ((color >>> 24) != 0xFF) continue;
                    r += (color & 0xFF) / 255.0f;
                    g += (color >> 8 & 0xFF) / 255.0f;
                    b += (color >> 16 & 0xFF) / 255.0f;
                    count++;
                }
            }
            if (count > 0) return new ColorData(r / count, g / count, b / count);
        } catch (Exception e) {
            // Missing, unreadable or too small: the neutral colour below.
        }
        return NEUTRAL;
    }
}
