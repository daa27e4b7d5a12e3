/*
 * Runs a timed fade where a background color with a logo on top rises to full opacity over the in
 * phase, holds, then fades out over the out phase. onStart resets every setting to its default and
 * then applies the comma- or space-separated key=value arguments. tick advances an integer
 * counter, fires launch() once at about a third of the total duration, and marks the transition
 * finished at the end. render turns that counter into an eased alpha shared by the fill and the
 * logo, and onEnd cuts the sequence short through the same finished flag.
 */
package com.talmevan.hispanoutils.client.transition;

import com.talmevan.hispanoutils.client.utils.RenderUtils;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * LogoTransition
 *
 * Fades a solid background in and out, drawing a logo on top of it.
 */
@Environment(EnvType.CLIENT)
public class LogoTransition implements Transition {
    /**
     * Set by tick at the end of the timeline or by onEnd; once true, render draws nothing.
     */
    private boolean finished = false;
    private int tick = 0;

    /**
     * Phase lengths in ticks, clamped by parseArgs to zero or more; the defaults 25 + 40 + 25 make
     * the whole fade last 90 ticks.
     */
    private int inTicks = 25;
    private int holdTicks = 40;
    private int outTicks = 25;
    /**
     * Only the low 24 bits are drawn; render replaces the alpha byte with the current fade alpha.
     */
    private int bgColor = 0xFF000000;

    /**
     * Keeps launch() to a single call per start.
     */
    private boolean midFired = false;

    // Parsed config
    private String logoPath = "hispano.png";
    private int logoWidth = 200;
    private int logoHeight = 200;
    private boolean logoLimitW = true;
    private boolean logoLimitH = true;
    private float logoScalePercent = 100f;

    @Override
    public String getId() {
        return "logo";
    }

    @Override
    public void onStart(String args) {
        tick = 0;
        finished = false;
        midFired = false;

        inTicks = 25;
        holdTicks = 40;
        outTicks = 25;
        bgColor = 0xFF000000;
        logoPath = "hispano.png";
        logoScalePercent = 100f;

        // Both axes start at the shared default box size, and parseArgs may overwrite either one.
        int def = RenderUtils.defaultLogoBoundingBox();
        logoWidth = def;
        logoHeight = def;
        logoLimitW = true;
        logoLimitH = true;

        parseArgs(args);
    }

    @Override
    public void tick(int tickCount) {
        tick++;

        // With the default 90 ticks the midpoint is (int) 29.7 = 29, so launch() runs on the 29th
        // tick; with a zero total the midpoint is 0 and it runs on the first tick.
        int midPoint = (int) (totalDuration() * 0.33);
        if (!midFired && tick >= midPoint) {
            launch();
            midFired = true;
        }

        if (tick >= totalDuration()) {
            finished = true;
        }
    }

    @Override
    public void render(class_332 context, class_9779 counter) {
        if (finished) return;

        class_310 mc = class_310.method_1551();
        if (mc == null || mc.method_22683() == null) return;

        int w = mc.method_22683().method_4486();
        int h = mc.method_22683().method_4502();
        if (w <= 0 || h <= 0) return;

        // Adds the tick delta from RenderUtils to the whole count so the fade can move between
        // ticks.
        double tExact = tick + RenderUtils.getTickDelta(counter);
        final int inEnd = inTicks;
        final int holdEnd = inTicks + holdTicks;

        double alpha;
        if (tExact <= inEnd) {
            // A zero-length phase jumps straight to its end value instead of dividing by zero. At
            // tExact 12.5 with inTicks 25, p is 0.5 and the ease also gives 0.5.
            double p = inTicks <= 0 ? 1.0 : (tExact / inTicks);
            alpha = easeInOutCubic(clamp01(p));
        } else if (tExact <= holdEnd) {
            alpha = 1.0;
        } else {
            double outT = (tExact - holdEnd);
            double p = outTicks <= 0 ? 1.0 : (outT / outTicks);
            alpha = 1.0 - easeInOutCubic(clamp01(p));
        }

        // Background fill
        int a = (int) (alpha * 255.0) & 0xFF;
        // The alpha byte comes from the fade and the RGB from bgColor; alpha 0.5 gives a = 127, so
        // the default black becomes 0x7F000000.
        int colorWithAlpha = (a << 24) | (bgColor & 0xFFFFFF);
        context.method_51448().pushMatrix();
        context.method_25294(0, 0, w, h, colorWithAlpha);
        context.method_51448().popMatrix();

        // Draw logo (if any)
        if (logoPath != null && !logoPath.isEmpty()) {
            // Non-positive sizes fall back to 200, and the same alpha fades the logo together with
            // the background.
            int logoW = (logoWidth > 0) ? logoWidth : 200;
            int logoH = (logoHeight > 0) ? logoHeight : 200;

            RenderUtils.renderLogo(context,logoPath, logoW, logoH, (float) alpha, logoLimitW, logoLimitH, logoScalePercent);
        }
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void onEnd() {
        finished = true;
    }

    @Override public String getLogoPath() { return logoPath; }
    @Override public int getLogoWidth() { return logoWidth; }
    @Override public int getLogoHeight() { return logoHeight; }
    @Override public float getLogoScalePercent() { return logoScalePercent; }

    private int totalDuration() {
        // Negative phases count as zero, so the total is never negative.
        return Math.max(0, inTicks) + Math.max(0, holdTicks) + Math.max(0, outTicks);
    }

    private static double clamp01(double v) { return v < 0 ? 0 : (v > 1 ? 1 : v); }

    private static double easeInOutCubic(double t) {
        // Cubic ease that is slow at both ends; both branches meet at 0.5 when t is 0.5.
        return t < 0.5 ? 4 * t * t * t : 1 - Math.pow(-2 * t + 2, 3) / 2;
    }

    private void parseArgs(String args) {
        if (args == null || args.isBlank()) return;
        // Tokens are split on commas and whitespace and matched case-insensitively. The logo= and
        // color= values are cut from the original token so their case is kept, while the # form
        // uses the lowercased token. Unknown tokens and values the safe parsers return as null
        // leave the current setting unchanged.
        String[] parts = args.trim().split("[,\\s]+");
        for (String p : parts) {
            String s = p.toLowerCase();
            if (s.startsWith("in=")) {
                Integer v = parseIntSafe(s.substring(3));
                if (v != null) inTicks = Math.max(0, v);
            } else if (s.startsWith("hold=")) {
                Integer v = parseIntSafe(s.substring(5));
                if (v != null) holdTicks = Math.max(0, v);
            } else if (s.startsWith("out=")) {
                Integer v = parseIntSafe(s.substring(4));
                if (v != null) outTicks = Math.max(0, v);
            } else if (s.startsWith("color=")) {
                String c = p.substring(6).trim();
                bgColor = parseColor(c, bgColor);
            } else if (s.startsWith("#")) {
                bgColor = parseColor(s, bgColor);
            } else if (s.startsWith("logo=")) {
                String logo = p.substring(5).trim();
                if (!logo.isEmpty()) logoPath = logo;
            } else if (s.startsWith("logowidth=") || s.startsWith("logow=")) {
                Integer v = parseIntSafe(s.substring(s.startsWith("logowidth=") ? 10 : 6));
                // Widths and heights are kept at 1 or more.
                if (v != null) { logoWidth = Math.max(1, v); logoLimitW = true; }
            } else if (s.startsWith("logoheight=") || s.startsWith("logoh=")) {
                Integer v = parseIntSafe(s.substring(s.startsWith("logoheight=") ? 11 : 6));
                if (v != null) { logoHeight = Math.max(1, v); logoLimitH = true; }
            } else if (s.startsWith("scale=")) {
                Float f = parseFloatSafe(s.substring(6));
                // Scale must be positive; zero or negative values are ignored.
                if (f != null && f > 0f) logoScalePercent = f;
            }
        }
    }
}
