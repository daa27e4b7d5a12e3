// Stand-in for Minecraft (the host): ReentrantThreadExecutor. execute queues a task for the
// owner's next tick; a task that throws is logged and the rest still run.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public abstract class class_4093 implements Executor {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            try {
                task.run();
            } catch (RuntimeException e) {
                System.err.println("Error executing task on " + getClass().getSimpleName() + ": " + e);
            }
        }
    }
}
