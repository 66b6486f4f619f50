/*
 * Stand-in for the project's fork of the Bindroid data-binding library (package bindroid.*),
 * which no registry serves. Written from the project's callers.
 *
 * One side of a binding: a value that can be read and written. A view-side property tells its
 * binding when the user changed it (at each change, or when focus leaves: OnBlinding).
 */
package bindroid.utils;

public abstract class Property<T> {

    /** When a view's edits are written back to the model. */
    public enum OnBlinding {
        /** At every change. */
        CHANGE,
        /** When the view loses focus. */
        FOCUS
    }

    private Runnable mOnChanged;

    public abstract T getValue();

    public abstract void setValue(T value);

    /** The binding that writes this property's changes back to the model. */
    public void setOnChanged(Runnable onChanged) {
        mOnChanged = onChanged;
    }

    /** Called by a view-side property when the user changed its value. */
    protected void changed() {
        if (mOnChanged != null) mOnChanged.run();
    }
}
