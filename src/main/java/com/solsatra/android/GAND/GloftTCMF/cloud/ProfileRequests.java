/*
 * Builds requests for the tcq module's profile and pvp controllers and submits them through
 * connection. Each method puts the routing keys __module, __controller and __action, and usually
 * credentials and access_token, into a first QueryString. Requests with a body put it in a second
 * QueryString and use the six-argument GamePortalRequest with 2; the others use the five-argument
 * form with 1. Credentials come from Profile unless the caller passes them, and
 * connection.fallbackUrl is sent as access_token.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

public final class ProfileRequests {

    public GamePortalManager connection = null;

    public ProfileRequests(final GamePortalManager gamePortalManager) {
        connection = gamePortalManager;
    }

    /**
     * The profile JSON text goes in the body under "object". Credentials, access_token and
     * force_init go in the first QueryString.
     */
    public final void initProfile(final JsonObject profile, final boolean forceInit, final String requestName, final String callbackId) {
        final QueryString queryString = new QueryString();
        final QueryString queryString2 = new QueryString(true);
        final String credentialType = Profile.getCredentialType();
        final String credentialName = Profile.getCredentialName();
        final String accessToken = connection.fallbackUrl;
        queryString.put("__module", "tcq");
        queryString.put("__controller", "profile");
        queryString.put("__action", "init");
        queryString.put("credential_type", credentialType);
        queryString.put("credential_name", credentialName);
        queryString.put("access_token", accessToken);
        // Sent as "yes" only when forceInit is set.
        if (forceInit) {
            queryString.put("force_init", "yes");
        }
        queryString2.put("object", profile.toString());
        final GamePortalRequest gamePortalRequest = new GamePortalRequest(2, "/index.php", requestName, callbackId, queryString, queryString2);
        connection.submit(gamePortalRequest);
    }

    public final void beginFight(final String challengeLevel, final String integration, final String opponentType, final String opponentName, final String requestName, final String includeFields, final String callbackId) {
        final QueryString queryString = new QueryString();
        final String credentialType = Profile.getCredentialType();
        final String credentialName = Profile.getCredentialName();
        final String accessToken = connection.fallbackUrl;
        queryString.put("__module", "tcq");
        queryString.put("__controller", "pvp");
        // When both are null, the action is beginFightByRandom with no ch_level or integration. If
        // either is non-null, the action is beginFightByLeIn and both are put, even a null one;
        // for example, ("3", null) picks beginFightByLeIn.
        if (challengeLevel == null && integration == null) {
            queryString.put("__action", "beginFightByRandom");
        }
        else {
            queryString.put("__action", "beginFightByLeIn");
            queryString.put("ch_level", challengeLevel);
            queryString.put("integration", integration);
        }
        queryString.put("opponent_credential_type", opponentType);
        queryString.put("opponent_credential_name", opponentName);
        queryString.put("credential_type", credentialType);
        queryString.put("credential_name", credentialName);
        queryString.put("access_token", accessToken);
        queryString.put("include_fields", includeFields);
        final GamePortalRequest gamePortalRequest = new GamePortalRequest(1, "/index.php", requestName, callbackId, queryString);
        connection.submit(gamePortalRequest);
    }

    /**
     * Credentials come from the caller, unlike getProfileForSession, so any credential pair can be
     * requested.
     */
    public final void getProfile(final String selector, final String requestName, final String callbackId, final String credentialType, final String credentialName) {
        final QueryString queryString = new QueryString();
        final String accessToken = connection.fallbackUrl;
        queryString.put("__module", "tcq");
        queryString.put("__controller", "profile");
        queryString.put("__action", "get");
        queryString.put("selector", selector);
        queryString.put("credential_type", credentialType);
        queryString.put("credential_name", credentialName);
        queryString.put("access_token", accessToken);
        final GamePortalRequest gamePortalRequest = new GamePortalRequest(1, "/index.php", requestName, callbackId, queryString);
        connection.submit(gamePortalRequest);
    }

    public final void saveProfile(final String selector, final String value, final String etag, final String requestName, final String callbackId) {
        try {
            // Only the empty string is rejected; a null value or selector passes this check. The
            // thrown Exception leaves unchecked through sneakyThrow, and nothing is submitted.
            if ("".equals(value) || "".equals(selector)) {
                throw new Exception("value or selector empty");
            }
            final QueryString queryString = new QueryString();
            final QueryString queryString2 = new QueryString(true);
            final String credentialType = Profile.getCredentialType();
            final String credentialName = Profile.getCredentialName();
            final String accessToken = connection.fallbackUrl;
            queryString.put("__module", "tcq");
            queryString.put("__controller", "profile");
            queryString.put("__action", "save");
            queryString.put("credential_type", credentialType);
            queryString.put("credential_name", credentialName);
            queryString.put("access_token", accessToken);
            queryString2.put("object", value);
            queryString2.put("selector", selector);
            // The etag goes in the body beside the object. PlayerProfile passes an empty etag when
            // none is stored.
            queryString2.put("etag", etag);
            final GamePortalRequest gamePortalRequest = new GamePortalRequest(2, "/index.php", requestName, callbackId, queryString, queryString2);
            connection.submit(gamePortalRequest);
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Credentials come from the arguments, not Profile. The request name is "", and replies are
     * routed by GamePortalManager.pvpSaveResultTag.
     */
    public final void saveFightResult(final String name, final String credentialType, final String credentialName, final String result) {
        final QueryString queryString = new QueryString();
        final QueryString queryString2 = new QueryString(true);
        final String accessToken = connection.fallbackUrl;
        queryString.put("__module", "tcq");
        queryString.put("__controller", "pvp");
        queryString.put("__action", "saveFightResult");
        queryString.put("credential_type", credentialType);
        queryString.put("credential_name", credentialName);
        queryString.put("access_token", accessToken);
        queryString.put("name", name);
        queryString2.put("object", result);
        final GamePortalRequest gamePortalRequest = new GamePortalRequest(2, "/index.php", "", GamePortalManager.pvpSaveResultTag, queryString, queryString2);
        connection.submit(gamePortalRequest);
    }

    /**
     * The selector array is sent as one string in the body under _add_selector_array, and the
     * credentials come from the arguments.
     */
    public final void addSelectors(final String credentialType, final String credentialName, final String selectorArray, final String requestName, final String callbackId) {
        final QueryString queryString = new QueryString();
        final QueryString queryString2 = new QueryString();
        queryString.put("__module", "tcq");
        queryString.put("__controller", "profile");
        queryString.put("__action", "addMult");
        queryString.put("credential_type", credentialType);
        queryString.put("credential_name", credentialName);
        queryString2.put("_add_selector_array", selectorArray);
        final GamePortalRequest gamePortalRequest = new GamePortalRequest(2, "/index.php", requestName, callbackId, queryString, queryString2);
        connection.submit(gamePortalRequest);
    }

    /**
     * Uses the current player's credentials from Profile along with the opponent's type and name,
     * all in one QueryString.
     */
    public final void endFight(final String opponentType, final String opponentName, final String requestName, final String callbackId) {
        final QueryString queryString = new QueryString();
        final String credentialType = Profile.getCredentialType();
        final String credentialName = Profile.getCredentialName();
        final String accessToken = connection.fallbackUrl;
        queryString.put("__module", "tcq");
        queryString.put("__controller", "pvp");
        queryString.put("__action", "endFight");
        queryString.put("credential_type", credentialType);
        queryString.put("credential_name", credentialName);
        queryString.put("access_token", accessToken);
        queryString.put("opponent_credential_type", opponentType);
        queryString.put("opponent_credential_name", opponentName);
        final GamePortalRequest gamePortalRequest = new GamePortalRequest(1, "/index.php", requestName, callbackId, queryString);
        connection.submit(gamePortalRequest);
    }

    /**
     * Reads the current player's credentials from Profile and delegates to getProfile.
     */
    public final void getProfileForSession(final String selector, final String requestName, final String callbackId) {
        final String credentialType = Profile.getCredentialType();
        final String credentialName = Profile.getCredentialName();
        getProfile(selector, requestName, callbackId, credentialType, credentialName);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
