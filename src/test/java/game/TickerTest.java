package game;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/*
 * The rules of the frame ticker that shouldUpdate() and the FPS figure rest on.
 */
class TickerTest {

    @Test
    void refreshesOnlyOnceAFrameIntervalHasPassed() throws Exception {
        Ticker ticker = new Ticker(10);
        // At 10 fps the interval is 100 ms, so a new ticker is not due yet.
        assertFalse(ticker.shouldRefresh());
        Thread.sleep(120);
        assertTrue(ticker.shouldRefresh());
        ticker.justRefreshed();
        assertFalse(ticker.shouldRefresh());
    }

    @Test
    void measuresTheFpsOverTheLastSecond() throws Exception {
        Ticker ticker = new Ticker(50);
        // Running past one second gives the ticker a full second of history to measure.
        refreshFor(ticker, 1100);
        float fps = ticker.getFpsActual();
        assertTrue(fps >= 35 && fps <= 55, fps + " fps");
    }

    @Test
    void keepsARateThatDoesNotDivideASecond() throws Exception {
        int refreshes = refreshFor(new Ticker(60), 2000);
        // At 60 fps the interval is 16.67 ms, so about 120 refreshes fit in 2 s; an interval
        // rounded down to 16 ms would give 125.
        assertTrue(refreshes >= 110 && refreshes <= 121, refreshes + " refreshes in 2 s");
    }

    // Poll the ticker every millisecond for the given time, refreshing when it says so; return the refresh count.
    private static int refreshFor(Ticker ticker, long ms) throws InterruptedException {
        int refreshes = 0;
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < ms) {
            if (ticker.shouldRefresh()) {
                ticker.justRefreshed();
                refreshes++;
            }
            Thread.sleep(1);
        }
        return refreshes;
    }
}
