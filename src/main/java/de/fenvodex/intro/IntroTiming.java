package de.fenvodex.intro;

/**
 * Timing model for the intro.
 *
 * <ul>
 *     <li>0.0-0.2 s (200 ms): hard black.</li>
 *     <li>0.2-1.4 s (1200 ms): smooth fade from zero to full.</li>
 *     <li>1.4-3.2 s (1800 ms): full.</li>
 *     <li>3.2-4.4 s (1200 ms): smooth fade from full to zero.</li>
 * </ul>
 */
public final class IntroTiming {
    public static final long BLACK = 200L;
    public static final long FADE = 1200L;
    public static final long HOLD = 1800L;
    public static final long END = 4400L;

    /**
     * Takes the smaller of the rising and falling ramps, clamps it to 0..1, then smooths it as
     * p²(3−2p). For example, ms = 800 gives 0.5, and before 200 or from 4400 on the result is 0.
     */
    public static float alpha(long ms) {
        double raw = Math.min((ms - BLACK) / (double)FADE, (END - ms) / (double)FADE);
        double p = Math.max(0.0, Math.min(raw, 1.0));
        return (float)(p * p * (3.0 - 2.0 * p));
    }
}
