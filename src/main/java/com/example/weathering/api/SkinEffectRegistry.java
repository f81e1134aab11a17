package com.example.weathering.api;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;

/** The registered skin effects, in registration order. An id that is already registered keeps its first effect. */
public class SkinEffectRegistry {
    private static final Map<class_2960, SkinEffect> EFFECTS = new LinkedHashMap<>();

    public static synchronized void register(SkinEffect effect) {
        EFFECTS.putIfAbsent(effect.getId(), effect);
    }

    public static synchronized Collection<SkinEffect> getAll() {
        return List.copyOf(EFFECTS.values());
    }
}
