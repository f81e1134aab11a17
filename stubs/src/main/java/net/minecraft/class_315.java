// Stand-in for the game's GameOptions: the camera perspective.
package net.minecraft;

public class class_315 {
    public class_5498 perspective = class_5498.field_26665;
    public class_5498 method_31044() { return perspective; }
}
