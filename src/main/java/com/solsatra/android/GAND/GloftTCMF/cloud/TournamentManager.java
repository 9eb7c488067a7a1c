/*
 * Runs the game's online session: it logs in to the portal, builds and submits leaderboard, group
 * ("osiris") and account requests, moves the player profile to and from the server, stages PvP
 * fights and their results, handles cloud save packages, and keeps the chat tables and a local
 * message list. All state lives in static fields, so every caller shares one session. setState
 * records the kind of the current request, and for any value other than -1, 0 or 1 it first calls
 * login, which configures the profile and logs in when the session is online and no login exists
 * yet. Replies come back through handleResponseError, processCloudResult, restoreFromCloud and
 * parseChatMessage, and these update the same fields. saveProfile and loadProfile mirror each
 * other: the byte ranges saveProfile slices from the TC record match the element counts that
 * loadProfile reads back.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

import com.solsatra.android.wrapper.GameConfig;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;

/**
 * Holds no instance state. One instance is created when the class loads, and getInstance creates
 * another only if that field is null, so all the work goes through static members.
 */
public final class TournamentManager {
    /**
     * Credential of the current PvP opponent in "type:name" form. loadPvpInfo sets it,
     * preparePvpResult splits it into targetCredentialType and targetCredentialName, and
     * resetPvpInfo sets it back to null.
     */
    static String playerCredential;
    /**
     * Opponent's influence from the "_in" field. preparePvpResult derives from it how much the
     * opponent loses after a win or gains after a loss.
     */
    static int pvpInCount;
    /**
     * Opponent's decoded display name. preparePvpResult copies it into pvpPlayerName so the
     * leaderboard post can carry it.
     */
    static String playerName;
    /**
     * Four blobs read from a cloud package by processCloudResult, in the order saveToCloud appends
     * them: profile, level info, level info extend, user name. clearBackup writes them back to the
     * records of the same names.
     */
    private static byte[] savedProfile;
    private static byte[] savedLevelInfo;
    private static byte[] savedLevelInfoExtend;
    private static byte[] savedUserName;
    /**
     * Opponent's raw level-info bytes from "_li". hasLevelInfo treats two bytes or fewer as no
     * data.
     */
    static byte[] levelInfo;
    /**
     * Target of the current fight, taken from playerCredential by preparePvpResult.
     * savePvpAttackResult and savePvpResults use it.
     */
    public static String targetCredentialName;
    public static String targetCredentialType;
    /**
     * Fight outcome staged by preparePvpResult and sent by savePvpResults. resetBattleState clears
     * only the loot, the influence values and the name.
     */
    private static int pvpCoins;
    private static int pvpFood;
    private static int pvpInTotal;
    private static int pvpInTarget;
    private static int pvpResult;
    /**
     * Encoded copy of replayBuffer that preparePvpResult makes, later sent inside the replay
     * notice.
     */
    private static String replayData;
    /**
     * Offsets sent to the target's profile with the loot. They are computed against the opponent's
     * stored shield start and end, so the current time and the level-based shield length are
     * expressed relative to those values.
     */
    private static long shieldStartDelta;
    private static long shieldEndDelta;
    private static String pvpPlayerName;
    private static String pvpPlayerLevel;
    /**
     * Both must be non-null for isSeasonActive to return true. seasonStartDate is parsed at fixed
     * character positions, so its layout cannot change.
     */
    public static String seasonOpenFlag;
    public static String seasonStartDate;
    /**
     * Two strings per friend: slots index*2 and index*2+1 belong to the friend at position index
     * of the cached "friendlist" array. fetchFriendsPage requests account info when either slot is
     * null or empty.
     */
    public static String[] friendList;
    /**
     * Anonymous login credentials. generatePassword or loadUserName fills them, and saveUserName
     * stores them.
     */
    public static String userName = "";
    public static String password = "";
    /**
     * When set, update treats the login as a new account: it creates a fresh profile instead of
     * restoring one, and clears the flag once that profile is loaded.
     */
    public static boolean newAccount = false;
    /**
     * Cached JSON arrays keyed by name, such as "friendlist". Hashtable rejects null values, which
     * is why putCache stores only non-null arrays.
     */
    private static Hashtable listCache = new Hashtable();
    /**
     * Indexed by GameEngine.language to choose the "language" entry that saveProfile writes; an
     * index past the end falls back to "en". Position 15 is "th", the language fixThaiChars acts
     * on, and position 2 is "fr", the language for which drawOnlineInfo puts a space before its
     * colon.
     */
    private static String[] languageCodes = new String[]{
            "en", "de", "fr", "it", "es", "br", "pt",
            "jp", "cn", "kr", "ru", "tr", "pl", "cz",
            "nl", "th", "vi", "ar", "us"};
    /**
     * Kind of the last request started through setState. It starts at -1, free sets it back to -1,
     * and a failed response sets it to 0.
     */
    private static int state = -1;
    private static TournamentManager instance = new TournamentManager();
    /**
     * Created on first use by getOsirisService and then reused for every group request.
     */
    private static GroupRequests osirisService = null;
    /**
     * Profile snapshots. drawOnlineInfo and loadProfile read onlineProfile when pendingMode is
     * modeA or modeB, and localProfile otherwise. After useOnlineProfile, both names point at the
     * same object.
     */
    public static PlayerProfile onlineProfile = null;
    public static PlayerProfile localProfile = null;
    public static boolean pvpEnabled = false;
    public static boolean pvpEnabledPrev = false;
    public static int attemptCount = 0;
    /**
     * update sets this whenever the engine's current state is 35 or 49, and advances loginStep
     * only while it is set.
     */
    public static boolean pendingSync = false;
    private static boolean pendingBattle = false;
    /**
     * Step of the sign-in sequence run by update: 0 waits for the login, 1 waits for the stored
     * profile, 2 marks a profile last saved on another device, and 3 only clears pendingSync.
     */
    public static int loginStep = -1;
    /**
     * Cleared when a login-type request fails, which makes update stop syncing. The canFight()
     * method does not read this field; it works from the rank flags.
     */
    public static boolean canFight = true;
    /**
     * Battle mode chosen by setPendingBattle, or -1 when none. It is compared with modeA and modeB
     * to choose which profile to show or load.
     */
    public static int pendingMode = -1;
    private static int tickCount = 0;
    public static int modeA = 1;
    public static int modeB = 2;
    /**
     * Menu item under the pointer, or -1. The draw methods highlight it and the update methods act
     * on it.
     */
    private static int selectedOption = -1;
    /**
     * Opponent's shield window in seconds, parsed from "_sh_b" and "_sh_e". isShieldActive
     * compares the current time with shieldEnd.
     */
    private static long shieldStart = 0L;
    private static long shieldEnd = 0L;
    /**
     * Opponent's coins and food as read by loadPvpInfo. calcResource returns 30 percent of either
     * one.
     */
    private static int coins = 0;
    private static int food = 0;
    /**
     * Opponent's forty soldier values from "_so", four bytes each. getSkillValue reads them in
     * groups of four.
     */
    private static int[] skillValues = new int[40];
    /**
     * Opponent's mastery values from "_so_m". Only as many entries as GameEngine.soldierMasteries
     * has are filled; the rest keep their old values.
     */
    static int[] magicValues = new int[40];
    static int level = 0;
    /**
     * Opponent's building times from "_bu", eight bytes per entry, filled up to the length of
     * GameEngine.buildingTimes.
     */
    static long[] buildUnits = new long[15];
    /**
     * Thirty-six bytes that preparePvpResult encodes into replayData. resetPvpInfo replaces the
     * array with a new zeroed one.
     */
    static byte[] replayBuffer = new byte[36];
    public static int battleCount = 0;
    /**
     * Three rank values kept as strings. canFight parses index 2 of both arrays and compares my
     * index 0 with the other player's index 0 or 1.
     */
    public static String[] myRankFlags = new String[]{"0", "0", "0"};
    public static String[] otherRankFlags = new String[]{"0", "0", "0"};
    /**
     * Last tab passed to setChatTab. Changing to a different value resets chatTabCount.
     */
    public static int globalChatCount = -1;
    public static int chatTabCount = 0;
    public static int timeoutMs = 20000;
    public static boolean flagX = false;
    public static boolean flagY = false;
    public static String savedMessageId = "";
    /**
     * Values read at fixed byte offsets from a restored cloud profile by processCloudResult.
     * clearBackup resets them to these defaults.
     */
    public static int savedFood = 0;
    public static int savedCoins = 0;
    public static int savedRedIn = 0;
    public static int savedVersion = 1;
    /**
     * True when the restore message found by restoreFromCloud was the optional kind.
     * processCloudResult turns it into cloudMode.
     */
    private static boolean savedOptionalFlag = false;
    /**
     * -1 until a restore package has been read; then 0 for an optional restore and 1 for a
     * mandatory one. isCloudModeA and isCloudModeB query it, and setLoadMode overrides it.
     */
    private static int cloudMode = -1;
    public static int chatTab = 0;
    /**
     * Current chat room. sendRoomMessage writes its name and id as fields 3 and 4 of every
     * message, and resetGroupChat clears them.
     */
    public static int roomId = -1;
    public static String roomName = null;
    public static int roomSlot = 0;
    public static int roomOwner = 0;
    public static String roomLabel = "";
    // Each entry is a message key followed by a one-character read flag ('1' unread, '0' read).
    private static String messageList = "";
    /**
     * Counts retries. Nothing in this class reads or changes it.
     */
    public static int chatRetryCount = 0;
    /**
     * Unread counters for the legion and global chat tables. adjustLegionChat and adjustGlobalChat
     * keep them between 0 and 30, the table length.
     */
    public static int legionChatCount = 0;
    public static int globalChatIndex = 0;
    /**
     * The last thirty messages per channel, oldest at row 0 and newest at row 29. Each row holds
     * the nine fields built by parseChatMessage.
     */
    public static String[][] legionChatTable = new String[30][9];
    public static String[][] globalChatTable = new String[30][9];
    /**
     * Make sure each welcome line is added at most once, until free clears the flags.
     */
    private static boolean globalWelcomeSent = false;
    private static boolean legionWelcomeSent = false;
    /**
     * Substrings rejected by findBadWord, which scans them in order and reports the first hit.
     * Matching is case-sensitive, so only the spellings listed here are caught.
     */
    private static String[] badWords = {"wop", "whiteswallow", "whipitout", "whackoff", "wetback", "vagina", "twat", "testicles", "teabagging", "spooge", "spic", "spearchucker", "spankthemonkey", "sodomize", "slant", "slag", "sixtynine", "sitonmyface", "shit", "scrotum", "rubyredbag", "rimjob", "raghead", "queer", "queef", "pussy", "pubic", "poontang", "panface", "paki", "nutsack", "nigger", "muffdiver", "masturbate", "manloaf", "limey", "lesbo", "kike", "jizz", "jewboy", "jerkoff", "honkey", "homo", "hardon", "hairpie", "gook", "goldenshower", "gobtheknob", "getlaid", "genital", "gangbang", "fudgepacking", "fuck", "fornicate", "fleshpopsicle", "fleshflute", "fisting", "fellatio", "faggot", "fag", "eatme", "dyke", "dildo", "dickwad", "dickhead", "deepthroating", "dago", "cunt", "cum", "cornhole", "coon", "coolie", "cock", "clit", "circlejerk", "chink", "cameljockey", "BJ", "bitch", "beatoff", "bastard", "ass", "anal", "ZOOPHILE", "WUSS", "WIGLET", "WIGGLET", "WIGGER", "WIFEBEATER", "WHORE", "WHIGGIE", "WHIGGER", "WETBACK", "WANKER", "VULVA", "VIETCOON", "VANILLABEAN", "VAGINA", "VAGINA", "UNCLETOM", "TWEEK", "TOWELHEAD", "TONTO", "TITS", "TESTICLES", "TERRORIST", "TALIBAN", "SPIC", "SPERM", "SODOMITE", "SLUT", "SKINHEAD", "SKANK", "SHYSTER", "SHIT", "SHEMALE", "SEXUAL", "SEMITE", "SEMEN", "SALADTOSSER", "REDINDIAN", "REDINDIAN", "RECTUM", "RECTAL", "RAGHEAD", "PUSSY", "PUFFER", "PRICK", "PORCHMONKEY", "POO", "PENIS", "PEDOPHILE", "PEDIGREED", "PECKERWOOD", "PAPASAN", "PANFACE", "PALEFACE", "PAKI", "NUTSACK", "NIGLET", "NIGGLET", "NIGGETTE", "NIGGER", "NEGRO", "NECRO", "NASIAN", "MULATTO", "MUFFDIVER", "MUDSLUM", "MUDSLIME", "MUDSLIM", "MOTISA", "MOOLIE", "MONGREL", "MOLESTER", "MOJADO", "MIMBO", "MILF", "MEXIJEW", "MARIJUANA", "MANDINGO", "MAMASAN", "LUMBEE", "LUGAN", "LUBRA", "LOOGAN", "LITVOK", "LEZZER", "LEZ", "LESBO", "KUKLUXKLAN", "KIPPERLIPS", "KIKE", "JUNDIE", "JUDEOPHILE", "JOOKSING", "JIZZ", "JIGGER", "JEWBACCA", "JAPO", "JAP", "JAILBAIT", "ISLUMIC", "ISLUM", "INJUN", "INCOGNEGRO", "INCEST", "HYMIE", "HYACINTH", "HOOKNOSE", "HOOKER", "HONKY", "HONKIE", "HONKEY", "HEROIN", "HERMAPHRODITE", "HEEBO", "HEEB", "HEBE", "HARLOT", "GUZZLER", "GRIMACE", "GOOK", "GOATROPER", "GINZO", "GERMANCANDLE", "GAY", "GATORBAIT", "GAANDU", "FUDGEPACKER", "FUCK", "FROGGYSTYLE", "FROGGY", "FROGGIE", "FRENCHIXAN", "FOB", "FLIGGER", "FENDERHEAD", "FEMINAZI", "FAG", "EUROTRASH", "EUROSEXUAL", "EURONAZI", "EUROFAG", "EUNUCH", "DOUCHE", "DOTHEAD", "DOGMUNCHER", "DOGGYSTYLE", "DOGEATER", "DICK", "DIAPERHEAD", "DARKY", "DARKIE", "DAMN", "CUNT", "CUNNILINGUS", "CUM", "CUCARACHA", "CRACKER", "COSSACK", "COSMOPOLITE", "COONASS", "COCHISE", "COCAINE", "CHUPAPENE", "CHULO", "CHINK", "CHINGCHONG", "CHILANGO", "CHIGGER", "CHICANO", "CARPETBAGGER", "BURKHA", "BUKAKE", "BLAXICAN", "BITCH", "BINTLADEN", "BINT", "BINLADEN", "BIMBO", "BALKI", "BAKRA", "BAGUETTE", "AVALEUSE", "AVALEUR", "AUNTJEMIMA", "ARSE", "ANUS", "ANGELDUST", "ANAL", "ALQAEDA", "ADOLF", "Acmegames", "Admin", "Administrator", "System", "Game Master", "ACMEGAMES", "ADMIN", "ADMINISTRATOR", "SYSTEM", "GAME MASTER", "dink", "brownie", "christ killer", "crow", "curry slurper", "jigaboo", "jigga", "jigger", "jungle bunny", "nip", "polack", "redskin", "slope", "slopehead", "spade", "squaw", "tar baby", "whitey", "yid", "cockcheese", "loli", "lolilover", "sirfucksalot", "fuckaroo", "crotch", "crotchrot", "fuckface", "motherfucker", "fatherfucker", "unclefucker", "auntfucker", "jesustittyfuckingchrist", "oneeyedsnake", "pipelayer", "assspelunker", "cherrypopper", "cockgobbler", "faghag", "fuckwit", "retard", "midget", "midgetfucker", "albamablacksnake", "corpsefuck", "fucksworth", "asspirate", "jizzguzzler", "cherrypoppindaddy", "custardcannon", "babybaster", "meatsauce", "guido", "mrtoadswildride", "oldoneeye", "trousersnake", "rumpleforeskin", "mayonnaiserevolver", "hate", "Killthejews", "tuezlesnoir", "tuezlesjuif", "tuezlesarabe", "tuezlesnegre", "tuezlesfeuj", "tuezlesblanc", "kill", "tuerlesjuifs", "Fuckshit", "Wops", "Fuckbullshit", "Skill", "player01", "player02", "player03", "player04", "player05", "player06", "player07", "kkk", "Ejaculate", "ejaculate", "player08", "player09", "player10", "player11", "player12", "player13", "player14", "player15", "player16", "player17", "player18", "player19", "player20", "player21", "player22", "player23", "player24", "player25", "player26", "player27", "player28", "player29", "player30", "isshit", "player31", "player32", "player33", "player34", "player35", "player36", "player37", "player38", "player39", "player40", "player41", "player42", "player43", "player44", "player45", "player46", "player47", "player48", "player49", "player50", "player51", "player52", "player53", "player54", "player55", "player56", "player57", "player58", "player59", "player60", "player61", "player62", "F.U.C.K.I.N.G", "S.H.I.T", "Su.ck", "fuk", "suck", "stupid", "suk", "hoe", "dum", "dam", "fukin", "GTFO", "WTF", "fuker", "sack", "fucked", "dumb", "fool", "( . )( . )", "(.)(.)", "8=D", "8==D~~", "frikis", "fucking", "shiting", "shitting", "quaeda", "al quaeda", "al_quaeda", "qaeda", "al_qaeda", "sodomy", "Tit", "Turd", "jerk", "JERK", "boob", "BOOB", "porn", "PORN", "porno", "PORNO", "raping", "Asshole", "Fucker", "Pornography", "Shithead", "assclown", "Turd", "Crap", "Testicle"
    };
    /**
     * bannedFlag mirrors the last setBanFlag call. banCode is 1 after a ban and 0 after a clear,
     * and handleResponseError applies the ban again when a login-type request fails while banCode
     * is 1.
     */
    private static boolean bannedFlag = false;
    public static int banCode = 0;

    /**
     * Does nothing unless online services are enabled. When they are, it always ends with
     * setState(1), but it configures and logs in the profile only if isOnline holds and no login
     * exists yet. setState(1) does not call login again, because 1 is one of the values setState
     * skips. If reading the device id property throws, a fixed id is used instead.
     */
    public static void login(boolean forceAnonymous) {
        if (GameEngine.isOnlineEnabled()) {
            getInstance();
            if (isOnline() && !Profile.isLoggedIn()) {
                Profile.setGameId("GAME_ID_PLACEHOLDER");
                Profile.setProductId("CLIENT_ID_PLACEHOLDER");
                Profile.setVersion("1.0.7");
                Profile.setChannel("shop");
                Profile.setPlatform("android");
                try {
                    Profile.setDeviceId(System.getProperty("HDIDFV"), true);
                } catch (Exception e) {
                    Profile.setDeviceId("00-1D-C6-DE-3B-5E", true);
                }

                // With forceAnonymous set, or when d.o() returns false, the stored userName and
                // password are used as an anonymous credential. Otherwise the id and password from
                // d are used with the credential type facebook.
                if (forceAnonymous || !android.support.v4.a.d.o()) {
                    Profile.setUserName(userName);
                    Profile.setPassword(password);
                    Profile.setCredentialType("anonymous");
                } else {
                    Profile.setUserName(android.support.v4.a.d.q().getId());
                    Profile.setPassword(android.support.v4.a.d.getPassword());
                    Profile.setCredentialType("facebook");
                }

                Profile.setEnvironment("mdc");
                Profile.setAutoLogin(false);
                Profile.login();
                if (newAccount) {
                    GLLib.debugPrint("isNewAccount");
                }

                GLLib.debugPrint("userName: " + userName);
                GLLib.debugPrint("passWord: ****");
            }

            setState(1);
        }
    }

    /**
     * Asks the server for a PvP opponent, sending the player's challenge level and influence. The
     * field list names exactly the keys that loadPvpInfo later reads from the opponent. The
     * boolean argument is ignored, and failures are only logged.
     */
    public static void findPvp(boolean unused) {
        ProfileRequests profileRequests = GameEngine.onlineServices.getProfileClient();

        try {
            profileRequests.beginFight("" + GameEngine.challengeLevel, "" + GameEngine.influence, "", "", "PVP_FIND", "_inventory,_so,_so_m,level,_name,_bu,_li,credential,_in,_sh_b,_sh_e", GamePortalManager.findPvpOpponentTag);
        } catch (Exception e) {
            GLLib.debugPrint("error: " + e.toString());
        }

    }

    /**
     * Records the ban state and reports a logout event. The event code differs for a new ban; when
     * the ban is cleared, an event is reported only if GameEngine.lastStatusBan is set. Either way
     * record 19 is marked dirty and all records are saved.
     */
    public static void setBanFlag(boolean banned) {
        bannedFlag = banned;
        if (banned) {
            GameStatsReporter.reportLogout(123831);
            banCode = 1;
        } else {
            new StringBuffer("lastStatusBan ==================").append(GameEngine.lastStatusBan);
            if (GameEngine.lastStatusBan) {
                GameStatsReporter.reportLogout(123832);
                new StringBuffer("lastStatusBan ==================trcacking =============").append(GameEngine.lastStatusBan);
            }

            banCode = 0;
        }

        GameEngine.markDirty(19);
        GameEngine.saveRecords(GameEngine.deviceName);
    }

    /**
     * Builds a tcq/leaderboard/retrieveEntry request and submits it on the leaderboard client's
     * connection. If credentialType, credentialName, sort, offset or limit is empty, it throws
     * before anything is sent; name is not checked. The access_token parameter comes from the
     * connection's fallbackUrl field. Every exception is caught and logged, so callers get no sign
     * of failure. setState(10) calls this with offset 0 and limit 100.
     */
    public static void retrieveLeaderboardEntry(String credentialType, String credentialName, String name, String sort, String offset, String limit, String tag) {
        try {
            GroupRequests client = GameEngine.onlineServices.getLeaderboardClient();
            QueryString header = new QueryString();
            QueryString params = new QueryString();
            header.put("__module", "tcq");
            header.put("__controller", "leaderboard");
            header.put("__action", "retrieveEntry");
            if (GroupRequests.hasEmptyValue(new String[]{credentialType, credentialName, sort, offset, limit})) {
                throw new Exception("credential_type, credential_name, leaderboardSort, offset, limit mustn't be null.");
            }

            params.put("credential_type", credentialType);
            params.put("credential_name", credentialName);
            params.put("name", name);
            params.put("sort", sort);
            params.put("offset", offset);
            params.put("limit", limit);

            String accessToken;
            try {
                accessToken = client.connection.fallbackUrl;
            } catch (Exception e) {
                throw e;
            }

            params.put("access_token", accessToken);
            GamePortalRequest request = new GamePortalRequest(2, "/index.php", tag, GamePortalManager.leaderboardRetrieveEntryTag, header, params);
            client.connection.submit(request);
        } catch (Exception e) {
            GLLib.debugPrint("error: " + e.toString());
        }

    }

    /**
     * Same request shape with the postEntry action. customAttrs is read as key/value pairs, so
     * {"level", "12"} adds level=12. With an odd-length array the last read runs past the end;
     * that exception is caught and logged, and nothing is submitted. display_name is added only
     * when it is non-null.
     */
    private static void postLeaderboardEntry(String credentialType, String credentialName, String sort, String score, String displayName, String[] customAttrs, String tag) {
        try {
            GroupRequests client = GameEngine.onlineServices.getLeaderboardClient();
            QueryString header = new QueryString();
            QueryString params = new QueryString();
            header.put("__module", "tcq");
            header.put("__controller", "leaderboard");
            header.put("__action", "postEntry");
            if (GroupRequests.hasEmptyValue(new String[]{credentialType, credentialName, sort, score})) {
                throw new Exception("credential_type, credential_name, leaderboardName, leaderboardSort, entryScore mustn't be null.");
            }

            params.put("credential_type", credentialType);
            params.put("credential_name", credentialName);
            params.put("sort", sort);
            params.put("score", score);
            new StringBuffer("customAttrs ===========================================").append(customAttrs);
            if (customAttrs != null) {
                for (int index = 0; index < customAttrs.length; index += 2) {
                    params.put(customAttrs[index], customAttrs[index + 1]);
                }
            }

            if (displayName != null) {
                params.put("display_name", displayName);
            }

            String accessToken;
            try {
                accessToken = client.connection.fallbackUrl;
            } catch (Exception e) {
                throw e;
            }

            params.put("access_token", accessToken);
            GamePortalRequest request = new GamePortalRequest(2, "/index.php", tag, GamePortalManager.leaderboardPostEntryTag, header, params);
            client.connection.submit(request);
        } catch (Exception e) {
            GLLib.debugPrint("error: " + e.toString());
        }

    }

    /**
     * Sends tcq/osiris/memberUpdateGroupCustomAttr on the shared osiris service, with the
     * key/value pairs from customAttrs and a fixed sort of "desc". A null customAttrs aborts
     * before anything is sent. The last argument is ignored and the request carries no caller tag.
     */
    public static void updateGroupCustomAttrs(String credentialType, String credentialName, String[] customAttrs, String unused) {
        try {
            GroupRequests groupRequests = getOsirisService();
            QueryString header = new QueryString();
            QueryString params = new QueryString();
            header.put("__module", "tcq");
            header.put("__controller", "osiris");
            header.put("__action", "memberUpdateGroupCustomAttr");
            if (GroupRequests.hasEmptyValue(new String[]{credentialType, credentialName}) || customAttrs == null) {
                throw new Exception("credentialType, credentialName, customAttrs mustn't be null.");
            }

            params.put("credential_type", credentialType);
            params.put("credential_name", credentialName);
            params.put("sort", "desc");
            if (customAttrs != null) {
                for (int index = 0; index < customAttrs.length; index += 2) {
                    params.put(customAttrs[index], customAttrs[index + 1]);
                }
            }

            String accessToken;
            try {
                accessToken = groupRequests.connection.fallbackUrl;
            } catch (Exception e) {
                throw e;
            }

            params.put("access_token", accessToken);
            GamePortalRequest request = new GamePortalRequest(2, "/index.php", null, GamePortalManager.osirisUpdateGroupAttrsTag, header, params);
            groupRequests.connection.submit(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates a group in category TCType_Test30 for the signed-in credential, with the current
     * influence as its score and the URL-encoded display name. Errors print a stack trace and
     * nothing else.
     */
    public static void postGroupRecord(String groupName, String description, String[] extraAttrs, String[] customAttrs) {
        try {
            getOsirisService().createGroup(Profile.getCredentialType(), Profile.getCredentialName(), groupName, "TCType_Test30", "desc", "" + GameEngine.influence, encode(GameEngine.userDisplayName), customAttrs, null, description, "10", extraAttrs, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces any entry for key. Passing null only removes the entry, since Hashtable cannot hold
     * a null value.
     */
    public static void putCache(String key, JsonObject[] entries) {
        if (listCache.containsKey(key)) {
            listCache.remove(key);
        }

        if (entries != null) {
            listCache.put(key, entries);
        }

    }

    /**
     * Accepts a message only when field 0 is "0" (global), the current GameEngine.groupId, or "1",
     * which the legion welcome uses. Each channel table works as a 30-row queue: row 0 is dropped,
     * the other rows shift down one, and the new message goes into row 29. If the dropped row was
     * still unopened, its unread count is taken back first, so the counter covers only rows still
     * held. A new message counts as unread while the chat is closed; otherwise it is marked open
     * at once.
     */
    private static void addChatMessage(String[] message) {
        int index = 0;
        boolean accepted = isGlobalMessage(message) || message[0].equals(GameEngine.groupId) || message[0].equals("1");
        if (accepted) {
            if (isGlobalMessage(message)) {
                if (isUnopened(globalChatTable[0])) {
                    adjustGlobalChat(-1);
                }

                globalChatTable[0] = null;

                for (; index < globalChatTable.length - 1; ++index) {
                    globalChatTable[index] = globalChatTable[index + 1];
                }

                globalChatTable[globalChatTable.length - 1] = message;
                if (!GameEngine.isChatOpen()) {
                    adjustGlobalChat(1);
                } else {
                    globalChatTable[globalChatTable.length - 1][8] = "open";
                }

                // Rebuilds the chat display from the table that just changed, so the screen shows
                // the channel of the newest message.
                GameEngine.chatDisplay = GameEngine.formatChat(globalChatTable);
            } else {
                if (isUnopened(legionChatTable[0])) {
                    adjustLegionChat(-1);
                }

                legionChatTable[0] = null;

                for (; index < legionChatTable.length - 1; ++index) {
                    legionChatTable[index] = legionChatTable[index + 1];
                }

                legionChatTable[legionChatTable.length - 1] = message;
                if (!GameEngine.isChatOpen()) {
                    adjustLegionChat(1);
                } else {
                    legionChatTable[legionChatTable.length - 1][8] = "open";
                }

                GameEngine.chatDisplay = GameEngine.formatChat(legionChatTable);
            }
        }

    }

    /**
     * Returns true for any code other than 200, so callers can skip their normal handling, and
     * false otherwise. A failure first sets state to 0. Login-type responses (LOGIN,
     * LOGIN_REFRESH, LOGIN_TOKEN, AUTHORIZE, ACCOUNT_CHECK) then disable fighting, apply the ban
     * again when banCode is 1, and stop the loading indicator. Other responses restore whichever
     * screen was waiting on them.
     */
    public static boolean handleResponseError(int responseId, int code, String message, Exception exception, String tag) {
        boolean failed = false;
        if (code != 200) {
            GLLib.debugPrint("Error. ResponseId = " + responseId);
            GLLib.debugPrint("Error. Code: " + code);
            GLLib.debugPrint("Error. Message: " + message);
            if (exception != null) {
                GLLib.debugPrint("Error. Exception: " + exception.getMessage());
            }

            // Only UnknownHostException and ConnectException are logged as a lost connection; the
            // class name is compared, so subclasses do not match.
            if (exception != null && ("java.net.UnknownHostException".equals(exception.getClass().getName()) || "java.net.ConnectException".equals(exception.getClass().getName()))) {
                GLLib.debugPrint("No Internet connection");
            }

            setState(0);
            if (responseId != ResponseIds.LOGIN && responseId != ResponseIds.LOGIN_REFRESH && responseId != ResponseIds.LOGIN_TOKEN && responseId != ResponseIds.AUTHORIZE && responseId != ResponseIds.ACCOUNT_CHECK) {
                if (responseId != ResponseIds.LOGIN_REFRESH) {
                    if (responseId == ResponseIds.SHOW_MY_GROUP) {
                        // A 504 on the group lookup resends the last request through
                        // sendRawMessage. Another failure tagged GET_GROUP_LOADING shows the
                        // legion welcome instead.
                        if (code == 504) {
                            sendRawMessage(tag);
                        } else if (tag == "GET_GROUP_LOADING") {
                            initLegionWelcome();
                        }

                        GameEngine.setLoading(false);
                    } else if (responseId == ResponseIds.GROUP_FORUM) {
                        if (tag == "TAG_FORUM_SHOW") {
                            GameEngine.groupScreenDirty = true;
                        }
                    } else if (responseId == ResponseIds.ROOM_MESSAGES) {
                        if (code == 504 && GameEngine.isLoading()) {
                            GameEngine.setLoading(false);
                        }
                    } else if (responseId == ResponseIds.LEADERBOARD_UPDATE) {
                        // A 409 on a leaderboard update leads to a follow-up chosen by the request
                        // tag: refetching the group members, opening the new alliance's forum, or
                        // fetching the group's entries through setState(10). The group screen is
                        // marked dirty whatever the code was.
                        if (code == 409) {
                            if (state == 2) {
                                Profile.getLeaderboard("Total_Conquest_J2ME", "0", "20", false, null, "desc", tag);
                            } else if (tag == "TAG_UPDATE_MEM") {
                                Profile.getLeaderboard(GameEngine.groupId + "", "0", "10", false, null, "desc", "TAG_GET_MEM");
                            } else if (state == 4) {
                                Profile.getFriendLeaderboard("Total_Conquest_J2ME", "0", "10", "friend", "desc");
                            } else if (tag == "TAG_CREATE_ALLIANCE") {
                                GameEngine.setGroupScreen(4);
                                showGroupForum(GameEngine.groupId, "TAG_FORUM_SHOW");
                            } else if (tag == "TAG_UPDATE_ALLIANCE_MY") {
                                setState(10);
                            } else if (tag == "TAG_UPDATE_ALLIANCE") {
                                GameEngine.groupScreenDirty = true;
                                setState(-1);
                            }
                        }

                        GameEngine.groupScreenDirty = true;
                    } else if (responseId == ResponseIds.GROUP_INFO) {
                        GameEngine.groupScreenDirty = true;
                    } else if (responseId == ResponseIds.GROUP_MEMBERS) {
                        GameEngine.groupScreenDirty = true;
                    } else if (responseId == ResponseIds.FRIEND_LIST) {
                        // A failed friend list clears both the cached array and the pair list, so
                        // later lookups find no friends.
                        getInstance();
                        clearCache("friendlist");
                        friendList = null;
                    } else if (responseId == ResponseIds.FACEBOOK_LINK) {
                        GameEngine.setFacebookLinked(false);
                    }
                }
            } else {
                // With an active session, the user credential is read and a logout event is
                // reported before fighting is disabled.
                if (GameEngine.isSessionActive()) {
                    Profile.getUserCredential();
                    GameStatsReporter.reportLogout(121026);
                }

                canFight = false;
                if (banCode == 1) {
                    setBanFlag(true);
                }

                if (GameEngine.isLoading()) {
                    GameEngine.setLoading(false);
                }
            }

            failed = true;
        }

        return failed;
    }

    /**
     * Reads the opponent's soldier table as groups of four ints per skill and skips the first int
     * of each group. Skill 2 with offset 1 reads index 2*4+1+1 = 10. The index must stay below 40,
     * so skill 9 allows offsets 0 to 2 only.
     */
    static int getSkillValue(int skill, int offset) {
        return skillValues[(skill << 2) + 1 + offset];
    }

    /**
     * Sends tcq/osiris/acceptRequest for a join request id. score and display_name are optional.
     * level is always sent, because levelValue + "" is never null; a null levelValue becomes the
     * text "null".
     */
    public static void acceptRequest(String credentialType, String credentialName, String requestId, String score, String displayName, String levelValue, String tag) {
        try {
            GroupRequests groupRequests = getOsirisService();
            String levelText = levelValue + "";
            QueryString header = new QueryString();
            QueryString params = new QueryString();
            header.put("__module", "tcq");
            header.put("__controller", "osiris");
            header.put("__action", "acceptRequest");
            if (GroupRequests.hasEmptyValue(new String[]{credentialType, credentialName, requestId})) {
                throw new Exception("credentialType, credentialName, requestId mustn't be null.");
            }

            params.put("credential_type", credentialType);
            params.put("credential_name", credentialName);
            params.put("request_id", requestId);
            if (score != null) {
                params.put("score", score);
            }

            if (displayName != null) {
                params.put("display_name", displayName);
            }

            if (levelText != null) {
                params.put("level", levelText);
            }

            String accessToken;
            try {
                accessToken = groupRequests.connection.fallbackUrl;
            } catch (Exception e) {
                throw e;
            }

            params.put("access_token", accessToken);
            GamePortalRequest request = new GamePortalRequest(2, "/index.php", tag, GamePortalManager.osirisAcceptRequestTag, header, params);
            groupRequests.connection.submit(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Field 0 equal to "0" marks the global channel, which is the value sendRoomMessage writes
     * when global is true.
     */
    private static boolean isGlobalMessage(String[] message) {
        return message[0].equals("0");
    }

    /**
     * Returns null when the key is missing, so callers test for null rather than for an empty
     * array.
     */
    public static JsonObject[] getCache(String key) {
        return !listCache.isEmpty() && listCache.containsKey(key) ? (JsonObject[]) listCache.get(key) : null;
    }

    public static void clearCache(String key) {
        if (listCache.containsKey(key)) {
            listCache.remove(key);
        }

    }

    /**
     * False while logged out; otherwise compares the given type with the session's credential
     * type.
     */
    public static boolean isMyCredential(String credentialType) {
        return !Profile.isLoggedIn() ? false : Profile.getCredentialType().equals(credentialType);
    }

    /**
     * setState(18) logs in first if needed, then the last request is resent with the user's
     * credential.
     */
    public static void sendRawMessage(String tag) {
        setState(18);
        Profile.resendRequest(Profile.getUserCredential(), tag);
    }

    /**
     * Credentials have the form "type:name" (58 is the char code of ':'), so "facebook:123" gives
     * "facebook". Without a colon, indexOf returns -1 and substring(0, -1) throws.
     */
    public static String getCredentialType(String credential) {
        return credential.substring(0, credential.indexOf(58));
    }

    /**
     * Returns everything after the first colon, so "a:b:c" gives "b:c". Without a colon, indexOf
     * returns -1 and the whole string comes back.
     */
    public static String getCredentialName(String credential) {
        return credential.substring(credential.indexOf(58) + 1, credential.length());
    }

    /**
     * Searches the cached friend list in order for an exact credential match and skips entries
     * whose credential field cannot be read. Returns -1 for a null credential, a missing or empty
     * cache, or no match.
     */
    public static int findFriendIndex(String credential) {
        getInstance();
        JsonObject[] friends = getCache("friendlist");
        if (friends == null || friends.length == 0 || credential == null) {
            return -1;
        }

        for (int index = 0; index < friends.length; ++index) {
            try {
                if (credential.equals(friends[index].getString("credential"))) {
                    return index;
                }
            } catch (Exception e) {
            }
        }

        return -1;
    }

    /**
     * Packs the four local records into one cloud package, in the order processCloudResult reads
     * them back, and uploads it only when all four exist. The upload name carries the account id,
     * the save name and the total byte count: records of 1400, 300, 50 and 40 bytes give
     * "_size_1790". Afterwards record 22 is marked dirty and the records are saved; the upload
     * result is only logged.
     */
    public static void saveToCloud(String saveName) {
        if (isOnline() && Profile.isLoggedIn()) {
            byte[] profileData = GLLib.loadRecord("TC");
            byte[] levelData = GLLib.loadRecord("TC_LevelInfo");
            byte[] levelExtendData = GLLib.loadRecord("TC_LevelInfoExtend");
            byte[] userNameData = GLLib.loadRecord("TC_UserName");
            if (profileData != null && levelData != null && levelExtendData != null && userNameData != null) {
                int totalSize = profileData.length + levelData.length + levelExtendData.length + userNameData.length;
                RmsStore.startPackage("TOC_GLCLOUD_RMS");
                RmsStore.appendData(profileData, profileData.length);
                RmsStore.appendData(levelData, levelData.length);
                RmsStore.appendData(levelExtendData, levelExtendData.length);
                RmsStore.appendData(userNameData, userNameData.length);
                RmsStore.setOwner("me");
                int result = RmsStore.upload("Client_" + Profile.getAccountId() + "_" + saveName + "_size_" + totalSize, true);
                GameEngine.markDirty(22);
                GameEngine.saveRecords(GameEngine.deviceName);
                GLLib.debugPrint("GLCloud save result = " + result);
            }
        }

    }

    /**
     * Looks for a restore instruction in a cloud reply that contains "seshatSaveKey". The first
     * entry of the "json" array typed OptionalRestoreSave or MandatoryRestoreSave wins. The whole
     * reply is stored under TOC_CC_RMS, savedOptionalFlag records which kind it was, and the
     * entry's id goes into savedMessageId. processCloudResult later turns the flag into cloudMode.
     */
    public static void restoreFromCloud(String response) {
        if (response != null && response.indexOf("seshatSaveKey") >= 0) {
            JsonObject root = new JsonObject(response);
            JsonObject[] messages = null;

            try {
                messages = root.getArray("json");
            } catch (Exception e) {
                GLLib.debugPrint("Get glcloud msg error " + e.toString());
            }

            if (messages != null) {
                for (int index = 0; index < messages.length; ++index) {
                    if (messages[index].get("type").equals("OptionalRestoreSave")) {
                        RmsStore.storeMessage(response, "TOC_CC_RMS");
                        savedOptionalFlag = true;

                        try {
                            savedMessageId = messages[index].getString("id");
                        } catch (Exception e) {
                            GLLib.debugPrint("Error when get glcloud msg id " + e.toString());
                        }
                        break;
                    }

                    if (messages[index].get("type").equals("MandatoryRestoreSave")) {
                        RmsStore.storeMessage(response, "TOC_CC_RMS");
                        savedOptionalFlag = false;

                        try {
                            savedMessageId = messages[index].getString("id");
                        } catch (Exception e) {
                            GLLib.debugPrint("Error when get glcloud msg id " + e.toString());
                        }
                        break;
                    }
                }
            }
        }

    }

    /**
     * Posts data to the "secured" storage slot, the same slot clearSecured deletes.
     */
    public static void storeSecured(String data) {
        Profile.postStorage("secured", data, null);
    }

    /**
     * Requests up to 100 messages, starting at offset 0, for the credential.
     */
    public static void fetchRecords(String credential) {
        Profile.fetchMessages(credential, "100", "0");
    }

    /**
     * Cuts the key and the one-character flag after it out of messageList, at the first place the
     * key occurs as a substring. With "ab1cd0" and key "ab", the list becomes "cd0". The list is
     * saved even when the key is absent.
     */
    public static void removeMessage(String key) {
        int position = messageList.indexOf(key);
        if (position != -1) {
            String head = messageList.substring(0, position);
            String tail = messageList.substring(position + key.length() + 1, messageList.length());
            messageList = head + tail;
        }

        saveMessageList();
    }

    /**
     * Returns the flag digit after the first occurrence of key: 1 for unread, 0 for read. A
     * missing key gives -1 through position, and a non-digit after the key also leaves -1. If the
     * key ends the string, charAt throws StringIndexOutOfBoundsException, and that exception is
     * not caught here.
     */
    public static int getMessageLevel(String key) {
        int flag = -1;
        int position = messageList.indexOf(key);
        if (position != -1) {
            try {
                flag = Integer.parseInt("" + messageList.charAt(position + key.length()));
            } catch (NumberFormatException e) {
            }
        } else {
            flag = position;
        }

        return flag;
    }

    /**
     * setState(12) logs in first if needed, then the data is posted to the inbox; the data is also
     * passed as the third argument.
     */
    public static void sendInboxMessage(String data) {
        setState(12);
        Profile.postStorage("inbox", data, data);
    }

    /**
     * Scans the first 471 entries of badWords in order and returns the first one found anywhere in
     * text. Returns null when nothing matches or text is null. indexOf is case-sensitive and
     * matches inside longer words, so "TheAdmin" is reported through the entry "Admin" unless an
     * earlier entry matches first.
     */
    public static String findBadWord(String text) {
        String found = null;
        if (text != null) {
            for (int index = 0; index < 471; ++index) {
                if (text.indexOf(badWords[index]) != -1) {
                    found = badWords[index];
                    break;
                }
            }
        }

        return found;
    }

    /**
     * Takes the text between the first <body> and the first </body> and splits it at colons into
     * the seven fields sendRoomMessage writes. The seventh field takes the rest of the body, so
     * colons inside the message survive. The body "0:12:Bob:Hall:3:514:hi: all" gives "0", "12",
     * "Bob", "Hall", "3", "514" and "hi: all". A body with fewer than six colons makes a later
     * substring call throw.
     */
    public static void parseChatMessage(String xml) {
        if (xml != null) {
            int bodyStart = xml.indexOf("<body>");
            int bodyEnd = xml.indexOf("</body>");
            if (bodyStart != -1 && bodyEnd != -1) {
                bodyStart += 6;
                String body = xml.substring(bodyStart, bodyEnd);
                GLLib.debugPrint("chat message " + body);
                // The body holds seven colon-separated fields; the last two slots are the timestamp and read state.
                String[] fields = new String[9];
                int start = 0;

                for (int field = 0; field < 7; ++field) {
                    int end = field == 6 ? -1 : body.indexOf(":", start + 1);
                    if (end == -1) {
                        end = body.length();
                    }

                    fields[field] = body.substring(start, end);
                    start = end + 1;
                }

                // Slot 7 holds the arrival time in seconds and slot 8 the read state, which
                // isUnopened and addChatMessage check.
                fields[7] = GameEngine.currentTimeSeconds() + "";
                fields[8] = "unopen";
                addChatMessage(fields);
            }
        }

    }

    /**
     * Decodes a URL-encoded name into GameEngine.userDisplayName. decode returns "" on failure, so
     * an undecodable or empty name becomes "Caesar" followed by the value of GLLib.random(0, 100).
     */
    public static void setPlayerName(String encodedName) {
        String name = decode(encodedName);
        if (name == null || name.length() <= 0) {
            name = "Caesar" + GLLib.random(0, 100);
        }

        GameEngine.userDisplayName = name;
    }

    // For Thai, a tone mark following an upper vowel is swapped for a glyph drawn higher.
    public static final String fixThaiChars(String text) {
        // A null text is returned unchanged, and languages other than 15 ("th" in languageCodes)
        // pass through untouched.
        if (text == null) {
            text = null;
        } else if (GameEngine.language == 15) {
            StringBuffer buffer = new StringBuffer(text);

            // The previous character is read from the unmodified text, so a replacement never
            // affects the check at the next position. Starting at index 1 leaves a tone mark at
            // the very start alone.
            for (int index = 1; index < buffer.length(); ++index) {
                if (buffer.charAt(index) == '\u0e48' && (text.charAt(index - 1) == '\u0e34' || text.charAt(index - 1) == '\u0e35' || text.charAt(index - 1) == '\u0e36' || text.charAt(index - 1) == '\u0e37' || text.charAt(index - 1) == '\u0e31')) {
                    buffer.setCharAt(index, '\u2567');
                }
            }

            text = buffer.toString();
        }

        return text;
    }

    /**
     * setState(20) logs in first if needed. Then a tcq/osiris/addMember request carrying both
     * credential pairs is sent. Empty values abort before anything is sent, and the error is only
     * printed.
     */
    public static void addMember(String credentialType, String credentialName, String memberCredentialType, String memberCredentialName, String tag) {
        setState(20);

        try {
            GroupRequests groupRequests = getOsirisService();
            QueryString header = new QueryString();
            QueryString params = new QueryString();
            header.put("__module", "tcq");
            header.put("__controller", "osiris");
            header.put("__action", "addMember");
            if (GroupRequests.hasEmptyValue(new String[]{credentialType, credentialName, memberCredentialType, memberCredentialName})) {
                throw new Exception("credentialType, credentialName, memberCredentialType, memberCredentialName mustn't be null.");
            }

            params.put("credential_type", credentialType);
            params.put("credential_name", credentialName);
            params.put("member_credential_type", memberCredentialType);
            params.put("member_credential_name", memberCredentialName);

            String accessToken;
            try {
                accessToken = groupRequests.connection.fallbackUrl;
            } catch (Exception e) {
                throw e;
            }

            params.put("access_token", accessToken);
            GamePortalRequest request = new GamePortalRequest(2, "/index.php", tag, GamePortalManager.osirisAddMemberTag, header, params);
            groupRequests.connection.submit(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Null rows and rows without a read state count as opened, so empty slots never change the
     * unread counters.
     */
    public static boolean isUnopened(String[] message) {
        return message != null && message[8] != null && message[8].equals("unopen");
    }

    // URL-decodes the text, then resolves \\uXXXX, \\t, \\r, \\n and \\f escapes.
    public static String decode(String text) {
        String result;
        try {
            char[] input = URLDecoder.decode(text, "UTF-8").toCharArray();
            int length = input.length;
            int capacity = length << 1;
            // Doubles the input length as output capacity, which is more than enough, since each
            // input character produces at most one output character. A doubled length that
            // overflows int is replaced by Integer.MAX_VALUE.
            char[] output = new char[capacity < 0 ? Integer.MAX_VALUE : capacity];
            int end = length + 0;
            int outLength = 0;
            int position = 0;
            while (position < end) {
                char current = input[position++];
                if (current == '\\') {
                    char escaped = input[position++];
                    if (escaped == 'u') {
                        int value = 0;
                        for (int digit = 0; digit < 4; digit++) {
                            char hex = input[position++];
                            switch (hex) {
                                case '0':
                                case '1':
                                case '2':
                                case '3':
                                case '4':
                                case '5':
                                case '6':
                                case '7':
                                case '8':
                                case '9':
                                    value = hex + (value << 4) - 48;
                                    break;
                                case 'A':
                                case 'B':
                                case 'C':
                                case 'D':
                                case 'E':
                                case 'F':
                                    // Letters map to 10 to 15: 'C' gives value*16 + 'C' - 65 + 10,
                                    // which is value*16 + 12. Lowercase letters work the same way
                                    // with 97.
                                    value = hex + ((value << 4) + 10) - 65;
                                    break;
                                case 'a':
                                case 'b':
                                case 'c':
                                case 'd':
                                case 'e':
                                case 'f':
                                    value = hex + ((value << 4) + 10) - 97;
                                    break;
                                default:
                                    throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
                            }
                        }

                        output[outLength++] = (char) value;
                        continue;
                    }

                    if (escaped == 't') {
                        escaped = '\t';
                    } else if (escaped == 'r') {
                        escaped = '\r';
                    } else if (escaped == 'n') {
                        escaped = '\n';
                    } else if (escaped == 'f') {
                        escaped = '\f';
                    }

                    // Any escape other than u, t, r, n or f yields the escaped character itself,
                    // so \\\\ becomes one backslash and \\: becomes a colon.
                    output[outLength++] = escaped;
                    continue;
                }

                output[outLength++] = current;
            }

            result = new String(output, 0, outLength);
        } catch (Exception e) {
            GLLib.debugPrint("Error when decode " + e.toString());
            result = "";
        }

        return result;
    }

    /**
     * Mode 0, which update sets for a profile saved on another device, is neither modeA nor modeB,
     * so drawOnlineInfo and loadProfile then use localProfile.
     */
    public static void setPendingBattle(int mode) {
        pendingBattle = true;
        pendingMode = mode;
    }

    /**
     * Returns 30 percent of the opponent's coins (type 0) or food (type 1), rounded down by
     * integer division: 1001 coins give 3003 / 10 = 300. Any other type gives 0. The product is
     * computed in int, so stocks above Integer.MAX_VALUE / 3 overflow.
     */
    static int calcResource(int type) {
        int amount = 0;
        if (type == 0) {
            amount = coins;
        } else if (type == 1) {
            amount = food;
        }

        return amount * 3 / 10;
    }

    /**
     * Resets chatTabCount only when the tab actually changes, so selecting the same tab again
     * keeps the count.
     */
    public static void setChatTab(int tab) {
        if (tab != globalChatCount) {
            chatTabCount = 0;
        }

        globalChatCount = tab;
    }

    /**
     * Pages start at 1 and hold ten friends each, so page 2 covers cache entries 10 to 19 and pair
     * slots 20 to 39. For every friend on the page whose two pair slots are not both filled,
     * account info is requested, with the credential also used as the reply tag. Pages above
     * friendList.length / 10 + 1 are ignored, and entries whose credential cannot be read are
     * skipped.
     */
    public static void fetchFriendsPage(int page) {
        if (friendList != null && page <= friendList.length / 10 + 1) {
            getInstance();
            JsonObject[] friends = getCache("friendlist");
            if (friends == null || friends.length == 0) {
                return;
            }

            for (int slot = 0; slot < 10; ++slot) {
                int index = (page - 1) * 10 + slot;
                String credential;
                if (index >= friends.length) {
                    break;
                }

                try {
                    credential = friends[index].getString("credential");
                } catch (Exception e) {
                    continue;
                }

                if (friendList[index << 1] == null || friendList[index << 1].equals("") || friendList[(index << 1) + 1] == null || friendList[(index << 1) + 1].equals("")) {
                    requestAccountInfo(credential, credential, "level");
                }
            }
        }

    }

    /**
     * Shifts the cached entries after position down one, copies all but the last slot into a new
     * array, and stores that under "friendlist". The visible friend count is updated only while
     * menu 30 is shown.
     */
    public static void removeFriend(int position) {
        getInstance();
        JsonObject[] friends = getCache("friendlist");
        if (friends != null && friends.length >= position) {
            JsonObject[] remaining = new JsonObject[friends.length - 1];

            for (int index = position; index < friends.length - 1; ++index) {
                friends[index] = friends[index + 1];
            }

            System.arraycopy(friends, 0, remaining, 0, remaining.length);
            getInstance();
            putCache("friendlist", remaining);
            if (GameEngine.menu == 30) {
                GameEngine.setFriendCount(remaining.length);
            }
        }

    }

    /**
     * Overrides the restore mode that processCloudResult normally sets from savedOptionalFlag.
     */
    public static void setLoadMode(int mode) {
        cloudMode = mode;
    }

    /**
     * Keeps the global unread count between 0 and the table length of 30: 29 + 3 gives 30, and 1 -
     * 5 gives 0.
     */
    public static void adjustGlobalChat(int delta) {
        globalChatIndex += delta;
        if (globalChatIndex > 30) {
            globalChatIndex = 30;
        }

        if (globalChatIndex < 0) {
            globalChatIndex = 0;
        }

    }

    /**
     * Same clamp for the legion unread count.
     */
    public static void adjustLegionChat(int delta) {
        legionChatCount += delta;
        if (legionChatCount > 30) {
            legionChatCount = 30;
        }

        if (legionChatCount < 0) {
            legionChatCount = 0;
        }

    }

    /**
     * Slot 0 checks "_banned_from_game" and any other slot "_banned_from_social". Only a stored
     * value of 1 counts. A value that cannot be read as an int is logged and counts as not banned.
     * localProfile must be set before this is called.
     */
    private static boolean isBannedSlot(int slot) {
        boolean banned = false;
        String key;
        if (slot == 0) {
            key = "_banned_from_game";
        } else {
            key = "_banned_from_social";
        }

        if (localProfile.hasKey(key)) {
            int value = 0;

            try {
                value = localProfile.getInt(key);
            } catch (Exception e) {
                GLLib.debugPrint("error when get " + key + e.toString());
            }

            banned = value == 1;
        }

        return banned;
    }

    /**
     * Copies the opponent profile that findPvp requested into the static opponent fields. Binary
     * fields are decoded to bytes and read at fixed strides: four bytes per int in "_so" and
     * "_so_m", eight per long in "_bu". If anything fails during a restore, only levelInfo is
     * cleared and fields set before the failure stay. Otherwise resetPvpInfo clears every opponent
     * field.
     */
    public static void loadPvpInfo(JsonObject opponent) {
        try {
            playerCredential = opponent.getString("credential");
            JsonObject inventory = new JsonObject(String.valueOf(opponent.get("_inventory")));
            coins = inventory.getInt("coins");
            food = inventory.getInt("food");
            byte[] data = GLLib.decodeBytes(opponent.getString("_so"));

            int index;
            for (index = 0; index < 40; ++index) {
                skillValues[index] = GameEngine.readInt(data, index << 2);
            }

            data = GLLib.decodeBytes(opponent.getString("_so_m"));

            for (index = 0; index < GameEngine.soldierMasteries.length; ++index) {
                magicValues[index] = GameEngine.readInt(data, index << 2);
            }

            level = opponent.getInt("level");
            playerName = decode(opponent.getString("_name"));
            data = GLLib.decodeBytes(opponent.getString("_bu"));

            for (index = 0; index < GameEngine.buildingTimes.length; ++index) {
                buildUnits[index] = GameEngine.readLong(data, index << 3);
            }

            levelInfo = GLLib.decodeBytes(opponent.getString("_li"));
            pvpInCount = opponent.getInt("_in");
            shieldStart = Long.parseLong(opponent.getString("_sh_b"));
            shieldEnd = Long.parseLong(opponent.getString("_sh_e"));
        } catch (Exception e) {
            GLLib.debugPrint("error set pvp info " + e.toString());
            if (GameEngine.isRestoring()) {
                levelInfo = null;
            } else {
                resetPvpInfo();
            }
        }

    }

    /**
     * URL-encodes as UTF-8 and returns "" whenever encoding throws, so callers never receive null.
     */
    public static String encode(String text) {
        String result = "";

        try {
            result = URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            GLLib.debugPrint("Error when encode " + e.toString());
        }

        return result;
    }

    /**
     * Sends tcq/osiris/rejectRequest for a join request id. Empty credentials or id abort before
     * anything is sent, and the error is only printed.
     */
    public static void rejectRequest(String credentialType, String credentialName, String requestId, String tag) {
        try {
            GroupRequests groupRequests = getOsirisService();
            QueryString header = new QueryString();
            QueryString params = new QueryString();
            header.put("__module", "tcq");
            header.put("__controller", "osiris");
            header.put("__action", "rejectRequest");
            if (GroupRequests.hasEmptyValue(new String[]{credentialType, credentialName, requestId})) {
                throw new Exception("credentialType, credentialName, requestId mustn't be null.");
            }

            params.put("credential_type", credentialType);
            params.put("credential_name", credentialName);
            params.put("request_id", requestId);

            String accessToken;
            try {
                accessToken = groupRequests.connection.fallbackUrl;
            } catch (Exception e) {
                throw e;
            }

            params.put("access_token", accessToken);
            GamePortalRequest request = new GamePortalRequest(2, "/index.php", tag, GamePortalManager.osirisRejectRequestTag, header, params);
            groupRequests.connection.submit(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the seven-field line that parseChatMessage splits: channel ("0" for global, otherwise
     * the group id), level, encoded display name, room name, room id, a device code and the raw
     * text. A legion message is not sent while no group is set. Device type 1 and device type 0
     * each map to a fixed code, and any other type to "-1". Only the name is encoded, so colons in
     * the text stay inside the last field when the line is parsed.
     */
    public static void sendRoomMessage(String text, boolean global) {
        if (global || GameEngine.groupId != null) {
            setState(15);
            String deviceType = "-1";
            if (GameEngine.getDeviceType() == 1) {
                deviceType = "515";
            } else if (GameEngine.getDeviceType() == 0) {
                deviceType = "514";
            }

            Profile.postToRoom((global ? "0" : GameEngine.groupId) + ":" + GameEngine.playerLevel + ":" + encode(GameEngine.userDisplayName) + ":" + roomName + ":" + roomId + ":" + deviceType + ":" + text, "_TC_ROOM_ALL_2013", null);
        }

    }

    /**
     * Clears the list cache, sets state back to -1 and re-arms both welcome lines before releasing
     * the profile. The chat tables themselves are kept.
     */
    public static void free() {
        listCache.clear();
        state = -1;
        globalWelcomeSent = false;
        legionWelcomeSent = false;
        Profile.release();
    }

    public static String getUserName() {
        return GameEngine.userDisplayName;
    }

    /**
     * Copies length bytes starting at offset and encodes them as text for a profile entry. The
     * range must lie inside data, or arraycopy throws.
     */
    private static String sliceToString(byte[] data, int offset, int length) {
        byte[] slice = new byte[length];
        System.arraycopy(data, offset, slice, 0, length);
        return GLLib.encodeBytes(slice);
    }

    public static boolean isPendingBattle() {
        return pendingBattle;
    }

    public static void clearPendingBattle() {
        pendingBattle = false;
        pendingMode = -1;
    }

    /**
     * Draws a comparison on layout 47: the chosen profile's name, level, challenge level and card
     * count above the same values for the local player, plus buttons at items 13 and 15. A card
     * counts when its state is at or below GameEngine.unlockLevel; for the profile, the state is
     * the low nibble of each "_ca" byte, and unreadable bytes are not counted. Nothing is drawn
     * until the profile is loaded, or if any of its fields fails to parse.
     */
    public static void drawOnlineInfo() {
        PlayerProfile profile;
        if (pendingMode != modeA && pendingMode != modeB) {
            profile = localProfile;
        } else {
            profile = onlineProfile;
        }

        if (profile.isLoaded()) {
            int localCards;
            int onlineCards;
            String onlineName;
            int onlineLevel;
            int onlineChallenge;
            try {
                localCards = 0;
                onlineCards = 0;
                onlineName = decode(profile.getString("_name"));
                onlineLevel = Integer.parseInt(profile.getString("level"));
                onlineChallenge = Integer.parseInt(profile.getString("_ch_l"));
                byte[] cards = GLLib.decodeBytes(profile.getString("_ca"));

                for (int index = 0; index < 49; ++index) {
                    try {
                        if ((byte) (GameEngine.readByte(cards, index) & 15) <= GameEngine.unlockLevel) {
                            ++onlineCards;
                        }
                    } catch (Exception e) {
                    }

                    if (GameEngine.cardStates[index] <= GameEngine.unlockLevel) {
                        ++localCards;
                    }
                }
            } catch (Exception e) {
                GLLib.debugPrint("error get online rms value " + e.toString());
                return;
            }

            GameEngine.drawHudPanel(47, 0, 0, 0);
            GameEngine.drawHudPanel(47, 1, 0, 0);
            GameEngine.drawHudText(GameEngine.graphics, GLLib.getString(319), 47, 2, false, 0, 0);
            GameEngine.drawHudPanel(47, 3, 0, 0);
            String separator;
            // Language 2 is "fr" in languageCodes and gets a space before the colon.
            if (GameEngine.language == 2) {
                separator = " : ";
            } else {
                separator = ": ";
            }

            GameEngine.drawItemLabel(GLLib.getString(323) + separator + onlineName, 47, 4, -1, 16, 0, 0);
            GameEngine.drawHudText(GameEngine.graphics, GLLib.getString(321) + separator + onlineLevel, 47, 5, false, 0, 0);
            GameEngine.drawHudText(GameEngine.graphics, GLLib.getString(322) + separator + onlineChallenge, 47, 6, false, 0, 0);
            GameEngine.drawHudText(GameEngine.graphics, GLLib.getString(324) + separator + onlineCards + "/49", 47, 7, false, 0, 0);
            GameEngine.drawHudPanel(47, 8, 0, 0);
            GameEngine.drawItemLabel(GLLib.getString(323) + separator + GameEngine.userDisplayName, 47, 9, -1, 16, 0, 0);
            GameEngine.drawHudText(GameEngine.graphics, GLLib.getString(321) + separator + GameEngine.playerLevel, 47, 10, false, 0, 0);
            GameEngine.drawHudText(GameEngine.graphics, GLLib.getString(322) + separator + GameEngine.challengeLevel, 47, 11, false, 0, 0);
            GameEngine.drawHudText(GameEngine.graphics, GLLib.getString(324) + separator + localCards + "/49", 47, 12, false, 0, 0);
            GameEngine.drawItemButton(GameEngine.graphics, 47, 13, selectedOption == 13, false);
            GameEngine.drawHudText(GameEngine.graphics, GLLib.getString(325), 47, 14, false, 0, 0);
            GameEngine.drawItemButton(GameEngine.graphics, 47, 15, selectedOption == 15, false);
            GameEngine.drawHudText(GameEngine.graphics, GLLib.getString(326), 47, 16, false, 0, 0);
            if (GameEngine.isTransitioning()) {
                GameEngine.finishTransition();
            }
        }

    }

    /**
     * Runs one frame of the comparison screen. Back leads to state 471 and cancels any
     * confirmation in the same frame. Confirming item 13 goes to 1347; confirming item 15 goes to
     * 467 for modeA and to 1348 otherwise.
     */
    public static void updateOnlineState() {
        if (GameEngine.isTransitioning()) {
            GameEngine.updateTransition();
        } else {
            GameEngine.updateLayout(47);
            selectedOption = GameEngine.getSelectedItem(47, 13, 15);
            boolean confirmed = GameEngine.isPointerPressed();
            if (GameEngine.isBackPressed()) {
                GameEngine.changeState(471);
                GameEngine.backHandled = false;
                confirmed = false;
            }

            if (confirmed && (selectedOption == 13 || selectedOption == 15)) {
                if (selectedOption == 13) {
                    GameEngine.changeState(1347);
                } else if (pendingMode == modeA) {
                    GameEngine.changeState(467);
                } else {
                    GameEngine.changeState(1348);
                }
            }
        }

    }

    /**
     * Applies a server profile to the local game: inventory, timers, soldiers, cards, level,
     * buildings, level info, stats and schedules. Returns -1 when the profile is not loaded or any
     * field fails, and 0 on success. Once the profile is loaded, records 3 to 23 are marked dirty
     * and saved and profileLoaded is set even after a failure, so values applied before the
     * failing field are kept.
     */
    public static int loadProfile() {
        PlayerProfile profile;
        if (pendingMode != modeA && pendingMode != modeB) {
            profile = localProfile;
        } else {
            profile = onlineProfile;
        }

        int result;
        if (!profile.isLoaded()) {
            result = -1;
        } else {
            try {
                JsonObject inventory = new JsonObject(profile.getString("_inventory"));
                GameEngine.setCash(inventory.getInt("cash"));
                GameEngine.setCoins(inventory.getInt("coins"));
                GameEngine.setFood(inventory.getInt("food"));
                byte[] data = GLLib.decodeBytes(profile.getString("_ru"));

                int index;
                for (index = 0; index < 2; ++index) {
                    GameEngine.lastSpawnTimes[index] = GameEngine.readLong(data, index << 3);
                }

                data = GLLib.decodeBytes(profile.getString("_ba"));

                // 88 longs fill four rows of 22: index 45 goes to row 45 / 22 = 2, column 45 % 22
                // = 1.
                for (index = 0; index < 88; ++index) {
                    GameEngine.battleUnits[index / 22][index % 22] = GameEngine.readLong(data, index << 3);
                }

                long shieldEndTime = Long.parseLong(profile.getString("_sh_e"));
                // The server shield replaces the local one only when it ends later than the local
                // begin plus duration.
                if (shieldEndTime > GameEngine.shieldBegin + GameEngine.shieldDuration) {
                    GameEngine.shieldBegin = Long.parseLong(profile.getString("_sh_b"));
                    GameEngine.shieldDuration = (int) (shieldEndTime - GameEngine.shieldBegin);
                }

                GameEngine.tutorialStep = profile.getInt("_ts");
                // The tutorial counts as done from step 58 on.
                GameConfig.tutorialDone = GameEngine.tutorialStep >= 58;
                data = GLLib.decodeBytes(profile.getString("_so"));

                for (index = 0; index < 40; ++index) {
                    GameEngine.setSoldierLevel(index, GameEngine.readInt(data, index << 2));
                }

                data = GLLib.decodeBytes(profile.getString("_so_m"));

                for (index = 0; index < GameEngine.soldierMasteries.length; ++index) {
                    GameEngine.soldierMasteries[index] = GameEngine.readInt(data, index << 2);
                }

                GameEngine.arenaStart = Long.parseLong(profile.getString("_ar_s"));
                GameEngine.arenaType = (byte) profile.getInt("_ar_t");
                GameEngine.arenaPrizeType = (byte) profile.getInt("_ar_pt");
                byte world = (byte) profile.getInt("_wo");
                GameEngine.setWorld(world);
                GameEngine.setCurrentWorld(world);
                data = GLLib.decodeBytes(profile.getString("_po"));

                for (index = 0; index < 6; ++index) {
                    GameEngine.setPotion(index, GameEngine.readByte(data, index));
                }

                data = GLLib.decodeBytes(profile.getString("_ca"));

                // Each card byte holds the current state in the low nibble and the best state in the high nibble.
                for (index = 0; index < 49; ++index) {
                    byte packed;
                    try {
                        packed = GameEngine.readByte(data, index);
                    } catch (Exception e) {
                        // A missing card byte defaults to 4 for the first card and 5 for the
                        // others.
                        if (index == 0) {
                            packed = 4;
                        } else {
                            packed = 5;
                        }
                    }

                    byte cardState = (byte) (packed & 15);
                    byte bestState = (byte) (packed >> 4 & 15);
                    // A best state below a current state of 1 to 3 is raised to it: byte 0x03
                    // gives state 3 and best 0, so best becomes 3, while byte 0x21 keeps best 2.
                    if (bestState < cardState && cardState > 0 && cardState <= 3) {
                        bestState = cardState;
                    }

                    GameEngine.cardStates[index] = cardState;
                    GameEngine.cardBestStates[index] = bestState;
                }

                GameEngine.updateCards();
                // Cards count as unlocked once card 2 is in a state other than 4 or 5.
                if (GameEngine.cardStates[2] != 5 && GameEngine.cardStates[2] != 4) {
                    GameEngine.cardsUnlocked = true;
                }

                GameEngine.setLevel(profile.getInt("level"));
                GameEngine.experience = profile.getInt("xp");
                setPlayerName(profile.getString("_name"));
                data = GLLib.decodeBytes(profile.getString("_bu"));

                for (index = 0; index < GameEngine.buildingTimes.length; ++index) {
                    GameEngine.buildingTimes[index] = GameEngine.readLong(data, index << 3);
                }

                GameEngine.facebookShared = profile.getString("_fb_s").equals("1");
                GLLib.saveRecord("TC_LevelInfo", GLLib.decodeBytes(profile.getString("_li")));
                byte[] levelExtend = GLLib.decodeBytes(profile.getString("_lit"));
                // Level-info-extend data of four bytes or less is skipped, which keeps the local
                // record.
                if (levelExtend.length > 4) {
                    GLLib.saveRecord("TC_LevelInfoExtend", levelExtend);
                }

                GameEngine.setInfluence(profile.getInt("_in"));
                data = GLLib.decodeBytes(profile.getString("_ac"));

                for (index = 0; index < 38; ++index) {
                    GameEngine.setStat(index, GameEngine.readInt(data, index << 2));
                }

                data = GLLib.decodeBytes(profile.getString("_scdt"));

                for (index = 0; index < 3; ++index) {
                    GameEngine.setScheduleTime(index, GameEngine.readInt(data, index << 2));
                }

                data = GLLib.decodeBytes(profile.getString("_frad"));

                for (index = 0; index < GameEngine.friendRewards.length; ++index) {
                    GameEngine.friendRewards[index] = GameEngine.readByte(data, index);
                }

                GameEngine.lastSessionTime = profile.getInt("_lst");
                GameEngine.loginCount = profile.getInt("_lc");
                result = 0;
            } catch (Exception e) {
                e.printStackTrace();
                GLLib.debugPrint("override error " + e.toString());
                result = -1;
            }

            for (int record = 3; record < 24; ++record) {
                GameEngine.markDirty(record);
            }

            GameEngine.saveRecords(GameEngine.deviceName);
            GameEngine.profileLoaded = true;
        }

        return result;
    }

    /**
     * Advances the post-login sequence by one step per call while pendingSync is set; being in
     * engine state 35 or 49 sets it on every call. Nothing happens while offline.
     */
    public static void update() {
        if (isOnline()) {
            if (GameEngine.stateStack[GameEngine.stateIndex] == 35) {
                pendingSync = true;
            } else if (GameEngine.stateStack[GameEngine.stateIndex] == 49) {
                pendingSync = true;
            }

            if (pendingSync) {
                switch (loginStep) {
                    // Step 0 waits until the user is logged in and the portal is ready. It then
                    // creates a fresh profile for a new account, or asks the server for the stored
                    // one.
                    case 0:
                        if (Profile.isLoggedIn() && GameEngine.onlineServices.portalReady) {
                            if (newAccount) {
                                syncFriends();
                                initLegionWelcome();
                            } else {
                                requestRestore();
                            }

                            loginStep = 1;
                            pendingSync = false;
                        }
                        break;
                    case 1:
                        // Step 1 waits for the profile. A new account simply finishes. A ban sets
                        // the flag and returns with pendingSync still set; otherwise the ban is
                        // cleared. If "_mld" names this device, the local data is written to the
                        // profile and a later shield is adopted. A profile last saved elsewhere
                        // moves to step 2 with battle mode 0 pending.
                        if (localProfile.isLoaded()) {
                            if (newAccount) {
                                pendingSync = false;
                                newAccount = false;
                                break;
                            }

                            if (isBannedAny()) {
                                pendingSync = true;
                                setBanFlag(true);
                                return;
                            }

                            setBanFlag(false);
                            String deviceId = "";

                            try {
                                deviceId = localProfile.getString("_mld");
                            } catch (Exception e) {
                                GLLib.debugPrint("error when get _mld" + e.toString());
                            }

                            if (Profile.getDeviceId().equals(deviceId)) {
                                saveProfile();

                                try {
                                    long shieldEndTime = Long.parseLong(localProfile.getString("_sh_e"));
                                    if (shieldEndTime > GameEngine.currentTimeSeconds() && shieldEndTime > GameEngine.shieldDuration + GameEngine.shieldBegin) {
                                        GameEngine.shieldBegin = Long.parseLong(localProfile.getString("_sh_b"));
                                        GameEngine.shieldDuration = (int) (shieldEndTime - GameEngine.shieldBegin);
                                    }
                                } catch (Exception e) {
                                    GLLib.debugPrint("Error get shield end time " + e.toString());
                                }

                                pendingSync = false;
                                break;
                            }

                            loginStep = 2;
                            setPendingBattle(0);
                        }
                        break;
                    case 3:
                        pendingSync = false;
                        break;
                    default:
                        break;
                }
            }

            // A failed login, which clears canFight, always stops the sync regardless of the step.
            if (!canFight) {
                pendingSync = false;
            }
        }

    }

    /**
     * setState(17) logs in first if needed. Then localProfile is reset and the server is asked to
     * create it afresh; update uses this for new accounts.
     */
    public static void syncFriends() {
        setState(17);

        try {
            PlayerProfile profile = localProfile;
            profile.reset();
            profile.create(GamePortalManager.profileInitTag);
        } catch (Exception e) {
            GLLib.debugPrint("error: " + e.getMessage());
        }

    }

    /**
     * Writes the local shield window as begin and begin plus duration, then sends the profile.
     * Returns false when there is no profile or the write throws.
     */
    public static boolean saveShield() {
        boolean saved = false;
        if (localProfile != null) {
            try {
                localProfile.setEntry("_sh_b", "" + GameEngine.shieldBegin);
                localProfile.setEntry("_sh_e", "" + (GameEngine.shieldBegin + GameEngine.shieldDuration));
                localProfile.saveProfile(GamePortalManager.profileSaveTag);
                saved = true;
            } catch (Exception e) {
                GLLib.debugPrint("error save shield: " + e.toString());
            }
        }

        return saved;
    }

    /**
     * Serializes the game state into localProfile and sends it, returning true only when it was
     * sent. It does nothing unless TC_LevelInfo is longer than 200 bytes and both
     * TC_LevelInfoExtend and TC are non-empty. Binary blocks are sliced from the TC record at
     * fixed offsets whose lengths match loadProfile's loops: 16 bytes at 19 for two longs, and 704
     * bytes at 35 for 88 longs.
     */
    public static boolean saveProfile() {
        boolean saved = false;
        (new Exception()).printStackTrace();

        try {
            // setState(14) logs in first if needed.
            setState(14);
            byte[] levelData = GLLib.loadRecord("TC_LevelInfo");
            byte[] levelExtendData = GLLib.loadRecord("TC_LevelInfoExtend");
            byte[] profileData = GLLib.loadRecord("TC");
            if (levelData == null || levelData.length <= 200 || levelExtendData == null || levelExtendData.length <= 0 || profileData == null || profileData.length <= 0) {
                if (levelData != null) {
                    GLLib.debugPrint("RMS_LEVEL length = " + levelData.length);
                }

                return saved;
            }

            if (localProfile != null) {
                JsonObject inventory = new JsonObject();
                inventory.setInt("cash", GameEngine.cash);
                inventory.setInt("coins", GameEngine.coins);
                inventory.setInt("food", GameEngine.food);
                localProfile.setEntry("_inventory", inventory.toString());
                localProfile.setEntry("_ru", sliceToString(profileData, 19, 16));
                localProfile.setEntry("_ba", sliceToString(profileData, 35, 704));
                long shieldEndTime = Long.parseLong(localProfile.getString("_sh_e"));
                // The local shield is written only while the stored one still runs and the local
                // one ends later, so a longer server shield is never shortened.
                if (shieldEndTime > GameEngine.currentTimeSeconds() && shieldEndTime < GameEngine.shieldDuration + GameEngine.shieldBegin) {
                    localProfile.setEntry("_sh_b", "" + GameEngine.shieldBegin);
                    localProfile.setEntry("_sh_e", "" + (GameEngine.shieldBegin + GameEngine.shieldDuration));
                }

                localProfile.setEntry("_ts", GameEngine.tutorialStep + "");
                // 160 bytes at 752 hold the forty soldier ints, and 40 bytes at 912 hold ten
                // mastery ints.
                localProfile.setEntry("_so", sliceToString(profileData, 752, 160));
                localProfile.setEntry("_so_m", sliceToString(profileData, 912, 40));
                localProfile.setEntry("_ar_s", GameEngine.arenaStart + "");
                localProfile.setEntry("_ar_t", GameEngine.arenaType + "");
                localProfile.setEntry("_ar_pt", GameEngine.arenaPrizeType + "");
                localProfile.setEntry("_wo", GameEngine.getWorld() + "");
                localProfile.setEntry("_po", sliceToString(profileData, 963, 6));
                byte[] cards = new byte[49];

                for (int index = 0; index < 49; ++index) {
                    cards[index] = GameEngine.cardStates[index];
                    // Puts the best state into the high nibble: state 2 with best 3 gives 0x32,
                    // which loadProfile splits back apart.
                    cards[index] |= GameEngine.cardBestStates[index] << 4;
                }

                localProfile.setEntry("_ca", sliceToString(cards, 0, 49));
                localProfile.setEntry("level", GameEngine.playerLevel + "");
                localProfile.setEntry("xp", GameEngine.experience + "");
                localProfile.setEntry("_name", encode(GameEngine.userDisplayName));
                // 120 bytes at 1030 are 15 building longs, and 152 bytes at 1151 are the 38 stat
                // ints that loadProfile reads.
                localProfile.setEntry("_bu", sliceToString(profileData, 1030, 120));
                localProfile.setEntry("_fb_s", (GameEngine.facebookShared ? 1 : 0) + "");
                localProfile.setEntry("_li", GLLib.encodeBytes(levelData));
                localProfile.setEntry("_lit", GLLib.encodeBytes(levelExtendData));
                localProfile.setEntry("_ac", sliceToString(profileData, 1151, 152));
                // Records this device so update can tell at the next login whether the profile was
                // last saved here.
                localProfile.setEntry("_mld", Profile.getDeviceId());
                String language = "en";
                if (GameEngine.language < languageCodes.length) {
                    language = languageCodes[GameEngine.language];
                }

                localProfile.setEntry("language", language);
                localProfile.setEntry("_ch_l", GameEngine.challengeLevel + "");
                // 12 bytes at 1308 are three schedule ints, and 40 bytes at 1320 are the friend
                // reward bytes.
                localProfile.setEntry("_scdt", sliceToString(profileData, 1308, 12));
                localProfile.setEntry("_frad", sliceToString(profileData, 1320, 40));
                localProfile.setEntry("_lc", GameEngine.loginCount + "");
                localProfile.setEntry("_lst", GameEngine.lastSessionTime + "");
                localProfile.setEntry("_in", GameEngine.influence + "");
                localProfile.setEntry("_ibc", battleCount + "");
                localProfile.saveProfile(GamePortalManager.profileSaveTag);
                saved = true;
            }
        } catch (Exception e) {
            GLLib.debugPrint("error save profile: " + e.toString());
        }

        return saved;
    }

    /**
     * Only while online: marks the profile with "_on_s" = "no", saves it, and logs out after
     * setState(15), which also runs login first if needed.
     */
    public static void logoutSave() {
        if (isOnline()) {
            try {
                localProfile.setEntry("_on_s", "no");
            } catch (Exception e) {
            }

            saveProfile();
            setState(15);
            Profile.logout(null);
        }

    }

    /**
     * Asks the server for the stored profile. Step 1 of update waits until localProfile reports it
     * loaded. Failures are only logged.
     */
    public static void requestRestore() {
        try {
            localProfile.loadFromServer(GamePortalManager.profileGetTag);
        } catch (Exception e) {
            GLLib.debugPrint("error: " + e.toString());
        }

    }

    /**
     * True only when the open flag is "yes" and the start time lies more than 30 minutes (1800000
     * ms) in the past. The start time is read as GMT from text laid out as year-month-day
     * hour:minute:second, at positions 0-3, 5-6, 8-9, 11-12, 14-15 and 17-18. If either value is
     * missing the result is false; a shorter or non-numeric start text throws.
     */
    public static boolean isSeasonActive() {
        boolean active = true;
        if (seasonStartDate != null && seasonOpenFlag != null) {
            int year = Integer.parseInt(seasonStartDate.substring(0, 4));
            int month = Integer.parseInt(seasonStartDate.substring(5, 7));
            int day = Integer.parseInt(seasonStartDate.substring(8, 10));
            int hour = Integer.parseInt(seasonStartDate.substring(11, 13));
            int minute = Integer.parseInt(seasonStartDate.substring(14, 16));
            int second = Integer.parseInt(seasonStartDate.substring(17, 19));
            Calendar start = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            // Calendar fields 1, 2, 5, 11, 12 and 13 are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY,
            // MINUTE and SECOND; MONTH counts from 0, hence month - 1.
            start.set(1, year);
            start.set(2, month - 1);
            start.set(5, day);
            start.set(11, hour);
            start.set(12, minute);
            start.set(13, second);
            Calendar now = Calendar.getInstance();
            Date date = new Date();
            date.setTime(now.getTime().getTime() - 1800000L);
            now.setTime(date);
            if (!seasonOpenFlag.equals("yes") || !now.after(start)) {
                active = false;
            }
        } else {
            active = false;
        }

        return active;
    }

    /**
     * Compares the current time with the opponent's shield end from loadPvpInfo. After
     * resetPvpInfo shieldEnd is 0, so this reports false.
     */
    public static boolean isShieldActive() {
        return GameEngine.currentTimeSeconds() < shieldEnd;
    }

    /**
     * Clears every opponent field, including the season values, and replaces the arrays with new
     * zeroed ones instead of clearing them in place.
     */
    public static void resetPvpInfo() {
        playerCredential = null;
        coins = 0;
        food = 0;
        skillValues = new int[40];
        magicValues = new int[40];
        level = 0;
        playerName = null;
        buildUnits = new long[15];
        levelInfo = null;
        pvpInCount = 0;
        shieldStart = 0L;
        shieldEnd = 0L;
        seasonOpenFlag = null;
        seasonStartDate = null;
        replayBuffer = new byte[36];
    }

    /**
     * Returns 0 when "_b_id" is missing or cannot be read as an int.
     */
    public static int getBattleId() {
        int battleId = 0;

        try {
            battleId = localProfile.getInt("_b_id");
        } catch (Exception e) {
            GLLib.debugPrint("Error get battle id " + e.toString());
        }

        return battleId;
    }

    /**
     * Stores the current id plus one in localProfile only, without sending it. A missing id
     * therefore becomes 1.
     */
    public static void incrementBattleId() {
        int battleId = getBattleId();

        try {
            localProfile.setEntry("_b_id", "" + (battleId + 1));
        } catch (Exception e) {
            GLLib.debugPrint("Error set battle id " + e.toString());
        }

    }

    /**
     * True only for more than two bytes, so an empty or tiny "_li" counts as no level info.
     */
    public static boolean hasLevelInfo() {
        return levelInfo != null && levelInfo.length > 2;
    }

    /**
     * Clears the staged loot, the influence values and the opponent name. It leaves the shield
     * offsets, the result and the replay data alone.
     */
    public static void resetBattleState() {
        pvpFood = 0;
        pvpCoins = 0;
        pvpInTotal = 0;
        pvpInTarget = 0;
        pvpPlayerName = null;
    }

    /**
     * Closes the fight on the server for the target chosen in preparePvpResult. Failures are only
     * logged.
     */
    public static void savePvpAttackResult() {
        ProfileRequests profileRequests = GameEngine.onlineServices.getProfileClient();

        try {
            profileRequests.endFight(targetCredentialType, targetCredentialName, "TAG_SAVE_PVP_END_FIGHT", GamePortalManager.endPvpFightTag);
        } catch (Exception e) {
            GLLib.debugPrint("error save pvp attack by " + e.toString());
        }

    }

    /**
     * Sends the staged fight. First the loot, influence and shield offsets go to the target's
     * profile, then leaderboard entries are posted for the target, with pvpInTarget, and for the
     * player. If both replay records exist, they are joined replay-first, uploaded as one encoded
     * blob, and announced to the target in an eleven-field message. The replay record stores are
     * deleted whether or not the upload succeeded, and the local profile is saved last.
     */
    public static void savePvpResults() {
        ProfileRequests profileRequests = GameEngine.onlineServices.getProfileClient();

        try {
            JsonObject values = new JsonObject();
            values.putPath("_inventory.coins", pvpCoins + "");
            values.putPath("_inventory.food", pvpFood + "");
            values.putPath("_in", pvpInTotal + "");
            values.putPath("_sh_b", shieldStartDelta + "");
            values.putPath("_sh_e", shieldEndDelta + "");
            profileRequests.addSelectors(targetCredentialType, targetCredentialName, values.toString(), "SAVE_PVP", GamePortalManager.profileAddTag);
            String[] targetAttrs = new String[]{"level", pvpPlayerLevel};
            postLeaderboardEntry(targetCredentialType, targetCredentialName, "desc", pvpInTarget + "", pvpPlayerName, targetAttrs, "PVP_UPDATE_IN");
            String[] myAttrs = new String[]{"level", GameEngine.playerLevel + ""};
            postLeaderboardEntry(Profile.getCredentialType(), Profile.getCredentialName(), "desc", GameEngine.influence + "", encode(GameEngine.userDisplayName), myAttrs, "PVP_UPDATE_IN");
        } catch (Exception e) {
            GLLib.debugPrint("Error save pvp value SAVE_PVP " + e.toString());
        }

        byte[] replay = GLLib.loadRecord("TC_Replay");
        byte[] replayLevel = GLLib.loadRecord("TC_ReplayLevelInfo");
        if (replay != null && replay.length > 0 && replayLevel != null && replayLevel.length > 0) {
            // The replay length sent with the blob marks where the replay ends and the replay
            // level info begins.
            byte[] combined = new byte[replay.length + replayLevel.length];
            System.arraycopy(replay, 0, combined, 0, replay.length);
            System.arraycopy(replayLevel, 0, combined, replay.length, replayLevel.length);
            String encodedReplay = GLLib.encodeBytes(combined);
            ProfileRequests replayRequests = GameEngine.onlineServices.getProfileClient();

            try {
                replayRequests.saveFightResult(GLLib.getCurrentTime() / 1000L + ":" + replay.length, targetCredentialType, targetCredentialName, encodedReplay);
                String notice = "0:" + GameEngine.playerLevel + ":" + encode(GameEngine.userDisplayName) + ":" + roomName + ":" + pvpResult + ":" + pvpInTotal + ":" + pvpCoins + ":" + pvpFood + ":" + replayData + ":" + GLLib.getCurrentTime() / 1000L + ":" + replay.length;
                sendMessageToUsers(targetCredentialType + ":" + targetCredentialName, notice, "TAG_MESSAGE_REPLAY");
                GLLib.debugPrint("Hermes_SendMessageToMultipleUsers send to " + targetCredentialType + ":" + targetCredentialName);
            } catch (Exception e) {
                GLLib.debugPrint("error save pvp replay " + e.toString());
            }

            try {
                javax.microedition.rms.RecordStore.deleteRecordStore("TC_Replay");
                javax.microedition.rms.RecordStore.deleteRecordStore("TC_ReplayLevelInfo");
            } catch (Exception e) {
                GLLib.debugPrint("Error delete rms " + e.toString());
            }
        }

        saveProfile();
    }

    public static int getBattleCounter() {
        return battleCount;
    }

    /**
     * Counts a battle, marks record 23 dirty, saves the records, and then saves the profile, where
     * the counter is written as "_ibc".
     */
    public static void incrementBattleCounter() {
        try {
            ++battleCount;
            GameEngine.markDirty(23);
            GameEngine.saveRecords(GameEngine.deviceName);
            saveProfile();
        } catch (Exception e) {
            GLLib.debugPrint("Error set battle id " + e.toString());
        }

    }

    /**
     * Rank flag 2 must be 2 or more; a non-numeric flag throws NumberFormatException.
     */
    public static boolean isMyRankHigh() {
        return Integer.parseInt(myRankFlags[2]) >= 2;
    }

    public static boolean isOtherRankHigh() {
        return Integer.parseInt(otherRankFlags[2]) >= 2;
    }

    public static boolean isMyRankZero() {
        return myRankFlags[2].equals("0");
    }

    public static boolean isOtherRankZero() {
        return otherRankFlags[2].equals("0");
    }

    /**
     * True only on the change: pvpEnabled is set while pvpEnabledPrev is not.
     */
    public static boolean isPvpEnabled() {
        return pvpEnabled && pvpEnabled != pvpEnabledPrev;
    }

    /**
     * Needs online services enabled, a network and a session all at once.
     */
    public static boolean isOnline() {
        return GameEngine.isOnlineEnabled() && GameEngine.isNetworkAvailable() && GameEngine.hasSession();
    }

    public static TournamentManager getInstance() {
        if (instance == null) {
            instance = new TournamentManager();
        }

        return instance;
    }

    /**
     * Creates the osiris service on first use with the shared online services, so every group
     * request reuses one object.
     */
    private static GroupRequests getOsirisService() {
        if (osirisService == null) {
            osirisService = new GroupRequests(GameEngine.onlineServices);
        }

        return osirisService;
    }

    /**
     * Afterwards both fields refer to the same object, so changes made through localProfile also
     * show through onlineProfile.
     */
    public static void useOnlineProfile() {
        localProfile = onlineProfile;
    }

    /**
     * Generates a user name, stores it in userName, and then derives the password from it.
     */
    public static void generatePassword() {
        password = Profile.generatePassword(userName = Profile.generateUserName());
    }

    // Stored as: user name length, password length, user name, password, encoded display name.
    public static void saveUserName() {
        GLLib.saveRecord("TC_UserName", ("" + userName.length() + password.length() + userName + password + encode(GameEngine.userDisplayName)).getBytes());
    }

    /**
     * Reverses saveUserName by reading each of the two lengths as two digits, so both lengths must
     * be between 10 and 99: a 12-character name and a 16-character password give the prefix
     * "1216". A missing record makes new String(null) throw.
     */
    public static void loadUserName() {
        byte[] data = GLLib.loadRecord("TC_UserName");
        String text = new String(data);
        int userNameLength = Integer.parseInt(text.substring(0, 2));
        int passwordLength = Integer.parseInt(text.substring(2, 4));
        userName = text.substring(4, userNameLength + 4);
        password = text.substring(userNameLength + 4, userNameLength + 4 + passwordLength);
        setPlayerName(text.substring(userNameLength + 4 + passwordLength, text.length()));
    }

    /**
     * Both players need rank flag 2 of at least 2, and my flag 0 must equal the other player's
     * flag 0 or flag 1. Mine {"A", "x", "2"} against {"B", "A", "3"} passes.
     */
    public static boolean canFight() {
        return isMyRankHigh() && isOtherRankHigh() && (myRankFlags[0].equals(otherRankFlags[0]) || myRankFlags[0].equals(otherRankFlags[1]));
    }

    /**
     * Only when d.o() returns true: links "facebook:" plus d's id, with d's password, under the
     * tag "relink".
     */
    public static void relinkFacebook() {
        if (android.support.v4.a.d.o()) {
            Profile.linkCredential("facebook:" + android.support.v4.a.d.q().getId(), android.support.v4.a.d.getPassword(), "relink");
        }

    }

    /**
     * Takes the display name from GameEngine.getFacebookName, stores it through saveUserName, then
     * imports friends for the credential built from d's id.
     */
    public static void linkFacebookAccount() {
        GameEngine.userDisplayName = GameEngine.getFacebookName(android.support.v4.a.d.q());
        saveUserName();
        Profile.importFriends("friends", "facebook:" + android.support.v4.a.d.q().getId(), android.support.v4.a.d.getPassword());
    }

    public static boolean isCloudModeA() {
        return cloudMode == 0;
    }

    public static boolean isCloudModeB() {
        return cloudMode == 1;
    }

    /**
     * Writes the four blobs held from the last cloud package back to their local records, then
     * drops them and resets the restored values to their defaults.
     */
    public static void clearBackup() {
        GLLib.saveRecord("TC", savedProfile);
        GLLib.saveRecord("TC_LevelInfo", savedLevelInfo);
        GLLib.saveRecord("TC_LevelInfoExtend", savedLevelInfoExtend);
        GLLib.saveRecord("TC_UserName", savedUserName);
        savedProfile = null;
        savedLevelInfo = null;
        savedLevelInfoExtend = null;
        savedUserName = null;
        savedCoins = 0;
        savedFood = 0;
        savedRedIn = 0;
        savedVersion = 1;
        savedMessageId = "";
    }

    /**
     * Handles the finished cloud operation. Operation 1 only logs the status. Operation 3
     * acknowledges a restore message and reads the TOC_CC_RMS package. Operation 2 writes the
     * downloaded data as the TOC_GLCLOUD_RMS package. Operation 4 reads that package back into the
     * saved blobs.
     */
    public static void processCloudResult() {
        int operation = RmsStore.getOperation();
        if (operation == 1) {
            GLLib.debugPrint(RmsStore.getStatus() + "");
        } else if (operation == 3) {
            if (RmsStore.getStatus() == 0) {
                RmsStore.acknowledgeMessage();
                if (RmsStore.openPackage("TOC_CC_RMS") == 0) {
                    savedProfile = RmsStore.readNextData();
                    savedLevelInfo = RmsStore.readNextData();
                    savedLevelInfoExtend = RmsStore.readNextData();
                    savedUserName = RmsStore.readNextData();
                    // From the restored TC record: coins and food are ints at offsets 11 and 15,
                    // red-in is an int at 7, and the version is one byte at 1303.
                    savedCoins = GameEngine.readInt(savedProfile, 11);
                    savedFood = GameEngine.readInt(savedProfile, 15);
                    savedRedIn = GameEngine.readInt(savedProfile, 7);
                    savedVersion = GameEngine.readByte(savedProfile, 1303);
                }

                // cloudMode is set only after the package closes cleanly, even if opening it
                // failed.
                boolean closed = RmsStore.closePackage() == 0;
                if (closed) {
                    if (savedOptionalFlag) {
                        cloudMode = 0;
                    } else {
                        cloudMode = 1;
                    }
                }
            }
        } else if (operation == 2) {
            if (RmsStore.getStatus() == 0) {
                RmsStore.setOwner("me");
                if (RmsStore.results.size() > 0) {
                    // Element 3 of the results is written as the cloud package, so this needs at
                    // least four results whenever any are present.
                    RmsStore.writePackage("TOC_GLCLOUD_RMS", (DataStream) RmsStore.results.elementAt(3));
                }
            }
        } else if (operation == 4 && RmsStore.getStatus() == 0) {
            if (RmsStore.openPackage("TOC_GLCLOUD_RMS") == 0) {
                savedProfile = RmsStore.readNextData();
                savedLevelInfo = RmsStore.readNextData();
                savedLevelInfoExtend = RmsStore.readNextData();
                savedUserName = RmsStore.readNextData();
            }

            RmsStore.closePackage();
        }
    }

    /**
     * Deletes the "secured" slot that storeSecured writes.
     */
    public static void clearSecured() {
        Profile.deleteStorage("secured", null);
    }

    /**
     * Clears the room and the group membership, and blanks each member slot instead of replacing
     * the array.
     */
    public static void resetGroupChat() {
        roomName = null;
        roomId = -1;
        roomSlot = 0;
        roomOwner = 0;
        GameEngine.groupId = null;
        roomLabel = "";

        for (int index = 0; index < GameEngine.roomMembers.length; ++index) {
            GameEngine.roomMembers[index] = "";
        }

    }

    /**
     * setState(20) logs in first if needed, then lists up to 100 groups of category TCType_Test30
     * starting at offset 0.
     */
    public static void listGroup() {
        setState(20);

        try {
            GroupRequests groupRequests = getOsirisService();
            String credentialType = Profile.getCredentialType();
            String credentialName = Profile.getCredentialName();
            QueryString header = new QueryString();
            QueryString params = new QueryString();
            header.put("__module", "tcq");
            header.put("__controller", "osiris");
            header.put("__action", "listGroup");
            if (GroupRequests.hasEmptyValue(new String[]{credentialType, credentialName, "TCType_Test30"})) {
                throw new Exception("credentialType, credentialName, groupCategory mustn't be null.");
            }

            params.put("credential_type", credentialType);
            params.put("credential_name", credentialName);
            params.put("category", "TCType_Test30");
            params.put("limit", "100");
            params.put("offset", "0");

            String accessToken;
            try {
                accessToken = groupRequests.connection.fallbackUrl;
            } catch (Exception e) {
                throw e;
            }

            params.put("access_token", accessToken);
            GamePortalRequest request = new GamePortalRequest(2, "/index.php", null, GamePortalManager.osirisListGroupTag, header, params);
            groupRequests.connection.submit(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * setState(20) logs in first if needed, then asks the server to remove the signed-in
     * credential from its group. Empty credentials abort before anything is sent.
     */
    public static void leaveGroup() {
        setState(20);

        try {
            GroupRequests groupRequests = getOsirisService();
            String credentialType = Profile.getCredentialType();
            String credentialName = Profile.getCredentialName();
            QueryString header = new QueryString();
            QueryString params = new QueryString();
            header.put("__module", "tcq");
            header.put("__controller", "osiris");
            header.put("__action", "leaveGroup");
            if (GroupRequests.hasEmptyValue(new String[]{credentialType, credentialName})) {
                throw new Exception("credentialType, credentialName mustn't be null.");
            }

            params.put("credential_type", credentialType);
            params.put("credential_name", credentialName);

            String accessToken;
            try {
                accessToken = groupRequests.connection.fallbackUrl;
            } catch (Exception e) {
                throw e;
            }

            params.put("access_token", accessToken);
            params.put("sort", "desc");
            GamePortalRequest request = new GamePortalRequest(2, "/index.php", null, GamePortalManager.osirisLeaveGroupTag, header, params);
            groupRequests.connection.submit(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * An empty list is never written, so removing the last entry leaves the old list in the
     * record.
     */
    private static void saveMessageList() {
        if (messageList != null && messageList.length() > 0) {
            GLLib.saveRecord("TC_MessageList", messageList.getBytes());
        }

    }

    /**
     * Replaces messageList with the stored record, or with "" when none exists.
     */
    public static void loadMessageList() {
        byte[] data = GLLib.loadRecord("TC_MessageList");
        if (data != null && data.length > 0) {
            messageList = new String(data);
        } else {
            messageList = "";
        }

    }

    /**
     * Calls setState(12) and then setState(21), which leaves state at 21. Then it requests the
     * pending group requests for the signed-in credential and turns inbox polling off.
     */
    public static void resetInbox() {
        setState(12);
        setState(21);

        try {
            getOsirisService().listGroupRequests(Profile.getCredentialType(), Profile.getCredentialName(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Profile.setInboxPolling(false);
    }

    /**
     * Replaces both tables with empty ones and zeroes their unread counters.
     */
    public static void resetGroupTables() {
        legionChatCount = 0;
        legionChatTable = new String[30][9];
        globalChatIndex = 0;
        globalChatTable = new String[30][9];
    }

    /**
     * setState(15) logs in first if needed, then asks for room info for the signed-in credential
     * name.
     */
    public static void loadRoomInfo() {
        setState(15);
        Profile.getRoomInfo(Profile.getCredentialName(), null);
    }

    /**
     * Fetches messages from the same shared room that sendRoomMessage posts to.
     */
    public static void loadAllRoom() {
        setState(15);
        Profile.getRoomMessages("_TC_ROOM_ALL_2013", null);
    }

    /**
     * Adds one system line to the global table, but only when no message has arrived yet (row 29
     * empty); field 5 is left null. In both cases the welcome counts as done until free.
     */
    public static void initGlobalWelcome() {
        if (!globalWelcomeSent) {
            if (globalChatTable[29][0] == null) {
                String[] message = new String[9];
                message[0] = "0";
                message[1] = "0";
                message[2] = "Diana";
                message[3] = "null";
                message[4] = "-1";
                message[6] = "Welcome to the global chat. Please be polite to your fellow players and don't use any offensive language.";
                message[7] = GameEngine.currentTimeSeconds() + "";
                message[8] = "unopen";
                addChatMessage(message);
            }

            globalWelcomeSent = true;
        }

    }

    /**
     * Channel "1" is accepted by addChatMessage whatever the current group is, so this line lands
     * in the legion table.
     */
    public static void initLegionWelcome() {
        if (!legionWelcomeSent) {
            if (legionChatTable[29][0] == null) {
                String[] message = new String[9];
                message[0] = "1";
                message[1] = "0";
                message[2] = "Diana";
                message[3] = "null";
                message[4] = "-1";
                message[6] = "You are not currently in any Legion.";
                message[7] = GameEngine.currentTimeSeconds() + "";
                message[8] = "unopen";
                addChatMessage(message);
            }

            legionWelcomeSent = true;
        }

    }

    public static int getMode() {
        return pendingMode;
    }

    public static boolean isBannedFlag() {
        return bannedFlag;
    }

    /**
     * Banned from either the game or the social features.
     */
    public static boolean isBannedAny() {
        return isBannedSlot(0) || isBannedSlot(1);
    }

    /**
     * Runs one frame of layout 56, where back acts as confirming item 5. Item 3 saves and logs out
     * if online services are enabled, then quits. Item 5 opens a URL with a language code
     * appended.
     */
    public static void handleOnlineRedirect() {
        GameEngine.updateLayout(56);
        selectedOption = GameEngine.getSelectedItem(56, 3, 5);
        boolean confirmed = GameEngine.isPointerPressed();
        if (GameEngine.isBackPressed()) {
            selectedOption = 5;
            confirmed = true;
        }

        if (selectedOption != -1 && confirmed) {
            if (selectedOption == 3) {
                if (GameEngine.isOnlineEnabled()) {
                    logoutSave();
                }

                GLLib.quit();
            } else if (selectedOption == 5) {
                String baseUrl = GLLib.formatUrl(android.support.v4.a.d.o(), true, 0, 1);
                String url = baseUrl + "&lg=";
                int languageIndex = GloftTCMF.mainScreen.getLanguageIndex();
                String country = System.getProperty("microedition.locale.country");
                // A country setting of "Brasil", "BR" or "br" forces the code "br"; any other
                // country uses the main screen's language code.
                if (country.compareTo("Brasil") != 0 && country.compareTo("BR") != 0 && country.compareTo("br") != 0) {
                    url = url + GloftTCMF.mainScreen.getLanguageCode(languageIndex);
                } else {
                    url = url + "br";
                }

                GLLib.openUrl(url);
            }
        }

    }

    /**
     * Draws the buttons of layout 56 with the current selection highlighted.
     */
    public static void drawOnlineButton() {
        GameEngine.drawMenuButtons(GameEngine.graphics, 56, 0, 6, selectedOption, true);
    }

    public static String getEncodedUserName() {
        return encode(GameEngine.userDisplayName);
    }

    /**
     * setState(20) logs in first if needed. Then it joins groupId, sending the current influence
     * as score, myLevel, a fixed sort of "desc" and the encoded display name.
     */
    public static void joinGroup(String groupId, int myLevel) {
        setState(20);

        try {
            GroupRequests groupRequests = getOsirisService();
            String credentialType = Profile.getCredentialType();
            String credentialName = Profile.getCredentialName();
            String score = GameEngine.influence + "";
            String displayName = encode(GameEngine.userDisplayName);
            String levelText = myLevel + "";
            QueryString header = new QueryString();
            QueryString params = new QueryString();
            header.put("__module", "tcq");
            header.put("__controller", "osiris");
            header.put("__action", "joinGroup");
            if (GroupRequests.hasEmptyValue(new String[]{credentialType, credentialName, groupId, score, levelText})) {
                throw new Exception("credentialType, credentialName, groupId, entryScore, myLevel mustn't be null.");
            }

            params.put("credential_type", credentialType);
            params.put("credential_name", credentialName);
            params.put("group_id", groupId);
            params.put("score", score);
            params.put("level", levelText);
            params.put("sort", "desc");
            if (displayName != null) {
                params.put("display_name", displayName);
            }

            String accessToken;
            try {
                accessToken = groupRequests.connection.fallbackUrl;
            } catch (Exception e) {
                throw e;
            }

            params.put("access_token", accessToken);
            GamePortalRequest request = new GamePortalRequest(2, "/index.php", null, GamePortalManager.osirisJoinGroupTag, header, params);
            groupRequests.connection.submit(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Appends the key with flag 1 (unread); key + 1 concatenates the digit to the string.
     */
    public static void addMessageEntry(String key, int unused) {
        messageList = messageList + key + 1;
        saveMessageList();
    }

    /**
     * Asks for account info on the account behind credential, splitting it into type and name, and
     * uses a new GamePortalClient instead of the shared services. Empty credentials on either side
     * abort with only a log line. include_fields is sent only when non-empty.
     */
    public static void requestAccountInfo(String credential, String tag, String includeFields) {
        String targetType = getCredentialType(credential);
        String targetName = getCredentialName(credential);

        try {
            // Compared by reference, so only a tag that is the same string object as this literal
            // drops the field list.
            if (tag == "GET_OTHER") {
                includeFields = null;
            }

            GamePortalClient client = new GamePortalClient(GameEngine.onlineServices);
            String credentialType = Profile.getCredentialType();
            String credentialName = Profile.getCredentialName();
            QueryString header = new QueryString();
            QueryString params = new QueryString();
            header.put("__module", "tcq");
            header.put("__controller", "janus");
            header.put("__action", "getAccountInfo");
            boolean missing = false;
            String[] required = new String[]{credentialType, credentialName, targetType, targetName};

            for (int index = 0; index < 4; ++index) {
                if (GamePortalClient.isNullOrEmpty(required[index])) {
                    missing = true;
                    break;
                }
            }

            if (missing) {
                throw new Exception("credentialType, credentialName, targetCredentialType, targetCredentialName mustn't be null.");
            }

            params.put("credential_type", credentialType);
            params.put("credential_name", credentialName);
            params.put("target_credential_type", targetType);
            params.put("target_credential_name", targetName);
            if (!GamePortalClient.isNullOrEmpty(includeFields)) {
                params.put("include_fields", includeFields);
            }

            String accessToken;
            try {
                accessToken = client.portal.fallbackUrl;
            } catch (Exception e) {
                throw e;
            }

            params.put("access_token", accessToken);
            GamePortalRequest request = new GamePortalRequest(2, "/index.php", tag, GamePortalManager.osirisRejectRequestTag, header, params);
            client.portal.submit(request);
        } catch (Exception e) {
            GLLib.debugPrint("Error get account info " + e.toString());
        }

    }

    /**
     * Keeps the text up to the end of the key, writes 0 in place of the next character, and keeps
     * the rest: "ab1cd1" with key "ab" becomes "ab0cd1". The list is saved even when the key is
     * absent.
     */
    public static void markMessageRead(String key, int unused) {
        int position = messageList.indexOf(key);
        if (position != -1) {
            String head = messageList.substring(0, key.length() + position);
            String tail = messageList.substring(position + key.length() + 1, messageList.length());
            messageList = head + 0 + tail;
        }

        saveMessageList();
    }

    /**
     * Asks which group the given credential belongs to. handleResponseError resends this lookup on
     * a 504 and shows the legion welcome for a failure tagged GET_GROUP_LOADING.
     */
    public static void showMyGroup(String credentialType, String credentialName, String tag) {
        try {
            GroupRequests groupRequests = getOsirisService();
            QueryString header = new QueryString();
            QueryString params = new QueryString();
            header.put("__module", "tcq");
            header.put("__controller", "osiris");
            header.put("__action", "showMyGroup");
            if (GroupRequests.hasEmptyValue(new String[]{credentialType, credentialName})) {
                throw new Exception("credentialType, credentialName mustn't be null.");
            }

            params.put("credential_type", credentialType);
            params.put("credential_name", credentialName);

            String accessToken;
            try {
                accessToken = groupRequests.connection.fallbackUrl;
            } catch (Exception e) {
                throw e;
            }

            params.put("access_token", accessToken);
            GamePortalRequest request = new GamePortalRequest(2, "/index.php", tag, GamePortalManager.osirisShowMyGroupTag, header, params);
            groupRequests.connection.submit(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * setState(12) logs in first if needed, then one message from the user's credential goes to
     * all the recipients listed.
     */
    public static void sendMessageToUsers(String recipients, String body, String tag) {
        setState(12);
        Profile.sendMessageToUsers(recipients, Profile.buildMessage(Profile.getUserCredential(), body), null, "0", null, tag);
    }

    /**
     * Same as sendMessageToUsers, but for a single recipient.
     */
    public static void sendMessage(String recipient, String body, String tag) {
        setState(12);
        Profile.sendMessage(recipient, Profile.buildMessage(Profile.getUserCredential(), body), null, tag);
    }

    /**
     * Any value other than -1, 0 or 1 first calls login, so every request method that sets a state
     * logs in when needed. States 2, 4, 8 and 10 also start a request: five entries tagged
     * TAG_GET_ME, one entry tagged TAG_GET_ME_FRIEND, a post of the player's influence and level,
     * and the group's entries. The new value is stored last.
     */
    public static void setState(int newState) {
        if (newState != 1 && newState != 0 && newState != -1) {
            login(false);
        }

        switch (newState) {
            case 2:
                Profile.getLeaderboard("Total_Conquest_J2ME", "0", "5", true, null, "desc", "TAG_GET_ME");
                GameEngine.setLoading(true);
                GameEngine.showDialog(229, false);
                break;
            case 4:
                GameEngine.setLoading(true);
                GameEngine.showDialog(229, false);
                Profile.getLeaderboard("Total_Conquest_J2ME", "0", "1", true, null, "desc", "TAG_GET_ME_FRIEND");
                break;
            case 8: {
                GameEngine.setLoading(true);
                GameEngine.showDialog(229, false);
                String[] customAttrs = new String[]{"level", GameEngine.playerLevel + ""};
                postLeaderboardEntry(Profile.getCredentialType(), Profile.getCredentialName(), "desc", GameEngine.influence + "", encode(GameEngine.userDisplayName), customAttrs, "UPDATE_LEADERBOARD");
                break;
            }
            case 10:
                GameEngine.setLoading(true);
                GameEngine.showDialog(229, false);
                retrieveLeaderboardEntry(Profile.getCredentialType(), Profile.getCredentialName(), GameEngine.groupId, "desc", "0", "100", "TAG_GET_ALL");
                break;
            default:
                break;
        }

        state = newState;
    }

    /**
     * Loads another player's profile, splitting the "type:name" credential. Failures are only
     * logged.
     */
    public static void requestOtherProfile(String credential, String tag) {
        String credentialType = getCredentialType(credential);
        String credentialName = getCredentialName(credential);

        try {
            GameEngine.onlineServices.getProfileClient().getProfile(PlayerProfile.PROFILE_KEY, tag, GamePortalManager.profileGetTag, credentialType, credentialName);
        } catch (Exception e) {
            GLLib.debugPrint("error: " + e.toString());
        }

    }

    /**
     * Requests a stored fight result by name for the given credential. Unlike the other requests,
     * module, controller and action go into the same parameter set as the credentials, and request
     * type 1 is used with an empty tag.
     */
    public static void requestFightResult(String credential, String name) {
        String credentialType = getCredentialType(credential);
        String credentialName = getCredentialName(credential);
        ProfileRequests profileRequests = GameEngine.onlineServices.getProfileClient();

        try {
            QueryString params = new QueryString();

            String accessToken;
            try {
                accessToken = profileRequests.connection.fallbackUrl;
            } catch (Exception e) {
                throw e;
            }

            params.put("__module", "tcq");
            params.put("__controller", "pvp");
            params.put("__action", "getFightResult");
            params.put("credential_type", credentialType);
            params.put("credential_name", credentialName);
            params.put("access_token", accessToken);
            params.put("name", name);
            GamePortalRequest request = new GamePortalRequest(1, "/index.php", "", GamePortalManager.pvpGetResultTag, params);
            profileRequests.connection.submit(request);
        } catch (Exception e) {
            GLLib.debugPrint("error get pvp replay " + e.toString());
        }

    }

    /**
     * Stages a finished fight for savePvpResults using the opponent loaded by loadPvpInfo, so
     * playerCredential must be set. It also applies the player's own influence change right away.
     */
    public static void preparePvpResult(int lootCoins, int lootFood, int result) {
        targetCredentialType = getCredentialType(playerCredential);
        targetCredentialName = getCredentialName(playerCredential);
        pvpCoins = lootCoins;
        pvpFood = lootFood;
        replayData = GLLib.encodeBytes(replayBuffer);
        pvpPlayerName = playerName;
        pvpPlayerLevel = level + "";
        long shieldLength = 0L;
        // Shield length depends on the player's level: 10 to 25 gives 28800 s (8 h), 26 to 75
        // gives 43200 s (12 h), 76 to 100 gives 57600 s (16 h), and any other level gives 0.
        if (GameEngine.playerLevel <= 25 && GameEngine.playerLevel >= 10) {
            shieldLength = 28800L;
        } else if (GameEngine.playerLevel >= 26 && GameEngine.playerLevel <= 75) {
            shieldLength = 43200L;
        } else if (GameEngine.playerLevel >= 76 && GameEngine.playerLevel <= 100) {
            shieldLength = 57600L;
        }

        // Offsets from the opponent's stored shield: with shieldEnd 1000, a current time of 2000
        // and length 28800, shieldEndDelta is 28800 + 2000 - 1000 = 29800.
        shieldStartDelta = GameEngine.currentTimeSeconds() - shieldStart;
        shieldEndDelta = shieldLength + GameEngine.currentTimeSeconds() - shieldEnd;
        if (result > 0) {
            GameEngine.lastInfluenceChange = 4;
            GameEngine.addInfluence(4);
            // A win removes up to 5 influence from the opponent without going below 0: pvpInCount
            // 3 gives -3 and 0, while 20 gives -5 and 15. A loss gives the opponent 4.
            if (pvpInCount - 5 < 0) {
                pvpInTotal = -pvpInCount;
                pvpInTarget = 0;
            } else {
                pvpInTotal = -5;
                pvpInTarget = pvpInCount - 5;
            }
        } else {
            GameEngine.lastInfluenceChange = -5;
            GameEngine.addInfluence(-5);
            pvpInTotal = 4;
            pvpInTarget = pvpInCount + 4;
        }

        pvpResult = result;
    }

    /**
     * setState(20) logs in first if needed, then fetches the group with the caller's tag.
     */
    public static void showGroupForum(String groupId, String tag) {
        setState(20);
        Profile.getGroup(groupId, tag);
    }

    /**
     * setState(20) logs in first if needed. Then it asks the server to remove the kicked
     * credential, sending the signed-in credential alongside it. Empty values abort before
     * anything is sent.
     */
    public static void kickMember(String kickedCredentialType, String kickedCredentialName) {
        setState(20);

        try {
            GroupRequests groupRequests = getOsirisService();
            String credentialType = Profile.getCredentialType();
            String credentialName = Profile.getCredentialName();
            QueryString header = new QueryString();
            QueryString params = new QueryString();
            header.put("__module", "tcq");
            header.put("__controller", "osiris");
            header.put("__action", "kickMember");
            if (GroupRequests.hasEmptyValue(new String[]{credentialType, credentialName, kickedCredentialType, kickedCredentialName})) {
                throw new Exception("credentialType, credentialName, kickedCredentialType, kickedCredentialName mustn't be null.");
            }

            params.put("credential_type", credentialType);
            params.put("credential_name", credentialName);
            params.put("kicked_credential_type", kickedCredentialType);
            params.put("kicked_credential_name", kickedCredentialName);

            String accessToken;
            try {
                accessToken = groupRequests.connection.fallbackUrl;
            } catch (Exception e) {
                throw e;
            }

            params.put("access_token", accessToken);
            params.put("sort", "desc");
            GamePortalRequest request = new GamePortalRequest(2, "/index.php", null, GamePortalManager.osirisKickMemberTag, header, params);
            groupRequests.connection.submit(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
