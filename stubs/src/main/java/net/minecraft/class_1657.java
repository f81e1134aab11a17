// Stand-in for the game's PlayerEntity.
package net.minecraft;

import java.util.UUID;

public class class_1657 extends class_1309 {
    public class_1657(class_1937 world, int id, UUID uuid) { super(world, id, uuid); }
}
