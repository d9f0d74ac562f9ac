package com.wa.sdk.wa.pay;

import static com.wa.sdk.wa.social.GameSession.waitFor;
import static org.junit.Assert.assertEquals;

import com.fenvotix.gamesdk.GameSdkActivity;
import com.fenvotix.gamesdk.GameSide;
import com.wa.sdk.wa.social.GameSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProductCatalogueTest {

    private static final String CATALOGUE = "nativeGetProductDetailsCallback(true, "
            + "WASkuDetails{sku='coins_60', title='60 Coins', description='60 coins', virtualCoinAmount=60}"
            + "WASkuDetails{sku='coins_330', title='330 Coins', description='330 coins', virtualCoinAmount=330})";

    private final List<String> received = new ArrayList<>();
    /** Holds the game's activity, which the SDK keeps only weakly. */
    private GameSession session;

    @Test
    public void theGameGetsTheCatalogueAfterInitAndWhenItAsksForIt() throws Exception {
        session = GameSession.start();
        GameSdkActivity game = session.game();
        waitFor(() -> catalogue() != null);
        assertEquals(CATALOGUE, catalogue());
        received.clear();
        game.requestProductDetails("");
        waitFor(() -> catalogue() != null);
        assertEquals(CATALOGUE, catalogue());
    }

    /** The product details that reached the game, or null. */
    private String catalogue() {
        received.addAll(GameSide.takeReceived());
        return received.stream().filter(call -> call.startsWith("nativeGetProductDetailsCallback(")).findFirst().orElse(null);
    }
}
