package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Facebook SDK 3.x session. Opening it, or asking for more permissions, shows
 * Facebook's sign-in page: an activity started for a result on the game's activity, which the game
 * hands back through onActivityResult. The user's answer opens the session (the stand-in Graph
 * gives the token) or leaves it as it was. The token is kept in shared preferences, so a later
 * session of the same application starts with it loaded, and closing clears it.
 */
public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    /** The request code of the sign-in page. */
    static final int REQUEST_CODE = 0xface;
    private static final String TOKEN_CACHE = "com.facebook.Session";
    private static Session activeSession;

    private final Context context;
    private final String applicationId;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private List<String> permissions = new ArrayList<String>();
    /** The permissions that the sign-in page now shown asks for, or null. */
    private List<String> asked;

    private Session(Context context, String applicationId, Bundle token) {
        this.context = context;
        this.applicationId = applicationId;
        if (token != null && token.getString("token") != null && applicationId.equals(token.getString("app"))) {
            accessToken = token.getString("token");
            permissions = new ArrayList<String>(Arrays.asList(TextUtils.split(token.getString("permissions"), ",")));
            state = SessionState.CREATED_TOKEN_LOADED;
        }
    }

    public static class Builder {
        private final Context context;
        private String applicationId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Session build() {
            SharedPreferences cache = context.getSharedPreferences(TOKEN_CACHE, 0);
            Bundle token = new Bundle();
            for (String key : new String[] {"app", "token", "permissions"}) {
                token.putString(key, cache.getString(key, null));
            }
            return new Session(context, applicationId, token);
        }
    }

    public static class OpenRequest {
        final Activity activity;
        StatusCallback callback;
        List<String> permissions = Collections.emptyList();

        public OpenRequest(Activity activity) {
            this.activity = activity;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }
    }

    public static class NewPermissionsRequest {
        final Activity activity;
        final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.activity = activity;
            this.permissions = permissions;
        }
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public static void saveSession(Session session, Bundle bundle) {
        bundle.putBundle(TOKEN_CACHE, session.token());
    }

    /** The session saved in the bundle, with its token loaded, or null when none was saved. */
    public static Session restoreSession(Context context, Object tokenCache, StatusCallback callback, Bundle bundle) {
        Bundle token = bundle.getBundle(TOKEN_CACHE);
        if (token == null) {
            return null;
        }
        Session session = new Session(context, token.getString("app"), token);
        session.addCallback(callback);
        return session;
    }

    private Bundle token() {
        Bundle token = new Bundle();
        token.putString("app", applicationId);
        token.putString("token", accessToken);
        token.putString("permissions", TextUtils.join(",", permissions));
        return token;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
    }

    public List<String> getPermissions() {
        return Collections.unmodifiableList(permissions);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    /** A session with a loaded token opens at once; a new one shows the sign-in page. */
    public void openForRead(OpenRequest request) {
        addCallback(request.callback);
        if (state == SessionState.CREATED_TOKEN_LOADED) {
            change(SessionState.OPENED, null);
            return;
        }
        change(SessionState.OPENING, null);
        showSignIn(request.activity, request.permissions);
    }

    /**
     * Unlike the SDK, which throws UnsupportedOperationException when new permissions are
     * requested for a session that is not open, this stub shows the sign-in page in any state.
     */
    public void requestNewReadPermissions(NewPermissionsRequest request) {
        showSignIn(request.activity, request.permissions);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        showSignIn(request.activity, request.permissions);
    }

    private void showSignIn(Activity activity, List<String> permissions) {
        asked = new ArrayList<String>(permissions);
        activity.startActivityForResult(new Intent().setClassName(activity, "com.facebook.LoginActivity")
                .putStringArrayListExtra("permissions", new ArrayList<String>(asked)), REQUEST_CODE);
    }

    /** The user's answer on the sign-in page: accepted (RESULT_OK) or closed. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || asked == null) {
            return false;
        }
        boolean opening = state == SessionState.OPENING;
        // The token comes from StandInGraph.signIn, not Facebook's servers. An accepted page with
        // no user to sign in gives FacebookAuthorizationException.
        String token = resultCode == Activity.RESULT_OK ? StandInGraph.signIn(applicationId, accessToken, asked) : null;
        if (token == null) {
            asked = null;
            FacebookException error = resultCode == Activity.RESULT_OK ? new FacebookAuthorizationException("No Facebook user to sign in")
                    : new FacebookOperationCanceledException("User canceled log in.");
            change(opening ? SessionState.CLOSED_LOGIN_FAILED : state, error);
            return true;
        }
        accessToken = token;
        for (String permission : asked) {
            if (!permissions.contains(permission)) {
                permissions.add(permission);
            }
        }
        asked = null;
        SharedPreferences.Editor cache = context.getSharedPreferences(TOKEN_CACHE, 0).edit();
        Bundle saved = token();
        for (String key : saved.keySet()) {
            cache.putString(key, saved.getString(key));
        }
        cache.commit();
        change(opening ? SessionState.OPENED : SessionState.OPENED_TOKEN_UPDATED, null);
        return true;
    }

    public void closeAndClearTokenInformation() {
        // Only the token cache is cleared here; the SDK also clears Facebook's web cookies.
        context.getSharedPreferences(TOKEN_CACHE, 0).edit().clear().commit();
        accessToken = null;
        permissions = new ArrayList<String>();
        if (!isClosed()) {
            change(SessionState.CLOSED, null);
        }
    }

    /**
     * Callbacks run at once on the calling thread, in the order they were added. The SDK instead
     * posts them to a handler, so here a state is seen before the call that caused it returns.
     */
    private void change(SessionState newState, Exception exception) {
        state = newState;
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            callback.call(this, newState, exception);
        }
    }
}
