// Stand-in for Minecraft (the host): a scoreboard Team with its name, colour and member names.
package net.minecraft;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class class_268 {
    private final String name;
    public class_124 color = class_124.field_1070;
    public final Set<String> players = new CopyOnWriteArraySet<>();

    public class_268(String name) {
        this.name = name;
    }

    public String method_1197() {
        return name;
    }

    public class_124 method_1202() {
        return color;
    }

    public Collection<String> method_1204() {
        return players;
    }
}
