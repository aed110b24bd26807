/*
 * Resolves Android resource ids from their names at run time, so callers can look up resources
 * without compile-time R constants. Most helpers pass a fixed resource type to getIdByName, which
 * asks Resources.getIdentifier within the app's own package. The two styleable helpers instead use
 * reflection over the nested classes of com.evdeza.activity.R and read the entry there as a field,
 * which is how the int-array form is reached. No state is kept between calls.
 */
package com.evdeza.util;

import android.content.Context;

public class RP {
    private static final String anim = "anim";
    private static final String array = "array";
    private static final String color = "color";
    private static final String drawable = "drawable";
    private static final String id = "id";
    private static final String layout = "layout";
    private static final String mipmap = "mipmap";
    private static final String string = "string";
    private static final String style = "style";

    /**
     * getIdentifier takes name, type and package in that order, so value comes before variable; it
     * returns 0 when the package has no resource of that type and name, and each typed helper
     * hands that 0 straight back.
     */
    private static int getIdByName(Context context, String variable, String value) {
        String packageName = context.getPackageName();
        return context.getResources().getIdentifier(value, variable, packageName);
    }

    public static int id(Context context, String value) {
        return getIdByName(context, id, value);
    }

    public static int layout(Context context, String value) {
        return getIdByName(context, layout, value);
    }

    public static int string(Context context, String value) {
        return getIdByName(context, string, value);
    }

    public static int drawable(Context context, String value) {
        return getIdByName(context, drawable, value);
    }

    public static int color(Context context, String value) {
        return getIdByName(context, color, value);
    }

    public static int array(Context context, String value) {
        return getIdByName(context, array, value);
    }

    public static int style(Context context, String value) {
        return getIdByName(context, style, value);
    }

    public static int anim(Context context, String value) {
        return getIdByName(context, anim, value);
    }

    public static int dimen(Context context, String str) {
        return getIdByName(context, "dimen", str);
    }

    /**
     * Unlike the other helpers, this goes through the reflective lookup and reads an int field of
     * R's nested "styleable" class.
     */
    public static int styleable(Context context, String str) {
        return getidByName(context, "styleable", str);
    }

    /**
     * Returns the int-array field of R's "styleable" class named str, or null when it can't be
     * found.
     */
    public static int[] styleable(Context context, String str, int i) {
        return getIdsByName(context, "styleable", str);
    }

    public static int mipmap(Context context, String value) {
        return getIdByName(context, mipmap, value);
    }


    /**
     * Finds the nested class of com.evdeza.activity.R whose part after "$" equals className, e.g.
     * "com.evdeza.activity.R$styleable" matches "styleable", then reads field name as an int. Each
     * caught reflection failure is printed and 0 is returned, the same result as an unknown name.
     */
    public static int getidByName(Context context,String className,String name){
        int id = 0;
        try {
            Class[] r = Class.forName("com.evdeza.activity" + ".R").getClasses();
            Class desireClass = null;
            for (int i=0;i<r.length;i++) {
                // Splitting on "$" keeps the part after the outer class name; the first match
                // wins.
                if(r[i].getName().split("\\$")[1].equals(className)){
                    desireClass= r[i];
                    break;
                }
            }
            if(desireClass!=null)
                id = desireClass.getField(name).getInt(desireClass);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Uses the same class search as getidByName but reads the field as an object; null comes back
     * for a missing class or field, a null or non-array value, or any caught exception.
     */
    public static int[] getIdsByName(Context context,String className,String name){
        int[] ids = null;
        try {
            Class[] r = Class.forName("com.evdeza.activity" + ".R").getClasses();
            Class desireClass = null;
            for (int i=0;i<r.length;i++) {
                if(r[i].getName().split("\\$")[1].equals(className)){
                    desireClass= r[i];
                    break;
                }
            }
            if(desireClass!=null){
                // The field is read once to check for null and array type before the cast.
                Object object=desireClass.getField(name).get(desireClass);
                if (object!=null){
                    if(object.getClass().isArray()){
                        ids = (int[]) desireClass.getField(name).get(desireClass);
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return ids;
    }


}
