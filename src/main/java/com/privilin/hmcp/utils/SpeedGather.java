package com.privilin.hmcp.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Speed samples (KB/s) taken during one speed test, with their statistics.
 */
public class SpeedGather {
    private final List<Float> speeds = new ArrayList<>();

    public void add(float speed) {
        speeds.add(speed);
    }

    public String getListString() {
        return TextUtils.join("|", speeds);
    }

    /**
     * Standard deviation of the samples around the given mean; 0 without samples.
     */
    public float myStd(float mean) {
        if (speeds.isEmpty()) {
            return 0;
        }
        double sum = 0;
        for (float speed : speeds) {
            sum += (speed - mean) * (speed - mean);
        }
        // Population deviation: divides by the number of samples, not by one less.
        return (float) Math.sqrt(sum / speeds.size());
    }

    /**
     * The speed to play with: the mean lowered by one standard deviation, but never below the
     * lower quartile of the samples.
     */
    public float getSpeed(float mean, float std) {
        // Example: mean 1000, std 300 and lower quartile 800 give 800.
        return Math.max(mean - std, getQuarter());
    }

    public float getMedian() {
        return percentile(0.5f);
    }

    /**
     * The lower quartile (25 %) of the samples.
     */
    public float getQuarter() {
        return percentile(0.25f);
    }

    private float percentile(float p) {
        if (speeds.isEmpty()) {
            return 0;
        }
        // Sorts a copy, so getListString keeps the order in which samples were taken.
        List<Float> sorted = new ArrayList<>(speeds);
        Collections.sort(sorted);
        // Interpolates linearly between neighbours. With 4 samples, 25 % falls at index 0.75,
        // three quarters of the way from the first sorted value to the second.
        float position = p * (sorted.size() - 1);
        int lower = (int) position;
        // The clamp keeps p = 1 and a single sample within the list.
        int upper = Math.min(lower + 1, sorted.size() - 1);
        return sorted.get(lower) + (sorted.get(upper) - sorted.get(lower)) * (position - lower);
    }
}
