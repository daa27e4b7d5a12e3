/*
 * Draws a full-screen overlay that grows from a centre point as a rippling disc, ramps in, holds
 * and ramps back out over a tick timeline, optionally with a logo on top. onStart resets per-run
 * state and parses a comma- or space-separated key=value string into settings. Timing, colour and
 * wave settings are not reset there, so keys left out keep the values of the previous run. tick
 * advances the counter, fires launch once at about a third of the run and marks the end. render
 * turns the interpolated time into eased progress, fills a downscaled image through overlayAlpha
 * and hands it to RippleOverlayTexture, which onEnd releases.
 */
package com.talmevan.hispanoutils.client.transition;

import com.talmevan.hispanoutils.client.utils.RenderUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

@Environment(EnvType.CLIENT)
public class RippleTransition implements Transition {

    /**
     * Matches logo= at the start or after a comma or whitespace, case-insensitively, and captures
     * up to the next separator. It also catches "logo= path", which the token split in parseArgs
     * breaks into two tokens.
     */
    private static final Pattern LOGO_ARG = Pattern.compile("(?i)(?:^|[,\\s])logo=\\s*([^,\\s]+)");

    /**
     * Default phase lengths in ticks: 40 + 12 + 32 gives a run of 84 ticks, and launch fires at
     * (int)(84 * 0.33) = 27.
     */
    private static final int DEFAULT_IN = 40;
    private static final int DEFAULT_HOLD = 12;
    private static final int DEFAULT_OUT = 32;
    private static final int DEFAULT_COLOR = 0xFF000000; // AARRGGBB
    private static final float DEFAULT_EDGE = 18f; // px blanda

    @Environment(EnvType.CLIENT)
    public enum Direction { OUT, IN }

    private int inTicks = DEFAULT_IN;
    private int holdTicks = DEFAULT_HOLD;
    private int outTicks = DEFAULT_OUT;
    private int color = DEFAULT_COLOR;
    private String args = "";

    /**
     * Whole ticks counted by tick(); render adds the partial tick on top for smooth motion.
     */
    private int tick = 0;
    private boolean finished = false;
    /**
     * Keeps launch to a single call per run; onStart clears it.
     */
    private boolean midFired = false;

    /**
     * Centre of the ripple as fractions of screen width and height, clamped to 0..1 when parsed.
     */
    private float centerX = 0.5f;
    private float centerY = 0.5f;
    private Direction direction = Direction.OUT;

    /**
     * ringCount sets the wave frequency; cols and rows only size the logo mask grid; a wavelength
     * of 0 means render derives it from the screen.
     */
    private int ringCount = 5;
    private int cols = 40;
    private int rows = 24;
    private float wavelength = 0f;
    private float edgeSoft = DEFAULT_EDGE;
    private float phaseSpeed = 2.2f;
    private int fillStep = 0;
    /**
     * -1 picks the downscale divisor from the screen area, while 0, 1 and 2 force divisors of 1, 2
     * and 4.
     */
    private int halfResOverride = -1;

    private String logoPath = null;
    private int logoWidth = 0;
    private int logoHeight = 0;
    /**
     * Passed to the logo layout to say whether width and height each bound the logo; parseArgs
     * derives them from which size keys were given.
     */
    private boolean logoLimitW = true;
    private boolean logoLimitH = true;
    private float logoScalePercent = 100f;
    private boolean logoRippleMask = false;

    @Override public String getId() { return "ripple"; }

    @Override
    public void onStart(String args) {
        this.args = (args == null) ? "" : args.trim();
        // The logo is cleared only when the new arguments carry no logo= token, so a logo path
        // otherwise survives until parseArgs replaces it.
        if (this.args.isEmpty() || !LOGO_ARG.matcher(this.args).find()) {
            logoPath = null;
        }
        // Logo size, scale and mask reset to defaults before parsing, so parseArgs starts from
        // these values rather than from the previous run's.
        int def = RenderUtils.defaultLogoBoundingBox();
        logoWidth = def;
        logoHeight = def;
        logoLimitW = true;
        logoLimitH = true;
        logoScalePercent = 100f;
        logoRippleMask = false;
        fillStep = 0;
        halfResOverride = -1;
        parseArgs(this.args);
        tick = 0;
        finished = false;
        midFired = false;
    }

    @Override
    public void tick(int tickCount) {
        tick++;
        // With a total of 0 ticks the midpoint is 0, so the first tick both fires launch and
        // finishes the run.
        int midPoint = (int) (totalDuration() * 0.33f);
        if (!midFired && tick >= midPoint) {
            launch();
            midFired = true;
        }
        if (tick >= totalDuration()) finished = true;
    }

    @Override
    public void render(class_332 context, class_9779 counter) {
        if (finished) return;
        class_310 mc = class_310.method_1551();
        // Rendering is skipped until the window exists and has a positive size.
        if (mc == null || mc.method_22683() == null) return;

        int w = mc.method_22683().method_4486();
        int h = mc.method_22683().method_4502();
        if (w <= 0 || h <= 0) return;

        double tExact = tick + RenderUtils.getTickDelta(counter);
        double pRaw; // 0..1
        int inEnd = inTicks;
        int holdEnd = inTicks + holdTicks;
        // Selects the phase from the exact time. Example with defaults: t = 20 gives p = 0.5 and
        // progress 0.5; t = 45 is in the hold, so progress is 1; t = 60 gives outT = 8, p = 0.25
        // and progress 1 − 0.0625 = 0.9375.
        if (tExact <= inEnd) {
            // A zero-length phase counts as already complete, which avoids dividing by zero.
            double p = (inTicks <= 0) ? 1.0 : (tExact / inTicks);
            pRaw = easeInOutCubic(clamp01(p));
        } else if (tExact <= holdEnd) {
            pRaw = 1.0;
        } else {
            double outT = tExact - holdEnd;
            double p = (outTicks <= 0) ? 1.0 : (outT / outTicks);
            pRaw = 1.0 - easeInOutCubic(clamp01(p));
        }
        // IN invierte el avance
        if (direction == Direction.IN) pRaw = 1.0 - pRaw;

        float expand = (float) clamp01(pRaw);
        // maxD is 1.1 times the distance from the centre to the farthest corner. With the centre at
        // 0.5 on 1920x1080 that is 55% of the diagonal of about 2203, so maxD is about 1211.
        float maxD = (float)(Math.hypot(w * Math.max(centerX, 1 - centerX), h * Math.max(centerY, 1 - centerY)) * 1.1f);
        // Automatic wavelength: with maxD ≈ 1211 and 5 rings it is 1211 / 2.25 ≈ 538 px, and it
        // never drops below 32.
        float waveLen = wavelength > 0 ? wavelength : Math.max(32f, maxD / (Math.max(1, ringCount) * 0.45f));

        float cx = w * centerX;
        float cy = h * centerY;

        // Componentes del color del overlay
        int baseA = (color >>> 24) & 0xFF;
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = (color) & 0xFF;

        // Map overlay onto a low-res image and upload to a single texture
        // Determine adaptive or override downscale factor for performance
        int div;
        if (halfResOverride == 0) div = 1;
        else if (halfResOverride == 1) div = 2;
        else if (halfResOverride == 2) div = 4;
        else {
            // The product is computed as a long so huge sizes cannot overflow. For example,
            // 1920x1080 = 2,073,600 pixels gives div 4, and 1280x720 = 921,600 gives div 2.
            long pcount = (long) w * h;
            // Larger screens use a coarser overlay
            if (pcount > 1_800_000) div = 4;
            else if (pcount > 450_000) div = 2;
            else div = 1;
        }
        // Ceiling division so the image covers the whole screen: 1366 / 4 rounds up to 342 instead
        // of 341.
        int tw = Math.max(1, (w + div - 1) / div);
        int th = Math.max(1, (h + div - 1) / div);

        // The shared texture must be sized before getImage is read, because every pixel below is
        // written by index up to tw by th.
        RippleOverlayTexture.ensure(mc, tw, th);
        class_1011 img = RippleOverlayTexture.getImage();
        // Fill overlay image
        if (img != null) {
            for (int iy = 0; iy < th; iy++) {
                for (int ix = 0; ix < tw; ix++) {
                    // Samples the screen position at the centre of each low-res pixel, so the
                    // ripple stays aligned whatever the divisor.
                    float sx = (ix + 0.5f) / tw * w;
                    float sy = (iy + 0.5f) / th * h;
                    float d = (float) Math.hypot(sx - cx, sy - cy);
                    float a = overlayAlpha(d, expand, maxD, waveLen); // 0..1
                    // Near-zero coverage is written as fully transparent instead of as a faint
                    // tint.
                    if (a < 0.002f) {
                        img.method_61941(ix, iy, 0x00000000); // fully transparent
                    } else {
                        // Coverage scales the colour's own alpha: a = 0.5 with an opaque colour
                        // gives 127.
                        int ai = (int) (a * baseA) & 0xFF;
                        if (ai <= 0) { img.method_61941(ix, iy, 0x00000000); }
                        else {
                            int argb = (ai << 24) | (r << 16) | (g << 8) | b;
                            img.method_61941(ix, iy, argb);
                        }
                    }
                }
            }
        }

        // Upload overlay quad for fullscreen
        RippleOverlayTexture.uploadAndDraw(context, w, h);

        // Draw logo on top, optionally masked by ripple cells
        if (logoPath != null && !logoPath.isEmpty()) {
            // A non-positive logo size falls back to a 200 px box.
            int maxLogoW = logoWidth > 0 ? logoWidth : 200;
            int maxLogoH = logoHeight > 0 ? logoHeight : 200;
            RenderUtils.LogoLayout layout = RenderUtils.computeLogoLayout(
                logoPath, maxLogoW, maxLogoH, logoLimitW, logoLimitH);
            layout = RenderUtils.applyLogoPercentScale(layout, logoScalePercent);
            if (layout.isValid()) {
                if (logoRippleMask) {
                    // The mask grid is capped at 56x32 cells. With the default 40x24 on 1920x1080,
                    // each cell is 48 by 45 px.
                    int maskCols = Math.min(cols, 56);
                    int maskRows = Math.min(rows, 32);
                    float cellW = (float) w / Math.max(1, maskCols);
                    float cellH = (float) h / Math.max(1, maskRows);
                    RenderUtils.renderLogoWithMask(context, logoPath, layout.x(), layout.y(),
                        layout.drawW(), layout.drawH(), w, h, cellW, cellH,
                        (col, row) -> {
                            // Each mask cell takes the overlay coverage at its own centre, clamped
                            // to 0..1, so the logo appears and fades with the same ripple.
                            float pxc = (col + 0.5f) * cellW;
                            float pyc = (row + 0.5f) * cellH;
                            float dist = (float) Math.hypot(pxc - cx, pyc - cy);
                            return Math.min(1f, Math.max(0f, overlayAlpha(dist, expand, maxD, waveLen)));
                        }
                    );
                } else {
                    // The unmasked path passes the raw limits and scale to renderLogo instead of
                    // the layout computed above.
                    RenderUtils.renderLogo(context, logoPath, maxLogoW, maxLogoH, 1.0f, logoLimitW, logoLimitH, logoScalePercent);
                }
            }
        }
    }

    /**
     * Coverage at a given distance from the centre. A soft-edged disc of radius expand · maxD ·
     * 1.18 bounds it, and inside it a travelling cosine wave blends towards solid fill as expand
     * approaches 1.
     */
    private float overlayAlpha(float dist, float expand, float maxD, float waveLen) {
        // Disco interno que crece con 'expand'
        float R = expand * maxD * 1.18f;
        // m is 1 inside the disc and 0 beyond radius + edgeSoft. At expand = 1 the radius is about
        // 1.3 times the farthest-corner distance, so the whole screen is covered.
        float m = 1f - smoothstep(R - edgeSoft, R + edgeSoft, dist);
        if (m <= 0.001f) return 0f;
        // Crests repeat every waveLen / ringCount px (about 108 px for 538 px and 5 rings).
        // Subtracting phaseSpeed · expand shifts them outward as the disc grows.
        double ang = 2.0 * Math.PI * ringCount * ((double) dist / waveLen - phaseSpeed * (double) expand);
        float wave = 0.5f + 0.5f * (float) Math.cos(ang); // 0..1
        // Al inicio predomina la onda; al avanzar, el relleno sólido
        float floor = 0.10f + 0.90f * expand;
        // rip swings between 30% and 100% of that ceiling.
        float rip = floor * (0.3f + 0.7f * wave);
        // Para casi completo, todo sólido
        float solidT = smoothstep(0.72f, 1.00f, expand);
        float inner = lerp(rip, 1f, solidT);
        return m * inner;
    }

    private static float lerp(float a, float b, float t){ return a + (b - a) * t; }

    private static float smoothstep(float e0, float e1, float x) {
        // Equal edges would divide by zero, so the result becomes a hard step.
        if (e0 == e1) return x < e0 ? 0f : 1f;
        float t = (x - e0) / (e1 - e0);
        t = Math.max(0f, Math.min(1f, t));
        // Hermite curve 3t² − 2t³, which is flat at both ends.
        return t * t * (3f - 2f * t);
    }

    @Override public String getLogoPath() { return logoPath; }
    @Override public int getLogoWidth() { return logoWidth; }
    @Override public int getLogoHeight() { return logoHeight; }
    @Override public float getLogoScalePercent() { return logoScalePercent; }

    @Override public boolean isFinished() { return finished; }

    /**
     * Marks the run finished and frees the shared overlay texture.
     */
    @Override public void onEnd() {
        finished = true;
        class_310 m = class_310.method_1551();
        if (m != null) RippleOverlayTexture.release(m);
    }

    /**
     * Negative phase lengths count as 0.
     */
    private int totalDuration() { return Math.max(0, inTicks) + Math.max(0, holdTicks) + Math.max(0, outTicks); }
    private static double clamp01(double v){ return v < 0 ? 0 : (v > 1 ? 1 : v); }
    /**
     * Examples: 0.25 maps to 4 · 0.25³ = 0.0625 and 0.75 maps to 1 − 0.5³ / 2 = 0.9375.
     */
    private static double easeInOutCubic(double t){ return t < 0.5 ? 4*t*t*t : 1 - Math.pow(-2*t + 2, 3)/2; }

    private void parseArgs(String input){
        if (input == null || input.isBlank()) return;
        // Runs of commas and whitespace split the input into tokens, so "in=10, hold=5" yields two
        // tokens.
        String[] parts = input.trim().split("[,\\s]+");
        // Working copies start from the current fields, so unspecified keys keep their values, and
        // the whole set is written back only if at least one key was recognised.
        int tmpIn = inTicks, tmpHold = holdTicks, tmpOut = outTicks, tmpColor = color;
        float tmpCX = centerX, tmpCY = centerY;
        Direction tmpDir = direction;
        int tmpRings = ringCount, tmpCols = cols, tmpRows = rows;
        float tmpWlen = wavelength, tmpEdge = edgeSoft, tmpPhase = phaseSpeed;
        int tmpFillStep = fillStep;
        int tmpHalf = halfResOverride;
        String tmpLogoPath = logoPath;
        int tmpLogoW = logoWidth;
        int tmpLogoH = logoHeight;
        float tmpLogoScale = logoScalePercent;
        boolean tmpLogoMask = logoRippleMask;
        boolean any = false;
        boolean hasLogoParam = false;
        boolean explicitLogoW = false;
        boolean explicitLogoH = false;
        boolean explicitLogoSize = false;
        boolean tmpLimitW = true;
        boolean tmpLimitH = true;
        for (String p : parts) {
            // Keys are matched in lowercase. logo= and color= read the untouched token, so the
            // path keeps its case.
            String s = p.toLowerCase();
            // The first matching prefix wins and unknown tokens are ignored. Unparseable numbers
            // are skipped without setting any. in, hold and out clamp to 0 or more; rings, cols
            // and rows clamp to 1 or more. A bare #hex token also sets the colour. A halfres value
            // that is not recognised keeps the previous setting but still counts as recognised.
            if (s.startsWith("in=")) { Integer v = parseIntSafe(s.substring(3)); if (v!=null){tmpIn=Math.max(0, v); any=true;} }
            else if (s.startsWith("hold=")) { Integer v = parseIntSafe(s.substring(5)); if (v!=null){tmpHold=Math.max(0, v); any=true;} }
            else if (s.startsWith("out=")) { Integer v = parseIntSafe(s.substring(4)); if (v!=null){tmpOut=Math.max(0, v); any=true;} }
            else if (s.startsWith("color=")) { String c = p.substring(6).trim(); tmpColor = parseColor(c, tmpColor); any=true; }
            else if (s.startsWith("#")) { tmpColor = parseColor(s, tmpColor); any=true; }
            else if (s.startsWith("dir=") || s.startsWith("direction=")) { String d = s.contains("=")? s.substring(s.indexOf('=')+1).trim().toUpperCase() : "OUT"; tmpDir = d.equals("IN")? Direction.IN : Direction.OUT; any=true; }
            else if (s.startsWith("centerx=") || s.startsWith("cx=")) { String val = s.contains("=")? s.substring(s.indexOf('=')+1).trim() : "0.5"; try { tmpCX = Math.max(0f, Math.min(1f, Float.parseFloat(val))); any=true; } catch(Exception ignored){} }
            else if (s.startsWith("centery=") || s.startsWith("cy=")) { String val = s.contains("=")? s.substring(s.indexOf('=')+1).trim() : "0.5"; try { tmpCY = Math.max(0f, Math.min(1f, Float.parseFloat(val))); any=true; } catch(Exception ignored){} }
            else if (s.startsWith("rings=")) { Integer v = parseIntSafe(s.substring(6)); if (v!=null){ tmpRings=Math.max(1, v); any=true; } }
            else if (s.startsWith("cols=")) { Integer v = parseIntSafe(s.substring(5)); if (v!=null){ tmpCols=Math.max(1, v); any=true; } }
            else if (s.startsWith("rows=")) { Integer v = parseIntSafe(s.substring(5)); if (v!=null){ tmpRows=Math.max(1, v); any=true; } }
            else if (s.startsWith("grid=")) { String g = s.substring(5).trim(); String[] xy = g.split("x"); if (xy.length==2){ Integer c = parseIntSafe(xy[0]); Integer r0 = parseIntSafe(xy[1]); if (c!=null){ tmpCols=Math.max(1, c); any=true;} if (r0!=null){ tmpRows=Math.max(1, r0); any=true;} } }
            else if (s.startsWith("wavelength=") || s.startsWith("wavelen=")) { Float f = parseFloatSafe(s.substring(s.startsWith("wavelength=")?11:8)); if (f!=null){ tmpWlen=f; any=true; } }
            else if (s.startsWith("edge=") || s.startsWith("soft=")) { Float f = parseFloatSafe(s.substring(5)); if (f!=null && f>0){ tmpEdge=f; any=true; } }
            else if (s.startsWith("phasespeed=") || s.startsWith("phasesp=")) { Float f = parseFloatSafe(s.substring(s.startsWith("phasespeed=")?11:8)); if (f!=null){ tmpPhase=f; any=true; } }
            else if (s.startsWith("fillstep=") || s.startsWith("subsample=")) { Integer v = parseIntSafe(s.substring(s.startsWith("fillstep=")?9:10)); if (v!=null){ tmpFillStep=Math.max(0, v); any=true; } }
            else if (s.startsWith("halfres=")) { String v = s.substring(8).trim(); if (v.equals("0") || v.equalsIgnoreCase("off") || v.equalsIgnoreCase("false") || v.equalsIgnoreCase("full") || v.equalsIgnoreCase("no")) tmpHalf=0; else if (v.equals("1") || v.equalsIgnoreCase("on") || v.equalsIgnoreCase("true") || v.equalsIgnoreCase("half") || v.equalsIgnoreCase("yes")) tmpHalf=1; else if (v.equals("2") || v.equalsIgnoreCase("quarter") || v.equalsIgnoreCase("1/4")) tmpHalf=2; else if (v.equalsIgnoreCase("auto") || v.isEmpty()) tmpHalf=-1; any=true; }
            else if (s.startsWith("logo=")) { hasLogoParam = true; String logo = p.substring(5).trim(); tmpLogoPath = logo.isEmpty() ? null : logo; any=true; }
            else if (s.startsWith("logowidth=") || s.startsWith("logow=")) { Integer v = parseIntSafe(s.substring(s.startsWith("logowidth=")?10:6)); if (v!=null){ tmpLogoW=Math.max(1, v); explicitLogoW = true; any=true; } }
            else if (s.startsWith("logoheight=") || s.startsWith("logoh=")) { Integer v = parseIntSafe(s.substring(s.startsWith("logoheight=")?11:6)); if (v!=null){ tmpLogoH=Math.max(1, v); explicitLogoH = true; any=true; } }
            else if (s.startsWith("logosize=")) { String size = s.substring(9).trim(); String[] wh = size.toLowerCase().split("x"); if (wh.length==2){ Integer w0 = parseIntSafe(wh[0]); Integer h0 = parseIntSafe(wh[1]); if (w0!=null){ tmpLogoW=Math.max(1, w0); explicitLogoSize = true; any=true; } if (h0!=null){ tmpLogoH=Math.max(1, h0); explicitLogoSize = true; any=true; } } else { Integer v = parseIntSafe(size); if (v!=null){ int n = Math.max(1, v); tmpLogoW = n; tmpLogoH = n; explicitLogoSize = true; any=true; } } }
            else if (s.startsWith("scale=")) {
                // Only a positive scale percentage is accepted.
                Float f = parseFloatSafe(s.substring(6));
                if (f != null && f > 0f) { tmpLogoScale = f; any=true; }
            }
            else if (s.startsWith("logomask=")) {
                String v = s.substring(9).trim();
                // Any value other than 1 or true turns the mask off.
                tmpLogoMask = "1".equals(v) || "true".equalsIgnoreCase(v);
                any=true;
            }
        }
        // The second pass over the raw input takes the path from "logo= path", where the token
        // loop saw an empty value and a separate token.
        Matcher logoMatcher = LOGO_ARG.matcher(input.trim());
        if (logoMatcher.find()) {
            String g = logoMatcher.group(1).trim();
            if (!g.isEmpty()) {
                tmpLogoPath = g;
                hasLogoParam = true;
                any = true;
            }
        }
        // A logo given without any size key gets the default square box.
        if (hasLogoParam && !explicitLogoW && !explicitLogoH && !explicitLogoSize) {
            int sq = RenderUtils.defaultLogoBoundingBox();
            tmpLogoW = sq;
            tmpLogoH = sq;
        }
        // Only a width key makes width the sole limit, and only a height key makes height the sole
        // limit; logosize, both keys or neither limit both sides.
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
        if (any) {
            this.inTicks = tmpIn; this.holdTicks = tmpHold; this.outTicks = tmpOut; this.color = tmpColor;
            this.centerX = tmpCX; this.centerY = tmpCY; this.direction = tmpDir;
            this.ringCount = tmpRings; this.cols = tmpCols; this.rows = tmpRows; this.wavelength = tmpWlen; this.edgeSoft = tmpEdge; this.phaseSpeed = tmpPhase;
            this.fillStep = tmpFillStep; this.halfResOverride = tmpHalf;
            this.logoWidth = tmpLogoW;
            this.logoHeight = tmpLogoH;
            this.logoScalePercent = tmpLogoScale;
            this.logoRippleMask = tmpLogoMask;
        }
        // The logo path changes only when a logo parameter was present; an empty value clears it.
        if (hasLogoParam) {
            this.logoPath = (tmpLogoPath == null || tmpLogoPath.isEmpty()) ? null : tmpLogoPath;
        }
        if (any || hasLogoParam) {
            this.logoLimitW = tmpLimitW;
            this.logoLimitH = tmpLimitH;
        }
    }
}
