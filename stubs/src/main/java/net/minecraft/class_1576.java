// Stand-in for the game's HuskEntity.
package net.minecraft;

import java.util.UUID;

public class class_1576 extends class_1642 {
    public class_1576(class_1937 world, int id, UUID uuid) { super(world, id, uuid); }
}
