// Stand-in for Fabric API's ServerPlayNetworking: the buffer is encoded (read out) into a packet that waits on the player's connection.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

public final class ServerPlayNetworking {
    public static void send(class_3222 player, class_2960 channel, class_2540 buf) {
        class_2540 copy = new class_2540();
        copy.writeBytes(buf);
        player.field_13987.pending.add(Map.entry(channel, copy));
    }
}
