/*
 * Draws a full-screen transition in which a grid of solid-colored cells grows in a wave across the
 * screen, holds, then shrinks back in reverse order, with an optional logo on top. onStart resets
 * per-run state and parses the argument string. tick advances an integer counter, calls launch()
 * once at about a third of the total length and marks the run finished at the end. render turns
 * the counter plus the partial tick into one global progress value, and cubeCellFillScale gives
 * each cell its own delayed window of that value along the chosen direction. onStart does not
 * reset the timing, grid, color and direction fields, so an earlier run's values stay unless the
 * new arguments override them.
 */
package com.talmevan.hispanoutils.client.transition;

import com.talmevan.hispanoutils.client.debug.AgentDebugLog;
import com.talmevan.hispanoutils.client.utils.RenderUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

@Environment(EnvType.CLIENT)
public class CubeTransition implements Transition {
    /**
     * Matches logo= only at the start or after a comma or whitespace, so a key such as mylogo= is
     * not matched. The value runs to the next comma or whitespace, and (?i) makes the key
     * case-insensitive while the captured path keeps its case.
     */
    private static final Pattern LOGO_ARG = Pattern.compile(
        "(?i)(?:^|[,\\s])logo=\\s*([^,\\s]+)");

    /**
     * Corner modes order cells by the sum of the mirrored row and column; axis modes order them by
     * a single column or row index.
     */
    @Environment(EnvType.CLIENT)
    public enum DiagonalDirection { TL_BR, BR_TL, TR_BL, BL_TR, L_R, R_L, T_B, B_T }

    private boolean finished = false;
    private int tick = 0;
    private int inTicks = 40;
    private int holdTicks = 10;
    private int outTicks = 30;
    private int cols = 16;
    private int rows = 9;
    private int color = 0xFF000000;
    private String args = "";
    private DiagonalDirection diagonal = DiagonalDirection.TL_BR;
    /**
     * Limits launch() to one call per run; onStart clears it.
     */
    private boolean midFired = false;
    private String logoPath = null;
    private int logoWidth = 200;
    private int logoHeight = 200;
    /**
     * Tell the logo layout whether width and height each cap the logo; parseArgs sets them from
     * which size keys were given.
     */
    private boolean logoLimitW = true;
    private boolean logoLimitH = true;
    private float logoScalePercent = 100f;
    /**
     * When true, the logo is cut into the grid cells and each piece is scaled like its cube.
     */
    private boolean logoCellMask = false;

    @Override
    public String getId() {
        return "cube";
    }

    @Override
    public void onStart(String args) {
        this.args = args == null ? "" : args.trim();
        // No persistir logo heredado del preset anterior.
        if (this.args.isEmpty() || !LOGO_ARG.matcher(this.args).find()) {
            logoPath = null;
        }
        // Logo sizing is reset before parsing, so each run starts from the default square box,
        // both limits, 100 percent and no mask.
        int def = RenderUtils.defaultLogoBoundingBox();
        logoWidth = def;
        logoHeight = def;
        logoLimitW = true;
        logoLimitH = true;
        logoScalePercent = 100f;
        logoCellMask = false;
        parseArgs(this.args);
        tick = 0;
        finished = false;
        midFired = false;
    }

    @Override
    public void tick(int tickCount) {
        tick++;
        // With the defaults, 40+10+30 = 80 ticks gives (int) 26.4 = 26, so launch() fires on tick
        // 26, during the in phase.
        int midPoint = (int) (totalDuration() * 0.33);
        if (!midFired && tick >= midPoint) {
            launch();
            midFired = true;
        }
        // Finishing is checked after the launch, so even a zero-length run fires launch() before
        // it ends.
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
        if (w <= 0 || h <= 0 || cols <= 0 || rows <= 0) return;

        double tExact = tick + RenderUtils.getTickDelta(counter);
        // Progreso global: IN y OUT usan las mismas piezas (cubitos), en sentido inverso.
        int inEnd = inTicks;
        int holdEnd = inTicks + holdTicks;
        double global;
        // With the defaults, tExact = 20 gives p = 0.5 and easeInOutCubic(0.5) = 0.5; from 40 to
        // 50 the grid is held full. At tExact = 65, outT = 15 and p = 0.5, so global is 0.5 again,
        // now shrinking.
        if (tExact <= inEnd) {
            // A zero-length phase jumps straight to its end value instead of dividing by zero.
            double p = (inTicks <= 0) ? 1 : tExact / inTicks;
            global = easeInOutCubic(clamp01(p));
        } else if (tExact <= holdEnd) {
            global = 1;
        } else {
            double outT = tExact - holdEnd;
            double p = (outTicks <= 0) ? 1 : outT / outTicks;
            global = 1 - easeInOutCubic(clamp01(p));
        }

        // Cells are float-sized, so the grid spans the whole window even when w or h is not a
        // multiple of cols or rows.
        float cellW = (float) w / cols;
        float cellH = (float) h / rows;

        context.method_51448().pushMatrix();
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                float scale = cubeCellFillScale(c, r, global);
                float x = c * cellW;
                float y = r * cellH;
                float cx = x + cellW * 0.5F;
                float cy = y + cellH * 0.5F;
                // Each cell scales about its own center. Above 1, neighbors overlap; at exactly 1,
                // adjacent edges round to the same pixel, so the grid closes without gaps.
                float halfW = cellW * 0.5F * scale;
                float halfH = cellH * 0.5F * scale;
                int ix1 = Math.round(cx - halfW);
                int iy1 = Math.round(cy - halfH);
                int ix2 = Math.round(cx + halfW);
                int iy2 = Math.round(cy + halfH);
                // A cell whose rounded size collapses to zero, as at scale 0, is skipped.
                if (ix2 > ix1 && iy2 > iy1) {
                    context.method_25294(ix1, iy1, ix2, iy2, color);
                }
            }
        }
        context.method_51448().popMatrix();

        // Renderizar logo opcional si está configurado
        if (logoPath != null && !logoPath.isEmpty()) {
            int maxLogoW = logoWidth > 0 ? logoWidth : 200;
            int maxLogoH = logoHeight > 0 ? logoHeight : 200;
            RenderUtils.LogoLayout layout =
                    RenderUtils.computeLogoLayout(
                            logoPath, maxLogoW, maxLogoH, logoLimitW, logoLimitH);
            layout = RenderUtils.applyLogoPercentScale(layout, logoScalePercent);
            // Both branches skip drawing when the layout is invalid. The unmasked branch passes
            // renderLogo the box, limits and percent and does not use the layout's position.
            if (layout.isValid()) {
                if (logoCellMask) {
                    RenderUtils.renderLogoWithMask(
                            context, logoPath,
                            layout.x(), layout.y(),
                            layout.drawW(), layout.drawH(),
                            w, h, cellW, cellH,
                            (col, row) -> cubeCellScale(col, row, global));
                } else {
                    RenderUtils.renderLogo(
                            context,
                            logoPath,
                            maxLogoW,
                            maxLogoH,
                            1f,
                            logoLimitW,
                            logoLimitH,
                            logoScalePercent);
                }
            }
        }
    }

    /**
     * Escala de cada cubito según la onda de la dirección configurada.
     * Valor &gt; 1 (overshoot) llena todo el tile de la grilla.
     */
    private float cubeCellFillScale(int col, int row, double global) {
        // Onda diagonal según modo
        int dr = row;
        int dc = col;
        // Ajustes según diagonal
        switch (diagonal) {
            // Mirroring puts the wave's starting corner at dr = dc = 0; axis modes leave these
            // unused.
            case BR_TL -> { dr = rows - 1 - row; dc = cols - 1 - col; }
            case TL_BR -> { dr = row; dc = col; }
            case TR_BL -> { dr = row; dc = cols - 1 - col; }
            case BL_TR -> { dr = rows - 1 - row; dc = col; }
            default -> { }
        }
        // A cell's window starts at phase01 * 0.85 and ends at global 1, so the last cell still
        // gets the final 0.15 of progress to grow.
        float waveSpeed = 0.85F;
        float waveBase = 0.0F;
        float staggerRange = 1.0F - waveBase;
        int waveIdx;
        int waveMax;

        // Posición de la celda en la onda y su máximo según la dirección
        switch (diagonal) {
            case L_R -> { waveIdx = col; waveMax = Math.max(1, cols - 1); }
            case R_L -> { waveIdx = cols - 1 - col; waveMax = Math.max(1, cols - 1); }
            case T_B -> { waveIdx = row; waveMax = Math.max(1, rows - 1); }
            case B_T -> { waveIdx = rows - 1 - row; waveMax = Math.max(1, rows - 1); }
            // On the default 16x9 grid, waveMax = 15 + 8 = 23. Math.max(1, ...) keeps a one-column
            // or one-row grid from dividing by zero.
            default -> { waveIdx = dc + dr; waveMax = Math.max(1, cols - 1 + (rows - 1)); }
        }
        // normalizar fase a 0..1 según dimensión correspondiente
        float phase01 = (float) waveIdx / waveMax;
        float waveStart = waveBase + phase01 * (staggerRange * waveSpeed);
        float waveEnd = 1.0F;
        // On 16x9 TL_BR at global 0.5, cell (0,0) starts at 0, so local = 0.5 and the scale is
        // about 1.088. Cell (15,8) starts at 0.85, so local clamps to 0 and the scale is 0. At
        // global 1, every scale is exactly 1.
        double local = (global - waveStart) / Math.max(1e-6F, waveEnd - waveStart);
        local = clamp01(local);
        double smooth = local * local * (3.0 - 2.0 * local); // smoothstep
        // Overshoot visual
        return (float) easeOutBack(smooth);
    }

    /**
     * Caps the overshoot at 1 so a masked logo piece never spills past its cell.
     */
    private float cubeCellScale(int col, int row, double global) {
        return Math.min(1.0F, cubeCellFillScale(col, row, global));
    }

    @Override
    public boolean isFinished() {
        return finished;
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
    public float getLogoScalePercent() {
        return logoScalePercent;
    }

    @Override
    public void onEnd() {
        finished = true;
    }

    private int totalDuration() {
        // Negative phase lengths count as zero.
        return Math.max(0, inTicks) + Math.max(0, holdTicks) + Math.max(0, outTicks);
    }

    private static double clamp01(double v) { return v < 0 ? 0 : v > 1 ? 1 : v; }

    private static double easeInOutCubic(double t) {
        return t < 0.5 ? 4 * t * t * t : 1 - Math.pow(-2 * t + 2, 3) / 2;
    }

    private static double easeOutBack(double t) {
        double c1 = 1.70158;
        double c3 = c1 + 1;
        t = clamp01(t);
        // Gives 0 at t = 0 and 1 at t = 1 but peaks near 1.1 in between, which is the cube
        // overshoot.
        return 1 + c3 * Math.pow(t - 1, 3) + c1 * Math.pow(t - 1, 2);
    }

    // Parameters:
    // in=40, hold=10, out=30, cols=16, rows=9, color=#000000, grid=16x9, logo=<ruta>
    private void parseArgs(String input) {
        if (input == null || input.isBlank()) return;
        // Because tokens split on commas and whitespace, no value, including a logo path, can
        // contain either.
        String[] parts = input.trim().split("[,\\s]+");
        // Values are staged and written back only if at least one key was recognized; unknown
        // tokens are ignored.
        int tmpIn = inTicks, tmpHold = holdTicks, tmpOut = outTicks;
        int tmpCols = cols, tmpRows = rows;
        int tmpColor = color;
        DiagonalDirection tmpDiag = diagonal;
        String tmpLogoPath = logoPath;
        int tmpLogoWidth = logoWidth;
        int tmpLogoHeight = logoHeight;
        float tmpLogoScale = logoScalePercent;
        boolean tmpLogoCellMask = logoCellMask;
        boolean any = false, hasLogoParam = false;
        boolean explicitLogoW = false, explicitLogoH = false, explicitLogoSize = false;
        for (String p : parts) {
            // Keys match on a lowercased copy; a number that fails to parse leaves its staged
            // value unchanged.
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
            } else if (s.startsWith("cols=")) {
                Integer v = parseIntSafe(s.substring(5));
                if (v != null) { tmpCols = Math.max(1, v); any = true; }
            } else if (s.startsWith("rows=")) {
                Integer v = parseIntSafe(s.substring(5));
                if (v != null) { tmpRows = Math.max(1, v); any = true; }
            } else if (s.startsWith("grid=")) {
                String g = s.substring(5).trim();
                // A malformed grid value such as 16 or 16x9x2 is ignored, and one bad half still
                // lets the other half apply.
                String[] xy = g.split("x");
                if (xy.length == 2) {
                    Integer c = parseIntSafe(xy[0]);
                    Integer r = parseIntSafe(xy[1]);
                    if (c != null) { tmpCols = Math.max(1, c); any = true; }
                    if (r != null) { tmpRows = Math.max(1, r); any = true; }
                }
            } else if (s.startsWith("color=")) {
                // Reads the value from the original token; a bare token starting with # is also
                // read as a color.
                String c = p.substring(6).trim();
                tmpColor = parseColor(c, tmpColor);
                any = true;
            } else if (s.startsWith("#")) {
                tmpColor = parseColor(s, tmpColor);
                any = true;
            } else if (s.startsWith("diag=")) {
                String d = s.substring(5).trim().toUpperCase();
                // An unknown name keeps the current direction but still counts as a recognized
                // key.
                tmpDiag = switch (d) {
                    case "TL_BR", "TL", "LEFT_TOP" -> DiagonalDirection.TL_BR;
                    case "BR_TL", "BR", "RIGHT_BOTTOM" -> DiagonalDirection.BR_TL;
                    case "TR_BL", "TR" -> DiagonalDirection.TR_BL;
                    case "BL_TR", "BL" -> DiagonalDirection.BL_TR;
                    case "L_R", "LR", "LEFT_RIGHT", "LEFT_TO_RIGHT" -> DiagonalDirection.L_R;
                    case "R_L", "RL", "RIGHT_LEFT", "RIGHT_TO_LEFT" -> DiagonalDirection.R_L;
                    case "T_B", "TB", "TOP_BOTTOM", "TOP_TO_BOTTOM" -> DiagonalDirection.T_B;
                    case "B_T", "BT", "BOTTOM_TOP", "BOTTOM_TO_TOP" -> DiagonalDirection.B_T;
                    default -> tmpDiag;
                };
                any = true;
            } else if (s.startsWith("logo=")) {
                hasLogoParam = true;
                // Respetar mayúsculas/minúsculas del valor original.
                String logo = p.substring(5).trim();
                // An empty logo= marks the key as present with no path, which disables the logo
                // unless the regex below finds a value.
                tmpLogoPath = logo.isEmpty() ? null : logo;
                any = true;
            } else if (s.startsWith("logowidth=") || s.startsWith("logow=")) {
                // Offset 10 skips logowidth= and 6 skips logow=; the height branch uses 11 and 6
                // the same way.
                Integer v = parseIntSafe(s.substring(s.startsWith("logowidth=") ? 10 : 6));
                if (v != null) { tmpLogoWidth = Math.max(1, v); explicitLogoW = true; any = true; }
            } else if (s.startsWith("logoheight=") || s.startsWith("logoh=")) {
                Integer v = parseIntSafe(s.substring(s.startsWith("logoheight=") ? 11 : 6));
                if (v != null) { tmpLogoHeight = Math.max(1, v); explicitLogoH = true; any = true; }
            } else if (s.startsWith("logosize=")) {
                // Accepts WxH, or a single N for an N by N box.
                String size = s.substring(9).trim();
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
            } else if (s.startsWith("logomask=")) {
                String v = s.substring(9).trim();
                // Only 1 or true enables the mask; any other value turns it off.
                tmpLogoCellMask = v.equals("1") || v.equalsIgnoreCase("true");
                any = true;
            }
        }

        // logo= también se busca con la expresión regular sobre el texto completo.
        Matcher logoMatcher = LOGO_ARG.matcher(input.trim());
        // The first regex match overrides the loop, which keeps the last logo= token. It also
        // recovers logo= img.png, whose path the split left in a separate token.
        if (logoMatcher.find()) {
            String g = logoMatcher.group(1).trim();
            if (!g.isEmpty()) {
                tmpLogoPath = g;
                hasLogoParam = true;
                any = true;
            }
        }

        // A logo with no size key resets the box to the default square.
        if (hasLogoParam && !(explicitLogoW || explicitLogoH || explicitLogoSize)) {
            int sq = RenderUtils.defaultLogoBoundingBox();
            tmpLogoWidth = sq;
            tmpLogoHeight = sq;
            AgentDebugLog.log("H10", "CubeTransition.parseArgs", "logoBoxDefaultSquare",
                    AgentDebugLog.kv("sq", sq) + ","
                            + AgentDebugLog.kv("tmpLogoW", tmpLogoWidth) + ","
                            + AgentDebugLog.kv("tmpLogoH", tmpLogoHeight));
        }

        // límites (respetar args o defaults)
        if (explicitLogoSize || (explicitLogoW && explicitLogoH)) {
            logoLimitW = true; logoLimitH = true;
        } else if (explicitLogoW) {
            logoLimitW = true; logoLimitH = false;
        } else if (explicitLogoH) {
            logoLimitW = false; logoLimitH = true;
        } else {
            logoLimitW = true; logoLimitH = true;
        }

        if (any) {
            inTicks = tmpIn;
            holdTicks = tmpHold;
            outTicks = tmpOut;
            cols = tmpCols;
            rows = tmpRows;
            color = tmpColor;
            diagonal = tmpDiag;
            logoWidth = tmpLogoWidth;
            logoHeight = tmpLogoHeight;
            logoScalePercent = tmpLogoScale;
            logoCellMask = tmpLogoCellMask;
        }
        // The path changes only when some logo= key appeared; otherwise the value left by onStart
        // stays.
        if (hasLogoParam) {
            // Sin ruta válida, el logo queda deshabilitado.
            logoPath = (tmpLogoPath == null || tmpLogoPath.isEmpty()) ? null : tmpLogoPath;
        }
    }
}
