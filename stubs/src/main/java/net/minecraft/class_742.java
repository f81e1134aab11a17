// Stand-in for the game's AbstractClientPlayerEntity: skin texture and model ("default" or "slim").
package net.minecraft;

import java.util.UUID;

public class class_742 extends class_1657 {
    public class_2960 skin = new class_2960("minecraft", "textures/entity/player/wide/steve.png");
    public String model = "default";
    public class_742(class_638 world, int id, UUID uuid) { super(world, id, uuid); }
    public class_2960 method_3117() { return skin; }
    public String method_3121() { return model; }
}
