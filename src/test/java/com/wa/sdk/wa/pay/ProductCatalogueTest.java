/*
 * Checks that the game receives the same two-product catalogue callback twice: once on its own
 * after start-up, and again when it calls requestProductDetails. CATALOGUE is the exact callback
 * string, with both WASkuDetails entries joined without a separator.
 */
package com.wa.sdk.wa.pay;

import static com.peldenia.ddtank.GameTestSupport.game;
import static com.peldenia.ddtank.GameTestSupport.received;
import static com.peldenia.ddtank.GameTestSupport.startGame;
import static com.peldenia.ddtank.GameTestSupport.take;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductCatalogueTest {

    private static final String CATALOGUE = "nativeGetProductDetailsCallback(true, "
            + "WASkuDetails{sku='coins_60', title='60 Coins', description='60 coins', virtualCoinAmount=60}"
            + "WASkuDetails{sku='coins_330', title='330 Coins', description='330 coins', virtualCoinAmount=330})";

    @Test
    public void theGameGetsTheCatalogueAfterInitAndWhenItAsksForIt() throws Exception {
        startGame();
        assertEquals(CATALOGUE, take("nativeGetProductDetailsCallback("));
        // Clears the log so the second take cannot match the start-up callback.
        received().clear();
        game().requestProductDetails("");
        assertEquals(CATALOGUE, take("nativeGetProductDetailsCallback("));
    }
}
