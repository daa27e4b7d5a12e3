// Stand-in for Minecraft (the host): Entity, with its name, age in ticks and scoreboard team.
package net.minecraft;

public class class_1297 {
    private final class_2561 name;
    public int field_6012;
    public class_268 team;

    public class_1297(String name) {
        this.name = class_2561.method_43470(name);
    }

    public class_2561 method_5477() {
        return name;
    }

    public class_268 method_5781() {
        return team;
    }

    /** Team colour value; white without a coloured team. A target of the mod's EntityMixin. */
    public int method_22861() {
        Integer value = team == null ? null : team.method_1202().method_532();
        return value != null ? value : 0xFFFFFF;
    }
}
