// Stand-in for an absent class of the support library, with only the members these fragments call.
package android.support.v4.a;

import android.os.Bundle;

public abstract class cd
{
    public abstract boolean getAllowFreeFormInput();

    public abstract CharSequence[] getChoices();

    public abstract Bundle getExtras();

    public abstract CharSequence getLabel();

    public abstract String getResultKey();
}
