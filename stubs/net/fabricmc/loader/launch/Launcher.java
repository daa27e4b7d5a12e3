// Stand-in for the host's launcher (Fabric Loader starting Minecraft), doing the host's part and
// no more: it calls the mod's entrypoints from its fabric.mod.json, starts the integrated server
// and the client with the local player Jugador1, then reads commands from standard input:
//   join NAME | s2c CHANNEL FIRST [SECOND...] | c2s CHANNEL FIRST [SECOND...] | key CODE
//   tick N | shot FILE.png | datagen
package net.fabricmc.loader.launch;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_9129;

public final class Launcher {
    private Launcher() {}

    /** Starts the mod as the loader does, then the integrated server and the client. */
    public static class_310 boot() {
        FabricLoader loader = FabricLoader.getInstance();
        loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        return class_310.start("Jugador1", new File("run"));
    }

    /** Two strings as a server plugin writes them: each a VarInt length and its UTF-8 bytes. */
    public static class_9129 rawStrings(String first, String second) {
        class_9129 buf = new class_9129();
        for (String s : new String[] {first, second}) {
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            buf.method_10804(bytes.length);
            buf.method_52983(bytes);
        }
        return buf;
    }

    public static void main(String[] args) throws Exception {
        class_310 client = boot();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+", 4);
            try {
                switch (words[0]) {
                    case "join" -> client.join(words[1]);
                    case "s2c" -> ClientPlayNetworking.receive(class_2960.method_60655("hispanoutils", words[1]),
                            rawStrings(words[2], words.length > 3 ? words[3] : ""));
                    case "c2s" -> ServerPlayNetworking.receive(client.method_1562().player, class_2960.method_60655("hispanoutils", words[1]),
                            rawStrings(words[2], words.length > 3 ? words[3] : ""));
                    case "key" -> class_304.press(Integer.parseInt(words[1]));
                    case "tick" -> {
                        for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                            client.tick();
                            Thread.sleep(50);
                        }
                    }
                    case "shot" -> {
                        File file = new File(words[1]);
                        if (file.getAbsoluteFile().getParentFile() != null) file.getAbsoluteFile().getParentFile().mkdirs();
                        ImageIO.write(client.renderHud(), "png", file);
                        System.out.println("[launcher] wrote " + file);
                    }
                    case "datagen" -> {
                        FabricDataGenerator generator = new FabricDataGenerator();
                        FabricLoader.getInstance().getEntrypoints("fabric-datagen", DataGeneratorEntrypoint.class)
                                .forEach(entry -> entry.onInitializeDataGenerator(generator));
                        System.out.println("[launcher] datagen created " + generator.packs.size() + " pack(s)");
                    }
                    case "" -> { }
                    default -> System.err.println("[launcher] unknown command: " + line);
                }
            } catch (RuntimeException e) {
                System.err.println("[launcher] " + line + ": " + e);
            }
        }
    }
}
