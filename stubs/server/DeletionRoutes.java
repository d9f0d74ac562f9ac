package server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the SDK server's account deletion, identity check and pass info paths. A deletion
 * request marks the signed-in account of {@link LoginRoutes} as pending deletion (its logins are
 * then answered 4084) until a revocation clears the mark.
 */
final class DeletionRoutes {

    /** Days between the deletion request and the deletion (the client parameters' default). */
    static final int BUFFER_DAYS = 15;

    private DeletionRoutes() {
    }

    static void register() {
        SdkServer.sdkRoute("/v2/game/user/delete_apply.do", request -> {
            LoginRoutes.Account account = LoginRoutes.signedIn(request);
            if (account == null) {
                return SdkServer.answer(4014, "Token expired");
            }
            synchronized (LoginRoutes.class) {
                if (account.deleteDate.isEmpty()) {
                    long now = System.currentTimeMillis();
                    account.deleteApplyDate = date(now);
                    account.deleteDate = date(now + TimeUnit.DAYS.toMillis(BUFFER_DAYS));
                }
            }
            return SdkServer.answer(200, "success").put("apply_date", account.deleteApplyDate)
                    .put("delete_date", account.deleteDate);
        });
        SdkServer.sdkRoute("/v1/game/user/delete_revocation.do", request -> {
            LoginRoutes.Account account = LoginRoutes.account(request.param("userId"));
            synchronized (LoginRoutes.class) {
                if (account == null || account.deleteDate.isEmpty()) {
                    return SdkServer.answer(400, "The account is not being deleted");
                }
                account.deleteApplyDate = "";
                account.deleteDate = "";
            }
            return SdkServer.answer(200, "success");
        });
        SdkServer.sdkRoute("/v1/game/user/identity_check.do", request -> {
            if (LoginRoutes.signedIn(request) == null) {
                return SdkServer.answer(4014, "Token expired");
            }
            boolean valid = !request.param("realName").trim().isEmpty()
                    && AccountsRoutes.age(request.param("idCard")) != null;
            return valid ? SdkServer.answer(200, "success") : SdkServer.answer(400, "Identity check failed");
        });
        // No pass is sold through this server, so every signed-in user is a non-member.
        SdkServer.sdkRoute("/v1/game/user/pass_info.do", request -> LoginRoutes.signedIn(request) == null
                ? SdkServer.answer(4014, "Token expired")
                : SdkServer.answer(200, "success").put("passPlatform", "").put("passStatus", 0)
                .put("subscribeStatus", 0).put("passExpireTimestamp", 0).put("passExpireDays", 0));
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }
}
