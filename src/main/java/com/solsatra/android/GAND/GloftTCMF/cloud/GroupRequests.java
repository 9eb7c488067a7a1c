/*
 * Builds group requests for the tcq module's osiris controller and submits them to the portal.
 * Each method puts the routing keys __module, __controller and __action into one QueryString and
 * the request fields into a second. It checks the required fields with hasEmptyValue, adds
 * connection.fallbackUrl as access_token, and hands a GamePortalRequest to connection.submit. Any
 * failure, including the checked Exception from validation, leaves unchecked through sneakyThrow.
 * Once a check fails, nothing is submitted.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

public final class GroupRequests {

    public GamePortalManager connection = null;

    public GroupRequests(final GamePortalManager gamePortalManager) {
        connection = gamePortalManager;
    }

    /**
     * Returns true at the first element that is null or the empty string, and false for an empty
     * array. For {"a", "", null} it stops at index 1.
     */
    static boolean hasEmptyValue(final String[] array) {
        for (int i = 0; i < array.length; ++i) {
            if (array[i] == null || array[i].isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requires credentialType, credentialName, groupName, groupCategory and entryScore to be
     * non-empty. displayName and membership are added only when non-null, while sort and
     * member_limit are always put.
     */
    public final void createGroup(final String credentialType, final String credentialName, final String groupName, final String groupCategory, final String sort, final String entryScore, final String displayName, final String[] extraParams, final String reservedOption, final String membership, final String memberLimit, final String[] groupParams, final String reservedCallback) {
        try {
            final QueryString queryString = new QueryString();
            final QueryString queryString2 = new QueryString();
            queryString.put("__module", "tcq");
            queryString.put("__controller", "osiris");
            queryString.put("__action", "createGroup");
            if (hasEmptyValue(new String[] { credentialType, credentialName, groupName, groupCategory, entryScore })) {
                throw new Exception("credentialType, credentialName, groupName, groupCategory, entryScore mustn't be null.");
            }
            queryString2.put("credential_type", credentialType);
            queryString2.put("credential_name", credentialName);
            queryString2.put("score", entryScore);
            queryString2.put("name", groupName);
            queryString2.put("category", groupCategory);
            if (displayName != null) {
                queryString2.put("display_name", displayName);
            }
            queryString2.put("sort", sort);
            if (membership != null) {
                queryString2.put("membership", membership);
            }
            queryString2.put("member_limit", memberLimit);
            // groupParams and extraParams are flat key, value arrays read two at a time, with
            // groupParams first. For example, {"tag", "x", "lang", "en"} puts tag=x, then lang=en.
            // An odd length throws ArrayIndexOutOfBoundsException after the earlier pairs are put.
            if (groupParams != null) {
                for (int i = 0; i < groupParams.length; i += 2) {
                    queryString2.put(groupParams[i], groupParams[i + 1]);
                }
            }
            if (extraParams != null) {
                for (int j = 0; j < extraParams.length; j += 2) {
                    queryString2.put(extraParams[j], extraParams[j + 1]);
                }
            }
            final String accessToken = connection.fallbackUrl;
            queryString2.put("access_token", accessToken);
            // Replies are routed by GamePortalManager.osirisCreateGroupTag, passed where other
            // requests pass a callbackId, with a null request name.
            final GamePortalRequest gamePortalRequest = new GamePortalRequest(2, "/index.php", null, GamePortalManager.osirisCreateGroupTag, queryString, queryString2);
            connection.submit(gamePortalRequest);
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void listGroupRequests(final String credentialType, final String credentialName, final String requestName, final String callbackId) {
        try {
            final QueryString queryString = new QueryString();
            final QueryString queryString2 = new QueryString();
            queryString.put("__module", "tcq");
            queryString.put("__controller", "osiris");
            queryString.put("__action", "listRequest");
            // Only the two credential fields are checked here. The request is routed by
            // GamePortalManager.osirisListRequestTag with a null request name.
            if (hasEmptyValue(new String[] { credentialType, credentialName })) {
                throw new Exception("credentialType, credentialName mustn't be null.");
            }
            queryString2.put("credential_type", credentialType);
            queryString2.put("credential_name", credentialName);
            final String accessToken = connection.fallbackUrl;
            queryString2.put("access_token", accessToken);
            final GamePortalRequest gamePortalRequest = new GamePortalRequest(2, "/index.php", null, GamePortalManager.osirisListRequestTag, queryString, queryString2);
            connection.submit(gamePortalRequest);
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
