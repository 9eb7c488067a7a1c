/*
 * Queues portal HTTP requests in a fixed pool of 16 slots and advances each one a step per update
 * call. submit requires baseUrl to be set and, while portalReady is false, accepts only the
 * net-check tag; it then stamps the request with baseUrl and the engine and stores it. update
 * first sends a periodic tick request, then moves each request through states 0 (build URL and
 * send), 1 (await reply), 2 (error callback) or 3 (success callback), and 4 (done). On the
 * following call it cleans up and frees finished slots. Exceptions are caught per slot, so one
 * failing request does not stop the others.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

public final class GamePortalManager
{
    public static String netCheckTag;
    public static String profileInitTag;
    public static String profileGetTag;
    public static String profileSaveTag;
    public static String profileAddTag;
    public static String findPvpOpponentTag;
    public static String endPvpFightTag;
    public static String testGamePortPath;
    public static String testProfileInitPath;
    public static String testProfileGetPath;
    public static String testProfileSavePath;
    public static String testProfileAddPath;
    public static String testFindPvpOpponentPath;
    public static String testEndPvpFightPath;
    public static String pvpSaveResultTag;
    public static String pvpGetResultTag;
    public static String leaderboardPostEntryTag;
    public static String leaderboardDeleteEntryTag;
    public static String leaderboardRetrieveEntryTag;
    public static String osirisCreateGroupTag;
    public static String osirisUpdateGroupAttrsTag;
    public static String osirisListGroupTag;
    public static String osirisShowMyGroupTag;
    public static String osirisJoinGroupTag;
    public static String osirisAddMemberTag;
    public static String osirisLeaveGroupTag;
    public static String osirisKickMemberTag;
    public static String osirisListRequestTag;
    public static String osirisAcceptRequestTag;
    public static String osirisRejectRequestTag;
    public static boolean debugFlagSet;
    private static boolean initialized;
    private ProfileRequests profileClient;
    private GroupRequests leaderboardClient;
    private GameEngine engine;
    private boolean debugMode;
    String baseUrl;
    String fallbackUrl;
    /**
     * Gate checked by submit: while false, only requests tagged with netCheckTag are accepted.
     */
    boolean portalReady;
    /**
     * Seconds (current time divided by 1000) of the last tick request that submit accepted.
     */
    private long lastTickTime;
    /**
     * A null entry is a free slot; an entry in state 4 is released by update on its next pass.
     */
    private GamePortalRequest requests[];

    public GamePortalManager(GameEngine game)
    {
        profileClient = null;
        leaderboardClient = null;
        engine = null;
        debugMode = false;
        baseUrl = null;
        fallbackUrl = null;
        portalReady = false;
        lastTickTime = 0L;
        requests = null;
        engine = game;
        // Enables the stack-trace printing in update's catch block.
        debugMode = true;
        // Sixteen slots, so at most 16 requests can be in flight or awaiting release at once.
        requests = new GamePortalRequest[16];
    }

    /**
     * Returns the index of the first null slot, or -1 when every slot is occupied. Completed
     * requests met on the way are cleaned up but stay in their slots, so they still count as taken
     * until update nulls them.
     */
    private int findFreeSlot()
    {
        int j = -1;
        for(int i = 0; i < requests.length; i++)
        {
            if(requests[i] == null)
            {
                j = i;
                break;
            }
            if(requests[i].isCompleted())
                requests[i].cleanup();
        }

        // reportError fires here and again in submit when no slot is free.
        if(j == -1)
            GLLib.reportError();
        return j;
    }

    /**
     * Returns false without queuing when baseUrl is unset, when the portal is not ready and the
     * tag is not the net-check one, or when all slots are taken.
     */
    public final boolean submit(GamePortalRequest gameportalrequest)
    {
        if(!isReady())
        {
            GLLib.debugPrint("game portal url not ready, please wait");
            return false;
        }
        // The tag is compared by reference, so only a request holding the netCheckTag string
        // object passes; a tag built at runtime with the same text is rejected.
        if(!portalReady && gameportalrequest.tag != netCheckTag)
        {
            (new Exception("GamePortal not Ready, please wait .....")).printStackTrace();
            return false;
        }
        int i = findFreeSlot();
        if(i == -1)
        {
            GLLib.reportError();
            return false;
        }
        // baseUrl is copied when the request is queued, so a later change to the manager's baseUrl
        // does not affect requests already stored.
        gameportalrequest.baseUrl = baseUrl;
        gameportalrequest.owner = engine;
        requests[i] = gameportalrequest;
        return true;
    }

    /**
     * Created on the first call and reused afterwards; getLeaderboardClient follows the same
     * pattern.
     */
    public final ProfileRequests getProfileClient()
    {
        if(profileClient == null)
            profileClient = new ProfileRequests(this);
        return profileClient;
    }

    public final GroupRequests getLeaderboardClient()
    {
        if(leaderboardClient == null)
            leaderboardClient = new GroupRequests(this);
        return leaderboardClient;
    }

    /**
     * Readiness means only that baseUrl has been assigned; portalReady is a separate gate applied
     * inside submit.
     */
    public final boolean isReady()
    {
        return baseUrl != null;
    }

    public final void update()
    {
        // Time in seconds. A tick is due when more than 30 s have passed: with lastTickTime 31, a
        // call at 61 sends nothing and one at 62 sends. lastTickTime moves only if submit accepted
        // the tick, so a refused tick is retried on every later update.
        long l = GLLib.getCurrentTime() / 1000L;
        if(l - lastTickTime > 30L && submit(new GamePortalRequest(1, "/index.php?__module=tcq&__controller=tick&__action=tick", netCheckTag)))
            lastTickTime = l;
        if(requests != null)
        {
nextRequest:
            for(int i = 0; i < requests.length; i++)
            {
                if(requests[i] == null)
                    continue;
                try
                {
                    // Requests completed on an earlier pass are released here, one update after
                    // their callback ran.
                    if(requests[i].isCompleted())
                    {
                        requests[i].cleanup();
                        requests[i] = null;
                        continue;
                    }
                    GamePortalRequest gameportalrequest = requests[i];
                    switch(gameportalrequest.state)
                    {
                    case 0: // '\0'
                        // Appends the encoded parameters with the right separator; with s = "x=1":
                        // "/a" becomes "/a?x=1", "/a?" becomes "/a?x=1", "/a?b=2" becomes
                        // "/a?b=2&x=1", and a URL already ending in '&' gets s appended directly.
                        // The URL is changed in place, which holds because state 0 runs once per
                        // request.
                        if(gameportalrequest.urlParams != null)
                        {
                            String s = gameportalrequest.urlParams.toQueryString();
                            if(gameportalrequest.url.indexOf('?') != -1)
                            {
                                if(gameportalrequest.url.indexOf('&') != -1)
                                {
                                    if(gameportalrequest.url.lastIndexOf('&') == gameportalrequest.url.length() - 1)
                                        gameportalrequest.url = (new StringBuffer()).append(gameportalrequest.url).append(s).toString();
                                    else
                                        gameportalrequest.url = (new StringBuffer()).append(gameportalrequest.url).append("&").append(s).toString();
                                } else
                                if(gameportalrequest.url.lastIndexOf('?') == gameportalrequest.url.length() - 1)
                                    gameportalrequest.url = (new StringBuffer()).append(gameportalrequest.url).append(s).toString();
                                else
                                    gameportalrequest.url = (new StringBuffer()).append(gameportalrequest.url).append("&").append(s).toString();
                            } else
                            {
                                gameportalrequest.url = (new StringBuffer()).append(gameportalrequest.url).append("?").append(s).toString();
                            }
                        }
                        String s1 = "";
                        if(gameportalrequest.postParams != null)
                        {
                            s1 = gameportalrequest.postParams.toQueryString();
                            GLLib.debugPrint((new StringBuffer("post string for url: ")).append(gameportalrequest.baseUrl).append(gameportalrequest.url).append("\n").append(s1).toString());
                        }
                        // Type 1 sends the full URL with an empty body and mode 0; type 2 sends
                        // the post string as body with mode 1.
                        if(gameportalrequest.requestType == 1)
                        {
                            gameportalrequest.connection.sendRequest((new StringBuffer()).append(gameportalrequest.baseUrl).append(gameportalrequest.url).toString(), "", 0);
                        }
                        else
                        if(gameportalrequest.requestType == 2)
                        {
                            gameportalrequest.connection.sendRequest((new StringBuffer()).append(gameportalrequest.baseUrl).append(gameportalrequest.url).toString(), s1, 1);
                        } else
                        {
                            GLLib.debugPrint("invlaid cGamePortalRequest request type");
                        }
                        // State 1 is entered as soon as sendRequest returns; the reply is checked
                        // from the next update on.
                        gameportalrequest.state = 1;
                        continue nextRequest;

                    case 1: // '\001'
                        if(gameportalrequest.connection.failed)
                        {
                            gameportalrequest.state = 2;
                            continue nextRequest;
                        }
                        // A 200 reply with a null or empty body leaves the request in state 1 to
                        // be checked again on the next update. Otherwise the body's JSON code
                        // decides: httpOk (200) leads to success, any other value to error.
                        if(gameportalrequest.connection.responseCode == 200)
                        {
                            if(gameportalrequest.connection.responseBody == null || gameportalrequest.connection.responseBody.equals(""))
                                continue nextRequest;
                            JsonObject jsonobject = new JsonObject(gameportalrequest.connection.responseBody);
                            int j;
                            try
                            {
                                j = jsonobject.getInt("code");
                            }
                            catch(Exception exception)
                            {
                                // State 2 is set before rethrowing, so the outer catch only logs
                                // and the next update runs the error callback.
                                gameportalrequest.state = 2;
                                GLLib.debugPrint((new StringBuffer("Get code exception \n request url: ")).append(gameportalrequest.url).append("\n , response: ").append(gameportalrequest.connection.responseBody).toString());
                                throw new Exception((new StringBuffer("Get code exception \n request url: ")).append(gameportalrequest.url).append("\n , response: ").append(gameportalrequest.connection.responseBody).toString());
                            }
                            if(j == GamePortalCodes.httpOk)
                                gameportalrequest.state = 3;
                            else
                                gameportalrequest.state = 2;
                            continue nextRequest;
                        }
                        // A response code below 200, such as 0, leaves the request waiting in
                        // state 1; codes above 200 mark it failed.
                        if(gameportalrequest.connection.responseCode > 200)
                            gameportalrequest.state = 2;
                        continue nextRequest;

                    case 2: // '\002'
                        // Callbacks run on the thread that calls update; state 4 then lets the
                        // next pass release the slot.
                        gameportalrequest.onError(gameportalrequest);
                        gameportalrequest.state = 4;
                        GLLib.debugPrint((new StringBuffer("cGamePortalRequest error, tag[")).append(gameportalrequest.tag).append("], errorMessage: ").append(gameportalrequest.connection.errorMessage).toString());
                        continue nextRequest;

                    case 3: // '\003'
                        gameportalrequest.onSuccess(gameportalrequest);
                        gameportalrequest.state = 4;
                        continue nextRequest;

                    case 4: // '\004'
                        continue nextRequest;

                    default:
                        // A state outside 0 to 4 throws; the catch below only logs it, so the
                        // request keeps its slot with that state.
                        throw new Exception((new StringBuffer("Impossible !!!, current status: ")).append(gameportalrequest.state).toString());
                    }
                }
                catch(Exception exception1)
                {
                    // Exceptions are contained per slot so the loop continues with the next
                    // request.
                    if(debugMode)
                        exception1.printStackTrace();
                }
            }

        }
    }

    static 
    {
        // Tag strings identify each kind of request; submit compares netCheckTag by reference.
        netCheckTag = "gameportal_net_check";
        profileInitTag = "profile_init";
        profileGetTag = "profile_get";
        profileSaveTag = "profile_save";
        profileAddTag = "profile_add";
        findPvpOpponentTag = "find_pvp_opponent";
        endPvpFightTag = "end_pvp_fight";
        testGamePortPath = "test_tcq_game_port";
        testProfileInitPath = "test_profile_init";
        testProfileGetPath = "test_profile_get";
        testProfileSavePath = "test_profile_save";
        testProfileAddPath = "test_profile_add";
        testFindPvpOpponentPath = "test_find_pvp_opponent";
        testEndPvpFightPath = "test_end_pvp_fight";
        pvpSaveResultTag = "pvp_save_result";
        pvpGetResultTag = "pvp_get_result";
        leaderboardPostEntryTag = "leaderboard_post_entry";
        leaderboardDeleteEntryTag = "leaderboard_delete_entry";
        leaderboardRetrieveEntryTag = "leaderboard_retrieve_entry";
        osirisCreateGroupTag = "osiris_create_group";
        osirisUpdateGroupAttrsTag = "osiris_update_group_custom_attrs";
        osirisListGroupTag = "osiris_list_group";
        osirisShowMyGroupTag = "osiris_show_my_group";
        osirisJoinGroupTag = "osiris_join_group";
        osirisAddMemberTag = "osiris_add_member";
        osirisLeaveGroupTag = "osiris_leave_group";
        osirisKickMemberTag = "osiris_kick_member";
        osirisListRequestTag = "osiris_list_request";
        osirisAcceptRequestTag = "osiris_accept_request";
        osirisRejectRequestTag = "osiris_reject_request";
        debugFlagSet = false;
        initialized = false;
    }
}
