/*
 * Checks what text-match and image-feature availability report for each combination of installed
 * engine packages and downloaded model folders. setUp clears the cached path statuses, installs
 * both engine packages pointing at a models folder and creates the two content providers the
 * availability queries use. statuses() joins the engine version, the three text-match statuses and
 * the feature extractor's availability into one string, so a test compares the whole state at
 * once. Model folders are created, or engine packages deleted, between calls to change what is
 * reported.
 */
package com.hihonor.mcs.intelligence.vision.generationservice.textmatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.hihonor.aipluginengine.GenerationServiceProvider;
import com.hihonor.aipluginengine.plugin.EnginePackages;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.vision.generationservice.common.GenerationProviderUtil;
import com.hihonor.mcs.intelligence.visionkit.api.ImageFeatureExtractor;
import com.hihonor.vision.utils.CheckResourceProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TextMatchAvailabilityTest {
    private Application app;

    private File models;

    private ShadowPackageManager packageManager;

    @Before
    public void setUp() {
        // PATH_STATUS is a static cache shared across tests; clearing it here keeps one test's
        // results from leaking into the next.
        GenerationProviderUtil.PATH_STATUS.clear();
        app = RuntimeEnvironment.getApplication();
        models = new File(app.getFilesDir(), "models");
        packageManager = shadowOf(app.getPackageManager());
        // Both packages are built around the models folder, which starts out without the
        // "textmatch" and "feature" subfolders.
        packageManager.installPackage(EnginePackages.pluginEngine(models));
        packageManager.installPackage(EnginePackages.visionEngine(models));
        // The providers are created under these authorities so the availability queries can reach
        // them.
        Robolectric.buildContentProvider(GenerationServiceProvider.class)
                .create("com.hihonor.aipluginengine.GenerationServiceProvider");
        Robolectric.buildContentProvider(CheckResourceProvider.class)
                .create("com.hihonor.vision.utils.CheckResourceProvider");
    }

    private String statuses() {
        // Statuses 0 and 1 follow the model folders in these tests, while status 2 stays SUPPORT
        // while the plugin engine is installed.
        TextMatchAbility ability = DeprecatedTextMatchManager.getAvailability(app);
        return ability.getEngineVersion() + " " + ability.getStatus(0) + " " + ability.getStatus(1) + " "
                + ability.getStatus(2) + " / " + ImageFeatureExtractor.getAvailability(app);
    }

    @Test
    public void availabilityFollowsInstalledModels() {
        new File(models, "textmatch").mkdirs();
        new File(models, "feature").mkdirs();
        // With both model folders present, all three statuses and the extractor report SUPPORT
        // under engine version 2.0.0.
        assertEquals("2.0.0 SUPPORT SUPPORT SUPPORT / SUPPORT", statuses());
        // Engine 1.10.0 is older than 2.0.0, so it gets no semantic match.
        TextMatchAbility older = new TextMatchAbility("1.10.0");
        DeprecatedTextMatch.setSemanticAbility(FeatureAbility.SUPPORT, older, "1.10.0");
        assertEquals(FeatureAbility.UN_SUPPORT, older.getStatus(2));
    }

    @Test
    public void missingModelsEnginesAndProviders() {
        assertEquals("2.0.0 MODEL_UN_DOWNLOADED MODEL_UN_DOWNLOADED SUPPORT / MODEL_UN_DOWNLOADED", statuses());
        // The text match model is there, its feature dependency falls back to the vision engine.
        GenerationProviderUtil.PATH_STATUS.clear();
        new File(models, "textmatch").mkdirs();
        assertEquals("2.0.0 MODEL_UN_DOWNLOADED MODEL_UN_DOWNLOADED SUPPORT / MODEL_UN_DOWNLOADED", statuses());

        packageManager.deletePackage(EnginePackages.VISION_ENGINE);
        // Without the vision engine the extractor reports UN_SUPPORT instead of
        // MODEL_UN_DOWNLOADED.
        assertEquals(com.hihonor.mcs.intelligence.visionkit.core.FeatureAbility.UN_SUPPORT,
                ImageFeatureExtractor.getAvailability(app));
        packageManager.deletePackage(EnginePackages.PLUGIN_ENGINE);
        // Once the plugin engine is also gone, no version can be read and every status becomes
        // UN_SUPPORT.
        assertEquals("null UN_SUPPORT UN_SUPPORT UN_SUPPORT / UN_SUPPORT", statuses());
        // Null arguments give QUERY_ABILITY_FAILED rather than an exception.
        assertEquals(FeatureAbility.QUERY_ABILITY_FAILED, DeprecatedTextMatch.getAvailability(null, null));
    }
}
