// Stand-in for the game's ZombieEntity.
package net.minecraft;

import java.util.UUID;

public class class_1642 extends class_1309 {
    public class_1642(class_1937 world, int id, UUID uuid) { super(world, id, uuid); }
}
