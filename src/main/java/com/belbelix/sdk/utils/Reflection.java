/*
 * Wraps Java reflection for looking up classes by name, reading and writing public static fields,
 * creating instances through declared constructors and invoking methods. MethodBuilder gathers a
 * method name, a target and ordered parameter type and value pairs; execute then resolves the
 * method through findMethod, which walks up the class hierarchy, and invokes it on the target or,
 * after setStatic, with a null receiver. Reflection failures reach the caller as exceptions,
 * except in classFound, which turns a missing class into false.
 */
package com.belbelix.sdk.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Reflection {

    @NonNull
    private static Method findMethod(@Nullable Class<?> primaryClass,
                                     @NonNull String name,
                                     @Nullable Class<?>... paramTypes)
            throws NoSuchMethodException {

        Class<?> searchClass = primaryClass;
        // getDeclaredMethod only sees methods declared on that exact class, private ones included,
        // so the loop climbs through the superclasses. A private method declared on a parent class
        // is found on the second pass, and a null primaryClass skips the loop entirely.
        while (null != searchClass) {
            try {
                return searchClass.getDeclaredMethod(name, paramTypes);
            } catch (NoSuchMethodException e) {
                searchClass = searchClass.getSuperclass();
            }
        }

        // Reached once the search has gone past Object without a match, or when the start class
        // was null.
        throw new NoSuchMethodException();
    }

    public static boolean classFound(@NonNull String className) {
        try {
            // Only ClassNotFoundException means absent; any other error raised while loading or
            // initializing the class still propagates.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Nullable
    public static Object getStaticField(@NonNull String className, @NonNull String fieldName)
            throws Exception {

        final Class<?> clazz = Class.forName(className);
        // getField resolves only public fields, inherited ones included, and get(null) needs the
        // field to be static, otherwise it throws NullPointerException.
        final Field field = clazz.getField(fieldName);
        field.setAccessible(true);

        return field.get(null);
    }

    @NonNull
    public static <T> T instantiateClassWithConstructor(@NonNull String className,
                                                        @NonNull Class<? extends T> classType,
                                                        @NonNull Class[] paramsTypes,
                                                        @NonNull Object[] paramsValues)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException,
            InvocationTargetException, InstantiationException {

        // asSubclass throws ClassCastException before any constructor lookup when the named class
        // is not assignable to classType, so the unchecked cast to T on return rests on this
        // check.
        final Class<?> clazz = Class.forName(className).asSubclass(classType);
        // The constructor is matched on exactly these parameter types, and paramsValues must
        // follow the same order and count; setAccessible lets non-public constructors be used too.
        final Constructor<?> constructor = clazz.getDeclaredConstructor(paramsTypes);

        constructor.setAccessible(true);
        // Any exception thrown inside the constructor comes back wrapped in
        // InvocationTargetException.
        return (T) constructor.newInstance(paramsValues);
    }

    @NonNull
    public static <T> T instantiateClassWithEmptyConstructor(@NonNull String className,
                                                             @NonNull Class<? extends T> classType)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException,
            InvocationTargetException, InstantiationException, NullPointerException {

        // The same assignability check as above, for the no-argument constructor.
        final Class<?> clazz = Class.forName(className).asSubclass(classType);
        final Constructor<?> constructor = clazz.getDeclaredConstructor();

        constructor.setAccessible(true);
        return (T) constructor.newInstance();
    }

    public static void setStaticField(@NonNull String className,
                                      @NonNull String fieldName,
                                      @NonNull Object value)
            throws Exception {

        final Class<?> clazz = Class.forName(className);
        final Field field = clazz.getField(fieldName);
        field.setAccessible(true);

        // value must be assignable to the field's type, otherwise set throws
        // IllegalArgumentException.
        field.set(null, value);
    }

    public static class MethodBuilder {

        @NonNull
        private final String methodName;
        @Nullable
        private final Object target;
        @NonNull
        private final List<Class<?>> paramTypes;
        @NonNull
        private final List<Object> paramValues;
        private boolean accessible;
        private boolean isStatic;
        @Nullable
        private Class<?> targetClass;

        /**
         * The lookup starts at the runtime class of object, so methods of the most specific type
         * are found first; a null object leaves targetClass null until setStatic supplies one.
         */
        public MethodBuilder(@Nullable Object object, @NonNull String methodName) {
            this.target = object;
            this.methodName = methodName;
            this.paramTypes = new ArrayList<>();
            this.paramValues = new ArrayList<>();
            this.targetClass = target != null ? target.getClass() : null;
        }

        @NonNull
        public <T> MethodBuilder addParam(@NonNull Class<T> type, @Nullable T value) {
            // Types and values go into two parallel lists in call order; execute uses the types
            // for lookup and the values for the call, so their positions must match.
            this.paramTypes.add(type);
            this.paramValues.add(value);
            return this;
        }

        @NonNull
        public Object execute() throws Exception {
            final Class<?>[] paramsTypes = new Class<?>[paramTypes.size()];
            final Method method = findMethod(targetClass,
                    methodName,
                    paramTypes.toArray(paramsTypes));
            if (accessible) {
                method.setAccessible(true);
            }
            final Object[] paramValues = this.paramValues.toArray();

            // A static call passes a null receiver; invoking a void method returns null.
            return isStatic ? method.invoke(null, paramValues) : method.invoke(target, paramValues);
        }

        @NonNull
        public MethodBuilder setAccessible() {
            accessible = true;
            return this;
        }

        @NonNull
        public MethodBuilder setStatic(@Nullable Class<?> targetClass) {
            // This overrides the class taken from the target, so the lookup searches targetClass
            // even when an object was given to the constructor.
            isStatic = true;
            this.targetClass = targetClass;
            return this;
        }
    }
}
