/*
 * One Robolectric test of GameInitializer2.initPay against the local server. It waits for the
 * database to be seeded from the assets, reading through the DAOs on the worker thread, then
 * checks one seeded price and one product name. It then waits for the product sync to replace the
 * seeded appeal setting, and searches the recorded reporter events for the init event.
 */
package com.transsion.gamepay.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.transsion.athena.Athena;
import com.transsion.game.datastore.DbHelper;
import com.transsion.game.datastore.table.GameConfigTable;
import com.transsion.gamepay.core.proguard.ChannelConfigManager;
import com.transsion.gamesdk.GameInitializer2;
import com.transsion.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PayInitTest {

    @Test
    public void initPaySeedsTheDatabaseReportsInitAndSyncsTheConfig() throws Exception {
        StubServer server = PayTestSupport.startServer();
        GameInitializer2.initPay(new PayInitializer.Builder(RuntimeEnvironment.getApplication(), "demo-app-key")
                .setDebuggable(true));

        // Seeded from the assets, read back through the DAOs the pay code uses.
        assertTrue(PayTestSupport.await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return PayTestSupport.offMain(new Callable<Boolean>() {
                    public Boolean call() {
                        return DbHelper.baseConfigDao().count() == 3
                                && DbHelper.gameConfigDao().getGameConfig("demo-app-key").size() == 2;
                    }
                });
            }
        }));
        assertEquals("79", PayTestSupport.offMain(new Callable<String>() {
            public String call() {
                // Base config is looked up by the two keys "1" and "404", and its amount is a
                // string.
                return DbHelper.baseConfigDao().getConfig("1", "404").amount;
            }
        }));
        List<GameConfigTable> products = PayTestSupport.offMain(new Callable<List<GameConfigTable>>() {
            public List<GameConfigTable> call() {
                return DbHelper.gameConfigDao().getGameConfig("demo-app-key");
            }
        });
        // Taking index 0 relies on the order of the DAO's list.
        assertEquals("100 Gems", products.get(0).productName);

        // The reporter's init event, then the product sync: the server's appeal setting (on) replaces
        // the seeded one (off).
        assertTrue(PayTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return ChannelConfigManager.getRepresentationInfo("demo-app-key").status == 1;
            }
        }));
        // |= keeps the flag true once any event matches, and both fields must match within the
        // same event.
        boolean initReported = false;
        for (Athena.Event event : Athena.events()) {
            initReported |= "init".equals(event.data.getString("action_module"))
                    && "paySdk".equals(event.data.getString("element_type"));
        }
        assertTrue(initReported);
        server.stop();
    }
}
