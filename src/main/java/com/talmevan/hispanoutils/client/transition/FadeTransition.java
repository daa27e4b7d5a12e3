/*
 * Runs a timed full-screen colour fade. onStart resets state and parses named arguments, and tick
 * counts up, calls launch() once at a third of the duration and marks the end. render fills the
 * window with the colour at an eased alpha that rises over inTicks, stays at 1 over holdTicks and
 * falls over outTicks, and draws an optional logo with the same alpha. Arguments are read only as
 * keys or '#' colours, and the colour is kept as a packed ARGB int.
 */
package com.talmevan.hispanoutils.client.transition;

import com.talmevan.hispanoutils.client.utils.RenderUtils;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

@Environment(EnvType.CLIENT)
public class FadeTransition implements Transition {
    private boolean finished = false;
    private int tick = 0;

    /**
     * The defaults total 70 ticks, so launch() fires at (int)23.1 = 23 and the fade ends on the
     * 70th tick() call.
     */
    private int inTicks = 30; // fade-in
    private int holdTicks = 10; // hold full opacity
    private int outTicks = 30; // fade-out
    /**
     * Only the RGB bits are used when drawing; render replaces the top byte with the computed
     * alpha.
     */
    private int color = 0xFF000000; // ARGB, default black
    private String args = "";
    private boolean midFired = false;

    // Logo (null por defecto)
    private String logoPath = null;
    private int logoWidth = 200;
    private int logoHeight = 200;
    private boolean logoLimitW = true;
    private boolean logoLimitH = true;
    private float logoScalePercent = 100.0f;

    @Override
    public String getId() { return "fade"; }

    @Override
    public void onStart(String args) {
        this.args = args == null ? "" : args.trim();
        // Clears the previous logo unless args contain logo=; sizes, limits and scale reset below
        // before parsing.
        if (this.args.isEmpty() || !this.args.toLowerCase().contains("logo=")) {
            logoPath = null;
        }
        int def = RenderUtils.defaultLogoBoundingBox();
        logoWidth = def;
        logoHeight = def;
        logoLimitW = true;
        logoLimitH = true;
        logoScalePercent = 100.0f;
        parseArgs(this.args);
        tick = 0;
        finished = false;
        midFired = false;
    }

    @Override
    public void tick(int tickCount) {
        tick++;
        int midPoint = (int)(totalDuration() * 0.33); // fixed at 33% of total duration
        if (!midFired && tick >= midPoint) {
            launch();
            midFired = true;
        }
        // tick is incremented first, so finished flips on the call where tick equals the total,
        // and render then draws nothing.
        if (tick >= totalDuration()) finished = true;
    }

    @Override
    public void render(class_332 context, class_9779 counter) {
        if (finished) return;

        class_310 mc = class_310.method_1551();
        if (mc == null || mc.method_22683() == null) return;

        int w = mc.method_22683().method_4486();
        int h = mc.method_22683().method_4502();
        // A zero-sized window has nothing to fill, so drawing is skipped.
        if (w <= 0 || h <= 0) return;

        // The partial-tick delta gives a smooth fade between ticks.
        double tExact = tick + RenderUtils.getTickDelta(counter);
        int inEnd = inTicks;                 // en alpha <1
        int holdEnd = inTicks + holdTicks;   // alpha=1
        // outEnd == totalDuration

        double alpha;
        // Example with in=30: at tExact=7.5, p=0.25 and alpha = 4·0.25³ = 0.0625; a zero-length
        // phase jumps to p=1.
        if (tExact <= inEnd) {
            double p = (inTicks <= 0) ? 1.0 : (tExact / inTicks);
            alpha = easeInOutCubic(clamp01(p));
        } else if (tExact <= holdEnd) {
            alpha = 1.0;
        } else {
            double outT = tExact - holdEnd;
            double p = (outTicks <= 0) ? 1.0 : (outT / outTicks);
            alpha = 1.0 - easeInOutCubic(clamp01(p));
        }

        // Example: alpha 0.5 gives (int)127.5 = 127 = 0x7F, so black becomes 0x7F000000; the &
        // 0xFF keeps the value to one byte.
        int alphaByte = ((int)(alpha * 255.0)) & 0xFF;
        int colorWithAlpha = (color & 0x00FFFFFF) | (alphaByte << 24);
        context.method_51448().pushMatrix();
        // Covers the whole window from (0,0) to (w,h).
        context.method_25294(0, 0, w, h, colorWithAlpha);
        context.method_51448().popMatrix();

        // Render logo con alpha suave para fade-in/out
        renderLogo(context, counter, w, h, alpha);
    }

    private void renderLogo(class_332 context, class_9779 counter, int screenWidth, int screenHeight, double alpha) {
        if (logoPath == null || logoPath.isEmpty()) return;
        int logoW = logoWidth > 0 ? logoWidth : 200;
        int logoH = logoHeight > 0 ? logoHeight : 200;
        // The logo uses the fade alpha so it appears and disappears with the overlay; non-positive
        // sizes fall back to 200.
        RenderUtils.renderLogo(context, logoPath, logoW, logoH, (float)alpha, logoLimitW, logoLimitH, logoScalePercent);
    }

    // Logo accessors
    @Override
    public String getLogoPath() { return logoPath; }
    @Override
    public int getLogoWidth() { return logoWidth; }
    @Override
    public int getLogoHeight() { return logoHeight; }
    @Override
    public float getLogoScalePercent() { return logoScalePercent; }

    @Override
    public boolean isFinished() { return finished; }

    @Override
    public void onEnd() { finished = true; }

    private int totalDuration() { return Math.max(0, inTicks) + Math.max(0, holdTicks) + Math.max(0, outTicks); }
    private static double clamp01(double v) { return v < 0 ? 0 : (v > 1 ? 1 : v); }

    private static double easeInOutCubic(double t) {
        return t < 0.5 ? 4 * t * t * t : 1 - Math.pow(-2 * t + 2, 3) / 2;
    }

    /**
     * Reads comma- or whitespace-separated key=value tokens and bare '#' colours into staged tmp
     * values, then commits them together only if at least one token was accepted; input with no
     * recognised token leaves every field as onStart set it. Each token is lowercased for
     * matching, but color= and logo= take their value from the original token, so their case is
     * kept. Example: "in=10 out=15 #FF0000" gives in=10, hold unchanged, out=15 and a colour from
     * parseColor.
     */
    private void parseArgs(String input) {
        if (input == null || input.isBlank()) return;
        String[] parts = input.trim().split("[,\\s]+");
        int tmpIn = inTicks;
        int tmpHold = holdTicks;
        int tmpOut = outTicks;
        int tmpColor = color;
        String tmpLogoPath = logoPath;
        int tmpLogoWidth = logoWidth;
        int tmpLogoHeight = logoHeight;
        boolean any = false;
        boolean hasLogoParam = false;
        boolean explicitLogoW = false;
        boolean explicitLogoH = false;
        boolean explicitLogoSize = false;
        boolean tmpLimitW = true;
        boolean tmpLimitH = true;
        float tmpLogoScale = logoScalePercent;
        for (String p : parts) {
            String s = p.toLowerCase();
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
                String c = p.substring(6).trim();
                tmpColor = parseColor(c, tmpColor);
                any = true;
            } else if (s.startsWith("#")) {
                // A bare token starting with '#' goes to parseColor, which gets the currently
                // staged colour as its second argument.
                tmpColor = parseColor(s, tmpColor);
                any = true;
            } else if (s.startsWith("logo=")) {
                String logo = p.substring(5).trim();
                if (!logo.isEmpty()) {
                    tmpLogoPath = logo;
                    hasLogoParam = true;
                    any = true;
                }
            } else if (s.startsWith("logowidth=") || s.startsWith("logow=")) {
                Integer v = parseIntSafe(s.substring(s.startsWith("logowidth=") ? 10 : 6));
                if (v != null) {
                    tmpLogoWidth = Math.max(1, v);
                    explicitLogoW = true;
                    any = true;
                }
            } else if (s.startsWith("logoheight=") || s.startsWith("logoh=")) {
                Integer v = parseIntSafe(s.substring(s.startsWith("logoheight=") ? 11 : 6));
                if (v != null) {
                    tmpLogoHeight = Math.max(1, v);
                    explicitLogoH = true;
                    any = true;
                }
            } else if (s.startsWith("logosize=")) {
                String size = s.substring(9).trim();
                // A value like 300x150 sets each side; a single number sets both for a square box;
                // sizes below 1 become 1.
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
                        tmpLogoWidth = n; tmpLogoHeight = n; explicitLogoSize = true; any = true;
                    }
                }
            } else if (s.startsWith("scale=")) {
                Float f = parseFloatSafe(s.substring(6));
                if (f != null && f > 0f) { tmpLogoScale = f; any = true; }
            }
        }
        // A logo with no size key gets the default square box from
        // RenderUtils.defaultLogoBoundingBox().
        if (hasLogoParam && !explicitLogoW && !explicitLogoH && !explicitLogoSize) {
            int sq = RenderUtils.defaultLogoBoundingBox();
            tmpLogoWidth = sq;
            tmpLogoHeight = sq;
        }
        // Limits follow which sizes were given: logosize or both sides limit both, one side alone
        // limits only that side, and none limits both.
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
        // Committing together means every accepted key applies even when other tokens were not
        // understood, and no field changes partway through the loop.
        if (any) {
            inTicks = tmpIn;
            holdTicks = tmpHold;
            outTicks = tmpOut;
            color = tmpColor;
            logoPath = tmpLogoPath;
            logoWidth = tmpLogoWidth;
            logoHeight = tmpLogoHeight;
            logoLimitW = tmpLimitW;
            logoLimitH = tmpLimitH;
            logoScalePercent = tmpLogoScale;
        }
    }
}
