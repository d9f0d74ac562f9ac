package server;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the SDK server's account deletion, identity check and pass info paths. It keeps
 * the accounts that applied for deletion (user id to apply and delete dates) until they revoke;
 * the login paths ask {@link #pendingDeletion(String)} to answer such an account with code 4084.
 */
final class DeletionRoutes {

    /** Days between the deletion request and the deletion (the client parameters' default). */
    static final int BUFFER_DAYS = 15;

    private static final Map<String, String[]> PENDING = new ConcurrentHashMap<>();

    private DeletionRoutes() {
    }

    static void register() {
        SdkServer.sdkRoute("/v2/game/user/delete_apply.do", request -> {
            String userId = request.param("userId");
            if (userId.isEmpty() || request.param("ghwToken").isEmpty()) {
                return SdkServer.answer(4014, "token invalid");
            }
            long now = System.currentTimeMillis();
            String[] dates = PENDING.computeIfAbsent(userId, id -> new String[]{
                    date(now), date(now + TimeUnit.DAYS.toMillis(BUFFER_DAYS))});
            return SdkServer.answer(200, "success").put("apply_date", dates[0]).put("delete_date", dates[1]);
        });
        SdkServer.sdkRoute("/v1/game/user/delete_revocation.do", request ->
                PENDING.remove(request.param("userId")) == null
                        ? SdkServer.answer(400, "account is not pending deletion")
                        : SdkServer.answer(200, "success"));
        SdkServer.sdkRoute("/v1/game/user/identity_check.do", request -> {
            if (request.param("userId").isEmpty() || request.param("ghwToken").isEmpty()) {
                return SdkServer.answer(4014, "token invalid");
            }
            boolean valid = !request.param("realName").trim().isEmpty()
                    && request.param("idCard").matches("\\d{17}[\\dXx]");
            return valid ? SdkServer.answer(200, "success") : SdkServer.answer(400, "identity check failed");
        });
        // No pass is sold through this server, so every logged-in user is a non-member.
        SdkServer.sdkRoute("/v1/game/user/pass_info.do", request ->
                request.param("userId").isEmpty() || request.param("ghwToken").isEmpty()
                        ? SdkServer.answer(4014, "token invalid")
                        : SdkServer.answer(200, "success").put("passPlatform", "").put("passStatus", 0)
                        .put("subscribeStatus", 0).put("passExpireTimestamp", 0).put("passExpireDays", 0));
    }

    /**
     * The login answer for an account pending deletion (code 4084 with its delete date), or null
     * when the account is not pending deletion.
     */
    public static JSONObject pendingDeletion(String userId) throws Exception {
        String[] dates = userId == null ? null : PENDING.get(userId);
        if (dates == null) {
            return null;
        }
        return SdkServer.answer(4084, "account pending deletion").put("apply_delete_status", 1)
                .put("delete_date", dates[1]).put("userId", userId);
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }
}
