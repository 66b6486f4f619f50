/*
 * Stand-in for the project's fork of the Bindroid data-binding library (package bindroid.*),
 * which no registry serves. Written from the project's callers.
 *
 * The text of an EditText as a String.
 */
package bindroid.ui;

import android.widget.EditText;

public class EditTextTextPropertyString extends EditTextTextProperty<String> {

    public EditTextTextPropertyString(EditText editText, OnBlinding onBlinding) {
        super(editText, onBlinding);
    }

    @Override
    protected String parse(String text) {
        return text;
    }

    @Override
    protected String format(String value) {
        return value == null ? "" : value;
    }
}
