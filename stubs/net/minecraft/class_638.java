// Stand-in for Minecraft (the host): ClientWorld and the players in it.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_638 {
    final List<class_742> players = new CopyOnWriteArrayList<>();

    public List<class_742> method_18456() {
        return players;
    }
}
