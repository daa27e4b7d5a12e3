/*
 * Drives the client's animation system by sending AnimationPayload packets from the server through
 * Host, then checks the AnimationManager state and pixels of the rendered HUD frame. GIF fixtures
 * are written at run time with ImageIO into a JUnit temp directory. Their per-frame delay,
 * disposal and offset are set in the native GIF metadata, and they are read back both by a create
 * packet and directly through GifUtil. setUp resets Host so each test starts with no animations.
 * Timing checks use real sleeps followed by a tick, because frames advance with elapsed wall-clock
 * time.
 */
package com.talmevan.hispanoutils.client.animation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talmevan.hispanoutils.Host;
import com.talmevan.hispanoutils.client.AnimationTest;
import com.talmevan.hispanoutils.networking.AnimationPayload;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Node;

import net.minecraft.class_2960;

class AnimationsTest {
    /**
     * The index is the GIF disposal code 0 to 3, in the same order as GifUtil's list, so a code
     * written here is read back as the same number.
     */
    private static final String[] DISPOSALS = {"none", "doNotDispose", "restoreToBackgroundColor", "restoreToPrevious"};
    /**
     * The singleton is shared with the running client, so its contents outlive a test unless
     * Host.reset clears them.
     */
    private final AnimationManager manager = AnimationManager.INSTANCE;

    @TempDir
    Path dir;

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    /** The server sends an animation payload; the client handles it on its next tick. */
    private static void packet(String type, String parameters) {
        Host.send(new AnimationPayload(type, parameters));
        Host.tick(1);
    }

    /**
     * TYPE_INT_RGB has no alpha, so every pixel gets exactly rgb and reads back opaque.
     */
    private static BufferedImage filled(int width, int height, int rgb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        return image;
    }

    /**
     * Returns the named child of the metadata tree, or appends a new empty one, so writeGif can
     * set attributes whether or not the default metadata already had that node.
     */
    private static IIOMetadataNode child(IIOMetadataNode root, String name) {
        for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeName().equals(name)) return (IIOMetadataNode) node;
        }
        IIOMetadataNode node = new IIOMetadataNode(name);
        root.appendChild(node);
        return node;
    }

    /** Each frame: {width, height, left, top, rgb, delay in hundredths, disposal code}. */
    private static Path writeGif(Path file, int[]... frames) throws Exception {
        // Uses the first GIF writer that ImageIO offers; prepareWriteSequence(null) writes no
        // stream metadata, and each writeToSequence call adds one frame of a multi-frame GIF.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file.toFile())) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (int[] f : frames) {
                BufferedImage image = filled(f[0], f[1], f[4]);
                ImageWriteParam param = writer.getDefaultWriteParam();
                // Each frame gets default metadata built for its own image type; its native tree
                // is edited and then applied back with setFromTree, so the edits reach meta before
                // the frame is written.
                IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), param);
                IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(meta.getNativeMetadataFormatName());
                IIOMetadataNode control = child(root, "GraphicControlExtension");
                control.setAttribute("disposalMethod", DISPOSALS[f[6]]);
                // The delay is in hundredths of a second, so a value of 100 here reads back from
                // GifUtil.getDelay as 1000 ms.
                control.setAttribute("delayTime", String.valueOf(f[5]));
                control.setAttribute("userInputFlag", "FALSE");
                control.setAttribute("transparentColorFlag", "FALSE");
                control.setAttribute("transparentColorIndex", "0");
                // Only the position is set; width and height keep the writer's values for the
                // image, which gifUtilReadsDelayDisposalAndArea expects to equal the frame size.
                IIOMetadataNode descriptor = child(root, "ImageDescriptor");
                descriptor.setAttribute("imageLeftPosition", String.valueOf(f[2]));
                descriptor.setAttribute("imageTopPosition", String.valueOf(f[3]));
                meta.setFromTree(meta.getNativeMetadataFormatName(), root);
                writer.writeToSequence(new IIOImage(image, null, meta), param);
            }
            writer.endWriteSequence();
        }
        return file;
    }

    @Test
    void createMakesEachKindOfAnimation() throws Exception {
        // A folder-based multiimage animation loads each frame under galletita, which is three in
        // the pack; pixel (100, 60) shows the first frame's colour.
        packet("create", "id=folder type=multiimage path=galletita x=10 y=10 width=64 height=64");
        assertEquals(3, manager.getAnimation("folder").getFrameCount());
        assertEquals(0xFFCC3333, Host.frame().getRGB(100, 60));

        packet("create", "id=list type=multiimage images=textures/galletita/muerte_000.png,textures/galletita/muerte_002.png");
        assertEquals(2, manager.getAnimation("list").getFrameCount());

        // The sheet is 64x32 with two 32x32 cells in different colours, so 32x32 frames give
        // (64/32) × (32/32) = 2 frames.
        BufferedImage sheet = filled(64, 32, 0x112233);
        sheet.createGraphics().drawImage(filled(32, 32, 0x445566), 32, 0, null);
        ImageIO.write(sheet, "png", dir.resolve("sheet.png").toFile());
        packet("create", "id=sheet type=spritesheet path=" + dir.resolve("sheet.png") + " frameWidth=32 frameHeight=32");
        assertEquals(2, manager.getAnimation("sheet").getFrameCount());

        // Two 16x16 frames with disposal 1: red for 100 hundredths (1000 ms), then blue for 200.
        // After one tick the centre is red; after 1100 ms, past the first delay, it is blue.
        Path gif = writeGif(dir.resolve("anim.gif"), new int[] {16, 16, 0, 0, 0xFF0000, 100, 1}, new int[] {16, 16, 0, 0, 0x0000FF, 200, 1});
        packet("create", "id=gif type=gif path=" + gif + " x=50 y=50 width=40 height=40");
        GifRenderer renderer = manager.getGifRenderer("gif");
        assertEquals(2, renderer.getFrameCount());
        Host.tick(1);
        assertEquals(0xFFFF0000, Host.frame().getRGB(480, 270));
        Host.sleep(1100);
        assertEquals(0xFF0000FF, Host.frame().getRGB(480, 270));
        // An id with a non-ASCII letter and parentheses still works as a manager key.
        packet("create", "id=Año(1) type=gif path=" + gif);
        assertEquals(2, manager.getGifRenderer("Año(1)").getFrameCount());

        int count = manager.getActiveAnimationCount();
        // A create with no id and a gif with no path both add nothing, so the active count stays
        // unchanged.
        packet("create", "type=multiimage path=galletita");
        packet("create", "id=nopath type=gif");
        assertEquals(count, manager.getActiveAnimationCount());
    }

    @Test
    void controlPacketsDriveTheAnimation() {
        // At fps=10 each frame lasts 100 ms.
        packet("create", "id=a type=multiimage path=galletita fps=10");
        Animation a = manager.getAnimation("a");
        packet("update", "id=a x=50 y=50 width=100 height=100 zIndex=3");
        // The getters report 430 and 220 for x=50 and y=50, so the stored position is derived from
        // the packet values, while width and zIndex come back as sent.
        assertEquals(List.of(430, 220, 100, 3), List.of(a.getX(), a.getY(), a.getWidth(), a.getZIndex()));

        packet("pause", "id=a");
        // At 10 fps, 250 ms would be two frames, but a paused animation stays on frame 0.
        Host.sleep(250);
        Host.tick(1);
        assertEquals(0, a.getCurrentFrame());
        packet("play", "id=a");
        // Play does not catch up on time spent paused: right after it the frame is still 0.
        assertEquals(0, a.getCurrentFrame());
        Host.sleep(150);
        Host.tick(1);
        assertNotEquals(0, a.getCurrentFrame());
        packet("stop", "id=a");
        // Stop returns to frame 0 and holds it while time passes.
        Host.sleep(150);
        Host.tick(1);
        assertEquals(0, a.getCurrentFrame());

        packet("play", "id=a");
        Host.sleep(150);
        Host.tick(1);
        assertNotEquals(0, a.getCurrentFrame());
        Host.sleep(150);
        // Reset goes back to frame 0 even while playing, here about 150 ms after the last tick.
        packet("reset", "id=a");
        assertEquals(0, a.getCurrentFrame());

        packet("remove", "id=a");
        assertNull(manager.getAnimation("a"));

        // At fps=20 a frame lasts 50 ms, so three frames take 150 ms. After 200 ms the non-looping
        // animation has finished and is removed, and only the looping one remains.
        packet("create", "id=once type=multiimage path=galletita fps=20 loop=false");
        packet("create", "id=loop type=multiimage path=galletita fps=20");
        Host.sleep(200);
        Host.tick(1);
        assertNull(manager.getAnimation("once"));
        assertEquals(1, manager.getActiveAnimationCount());
        packet("clear", "");
        assertEquals(0, manager.getActiveAnimationCount());
    }

    @Test
    void galletitaHelperPlaysThePacksFrames() {
        AnimationTest.testGalletitaAnimation();
        Animation anim = AnimationTest.getAnimation("test_galletita");
        assertEquals(3, anim.getFrameCount());
        Host.tick(1);
        // The helper's test_galletita animation draws the pack's first frame colour at (150, 150).
        assertEquals(0xFFCC3333, Host.frame().getRGB(150, 150));
        Host.sleep(150);
        Host.tick(1);
        assertNotEquals(0, anim.getCurrentFrame());
    }

    @Test
    void tickSkipsFramesAfterAGapWrapsWhenLoopingAndHoldsTheLastOtherwise() {
        // Only the number of frames matters to tick, so three copies of one id are enough.
        List<class_2960> frames = Collections.nCopies(3, class_2960.method_60655("hispanoutils", "f"));
        Animation looping = new Animation("l", frames, 8, 8, 10, true);
        // With 100 ms per frame (10 per second), the first tick at 1000 sets the time base. At
        // 1250, 250 ms gives two whole frames, so frame 2. At 1450, 450 ms gives four frames, and
        // 4 mod 3 = 1.
        looping.tick(1000);
        looping.tick(1250);
        assertEquals(2, looping.getCurrentFrame());
        looping.tick(1450);
        assertEquals(1, looping.getCurrentFrame());

        Animation once = new Animation("o", frames, 8, 8, 10, false);
        once.tick(1000);
        // 500 ms would pass five frames; without looping the animation holds the last index, 2,
        // and reports finished.
        once.tick(1500);
        assertEquals(2, once.getCurrentFrame());
        assertTrue(once.isFinished());
    }

    @Test
    void gifUtilReadsDelayDisposalAndArea() throws Exception {
        // Frames are a 16x16 frame at the origin (delay 5, disposal 0), an 8x8 frame at (4,4)
        // (delay 7, disposal 2) and an 8x8 frame at (2,0) (delay 9, disposal 3). The expected
        // delays are those values times 10.
        Path gif = writeGif(dir.resolve("dispose.gif"), new int[] {16, 16, 0, 0, 0xFF0000, 5, 0},
                new int[] {8, 8, 4, 4, 0x00FF00, 7, 2}, new int[] {8, 8, 2, 0, 0x0000FF, 9, 3});
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(gif.toFile()));
        int[][] expected = {{50, 0}, {70, 2}, {90, 3}};
        Rectangle[] areas = {new Rectangle(0, 0, 16, 16), new Rectangle(4, 4, 8, 8), new Rectangle(2, 0, 8, 8)};
        for (int i = 0; i < 3; i++) {
            IIOMetadata meta = reader.getImageMetadata(i);
            // GifUtil takes the root of each frame's native metadata tree as read by the GIF
            // reader.
            Node root = meta.getAsTree(meta.getNativeMetadataFormatName());
            assertEquals(expected[i][0], GifUtil.getDelay(root));
            assertEquals(expected[i][1], GifUtil.getDisposal(root));
            assertEquals(areas[i], GifUtil.getFrameArea(root));
        }
    }
}
