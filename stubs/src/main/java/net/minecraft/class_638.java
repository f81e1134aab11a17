// Stand-in for the game's ClientWorld: its players, and each particle added (recorded, and made by the factory registered for its type).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;

public class class_638 extends class_1937 {
    public record Added(class_2394 effect, double x, double y, double z, class_703 particle) {}
    public final List<Added> added = new ArrayList<>();
    public class_638() { super(true); }
    public List<class_742> method_18456() { return entities.stream().filter(e -> e instanceof class_742).map(e -> (class_742) e).toList(); }
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void method_8406(class_2394 effect, double x, double y, double z, double vx, double vy, double vz) {
        class_707 factory = ParticleFactoryRegistry.getInstance().factory(effect.method_10295());
        // The game can drop a particle far from the camera or by the particle setting, while this
        // stub makes one on every call; a type with no registered factory is still recorded, with
        // a null particle.
        added.add(new Added(effect, x, y, z, factory == null ? null : factory.method_3090(effect, this, x, y, z, vx, vy, vz)));
    }
    /**
     * Particles that have ended stay in the list and are only skipped, where the game removes
     * them.
     */
    public void tickParticles() { added.stream().filter(a -> a.particle() != null && a.particle().method_3086()).forEach(a -> a.particle().method_3070()); }
}
