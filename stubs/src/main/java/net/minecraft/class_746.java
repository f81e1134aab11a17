// Stand-in for the game's ClientPlayerEntity (the local player).
package net.minecraft;

import java.util.UUID;

public class class_746 extends class_742 {
    public class_746(class_638 world, int id, UUID uuid) { super(world, id, uuid); }
}
