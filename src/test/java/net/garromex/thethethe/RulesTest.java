/*
 * Checks two rules with fixed numbers: how ScreenInfo turns a point into a darkness percent, and
 * that Common.POST gives null when no server answers or the answer isn't 200.
 */
package net.garromex.thethethe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class RulesTest extends AppTestBase {

    @Test
    @Config(qualifiers = "w320dp-h1000dp")
    public void percentOfPositionCountsFromTheNearerCornerPastTheWatermark() {
        ScreenInfo screen = new ScreenInfo(app);
        // Watermark 56 px (17.5 % of 320); the rest of the shorter side, 264 px, is 100 %.
        assertEquals(0, screen.getPercentOfPosition(null, 30, 40));
        // (120,160) lies 200 px from the top-left corner: (200 - 56) / 264 ≈ 54.5 gives 54.
        // (200,840) lies the same 200 px from the bottom-right corner.
        assertEquals(54, screen.getPercentOfPosition(null, 120, 160));
        assertEquals(54, screen.getPercentOfPosition(null, 200, 840));
        // (160,500) is 525 px from every corner, past 100 %, so it is capped.
        assertEquals(100, screen.getPercentOfPosition(null, 160, 500));

        // Landscape is 1000 by 320: (990,310) is about 14 px from the bottom-right corner, and
        // (880,160) is 200 px from the top-right one.
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(0, screen.getPercentOfPosition(null, 990, 310));
        assertEquals(54, screen.getPercentOfPosition(null, 880, 160));
    }

    @Test
    public void postGivesNullWhenUnreachableOrNotOk() throws Exception {
        String url = app.getString(R.string.url_notice_lambda);
        // No server is listening yet, so the connection fails and POST returns null.
        assertNull(Common.POST(url, new JSONObject().put("type", "1")));

        startNotice();
        // With the server up, type 3 still gives null, so its answer is not 200.
        assertNull(Common.POST(url, new JSONObject().put("type", "3")));
    }
}
