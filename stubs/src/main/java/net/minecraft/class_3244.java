// Stand-in for the game's ServerPlayNetworkHandler: the player's connection; sent packets wait here until the host lets the client read them.
package net.minecraft;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class class_3244 {
    public final class_3222 field_14140;
    public final Queue<Map.Entry<class_2960, class_2540>> pending = new ConcurrentLinkedQueue<>();
    public class_3244(class_3222 player) { field_14140 = player; }
}
