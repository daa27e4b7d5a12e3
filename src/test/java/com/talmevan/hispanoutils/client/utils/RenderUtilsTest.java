/*
 * Tests RenderUtils' logo sizing helpers and the JSON line that AgentDebugLog writes.
 * computeContainDimensions fits a width and height inside bounds while keeping the aspect.
 * applyLogoPercentScale rescales a LogoLayout about its centre and keeps it inside a margin.
 * AgentDebugLog.log adds a line to a file in the working directory, and the last line is parsed
 * back.
 */
package com.talmevan.hispanoutils.client.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talmevan.hispanoutils.Host;
import com.talmevan.hispanoutils.client.debug.AgentDebugLog;
import com.talmevan.hispanoutils.client.utils.RenderUtils.LogoLayout;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class RenderUtilsTest {

    @Test
    void containKeepsTheAspectWithinTheBoundAxes() {
        // 200x100 into width 50 with unbounded height gives 50x25. Into 300x50 the height binds,
        // giving 100x50. NaN and 0 bounds leave 200x100 as it is.
        assertArrayEquals(new int[] {50, 25}, RenderUtils.computeContainDimensions(200, 100, 50.0, Double.POSITIVE_INFINITY));
        assertArrayEquals(new int[] {100, 50}, RenderUtils.computeContainDimensions(200, 100, 300.0, 50.0));
        assertArrayEquals(new int[] {200, 100}, RenderUtils.computeContainDimensions(200, 100, Double.NaN, 0.0));
        // Results never drop below 1: a zero-width source gives 30x1, and 1000x1 into 1x1 gives
        // 1x1.
        assertArrayEquals(new int[] {30, 1}, RenderUtils.computeContainDimensions(0, 5, 30.0, Double.POSITIVE_INFINITY));
        assertArrayEquals(new int[] {1, 1}, RenderUtils.computeContainDimensions(1000, 1, 1.0, 1.0));
    }

    @Test
    void percentScaleKeepsTheCentreInsideTheMargin() {
        Host.client();
        LogoLayout layout = new LogoLayout(100, 100, 200, 100, 64, 32);
        // 100% and negative percentages, and a zero-size layout, return the same object unchanged.
        assertSame(layout, RenderUtils.applyLogoPercentScale(layout, 100f));
        assertSame(layout, RenderUtils.applyLogoPercentScale(layout, -5f));
        LogoLayout invalid = new LogoLayout(0, 0, 0, 0, 1, 1);
        assertSame(invalid, RenderUtils.applyLogoPercentScale(invalid, 150f));
        // At 150%, 200x100 becomes 300x150 around the centre (200, 150), so x = 200 - 150 = 50 and
        // y = 150 - 75 = 75.
        assertEquals(new LogoLayout(50, 75, 300, 150, 64, 32), RenderUtils.applyLogoPercentScale(layout, 150f));
        // 100x50 at the origin scaled to 150x75 would start at (-25, -12.5), so it is pushed to
        // the 8-pixel margin.
        assertEquals(new LogoLayout(8, 8, 150, 75, 64, 32), RenderUtils.applyLogoPercentScale(new LogoLayout(0, 0, 100, 50, 64, 32), 150f));
    }

    @Test
    void debugLogLineIsJsonWithQuotesEscaped() throws Exception {
        // Quotes and backslashes in the message, location and kv keys and values must be escaped
        // for the line to parse. kv pairs joined by a comma form the data object, and the number 3
        // stays numeric.
        AgentDebugLog.log("H\"1", "loc\\x", "say \"hola\"", AgentDebugLog.kv("k\"", "v\"w") + "," + AgentDebugLog.kv("n", 3));
        List<String> lines = Files.readAllLines(Path.of(System.getProperty("user.dir"), "debug-f6523f.log"));
        JsonObject json = JsonParser.parseString(lines.get(lines.size() - 1)).getAsJsonObject();
        assertEquals("say \"hola\"", json.get("message").getAsString());
        assertEquals("loc\\x", json.get("location").getAsString());
        assertEquals("v\"w", json.getAsJsonObject("data").get("k\"").getAsString());
        assertEquals(3, json.getAsJsonObject("data").get("n").getAsInt());
    }
}
