package com.solsatra.android.wrapper;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reads what the wrapper needs to know before the game starts: the optional image transforms of
 * the asset "transform.cfg" (entries separated by white space or commas).
 */
public final class AppLoader {
    public static void load(Activity activity) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(activity.getAssets().open("transform.cfg")));
            Vector entries = new Vector();
            for (String line; (line = reader.readLine()) != null; ) {
                StringTokenizer tokens = new StringTokenizer(line, " \t,");
                while (tokens.hasMoreTokens()) {
                    entries.addElement(tokens.nextToken());
                }
            }
            reader.close();
            AppContext.transformConfig = entries;
        } catch (IOException e) {
            AppContext.transformConfig = null;
        }
    }
}
