package com.zenbefen.android.communication.handlers;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.utils.AuthUtils;
import com.zenbefen.server.StandInServer;

import cc.zenbefen.appexport.esppromon.R;
import cc.zenbefen.appexport.start.RobolectricHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;

/** After login the app asks for the energy balance and keeps it; this build takes no payments. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EnergyBalanceTest {

    private static final String EMAIL = "me@example.com";

    private StandInServer server;
    private RobolectricHost host;
    /**
     * One purchase object is shared by the test and teardown, so the token consumed there is the
     * one that was added.
     */
    private final Purchase purchase = new Purchase("order-1", EMAIL, "token-1");

    @Before
    public void startServer() throws Exception {
        int port = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.server_port);
        server = new StandInServer(port, new File(StandInServer.DEFAULT_PROFILE));
        server.start();
        server.addAccount(EMAIL, AuthUtils.hashPassword("secret", EMAIL));
        host = new RobolectricHost();
    }

    @After
    public void stopServer() throws Exception {
        host.close();
        server.stop();
        BillingClient.newBuilder(RuntimeEnvironment.getApplication()).build().consumeAsync(purchase.getPurchaseToken(), (code, token) -> { });
    }

    /** The app keeps the balance as its selected index (EnergyBalanceHandler); nothing reads it back. */
    private static int keptBalance(ZenbefenBaseApp app) throws Exception {
        Field field = ZenbefenBaseApp.class.getDeclaredField("selectedIndex");
        field.setAccessible(true);
        return field.getInt(app);
    }

    @Test
    public void loginKeepsTheServersBalanceAndLeavesPurchasesUnpaid() throws Exception {
        BillingClient.addPurchaseForTest(purchase);
        ZenbefenBaseApp app = (ZenbefenBaseApp) RuntimeEnvironment.getApplication();

        Activity login = host.logIn(EMAIL, "secret");

        // Reflection's checked exceptions are rethrown unchecked inside the condition, so a
        // missing or unreadable field fails the test instead of being polled as false; the wait
        // allows 20 seconds.
        assertTrue(host.waitFor(() -> {
            try {
                return keptBalance(app) == StandInServer.START_ENERGY;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 20000));
        // The purchase still being listed after login shows the app did not consume it.
        assertTrue(BillingClient.newBuilder(app).build().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().contains(purchase));
    }
}
