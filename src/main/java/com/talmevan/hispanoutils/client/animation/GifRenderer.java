/*
 * Reads a GIF file through ImageIO and composites each frame onto a full-size ARGB canvas,
 * following each frame's disposal code. Each composited canvas is converted to a class_1011 image
 * and handed off for registration under its own identifier. The delays of all frames are summed,
 * so getCurrentFrameIdentifier can map the time elapsed since construction onto a looping frame.
 * prevDisposal and prevRect carry one frame's disposal state into the next processFrame call, so
 * frames must be processed in index order. close unregisters the identifiers and empties both
 * lists.
 */
package com.talmevan.hispanoutils.client.animation;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public class GifRenderer {
    /**
     * frameIdentifiers and frameDelays are parallel: index i in each describes frame i.
     */
    private final List<class_2960> frameIdentifiers = new ArrayList<>();
    private final List<Integer> frameDelays = new ArrayList<>();
    /**
     * Sum of all frame delays; if it is zero or less, getCurrentFrameIdentifier always returns the
     * first frame.
     */
    private int totalDelay = 0;
    private final long animationStart;
    private final String normalizedName;

    /**
     * Disposal code and area of the last drawn frame, which handleDisposal reads before the next
     * frame is drawn; 0 and null mean there is nothing to undo before frame 0.
     */
    private int prevDisposal = 0;
    private Rectangle prevRect = null;

    public GifRenderer(String name, File gifFile) throws IOException {
        // Lowercases and turns every character that an identifier path does not take, spaces and
        // both slash kinds among them, into underscores so the name can be used in a texture
        // identifier path.
        this.normalizedName = name.toLowerCase()
                .replaceAll("[^a-z0-9._-]", "_");
        // The start time is taken before decoding, so time spent loading counts toward the
        // animation's position.
        this.animationStart = System.currentTimeMillis();
        processGifFrames(gifFile.toPath());
    }

    private void processGifFrames(Path gifPath) throws IOException {
        ImageInputStream stream = ImageIO.createImageInputStream(gifPath.toFile());
        try {
            Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("gif");
            if (!readers.hasNext()) throw new IOException("No GIF reader found");

            ImageReader reader = readers.next();
            // Passing false for seekForwardOnly lets the reader go back to earlier frames by index
            // after getNumImages(true) has scanned the whole stream.
            reader.setInput(stream, false);

            int numFrames = reader.getNumImages(true);
            // Both canvases take their size from frame 0: master holds the running composite, and
            // backup holds the snapshot that disposal code 3 restores.
            BufferedImage master = new BufferedImage(reader.getWidth(0), reader.getHeight(0), BufferedImage.TYPE_INT_ARGB);
            BufferedImage backup = new BufferedImage(reader.getWidth(0), reader.getHeight(0), BufferedImage.TYPE_INT_ARGB);
            Graphics2D gMaster = master.createGraphics();
            // A fully transparent background makes clearRect in handleDisposal erase to
            // transparent pixels.
            gMaster.setBackground(new Color(0, 0, 0, 0));

            totalDelay = 0;
            for (int i = 0; i < numFrames; i++) {
                processFrame(reader, i, master, backup, gMaster);
            }

            gMaster.dispose();
            reader.dispose();
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }

    private void processFrame(ImageReader reader, int frameIndex, BufferedImage master, BufferedImage backup, Graphics2D gMaster) throws IOException {
        IIOMetadata meta = reader.getImageMetadata(frameIndex);
        int delay = extractDelay(meta);
        int disposal = extractDisposal(meta);
        Rectangle frameArea = extractFrameArea(meta);

        // The previous frame's disposal must be applied before this frame is drawn, or its
        // leftovers would show through.
        handleDisposal(disposal, master, backup, gMaster);

        BufferedImage frame = reader.read(frameIndex);

        // The frame is drawn at its metadata offset over what earlier frames left, so a partial
        // frame changes only its own rectangle.
        gMaster.drawImage(frame, frameArea.x, frameArea.y, null);

        // The whole canvas is converted, not only the frame, so every texture holds a complete
        // picture.
        class_1011 nativeImg = bufferedImageToNativeImage(master);
        frameDelays.add(delay);
        totalDelay += delay;

        scheduleTextureRegistration(frameIndex, nativeImg);

        // These are stored after drawing, so the next call sees this frame's disposal code and
        // area.
        prevDisposal = disposal;
        prevRect = frameArea;
    }

    private void handleDisposal(int disposal, BufferedImage master, BufferedImage backup, Graphics2D gMaster) {
        // Code 2 clears the previous frame's rectangle to transparent, and code 3 restores the
        // snapshot taken before that frame was drawn; other codes leave the canvas as it is.
        if (prevDisposal == 2 && prevRect != null) {
            gMaster.clearRect(prevRect.x, prevRect.y, prevRect.width, prevRect.height);
        } else if (prevDisposal == 3) {
            gMaster.drawImage(backup, 0, 0, null);
        }

        // For code 3 the canvas is copied before this frame is drawn, so the next call can bring
        // it back.
        if (disposal == 3) {
            Graphics2D gBackup = backup.createGraphics();
            gBackup.drawImage(master, 0, 0, null);
            gBackup.dispose();
        }
    }

    private void scheduleTextureRegistration(int frameIndex, class_1011 nativeImg) {
        // For example, the name "My Gif" is normalized to "my_gif", and frame 2 becomes
        // hispanoutils:my_gif_frame_2.
        class_2960 frameId = class_2960.method_60655("hispanoutils", normalizedName + "_frame_" + frameIndex);
        frameIdentifiers.add(frameId);

        // The identifier is listed at once, while texture creation and registration go through
        // execute.
        class_310.method_1551().execute(() -> {
            class_1043 texture = new class_1043(() -> frameId.toString(), nativeImg);
            class_310.method_1551().method_1531().method_4616(frameId, texture);
        });
    }

    public class_2960 getFirstFrameIdentifier() {
        return frameIdentifiers.isEmpty() ? null : frameIdentifiers.get(0);
    }

    public class_2960 getCurrentFrameIdentifier() {
        if (frameIdentifiers.isEmpty()) return null;
        if (totalDelay <= 0) return frameIdentifiers.get(0);

        // Example: delays 100, 50 and 100 give a total of 250; at 1180 ms elapsed, 1180 % 250 =
        // 180, and the running sums 100 and 150 are not above it but 250 is, so frame 2 is
        // returned.
        long timeInAnim = (System.currentTimeMillis() - animationStart) % totalDelay;
        int acc = 0;
        for (int i = 0; i < frameDelays.size(); i++) {
            acc += frameDelays.get(i);
            if (timeInAnim < acc) return frameIdentifiers.get(i);
        }
        return frameIdentifiers.get(frameIdentifiers.size() - 1);
    }

    /**
     * Each extractor turns the reader's native metadata format into a tree and hands it to the
     * matching GifUtil method.
     */
    private int extractDelay(IIOMetadata metadata) {
        return GifUtil.getDelay(metadata.getAsTree(metadata.getNativeMetadataFormatName()));
    }

    private int extractDisposal(IIOMetadata metadata) {
        return GifUtil.getDisposal(metadata.getAsTree(metadata.getNativeMetadataFormatName()));
    }

    private Rectangle extractFrameArea(IIOMetadata metadata) {
        return GifUtil.getFrameArea(metadata.getAsTree(metadata.getNativeMetadataFormatName()));
    }

    private class_1011 bufferedImageToNativeImage(BufferedImage bufferedImage) {
        int width = bufferedImage.getWidth();
        int height = bufferedImage.getHeight();
        boolean hasAlpha = bufferedImage.getColorModel().hasAlpha();
        class_1011 nativeImage = new class_1011(width, height, hasAlpha);
        // getRGB returns packed ARGB ints in row-major order, so pixel (x, y) is at y * width + x.
        int[] pixels = bufferedImage.getRGB(0, 0, width, height, null, 0, width);

        try {
            // Any exception from finding, opening or invoking setColor leads to the in-memory PNG
            // round trip below.
            Method setColorMethod = class_1011.class.getDeclaredMethod("setColor", int.class, int.class, int.class);
            setColorMethod.setAccessible(true);

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int argb = pixels[y * width + x];
                    setColorMethod.invoke(nativeImage, x, y, argb);
                }
            }
        } catch (Exception e) {
            System.err.println("[HispanoUtils] Error usando reflexión para setColor, intentando método alternativo: " + e.getMessage());
            try {
                // Método alternativo: Escribir la imagen como bytes y luego cargarla
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ImageIO.write(bufferedImage, "PNG", baos);
                ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                // If this also fails, the partly filled image from the constructor is returned;
                // otherwise that image is closed and the decoded one takes its place.
                class_1011 decoded = class_1011.method_4309(bais);
                nativeImage.close();
                nativeImage = decoded;
            } catch (Exception ex) {
                System.err.println("[HispanoUtils] Error alternativo también falló: " + ex.getMessage());
                ex.printStackTrace();
            }
        }
        return nativeImage;
    }

    public void close() {
        class_310 client = class_310.method_1551();
        // Frames are unregistered through method_4615 only when the client and its method_1531
        // result are non-null; both lists are cleared either way.
        if (client != null && client.method_1531() != null) {
            for (class_2960 frameId : frameIdentifiers) {
                client.method_1531().method_4615(frameId);
            }
        }
        frameIdentifiers.clear();
        frameDelays.clear();
    }

    /**
     * The count includes frames whose registration was handed to execute and may still be pending.
     */
    public int getFrameCount() { return frameIdentifiers.size(); }
    public int getWidth() { return 0; }
    public int getHeight() { return 0; }
}
