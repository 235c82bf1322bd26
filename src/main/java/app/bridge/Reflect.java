package app.bridge;

import java.lang.reflect.Method;

/**
 * Reflection helpers that log failures and return null instead of throwing.
 */
public class Reflect {

    /**
     * Invoke a static method
     *
     * @param argTypes   Parameter type class list like: new Class[] {int.class, Float.TYPE}
     * @param args       Value list like :new Object[]{ 1, 12.0f }  , enclose in {} if its an array.
     * @return the return value , null if need not return or the call failed
     */
    public static Object invokeStaticMethod(String className, String methodName, Class[] argTypes, Object[] args) {
        // An unknown class gives null here. The exception this causes on the next line is caught,
        // and null is returned.
        Class<?> cls = forName(className);
        try {
            // Finds only methods declared on this exact class, not inherited ones, and argTypes
            // must match exactly.
            Method m = cls.getDeclaredMethod(methodName, argTypes);
            // For a static method the receiver argument is ignored.
            return m.invoke(cls, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Invoke a instance method
     *
     * @param argTypes   Parameter type class list like: new Class[] {int.class, Float.TYPE}
     * @param args       Value list like :new Object[]{ 1, 12.0f }  , enclose in {} if its an array.
     * @return the return value , null if need not return or the call failed
     */
    public static Object invokeInstanceMethod(Object obj, String methodName, Class[] argTypes, Object[] args) {
        if (obj == null) return null;
        Class<?> cls = obj.getClass();
        try {
            // Looks only on the runtime class, so a method declared in a superclass is not found
            // and null is returned.
            Method m = cls.getDeclaredMethod(methodName, argTypes);
            return m.invoke(obj, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    public static Class<?> forName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

}
