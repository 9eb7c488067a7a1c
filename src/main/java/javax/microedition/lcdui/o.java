package javax.microedition.lcdui;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog shown over the game.
 */
public class o extends Dialog {
    public o(Context context) {
        super(context);
    }
}
