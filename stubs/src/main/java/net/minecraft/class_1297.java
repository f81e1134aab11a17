// Stand-in for the game's Entity: id, UUID, position and yaw, in a world that keeps it.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    private final class_1937 world;
    private final int id;
    private final UUID uuid;
    public double x, y, z;
    public float yaw;
    public class_1297(class_1937 world, int id, UUID uuid) { this.world = world; this.id = id; this.uuid = uuid; world.entities.add(this); }
    public int method_5628() { return id; }
    public UUID method_5667() { return uuid; }
    public class_1937 method_37908() { return world; }
    public double method_23317() { return x; }
    public double method_23320() { return y + 1.62; }
    public double method_23321() { return z; }
    public float method_36454() { return yaw; }
}
