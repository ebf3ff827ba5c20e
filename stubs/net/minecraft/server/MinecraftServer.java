// Stand-in for Minecraft's MinecraftServer: the player manager, the registries, and execute(Runnable),
// which queues a task for the server thread. class_3176 is the stand-in that runs.
package net.minecraft.server;

import java.util.concurrent.Executor;

import net.minecraft.class_3324;
import net.minecraft.class_5455;

public abstract class MinecraftServer implements Executor {
    public abstract class_3324 method_3760();

    public abstract class_5455.class_6890 method_30611();
}
