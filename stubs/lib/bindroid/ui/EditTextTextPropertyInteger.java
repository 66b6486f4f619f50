/*
 * Stand-in for the project's fork of the Bindroid data-binding library (package bindroid.*),
 * which no registry serves. Written from the project's callers.
 *
 * The text of an EditText as an Integer; an empty field is no value (null).
 */
package bindroid.ui;

import android.widget.EditText;

public class EditTextTextPropertyInteger extends EditTextTextProperty<Integer> {

    public EditTextTextPropertyInteger(EditText editText) {
        this(editText, OnBlinding.CHANGE);
    }

    public EditTextTextPropertyInteger(EditText editText, OnBlinding onBlinding) {
        super(editText, onBlinding);
    }

    @Override
    protected Integer parse(String text) {
        return text.isEmpty() ? null : Integer.valueOf(text);
    }

    @Override
    protected String format(Integer value) {
        return value == null ? "" : value.toString();
    }
}
