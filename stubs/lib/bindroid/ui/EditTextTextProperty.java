/*
 * Stand-in for the project's fork of the Bindroid data-binding library (package bindroid.*),
 * which no registry serves. Written from the project's callers.
 *
 * The text of an EditText as a typed value: the model's value is shown formatted, and the user's
 * text is written back, once it reads as a value, at each change or when focus leaves
 * (Property.OnBlinding). Text that already reads as the model's value is left as typed.
 */
package bindroid.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Objects;

import bindroid.utils.Property;

public abstract class EditTextTextProperty<T> extends Property<T> {

    protected final EditText mEditText;

    protected EditTextTextProperty(EditText editText, OnBlinding onBlinding) {
        mEditText = editText;
        if (onBlinding == OnBlinding.FOCUS) {
            editText.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) edited();
            });
        } else {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    edited();
                }
            });
        }
    }

    /** The value the text reads as; NumberFormatException when it reads as none. */
    protected abstract T parse(String text);

    protected abstract String format(T value);

    private void edited() {
        try {
            parse(text());
        } catch (NumberFormatException e) {
            return;
        }
        changed();
    }

    private String text() {
        return mEditText.getText().toString().trim();
    }

    @Override
    public T getValue() {
        return parse(text());
    }

    @Override
    public void setValue(T value) {
        try {
            if (Objects.equals(parse(text()), value)) return;
        } catch (NumberFormatException e) {
            // shows the model's value instead
        }
        mEditText.setText(format(value));
    }
}
