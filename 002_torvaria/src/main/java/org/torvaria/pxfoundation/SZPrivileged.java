package org.torvaria.pxfoundation;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.PrivilegedActionException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
     Utility methods for privileged operations.
 */
public final class SZPrivileged {
    
    private static final Log LOG = LogFactory.getLog(SZPrivileged.class);
    
    /**
     Private constructor so no additional instances can be created.
     */
    private SZPrivileged() {
    }
    
    //
    //  Field
    //
    
    /**
     Returns the value of the given field of the given object.
     Sets the accessible flag on the field so it can be accessed.
     */
    public static Object fieldValue(Object anObject, Field aField)
        throws IllegalArgumentException, IllegalAccessException
    {
        // Null is rejected even for static fields, which would otherwise ignore the object.
        if (anObject == null) {
            throw new IllegalArgumentException("SZPrivileged.fieldValue: null object.");
        } else if (aField == null) {
            throw new IllegalArgumentException("SZPrivileged.fieldValue: null field.");
        } else {
            aField.setAccessible(true);
            // Primitive field values come back boxed in their wrapper type.
            return aField.get(anObject);
        }
    }
    
    /**
     Sets the value of the given field of the given object.
     Sets the accessible flag on the field so it can be accessed.
     */
    public static void setFieldValue(Object anObject, Field aField, Object aValue)
        throws IllegalArgumentException, IllegalAccessException
    {
        if (anObject == null) {
            throw new IllegalArgumentException("SZPrivileged.setFieldValue: null object.");
        } else if (aField == null) {
            throw new IllegalArgumentException("SZPrivileged.setFieldValue: null field.");
        } else {
            aField.setAccessible(true);
            // Primitive fields unwrap aValue, so passing null for one throws
            // IllegalArgumentException.
            aField.set(anObject, aValue);
        }
    }
    
    //
    //  Method
    //
    
    /**
     Returns the result of invoking the given method on the given object.
     Sets the accessible flag on the method so it can be accessed.
     */
    public static Object methodValue(Object anObject, Method aMethod)
        throws IllegalAccessException, IllegalArgumentException, InvocationTargetException
    {
        if (anObject == null) {
            throw new IllegalArgumentException("SZPrivileged.methodValue: null object.");
        } else if (aMethod == null) {
            throw new IllegalArgumentException("SZPrivileged.methodValue: null method.");
        } else {
            aMethod.setAccessible(true);
            // Only zero-parameter methods work. A void method yields null, and exceptions from the
            // method arrive wrapped in InvocationTargetException.
            return aMethod.invoke(anObject);
        }
    }
    
    /**
     Sets the value of the given method of the given object.
     Sets the accessible flag on the method so it can be accessed.
     */
    public static void setMethodValue(Object anObject, Method aMethod, Object aValue)
        throws IllegalAccessException, IllegalArgumentException, InvocationTargetException
    {
        if (anObject == null) {
            throw new IllegalArgumentException("SZPrivileged.setMethodValue: null object.");
        } else if (aMethod == null) {
            throw new IllegalArgumentException("SZPrivileged.setMethodValue: null method.");
        } else {
            aMethod.setAccessible(true);
            // The method must take exactly one parameter that accepts aValue; its result is
            // discarded.
            aMethod.invoke(anObject, aValue);
        }
    }
    
    //
    //  Class
    //
    
    /**
     Creates a new instance of the given class using its public zero-argument constructor.
     */
    public static Object newInstanceOfClass(Class aClass) throws InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException, PrivilegedActionException {
        if (aClass == null) {
            throw new IllegalArgumentException("SZPrivileged.newInstanceOfClass: null class.");
        } else {
            // Only public constructors are found. A class without a public no-argument constructor
            // throws NoSuchMethodException.
            Constructor aConstructor = aClass.getConstructor();
            // Still needed when the class itself is not public, even though the constructor is.
            aConstructor.setAccessible(true);
            // An abstract class throws InstantiationException. Exceptions from the constructor
            // come wrapped in InvocationTargetException.
            return aConstructor.newInstance();
        }
    }

}
