package android.support.v4.a;

import android.app.PendingIntent;
import android.os.Bundle;

/**
 * Read-only accessors; subclasses supply the intent, inputs, extras, icon and title.
 */
public abstract class bs
{
    public abstract PendingIntent Z();

    public abstract cd[] aa();

    public abstract Bundle getExtras();

    public abstract int getIcon();

    public abstract CharSequence getTitle();
}
