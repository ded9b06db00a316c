/*
 * Runs the deprecated text-match client against the vision engine started by
 * VisionManagerPluginTest.startEngine and checks its scores, its error codes and how it releases
 * the engine. Client calls go through offMain, because the client refuses the main thread. The
 * texts and describe helpers build a test's input and turn its result into one comparable string.
 * The tests cover a normal match and close, a direct call into an in-process engine through its
 * binder interface, failed initialisation, and bad input together with a lost service. State left
 * in the VisionManagerPlugin singleton is read after the calls to check connection and unbinding.
 */
package com.hihonor.mcs.intelligence.vision.generationservice.textmatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.aipluginengine.pdk.pluginservice.IPluginService;
import com.hihonor.aipluginengine.plugin.EnginePackages;
import com.hihonor.aipluginengine.plugin.TextMatchEngine;
import com.hihonor.aipluginengine.plugin.VisionPluginService;

import com.hihonor.aipluginengine.vision.internal.VisionManagerPlugin;
import com.hihonor.aipluginengine.vision.internal.VisionManagerPluginTest;
import com.hihonor.mcs.intelligence.vision.data.ImageFeatureVector;
import com.hihonor.mcs.intelligence.vision.data.VisionResult;
import com.hihonor.mcs.intelligence.vision.generationservice.textmatch.config.TextMatchConfiguration;
import com.hihonor.mcs.intelligence.vision.generationservice.textmatch.data.TextForImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DeprecatedTextMatchTest {
    /**
     * Component the client binds to; tests that mark it unbindable use it to make binding fail.
     */
    private static final ComponentName ENGINE =
            new ComponentName(EnginePackages.PLUGIN_ENGINE, VisionPluginService.class.getName());

    /**
     * Model "v1", features {1, 0}, alpha 10 and beta -2, in the constructor order the tests read
     * back through getAlpha and getBeta.
     */
    private static final ImageFeatureVector VECTOR = new ImageFeatureVector("v1", new float[] {1f, 0f}, 10f, -2f);

    private Application app;

    @Before
    public void setUp() {
        // Each test starts from an engine that is already running; the application it returns is
        // passed to every client call.
        app = VisionManagerPluginTest.startEngine();
    }

    /** The client refuses the main thread, so the calls run on a worker as an app would. */
    private static <T> T offMain(Callable<T> task) throws Exception {
        // The FutureTask lets a plain thread hand back either the task's value or its exception.
        FutureTask<T> future = new FutureTask<>(task);
        new Thread(future).start();
        // An exception thrown by the task comes back wrapped in an ExecutionException, and a
        // worker still running after 20 seconds fails the test with a TimeoutException.
        return future.get(20, TimeUnit.SECONDS);
    }

    /**
     * Every test uses app type 1 and only changes how many texts a match keeps.
     */
    private static TextMatchConfiguration config(int topN) {
        TextMatchConfiguration configuration = new TextMatchConfiguration();
        configuration.mAppType = 1;
        configuration.mMatchTopN = topN;
        return configuration;
    }

    /**
     * Arguments alternate key, then value; an odd count runs past the array end on the last key.
     */
    private static HashMap<String, String> texts(String... pairs) {
        HashMap<String, String> texts = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            texts.put(pairs[i], pairs[i + 1]);
        }
        return texts;
    }

    /**
     * For example, code 0 with one hit "b" scoring 8 with semantic "bee" gives "0 b=8.00(bee)"; a
     * "-" after the score marks a negative hit, and a null result leaves just the code.
     */
    private static String describe(VisionResult<List<TextForImage>> result) {
        StringBuilder builder = new StringBuilder().append(result.getResultCode());
        if (result.getResult() != null) {
            for (TextForImage text : result.getResult()) {
                builder.append(String.format(Locale.ROOT, " %s=%.2f%s(%s)", text.getText(), text.getScore(),
                        text.getIsNegative() ? "-" : "", text.getSemantic()));
            }
        }
        return builder.toString();
    }

    @Test
    public void getClientMatchesFeatureVectorsWithTextsAndCloses() throws Exception {
        // Two buckets: "b" (98) counts in bucket 0, "a" (97) in bucket 1.
        DeprecatedTextMatch match = offMain(() -> DeprecatedTextMatchManager.getClient(app, config(2)));
        // getClient is called on a worker thread, so here it returns a live client.
        assertNotNull(match);
        HashMap<String, String> texts = texts("b", "bee", "a", "ant", "ab", "both");

        VisionResult<List<TextForImage>> single = offMain(() -> match.semanticMatch(VECTOR, texts));
        // The expected scores fit alpha times the cosine between the image vector and the text's
        // bucket vector, plus beta: "b" gives 10 × 1 − 2 = 8, and "ab", with one count in each
        // bucket, gives 10 × 0.707 − 2 = 5.07. With top 2, "a" at 10 × 0 − 2 = -2 is dropped.
        assertEquals("0 b=8.00(bee) ab=5.07(both)", describe(single));
        VisionResult<List<TextForImage>> kit = offMain(() -> match.semanticMatch(
                new com.hihonor.mcs.intelligence.visionkit.data.ImageFeatureVector("v1", new float[] {0f, 3f}, 4f, -3f), texts));
        // The same texts are matched against the visionkit vector type: {0, 3} points along bucket
        // 1, so "a" gets 4 × 1 − 3 = 1, and "ab" gets 4 × 0.707 − 3 = -0.17, which is flagged
        // negative.
        assertEquals("0 a=1.00(ant) ab=-0.17-(both)", describe(kit));
        VisionResult<List<TextForImage>> list = offMain(() -> match.semanticMatch(Arrays.asList(
                new ImageFeatureVector("v1", new float[] {1f, 0f}, 1f, 0f),
                new ImageFeatureVector("v1", new float[] {0f, 1f}, 3f, -1f)), texts));
        // With two vectors the two best hits over both are kept: the second vector gives "a" 3 × 1
        // − 1 = 2 and "ab" 3 × 0.707 − 1 = 1.12, both above anything the first vector scores (at
        // most 1).
        assertEquals("0 a=2.00(ant) ab=1.12(both)", describe(list));

        // Closing returns 0 and drops the client's detector.
        assertEquals(0, (int) offMain(match::close));
        assertNull(match.mMatchDetect);
        VisionManagerPlugin plugin = VisionManagerPlugin.InstanceGetter.INSTANCE;
        // Waiting for an empty task on the plugin's executor gives the disconnect work queued by
        // close time to run before its effects are checked.
        plugin.mExecutorService.submit(() -> { }).get(5, TimeUnit.SECONDS);
        assertFalse(plugin.isConnectSuccess);
        // The connection the shadow application records as unbound is the plugin's own, so close
        // did unbind the service.
        assertEquals(plugin.mServiceConnection, shadowOf(app).getUnboundServiceConnections().get(0));
    }

    @Test
    public void engineInThisProcessIsCalledThroughItsInterface() throws Exception {
        // The real engine runs in this process, so no second process is needed to exercise the
        // binder path.
        TextMatchEngine engine = new TextMatchEngine();
        ITextMatchPluginEngine.Stub local = new ITextMatchPluginEngine.Stub() {
            {
                // Attaching the stub as its own local interface makes a lookup by DESCRIPTOR
                // return this object itself rather than a proxy around it.
                attachInterface(this, DESCRIPTOR);
            }

            @Override
            public IBinder asBinder() {
                return this;
            }

            @Override
            public void process(Bundle bundle, TextForImageResultCallback callback) throws RemoteException {
                // process still goes through a Proxy aimed at the engine, so the bundle and
                // callback are parcelled and unparcelled as they would be across processes.
                ITextMatchPluginEngine.Stub.Proxy proxy = new ITextMatchPluginEngine.Stub.Proxy();
                proxy.mRemote = engine;
                proxy.process(bundle, callback);
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Transactions that reach this stub directly are handed on to the engine
                // unchanged.
                return engine.transact(code, data, reply, flags);
            }
        };
        IPluginService.Stub.Proxy pluginService = new IPluginService.Stub.Proxy();
        // This fake plugin service answers every transaction with a success reply that carries the
        // local stub, whatever the code.
        pluginService.mRemote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                reply.writeNoException();
                reply.writeStrongBinder(local);
                return true;
            }
        };
        // Installing the fake service in the singleton makes the detector fetch its engine from it
        // instead of from a bound service.
        VisionManagerPlugin.InstanceGetter.INSTANCE.mService = pluginService;
        DeprecatedTextMatchDetect detect = new DeprecatedTextMatchDetect();
        detect.mConfiguration = config(2);
        VisionResult<List<TextForImage>> result = new VisionResult<>();

        // A single feature vector with one text gives the same "b" score as the first test.
        assertEquals(0, detect.semanticMatch(Collections.singletonList(VECTOR), result, 8, texts("b", "bee")));
        // The detector keeps the exact stub the fake service handed back, which shows that the
        // local-interface lookup returned it unwrapped.
        assertEquals(local, detect.mEngine);
        assertEquals("0 b=8.00(bee)", describe(result));
        assertEquals(0, detect.release());
    }

    @Test
    public void initReportsNullInputsAndFailedBind() throws Exception {
        // This call runs on the test's own thread, which is the main thread under Robolectric, so
        // getClient returns null.
        assertNull(DeprecatedTextMatchManager.getClient(app, config(2)));
        DeprecatedTextMatch match = new DeprecatedTextMatch();
        // A null context or a null configuration is rejected with 200 before any bind is tried.
        assertEquals(200, match.init(null, config(2)));
        assertEquals(200, match.init(app, null));
        // Binding now fails, so init returns 521, and a match on the client that never initialised
        // returns 101.
        shadowOf(app).declareComponentUnbindable(ENGINE);
        assertEquals(521, (int) offMain(() -> match.init(app, config(2))));
        assertEquals(101, offMain(() -> match.semanticMatch(VECTOR, texts("b", "bee"))).getResultCode());
    }

    @Test
    public void matchReportsEngineErrorsBadInputAndLostService() throws Exception {
        DeprecatedTextMatch match = offMain(() -> DeprecatedTextMatchManager.getClient(app, config(2)));
        HashMap<String, String> texts = texts("b", "bee");
        // An empty feature array gives 200, empty texts give 101, and a null visionkit vector
        // gives 200.
        assertEquals(200, offMain(() -> match.semanticMatch(
                new ImageFeatureVector("v1", new float[0], 1f, 0f), texts)).getResultCode());
        assertEquals(101, offMain(() -> match.semanticMatch(VECTOR, texts())).getResultCode());
        assertEquals(200, offMain(() -> match.semanticMatch(
                (com.hihonor.mcs.intelligence.visionkit.data.ImageFeatureVector) null, texts)).getResultCode());
        // The textMatch overload with a callback reports failure through the callback rather than
        // a return value.
        assertEquals(200, match.textMatch(null, texts).getResultCode());
        boolean[] failed = new boolean[1];
        match.textMatch(null, () -> failed[0] = true, texts);
        assertTrue(failed[0]);
        // A top-N of 0 is rejected with 200; the value is put back to 2 so that the later steps
        // match normally.
        match.getTextMatchConfiguration().mMatchTopN = 0;
        assertEquals(200, offMain(() -> match.semanticMatch(VECTOR, texts)).getResultCode());
        match.getTextMatchConfiguration().mMatchTopN = 2;

        // The engine dies and cannot be bound again: the match waits for the service, then gives 500.
        shadowOf(app).declareComponentUnbindable(ENGINE);
        // Calling the death recipient directly acts as if the engine process had died, and the
        // executor wait lets the reconnect attempt run against the unbindable component.
        VisionManagerPlugin.InstanceGetter.INSTANCE.mDeathRecipient.binderDied();
        VisionManagerPlugin.InstanceGetter.INSTANCE.mExecutorService.submit(() -> { }).get(5, TimeUnit.SECONDS);
        assertEquals(500, offMain(() -> match.semanticMatch(VECTOR, texts)).getResultCode());
        offMain(match::close);
        // After close the same client answers 101, as an uninitialised one does.
        assertEquals(101, offMain(() -> match.semanticMatch(VECTOR, texts)).getResultCode());
    }
}
