// Stand-in for Minecraft (the host): Formatting; a colour entry has an RGB value, a format code
// such as RESET has none.
package net.minecraft;

public enum class_124 {
    field_1062(0x00AAAA),
    field_1070(null);

    private final Integer colorValue;

    class_124(Integer colorValue) {
        this.colorValue = colorValue;
    }

    public Integer method_532() {
        return colorValue;
    }
}
