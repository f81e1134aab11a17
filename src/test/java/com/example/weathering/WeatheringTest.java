/*
 * JUnit tests that drive the mod through an ExampleSession: each test writes state into
 * WeatheringDataManager or the config, then ticks, syncs, renders or reads, and checks the stores,
 * the drawn passes or the spawned particles. The @AfterEach hook copies every public field of a
 * new WeatheringConfig onto the shared instance, so config changes made by one test do not leak
 * into the next. passes turns the recorded draws of one part into short strings, and count counts
 * the particles spawned near one entity over a number of ticks. Static stores and the effect
 * registry persist between tests, so ids that must be new are made unique.
 */
package com.example.weathering;

import static com.example.weathering.WeatheringDataManager.*;
import static com.example.weathering.client.WeatheringFeatureRenderer.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.weathering.api.SkinEffect;
import com.example.weathering.api.SkinEffect.BlendMode;
import com.example.weathering.api.SkinEffectRegistry;
import com.example.weathering.client.BloodDripParticle;
import com.example.weathering.client.SkinColorCache;
import com.example.weathering.client.WeatheringFeatureRenderer;
import com.example.weathering.network.WeatheringNetworking;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.imageio.ImageIO;
import net.minecraft.*;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WeatheringTest {
    static final class_2960 MUD = new class_2960("test", "mud");
    static final class_2960 DIRT_1 = new class_2960("skin_weathering", "textures/masks/dirt/dirt_1.png");
    /**
     * Each test gets a new session, but the static maps, mask lists and registry are shared with
     * the other tests.
     */
    final ExampleSession game;
    @TempDir Path dir;

    WeatheringTest() throws Exception {
        game = new ExampleSession(1);
    }

    /**
     * Each draw becomes its layer kind with entity_translucent removed, then the mask file name
     * without folders or .png, then alpha to three decimals and scale to four; a translucent
     * dirt_1 draw at 0.5 reads dirt_1 0.500 1.0041, and a glow draw reads eyesdirt_1.
     */
    static List<String> passes(class_4597 draws, String part) {
        return draws.draws.stream().filter(d -> d.part().equals(part))
                .map(d -> String.format("%s%s %.3f %.4f", d.layer().kind().replace("entity_translucent", ""), d.layer().texture().path().replaceAll(".*/|\\.png", ""), d.alpha(), d.scale())).toList();
    }

    /**
     * Recorded particles are cleared first; a particle is matched to an entity index when x / 4
     * rounds to that index, so x 4.3 counts for index 1.
     */
    static long count(ExampleSession game, int index, int ticks) {
        game.world.added.clear();
        for (int t = 0; t < ticks; t++) game.tick();
        return game.world.added.stream().filter(a -> Math.round(a.x() / 4) == index).count();
    }

    /**
     * Uses reflection over the public fields, so any new setting is reset without changing this
     * hook.
     */
    @AfterEach void defaults() throws Exception {
        for (Field f : WeatheringConfig.class.getFields()) f.set(WeatheringConfig.get(), f.get(new WeatheringConfig()));
    }

    @Test void modStartRegistersParticleTypeAndClientHooks() throws Exception {
        assertEquals(new class_2960("skin_weathering", "blood_drip"), class_7923.field_41180.method_10221(WeatheringMod.BLOOD_DRIP_PARTICLE));
        // Two dirt masks are expected from the mod's own resources.
        assertEquals(2, DIRT_MASKS.size());
        game.join();
        // The registry sync must be the first packet waiting on the joining player's connection.
        assertEquals(WeatheringNetworking.REGISTRY_SYNC_ID, game.serverPlayer().field_13987.pending.peek().getKey());
    }

    /**
     * Two sessions over the same directory check that a reload refills the lists rather than
     * adding to them; the half group has only stages 1 and 2, so it must be dropped.
     */
    @Test void masksLoadInIdOrderOnceAndSkipIncompleteGroups() throws Exception {
        for (String f : List.of("a/textures/masks/dirt/z.png", "a/textures/masks/dirt_stages/half_stage1.png", "a/textures/masks/dirt_stages/half_stage2.png")) {
            Files.createDirectories(dir.resolve("assets/" + f).getParent());
            Files.write(dir.resolve("assets/" + f), new byte[0]);
        }
        new ExampleSession(1, dir);
        new ExampleSession(1, dir);
        // Sorting by the full id puts namespace a ahead of the two skin_weathering masks.
        assertEquals(List.of(new class_2960("a", "textures/masks/dirt/z.png"), DIRT_1, new class_2960("skin_weathering", "textures/masks/dirt/dirt_2.png")), DIRT_MASKS);
        assertEquals(2, WeatheringFeatureRenderer.BLOOD_MASKS.size());
        // Only the default patches group is complete, so it is the single group left.
        assertEquals(1, DIRT_MASK_GROUPS.size());
        assertEquals("patches_stage3", DIRT_MASK_GROUPS.get(0).getStage(3).path().replaceAll(".*/|\\.png", ""));
    }

    /**
     * The server side checks that the packet leads with the effect count and then the first id;
     * the client side reads a hand-built packet and expects the effect to be registered.
     */
    @Test void registrySyncSendsEffectsAndClientRegistersNewOnes() throws Exception {
        SkinEffectRegistry.register(new SkinEffect(MUD, List.of(DIRT_1), 0x5A3A1A, 1.006f, true, BlendMode.GLOW, true));
        game.join();
        class_2540 sent = game.serverPlayer().field_13987.pending.peek().getValue();
        // Registration is static across tests, so the count is compared with the live registry and
        // not a fixed number.
        assertEquals(SkinEffectRegistry.getAll().size(), sent.readInt());
        assertEquals(SkinEffectRegistry.getAll().iterator().next().getId(), sent.method_10810());

        // A random id keeps putIfAbsent from finding the same id registered by an earlier run.
        class_2960 id = new class_2960("test", "new_" + UUID.randomUUID());
        // The buffer is written as count, id, mask count, masks, colour, scale, adaptive flag,
        // blend mode name and hide flag.
        class_2540 buf = new class_2540();
        buf.writeInt(1);
        buf.method_10812(id).writeInt(1);
        buf.method_10812(DIRT_1).writeInt(0x123456).writeFloat(1.5f).writeBoolean(true);
        buf.method_10814("GLOW").writeBoolean(true);
        game.serverPlayer().field_13987.pending.clear();
        game.serverPlayer().field_13987.pending.add(Map.entry(WeatheringNetworking.REGISTRY_SYNC_ID, buf));
        game.read();
        SkinEffect got = SkinEffectRegistry.getAll().stream().filter(e -> e.getId().equals(id)).findFirst().orElseThrow();
        assertEquals(List.of(List.of(DIRT_1), 0x123456, 1.5f, true, BlendMode.GLOW, true),
                List.of(got.getMaskTextures(), got.getDefaultColor(), got.getScale(), got.isUseAdaptiveColor(), got.getBlendMode(), got.isHideOuterLayers()));
    }

    /**
     * Values are set, synced from the server entities, the session is disconnected and then read;
     * since disconnect empties the stores, whatever is seen afterwards came through the sync.
     */
    @Test void weatheringSyncReachesTheClientStore() throws Exception {
        UUID uuid = game.entities.get(1).method_5667(), own = game.player.method_5667();
        setBlood(uuid, 0.6f);
        setBlood(own, 0.3f);
        setDirtLayer(uuid, 2, 0.4f);
        setLayerOrder(uuid, new int[] {3, 2, 1, 0});
        // Entity 1 and the local player's server copy at index 0 are both synced.
        WeatheringNetworking.syncToClients(game.serverEntities.get(1));
        WeatheringNetworking.syncToClients(game.serverEntities.get(0));
        // Disconnecting empties the stores, and reading the queued packets then fills them again.
        game.disconnect();
        game.read();
        assertEquals(0.6f, getBlood(uuid));
        assertEquals(0.3f, getBlood(own));
        assertEquals(0.4f, getDirtLayer(uuid, 2));
        assertEquals(3, getLayerOrder(uuid, 0));
    }

    /**
     * Out-of-range values are synced on purpose to check what the receiver keeps.
     */
    @Test void receiverValidatesWhatItReads() throws Exception {
        UUID uuid = game.entities.get(2).method_5667(), dropped = game.entities.get(3).method_5667();
        float[] layers = {Float.NaN, 1.5f, -0.5f, 0.0f};
        for (int i = 0; i < 4; i++) setDirtLayer(uuid, i, layers[i]);
        setDirtLayerMask(uuid, 0, 10001);
        setLayerBiomeType(uuid, 1, 5);
        setDirtType(uuid, 4);
        setLayerOrder(uuid, new int[] {0, 7, -1, 3});
        setBloodMaskIndex(uuid, -1);
        setFrost(dropped, Float.POSITIVE_INFINITY);
        // An extra server entity with id 99 and a random UUID is synced as well.
        new class_1642(game.serverWorld, 99, UUID.randomUUID());
        game.serverEntities.forEach(WeatheringNetworking::syncToClients);
        WeatheringNetworking.syncToClients((class_1309) game.serverWorld.method_8469(99));
        game.disconnect();
        // A peak put in after the disconnect must be gone once the packets are read, so wash
        // ratios start again from the synced level.
        MAX_DIRT_LEVELS.put(uuid + "_3", 0.8f);
        game.read();
        // NaN and -0.5 become 0, and 1.5 becomes 1.
        assertArrayEquals(new float[] {0.0f, 1.0f, 0.0f, 0.0f}, DIRT_LAYERS.get(uuid));
        assertEquals(List.of(0, 0, 0, 0), List.of(getDirtLayerMask(uuid, 0), getLayerBiomeType(uuid, 1), getDirtType(uuid), WeatheringDataManager.BLOOD_MASKS.get(uuid)));
        assertArrayEquals(new int[] {0, 1, 2, 3}, LAYER_RENDER_ORDER.get(uuid));
        assertFalse(MAX_DIRT_LEVELS.containsKey(uuid + "_3"));
        // The infinite frost is dropped rather than clamped, and the store ends with exactly three
        // frost entries.
        assertFalse(FROST_LEVELS.containsKey(dropped));
        assertEquals(3, FROST_LEVELS.size());
    }

    /**
     * A render after the sync also fills the renderer's peak and colour maps, so those are covered
     * by the check too.
     */
    @Test void disconnectEmptiesEveryStore() throws Exception {
        setDirtLayer(game.player.method_5667(), 0, 0.5f);
        game.syncAll();
        game.render(0);
        assertFalse(ExampleSession.filledStores().isEmpty());
        game.disconnect();
        assertEquals(List.of(), ExampleSession.filledStores());
    }

    /**
     * With full wetness, dirt of type 2, blood and frost on entity 1, the distinct particle kinds
     * over 40 ticks must be exactly these four.
     */
    @Test void particlesFollowTheLevels() throws Exception {
        UUID other = game.entities.get(1).method_5667();
        setWetness(other, 1.0f);
        setDirtLayer(other, 0, 1.0f);
        setDirtType(other, 2);
        setBlood(other, 1.0f);
        setFrost(other, 1.0f);
        // Ticking here only records particles; the returned count is not needed.
        count(game, 1, 40);
        assertEquals(List.of("minecraft:falling_water", "minecraft:gravel", "minecraft:snowflake", "skin_weathering:blood_drip"), game.world.added.stream()
                .map(a -> a.effect() instanceof class_2388 dust ? dust.state().block().name() : class_7923.field_41180.method_10221(a.effect().method_10295()).toString()).distinct().sorted().toList());
    }

    /**
     * Checks, in order: low wetness and frost on the local player, low health, first versus third
     * person, and the first-person switch.
     */
    @Test void particleRules() throws Exception {
        UUID local = game.player.method_5667(), other = game.entities.get(1).method_5667();
        setWetness(local, 0.35f);
        setFrost(local, 0.35f);
        // At 0.35 wetness and frost the local player spawns nothing in 200 ticks.
        assertEquals(0, count(game, 0, 200));
        game.player.health = 1.0f;
        // At 1 health the local player bleeds even with no blood level set.
        assertTrue(count(game, 0, 50) > 0);
        game.player.health = 20.0f;
        setWetness(local, 1.0f);
        setWetness(other, 1.0f);
        long thirdPerson = count(game, 0, 400);
        game.client.field_1690.perspective = class_5498.field_26664;
        long firstPerson = count(game, 0, 400);
        // First person must give more than an eighth and less than a half of the third-person
        // count, which allows for random drip chances.
        assertTrue(firstPerson > thirdPerson / 8 && firstPerson < thirdPerson / 2, firstPerson + " of " + thirdPerson);
        // With the switch off, the local player stops spawning while entity 1 still does.
        WeatheringConfig.get().showFirstPersonParticles = false;
        assertEquals(0, count(game, 0, 100));
        assertTrue(count(game, 1, 100) > 0);
    }

    @Test void bloodDripFallsAndEnds() throws Exception {
        game.world.method_8406(WeatheringMod.BLOOD_DRIP_PARTICLE, 0, 64, 0, 0, 0, 0);
        BloodDripParticle drop = (BloodDripParticle) game.world.added.get(0).particle();
        assertEquals(new class_2960("skin_weathering", "blood_drip"), drop.field_17886.id());
        // The default colour 0x8A0303 gives a red of 0x8A/255.
        assertEquals(0x8A / 255.0f, drop.field_3861);
        for (int t = 0; t < 5; t++) game.tick();
        // After 5 ticks the drop is lower and still alive; after 30 more it is gone.
        assertTrue(drop.field_3854 < 64 && drop.method_3086());
        for (int t = 0; t < 30; t++) game.tick();
        assertFalse(drop.method_3086());
    }

    /**
     * Three entities each get one overlay, and each render must show only that entity's pass.
     */
    @Test void thirdPersonDrawsEachEntitysPasses() throws Exception {
        setBlood(game.entities.get(1).method_5667(), 0.6f);
        setCharred(game.entities.get(2).method_5667(), 0.5f);
        setWetness(game.entities.get(3).method_5667(), 0.6f);
        class_4597 player = game.render(1);
        assertEquals(List.of("blood_1 0.600 1.0050"), passes(player, "right_sleeve"));
        float luminance = SkinColorCache.getColors(((class_742) game.entities.get(1)).method_3117()).skinLuminance;
        // Adaptive blood red is 0x8A/255 times luminance times 1.5, capped at 1.
        assertEquals(Math.min(1.0f, 0x8A / 255.0f * luminance * 1.5f), player.draws.get(0).r(), 1e-6);
        assertEquals(List.of("dirt_1 0.500 1.0010"), passes(game.render(2), "head"));
        // A wetness of 0.6 draws at 0.6 times 0.45, which is 0.27.
        assertEquals(List.of("dirt_1 0.270 1.0020"), passes(game.render(3), "left_leg"));
    }

    /**
     * Default layering with stage groups: layer 0 draws the patches stages from its peak and wash
     * ratio.
     */
    @Test void thirdPersonRules() throws Exception {
        UUID uuid = game.entities.get(1).method_5667();
        setDirtLayer(uuid, 0, 0.6f);
        // At 0.6 the stages are 1, 1 and 0.4; stage 4 is still 0, so it is not drawn.
        assertEquals(List.of("patches_stage1 1.000 1.0041", "patches_stage2 1.000 1.0041",
                "patches_stage3 0.400 1.0041"), passes(game.render(1), "body"));
        // Falling to 0.3 keeps the peak at 0.6, so a ratio of 0.5 halves every stage.
        setDirtLayer(uuid, 0, 0.3f);
        assertEquals(List.of("patches_stage1 0.500 1.0041", "patches_stage2 0.500 1.0041",
                "patches_stage3 0.200 1.0041"), passes(game.render(1), "body"));
        ColorTransitionState transition = LAYER_TRANSITIONS.get(uuid + "_0_multi");
        float before = transition.currentR;
        // Biome 4 moves the red target by more than one step, so a single render moves red by
        // exactly 0.02.
        setLayerBiomeType(uuid, 0, 4);
        game.render(1);
        assertEquals(before + 0.02f, transition.currentR, 1e-6);

        // Without stages, layers 0 and 1 draw single masks at 1.0041 and 1.0044.
        WeatheringConfig.get().sequentialDirt = false;
        setDirtLayer(uuid, 1, 0.5f);
        // Two layers at 0.3 and 0.5 draw as separate passes at their own levels.
        assertEquals(List.of("dirt_1 0.300 1.0041", "dirt_1 0.500 1.0044"), passes(game.render(1), "body"));
        WeatheringConfig.get().enableLayering = false;
        // Merged mode draws their sum, 0.8, once at 1.0041.
        assertEquals(List.of("dirt_1 0.800 1.0041"), passes(game.render(1), "body"));

        class_2960 id = new class_2960("test", "glow"), slim = new class_2960("test", "slim.png");
        SkinEffect glow = new SkinEffect(id, List.of(DIRT_1), 0xFFFFFF, 1.01f, false, BlendMode.GLOW, false);
        glow.setSlimMaskTextures(List.of(slim));
        SkinEffectRegistry.register(glow);
        // Dirt is zeroed so that only the glow effect draws on the body.
        setDirtLayer(uuid, 0, 0.0f);
        setDirtLayer(uuid, 1, 0.0f);
        setDynamicEffectLevel(uuid, id, 0.5f);
        assertEquals(List.of("eyesdirt_1 0.500 1.0100"), passes(game.render(1), "body"));
        ((class_742) game.entities.get(1)).model = "slim";
        // Once entity 1 has the slim model, the slim mask replaces dirt_1.
        assertEquals(List.of("eyesslim 0.500 1.0100"), passes(game.render(1), "body"));
    }

    /**
     * First-person arms: the plain skin draw at scale 1 comes first, then frost at 0.85 and 1.003,
     * then blood at 1.005.
     */
    @Test void firstPersonArmsDrawOverlaysAfterArmAndSleeve() throws Exception {
        setFrost(game.player.method_5667(), 1.0f);
        setBlood(game.player.method_5667(), 0.5f);
        class_4597 draws = game.renderArms();
        // The solid skin draw has no translucent prefix to strip, so its kind stays in the string.
        assertEquals(List.of("entity_solidsteve 1.000 1.0000", "dirt_1 0.850 1.0030", "blood_1 0.500 1.0050"), passes(draws, "right_arm"));
    }

    /**
     * The effect with hideOuterLayers is registered once, then tested across slim and default
     * models at levels just above the 0.01 threshold.
     */
    @Test void firstPersonRules() throws Exception {
        UUID uuid = game.player.method_5667();
        class_2960 id = new class_2960("test", "hide"), slim = new class_2960("test", "slim_arm.png");
        SkinEffect hide = new SkinEffect(id, List.of(DIRT_1), 0xFFFFFF, 1.02f, false, BlendMode.NORMAL, true);
        // An empty slim list must fall back to the normal mask.
        hide.setSlimMaskTextures(List.of());
        SkinEffectRegistry.register(hide);
        setDynamicEffectLevel(uuid, id, 0.05f);
        game.player.model = "slim";
        // At 0.05 the slim sleeve still shows the skin and then the effect drawn from dirt_1.
        assertEquals(List.of("steve 1.000 1.0000", "dirt_1 0.050 1.0200"), passes(game.renderArms(), "right_sleeve"));
        hide.setSlimMaskTextures(List.of(slim));
        game.player.model = "default";
        setDynamicEffectLevel(uuid, id, 0.06f);
        class_4597 draws = game.renderArms();
        // At 0.06 on the default model the sleeve gets no draws at all, while the effect appears
        // as the left arm's second draw.
        assertEquals(List.of(), passes(draws, "right_sleeve"));
        assertEquals("dirt_1 0.060 1.0200", passes(draws, "left_arm").get(1));
        game.player.model = "slim";
        setDirtLayer(uuid, 0, 0.3f);
        setDirtLayer(uuid, 1, 0.5f);
        WeatheringConfig.get().sequentialDirt = false;
        assertEquals(List.of("entity_solidsteve 1.000 1.0000", "dirt_1 0.300 1.0041", "dirt_1 0.500 1.0044",
                "slim_arm 0.060 1.0200"), passes(game.renderArms(), "right_arm"));
        WeatheringConfig.get().enableLayering = false;
        // Merged mode puts a single 0.8 dirt pass right after the skin draw.
        assertEquals("dirt_1 0.800 1.0041", passes(game.renderArms(), "right_arm").get(1));
        // After all these passes, every arm and sleeve part must be back at scale 1.
        class_591<class_742> model = game.playerRenderer.method_4038();
        for (class_630 part : List.of(model.field_3401, model.field_27433, model.field_3486, model.field_3484)) {
            assertEquals(List.of(1.0f, 1.0f, 1.0f), List.of(part.field_37938, part.field_37939, part.field_37940));
        }
    }

    /**
     * The face is split into red and blue halves, and one pixel is made transparent.
     */
    @Test void skinColourAveragesOpaqueFacePixels() throws Exception {
        BufferedImage skin = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        for (int y = 8; y < 16; y++) for (int x = 8; x < 16; x++) skin.setRGB(x, y, x < 12 ? 0xFFFF0000 : 0xFF0000FF);
        // Pixel (8, 8) has alpha 0, which leaves 63 opaque pixels: 31 red and 32 blue.
        skin.setRGB(8, 8, 0x0000FF00);
        Files.createDirectories(dir.resolve("assets/test"));
        ImageIO.write(skin, "png", dir.resolve("assets/test/skin.png").toFile());
        new ExampleSession(1, dir);
        SkinColorCache.ColorData colors = SkinColorCache.getColors(new class_2960("test", "skin.png"));
        // The averages are red 31/63, green 0 and blue 32/63; a missing texture falls back to the
        // neutral red 0.78.
        assertEquals(List.of(31 / 63.0f, 0.0f, 32 / 63.0f), List.of(colors.r, colors.g, colors.b));
        assertEquals(0.299f * colors.r + 0.114f * colors.b, colors.skinLuminance, 1e-6);
        assertEquals(0.78f, SkinColorCache.getColors(new class_2960("test", "missing.png")).r);
    }

    /**
     * Keys that are given override the defaults, and the keys that are left out keep them.
     */
    @Test void settingsComeFromTheFileWithDefaultsForTheRest() throws Exception {
        Path file = dir.resolve("skin_weathering.json");
        Files.writeString(file, "{\"showDirt\": false, \"customBloodColor\": 255}");
        WeatheringConfig config = WeatheringConfig.load(file);
        assertEquals(List.of(false, 255, true, 0.5f), List.of(config.showDirt, config.customBloodColor, config.showBlood, config.wetnessDripChance));
        // A truncated file fails to parse, so every setting stays at its default.
        Files.writeString(file, "{\"showDirt\": ");
        assertTrue(WeatheringConfig.load(file).showDirt);
    }
}
