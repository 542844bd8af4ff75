/*
 * Reflection helpers that resolve an object to its class, shorten dotted class names, and find
 * fields, no-argument getters and one-argument setters by name. The three member lookups search
 * the given class first and then recurse up the superclass chain, so the match declared nearest to
 * the starting class wins. Each returns null when no class in the chain matches. A null name or
 * class raises IllegalArgumentException instead.
 */
package org.torvaria.pxfoundation;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class SZRuntime {

    //
    // Class Methods
    //

    public static Class classForObject(Object anObject) {
        // A Class passed in is treated as the class itself, so classForObject(String.class)
        // returns String.class, not Class.class.
        if (anObject != null) {
            Class aClass = anObject.getClass();

            if (anObject instanceof Class)
                aClass = (Class)anObject;

            return aClass;
        } else {
            throw new IllegalArgumentException(
                "SZRuntime.classForObject: null object.");
        }
    }

    public static String unqualifiedClassName(String aClassName) {
        if (aClassName != null) {
            // Only the last separator counts, so "java.lang.String" becomes "String" while a name
            // with no separator comes back unchanged.
            int anIndex = aClassName.lastIndexOf((int)ClassNameSeparator);

            // The test is > 0 rather than >= 0, so a name whose only separator is its first
            // character is also returned as is.
            if (anIndex > 0)
                aClassName = aClassName.substring(anIndex + 1,
                                                  aClassName.length());

            return aClassName;
        } else {
            throw new IllegalArgumentException(
                "SZRuntime.unqualifiedClassName: null name.");
        }
    }

    public static String unqualifiedClassNameForObject(Object anObject) {
        if (anObject != null) {
            // Going through classForObject means a Class argument yields its own simple name, e.g.
            // "String" for String.class.
            Class aClass = classForObject(anObject);
            String aClassName = aClass.getName();
            return unqualifiedClassName(aClassName);
        } else {
            throw new IllegalArgumentException(
                "SZRuntime.unqualifiedClassNameForObject: null object.");
        }
    }

    public static Field fieldWithNameInClass(String aName, Class aClass) {
        if (aName != null) {
            if (aClass != null) {
                Field aField = null;

                try {
                    // getDeclaredField sees fields of every access level but only those declared
                    // on this exact class, so inherited fields are reached by the superclass step
                    // below.
                    aField = aClass.getDeclaredField(aName);
                } catch (Exception anException) {
                    // A lookup failure such as NoSuchFieldException is only logged at debug level
                    // and leaves aField null so the search continues upward.
                    LOG.debug(anException);
                }

                if (aField == null) {
                    // Object's superclass is null, which ends the recursion with a null result.
                    aClass = aClass.getSuperclass();

                    if (aClass != null)
                        aField = fieldWithNameInClass(aName, aClass);
                }

                return aField;
            } else {
                throw new IllegalArgumentException(
                    "SZRuntime.fieldWithNameInClass: null class.");
            }
        } else {
            throw new IllegalArgumentException(
                "SZRuntime.fieldWithNameInClass: null name.");
        }
    }

    public static Method getterMethodWithNameInClass(String aName,
                                                     Class aClass) {
        if (aName != null) {
            if (aClass != null) {
                Method aMethod = null;

                try {
                    // The null parameter array asks for the overload that takes no arguments.
                    aMethod = aClass.getDeclaredMethod(aName, (Class[])null);

                    // A no-argument method returning void is not a getter, so it is discarded and
                    // the search carries on in the superclass.
                    if (aMethod.getReturnType().equals(void.class))
                        aMethod = null;
                } catch (Exception anException) {
                    // ignore
                }

                if (aMethod == null) {
                    aClass = aClass.getSuperclass();

                    if (aClass != null)
                        aMethod = getterMethodWithNameInClass(aName, aClass);
                }

                return aMethod;
            } else {
                throw new IllegalArgumentException(
                    "SZRuntime.getterMethodWithNameInClass: null class.");
            }
        } else {
            throw new IllegalArgumentException(
                "SZRuntime.getterMethodWithNameInClass: null name.");
        }
    }

    public static Method setterMethodWithNameInClass(String aName,
                                                     Class aClass) {
        if (aName != null) {
            if (aClass != null) {
                Method aMethod = null;

                try {
                    // Setters are matched by name, arity and return type, not by parameter type,
                    // so the whole declared list is scanned rather than calling getDeclaredMethod.
                    Method[] someMethods = aClass.getDeclaredMethods();

                    if (someMethods != null && someMethods.length > 0) {
                        Method anotherMethod = null;
                        int count = someMethods.length;

                        for (int index = 0; index < count; index ++) {
                            anotherMethod = someMethods[index];

                            if (anotherMethod.getName().equals(aName) &&
                                anotherMethod.getParameterTypes().length == 1 &&
                                anotherMethod.getReturnType().equals(
                                    void.class)) {
                                // The first qualifying method in the array is used, and the loop
                                // stops there.
                                aMethod = anotherMethod;
                                break;
                            }
                        }
                    }
                } catch (Exception anException) {
                    LOG.debug(anException);
                }

                if (aMethod == null) {
                    // As with fields and getters, failure at this level falls through to the
                    // superclass.
                    aClass = aClass.getSuperclass();

                    if (aClass != null)
                        aMethod = setterMethodWithNameInClass(aName, aClass);
                }

                return aMethod;
            } else {
                throw new IllegalArgumentException(
                    "SZRuntime.setterMethodWithNameInClass: null class.");
            }
        } else {
            throw new IllegalArgumentException(
                "SZRuntime.setterMethodWithNameInClass: null name.");
        }
    }

    //
    // Member Methods
    //

    private SZRuntime() {
    }

    //
    // Constants
    //

    public static final char ClassNameSeparator = '.';

    //
    // Class Logging
    //

    private static final Log LOG =
        LogFactory.getLog(SZRuntime.class);
}
