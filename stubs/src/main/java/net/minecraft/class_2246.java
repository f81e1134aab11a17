// Stand-in for the game's Blocks: the four whose dust the mod drops.
package net.minecraft;

public class class_2246 {
    public static final class_2248 field_10566 = new class_2248("minecraft:dirt");
    public static final class_2248 field_10102 = new class_2248("minecraft:sand");
    public static final class_2248 field_10255 = new class_2248("minecraft:gravel");
    public static final class_2248 field_10491 = new class_2248("minecraft:snow_block");
}
