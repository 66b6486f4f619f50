/*
 * Stand-in for the project's fork of the Bindroid data-binding library (package bindroid.*),
 * which no registry serves. Written from the project's callers.
 *
 * A value that bindings can follow: a read inside a binding's evaluation ({@link #track()})
 * records that binding; {@link #updateTrackers()} re-runs every binding recorded since.
 */
package bindroid.trackable;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Trackable {

    /** Something that re-evaluates when a value it read changes. */
    public interface Tracker {
        void update();
    }

    private static final ThreadLocal<List<Tracker>> EVALUATING = new ThreadLocal<List<Tracker>>() {
        @Override
        protected List<Tracker> initialValue() {
            return new ArrayList<>();
        }
    };

    private final Set<Tracker> mTrackers = new LinkedHashSet<>();

    /** Runs {@code evaluation}; every Trackable read meanwhile will call {@code tracker} when set. */
    public static <T> T evaluate(Tracker tracker, java.util.concurrent.Callable<T> evaluation) throws Exception {
        List<Tracker> stack = EVALUATING.get();
        stack.add(tracker);
        try {
            return evaluation.call();
        } finally {
            stack.remove(stack.size() - 1);
        }
    }

    /** Records the binding now being evaluated (if any) as following this value. */
    protected void track() {
        List<Tracker> stack = EVALUATING.get();
        if (!stack.isEmpty()) {
            synchronized (mTrackers) {
                mTrackers.add(stack.get(stack.size() - 1));
            }
        }
    }

    /** Re-runs the bindings that read this value; each records itself again as it reads. */
    protected void updateTrackers() {
        final List<Tracker> trackers;
        synchronized (mTrackers) {
            if (mTrackers.isEmpty()) return;
            trackers = new ArrayList<>(mTrackers);
            mTrackers.clear();
        }
        Runnable update = () -> {
            for (Tracker tracker : trackers) tracker.update();
        };
        Looper main = Looper.getMainLooper();
        if (main == null || main.getThread() == Thread.currentThread()) {
            update.run();
        } else {
            new Handler(main).post(update);
        }
    }

    /** Stops every binding from following this value. */
    public void clearTrackers() {
        synchronized (mTrackers) {
            mTrackers.clear();
        }
    }
}
