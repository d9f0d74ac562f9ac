package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The login routes of the SDK's server stand-in (login ways, platform and guest init, sign-in and
 * sign-up, verification codes, password update, token refresh, WA account binding), and the
 * accounts they keep: users, their tokens, credentials and bound platform accounts. Other areas'
 * routes read and change the accounts through the public static methods.
 */
public final class LoginRoutes {

    /** A WA user: its id, its tokens, its mobile/e-mail credentials and the platform accounts bound to it. */
    public static final class Account {
        public final String userId;
        /** The token of the latest login; the routes that need a signed-in user check it. */
        public String token;
        /** Every token given to this user: a former one can still be refreshed. */
        final Set<String> issuedTokens = new LinkedHashSet<>();
        public String mobile = "";
        public String email = "";
        /** MD5 hex of the password, as the SDK sends it; "" when the account has none. */
        public String password = "";
        /** Bound platform accounts: platform -> platform user id (GUEST -> the device's client id). */
        public final Map<String, String> platforms = new LinkedHashMap<>();
        /** A banned account is refused at login (4080). */
        public boolean banned;
        /** Set while a deletion is pending: logins are answered 4084 until it is revoked. */
        public String deleteApplyDate = "";
        public String deleteDate = "";

        Account(String userId) {
            this.userId = userId;
        }
    }

    /** The login ways the server offers, in its order. */
    private static final String[] LOGIN_WAYS = {"GUEST", "GOOGLE", "FACEBOOK", "WINGA"};

    private static final Map<String, Account> USERS = new LinkedHashMap<>();
    /** Mobile number or e-mail -> the verification code last sent to it. */
    private static final Map<String, String> CODES = new HashMap<>();
    /** The verification code sent last, to whichever mobile number or e-mail. */
    private static String sLastCode;
    /** Client id -> the user who last logged in on that device. */
    private static final Map<String, String> LAST_USER_OF_CLIENT = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static int sNextUserId = 100001;

    private LoginRoutes() {
    }

    static void register() {
        SdkServer.sdkRoute("/v8/login_way.do", LoginRoutes::loginWays);
        SdkServer.sdkRoute("/v25/init.do", LoginRoutes::init);
        SdkServer.sdkRoute("/v6/fast_sign_in.do", LoginRoutes::fastSignIn);
        SdkServer.sdkRoute("/v9/sign_in.do", LoginRoutes::signIn);
        SdkServer.sdkRoute("/v6/sign_up.do", LoginRoutes::signUp);
        SdkServer.sdkRoute("/v4/send_validate_code.do", LoginRoutes::sendCode);
        SdkServer.sdkRoute("/v4/validate_code.do", LoginRoutes::checkCode);
        SdkServer.sdkRoute("/v7/update_pwd.do", LoginRoutes::updatePassword);
        SdkServer.sdkRoute("/v4/refresh_token.do", LoginRoutes::refreshToken);
        SdkServer.sdkRoute("/v8/bind_wa_account.do", LoginRoutes::bindWaAccount);
    }

    // ---- the accounts, for this area's routes and the others' ----

    public static synchronized Account account(String userId) {
        return USERS.get(userId);
    }

    /** The user that the request's userId and ghwToken sign in, or null when the token is not its latest. */
    public static synchronized Account signedIn(SdkServer.Request request) {
        Account account = USERS.get(request.param("userId"));
        return account != null && account.token != null && account.token.equals(request.param("ghwToken")) ? account : null;
    }

    /** The user whose latest token this is, or null (for the paths that send no userId). */
    public static synchronized Account accountOfToken(String token) {
        for (Account account : USERS.values()) {
            if (account.token != null && account.token.equals(token)) {
                return account;
            }
        }
        return null;
    }

    /** The user that a platform account is bound to, or null. */
    public static synchronized Account accountOf(String platform, String platformUserId) {
        for (Account account : USERS.values()) {
            if (platformUserId.equals(account.platforms.get(platform))) {
                return account;
            }
        }
        return null;
    }

    /** Binds a platform account to the user, taking it from the user it was bound to before. */
    public static synchronized void bind(Account account, String platform, String platformUserId) {
        Account owner = accountOf(platform, platformUserId);
        if (owner != null) {
            owner.platforms.remove(platform);
        }
        account.platforms.put(platform, platformUserId);
    }

    /** A new user, bound to the platform account when one is given (WINGA: the user itself). */
    public static synchronized Account newAccount(String platform, String platformUserId) {
        Account account = new Account(String.valueOf(sNextUserId++));
        USERS.put(account.userId, account);
        if ("WINGA".equals(platform)) {
            platformUserId = account.userId;
        }
        if (platformUserId != null) {
            bind(account, platform, platformUserId);
        }
        return account;
    }

    /**
     * Logs the user in on the request's device: a new token, and the login fields the SDK reads
     * (userId, token, puserId, isFirstLogin, isBindAccount, isBindMobile, email, userName).
     */
    public static synchronized JSONObject loginAnswer(SdkServer.Request request, Account account, String platform,
                                                      String platformUserId, boolean firstLogin) throws Exception {
        account.token = newToken();
        account.issuedTokens.add(account.token);
        LAST_USER_OF_CLIENT.put(request.param("clientId"), account.userId);
        boolean bound = false;
        for (String boundPlatform : account.platforms.keySet()) {
            bound |= !"GUEST".equals(boundPlatform);
        }
        return SdkServer.answer(200, "Login success")
                .put("userId", account.userId)
                .put("token", account.token)
                .put("puserId", platformUserId)
                .put("isFirstLogin", firstLogin ? 1 : 0)
                .put("isBindAccount", bound ? 1 : 0)
                .put("isBindMobile", account.mobile.isEmpty() ? 0 : 1)
                .put("email", account.email)
                .put("userName", "WINGA".equals(platform) ? (account.email.isEmpty() ? account.mobile : account.email) : "");
    }

    /** The verification code last sent to a mobile number or e-mail (what its owner reads), or null. */
    public static synchronized String sentCode(String mobileOrEmail) {
        return CODES.get(mobileOrEmail);
    }

    /** The verification code sent last (what the player last read in an SMS or mail), or null. */
    public static synchronized String lastSentCode() {
        return sLastCode;
    }

    // ---- the routes ----

    private static JSONObject loginWays(SdkServer.Request request) throws Exception {
        JSONArray data = new JSONArray();
        for (String platform : LOGIN_WAYS) {
            data.put(new JSONObject()
                    .put("platform", platform)
                    .put("logoUrl", "http://localhost:" + SdkServer.PORT + "/logo/" + platform.toLowerCase() + ".png")
                    .put("loginUrl", "")
                    .put("isOfficialWebPackage", "0"));
        }
        return SdkServer.answer(200, "success").put("size", data.length()).put("data", data);
    }

    /** Guest and platform login: the device's guest account, or the user bound to the platform account (a new one at first). */
    private static synchronized JSONObject init(SdkServer.Request request) throws Exception {
        String platform = request.param("platform");
        String platformUserId = "GUEST".equals(platform) ? request.param("clientId") : request.param("puserId");
        if (platform.isEmpty() || platformUserId.isEmpty()
                || (!"GUEST".equals(platform) && request.param("accessToken").isEmpty())) {
            return SdkServer.answer(400, "Missing platform account");
        }
        Account account = accountOf(platform, platformUserId);
        boolean first = account == null;
        if (first) {
            account = newAccount(platform, platformUserId);
        }
        JSONObject refused = refused(account);
        return refused != null ? refused : loginAnswer(request, account, platform, platformUserId, first);
    }

    /** Signs in again with the token of the last WINGA login. */
    private static synchronized JSONObject fastSignIn(SdkServer.Request request) throws Exception {
        Account account = accountOfToken(request.param("ghwToken"));
        if (account == null) {
            return SdkServer.answer(4014, "Token expired, please log in again");
        }
        JSONObject refused = refused(account);
        return refused != null ? refused : loginAnswer(request, account, "WINGA", account.userId, false);
    }

    /** Mobile or e-mail with a verification code (a new account at first), or with the password. */
    private static synchronized JSONObject signIn(SdkServer.Request request) throws Exception {
        String userName = request.param("userName");
        String code = request.param("validateCode");
        Account account = accountByName(userName);
        boolean first = false;
        if (!code.isEmpty()) {
            if (!useCode(userName, code)) {
                return SdkServer.answer(4033, "Incorrect verification code");
            }
            if (account == null) {
                first = true;
                account = newAccount("WINGA", null);
                if (userName.contains("@")) {
                    account.email = userName;
                } else {
                    account.mobile = userName;
                }
            }
        } else if (account == null || account.password.isEmpty() || !account.password.equals(request.param("password"))) {
            return SdkServer.answer(4036, "Incorrect account or password");
        }
        JSONObject refused = refused(account);
        return refused != null ? refused : loginAnswer(request, account, "WINGA", account.userId, first);
    }

    private static synchronized JSONObject signUp(SdkServer.Request request) throws Exception {
        String email = request.param("email");
        if (accountByName(email) != null) {
            return SdkServer.answer(4054, "E-mail already in use");
        }
        if (!useCode(email, request.param("validateCode"))) {
            return SdkServer.answer(4033, "Incorrect verification code");
        }
        Account account = newAccount("WINGA", null);
        account.email = email;
        account.password = request.param("password");
        return loginAnswer(request, account, "WINGA", account.userId, true);
    }

    /**
     * Sends a code to a mobile number or e-mail (printed, as the stand-in's SMS and mail). sendType
     * 1 (sign-up) and 5 (bind) need an e-mail not in use yet, 3 (password reset) one in use.
     */
    private static synchronized JSONObject sendCode(SdkServer.Request request) throws Exception {
        boolean isMobile = !request.param("mobile").isEmpty();
        String target = isMobile ? request.param("mobile") : request.param("email");
        if (isMobile ? !target.matches("\\d{5,20}") : !target.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return SdkServer.answer(4032, "Invalid mobile number or e-mail");
        }
        String sendType = request.param("sendType");
        boolean inUse = accountByName(target) != null;
        if (inUse && ("1".equals(sendType) || "5".equals(sendType))) {
            return SdkServer.answer(isMobile ? 4031 : 4054, "Already in use");
        }
        if (!inUse && "3".equals(sendType)) {
            return SdkServer.answer(4037, "No account uses " + target);
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        CODES.put(target, code);
        sLastCode = code;
        System.out.println("[SdkServer] verification code for " + target + ": " + code);
        return SdkServer.answer(200, "Verification code sent");
    }

    /** Checks a code without using it up (the password reset checks it before the new password). */
    private static synchronized JSONObject checkCode(SdkServer.Request request) throws Exception {
        String target = request.param("mobile").isEmpty() ? request.param("email") : request.param("mobile");
        String code = CODES.get(target);
        return code != null && code.equals(request.param("validateCode"))
                ? SdkServer.answer(200, "Verification code is right")
                : SdkServer.answer(4033, "Incorrect verification code");
    }

    /**
     * optType 3: a new password for the account of the mobile number or e-mail that got the code.
     * optType 5: an e-mail and password for the user last logged in on this device.
     */
    private static synchronized JSONObject updatePassword(SdkServer.Request request) throws Exception {
        String optType = request.param("optType");
        String target = !request.param("email").isEmpty() ? request.param("email")
                : !request.param("mobile").isEmpty() ? request.param("mobile") : request.param("userName");
        if ("5".equals(optType) && accountByName(target) != null) {
            return SdkServer.answer(4054, "E-mail already in use");
        }
        Account account = "3".equals(optType) ? accountByName(target)
                : "5".equals(optType) ? USERS.get(LAST_USER_OF_CLIENT.get(request.param("clientId"))) : null;
        if (account == null) {
            return SdkServer.answer(4037, "No such account");
        }
        if (!useCode(target, request.param("validateCode"))) {
            return SdkServer.answer(4033, "Incorrect verification code");
        }
        if ("5".equals(optType)) {
            account.email = target;
            account.platforms.put("WINGA", account.userId);
        }
        account.password = request.param("password");
        return SdkServer.answer(200, "Password updated");
    }

    /** A new token for a user, given one of its former tokens. */
    private static synchronized JSONObject refreshToken(SdkServer.Request request) throws Exception {
        Account account = USERS.get(request.param("userId"));
        if (account == null || !account.issuedTokens.contains(request.param("ghwToken"))) {
            return SdkServer.answer(4010, "Invalid token");
        }
        account.token = newToken();
        account.issuedTokens.add(account.token);
        return SdkServer.answer(200, "Token refreshed").put("ghwToken", account.token);
    }

    /** Gives the user a mobile number or e-mail (with the code sent to it) and a password: a WINGA account. */
    private static synchronized JSONObject bindWaAccount(SdkServer.Request request) throws Exception {
        Account account = USERS.get(request.param("userId"));
        if (account == null) {
            return SdkServer.answer(4037, "No such account");
        }
        if (!request.param("ghwToken").isEmpty() && !request.param("ghwToken").equals(account.token)) {
            return SdkServer.answer(4014, "Token expired");
        }
        boolean isMobile = !request.param("mobile").isEmpty();
        String target = isMobile ? request.param("mobile") : request.param("email");
        Account holder = accountByName(target);
        if (holder != null && holder != account) {
            return SdkServer.answer(isMobile ? 4031 : 4054, "Already in use");
        }
        if (!useCode(target, request.param("validateCode"))) {
            return SdkServer.answer(4033, "Incorrect verification code");
        }
        if (isMobile) {
            account.mobile = target;
        } else {
            account.email = target;
        }
        account.password = request.param("password");
        account.platforms.put("WINGA", account.userId);
        return loginAnswer(request, account, "WINGA", account.userId, false);
    }

    // ---- helpers ----

    /** 4080 for a banned user, 4084 (with the dates) for one whose deletion is pending, else null. */
    private static JSONObject refused(Account account) throws Exception {
        if (account.banned) {
            return SdkServer.answer(4080, "This account is banned");
        }
        if (!account.deleteDate.isEmpty()) {
            return SdkServer.answer(4084, "This account is being deleted")
                    .put("apply_delete_status", 1)
                    .put("apply_date", account.deleteApplyDate)
                    .put("delete_date", account.deleteDate)
                    .put("userId", account.userId);
        }
        return null;
    }

    private static Account accountByName(String mobileOrEmail) {
        for (Account account : USERS.values()) {
            if (!mobileOrEmail.isEmpty() && (mobileOrEmail.equals(account.mobile) || mobileOrEmail.equals(account.email))) {
                return account;
            }
        }
        return null;
    }

    /** True when the code is the one sent to the target; a right code is used up. */
    private static boolean useCode(String target, String code) {
        if (!code.isEmpty() && code.equals(CODES.get(target))) {
            CODES.remove(target);
            return true;
        }
        return false;
    }

    private static String newToken() {
        return String.format("%032x", new BigInteger(128, RANDOM));
    }
}
