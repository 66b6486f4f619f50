/*
 * Stand-in for the project's fork of the Bindroid data-binding library (package bindroid.*),
 * which no registry serves. Written from the project's callers.
 *
 * Shows a value as text, through the given Format (e.g. a DecimalFormat or DateFormat) or its
 * toString(); nothing shows as an empty text.
 */
package bindroid.converters;

import java.text.Format;

public class ToStringConverter extends ValueConverter {

    private final Format mFormat;

    public ToStringConverter() {
        this(null);
    }

    public ToStringConverter(Format format) {
        mFormat = format;
    }

    @Override
    public Object convertToTarget(Object sourceValue) {
        if (sourceValue == null) return "";
        return mFormat != null ? mFormat.format(sourceValue) : sourceValue.toString();
    }
}
