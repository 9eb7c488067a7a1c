package android.support.v4.a;

import com.solsatra.android2d.socialnetwork.SelectedFriend;
import com.solsatra.android2d.socialnetwork.SocialNetwork_Facebook;

/**
 * Static entry points that the game, the shop, Facebook and push code call under this name.
 */
public final class d {

    // Used by the support-library and Play-services fragments.

    /** Returns the value; a null one is refused. */
    public static <T> T c(T value)
    {
        if(value == null)
            throw new NullPointerException("null value");
        return value;
    }

    /** Returns the string; a null or empty one is refused. */
    public static String d(String value)
    {
        if(android.text.TextUtils.isEmpty(value))
            throw new IllegalArgumentException("empty string");
        return value;
    }

    /** Refuses a false argument check. */
    public static void a(boolean check)
    {
        if(!check)
            throw new IllegalArgumentException();
    }

    /** The name of the running process with this id, or null when it is not in the list. */
    public static String b(android.content.Context context, int pid)
    {
        java.util.List<android.app.ActivityManager.RunningAppProcessInfo> processes = ((android.app.ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if(processes != null)
            for(android.app.ActivityManager.RunningAppProcessInfo process : processes)
                if(process.pid == pid)
                    return process.processName;
        return null;
    }

    /** Takes the views off the transition's targets. */
    public static void a(Object transition, java.util.ArrayList views)
    {
        for(Object view : views)
            ((android.transition.Transition) transition).removeTarget((android.view.View) view);
    }

    /** Puts the named views and the given view in the list and makes them the transition's targets. */
    public static void a(Object transition, android.view.View view, android.support.v4.b.a_2 nameMap, java.util.ArrayList views)
    {
        views.addAll(nameMap.values());
        views.add(view);
        for(Object target : views)
            ((android.transition.Transition) transition).addTarget((android.view.View) target);
    }

    // Facebook (SocialNetwork_Facebook).

    /** The Facebook session's access token: the password of the game's "facebook" login. */
    public static String getPassword()
    {
        return SocialNetwork_Facebook.getPassword();
    }

    /** Whether the Facebook session is open. */
    public static boolean o()
    {
        return SocialNetwork_Facebook.isSessionOpen();
    }

    /** The signed-in Facebook user, or an empty one. */
    public static SelectedFriend q()
    {
        return SocialNetwork_Facebook.getSelectedFriend();
    }
}
