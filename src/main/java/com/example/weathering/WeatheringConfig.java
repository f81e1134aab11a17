package com.example.weathering;

import com.google.gson.Gson;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The mod's settings, read once from config/skin_weathering.json in the game's run directory. Keys are
 * the field names; a key left out keeps its default, and a missing or malformed file leaves every default.
 */
public class WeatheringConfig {
    public boolean showFirstPersonParticles = true;
    public float wetnessDripChance = 0.5f;
    public float dirtDripChance = 0.3f;
    public float frostDripChance = 0.2f;
    public float bloodDripChanceNormal = 0.4f;
    public float bloodDripChanceLowHp = 0.5f;
    public float lowHpBleedingThreshold = 0.3f;
    public boolean showCharred = true;
    public boolean showWetness = true;
    public boolean showFrost = true;
    public boolean showDirt = true;
    public boolean showBlood = true;
    public boolean enableLayering = true;
    public boolean sequentialDirt = true;
    public int customBloodColor = 0x8A0303;
    public boolean useAdaptiveBlood = true;

    private static WeatheringConfig instance;

    public static synchronized WeatheringConfig get() {
        if (instance == null) {
            instance = load(Path.of("config", "skin_weathering.json"));
        }
        return instance;
    }

    static WeatheringConfig load(Path file) {
        try (Reader reader = Files.newBufferedReader(file)) {
            WeatheringConfig config = new Gson().fromJson(reader, WeatheringConfig.class);
            if (config != null) return config;
        } catch (Exception e) {
            // A missing or malformed file keeps the defaults, and the game goes on.
        }
        return new WeatheringConfig();
    }
}
