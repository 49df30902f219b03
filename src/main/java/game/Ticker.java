package game;

/*
 * Ticker class.
 */
class Ticker {
    
    // The actual FPS value (valid only after a long enough period of running).
    private double fpsActual;

    // Time interval (in millisecond) between two successive refreshes.
    private double refreshInterval;

    // The number of times that we called justRefreshed() since the refresh count was last cleared.
    private int refreshCount;

    // When we last time refreshed. That is the value of system clock at the time when justRefreshed() is called.
    private long lastRefreshTime;

    // When the refresh count was last cleared.
    private long lastClearTime;

    // How much actual refresh interval we've been lagged.
    // That is how much we should further extend the next refresh interval.
    private double lastRefreshCompensation;

    public Ticker(int fps) {
        // 25 fps gives a 40 ms interval. With fps = 0 the interval is Infinity and shouldRefresh()
        // never returns true.
        refreshInterval = 1000.0 / fps;
        
        long now = System.currentTimeMillis();
        
        lastRefreshTime = now;
        lastClearTime = now;
    }

    // Get time elapsed since last refresh.
    private long getTimeSinceLastRefresh() {
        return System.currentTimeMillis() - lastRefreshTime;
    }

    // Get actual FPS value.
    // Return the actual FPS value (valid only after a long enough period of running).
    public float getFpsActual() {
        // Stays 0 until the first full second has passed.
        return (float) fpsActual;
    }

    // If we should refresh now.
    // Return true if enough time has elapsed.
    public boolean shouldRefresh() {
        // Overshoot is carried into the next check so the average rate stays on target. With a 40
        // ms interval, 45 ms elapsed stores 5, so the next refresh comes after 35 ms.
        double offset = getTimeSinceLastRefresh() + lastRefreshCompensation - refreshInterval;
        
        if (offset >= 0) {
            lastRefreshCompensation = offset;
            return true;
        }
        else {
            return false;
        }
    }

    // Record a refresh: update the last refresh time and count. Or maybe clear refresh count.
    public void justRefreshed() {
        long now = System.currentTimeMillis();

        // Should record a time point, since 1 second elapsed.
        if (now - lastClearTime >= 1000) {
            // Count this refresh too when computing fps,
            // since the count is not incremented on the refresh that clears it.
            fpsActual = (refreshCount + 1.0) * 1000 / (now - lastClearTime);
            // The count restarts each second, so fpsActual is the rate over roughly the last
            // second. Example: 24 counted plus this one over 1000 ms gives 25.0.
            refreshCount = 0;
            lastRefreshTime = now;
            lastClearTime = now;
        }
        else {
            refreshCount++;
            lastRefreshTime = now;
        }
    }
}
