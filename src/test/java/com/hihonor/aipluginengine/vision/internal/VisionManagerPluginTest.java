/*
 * Exercises the singleton VisionManagerPlugin under Robolectric: several clients sharing one
 * binding, unbinding when the last client leaves, binder death, refused binds, and which engine
 * service is picked from the MagicOS version property. Each test starts from startEngine, which
 * clears the plugin's fields because the same instance is reused between tests. Clients report
 * through a queue of "name connected" and "name disconnected" strings, polled with a five-second
 * timeout. After disconnectService, drainExecutor runs before the unbind asserts.
 */
package com.hihonor.aipluginengine.vision.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.hihonor.aipluginengine.plugin.EnginePackages;
import com.hihonor.aipluginengine.plugin.VisionPluginService;
import com.hihonor.aipluginengine.vision.common.ConnectionCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VisionManagerPluginTest {
    private final VisionManagerPlugin plugin = VisionManagerPlugin.InstanceGetter.INSTANCE;

    private Application app;

    /**
     * Installs the engine app with its meta-data on a MagicOS 8 device and lets bindService hand
     * over the engine service's binder; the shared plugin starts unbound.
     */
    public static Application startEngine() {
        // Clears clients, binder and every connection flag so nothing from an earlier test carries
        // into this one.
        VisionManagerPlugin plugin = VisionManagerPlugin.InstanceGetter.INSTANCE;
        plugin.connectedClients.clear();
        plugin.mService = null;
        plugin.context = null;
        plugin.isSuccess = false;
        plugin.isBinding = false;
        plugin.isConnectSuccess = false;
        Application app = RuntimeEnvironment.getApplication();
        // Installs the engine package built by EnginePackages, with a models folder under the
        // app's files dir, so the engine appears installed.
        shadowOf(app.getPackageManager()).installPackage(
                EnginePackages.pluginEngine(new File(app.getFilesDir(), "models")));
        // Version 8 makes connectService choose VisionPluginService; the last test lowers it to
        // 7.1 to get PluginService instead.
        ShadowSystemProperties.override("ro.build.version.magic", "MagicOS_8.0");
        VisionPluginService service = Robolectric.setupService(VisionPluginService.class);
        // bindService for this component hands back the real service's binder, and with the next
        // line onServiceConnected runs inside bindService itself.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(EnginePackages.PLUGIN_ENGINE, VisionPluginService.class.getName()), service.onBind(null));
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        return app;
    }

    @Before
    public void setUp() {
        app = startEngine();
    }

    /**
     * Client whose callbacks push its name plus "connected" or "disconnected" into the given
     * queue, so both the order and the sender can be checked.
     */
    private static VisionClient client(BlockingQueue<String> events, String name) {
        VisionClient client = new VisionClient();
        client.serviceConnectCallback = new ConnectionCallback() {
            @Override
            public void onServiceConnect() {
                events.add(name + " connected");
            }

            @Override
            public void onServiceDisconnect() {
                events.add(name + " disconnected");
            }
        };
        return client;
    }

    /**
     * Waits up to five seconds for an empty task, so tasks submitted earlier, such as those from
     * disconnectService, have been started first.
     */
    private void drainExecutor() throws Exception {
        plugin.mExecutorService.submit(() -> { }).get(5, TimeUnit.SECONDS);
    }

    @Test
    public void connectBindsVisionServiceAndUnbindsWhenLastClientLeaves() throws Exception {
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        VisionClient first = client(events, "first");
        VisionClient second = client(events, "second");

        assertTrue(plugin.connectService(app, first));
        assertEquals("first connected", events.poll(5, TimeUnit.SECONDS));
        // connectService also starts the chosen service, which is how the test sees that
        // VisionPluginService was picked.
        assertEquals("com.hihonor.aipluginengine.plugin.VisionPluginService",
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(plugin.isConnectSuccess);
        assertTrue(plugin.connectService(app, second));
        assertEquals("second connected", events.poll(5, TimeUnit.SECONDS));

        // One client is still connected, so the connection must stay bound.
        plugin.disconnectService(first);
        drainExecutor();
        assertTrue(shadowOf(app).getUnboundServiceConnections().isEmpty());
        plugin.disconnectService(second);
        drainExecutor();
        // Only after the last client leaves is the plugin's own connection unbound and its binder
        // dropped.
        assertEquals(plugin.mServiceConnection, shadowOf(app).getUnboundServiceConnections().get(0));
        assertFalse(plugin.isConnectSuccess);
        assertNull(plugin.mService);
    }

    @Test
    public void deadBinderReportsDisconnection() throws Exception {
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        assertTrue(plugin.connectService(app, client(events, "client")));
        assertEquals("client connected", events.poll(5, TimeUnit.SECONDS));

        // Simulates the engine process dying without going through unbind.
        plugin.mDeathRecipient.binderDied();

        assertEquals("client disconnected", events.poll(5, TimeUnit.SECONDS));
        assertFalse(plugin.isConnectSuccess);
        assertNull(plugin.mService);
    }

    @Test
    public void failedBindIsNotJoinedByTheNextClient() throws Exception {
        // bindService now fails for the vision service, so connectService returns false and
        // reports a disconnect.
        shadowOf(app).declareComponentUnbindable(
                new ComponentName(EnginePackages.PLUGIN_ENGINE, VisionPluginService.class.getName()));
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        assertFalse(plugin.connectService(app, client(events, "first")));
        assertEquals("first disconnected", events.poll(5, TimeUnit.SECONDS));
        // A second client after the failure gets its own false result and callback rather than
        // waiting on the first attempt.
        assertFalse(plugin.connectService(app, client(events, "second")));
        assertEquals("second disconnected", events.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void olderSystemOrNoVisionServiceBindsPluginService() throws Exception {
        ShadowSystemProperties.override("ro.build.version.magic", "MagicOS_7.1");
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        assertTrue(plugin.connectService(app, client(events, "client")));
        assertEquals("com.hihonor.aipluginengine.plugin.PluginService",
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
