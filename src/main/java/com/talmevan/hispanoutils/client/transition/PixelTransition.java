/*
 * Covers the screen with square cells of one color that appear in a scattered fixed order while
 * the transition comes in, stay full during the hold, and disappear in reverse order on the way
 * out, with an optional logo drawn on top at full opacity. onStart trims the arguments, sets the
 * logo box defaults and passes the rest to parseArgs, which stages every value and commits them
 * together only if at least one token was recognized. tick moves an integer counter, fires
 * launch() once at about a third of the run and sets finished at the end. render reads that
 * counter plus the tick delta to decide how many cells to draw.
 */
package com.talmevan.hispanoutils.client.transition;

import com.talmevan.hispanoutils.client.utils.RenderUtils;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

@Environment(EnvType.CLIENT)
public class PixelTransition implements Transition {
    /**
     * Set by tick at the end of the timeline or by onEnd; render then draws nothing.
     */
    private boolean finished = false;
    private int tick = 0;
    // timing
    private int inTicks = 40; // aparecimiento
    private int holdTicks = 10;
    private int outTicks = 40; // desaparición
    // appearance
    private int color = 0xFF000000;
    /**
     * Trimmed copy of the last onStart argument, never null after onStart.
     */
    private String args = "";
    // Para lanzar launch() tras un tercio de la animacion
    private boolean midFired = false;
    // Por defecto mantenemos píxeles grandes
    private int pixelSize = 8;
    // Logo config
    private String logoPath = null;
    /**
     * Logo box in pixels, reset to the default box in each onStart; non-positive values are drawn
     * as 200.
     */
    private int logoWidth = 200;
    private int logoHeight = 200;
    private boolean logoLimitW = true;
    private boolean logoLimitH = true;
    private float logoScalePercent = 100f;

    @Override
    public String getId() { return "pixel"; }

    @Override
    public void onStart(String args) {
        this.args = args == null ? "" : args.trim();
        // Without a logo= token the path is cleared, so no logo is drawn by default; when the
        // token is present, parseArgs sets the path.
        if (this.args.isEmpty() || !this.args.toLowerCase().contains("logo=")) {
            logoPath = null; // default: sin logo si no se especifica
        }

        int def = RenderUtils.defaultLogoBoundingBox();
        logoWidth = def;
        logoHeight = def;
        logoLimitW = true;
        logoLimitH = true;

        logoScalePercent = 100f;
        // Parsing runs after the logo defaults because parseArgs starts its staged values from the
        // current fields; the counters are reset afterwards.
        parseArgs(this.args);
        tick = 0;
        finished = false;
        midFired = false;
    }

    @Override
    public void tick(int tickCount) {
        tick++;
        // Same rule as the logo fade: 90 ticks give a midpoint of (int) 29.7 = 29.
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
        // A non-positive cell size would divide by zero in the cell counts below.
        if (w <= 0 || h <= 0 || pixelSize <= 0) return;

        double tExact = tick + RenderUtils.getTickDelta(counter);
        final int inEnd = inTicks;
        final int holdEnd = inTicks + holdTicks;

        double progress;
        if (tExact <= inEnd) {
            // Zero-length phases jump to their end value. The out phase runs the eased curve
            // backwards, so progress falls from 1 to 0 and the last cells added are the first to
            // go.
            double p = inTicks <= 0 ? 1.0 : (tExact / inTicks);
            progress = easeInOutCubic(clamp01(p));
        } else if (tExact <= holdEnd) {
            progress = 1.0;
        } else {
            double outT = (tExact - holdEnd);
            double p = outTicks <= 0 ? 1.0 : (outT / outTicks);
            progress = 1.0 - easeInOutCubic(clamp01(p));
        }

        // Ceiling division lets a partial cell cover the right and bottom edges. At 1920×1080 with
        // 8-pixel cells that gives 240 × 135 = 32,400 cells, and a progress of 0.5 draws the first
        // 16,200 of the scattered order.
        int cols = (w + pixelSize - 1) / pixelSize;
        int rows = (h + pixelSize - 1) / pixelSize;
        int totalPixels = cols * rows;
        int visiblePixels = (int) (totalPixels * progress);

        context.method_51448().pushMatrix();

        for (int i = 0; i < visiblePixels && i < totalPixels; i++) {
            // Multiplying by 7919 and taking the result modulo the cell count scatters cells in a
            // fixed pseudo-random order. That order only visits every cell once when totalPixels
            // shares no factor with 7919; otherwise some cells repeat and others never fill. The
            // product is a long, as it passes the int range beyond about 271,000 cells.
            long seed = i * 7919L;
            int pixelIndex = Math.floorMod(seed, totalPixels);
            int col = pixelIndex % cols;
            int row = pixelIndex / cols;
            int x = col * pixelSize;
            int y = row * pixelSize;

            // Cells in the last column or row are trimmed to the screen edge; at a width of 1925
            // the last column starts at x 1920 and is 5 pixels wide.
            int sizeX = Math.min(pixelSize, w - x);
            int sizeY = Math.min(pixelSize, h - y);
            if (sizeX > 0 && sizeY > 0) {
                context.method_25294(x, y, x + sizeX, y + sizeY, color);
            }
        }

        context.method_51448().popMatrix();
        // Draw logo independently with explicit W/H
        // and optional per-axis limiting/scale controls.
        renderLogo(context, counter, w, h);
    }

    private void renderLogo(class_332 context, class_9779 counter, int screenWidth, int screenHeight) {
        if (logoPath == null || logoPath.isEmpty()) return;
        // Use logoWidth/logoHeight; fall back to 200 when not positive
        int logoW = (logoWidth > 0) ? logoWidth : 200;
        int logoH = (logoHeight > 0) ? logoHeight : 200;

        // Always drawn with alpha 1, so the logo does not fade with the cells in any phase.
        RenderUtils.renderLogo(context,logoPath, logoW, logoH, 1f, logoLimitW, logoLimitH, logoScalePercent);
    }

    @Override public String getLogoPath() { return logoPath; }
    @Override public int getLogoWidth() { return logoWidth; }
    @Override public int getLogoHeight() { return logoHeight; }
    @Override public float getLogoScalePercent() { return logoScalePercent; }

    @Override public boolean isFinished() { return finished; }
    @Override public void onEnd() { finished = true; }

    private int totalDuration() {
        // Negative phases add nothing, so the total is never negative.
        return Math.max(0, inTicks) + Math.max(0, holdTicks) + Math.max(0, outTicks);
    }

    private static double clamp01(double v) { return v < 0 ? 0 : (v > 1 ? 1 : v); }
    /**
     * Cubic ease from 0 to 1, flat at both ends and exactly 0.5 at the middle.
     */
    private static double easeInOutCubic(double t) { return t < 0.5 ? 4 * t * t * t : 1 - Math.pow(-2 * t + 2, 3) / 2; }

    private void parseArgs(String args) {
        if (args == null || args.isBlank()) return;
        String[] parts = args.trim().split("[,\\s]+");
        // stage into temps so we can normalize defaults within parse
        int tmpIn = inTicks, tmpHold = holdTicks, tmpOut = outTicks, tmpColor = color, tmpSize = pixelSize;
        int tmpLogoWidth = logoWidth, tmpLogoHeight = logoHeight; String tmpLogoPath = logoPath; boolean any = false;
        boolean hasLogoParam = false;
        boolean explicitLogoW = false;
        boolean explicitLogoH = false;
        boolean explicitLogoSize = false;
        // The limit flags are recomputed below from the explicit-size flags, never copied from the
        // fields.
        boolean tmpLimitW = true, tmpLimitH = true;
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
                tmpColor = parseColor(c, tmpColor); any = true;
            } else if (s.startsWith("#")) {
                tmpColor = parseColor(s, tmpColor); any = true;
            } else if (s.startsWith("pixelsize=") || s.startsWith("size=")) {
                // Cell sizes are clamped to the range 1 to 64, so size=100 gives 64-pixel cells.
                Integer v = parseIntSafe(s.contains("=") ? s.substring(s.indexOf("=") + 1).trim() : "8");
                if (v != null) { tmpSize = Math.max(1, Math.min(64, v)); any = true; }
            } else if (s.startsWith("logo=")) {
                String logo = p.substring(5).trim();
                if (!logo.isEmpty()) { tmpLogoPath = logo; hasLogoParam = true; any = true; }
            } else if (s.startsWith("logowidth=") || s.startsWith("logow=")) {
                Integer v = parseIntSafe(s.substring(s.startsWith("logowidth=") ? 10 : 6));
                if (v != null) { tmpLogoWidth = Math.max(1, v); explicitLogoW = true; any = true; }
            } else if (s.startsWith("logoheight=") || s.startsWith("logoh=")) {
                Integer v = parseIntSafe(s.substring(s.startsWith("logoheight=") ? 11 : 6));
                if (v != null) { tmpLogoHeight = Math.max(1, v); explicitLogoH = true; any = true; }
            } else if (s.startsWith("logosize=")) {
                String size = s.substring(9).trim();
                // A WxH value sets both sides, for example logosize=300x150; if one side fails to
                // parse, only the other changes. A single number such as logosize=120 sets a
                // square box.
                String[] wh = size.toLowerCase().split("x");
                if (wh.length == 2) {
                    Integer w = parseIntSafe(wh[0]);
                    Integer h = parseIntSafe(wh[1]);
                    if (w != null) { tmpLogoWidth = Math.max(1, w); explicitLogoSize = true; any = true; }
                    if (h != null) { tmpLogoHeight = Math.max(1, h); explicitLogoSize = true; any = true; }
                } else {
                    Integer v = parseIntSafe(size);
                    if (v != null) { int n = Math.max(1, v); tmpLogoWidth = n; tmpLogoHeight = n; explicitLogoSize = true; any = true; }
                }
            } else if (s.startsWith("scale=")) {
                Float f = parseFloatSafe(s.substring(6));
                if (f != null && f > 0f) { tmpLogoScale = f; any = true; }
            }
        }
        // If a logo path is provided but no explicit size, make a bounding box using default logo size
        if (hasLogoParam && !explicitLogoW && !explicitLogoH && !explicitLogoSize) {
            // A bare logo= therefore gets the default square box, even if the fields held another
            // size from an earlier start.
            int sq = RenderUtils.defaultLogoBoundingBox();
            tmpLogoWidth = sq;
            tmpLogoHeight = sq;
        }
        // Determine default limiting behavior based on user intent
        if (explicitLogoSize || (explicitLogoW && explicitLogoH)) {
            // Bounding box explicitly provided: limit to fit within W×H
            tmpLimitW = true; tmpLimitH = true;
        } else if (explicitLogoW) {
            // Only width provided: limit by width only
            tmpLimitW = true; tmpLimitH = false;
        } else if (explicitLogoH) {
            // Only height provided: limit by height only
            tmpLimitW = false; tmpLimitH = true;
        } else {
            // With no size given, both axes stay limited.
            tmpLimitW = true; tmpLimitH = true;
        }

        // commit only if some argument was recognized
        if (any) {
            // Committing everything at once means an argument string with no recognized token,
            // such as "foo bar", leaves every setting unchanged, including the logo path.
            inTicks = tmpIn; holdTicks = tmpHold; outTicks = tmpOut; color = tmpColor; pixelSize = tmpSize;
            logoPath = tmpLogoPath; logoWidth = tmpLogoWidth; logoHeight = tmpLogoHeight; logoLimitW = tmpLimitW; logoLimitH = tmpLimitH; logoScalePercent = tmpLogoScale;
        }
    }
}
