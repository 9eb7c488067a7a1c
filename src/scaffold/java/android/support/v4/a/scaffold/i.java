package android.support.v4.a;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Scaffold: the parts of src/main's i and j that the joined support fragments call, copied while
 * those files are still left out of the build. It goes when i and j join (in-app shop). It lies in
 * a folder of its own because i is public, so its file must be named i.java, and the exclude of
 * android/support/v4/a/i.java applies to every source root.
 */
public class i
{

    // Sets the inflater's private mFactory2 field by reflection; the field is looked up only once.
    public static void a(LayoutInflater inflater, android.view.LayoutInflater.Factory2 factory)
    {
        if(!J)
        {
            try
            {
                // Looked up by name because mFactory2 is not public.
                I = LayoutInflater.class.getDeclaredField("mFactory2");
                I.setAccessible(true);
            }
            catch(NoSuchFieldException e)
            {
                Log.e("LayoutInflaterCompatHC", (new StringBuilder("forceSetFactory2 Could not find field 'mFactory2' on class ")).append(LayoutInflater.class.getName()).append("; inflation may have unexpected results.").toString(), e);
            }
            J = true;
        }
        // When the field was not found, nothing happens beyond the earlier log.
        if(I != null)
            try
            {
                // Writing the field directly replaces any existing Factory2, which the public
                // setter refuses to do.
                I.set(inflater, factory);
            }
            catch(IllegalAccessException e)
            {
                Log.e("LayoutInflaterCompatHC", (new StringBuilder("forceSetFactory2 could not set the Factory2 on LayoutInflater ")).append(inflater).append("; inflation may have unexpected results.").toString(), e);
            }
    }

    public static Field I;
    public static boolean J;
}

class j
{
    /**
     * Starts null; nothing in this class assigns it.
     */
    public View N;
}
