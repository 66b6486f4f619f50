/*
 * Stand-in for the project's fork of the Bindroid data-binding library (package bindroid.*),
 * which no registry serves. Written from the project's callers.
 *
 * Binds a view property (found by id and name, e.g. "Text" or "Adapter", or given as a ready
 * Property) to a model property resolved through its get/set methods. The model's getter runs
 * as the binding's evaluation: every TrackableField it reads makes the binding follow that field,
 * so a set() of the field shows the new value. TWO_WAY also writes the view's edits back through
 * the model's setter.
 */
package bindroid.ui;

import android.app.Activity;
import android.view.View;

import bindroid.BindingMode;
import bindroid.converters.ValueConverter;
import bindroid.trackable.Trackable;
import bindroid.utils.Property;
import bindroid.utils.ReflectedProperty;

public final class UiBinder {

    private UiBinder() {
    }

    public static void bind(View root, int viewId, String viewProperty, Object source, String sourceProperty,
                            BindingMode mode) {
        bind(root, viewId, viewProperty, source, sourceProperty, mode, null);
    }

    public static void bind(View root, int viewId, String viewProperty, Object source, String sourceProperty,
                            BindingMode mode, ValueConverter converter) {
        bindView(root.findViewById(viewId), viewId, viewProperty, source, sourceProperty, mode, converter);
    }

    public static void bind(Activity activity, int viewId, String viewProperty, Object source, String sourceProperty,
                            BindingMode mode) {
        bind(activity, viewId, viewProperty, source, sourceProperty, mode, null);
    }

    public static void bind(Activity activity, int viewId, String viewProperty, Object source, String sourceProperty,
                            BindingMode mode, ValueConverter converter) {
        bindView(activity.findViewById(viewId), viewId, viewProperty, source, sourceProperty, mode, converter);
    }

    public static void bind(Property<?> target, Object source, String sourceProperty, BindingMode mode) {
        bind(target, source, sourceProperty, mode, null);
    }

    @SuppressWarnings("unchecked")
    public static void bind(Property<?> target, Object source, String sourceProperty, BindingMode mode,
                            ValueConverter converter) {
        ReflectedProperty model = new ReflectedProperty(source, sourceProperty);
        if (!model.canRead()) throw new IllegalArgumentException("Property " + sourceProperty + " cannot be read");
        if (mode == BindingMode.TWO_WAY && !model.canWrite()) {
            throw new IllegalArgumentException("Property " + sourceProperty + " cannot be written");
        }
        new Binding((Property<Object>) target, model, mode, converter).start();
    }

    private static void bindView(View view, int viewId, String viewProperty, Object source, String sourceProperty,
                                 BindingMode mode, ValueConverter converter) {
        if (view == null) throw new IllegalArgumentException("No view with id " + viewId);
        bind(new ReflectedProperty(view, viewProperty), source, sourceProperty, mode, converter);
    }

    private static final class Binding implements Trackable.Tracker {
        private final Property<Object> mTarget;
        private final ReflectedProperty mSource;
        private final BindingMode mMode;
        private final ValueConverter mConverter;
        private boolean mWritingBack;
        private boolean mUpdatingTarget;

        Binding(Property<Object> target, ReflectedProperty source, BindingMode mode, ValueConverter converter) {
            mTarget = target;
            mSource = source;
            mMode = mode;
            mConverter = converter;
        }

        void start() {
            update();
            if (mMode == BindingMode.TWO_WAY) mTarget.setOnChanged(this::writeBack);
        }

        /** Reads the model (following what it reads) and, unless the view itself wrote it, shows it. */
        @Override
        public void update() {
            Object value;
            try {
                value = Trackable.evaluate(this, mSource::getValue);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            if (mWritingBack) return;
            mUpdatingTarget = true;
            try {
                mTarget.setValue(mConverter != null ? mConverter.convertToTarget(value) : value);
            } finally {
                mUpdatingTarget = false;
            }
        }

        private void writeBack() {
            if (mUpdatingTarget || mWritingBack) return;
            mWritingBack = true;
            try {
                Object value = mTarget.getValue();
                mSource.setValue(mConverter != null ? mConverter.convertToSource(value) : value);
            } finally {
                mWritingBack = false;
            }
        }
    }
}
