// Stand-in for Minecraft (the host): NativeImageBackedTexture, a texture made from an image in
// memory; it is uploaded when created and again on method_4524.
package net.minecraft;

import java.util.function.Supplier;

public class class_1043 extends class_1044 {
    private class_1011 image;

    public class_1043(Supplier<String> nameSupplier, class_1011 image) {
        this.image = image;
        method_4524();
    }

    public void method_4524() {
        upload(image);
    }

    public void method_4526(class_1011 image) {
        this.image = image;
    }
}
