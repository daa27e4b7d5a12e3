package com.talmevan.hispanoutils.client.transition;

import com.talmevan.hispanoutils.client.utils.RenderUtils;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * Diagonal sweep with color layers and an optional logo.
 */
@Environment(EnvType.CLIENT)
public class DiagonalSweepTransition implements Transition {

    private boolean finished = false;
    private int tick = 0;

    private int inTicks = 40;   // sweep-in duration
    private int holdTicks = 20; // time the sweep stays fully covered
    private int outTicks = 40;  // sweep-out duration

    private List<Integer> colors = new ArrayList<>();
    private String args = "";

    // Mid-screen event fired once at 33% of the total duration
    private boolean midFired = false;

    // Logo config
    private String logoPath = null;
    private int logoWidth = 200;
    private int logoHeight = 200;
    private boolean logoLimitW = true;
    private boolean logoLimitH = true;
    private float logoScalePercent = 100.0f;

    // Sweep line width (parsed but not used for rendering)
    private int sweepWidth = 50;

    @Override
    public String getId() {
        return "diagonalsweep";
    }

    @Override
    public void onStart(String args) {
        this.args = args == null ? "" : args.trim();

        // Fresh start for logo config per-invocation; parseArgs will set it if provided
        if (this.args.isEmpty() || !this.args.toLowerCase().contains("logo=")) {
            this.logoPath = null;
        }
        int def = RenderUtils.defaultLogoBoundingBox();
        this.logoWidth = def;
        this.logoHeight = def;
        this.logoLimitW = true;
        this.logoLimitH = true;
        this.logoScalePercent = 100.0f;

        parseArgs(this.args);
        tick = 0;
        finished = false;
        midFired = false;

        // Default colors if not set
        if (colors.isEmpty()) {
            colors.add(0xFF0000FF); // Blue
            colors.add(0xFF00FF00); // Green
            colors.add(0xFFFF0000); // Red
            colors.add(0xFFFFFF00); // Yellow
            colors.add(0xFFFF00FF); // Magenta
        }
    }

    @Override
    public void tick(int tickCount) {
        tick++;

        // Fire once at 33% of the total duration
        int midPoint = (int)(totalDuration() * 0.33);
        if (!midFired && tick >= midPoint) {
            launch();
            midFired = true;
        }

        // finished is set by tick count alone. render also draws nothing once finished is true.
        if (tick >= totalDuration()) {
            finished = true;
        }
    }

    @Override
    public void render(class_332 context, class_9779 counter) {
        if (finished) return;

        class_310 client = class_310.method_1551();
        if (client == null || client.method_22683() == null) return;

        int w = client.method_22683().method_4486();
        int h = client.method_22683().method_4502();

        int total = totalDuration();
        if (total <= 0) return;

        // Adding the partial tick gives smooth motion between game ticks. tExact can pass the
        // phase ends, which is why each phase value is clamped.
        double tExact = tick + RenderUtils.getTickDelta(counter);
        int inEnd = inTicks;
        int holdEnd = inEnd + holdTicks;

        double progress;
        if (tExact <= inEnd) {
            // A zero-length phase counts as already complete, which avoids dividing by zero.
            double p = inTicks <= 0 ? 1.0 : (tExact / inTicks);
            progress = easeInOutCubic(clamp01(p));
        } else if (tExact <= holdEnd) {
            progress = 1.0;
        } else {
            // Out phase
            double p = outTicks <= 0 ? 1.0 : ((tExact - holdEnd) / outTicks);
            progress = 1.0 - easeInOutCubic(clamp01(p));
        }

        // Calculate the diagonal progress (0 to max diagonal length)
        double diagonalLength = Math.hypot(w, h);
        double sweepPosition = progress * diagonalLength;

        // Save the current pose
        context.method_51448().pushMatrix();

        double angle = Math.atan2(h, w); // Diagonal angle
        double cosAngle = Math.cos(angle);
        double sinAngle = Math.sin(angle);

        int numColors = colors.size();
        // Each color owns an equal share of the diagonal. With 5 colors on a 1920x1080 screen, the
        // diagonal is about 2203, so each share is about 440.6.
        double segmentLength = diagonalLength / numColors;

        double prevEndX = 0, prevEndY = 0;

        // Draw each color layer in order, each starting where the previous one ended
        for (int i = 0; i < numColors; i++) {
            double segmentStart = i * segmentLength;
            double segmentEnd = (i + 1) * segmentLength;

            // Only the last visible segment is cut short at the sweep front. Segments past the
            // front are never drawn, and the break relies on the segments being in ascending
            // order.
            if (segmentEnd > sweepPosition) {
                // Stop at segments entirely beyond the sweep position
                if (segmentStart >= sweepPosition) break;
                segmentEnd = sweepPosition; // Clamp to current sweep position
            }

            int color = colors.get(i);

            // Endpoints lie on the screen's own diagonal. A ratio of 0.5 on 1920x1080 gives (960,
            // 540).
            double endRatio = segmentEnd / diagonalLength;

            // Calculate the end point for this segment
            double endX = endRatio * w;
            double endY = endRatio * h;

            drawFullDiagonalArea(context, prevEndX, prevEndY, endX, endY, color, cosAngle, sinAngle, w, h);

            prevEndX = endX;
            prevEndY = endY;
        }

        context.method_51448().popMatrix();

        // Determine global alpha for in/hold/out
        double alpha;
        if (tExact <= inEnd) {
            double p = inTicks <= 0 ? 1.0 : (tExact / inTicks);
            alpha = easeInOutCubic(clamp01(p));
        } else if (tExact <= holdEnd) {
            alpha = 1.0;
        } else {
            double p = outTicks <= 0 ? 1.0 : ((tExact - holdEnd) / outTicks);
            alpha = 1.0 - easeInOutCubic(clamp01(p));
        }

        // Render the logo on top of the sweep
        renderLogo(context, counter, w, h, (float) alpha);
    }

    /**
     * Fills horizontal scanlines starting at the inner diagonal (prevX, prevY)
     * and running to the outer one (endX, endY).
     */
    private void drawFullDiagonalArea(class_332 ctx, double prevX, double prevY, double endX, double endY,
                                      int color, double cosAngle, double sinAngle, int screenW, int screenH) {
        // The outer point at the origin means the sweep is at zero and nothing is filled.
        if (endY == 0 && endX == 0) {
            return; // Nothing to draw if the outer point is at origin
        }
        // For each horizontal line y from 0 to h-1, find the x range to fill
        for (int y = 0; y < screenH; y++) {
            // Calculate where the OUTER diagonal (endX, endY) is for this y
            double outerDiagX;
            if (endY > 0) {
                // This is the x of the sweep front at this row: the line through (endX, endY)
                // square to the screen diagonal.
                outerDiagX = endX + (endY - y) * sinAngle / cosAngle;
            } else if (endX > 0) {
                // Special case: endY == 0, so the diagonal is horizontal at the top
                if (y == 0) {
                    outerDiagX = endX;
                } else {
                    outerDiagX = screenW;
                }
            } else {
                return;
            }

            // Calculate where the INNER diagonal (prevX, prevY) is for this y
            double innerDiagX = 0;
            if (prevY > 0) {
                innerDiagX = prevX + (prevY - y) * sinAngle / cosAngle;
            } else if (prevX > 0) {
                // Special case: prevY == 0, so the diagonal is horizontal at the top
                if (y == 0) {
                    innerDiagX = prevX;
                } else {
                    innerDiagX = 0;
                }
            } else if (prevX == 0 && prevY == 0) {
                // No inner diagonal yet, so draw from the left edge
                innerDiagX = 0;
            }

            // The first segment starts at the left edge. Later segments start at their inner
            // diagonal, so earlier layers stay visible to the left.
            int startX = (prevX == 0 && prevY == 0) ? 0 : Math.max(0, (int)Math.floor(innerDiagX));
            // Each row is filled from the inner line to the sweep front, clipped to the screen.
            int endXPixel = Math.min(screenW, (int)Math.ceil(outerDiagX));

            if (endXPixel > startX) {
                ctx.method_25294(startX, y, endXPixel, y + 1, color);
            }
        }
    }

    private void renderLogo(class_332 context, class_9779 counter, int screenWidth, int screenHeight, float alpha) {
        if (logoPath == null || logoPath.isEmpty()) return;
        // A non-positive size falls back to 200 per axis.
        int logoW = logoWidth > 0 ? logoWidth : 200;
        int logoH = logoHeight > 0 ? logoHeight : 200;
        RenderUtils.renderLogo(context, logoPath, logoW, logoH, alpha, logoLimitW, logoLimitH, logoScalePercent);
    }

    @Override
    public String getLogoPath() { return logoPath; }

    @Override
    public int getLogoWidth() { return logoWidth; }

    @Override
    public int getLogoHeight() { return logoHeight; }

    @Override
    public float getLogoScalePercent() { return logoScalePercent; }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void onEnd() {
        finished = true;
    }

    private int totalDuration() {
        // Negative phase values count as zero. Parsing already clamps them to zero or more.
        return Math.max(0, inTicks) + Math.max(0, holdTicks) + Math.max(0, outTicks);
    }

    private static double clamp01(double v) {
        return v < 0 ? 0 : (v > 1 ? 1 : v);
    }

    private static double easeInOutCubic(double t) {
        // A standard cubic ease in and out: t=0.25 gives 0.0625, t=0.5 gives 0.5, and t=0.75 gives
        // 0.9375.
        return t < 0.5 ? 4 * t * t * t : 1 - Math.pow(-2 * t + 2, 3) / 2;
    }

    private void parseArgs(String input) {
        if (input == null || input.isBlank()) return;
        String s = input.trim();
        String lower = s.toLowerCase();

        boolean matchedNamed = false;

        // Track whether explicit logo size params were provided in this parse
        boolean hasLogoParam = false;
        boolean explicitLogoW = false;
        boolean explicitLogoH = false;
        boolean explicitLogoSize = false;

        // Defaults for this parse
        boolean tmpLimitW = true;
        boolean tmpLimitH = true;
        int tmpIn = inTicks, tmpHold = holdTicks, tmpOut = outTicks;
        List<Integer> tmpColors = new ArrayList<>(colors);
        String tmpLogoPath = logoPath;
        int tmpLogoWidth = logoWidth;
        int tmpLogoHeight = logoHeight;
        int tmpSweepWidth = sweepWidth;
        float tmpLogoScale = logoScalePercent;

        // Keys are matched against the lower-cased text, so names are case-insensitive, and logo
        // paths and colors also reach the fields lower-cased. Tokens split on commas or
        // whitespace, so a value cannot contain either.
        for (String part : lower.split("[,\\s]+")) {
            if (part.startsWith("in=")) {
                Integer v = parseIntSafe(part.substring(3));
                if (v != null) { tmpIn = Math.max(0, v); matchedNamed = true; }
            } else if (part.startsWith("hold=")) {
                Integer v = parseIntSafe(part.substring(5));
                if (v != null) { tmpHold = Math.max(0, v); matchedNamed = true; }
            } else if (part.startsWith("out=")) {
                Integer v = parseIntSafe(part.substring(4));
                if (v != null) { tmpOut = Math.max(0, v); matchedNamed = true; }
            } else if (part.startsWith("colors=")) {
                String colorsStr = part.substring(7).trim();
                tmpColors = parseColors(colorsStr);
                matchedNamed = true;
            } else if (part.startsWith("color=")) {
                String colorStr = part.substring(6).trim();
                tmpColors.clear();
                tmpColors.add(parseColor(colorStr, 0xFF000000));
                matchedNamed = true;
            } else if (part.startsWith("#")) {
                tmpColors.clear();
                tmpColors.add(parseColor(part.trim(), 0xFF000000));
                // After positional tick counts the color belongs to the positional form below.
                if (parseIntSafe(lower.split("[,\\s]+")[0]) == null) matchedNamed = true;
            } else if (part.startsWith("sweepwidth=") || part.startsWith("width=")) {
                // The prefix length decides the cut, for example 11 for "sweepwidth=" and 6 for
                // "width=".
                Integer v = parseIntSafe(part.substring(part.startsWith("sweepwidth=") ? 11 : 6));
                if (v != null) { tmpSweepWidth = Math.max(1, v); matchedNamed = true; }
            } else if (part.startsWith("logo=")) {
                String logo = part.substring(5).trim();
                if (!logo.isEmpty()) { tmpLogoPath = logo; hasLogoParam = true; matchedNamed = true; }
            } else if (part.startsWith("logowidth=") || part.startsWith("logow=")) {
                Integer v = parseIntSafe(part.substring(part.startsWith("logowidth=") ? 10 : 6));
                if (v != null) { tmpLogoWidth = Math.max(1, v); explicitLogoW = true; matchedNamed = true; }
            } else if (part.startsWith("logoheight=") || part.startsWith("logoh=")) {
                Integer v = parseIntSafe(part.substring(part.startsWith("logoheight=") ? 11 : 6));
                if (v != null) { tmpLogoHeight = Math.max(1, v); explicitLogoH = true; matchedNamed = true; }
            } else if (part.startsWith("logosize=")) {
                String size = part.substring(9).trim();
                // "logosize=300x150" gives a 300 by 150 box. A bare "logosize=250" gives 250 by
                // 250. Other shapes, such as "1x2x3", fall to the bare-number parse.
                String[] wh = size.toLowerCase().split("x");
                if (wh.length == 2) {
                    Integer w = parseIntSafe(wh[0]);
                    Integer h = parseIntSafe(wh[1]);
                    if (w != null) { tmpLogoWidth = Math.max(1, w); explicitLogoSize = true; matchedNamed = true; }
                    if (h != null) { tmpLogoHeight = Math.max(1, h); explicitLogoSize = true; matchedNamed = true; }
                } else {
                    Integer v = parseIntSafe(size);
                    if (v != null) { int n = Math.max(1, v); tmpLogoWidth = n; tmpLogoHeight = n; explicitLogoSize = true; matchedNamed = true; }
                }
            } else if (part.startsWith("scale=")) {
                Float f = parseFloatSafe(part.substring(6));
                if (f != null && f > 0) { tmpLogoScale = f; matchedNamed = true; }
            }
        }

        // If a logo is specified but no explicit sizes, default to square fit
        if (hasLogoParam && !explicitLogoW && !explicitLogoH && !explicitLogoSize) {
            int sq = RenderUtils.defaultLogoBoundingBox(); tmpLogoWidth = sq; tmpLogoHeight = sq;
        }

        // Configure per-parse aspect behavior
        if (explicitLogoSize || (explicitLogoW && explicitLogoH)) {
            tmpLimitW = true; tmpLimitH = true;
        } else if (explicitLogoW) {
            tmpLimitW = true; tmpLimitH = false;
        } else if (explicitLogoH) {
            tmpLimitW = false; tmpLimitH = true;
        } else {
            tmpLimitW = true; tmpLimitH = true;
        }

        // All values are staged in tmp fields and committed together only if at least one named
        // key parsed. Otherwise the text is treated as positional numbers and every staged value
        // is discarded.
        if (matchedNamed) {
            inTicks = tmpIn; holdTicks = tmpHold; outTicks = tmpOut;
            // An empty colors= list is ignored, so colors never becomes empty here and the segment
            // division in render never divides by zero.
            if (!tmpColors.isEmpty()) colors = tmpColors;
            logoPath = tmpLogoPath; logoWidth = tmpLogoWidth; logoHeight = tmpLogoHeight;
            logoLimitW = tmpLimitW; logoLimitH = tmpLimitH;
            sweepWidth = tmpSweepWidth; logoScalePercent = tmpLogoScale;
            return;
        }

        // Fallback: positional parsing, does not carry logo settings
        String[] nums = s.split("[,\\s]+");
        if (nums.length >= 1) {
            Integer v0 = parseIntSafe(nums[0]);
            if (v0 != null) inTicks = Math.max(0, v0);
        }
        if (nums.length >= 2) {
            Integer v1 = parseIntSafe(nums[1]);
            if (v1 != null) holdTicks = Math.max(0, v1);
        }
        if (nums.length >= 3) {
            Integer v2 = parseIntSafe(nums[2]);
            if (v2 != null) outTicks = Math.max(0, v2);
        }
        // The fourth positional token is read only when it starts with '#'. Any other fourth token
        // leaves the colors unchanged.
        if (nums.length >= 4) {
            String c = nums[3].trim();
            if (c.startsWith("#")) {
                colors.clear(); colors.add(parseColor(c, 0xFF000000));
            }
        }
    }

    private List<Integer> parseColors(String colorsStr) {
        List<Integer> result = new ArrayList<>();
        if (colorsStr == null || colorsStr.isEmpty()) return result;

        // List entries are separated by '|' or ';', since commas already split the argument
        // string. A blank entry is skipped.
        String[] parts = colorsStr.split("[|;]");
        for (String part : parts) {
            part = part.trim();
            if (!part.isEmpty()) {
                // An entry is parsed with opaque black as its fallback.
                int color = parseColor(part, 0xFF000000);
                result.add(color);
            }
        }
        return result;
    }

}
