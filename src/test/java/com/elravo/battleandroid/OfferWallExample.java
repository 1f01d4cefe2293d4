/*
 * Drives the client end to end against a local OfferWallServer. It sets offerwall.url to that
 * server's base URL and prepares the manager with event sending on. It then asks for the offer
 * list, prints each offer and money item, and sends a level-up and a payment event. Finally it
 * polls until the server has recorded the payment and prints everything the server recorded.
 */
package com.elravo.battleandroid;

import com.garsanex.offerwall.OfferListNotifier;
import com.garsanex.offerwall.OfferManager;
import com.garsanex.offerwall.OfferObj;
import com.garsanex.offerwall.TransactionObj;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import offerwall.server.OfferWallServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The offer wall as the game's extension uses it, against the server replacement in stubs/server.
 * Run with: mvn test -Dtest=OfferWallExample
 */
@RunWith(RobolectricTestRunner.class)
public class OfferWallExample {
    @Test
    public void run() throws Exception {
        // Port 0 lets the system choose a free port, and url() then reports the port actually
        // bound.
        OfferWallServer server = new OfferWallServer(0);
        System.setProperty("offerwall.url", server.url());

        OfferManager.prepare(RuntimeEnvironment.getApplication(), "battleandroid", "battle-secret", true);
        OfferManager manager = OfferManager.getOfferManagerInstance();

        final CountDownLatch listed = new CountDownLatch(1);
        manager.getOfferList(new OfferListNotifier() {
            public void getOfferListResponse(ArrayList<OfferObj> offers, ArrayList<TransactionObj> transactions) {
                for (OfferObj offer : offers)
                    System.out.println("offer: " + offer.name + " - " + offer.description + ", " + offer.amount + " gold");
                for (TransactionObj transaction : transactions)
                    System.out.println("money: " + transaction.transactionId + ", " + transaction.money + " gold");
                listed.countDown();
            }

            public void getOfferListResponseFailed(String error) {
                System.out.println("offers failed: " + error);
                listed.countDown();
            }
        });
        // Waits up to 30 seconds for whichever callback fires first. The boolean from await is
        // ignored, so a timeout only moves on to the events.
        listed.await(30, TimeUnit.SECONDS);

        manager.sendEventLevelUp(5);
        manager.sendEventPayment(4.99);
        // Polls every 100 ms for at most about 30 seconds. It stops once some recorded item
        // carries summa, the field the payment event's amount travels in.
        for (int i = 0; i < 300 && !server.events.toString().contains("summa"); i++) Thread.sleep(100);
        System.out.println("server recorded: " + server.events);
        server.stop();
    }
}
