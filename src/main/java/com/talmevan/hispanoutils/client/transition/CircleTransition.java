/*
 * Draws a screen transition in which a filled circle of one colour grows or shrinks about a chosen
 * point, with an optional logo drawn over it. onStart resets the logo sizing, parses a comma- or
 * whitespace-separated argument string into timings, colour, direction, centre and logo settings,
 * and then zeroes the tick counter and flags, so it must run before tick or render. tick advances
 * the counter, calls launch once at about a third of the total duration, and marks the transition
 * finished at the end. render turns the counter plus the partial-tick delta into an eased progress
 * value and fills each pixel within the resulting radius.
 */
package com.talmevan.hispanoutils.client.transition;

import com.talmevan.hispanoutils.client.utils.RenderUtils;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

@Environment(EnvType.CLIENT)
public class CircleTransition implements Transition {

    /**
     * With OUT the circle grows from nothing to full cover, holds, then shrinks away; IN inverts
     * progress, so the screen starts covered, clears during the in phase, stays clear during the
     * hold and is covered again by the end.
     */
    @Environment(EnvType.CLIENT)
    public enum Direction {
        IN,
        OUT
    }

    /**
     * Set when tick reaches the total duration or when onEnd is called; once set, render draws
     * nothing.
     */
    private boolean finished = false;

    // Timeline
    private int tick = 0;
    /**
     * Phase lengths in ticks: in, then hold, then out. The defaults give a total of 80 and a
     * launch point of (int)(80 * 0.33) = 26.
     */
    private int inTicks = 40;
    private int holdTicks = 10;
    private int outTicks = 30;

    // Visual
    private int color = 0xFF000000;
    private String args = "";
    private Direction direction = Direction.OUT;

    // Launch behavior
    private boolean midFired = false;

    // Logo state
    private String logoPath = null;
    /**
     * These sizes are overwritten in onStart from RenderUtils.defaultLogoBoundingBox before any
     * arguments are parsed.
     */
    private int logoWidth = 200;
    private int logoHeight = 200;
    private boolean logoLimitW = true;
    private boolean logoLimitH = true;
    private float logoScalePercent = 100f;

    // Center parameters (0 to 1 for X and Y)
    private float centerX = 0.5f; // center horizontal (0 = left, 1 = right)
    private float centerY = 0.5f; // center vertical (0 = top, 1 = bottom)

    @Override
    public String getId() {
        return "circle";
    }

    @Override
    public void onStart(String args) {
        this.args = args == null ? "" : args.trim();
        // A logo path from an earlier start is kept only when the new arguments mention logo=, and
        // parseArgs then replaces it if the value is non-empty.
        if (this.args.isEmpty() || !this.args.toLowerCase().contains("logo=")) {
            this.logoPath = null;
        }
        // Reset logo sizing to the RenderUtils default bounding box before parsing
        int def = RenderUtils.defaultLogoBoundingBox();
        this.logoWidth = def;
        this.logoHeight = def;
        this.logoLimitW = true;
        this.logoLimitH = true;
        this.logoScalePercent = 100f;
        // Parse args to configure timings, color, center and logo
        parseArgs(this.args);
        // Reset after parsing, so a restarted transition begins at tick 0 and can fire launch
        // again.
        this.tick = 0;
        this.finished = false;
        this.midFired = false;
    }

    @Override
    public void tick(int tickCount) {
        // Advance internal time; launch at about a third of the total duration
        this.tick++;
        // Recomputed on every tick from the current durations. With a total of 0 the midpoint is
        // 0, so the first tick both launches and finishes.
        final int midPoint = (int) (totalDuration() * 0.33);
        if (!midFired && this.tick >= midPoint) {
            launch();
            midFired = true;
        }
        // With the defaults this happens at tick 80.
        if (this.tick >= totalDuration()) {
            this.finished = true;
        }
    }

    @Override
    public void render(class_332 context, class_9779 counter) {
        if (finished) return;
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.method_22683() == null) return;

        final int w = mc.method_22683().method_4486();
        final int h = mc.method_22683().method_4502();
        if (w <= 0 || h <= 0) return;

        // The fractional part smooths the animation between ticks, so tick 20 with a delta of 0.5
        // gives 20.5.
        final double tExact = this.tick + RenderUtils.getTickDelta(counter);

        final int inEnd = inTicks;
        final int holdEnd = inTicks + holdTicks;

        // Calculate progress 0 to 1 based on phase
        double progress;
        // In phase example with in=40: tExact 20 gives p 0.5, which eases to 4 * 0.125 = 0.5. A
        // zero-length phase jumps straight to full progress.
        if (tExact <= inEnd) {
            double p = inTicks <= 0 ? 1 : (tExact) / inTicks;
            progress = easeInOutCubic(clamp01(p));
        } else if (tExact <= holdEnd) {
            progress = 1.0;
        } else {
            // Out phase example with the defaults: tExact 65 minus holdEnd 50 gives 15, so p is
            // 0.5 and progress is 1 - 0.5 = 0.5.
            double outT = tExact - holdEnd;
            double p = outTicks <= 0 ? 1 : outT / outTicks;
            progress = 1 - easeInOutCubic(clamp01(p));
        }

        if (direction == Direction.IN) progress = 1 - progress;

        // The fractional centre becomes pixels: 0.5 on a width of 1920 gives 960.
        float centerXPos = w * centerX;
        float centerYPos = h * centerY;
        // 1.2 times the distance to the farthest corner, so at progress 1 the circle covers every
        // corner wherever the centre sits. At 0.5 this is 0.6 of the diagonal: about 1321.7 on
        // 1920x1080.
        double maxRadius = Math.hypot(Math.max(centerXPos, w - centerXPos), Math.max(centerYPos, h - centerYPos)) * 1.2;
        double currentRadius = maxRadius * progress;

        // Fill the circle pixel by pixel within its bounding box
        context.method_51448().pushMatrix();
        
        // The squared radius is truncated to an int, which avoids a square root per pixel in the
        // distance test below.
        int radiusSquared = (int) (currentRadius * currentRadius);
        // The box is clamped to the screen, and the end bounds are exclusive, matching the loop
        // conditions.
        int startX = Math.max(0, (int) (centerXPos - currentRadius));
        int endX = Math.min(w, (int) (centerXPos + currentRadius));
        int startY = Math.max(0, (int) (centerYPos - currentRadius));
        int endY = Math.min(h, (int) (centerYPos + currentRadius));
        
        // Each covered pixel is drawn with its own 1x1 fill call.
        for (int y = startY; y < endY; y++) {
            for (int x = startX; x < endX; x++) {
                double dx = x - centerXPos;
                double dy = y - centerYPos;
                double distSquared = dx * dx + dy * dy;
                if (distSquared <= radiusSquared) {
                    context.method_25294(x, y, x + 1, y + 1, color);
                }
            }
        }
        
        context.method_51448().popMatrix();
        // Render logo if present, at full opacity
        renderLogo(context, counter, w, h);
    }

    /**
     * Width and height fall back to 200 when not positive. The limit flags and scale percent are
     * passed through unchanged.
     */
    private void renderLogo(class_332 context, class_9779 counter, int screenWidth, int screenHeight) {
        if (logoPath == null || logoPath.isEmpty()) return;
        int logoW = logoWidth > 0 ? logoWidth : 200;
        int logoH = logoHeight > 0 ? logoHeight : 200;
        RenderUtils.renderLogo(context, logoPath, logoW, logoH, 1.0f, logoLimitW, logoLimitH, logoScalePercent);
    }

    @Override
    public String getLogoPath() {
        return logoPath;
    }

    @Override
    public int getLogoWidth() {
        return logoWidth;
    }

    @Override
    public int getLogoHeight() {
        return logoHeight;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void onEnd() {
        finished = true;
    }

    /**
     * Negative durations count as zero, although parseArgs already clamps them to at least 0.
     */
    private int totalDuration() {
        return Math.max(0, inTicks) + Math.max(0, holdTicks) + Math.max(0, outTicks);
    }

    private static double clamp01(double v) {
        return v < 0 ? 0 : v > 1 ? 1 : v;
    }

    /**
     * Maps 0 to 0, 0.5 to 0.5 and 1 to 1. Example: 0.25 gives 4 * 0.015625 = 0.0625, and 0.75
     * gives 1 - 0.5^3 / 2 = 0.9375.
     */
    private static double easeInOutCubic(double t) {
        return t < 0.5 ? 4 * t * t * t : 1 - Math.pow(-2 * t + 2, 3) / 2;
    }

    /**
     * Every setting is parsed into a temporary and committed only if at least one token was
     * recognised. Unknown tokens are skipped, and a later duplicate key overrides an earlier one.
     * Example: "in=20, #FF0000 cx=0.25".
     */
    private void parseArgs(String input) {
        if (input == null || input.isBlank()) return;
        // Runs of commas and whitespace count as one separator, so "in=20, out=10" yields two
        // tokens.
        String[] parts = input.trim().split("[,\\s]+");
        int tmpIn = inTicks, tmpHold = holdTicks, tmpOut = outTicks;
        int tmpColor = color;
        Direction tmpDir = direction;
        float tmpCX = centerX, tmpCY = centerY;
        String tmpLogoPath = logoPath; 
        int tmpLogoWidth = logoWidth, tmpLogoHeight = logoHeight; 
        boolean any = false;

        // logo/scale/sizing flags for smart defaults
        boolean hasLogoParam = false;
        boolean explicitLogoW = false;
        boolean explicitLogoH = false;
        boolean explicitLogoSize = false;
        boolean tmpLimitW = true;
        boolean tmpLimitH = true;
        float tmpLogoScale = logoScalePercent;

        for (String part : parts) {
            // Keys are matched on the lowercased token. The color= and logo= values are read from
            // the original token, so their case is preserved.
            String s = part.toLowerCase();
            if (s.startsWith("in=")) {
                Integer v = parseIntSafe(s.substring(3));
                if (v != null) { tmpIn = Math.max(0, v); any = true; }
            } else if (s.startsWith("hold=")) {
                Integer v = parseIntSafe(s.substring(5));
                if (v != null) { tmpHold = Math.max(0, v); any = true; }
            } else if (s.startsWith("out=")) {
                Integer v = parseIntSafe(s.substring(4));
                if (v != null) { tmpOut = Math.max(0, v); any = true; }
            } else if (s.startsWith("color=")) {
                String c = part.substring(6).trim();
                tmpColor = parseColor(c, tmpColor);
                any = true;
            } else if (s.startsWith("#")) {
                tmpColor = parseColor(s, tmpColor);
                any = true;
            } else if (s.startsWith("dir=") || s.startsWith("direction=")) {
                String d = s.contains("=") ? s.substring(s.indexOf("=") + 1).trim().toUpperCase() : "OUT";
                // Any value other than in, in any case, selects OUT.
                tmpDir = d.equals("IN") ? Direction.IN : Direction.OUT;
                any = true;
            } else if (s.startsWith("centerx=") || s.startsWith("cx=")) {
                String val = s.contains("=") ? s.substring(s.indexOf("=") + 1).trim() : "0.5";
                try {
                    float newCX = Float.parseFloat(val);
                    // Clamped to the range 0 to 1, so cx=1.5 becomes 1. Non-numeric values leave
                    // the centre unchanged.
                    tmpCX = Math.max(0, Math.min(1, newCX));
                    any = true;
                } catch (Exception e) {
                    // Ignore
                }
            } else if (s.startsWith("centery=") || s.startsWith("cy=")) {
                String val = s.contains("=") ? s.substring(s.indexOf("=") + 1).trim() : "0.5";
                try {
                    float newCY = Float.parseFloat(val);
                    tmpCY = Math.max(0, Math.min(1, newCY));
                    any = true;
                } catch (Exception e) {
                    // Ignore
                }
            } else if (s.startsWith("logo=")) {
                String logo = part.substring(5).trim();
                // An empty logo= value is ignored and does not count as a logo parameter.
                if (!logo.isEmpty()) { tmpLogoPath = logo; hasLogoParam = true; any = true; }
            } else if (s.startsWith("logowidth=") || s.startsWith("logow=")) {
                // The offsets 10 and 6 are the lengths of the two accepted prefixes. Values below
                // 1 are raised to 1.
                var v = parseIntSafe(s.substring(s.startsWith("logowidth=") ? 10 : 6));
                if (v != null) { tmpLogoWidth = Math.max(1, v); explicitLogoW = true; any = true; }
            } else if (s.startsWith("logoheight=") || s.startsWith("logoh=")) {
                var v = parseIntSafe(s.substring(s.startsWith("logoheight=") ? 11 : 6));
                if (v != null) { tmpLogoHeight = Math.max(1, v); explicitLogoH = true; any = true; }
            } else if (s.startsWith("logosize=")) {
                String size = s.substring(9).trim();
                // logosize=300x150 sets 300 by 150, and a single number such as logosize=128 sets
                // both to 128. Three or more parts fall to the single-number branch, which then
                // fails to parse.
                String[] wh = size.toLowerCase().split("x");
                if (wh.length == 2) {
                    Integer w = parseIntSafe(wh[0]);
                    Integer h = parseIntSafe(wh[1]);
                    if (w != null) { tmpLogoWidth = Math.max(1, w); explicitLogoSize = true; any = true; }
                    if (h != null) { tmpLogoHeight = Math.max(1, h); explicitLogoSize = true; any = true; }
                } else {
                    Integer v = parseIntSafe(size);
                    if (v != null) {
                        int n = Math.max(1, v);
                        tmpLogoWidth = n;
                        tmpLogoHeight = n;
                        explicitLogoSize = true;
                        any = true;
                    }
                }
            } else if (s.startsWith("scale=")) {
                // Zero, negative or unparseable scales are ignored.
                Float scale = parseFloatSafe(s.substring(6));
                if (scale != null && scale > 0) {
                    tmpLogoScale = scale;
                    any = true;
                }
            }
        }

        // Bounding logic for assets
        if (hasLogoParam && !explicitLogoW && !explicitLogoH && !explicitLogoSize) {
            int sq = RenderUtils.defaultLogoBoundingBox();
            tmpLogoWidth = sq;
            tmpLogoHeight = sq;
        }
        // A width given alone limits only the width, and a height given alone limits only the
        // height. Every other case limits both.
        if (explicitLogoSize || (explicitLogoW && explicitLogoH)) {
            tmpLimitW = true;
            tmpLimitH = true;
        } else if (explicitLogoW) {
            tmpLimitW = true;
            tmpLimitH = false;
        } else if (explicitLogoH) {
            tmpLimitW = false;
            tmpLimitH = true;
        } else {
            tmpLimitW = true;
            tmpLimitH = true;
        }
        // When nothing was recognised, all fields keep their values, including the logo sizes
        // reset in onStart.
        if (any) {
            this.inTicks = tmpIn;
            this.holdTicks = tmpHold;
            this.outTicks = tmpOut;
            this.color = tmpColor;
            this.direction = tmpDir;
            this.centerX = tmpCX;
            this.centerY = tmpCY;
            this.logoPath = tmpLogoPath;
            this.logoWidth = tmpLogoWidth;
            this.logoHeight = tmpLogoHeight;
            this.logoLimitW = tmpLimitW;
            this.logoLimitH = tmpLimitH;
            this.logoScalePercent = tmpLogoScale;
        }
    }
}
