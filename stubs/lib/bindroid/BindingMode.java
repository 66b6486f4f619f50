/*
 * Stand-in for the project's fork of the Bindroid data-binding library (package bindroid.*),
 * which no registry serves. Written from the project's callers.
 *
 * ONE_WAY puts the model's value into the view and repeats it whenever a field the model's
 * getter read changes; TWO_WAY also writes the view's edits back through the model's setter.
 */
package bindroid;

public enum BindingMode {
    ONE_WAY,
    TWO_WAY
}
