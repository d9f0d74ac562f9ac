package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Map;

/**
 * The accounts routes of the SDK's server stand-in (see {@link SdkServer}): the platform accounts
 * bound to a user (list, bind, unbind), the users of platform accounts, a new guest account, and
 * the real-name verification. The users, tokens and bound platform accounts are the login
 * routes' ({@link LoginRoutes}).
 */
final class AccountsRoutes {

    /** The ID card's check digit: the weights of its first 17 digits, and the digit for each sum mod 11. */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_DIGITS = "10X98765432";

    private AccountsRoutes() {
    }

    static void register() {
        SdkServer.sdkRoute("/v4/bind_list.do", AccountsRoutes::bindList);
        SdkServer.sdkRoute("/v4/binding.do", AccountsRoutes::binding);
        SdkServer.sdkRoute("/v3/disbind.do", AccountsRoutes::disbind);
        SdkServer.sdkRoute("/v2/user_list.do", AccountsRoutes::userList);
        SdkServer.sdkRoute("/v2/new_account.do", AccountsRoutes::newAccount);
        SdkServer.sdkRoute("/v3/real_name_authentication.do", AccountsRoutes::realNameAuthentication);
    }

    /** The platform accounts bound to the signed-in user (the guest one is the device's client id). */
    private static JSONObject bindList(SdkServer.Request request) throws Exception {
        synchronized (LoginRoutes.class) {
            LoginRoutes.Account account = LoginRoutes.signedIn(request);
            if (account == null) {
                return SdkServer.answer(4014, "Token expired");
            }
            JSONArray data = new JSONArray();
            for (Map.Entry<String, String> platform : account.platforms.entrySet()) {
                boolean wa = "WINGA".equals(platform.getKey());
                data.put(new JSONObject().put("platform", platform.getKey()).put("puserId", platform.getValue())
                        .put("mobile", wa ? account.mobile : "").put("email", wa ? account.email : ""));
            }
            return SdkServer.answer(200, "success").put("data", data);
        }
    }

    /**
     * Binds the platform account that the user just signed in with: refused when the platform
     * login gave no token (4015), when the account is bound to this user already (4048) or to
     * another one (4017), or when the user has another account of that platform (4018).
     */
    private static JSONObject binding(SdkServer.Request request) throws Exception {
        synchronized (LoginRoutes.class) {
            LoginRoutes.Account account = LoginRoutes.account(request.param("userId"));
            String platform = request.param("platform");
            String platformUserId = request.param("puserId");
            if (account == null) {
                return SdkServer.answer(400, "No such account");
            }
            if (platform.isEmpty() || platformUserId.isEmpty() || request.param("accessToken").isEmpty()) {
                return SdkServer.answer(4015, "The platform login gave no account");
            }
            LoginRoutes.Account owner = LoginRoutes.accountOf(platform, platformUserId);
            if (owner == account) {
                return SdkServer.answer(4048, "This " + platform + " account is bound to this account already");
            }
            if (owner != null) {
                return SdkServer.answer(4017, "This " + platform + " account is bound to another account");
            }
            if (account.platforms.containsKey(platform)) {
                return SdkServer.answer(4018, "Another " + platform + " account is bound to this account");
            }
            LoginRoutes.bind(account, platform, platformUserId);
            return SdkServer.answer(200, "Binding account success").put("puserId", platformUserId);
        }
    }

    /** Unbinds a platform account from the signed-in user, unless it is not bound or is the user's last one (4049). */
    private static JSONObject disbind(SdkServer.Request request) throws Exception {
        synchronized (LoginRoutes.class) {
            LoginRoutes.Account account = LoginRoutes.signedIn(request);
            if (account == null) {
                return SdkServer.answer(4014, "Token expired");
            }
            String platform = request.param("platform");
            if (!request.param("pUserId").equals(account.platforms.get(platform))) {
                return SdkServer.answer(4049, "This " + platform + " account is not bound to this account");
            }
            if (account.platforms.size() < 2) {
                return SdkServer.answer(4049, "The last account cannot be unbound");
            }
            account.platforms.remove(platform);
            return SdkServer.answer(200, "Unbind account success");
        }
    }

    /** The users of the given platform accounts (comma-separated), for those that have one. */
    private static JSONObject userList(SdkServer.Request request) throws Exception {
        synchronized (LoginRoutes.class) {
            JSONArray data = new JSONArray();
            for (String platformUserId : request.param("puserIds").split(",")) {
                LoginRoutes.Account owner = LoginRoutes.accountOf(request.param("platform"), platformUserId);
                if (owner != null) {
                    data.put(new JSONObject().put("puserId", platformUserId).put("userId", owner.userId));
                }
            }
            return SdkServer.answer(200, "success").put("data", data);
        }
    }

    /** A new guest account that takes over this device's guest login, logged in. */
    private static JSONObject newAccount(SdkServer.Request request) throws Exception {
        synchronized (LoginRoutes.class) {
            if (!request.param("userId").isEmpty() && LoginRoutes.signedIn(request) == null) {
                return SdkServer.answer(4014, "Token expired");
            }
            String clientId = request.param("clientId");
            LoginRoutes.Account account = LoginRoutes.newAccount("GUEST", clientId);
            return LoginRoutes.loginAnswer(request, account, "GUEST", clientId, true);
        }
    }

    /**
     * Verifies the real name of the user that the token signs in: a name and an 18-digit ID card
     * number whose birth date and check digit are right. The answer gives the status (1), the age,
     * and whether the anti-addiction rules apply (under 18).
     */
    private static JSONObject realNameAuthentication(SdkServer.Request request) throws Exception {
        synchronized (LoginRoutes.class) {
            LoginRoutes.Account account = LoginRoutes.accountOfToken(request.param("ghwToken"));
            if (account == null) {
                return SdkServer.answer(4014, "Token expired");
            }
            Integer age = request.param("realName").trim().isEmpty() ? null : age(request.param("idCard"));
            if (age == null) {
                return SdkServer.answer(400, "The name and ID card number do not match");
            }
            return SdkServer.answer(200, "Real-name verification success")
                    .put("userRealNameStatus", 1).put("age", age).put("gameAddiction", age < 18 ? 1 : 0);
        }
    }

    /** The age of the ID card's holder today, or null when the number is not a valid ID card number. */
    static Integer age(String idCard) {
        if (!idCard.matches("\\d{17}[\\dXx]")) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        if (ID_CHECK_DIGITS.charAt(sum % 11) != Character.toUpperCase(idCard.charAt(17))) {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            LocalDate today = LocalDate.now();
            return birth.isAfter(today) ? null : Period.between(birth, today).getYears();
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}
