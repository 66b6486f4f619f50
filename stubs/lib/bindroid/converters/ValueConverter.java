/*
 * Stand-in for the project's fork of the Bindroid data-binding library (package bindroid.*),
 * which no registry serves. Written from the project's callers.
 *
 * Converts the model's value for the view (and, for a two-way binding, the view's value back).
 */
package bindroid.converters;

public abstract class ValueConverter {

    public abstract Object convertToTarget(Object sourceValue);

    /** The view's value for the model; unchanged unless a converter needs otherwise. */
    public Object convertToSource(Object targetValue) {
        return targetValue;
    }
}
