package app.cloud.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Samples queued for reporting; the listener is told after each sample is added.
 */
public class MonitorList<T> {

    public Listener listener;
    /**
     * The list is public, so the code that adds a sample also calls the listener.
     */
    public List<T> items = new ArrayList<>();

    public int size() {
        return items.size();
    }

    public void clear() {
        items.clear();
    }

    @Override
    public String toString() {
        return items.toString();
    }

    /**
     * This class never calls onFull itself.
     */
    public interface Listener {
        void onFull();
    }
}
