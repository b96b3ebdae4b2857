package unnamed;

public final class FadeTransition {
    public long startTime;     // when the value starts rising
    public long lastUpdate;
    public long fadeOutStart;  // fade out start time, negative when not fading out
    public float pivot;
    public float endAlpha;
    public int  inDuration;    // duration of the fade in
    public int  outDuration;   // duration of the fade out
    public int  steps;
    public float scale;

    // Rises to 0.5 during the fade in; from fadeOutStart on it rises from 1 - endAlpha to 1.
    public final float alphaAt(long animationTime) {
        // Before startTime the result is 0 whatever the fade-out state.
        if (animationTime < startTime) {
            return 0.0F;
        }
        if (fadeOutStart < 0 || animationTime < fadeOutStart) {
            // Example: startTime 100, inDuration 200, time 200 gives 0.5 * 0.5 = 0.25. The clamp
            // holds it at 0.5 after the fade in ends.
            float fadeInClamped = MathUtils.clamp((float) (animationTime - startTime) / inDuration, 0.0F, 1.0F);
            return fadeInClamped * 0.5F;
        }
        float fadeOutClamped = MathUtils.clamp((float) (animationTime - fadeOutStart) / outDuration, 0.0F, 1.0F);
        // Example: endAlpha 0.4, halfway through the fade out gives 0.5 * 0.4 + 0.6 = 0.8.
        return fadeOutClamped * endAlpha + (1.0F - endAlpha);
    }
}
