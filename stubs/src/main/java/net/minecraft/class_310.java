// Stand-in for the game's MinecraftClient; execute runs a task at once on the client thread, else queues it for runTasks there.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class class_310 {
    private static class_310 instance;
    public class_638 field_1687;
    public class_746 field_1724;
    public final class_315 field_1690 = new class_315();
    public class_3300 resources;
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    public class_310(class_3300 resources) { this.resources = resources; instance = this; }
    public static class_310 method_1551() { return instance; }
    public class_3300 method_1478() { return resources; }
    public void execute(Runnable task) { if (Thread.currentThread() == thread) task.run(); else tasks.add(task); }
    public void runTasks() { for (Runnable task; (task = tasks.poll()) != null; ) task.run(); }
}
