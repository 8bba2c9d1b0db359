/*
 * Drives AccountOpeningActivity through branch selection and the primary ID step while BankServer
 * answers the getBranches and submitPrimaryId calls. The inputs the screen reads, the mobile
 * number and appFlow, are written to the default shared preferences in setUp, and the choices are
 * read back from there. Replies arrive off the main thread, so await and release sleep and idle
 * the main looper until a callback's effect can be seen. holdAnswer and release let a test park a
 * reply until the screen has been paused or destroyed, so late answers can be checked.
 */
package com.altetix.cedge.cedge.disa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.altetix.cedge.cedge.activity.SS;
import com.altetix.cedge.cedge.disa.Activity.AccountOpeningActivity;
import com.altetix.cedge.cedge.disa.Fragment.documentUpload.DocumentUploadFragment;
import com.altetix.cedge.cedge.disa.Fragment.primaryId.PrimaryIdFragment;
import com.altetix.mgb.mgb.R;
import com.google.gson.JsonObject;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.BankServer;
import unnamed.BranchContinueFragment;

/** Branch selection, then the primary ID, on the stand-in bank server. */
@RunWith(RobolectricTestRunner.class)
public class AccountOpeningTest {

    /**
     * These are the same default preferences the activity reads and writes, so setUp can feed it
     * inputs and assertions can read its choices.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private ActivityController<AccountOpeningActivity> controller;
    private AccountOpeningActivity activity;

    @Before
    public void setUp() throws Exception {
        BankServer.start();
        // appFlow 3 is the flow in which a branch choice leads to PrimaryIdFragment.
        // otherFlowsContinueToBranchContinue shows that 1 leads to BranchContinueFragment instead.
        prefs.edit().putString("mobile_no", "9876543210").putString("appFlow", "3").commit();
    }

    /**
     * Polls up to 200 times, 25 ms apart, which is about 5 seconds. Each round idles the main
     * looper so posted callbacks run. The final assert fails the test if the condition never held.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private Fragment shown() {
        // Idling first applies pending fragment transactions before the fragment in
        // fl_Main_mainFrame is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_Main_mainFrame);
    }

    /** Starts the host by its intent. */
    private void start() {
        // setup runs create, start and resume, so the branch request goes out from here.
        controller = Robolectric.buildActivity(AccountOpeningActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountOpeningActivity.class)).setup();
        activity = controller.get();
    }

    /** Starts the host and waits for the fetched branches. */
    private Spinner openBranches() throws InterruptedException {
        start();
        Spinner spinner = activity.findViewById(R.id.spin_SelectBranch_chooseBranch);
        // The test treats a non-null adapter as the sign that the branch reply has been handled.
        await(() -> spinner.getAdapter() != null);
        return spinner;
    }

    private void choose(Spinner spinner, int position) {
        spinner.setSelection(position);
        // Idling between the selection and the click lets anything setSelection posted run before
        // submit reads the choice.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_SelectBranch_Submit).performClick();
    }

    private EditText openPrimaryId(String pan) throws InterruptedException {
        // Position 1 is the first real branch; position 0 is the Select a branch prompt.
        choose(openBranches(), 1);
        assertTrue(shown() instanceof PrimaryIdFragment);
        EditText input = activity.findViewById(R.id.edit_primaryID_enterPrimaryID);
        input.setText(pan);
        return input;
    }

    private void submitPrimaryId() {
        activity.findViewById(R.id.btn_primaryID_Submit).performClick();
    }

    /** The server holds its answer to that endpoint (status_code 1, one branch) until the latch is released. */
    private CountDownLatch holdAnswer(String endpoint) {
        CountDownLatch go = new CountDownLatch(1);
        JsonObject answer = new JsonObject();
        // The held answer is wrapped in a data field and encrypted with BankServer.encrypt. It
        // carries status_code 1 and the single branch Guntur 1101.
        answer.addProperty("data", BankServer.encrypt("{\"status_code\":\"1\",\"branches\":[{\"branch_no\":\"1101\",\"name\":\"Guntur\"}]}"));
        BankServer.register(endpoint, ex -> {
            try {
                // Waits at most 5 seconds, so a latch that is never released delays the server
                // thread rather than blocking it for good.
                go.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            BankServer.json(ex, 200, answer);
        });
        return go;
    }

    /** Lets the held answer through and runs its callback on the main thread. */
    private void release(CountDownLatch go) throws InterruptedException {
        // Idles first so the request goes out before the latch opens. It then waits until the
        // looper has work queued, which is the reply's callback, or about 5 seconds pass, and
        // idles once more to run that work.
        shadowOf(Looper.getMainLooper()).idle();
        go.countDown();
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void branchesListedSortedThenChoiceStoredAndPrimaryIdShown() throws Exception {
        Spinner spinner = openBranches();
        // Four items: the prompt, then three branches in alphabetical order.
        assertEquals(4, spinner.getAdapter().getCount());
        assertEquals("Select a branch", spinner.getAdapter().getItem(0).toString());
        assertEquals("Guntur", spinner.getAdapter().getItem(1).toString());
        assertEquals("Nellore", spinner.getAdapter().getItem(2).toString());
        assertEquals("Vijayawada", spinner.getAdapter().getItem(3).toString());

        // Submitting while the prompt is still selected must show the pleaseSelectBranch toast.
        activity.findViewById(R.id.btn_SelectBranch_Submit).performClick();
        assertEquals(activity.getString(R.string.pleaseSelectBranch), ShadowToast.getTextOfLatestToast());

        choose(spinner, 2);
        // Nellore at position 2 carries code 1203 in the branch list BankServer serves. Both its
        // name and its code are stored.
        assertEquals("Nellore", prefs.getString("spinnerSelectBranch", null));
        assertEquals("1203", prefs.getString("spinnerSelectBranchCode", null));
        assertTrue(shown() instanceof PrimaryIdFragment);
    }

    @Test
    public void otherFlowsContinueToBranchContinue() throws Exception {
        // Switching appFlow from 3 to 1 makes the same choice lead to BranchContinueFragment. Code
        // 1101 is Guntur at position 1.
        prefs.edit().putString("appFlow", "1").commit();
        choose(openBranches(), 1);
        assertEquals("1101", prefs.getString("spinnerSelectBranchCode", null));
        assertTrue(shown() instanceof BranchContinueFragment);
    }

    @Test
    public void acceptedPanOpensDocumentUploadAndIsStored() throws Exception {
        openPrimaryId("ABCDE1234F");
        submitPrimaryId();
        await(() -> shown() instanceof DocumentUploadFragment);
        // On acceptance the ID type Pan Card, with code 07, is stored along with the PAN itself.
        assertEquals("Pan Card", prefs.getString("spinnerSelectedPrimaryID", null));
        assertEquals("07", prefs.getString("spinnerSelectedPrimaryIDCode", null));
        assertEquals("ABCDE1234F", prefs.getString("selectedIDPrimaryIDValue", null));
    }

    @Test
    public void malformedPanIsRejectedWithoutACall() throws Exception {
        EditText input = openPrimaryId("abcde1234f");
        // Lowercase input fails the format check: the field gets the invalidinput error and no new
        // dialog appears. The test takes that as proof that no request was started.
        int dialogs = ShadowDialog.getShownDialogs().size();
        submitPrimaryId();
        assertEquals(activity.getString(R.string.invalidinput), input.getError().toString());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void serverRejectionStaysOnScreen() throws Exception {
        openPrimaryId("ABCDE1234F");
        // Overwriting the stored branch code with one the server does not know makes it answer
        // Unknown branch. That answer shows as a toast while PrimaryIdFragment stays on screen.
        prefs.edit().putString("spinnerSelectBranchCode", "9999").commit();
        submitPrimaryId();
        await(() -> "Unknown branch".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown() instanceof PrimaryIdFragment);
    }

    @Test
    public void unknownTokenGoesBackToStart() throws Exception {
        openPrimaryId("ABCDE1234F");
        // With a mobile number the server does not know, the reply sends the user back to SS
        // through a new intent.
        prefs.edit().putString("mobile_no", "9000000000").commit();
        submitPrimaryId();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(SS.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void answersReachingAScreenTheUserLeftAreDropped() throws Exception {
        try {
            // Both held replies are released only after the activity that asked for them is
            // destroyed, first for the branch list and then for the primary ID. The test passes if
            // running the late callbacks throws nothing.
            CountDownLatch branches = holdAnswer("getBranches");
            start();
            controller.pause().stop().destroy();
            release(branches);

            // openPrimaryId builds a fresh controller and activity, so the second half works on a
            // new screen.
            openPrimaryId("ABCDE1234F");
            CountDownLatch primaryId = holdAnswer("submitPrimaryId");
            submitPrimaryId();
            controller.pause().stop().destroy();
            release(primaryId);
        } finally {
            // Stops the server so the held handlers registered here do not outlive this test.
            BankServer.stop();
        }
    }

    @Test
    public void panAcceptedWhileInTheBackgroundShowsDocumentUploadOnReturn() throws Exception {
        try {
            openPrimaryId("ABCDE1234F");
            CountDownLatch answer = holdAnswer("submitPrimaryId");
            submitPrimaryId();
            // The reply lands while the activity is stopped. The fragment change must wait and
            // then show once start and resume have run again.
            controller.pause().stop();
            release(answer);
            controller.start().resume();
            assertTrue(shown() instanceof DocumentUploadFragment);
        } finally {
            BankServer.stop();
        }
    }
}
