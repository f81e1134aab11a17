// Stand-in for the game's side of one session (the example, see the README); the tests run the same steps.
package net.minecraft;

import com.example.weathering.*;
import com.example.weathering.api.*;
import com.example.weathering.client.WeatheringFeatureRenderer;
import com.example.weathering.network.WeatheringNetworking;
import com.google.gson.Gson;
import java.lang.reflect.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Collectors;
import net.fabricmc.api.*;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.*;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;

public class ExampleSession {
    public static final String[] LABELS = {"local player", "other player", "zombie", "husk"};
    private static boolean started;
    public final class_310 client;
    public final class_1937 serverWorld = new class_1937(false);
    public final class_638 world = new class_638();
    public final List<class_1309> serverEntities = new ArrayList<>(), entities = new ArrayList<>();
    public final class_746 player;
    public final class_1007 playerRenderer;
    private final List<class_922<?, ?>> renderers = new ArrayList<>();

    public static synchronized void start() {
        if (started) return;
        started = true;
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
    }

    public ExampleSession(long seed, Path... packs) throws Exception {
        start();
        client = new class_310(new class_3300(packs));
        ResourceManagerHelper.get(class_3264.field_14188).reload(client.method_1478());
        class_5617.class_5618 context = new class_5617.class_5618();
        // A single player renderer serves both players and both arm models; the game keeps one
        // player renderer per model, default and slim, while here the model is only a field set on
        // the player.
        playerRenderer = withFeatures(class_1299.field_6097, new class_1007(context), context);
        class_3886 zombieRenderer = withFeatures(class_1299.field_6051, new class_3886(context), context);
        class_912 huskRenderer = withFeatures(class_1299.field_6071, new class_912(context), context);
        renderers.addAll(List.of(playerRenderer, playerRenderer, zombieRenderer, huskRenderer));
        // The game makes client entities from server packets; here each of the four is built on
        // both sides at once, with the same id and UUID. Their x is set to 0, 4, 8 and 12, so main
        // can tell their particles apart by round(x / 4).
        for (int id = 1; id <= 4; id++) {
            UUID uuid = UUID.randomUUID();
            serverEntities.add(id <= 2 ? new class_3222(serverWorld, id, uuid) : id == 3 ? new class_1642(serverWorld, id, uuid) : new class_1576(serverWorld, id, uuid));
            class_1309 entity = id == 1 ? new class_746(world, id, uuid) : id == 2 ? new class_742(world, id, uuid) : id == 3 ? new class_1642(world, id, uuid) : new class_1576(world, id, uuid);
            entity.x = serverEntities.get(id - 1).x = 4 * (id - 1);
            entity.random = new class_5819(seed + id);
            entities.add(entity);
        }
        player = (class_746) entities.get(0);
        client.field_1687 = world;
        client.field_1724 = player;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <R extends class_922<?, ?>> R withFeatures(class_1299<? extends class_1309> type, R renderer, class_5617.class_5618 context) {
        LivingEntityFeatureRendererRegistrationCallback.EVENT.invoker().registerRenderers(type, renderer, feature -> ((class_922) renderer).method_4046((class_3887) feature), context);
        return renderer;
    }

    public class_3222 serverPlayer() { return (class_3222) serverEntities.get(0); }
    /**
     * No packet sender is passed, and each join gets a new server, unlike a running game with one
     * server.
     */
    public void join() { ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(serverPlayer().field_13987, null, new MinecraftServer()); }
    public void read() throws InterruptedException { ClientPlayNetworking.receive(serverPlayer().field_13987, client); }
    public void tick() { ClientTickEvents.END_WORLD_TICK.invoker().onEndTick(world); world.tickParticles(); }
    public void disconnect() { ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_634(), client); }

    public void syncAll() throws InterruptedException {
        serverEntities.forEach(WeatheringNetworking::syncToClients);
        read();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public class_4597 render(int index) {
        class_4597 vertexConsumers = new class_4597();
        ((class_922) renderers.get(index)).method_4054(entities.get(index), 0.0f, 1.0f, new class_4587(), vertexConsumers, 15728880);
        return vertexConsumers;
    }

    public class_4597 renderArms() {
        class_4597 vertexConsumers = new class_4597();
        playerRenderer.method_4220(new class_4587(), vertexConsumers, 15728880, player);
        playerRenderer.method_4221(new class_4587(), vertexConsumers, 15728880, player);
        return vertexConsumers;
    }

    static Map<String, Map<?, ?>> stores() throws IllegalAccessException {
        Map<String, Map<?, ?>> stores = new LinkedHashMap<>(Map.of("MAX_DIRT_LEVELS", WeatheringFeatureRenderer.MAX_DIRT_LEVELS, "LAYER_TRANSITIONS", WeatheringFeatureRenderer.LAYER_TRANSITIONS));
        for (Field store : WeatheringDataManager.class.getFields()) stores.put(store.getName(), (Map<?, ?>) store.get(null));
        return stores;
    }

    public static List<String> filledStores() throws IllegalAccessException {
        return stores().entrySet().stream().filter(e -> !e.getValue().isEmpty()).map(Map.Entry::getKey).toList();
    }

    public static void main(String[] args) throws Exception {
        List<Runnable> setters = new ArrayList<>();
        List<UUID> targets = new ArrayList<>();
        List<SkinEffect> effects = new ArrayList<>();
        String perspective = "third", model = "default";
        float health = 20.0f;
        int ticks = 20;
        long seed = 0;
        Path[] packs = {};
        try {
            for (String arg : args) {
                String key = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
                String value = arg.substring(Math.min(arg.length(), key.length() + 1));
                String[] v = value.split(",");
                switch (key) {
                    case "effect" -> {
                        if (v.length < 6 || !v[1].startsWith("#")) throw new IllegalArgumentException("effect: " + value);
                        effects.add(new SkinEffect(new class_2960(v[0]), Arrays.stream(v, 6, v.length).map(class_2960::new).toList(), Integer.parseInt(v[1].substring(1), 16),
                                Float.parseFloat(v[2]), bool(v[3]), SkinEffect.BlendMode.valueOf(v[4]), bool(v[5])));
                    }
                    case "slim" -> effects.stream().filter(e -> e.getId().equals(new class_2960(v[0]))).findFirst()
                            .orElseThrow(() -> new IllegalArgumentException("slim before its effect: " + v[0])).setSlimMaskTextures(Arrays.stream(v, 1, v.length).map(class_2960::new).toList());
                    case "health" -> health = Float.parseFloat(value);
                    case "perspective" -> perspective = oneOf(value, "first", "third");
                    case "model" -> model = oneOf(value, "default", "slim");
                    case "ticks" -> ticks = Integer.parseInt(value);
                    case "seed" -> seed = Long.parseLong(value);
                    case "pack" -> {
                        if (!Files.isDirectory(Path.of(value))) throw new IllegalArgumentException("no such folder: " + value);
                        packs = new Path[] {Path.of(value)};
                    }
                    default -> setters.add(setter(key, v, targets));
                }
            }
        } catch (IllegalArgumentException e) {
            System.err.println("bad argument: " + e.getMessage());
            System.exit(2);
        }

        ExampleSession session = new ExampleSession(seed, packs);
        System.out.println("settings: " + new Gson().toJson(WeatheringConfig.get()));
        System.out.println("masks: dirt " + WeatheringFeatureRenderer.DIRT_MASKS + ", blood " + WeatheringFeatureRenderer.BLOOD_MASKS + ", dirt stages " + WeatheringFeatureRenderer.DIRT_MASK_GROUPS);
        effects.forEach(SkinEffectRegistry::register);
        session.join();
        session.read();
        System.out.println("client registry after the join:");
        for (SkinEffect e : SkinEffectRegistry.getAll()) {
            System.out.printf("  %s masks %s slim masks %s colour #%06x scale %s adaptive %s blend %s hides outer layers %s%n", e.getId(), e.getMaskTextures(),
                    e.getSlimMaskTextures(), e.getDefaultColor(), e.getScale(), e.isUseAdaptiveColor(), e.getBlendMode(), e.isHideOuterLayers());
        }
        session.player.health = health;
        session.player.model = model;
        session.client.field_1690.perspective = perspective.equals("first") ? class_5498.field_26664 : class_5498.field_26665;
        session.serverEntities.forEach(e -> targets.add(e.method_5667()));
        setters.forEach(Runnable::run);
        session.syncAll();
        for (int i = 0; i < 4; i++) {
            UUID uuid = session.entities.get(i).method_5667();
            System.out.println("client state of the " + LABELS[i] + ":");
            for (Map.Entry<String, Map<?, ?>> store : stores().entrySet()) {
                Object value = store.getValue().get(uuid);
                if (value != null) System.out.println("  " + store.getKey() + " " + (value instanceof float[] f ? Arrays.toString(f) : value instanceof int[] n ? Arrays.toString(n) : value));
            }
        }
        for (int t = 0; t < ticks; t++) session.tick();
        System.out.println("particles over " + ticks + " ticks:");
        for (int i = 0; i < 4; i++) {
            int index = i;
            Map<String, Long> counts = session.world.added.stream().filter(a -> Math.round(a.x() / 4) == index).collect(Collectors.groupingBy(a -> {
                class_2960 type = class_7923.field_41180.method_10221(a.effect().method_10295());
                class_703 p = a.particle();
                return type + (a.effect() instanceof class_2388 dust ? " of " + dust.state().block().name() : "")
                        + (p == null ? "" : " as " + p.getClass().getSimpleName() + (p.field_3854 < a.y() ? ", fell" : "") + (p.method_3086() ? "" : ", ended"));
            }, Collectors.counting()));
            System.out.println("  " + LABELS[i] + ": " + (counts.isEmpty() ? "none" : counts));
        }
        for (int i = 0; i < 4; i++) print("third person, " + LABELS[i], session.render(i));
        print("first person, right arm then left arm", session.renderArms());
        session.disconnect();
        System.out.println("stores after the disconnect: " + (filledStores().isEmpty() ? "all empty" : "still filled: " + filledStores()));
    }

    private static Runnable setter(String name, String[] values, List<UUID> targets) {
        Method setter = Arrays.stream(WeatheringDataManager.class.getMethods()).filter(m -> m.getName().equals(name) && name.startsWith("set")).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("unknown key: " + name));
        Class<?>[] types = setter.getParameterTypes();
        Object[] args = new Object[types.length];
        if (types[1] == int[].class) {
            args[1] = Arrays.stream(values).mapToInt(Integer::parseInt).toArray();
        } else {
            if (values.length != types.length - 1) throw new IllegalArgumentException(name + " takes " + (types.length - 1) + " values");
            for (int i = 1; i < types.length; i++) {
                String v = values[i - 1];
                args[i] = types[i] == int.class ? Integer.parseInt(v) : types[i] == float.class ? Float.parseFloat(v) : types[i] == boolean.class ? bool(v) : new class_2960(v);
            }
        }
        return () -> targets.forEach(uuid -> {
            args[0] = uuid;
            try { setter.invoke(null, args); } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
        });
    }

    private static boolean bool(String value) { return Boolean.parseBoolean(oneOf(value, "true", "false")); }

    private static String oneOf(String value, String... allowed) {
        if (!Arrays.asList(allowed).contains(value)) throw new IllegalArgumentException("'" + value + "' is not one of " + Arrays.toString(allowed));
        return value;
    }

    private static void print(String title, class_4597 vertexConsumers) {
        System.out.println("draws, " + title + ":" + (vertexConsumers.draws.isEmpty() ? " none" : ""));
        for (class_4597.Draw d : vertexConsumers.draws) {
            System.out.printf("  %s %s %s rgb %.3f %.3f %.3f alpha %.3f scale %.4f%n", d.layer().kind(), d.layer().texture(), d.part(), d.r(), d.g(), d.b(), d.alpha(), d.scale());
        }
    }
}
