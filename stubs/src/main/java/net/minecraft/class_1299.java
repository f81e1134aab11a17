// Stand-in for the game's EntityType: the three types the mod draws on.
package net.minecraft;

public class class_1299<T extends class_1297> {
    public static final class_1299<class_1657> field_6097 = new class_1299<>();
    public static final class_1299<class_1642> field_6051 = new class_1299<>();
    public static final class_1299<class_1576> field_6071 = new class_1299<>();
}
