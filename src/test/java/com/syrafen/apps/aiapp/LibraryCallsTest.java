/*
 * Calls library helpers directly, outside any screen flow, and checks what each one returns. The
 * helpers covered are the two-path downloader with its fallback and timeout, scaling of a raw
 * image taken from a separately installed resource package, two-digit day formatting, and job
 * scheduling and cancelling. It also covers the new-content flag for syndicated items and
 * nomenclator label lookups before and after a saved download. Each test builds its own input, and
 * the download helper keeps its answers in a field so a later check can count late callbacks.
 */
package com.syrafen.apps.aiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import com.syrafen.apps.aiapp.storage.nomenclator.NomContainer;
import com.syrafen.apps.aiapp.storage.nomenclator.NomenclatorHandler;
import com.syrafen.apps.sdk.helpers.IgnitionDownloadManager;
import com.syrafen.apps.sdk.helpers.ImageHelper;
import com.syrafen.apps.sdk.helpers.TextUtils;
import com.syrafen.apps.sdk.helpers.clickchecker.SofaClickJobScheduler;
import com.syrafen.apps.sdk.sy.SyndicateWrapper;
import com.syrafen.apps.sdk.sy.ui.MediaViewedHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The library's public helpers that no screen calls, each called as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest extends AppHost {
    /**
     * OK answers with a body holding a settings key and MISSING fails, so ordering the pair picks
     * which of the two paths succeeds.
     */
    private static final String OK = "https://www.sports-api.example/clients/apps/appApi.php?fn=getSettings";
    private static final String MISSING = "https://www.sports-api.example/clients/apps/missing.php";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Replaced on each download call, so after the silent-socket case it still holds that call's
     * answers for the late-answer count.
     */
    private List<IgnitionDownloadManager.Response> answers;

    /**
     * Starts a two-path download, then advances the main looper by the given wait so a
     * timer-driven switch to the second path can fire. It then blocks until at least one answer
     * has arrived and returns the first. Duration.ZERO suits paths that fail or succeed on their
     * own.
     */
    private IgnitionDownloadManager.Response download(String first, String second, Duration wait) {
        answers = new ArrayList<>();
        new IgnitionDownloadManager().downloadFromPaths(new String[]{first, second}, context, answers::add);
        shadowOf(Looper.getMainLooper()).idleFor(wait);
        waitFor(() -> answers.size() > 0);
        return answers.get(0);
    }

    @Test
    public void downloadFallsBackToTheSecondPath() throws Exception {
        IgnitionDownloadManager.Response r = download(OK, MISSING, Duration.ZERO);
        // tryCount is 0 when the first path answered and 1 when the second one did.
        assertEquals(0, r.tryCount);
        assertTrue(r.body.contains("\"settings\""));

        r = download(MISSING, OK, Duration.ZERO);
        assertEquals(1, r.tryCount);
        assertTrue(r.body.contains("\"settings\""));

        // a first path that accepts the connection and never answers: the second is asked after 5 seconds
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // With backlog 1 the socket queues the connection at the OS level, but nothing ever
            // reads or replies. Only the downloader's own timer moves it on, and idling five
            // seconds lets that timer fire.
            r = download("http://" + silent.getInetAddress().getHostAddress() + ":" + silent.getLocalPort() + "/", OK, Duration.ofSeconds(5));
            assertEquals(1, r.tryCount);
            assertTrue(r.body.contains("\"settings\""));
        }
        // the first path fails late, once closed: the fallback's answer stays the only one
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(1, answers.size());

        // When both paths fail there is no body, only a fixed user-facing error message.
        r = download(MISSING, MISSING, Duration.ZERO);
        assertNull(r.body);
        assertEquals("Please try again later!", r.err);
    }

    @Test
    public void rawImageIsScaledToTheAskedWidth() throws Exception {
        // the test's raw image (src/test/res) comes in an apk of its own, installed as another package
        PackageInfo info = new PackageInfo();
        info.packageName = "com.syrafen.apps.aiapp.testres";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // Both source dirs point at the built resource archive, so the package context created
        // below reads its resources from it.
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = new File("target/aapt/testres/resources.ap_").getAbsolutePath();
        shadowOf(context.getPackageManager()).installPackage(info);
        ImageHelper helper = new ImageHelper(context.createPackageContext(info.packageName, 0));

        // Asking for width 16 gives 16 by 8, while DIMEN_ACTUAL gives the native width of 8. So
        // the native image is 8 by 4 and scaling keeps the 2:1 ratio. The mixed-case name resolves
        // like the lower-case one, and an unknown name gives null.
        Bitmap bitmap = helper.getImageRaw("Sample_Badge", 16);
        assertEquals(16, bitmap.getWidth());
        assertEquals(8, bitmap.getHeight());
        assertEquals(8, helper.getImageRaw("sample_badge", ImageHelper.DIMEN_ACTUAL).getWidth());
        assertNull(helper.getImageRaw("missing_badge", 16));
    }

    @Test
    public void intToDateHasTwoDigits() {
        // Single digits gain a leading zero, and two-digit values pass through unchanged.
        assertEquals("07", TextUtils.intToDate(7));
        assertEquals("12", TextUtils.intToDate(12));
    }

    @Test
    public void jobIsScheduledThenCancelled() {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        SofaClickJobScheduler.scheduleJob(context);
        // The scheduler's result code is kept in shared preferences, so a successful schedule
        // leaves RESULT_SUCCESS there instead of the read default 0.
        assertEquals(JobScheduler.RESULT_SUCCESS, context.getSharedPreferences("trfegfr45", 0).getInt("jobid135", 0));
        assertEquals(1, scheduler.getAllPendingJobs().size());
        SofaClickJobScheduler.cancelJob(context);
        assertEquals(0, scheduler.getAllPendingJobs().size());
    }

    @Test
    public void syndicateHasNewContentUntilSeen() throws Exception {
        // Feeds one news item and two apps; news 101 and app 1 are flagged new. Marking only the
        // news item viewed leaves app 1 unseen, so the flag stays up until app 1 is viewed as
        // well.
        SyndicateWrapper.onDownloadData(new JSONObject("{\"news\":[{\"id\":101,\"is_new\":1}],"
                + "\"apps\":[{\"id\":1,\"is_new\":1},{\"id\":2,\"is_new\":0}]}"), context);
        assertTrue(SyndicateWrapper.hasNewContent(context));
        MediaViewedHelper.setMediaViewed(101, context);
        assertTrue(SyndicateWrapper.hasNewContent(context));
        MediaViewedHelper.setMediaViewed(1, context);
        assertFalse(SyndicateWrapper.hasNewContent(context));
    }

    @Test
    public void nomenclatorLabelsFallBackToTheCode() throws Exception {
        // the built-in one, before any download: no general odds, a trailing null in the bet-gen list
        NomContainer builtIn = NomenclatorHandler.loadNomenclatoare(context);
        // A code with no label comes back unchanged, from the bet-generator lookup and the general
        // lookup alike.
        assertEquals("HA_1_-1.5", builtIn.getBetGenShortLabelByCode("HA_1_-1.5"));
        assertEquals("bts_yes", builtIn.getShortLabelByCode("bts_yes"));
        // Reads the server data file from the working directory and saves it as if downloaded, so
        // the next load returns it in place of the built-in container.
        String json = new String(Files.readAllBytes(new File("stubs/server/data/nomenclator.json").toPath()), "UTF-8");
        NomenclatorHandler.saveNomenclatoare(new JSONObject(json), context);
        NomContainer nom = NomenclatorHandler.loadNomenclatoare(context);
        assertEquals("GG", nom.getShortLabelByCode("bts_yes"));
        assertEquals("HA_1_-1.5", nom.getShortLabelByCode("HA_1_-1.5"));
        // Provider codes have a lookup of their own, and an unknown provider code also falls back
        // to itself.
        assertEquals("+2.5", nom.getShortLabelByProviderCode("O_2.5"));
        assertEquals("zz", nom.getShortLabelByProviderCode("zz"));
        // Both a lower-case and an upper-case code find a bet-generator label, while an unlabelled
        // code still comes back as itself.
        assertEquals("X", nom.getBetGenShortLabelByCode("odd_x"));
        assertEquals("X (draw)", nom.getBetGenLongLabelByCode("ODD_X"));
        assertEquals("HA_1_-1.5", nom.getBetGenShortLabelByCode("HA_1_-1.5"));
        assertEquals("HA_1_-1.5", nom.getBetGenLongLabelByCode("HA_1_-1.5"));
    }
}
