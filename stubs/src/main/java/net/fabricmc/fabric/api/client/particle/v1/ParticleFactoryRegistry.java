// Stand-in for Fabric API's ParticleFactoryRegistry: builds each factory on first use with the sprites of its particles/<path>.json.
package net.fabricmc.fabric.api.client.particle.v1;

import com.google.gson.*;
import java.io.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.*;

public final class ParticleFactoryRegistry {
    private static final ParticleFactoryRegistry INSTANCE = new ParticleFactoryRegistry();
    private final Map<class_2396<?>, PendingParticleFactory<?>> pending = new ConcurrentHashMap<>();
    private final Map<class_2396<?>, class_707<?>> factories = new ConcurrentHashMap<>();
    public static ParticleFactoryRegistry getInstance() { return INSTANCE; }
    public <T extends class_2394> void register(class_2396<T> type, PendingParticleFactory<T> factory) { pending.put(type, factory); }
    public class_707<?> factory(class_2396<?> type) {
        PendingParticleFactory<?> factory = pending.get(type);
        // The sprite list is read once, on the factory's first lookup, and never reread, whereas
        // in Fabric API the provider's sprites are refilled on each resource reload.
        return factory == null ? null : factories.computeIfAbsent(type, t -> factory.create(sprites(class_7923.field_41180.method_10221(t))));
    }
    private static FabricSpriteProvider sprites(class_2960 id) {
        List<class_1058> sprites = new ArrayList<>();
        class_2960 file = new class_2960(id.namespace(), "particles/" + id.path() + ".json");
        try (Reader in = new InputStreamReader(class_310.method_1551().method_1478().method_14486(file).orElseThrow().method_14482())) {
            for (JsonElement sprite : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("textures")) sprites.add(new class_1058(new class_2960(sprite.getAsString())));
        } catch (IOException e) { throw new UncheckedIOException(e); }
        return (age, maxAge) -> sprites.get(age * (sprites.size() - 1) / Math.max(1, maxAge));
    }
    public interface PendingParticleFactory<T extends class_2394> { class_707<T> create(FabricSpriteProvider provider); }
}
