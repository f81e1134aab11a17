// Stand-in for the game's LivingEntity: health and a seedable random.
package net.minecraft;

import java.util.UUID;

public class class_1309 extends class_1297 {
    public float health = 20.0f, maxHealth = 20.0f;
    public class_5819 random = new class_5819(0);
    public class_1309(class_1937 world, int id, UUID uuid) { super(world, id, uuid); }
    public float method_6032() { return health; }
    public float method_6063() { return maxHealth; }
    public class_5819 method_6051() { return random; }
}
