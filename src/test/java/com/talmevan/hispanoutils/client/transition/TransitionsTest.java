/*
 * Runs each full-screen transition on the client and checks its timing and the pixels of
 * Host.frame(), whose corners are sampled at 959 and 539. Transitions start from the server
 * through TransitionUtils, from TransitionHandler.startTransition with an argument string, or from
 * a tagged text line via read. Arguments come as key=value pairs (in, hold and out in ticks,
 * color, and keys specific to a transition) or as positional values. Colour parsing and the
 * payload codec's size limits are also covered.
 */
package com.talmevan.hispanoutils.client.transition;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talmevan.hispanoutils.Host;
import com.talmevan.hispanoutils.TransitionUtils;
import com.talmevan.hispanoutils.client.HispanoutilsClient;
import com.talmevan.hispanoutils.client.TransitionTest;
import com.talmevan.hispanoutils.networking.TransitionPayload;

import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.class_3222;
import net.minecraft.class_9129;

class TransitionsTest {
    /**
     * Eight ids with logo last; the unknown-keys test takes subList(0, 7), which leaves logo out.
     */
    private static final List<String> IDS = List.of("cube", "example", "circle", "fade", "pixel", "diagonalsweep", "ripple", "logo");
    private static final int LOGO = 0xFFFFCC00;
    private final TransitionHandler handler = HispanoutilsClient.TRANSITION_HANDLER;

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    /**
     * Samples the four corners and one inner point, comparing in hex so that a failure shows
     * readable colours.
     */
    private static void assertCovered(BufferedImage frame, int argb, String id) {
        for (int[] p : new int[][] {{0, 0}, {959, 0}, {0, 539}, {959, 539}, {300, 100}}) {
            assertEquals(Integer.toHexString(argb), Integer.toHexString(frame.getRGB(p[0], p[1])), id + " at " + p[0] + "," + p[1]);
        }
    }

    /** The box {x1, y1, x2, y2} (ends exclusive) of the pixels of that colour. */
    private static int[] bounds(BufferedImage frame, int argb) {
        // The box starts inverted so any match shrinks it; with no match, x2 stays -1.
        int[] box = {Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1};
        for (int y = 0; y < frame.getHeight(); y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                if (frame.getRGB(x, y) == argb) {
                    box = new int[] {Math.min(box[0], x), Math.min(box[1], y), Math.max(box[2], x + 1), Math.max(box[3], y + 1)};
                }
            }
        }
        return box;
    }

    @Test
    void serverApiStartsTheTransitionOnThePlayersClient() {
        TransitionUtils.sendTransitionPacket(Host.player("Jugador1"), "fade", "in=2 hold=4 out=2 color=#00FF00");
        // With in=2 hold=4 out=2, tick 3 falls in the hold, so the whole window is green.
        Host.tick(3);
        assertTrue(handler.isRunning());
        assertCovered(Host.frame(), 0xFF00FF00, "fade");

        List<class_3222> players = Host.client().server.method_3760().method_14571();
        // Each player's sent list is cleared first, so the check sees only the broadcast: every
        // online player gets exactly one identical payload.
        players.forEach(p -> p.sent.clear());
        TransitionUtils.sendTransitionPacketToAll(Host.client().server, "cube", "in=1");
        for (class_3222 player : players) {
            assertEquals(List.of(new TransitionPayload("cube", "in=1")), player.sent);
        }
    }

    @Test
    void eachTransitionCoversTheWindowAtItsHoldAndEndsAfterItsTicks() {
        for (String id : IDS) {
            // in=2 hold=4 out=2 gives 8 ticks in all: at tick 4 the window is covered, at tick 7
            // the transition is still running, and tick 8 ends it with nothing left at the centre.
            handler.startTransition(id, "in=2 hold=4 out=2 color=#3366CC");
            Host.tick(4);
            BufferedImage frame = Host.frame();
            assertCovered(frame, 0xFF3366CC, id);
            if (id.equals("logo")) {
                assertEquals(LOGO, frame.getRGB(480, 270));
            }
            Host.tick(3);
            assertTrue(handler.isRunning(), id);
            Host.tick(1);
            assertFalse(handler.isRunning(), id);
            assertEquals(0, Host.frame().getRGB(480, 270), id);
        }
    }

    @Test
    void fullCoverReachesEveryPixelFromACornerCentreAndWithOnePixelCells() {
        // A circle centred on the corner (0,0) must still reach the opposite corner when fully
        // covering.
        handler.startTransition("circle", "in=2 hold=4 out=2 color=#3366CC cx=0 cy=0");
        Host.tick(4);
        assertCovered(Host.frame(), 0xFF3366CC, "circle");

        handler.startTransition("pixel", "in=2 hold=4 out=2 color=#3366CC size=1");
        Host.tick(4);
        BufferedImage frame = Host.frame();
        // With one-pixel cells every pixel is coloured: the colour's box is the whole window and
        // no pixel stays 0.
        assertArrayEquals(new int[] {0, 0, 960, 540}, bounds(frame, 0xFF3366CC));
        assertEquals(-1, bounds(frame, 0)[2]);
    }

    @Test
    void diagonalSweepFillsColourBandsUpToItsFront() {
        // After 2 of the 4 in-ticks the sweep has reached the top-left but not the bottom-right.
        // By tick 5 it covers both, with the second colour in the far band.
        handler.startTransition("diagonalsweep", "in=4 hold=4 out=4 colors=#FF0000|#0000FF");
        Host.tick(2);
        BufferedImage half = Host.frame();
        assertEquals(0xFFFF0000, half.getRGB(0, 0));
        assertEquals(0, half.getRGB(959, 539));
        Host.tick(3);
        BufferedImage full = Host.frame();
        assertEquals(0xFFFF0000, full.getRGB(0, 0));
        assertEquals(0xFF0000FF, full.getRGB(959, 539));
    }

    @Test
    void positionalArgumentsGiveTheTicksColourAndDirection() {
        for (String id : List.of("example", "diagonalsweep")) {
            // Positional form: in=4 hold=2 out=4, then colour and direction. That gives 10 ticks:
            // running after 9 and stopped after 10. For example with down, the lower sample fills
            // before the upper one.
            handler.startTransition(id, "4 2 4 #3366CC down");
            Host.tick(2);
            if (id.equals("example")) {
                assertEquals(0xFF3366CC, Host.frame().getRGB(480, 500));
                assertEquals(0, Host.frame().getRGB(480, 20));
            }
            Host.tick(7);
            assertTrue(handler.isRunning(), id);
            Host.tick(1);
            assertFalse(handler.isRunning(), id);
        }
    }

    @Test
    void newTransitionReplacesTheRunningOneAndStopStopsIt() {
        handler.startTransition("fade", "in=1 hold=20 out=1 color=#FF0000");
        Host.tick(2);
        // Starting cube while fade runs replaces it, and stopTransition ends it at once with
        // nothing drawn.
        handler.startTransition("cube", "in=1 hold=20 out=1 color=#0000FF");
        Host.tick(2);
        assertCovered(Host.frame(), 0xFF0000FF, "cube");
        TransitionTest.stopTransition();
        assertFalse(TransitionTest.isTransitionRunning());
        assertEquals(0, Host.frame().getRGB(480, 270));
    }

    @Test
    void plainTextLinesStartOnlyTaggedTransitions() {
        // read starts a transition only for lines tagged [transition]; other tags and blank lines
        // return false and start nothing.
        assertFalse(handler.read("[other] fade in=2 hold=2 out=2"));
        assertFalse(handler.read("   "));
        assertFalse(handler.isRunning());
        assertTrue(handler.read("[transition] fade in=2 hold=2 out=2"));
        assertTrue(handler.isRunning());
    }

    @Test
    void logoIsCentredInsideTheMarginWithThePngAspect() {
        handler.startTransition("fade", "in=1 hold=10 out=1 logo=hispano.png logosize=100");
        Host.tick(2);
        // logosize=100 gives a 100x50 box (the PNG's 2:1 aspect) centred on (480, 270): x 430 to
        // 530, y 245 to 295.
        assertArrayEquals(new int[] {430, 245, 530, 295}, bounds(Host.frame(), LOGO));

        handler.startTransition("fade", "in=1 hold=10 out=1 logo=hispano.png scale=1000");
        Host.tick(2);
        // scale=1000 is clamped inside an 8-pixel margin: the width is 960 - 16 = 944 and the
        // height about 944 / 2 = 472, within 4.
        int[] box = bounds(Host.frame(), LOGO);
        assertTrue(box[0] >= 8 && box[1] >= 8 && box[2] <= 952 && box[3] <= 532, java.util.Arrays.toString(box));
        assertEquals(944, box[2] - box[0]);
        assertEquals(472, box[3] - box[1], 4);
    }

    @Test
    void unknownKeysAndBadNumbersKeepTheSettings() {
        for (String id : IDS.subList(0, 7)) {
            handler.startTransition(id, "in=1 hold=1 out=1 color=#00FF00");
            // The second start has an unknown key and a bad number, so the settings in=1 hold=1
            // out=1 are kept: covered at tick 2 and ended after tick 3.
            handler.startTransition(id, "bogus=9 in=x");
            Host.tick(2);
            assertCovered(Host.frame(), 0xFF00FF00, id);
            Host.tick(1);
            assertFalse(handler.isRunning(), id);
        }
    }

    @Test
    void parseColorTakesRgbAndArgbOnly() {
        Transition transition = new FadeTransition();
        // Accepts #RRGGBB with alpha FF, or #AARRGGBB, after trimming and in either case. Anything
        // else, including null, gives the fallback argument 1.
        assertEquals(0xFF3366CC, transition.parseColor("#3366CC", 1));
        assertEquals(0x803366CC, transition.parseColor(" #803366cc ", 1));
        for (String bad : new String[] {"3366CC", "#3366C", "#GG66CC", null}) {
            assertEquals(1, transition.parseColor(bad, 1), bad);
        }
    }

    @Test
    void payloadCodecRefusesOversizedStringsAndBadLengths() {
        TransitionPayload big = new TransitionPayload("fade", "x".repeat(65536));
        // A 65536-character string is refused when encoding, and a buffer whose first written
        // value is 65536 is refused when decoding.
        assertThrows(IllegalArgumentException.class, () -> TransitionPayload.CODEC.encode(new class_9129(), big));
        class_9129 bad = new class_9129().method_10804(65536);
        assertThrows(IllegalArgumentException.class, () -> TransitionPayload.CODEC.decode(bad));
    }
}
