// Stand-in for Fabric API's ClientPlayNetworking; receive() is the host reading a connection's packets on a network thread.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3244;
import net.minecraft.class_634;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayChannelHandler> RECEIVERS = new ConcurrentHashMap<>();
    public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) { return RECEIVERS.putIfAbsent(channel, handler) == null; }
    public static void receive(class_3244 connection, class_310 client) throws InterruptedException {
        Thread network = new Thread(() -> {
            for (Map.Entry<class_2960, class_2540> packet; (packet = connection.pending.poll()) != null; ) {
                PlayChannelHandler handler = RECEIVERS.get(packet.getKey());
                // Each packet gets a new handler and a null response sender, where Fabric API
                // passes the connection's own handler and a working sender.
                if (handler != null) handler.receive(client, new class_634(), packet.getValue(), null);
            }
        });
        network.start();
        network.join();
        client.runTasks();
    }
    public interface PlayChannelHandler { void receive(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender); }
}
