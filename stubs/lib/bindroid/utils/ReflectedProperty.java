/*
 * Stand-in for the project's fork of the Bindroid data-binding library (package bindroid.*),
 * which no registry serves. Written from the project's callers.
 *
 * A property of any object found by name through its public get<Name>/is<Name> and set<Name>
 * methods, e.g. "Text" of a TextView or "Quantidade" of a model object. Values are converted
 * to the setter's parameter where they plainly fit (any value to text, numbers among number types).
 */
package bindroid.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ReflectedProperty extends Property<Object> {

    private final Object mObject;
    private final String mName;
    private final Method mGetter;
    private final Method mSetter;

    public ReflectedProperty(Object object, String name) {
        if (object == null) throw new IllegalArgumentException("No object for property " + name);
        mObject = object;
        mName = name;
        Method getter = null;
        Method setter = null;
        for (Method m : object.getClass().getMethods()) {
            if (Modifier.isStatic(m.getModifiers()) || m.isBridge()) continue;
            String n = m.getName();
            if (m.getParameterTypes().length == 0 && m.getReturnType() != void.class
                    && (n.equals("get" + name) || n.equals("is" + name))) {
                getter = m;
            }
        }
        for (Method m : object.getClass().getMethods()) {
            if (Modifier.isStatic(m.getModifiers()) || m.isBridge() || m.getParameterTypes().length != 1
                    || !m.getName().equals("set" + name)) continue;
            // Of several setters, the one taking the getter's type (e.g. setText(CharSequence)).
            if (setter == null || (getter != null && m.getParameterTypes()[0] == getter.getReturnType())) {
                setter = m;
            }
        }
        if (getter == null && setter == null) {
            throw new IllegalArgumentException(object.getClass().getName() + " has no property " + name);
        }
        if (getter != null) getter.setAccessible(true);
        if (setter != null) setter.setAccessible(true);
        mGetter = getter;
        mSetter = setter;
    }

    public boolean canRead() {
        return mGetter != null;
    }

    public boolean canWrite() {
        return mSetter != null;
    }

    @Override
    public Object getValue() {
        if (mGetter == null) throw new IllegalStateException("Property " + mName + " cannot be read");
        return invoke(mGetter);
    }

    @Override
    public void setValue(Object value) {
        if (mSetter == null) throw new IllegalStateException("Property " + mName + " cannot be written");
        Class<?> type = mSetter.getParameterTypes()[0];
        Object converted = convert(value, type);
        if (converted == null && type.isPrimitive()) return;
        invoke(mSetter, converted);
    }

    private Object invoke(Method method, Object... args) {
        try {
            return method.invoke(mObject, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null) return null;
        if ((type == CharSequence.class || type == String.class) && !(value instanceof String)) {
            return value.toString();
        }
        if (value instanceof Number && !type.isInstance(value)) {
            Number n = (Number) value;
            if (type == Integer.class || type == int.class) return n.intValue();
            if (type == Float.class || type == float.class) return n.floatValue();
            if (type == Double.class || type == double.class) return n.doubleValue();
            if (type == Long.class || type == long.class) return n.longValue();
        }
        return value;
    }
}
