/*
 * Drives the Login screen under Robolectric against the shared test base's fake service and checks
 * each outcome of a login attempt. A teacher with one class goes straight to MainActivity, with
 * the ids stored in the "teacherApplication" preferences. A teacher with two classes gets a
 * chooser dialog, and a refused attempt only raises a toast and starts nothing. The file also
 * covers the welcome dialog, the update dialog when an update is due, and the password recovery
 * screen. The welcome test starts Login twice within one test and expects the second start to show
 * no new dialog.
 */
package com.norsalix.schoolteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class LoginTest extends AppTest {

    @Test
    public void teacherOfOneClassGoesStraightToTheMainScreen() {
        Login login = startLogin();
        // The ONE_CLASS account has a single class, so no chooser is shown, and the five stored
        // ids must match the fake service's data for that account.
        logIn(login, ONE_CLASS, "09122222222");
        started(login, MainActivity.class);
        SharedPreferences prefs = login.getSharedPreferences("teacherApplication", Context.MODE_PRIVATE);
        assertEquals("12", prefs.getString("idTeacher", null));
        assertEquals("23", prefs.getString("idClassroom", null));
        assertEquals("8", prefs.getString("idAcademic", null));
        assertEquals("3", prefs.getString("idKindergarten", null));
        assertEquals("5", prefs.getString("idManager", null));
        // Login finishes itself after starting the main screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void teacherOfTwoClassesPicksOne() {
        Login login = startLogin();
        logIn(login, TWO_CLASSES, "09121111111");
        Dialog chooser = ShadowDialog.getLatestDialog();
        // The chooser holds one row per class in the layout with id kinergartens.
        LinearLayout classes = chooser.findViewById(R.id.kinergartens);
        assertEquals(2, classes.getChildCount());
        TextView second = classes.getChildAt(1).findViewById(R.id.kindergartenTitle);
        // The row title puts the school's name in parentheses after the class name.
        assertEquals("کلاس دوم ب (مدرسه نور)", second.getText().toString());
        // Picking row 1 must store that class's ids, which differ from the one-class account's ids
        // (11/22/4/6 against 12/23/3/5).
        classes.getChildAt(1).performClick();
        started(login, MainActivity.class);
        SharedPreferences prefs = login.getSharedPreferences("teacherApplication", Context.MODE_PRIVATE);
        assertEquals("11", prefs.getString("idTeacher", null));
        assertEquals("22", prefs.getString("idClassroom", null));
        assertEquals("4", prefs.getString("idKindergarten", null));
        assertEquals("6", prefs.getString("idManager", null));
    }

    @Test
    public void refusedLoginsShowTheirMessages() {
        Login login = startLogin();
        // The same Login instance serves all four attempts, because a refusal leaves the screen
        // open. The attempts are a wrong password, a blocked account and an account with no class.
        // The last uses a five-character code, "00123", which is refused with the incomplete-input
        // message.
        logIn(login, ONE_CLASS, "09129999999");
        assertEquals("کد ملی یا رمز عبور اشتباه است", latestToast());
        logIn(login, BLOCKED, "09123333333");
        assertEquals("دسترسی شما به سیستم قطع شده است", latestToast());
        logIn(login, NO_CLASS, "09124444444");
        assertEquals("کلاسی هنوز به شما اختصاص داده نشده است", latestToast());
        logIn(login, "00123", "09121111111");
        assertEquals("لطفاً ابتدا اطلاعات را تکمیل کنید", latestToast());
        // After four refusals, not a single activity has been started.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void welcomeDialogShowsOnTheFirstStartOnly() {
        startLogin();
        // Exactly one dialog is shown across both starts, so the app must remember the first start
        // between two Login instances.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.txt_title);
        assertEquals("به سامانه آینده ساز خوش آمدید", title.getText().toString());
        startLogin();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void updateNotSignedLikeTheAppIsDeletedAndNotInstalled() throws Exception {
        // Marks the fake service's update entry as due, so logging in leads to the update dialog
        // and not to the main screen.
        service.data.getJSONObject("update").put("due", true);
        Login login = startLogin();
        logIn(login, ONE_CLASS, "09122222222");
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("ورژن جدید برنامه در دسترس است", ((TextView) update.findViewById(R.id.txt_title)).getText().toString());
        // Accepting the dialog downloads the APK from the fake service. The test then expects the
        // file to be absent from the public Downloads folder and no activity to have been started.
        clickAndWait(update.findViewById(R.id.acceptBtn));
        assertTrue(service.downloads.contains("/update/SchoolTeacher-2.apk"));
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "SchoolTeacher-2.apk");
        assertFalse(apk.exists());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void recoverySendsThePasswordToAKnownMobile() throws Exception {
        Login login = startLogin();
        login.findViewById(R.id.btnRecovery).performClick();
        Recovery recovery = started(login, Recovery.class);
        // A number the fake service knows gets the success toast, and the service records an SMS
        // whose Text field must equal the typed number.
        type(recovery.findViewById(R.id.text_mobile), "09122222222");
        assertEquals("رمز ورود به شماره موبایل شما ارسال شد", clickForToast(recovery.findViewById(R.id.btnRecovery)));
        assertEquals("09122222222", service.data.getJSONArray("sms").getJSONObject(0).getString("Text"));
        // An unknown number is refused as invalid, and the four-digit "0912" gets the
        // incomplete-input message instead.
        type(recovery.findViewById(R.id.text_mobile), "09127777777");
        assertEquals("شماره موبایل وارد شده معتبر نیست", clickForToast(recovery.findViewById(R.id.btnRecovery)));
        type(recovery.findViewById(R.id.text_mobile), "0912");
        assertEquals("لطفاً ابتدا اطلاعات را تکمیل کنید", clickForToast(recovery.findViewById(R.id.btnRecovery)));
    }
}
