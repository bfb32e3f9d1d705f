package com.norsalix.schoolteacher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import standin.SchoolService;

/** Runs the app in Robolectric against the stand-in school web service, from Login as a teacher would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** Teachers of the seed data: two classes, one class, blocked, no class. */
    static final String TWO_CLASSES = "0012345678", ONE_CLASS = "0023456789", BLOCKED = "0034567890", NO_CLASS = "0045678901";

    /** The app's message for a request that did not reach the service. */
    static final String OFFLINE = "ارتباط شما با اینترنت قطع شده است";

    protected SchoolService service;

    @Before
    public void startService() throws Exception {
        service = SchoolService.start();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.norsalix.schoolteacher.firebaseinitprovider");
        //as a teacher who granted the storage access that Login asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopService() {
        service.stop();
        assertEquals("asked for over plain http", new ArrayList<String>(), new ArrayList<>(service.cleartext));
        Glide.tearDown();
        FirebaseInstanceId.clearInstancesForTest();
        FirebaseApp.clearInstancesForTest();
    }

    /** Runs the main looper until work on background threads has posted what the condition waits for. */
    static void waitUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the service answer the requests that it held back, and runs what the app does with the answers. */
    void release() {
        service.hold.countDown();
        waitUntil(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
    }

    /** Holds the service's answers, does what starts a request, goes back, then lets the service answer. */
    void leaveWhileWaiting(MainActivity main, Runnable start) {
        service.hold = new CountDownLatch(1);
        start.run();
        main.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        release();
    }

    static void type(View view, String text) {
        ((EditText) view).setText(text);
    }

    /** Clicks, then waits until the progress dialog that the click showed is dismissed, or a toast shows. */
    static void clickAndWait(View view) {
        int shown = ShadowToast.shownToastCount();
        view.performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> ShadowToast.shownToastCount() > shown || progress instanceof ProgressDialog && !progress.isShowing());
    }

    /** Clicks and waits for the next of the app's toasts; returns its text. */
    static String clickForToast(View view) {
        int shown = ShadowToast.shownToastCount();
        view.performClick();
        waitUntil(() -> ShadowToast.shownToastCount() > shown);
        return latestToast();
    }

    static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Answers the chooser that the activity started last with a file on the device. */
    static void chooseFile(Activity activity, File file) {
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Sets the pickers of the date or time picker shown under the tag, in their order, and confirms. */
    static void confirmPicker(Activity activity, String tag, int... values) {
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
        List<NumberPicker> pickers = new ArrayList<>();
        collectPickers(dialog.getWindow().getDecorView(), pickers);
        for (int i = 0; i < values.length; i++) {
            pickers.get(i).setValue(values[i]);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collectPickers(View view, List<NumberPicker> pickers) {
        if (view instanceof NumberPicker) {
            pickers.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectPickers(((ViewGroup) view).getChildAt(i), pickers);
            }
        }
    }

    /** The activity that the given one started, created as the system would. */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static Login startLogin() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** Types the credentials into Login and taps its button; waits for the answer (a toast, a dialog or the next screen). */
    static void logIn(Login login, String nationalCode, String password) {
        type(login.findViewById(R.id.text_nationalCode), nationalCode);
        type(login.findViewById(R.id.text_password), password);
        clickAndWait(login.findViewById(R.id.btnLogin));
    }

    /** Logs in as the teacher of one class and returns the main screen that Login opens. */
    static MainActivity logInToMain() {
        Login login = startLogin();
        logIn(login, ONE_CLASS, "09122222222");
        return started(login, MainActivity.class);
    }

    /** Taps a menu entry of the main screen and returns the screen it placed in the container. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T open(MainActivity main, int menuEntry) {
        main.findViewById(menuEntry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.maincontent);
    }
}
