/*
 * Runs a timed full-screen band transition. onStart resets state and parses an argument string,
 * and tick advances a counter, runs launch() once at a third of the total duration, then marks the
 * end. render turns the counter plus the partial-tick delta into a band height that eases up over
 * inTicks, stays full over holdTicks and eases down over outTicks. direction picks either a
 * straight rectangle from the top or bottom edge, or a band that drawMorphBand rotates toward the
 * screen diagonal. An optional logo is drawn over the band at full alpha.
 */
package com.talmevan.hispanoutils.client.transition;

import com.talmevan.hispanoutils.client.utils.RenderUtils;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.joml.Matrix3x2fStack;

@Environment(EnvType.CLIENT)
public class ExampleTransition implements Transition {
    /**
     * Chooses the anchor edge and shape of the band; parseDirection maps these names and short
     * aliases such as UP, DOWN or UR_DIAG onto the constants.
     */
    @Environment(EnvType.CLIENT)
    public enum Direction { UP_TO_LOW, LOW_TO_UP, UP_DER_TO_DIAGONAL, UP_IZQ_TO_DIAGONAL, DOWN_IZQ_TO_DIAGONAL, DOWN_DER_TO_DIAGONAL }

    private boolean finished = false;
    /**
     * tick counts tick() calls since onStart; render adds the partial-tick delta to it, and
     * finished flips once tick reaches totalDuration().
     */
    private int tick = 0;

    /**
     * parseArgs clamps all three phase lengths with Math.max(0, v), so they stay non-negative;
     * with the defaults the whole transition lasts 100 ticks.
     */
    private int inTicks = 40; // ticks to fill/rise rectangle
    private int holdTicks = 20; // ticks to hold full rectangle
    private int outTicks = 40; // ticks to empty/descend rectangle
    /**
     * Kept as text and converted by RenderUtils.getColor on every render; the positional form only
     * accepts it when it starts with '#'.
     */
    private String color = "#000000"; // default black
    private String args = "";
    /**
     * Guards launch() so it runs once per start; onStart clears it.
     */
    private boolean midFired = false;
    private Direction direction = Direction.UP_TO_LOW;

    // Logo (son nulos por defecto, igual que en los demás)
    private String logoPath = null;
    private int logoWidth = 200;
    private int logoHeight = 200;
    /**
     * Which logo dimensions act as limits; parseArgs derives them from which size keys were given,
     * and both are passed to RenderUtils.renderLogo.
     */
    private boolean logoLimitW = true;
    private boolean logoLimitH = true;
    private float logoScalePercent = 100.0f;

    @Override
    public String getId() { return "example"; }

    @Override
    public void onStart(String args) {
        // Null becomes empty so the contains check and parseArgs never see null.
        this.args = args == null ? "" : args.trim();
        // Logo también por defecto
        if (this.args.isEmpty() || !this.args.toLowerCase().contains("logo=")) {
            logoPath = null;
        }
        // Size, limits and scale go back to defaults before every parse, so keys from an earlier
        // start do not carry over.
        int def = RenderUtils.defaultLogoBoundingBox();
        logoWidth = def;
        logoHeight = def;
        logoLimitW = true;
        logoLimitH = true;
        logoScalePercent = 100.0f;
        parseArgs(this.args);
        // Counters reset after parsing so the new phase lengths apply from the first tick.
        tick = 0;
        finished = false;
        midFired = false;
    }

    @Override
    public void tick(int tickCount) {
        tick++;
        // Example with defaults: total 100, midpoint (int)33.0 = 33, so launch() runs on the 33rd
        // tick() call; if every phase is 0 the midpoint is 0 and it runs on the first call.
        int midPoint = (int)(totalDuration() * 0.33); // fixed at 33% of total duration
        if (!midFired && tick >= midPoint) {
            launch();
            midFired = true;
        }
        // tick is incremented first, so with the 100-tick default the 100th call ends the
        // transition and render stops drawing.
        if (tick >= totalDuration()) finished = true;
    }

    @Override
    public void render(class_332 context, class_9779 counter) {
        if (finished) return;

        class_310 mc = class_310.method_1551();
        if (mc == null || mc.method_22683() == null) return;

        int w = mc.method_22683().method_4486();
        int h = mc.method_22683().method_4502();

        // Compute vertical progress based on direction: either top-down fill/empty or bottom-up fill/empty.
        int total = totalDuration();
        // A zero total leaves no phase to animate, so nothing is drawn.
        if (total <= 0) return;
        // Adding the partial-tick delta lets the band move smoothly between ticks.
        double tExact = tick + RenderUtils.getTickDelta(counter);
        int inEnd = inTicks;
        int holdEnd = inTicks + holdTicks;
        double rectH;

        // Example with in=40 and h=480: at tExact=20, p=0.5, easeInOutCubic gives 0.5 and the band
        // is 240 px tall; a zero-length phase jumps straight to p=1.
        if (tExact <= inEnd) {
            double p = (inTicks <= 0) ? 1.0 : (tExact / inTicks);
            rectH = h * easeInOutCubic(clamp01(p));
        } else if (tExact <= holdEnd) {
            rectH = h;
        } else {
            double outT = tExact - holdEnd;
            double p = (outTicks <= 0) ? 1.0 : (outT / outTicks);
            // Mirrors the in phase so the band shrinks from h to 0; clamp01 holds it at 0 once
            // tExact passes the total.
            rectH = h * (1.0 - easeInOutCubic(clamp01(p)));
        }

        int currentH = (int)Math.round(rectH);
        int argb = RenderUtils.getColor(color);

        // Draw band (straight or diagonal morph) anchoring at corners/edges
        context.method_51448().pushMatrix();
        switch (direction) {
            case UP_TO_LOW: {
                context.method_25294(0, 0, w, currentH, argb);
                break;
            }
            case LOW_TO_UP: {
                // Anchors the rectangle to the bottom edge; Math.max keeps its top at 0 even if
                // rounding makes currentH exceed h.
                int y0 = Math.max(0, h - currentH);
                context.method_25294(0, y0, w, h, argb);
                break;
            }
            case UP_DER_TO_DIAGONAL: {
                // The sign picks the rotation direction and fromTop the edge the band starts
                // beyond; the four diagonal variants differ only in these two arguments.
                drawMorphBand(context, argb, w, h, currentH, +1, true);
                break;
            }
            case UP_IZQ_TO_DIAGONAL: {
                drawMorphBand(context, argb, w, h, currentH, -1, true);
                break;
            }
            case DOWN_IZQ_TO_DIAGONAL: {
                drawMorphBand(context, argb, w, h, currentH, -1, false);
                break;
            }
            case DOWN_DER_TO_DIAGONAL: {
                drawMorphBand(context, argb, w, h, currentH, +1, false);
                break;
            }
        }
        context.method_51448().popMatrix();

        // Fondo completamente transparente - sin overlay

        // Logo independent of color overlay
        renderLogo(context, counter, w, h);
    }

    private void renderLogo(class_332 context, class_9779 counter, int screenWidth, int screenHeight) {
        if (logoPath == null || logoPath.isEmpty()) return;
        // Non-positive sizes fall back to 200; alpha is fixed at 1.0 so the logo does not fade
        // with the band.
        int logoW = logoWidth > 0 ? logoWidth : 200;
        int logoH = logoHeight > 0 ? logoHeight : 200;
        RenderUtils.renderLogo(context, logoPath, logoW, logoH, 1.0f, logoLimitW, logoLimitH, logoScalePercent);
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

    /**
     * Builds a rectangle in coordinates centred on the screen, rotates it by pFill times the
     * diagonal angle and draws it axis-aligned in that rotated frame. At pFill=0 it is a 2 px
     * strip a screen height beyond the start edge; at pFill=1 it is L wide, L+2 tall and centred,
     * so it covers the screen at any angle because L is the screen diagonal. Example for 640x480:
     * L=800, target≈0.6435 rad; at pFill=0.5 the angle is ≈0.32, span 640, thickness 322 and
     * localCY = −159 − 240 = −399.
     */
    private void drawMorphBand(class_332 ctx, int argb, int w, int h, int currentH, int sign, boolean fromTop) {
        float L = (float)Math.hypot(w, h);
        float pFill = (h <= 0) ? 1.0f : (float)clamp01((float)currentH / h);
        float target = (float)Math.atan2(h, w) * (sign >= 0 ? 1f : -1f);
        float angle = target * pFill;

        // Banda interpolada: de ancho h (recta) a ancho L (diagonal)
        // +2 px de margen para asegurar cobertura completa
        float span = (float)((1.0 - pFill) * h + pFill * L);
        // Thickness grows quadratically with pFill (pFill times a span that is itself linear in
        // pFill), so the band stays thin early and reaches L + 2 at full fill.
        float thickness = pFill * span + 2f;

        // Half extents en coordenadas locales centradas
        float halfW = L * 0.5f;
        float halfH = thickness * 0.5f;

        // Desplazamiento vertical local para anclar en el borde
        float localCYBase = fromTop ? (-span * 0.5f + halfH) : (span * 0.5f - halfH);
        // corrección para que a pFill=0 salga fuera y a pFill=1 quede apoyada al borde
        float outsideShift = (1f - pFill) * (fromTop ? -h : h);
        // At pFill=0 the shift is a full screen height, e.g. −480 for h=480, which pushes the thin
        // strip off-screen; it falls to 0 as pFill reaches 1.
        float localCY = localCYBase + outsideShift;

        Matrix3x2fStack ms = ctx.method_51448();
        ms.pushMatrix();
        // Translating before rotating makes the rotation pivot about the screen centre rather than
        // the top-left corner.
        ms.translate(w * 0.5f, h * 0.5f);
        ms.rotate(angle);

        // X en local ∈ [-halfW, halfW]
        drawAxisAlignedQuad(ctx, argb, -halfW, localCY - halfH, halfW, localCY + halfH);
        // Pops the pushed transform so later drawing, such as the logo, is not rotated.
        ms.popMatrix();
    }

    @Override
    public boolean isFinished() { return finished; }

    @Override
    public void onEnd() { finished = true; }

    /**
     * Each phase is clamped at 0 so a negative field cannot shorten the total.
     */
    private int totalDuration() { return Math.max(0, inTicks) + Math.max(0, holdTicks) + Math.max(0, outTicks); }
    private static double clamp01(double v) { return v < 0 ? 0 : (v > 1 ? 1 : v); }

    // Easing: cubic in-out
    private static double easeInOutCubic(double t) {
        // Example: t=0.25 gives 0.0625, t=0.5 gives 0.5, t=0.75 gives 0.9375; for inputs in [0,1]
        // the output stays in [0,1].
        return t < 0.5 ? 4 * t * t * t : 1 - Math.pow(-2 * t + 2, 3) / 2;
    }

    /**
     * Reads either named keys or a positional list. Named values are staged in tmp variables and
     * committed together only if at least one key matched; otherwise the original-case string is
     * read as in, hold, out, a '#' colour and a direction. Named parsing works on the lowercased
     * input, so colours and logo paths set that way are stored in lower case. Example: "20 10 20
     * #FF0000 down" matches no key (the '#' token does not count because the first token is a
     * number), giving in=20, hold=10, out=20, colour #FF0000 and LOW_TO_UP.
     */
    private void parseArgs(String input) {
        if (input == null || input.isBlank()) return;
        String s = input.trim();
        String lower = s.toLowerCase();
        boolean matchedNamed = false;
        boolean hasLogoParam = false;
        boolean explicitLogoW = false;
        boolean explicitLogoH = false;
        boolean explicitLogoSize = false;
        boolean tmpLimitW = true;
        boolean tmpLimitH = true;
        int tmpIn = inTicks;
        int tmpHold = holdTicks;
        int tmpOut = outTicks;
        String tmpColor = color;
        Direction tmpDir = direction;
        String tmpLogoPath = logoPath;
        int tmpLogoWidth = logoWidth, tmpLogoHeight = logoHeight;
        float tmpLogoScale = logoScalePercent;
        // Tokens split on commas or whitespace; a key repeated later overrides an earlier one.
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
            } else if (part.startsWith("color=")) {
                tmpColor = part.substring(6).trim();
                matchedNamed = true;
            } else if (part.startsWith("dir=")) {
                String d = part.substring(4).trim();
                // An unrecognised direction keeps the current direction.
                tmpDir = parseDirection(d, direction);
                matchedNamed = true;
            } else if (part.startsWith("#")) {
                tmpColor = part.trim();
                // After positional tick counts the color belongs to the positional form below.
                if (parseIntSafe(lower.split("[,\\s]+")[0]) == null) matchedNamed = true;
            } else if (part.startsWith("logo=")) {
                String logo = part.substring(5).trim();
                if (!logo.isEmpty()) {
                    tmpLogoPath = logo;
                    hasLogoParam = true;
                    matchedNamed = true;
                }
            } else if (part.startsWith("logowidth=") || part.startsWith("logow=")) {
                // The value starts after the long or short prefix: 10 characters for logowidth=, 6
                // for logow=.
                Integer v = parseIntSafe(part.substring(part.startsWith("logowidth=") ? 10 : 6));
                if (v != null) {
                    tmpLogoWidth = Math.max(1, v);
                    explicitLogoW = true;
                    matchedNamed = true;
                }
            } else if (part.startsWith("logoheight=") || part.startsWith("logoh=")) {
                Integer v = parseIntSafe(part.substring(part.startsWith("logoheight=") ? 11 : 6));
                if (v != null) {
                    tmpLogoHeight = Math.max(1, v);
                    explicitLogoH = true;
                    matchedNamed = true;
                }
            } else if (part.startsWith("logosize=")) {
                // formato WxH o un número
                String size = part.substring(9).trim();
                // A value like 300x150 sets width and height separately; a single number such as
                // 256 sets both for a square box; sizes below 1 become 1.
                String[] wh = size.toLowerCase().split("x");
                if (wh.length == 2) {
                    Integer w = parseIntSafe(wh[0]);
                    Integer h = parseIntSafe(wh[1]);
                    if (w != null) { tmpLogoWidth = Math.max(1, w); explicitLogoSize = true; matchedNamed = true; }
                    if (h != null) { tmpLogoHeight = Math.max(1, h); explicitLogoSize = true; matchedNamed = true; }
                } else {
                    Integer v = parseIntSafe(size);
                    if (v != null) {
                        int n = Math.max(1, v);
                        tmpLogoWidth = n; tmpLogoHeight = n; explicitLogoSize = true; matchedNamed = true;
                    }
                }
            } else if (part.startsWith("scale=")) {
                Float f = parseFloatSafe(part.substring(6));
                // Non-positive scales are ignored and leave the current scale.
                if (f != null && f > 0f) { tmpLogoScale = f; matchedNamed = true; }
            }
        }
        // A logo with no size key gets the default square box from
        // RenderUtils.defaultLogoBoundingBox().
        if (hasLogoParam && !explicitLogoW && !explicitLogoH && !explicitLogoSize) {
            int sq = RenderUtils.defaultLogoBoundingBox();
            tmpLogoWidth = sq;
            tmpLogoHeight = sq;
        }
        // Limits follow which sizes were given: logosize or both sides limit both, width alone
        // limits only width, height alone limits only height, and none limits both.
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
        // All staged values are written together only when something matched, so the positional
        // fallback below never sees half-applied named values.
        if (matchedNamed) {
            inTicks = tmpIn;
            holdTicks = tmpHold;
            outTicks = tmpOut;
            color = tmpColor;
            direction = tmpDir;
            logoPath = tmpLogoPath;
            // Aplicar valores atómicamente (igual que en Fade)
            logoWidth = tmpLogoWidth;
            logoHeight = tmpLogoHeight;
            logoLimitW = tmpLimitW;
            logoLimitH = tmpLimitH;
            logoScalePercent = tmpLogoScale;
            return;
        }
        // The positional form uses the original-case string; a token for which parseIntSafe yields
        // null leaves its field unchanged, and the logo keeps the settings onStart gave it.
        String[] nums = s.split("[,\\s]+");
        if (nums.length >= 1) {
            Integer v = parseIntSafe(nums[0]);
            if (v != null) inTicks = Math.max(0, v);
        }
        if (nums.length >= 2) {
            Integer v = parseIntSafe(nums[1]);
            if (v != null) holdTicks = Math.max(0, v);
        }
        if (nums.length >= 3) {
            Integer v = parseIntSafe(nums[2]);
            if (v != null) outTicks = Math.max(0, v);
        }
        if (nums.length >= 4) {
            String c = nums[3].trim();
            // The fourth token becomes the colour only when it starts with '#'.
            if (c.startsWith("#")) color = c;
        }
        if (nums.length >= 5) {
            direction = parseDirection(nums[4], direction);
        }
    }

    /**
     * Matches case-insensitively after trimming; anything unrecognised returns def.
     */
    private Direction parseDirection(String raw, Direction def) {
        if (raw == null) return def;
        String r = raw.trim().toUpperCase();
        if (r.equals("UP_TO_LOW") || r.equals("UP") || r.equals("TOP")) return Direction.UP_TO_LOW;
        if (r.equals("LOW_TO_UP") || r.equals("DOWN") || r.equals("BOTTOM")) return Direction.LOW_TO_UP;
        if (r.equals("UP_DER_TO_DIAGONAL") || r.equals("UP_RIGHT") || r.equals("UR_DIAG")) return Direction.UP_DER_TO_DIAGONAL;
        if (r.equals("UP_IZQ_TO_DIAGONAL") || r.equals("UP_LEFT") || r.equals("UL_DIAG")) return Direction.UP_IZQ_TO_DIAGONAL;
        if (r.equals("DOWN_IZQ_TO_DIAGONAL") || r.equals("DOWN_LEFT") || r.equals("DL_DIAG")) return Direction.DOWN_IZQ_TO_DIAGONAL;
        if (r.equals("DOWN_DER_TO_DIAGONAL") || r.equals("DOWN_RIGHT") || r.equals("DR_DIAG")) return Direction.DOWN_DER_TO_DIAGONAL;
        return def;
    }

    /**
     * Rounds the float corners to whole pixels for the integer rectangle call; the coordinates are
     * read in the current transform, so from drawMorphBand they are rotated local coordinates.
     */
    private void drawAxisAlignedQuad(class_332 ctx, int argb, float x1, float y1, float x2, float y2) {
        int ix1 = Math.round(x1);
        int iy1 = Math.round(y1);
        int ix2 = Math.round(x2);
        int iy2 = Math.round(y2);
        ctx.method_25294(ix1, iy1, ix2, iy2, argb);
    }
}
