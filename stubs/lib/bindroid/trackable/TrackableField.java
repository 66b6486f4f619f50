/*
 * Stand-in for the project's fork of the Bindroid data-binding library (package bindroid.*),
 * which no registry serves. Written from the project's callers.
 *
 * A field whose reads inside a binding's evaluation make that binding follow it, and whose
 * sets update every binding that read it.
 */
package bindroid.trackable;

public class TrackableField<T> extends Trackable {

    private T mValue;

    public TrackableField() {
        this(null);
    }

    public TrackableField(T value) {
        mValue = value;
    }

    public T get() {
        track();
        return mValue;
    }

    public void set(T value) {
        mValue = value;
        updateTrackers();
    }
}
