package org.torvaria.pxfoundation;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.lang.ClassUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Provides reflection utilities for objects and classes.  Wherever "target" is
  * specified in a method signature, either an object or a Java Class may be passed.
  */
public class PXObjectUtility
{

//---- private class constants --------------------------------------------------------

private static final Log LOG = LogFactory.getLog(PXObjectUtility.class);

//---- constructors -------------------------------------------------------------------

private PXObjectUtility()
{
    super();
}

//---- static methods -----------------------------------------------------------------

/** Returns the unqualified class name for the specified 
  * object or Java class.
  */
public static String getUnqualifiedClassName(Object target)
{
    // Returns null for a null target; for a Class argument the name is that class's own name, not
    // "Class".
    String getUnqualifiedClassName = null;

    if ( target != null ) {
        String aFullyQualifiedName = PXObjectUtility.getInstanceClassName(target);
        // Keeps only the text after the last ".", e.g. "java.util.List" gives "List" and
        // "a.b.Outer$Inner" gives "Outer$Inner".
        getUnqualifiedClassName = PXPathUtility.lastPathComponent(aFullyQualifiedName, ".");
    }

    return getUnqualifiedClassName;
}

/** Returns the package name for the specified object or Java class.
  */
public static String getPackageName(Object target)
{
    String getPackageName = null;

    if ( target != null ) {
        Class aClass = PXObjectUtility.getInstanceClass(target);
        // An array or primitive class has no package, and gives null.
        if ( aClass.getPackage() != null ) {
            getPackageName = aClass.getPackage().getName();
        }
    }

    return getPackageName;
}

/** Returns the class for the argument.
  * @param target An object or an instance of the Java {@link Class} class. 
  * @returns null if the argument is null.  If the argument is an instance of the Java
  *          Class class, then it is cast to the Java Class and returned. Otherwise,
  *          <em>target.getClass()</em> is returned.
  */
public static Class getInstanceClass(Object target)
{
    Class getInstanceClass = null;

    if ( target != null ) {
        // A Class argument stands for the class itself, so passing String.class yields String
        // rather than Class.
        if ( target instanceof Class ) {
            getInstanceClass = (Class) target;
        }
        else {
            getInstanceClass = target.getClass();
        }
    }

    return getInstanceClass;
}

/** Returns the class name for the argument.
  * @param target An object or an instance of the Java Class class. */
public static String getInstanceClassName(Object target)
{
    String getInstanceClassName = null;
    Class anInstanceClass = PXObjectUtility.getInstanceClass(target);

    if ( anInstanceClass != null ) {
        getInstanceClassName = anInstanceClass.getName();
    }

    return getInstanceClassName;
}

/** Returns the qualified name of the class of the method that calls
  * this method.  Useful for implementing logging in utility classes that belong to
  * other packages.
  */
public static String getInvokerClassName()
{
    // The new exception's stack trace is read only to find which method called this one.
    Exception anException = new Exception();
    anException.fillInStackTrace();
    StackTraceElement[] aStackTrace = anException.getStackTrace();
    // Frame 0 is this method, so frame 1 is its caller. Calling through a helper would shift the
    // caller one frame deeper.
    return aStackTrace[1].getClassName();
}

/** Returns the class of the method that calls this method.  Useful for implementing
  * logging in utility classes that belong to other packages.  Returns null if that
  * class cannot be loaded.
  */
public static Class getInvokerClass() 
{
    Class getInvokerClass = null;

    Exception anException = new Exception();
    anException.fillInStackTrace();
    StackTraceElement[] aStackTrace = anException.getStackTrace();
    // Same frame rule as getInvokerClassName: index 1 is the immediate caller.
    String aClassName = aStackTrace[1].getClassName();

    try { 
        // Class.forName resolves through the class loader of PXObjectUtility. A load failure
        // leaves the result null, as documented.
        getInvokerClass = Class.forName(aClassName);
    } catch ( Exception impossibleException ) { }

    return getInvokerClass;
}

/** Invokes the specified method on the specified target.  The method is looked up 
  * with getMethod(methodName_, args_, target_).
  *
  * Throws a NoSuchMethodException if the specific method could not be found on the target.
  *
  * Throws an IllegalArgumentException if either the method name or target is null.
  *
  */
public static Object invokeTargetMethod(String methodName_,
                                        Object[] args_, 
                                        Object target_) 
throws NoSuchMethodException, InvocationTargetException
{
    Object invokeTargetMethod = null;

    if ( methodName_ != null
         && target_ != null ) {
        // Uses the same lookup as respondsTo and getMethod, so the first matching declared method
        // up the superclass chain is the one invoked.
        Method method = PXObjectUtility.getMethod(methodName_, args_, target_);
    
        if (method != null) {
            try
            { 
                // getMethod also returns private and protected methods, which cannot be invoked
                // until access is enabled.
                method.setAccessible(true);
                // Exceptions thrown by the invoked method reach the caller wrapped in
                // InvocationTargetException. For a static method the receiver is ignored, so a
                // Class target works there.
                invokeTargetMethod = method.invoke(target_,args_);
            }
            catch (IllegalAccessException e)
            { 
                // An access failure is only logged, and the call then returns null.
                PXObjectUtility.LOG.error(null, e);
            }      
        }
        else
        {
            throw new NoSuchMethodException(
                new StringBuffer()
                    .append("method '")
                    .append(methodName_)
                    .append("' not found on target: ")
                    .append(target_.toString())
                    .toString()
            );
        }
    }
    else {
        throw new IllegalArgumentException(
            "PXObjectUtility.invokeTargetMethod does not accept null "
            + " methodName or target"
        );
    }

    return invokeTargetMethod;
}

/** Does the specified method exist on the specified target?  Throws 
  * an IllegalArgumentException if methodName or target is null.
  */
public static boolean respondsTo(String methodName, Object[] args, Object target) 
{
    boolean respondsTo = false;

    if ( methodName != null
         && target != null ) {
        Method aMethod = PXObjectUtility.getMethod(methodName, args, target);
    
        if (aMethod != null) {
            respondsTo = true;
        }    
    }
    else {
        throw new IllegalArgumentException(
            "PXObjectUtility.invokeTargetMethod does not accept null "
            + " methodName or target"
        );
    }

    return respondsTo;
}

/** Gets the specified method on the specified target, searching superclasses when the
  * target class does not declare a matching method.  A null argument matches any 
  * parameter type.
  *
  * Returns null if no matching method is found or if either the method name or target 
  * is null.
  *
  */
public static Method getMethod(String methodName_, 
                               Object[] args_, 
                               Object target_) 
{
    Method getMethod = null;

    if ( methodName_ != null
         && target_ != null ) {
        Class targetClass = getInstanceClass(target_);

        try { 
            // getDeclaredMethods covers every method declared on this class, public or not, but
            // none it inherits. Inherited methods are reached by the superclass recursion below.
            Method[] targetMethods = targetClass.getDeclaredMethods();

            if ( targetMethods != null 
                 && targetMethods.length > 0 ) {
                // A null argument array becomes zero types, so it matches only methods that take
                // no parameters.
                Class[] argTypes = getArgumentTypesForArguments(args_);

                for ( int i=0 ; i < targetMethods.length ; i++ ) {
                    Method targetMethod = targetMethods[i];
                    Class[] parameterTypes = targetMethod.getParameterTypes();

                    // The first method whose name, parameter count and types match wins.
                    // getDeclaredMethods returns methods in no particular order, so which of
                    // several matching overloads is chosen is not fixed.
                    if ( methodName_.equals(targetMethod.getName())
                         && argTypes.length == parameterTypes.length ) {
                        boolean isSimilar = true;

                        for ( int j = 0 ; j < parameterTypes.length ; j++ ) 
                        {
                            Class argType = argTypes[j];
                            Class paramType = parameterTypes[j];

                            // A null argument carries no type and so matches any parameter. A
                            // boxed argument matches its primitive parameter.
                            if ( argType != null 
                                 && !paramType.isAssignableFrom(argType)
                                 && paramType != ClassUtils.wrapperToPrimitive(argType) ) 
                            {
                                isSimilar = false;
                                break;
                            }
                        }

                        if ( isSimilar ) {
                            getMethod = targetMethod;
                            break;
                        }
                    }
                }

            }

        }
        catch (Exception e)
        {
            // A reflection failure on one class is logged and the search still moves on to the
            // superclass.
            LOG.warn(null, e);
        }

        if (getMethod == null) {
            // Only the superclass chain is walked, never interfaces. Object's superclass is null,
            // which ends the recursion.
            targetClass = targetClass.getSuperclass();

            if (targetClass != null) {
                // Passing the Class as target works because getInstanceClass uses a Class argument
                // as-is.
                getMethod = getMethod(methodName_, args_, targetClass);
            }    
        }
    }

    return getMethod;
}

private static Class[] getArgumentTypesForArguments(Object[] arguments_) 
{
    Class[] getArgumentTypes = new Class[0];

    if ( arguments_ != null ) {
        getArgumentTypes = new Class[arguments_.length];

        for ( int i = 0 ; i < arguments_.length; i++ ) {
            Object argument = arguments_[i];

            if ( argument != null ) {
                getArgumentTypes[i] = argument.getClass();
            }
            else {
                // A null entry acts as the wildcard that getMethod accepts for any parameter type.
                getArgumentTypes[i] = null;
            }
        }
    }

    return getArgumentTypes;
}

public static Object getFieldValue(Object target, String fieldName) 
throws NoSuchFieldException
{
    Object getFieldValue = null;

    // A null target or field name returns null without throwing.
    if ( target != null
         && fieldName != null ) {
        // Unlike getMethod, the search starts at target.getClass(), so a Class argument is
        // searched as an instance of Class.
        Class aTargetClass = target.getClass();
        Field aTargetField = null;

        while ( aTargetClass != null ) {
            try {
                // The nearest declaring class wins, so a subclass field hides a superclass field
                // of the same name.
                aTargetField = aTargetClass.getDeclaredField(fieldName);
                break;
            }
            catch ( NoSuchFieldException exception ) {
                aTargetClass = aTargetClass.getSuperclass();
            }
        }

        if ( aTargetField != null ) {
            // Allows reading private and protected fields.
            aTargetField.setAccessible(true);

            try {
                getFieldValue = aTargetField.get(target);
            }
            catch ( Exception anException ) {
                // A failed read is logged and null is returned.
                LOG.warn(null, anException);
            }
        }
        else {
            // Thrown only after every class up to Object lacked the field.
            throw new NoSuchFieldException(fieldName);
        }
    }

    return getFieldValue;    
}

public static void setFieldValue(Object target, String fieldName, Object value) 
throws NoSuchFieldException
{
    Object getFieldValue = null;

    // A null target or field name makes this a silent no-op.
    if ( target != null
         && fieldName != null ) {
        Class aTargetClass = target.getClass();
        Field aTargetField = null;

        while ( aTargetClass != null ) {
            try {
                aTargetField = aTargetClass.getDeclaredField(fieldName);
                break;
            }
            catch ( NoSuchFieldException exception ) {
                aTargetClass = aTargetClass.getSuperclass();
            }
        }

        if ( aTargetField != null ) {
            // Allows writing private and protected fields.
            aTargetField.setAccessible(true);

            try {
                aTargetField.set(target, value);
            }
            catch ( Exception anException ) {
                // A failed write, such as a value of the wrong type, is logged and not rethrown.
                LOG.warn(null, anException);
            }
        }
        else {
            throw new NoSuchFieldException(fieldName);
        }
    }
}

}
