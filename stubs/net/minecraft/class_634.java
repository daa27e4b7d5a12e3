// Stand-in for Minecraft (the host): ClientPlayNetworkHandler, the client's connection; the tab
// list, and the server player at the other end.
package net.minecraft;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_634 {
    public final class_3222 player;
    final List<class_640> playerList = new CopyOnWriteArrayList<>();

    public class_634(class_3222 player) {
        this.player = player;
    }

    public Collection<class_640> method_2880() {
        return playerList;
    }
}
