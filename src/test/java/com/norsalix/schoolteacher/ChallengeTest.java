/*
 * Drives the homework screen after logging in as the teacher of one class, using the helpers and
 * the fresh service that each test gets from the base class. The tests cover four cases: adding
 * homework with an expiry date and a photo, a failed save, leaving the screen while it loads, and
 * a save without an expiry date. Each reads the result both from the views and from the records
 * the service holds in `service.data`. The last test follows a seeded homework item into its
 * students' answers.
 */
package com.norsalix.schoolteacher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

public class ChallengeTest extends AppTest {

    /** Opens the homework screen from the menu and waits for the seeded homework to be listed. */
    private static Challenge openChallenge(MainActivity main) {
        Challenge challenge = open(main, R.id.menuChallenge);
        LinearLayout items = challenge.getView().findViewById(R.id.oldChallengeItems);
        // The list is filled by a background request, and `waitUntil` keeps pumping the main
        // looper until that answer arrives. One row means the single seeded homework item is
        // shown.
        waitUntil(() -> items.getChildCount() == 1);
        ((TabHost) challenge.getView().findViewById(R.id.tabHost)).setCurrentTab(1);
        return challenge;
    }

    /** Picks the second lesson in the spinner. */
    private static void pickSecondLesson(Challenge challenge) {
        Spinner lessons = challenge.getView().findViewById(R.id.spinner_teacherList);
        // Index 1 is the second lesson of this teacher. The service later stores it as `LessonID`
        // "32", and the list names it علوم. Idling lets the spinner's selection listener run
        // before the test goes on.
        lessons.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeworkWithAnImageIsAddedAndListed() throws Exception {
        MainActivity main = logInToMain();
        Challenge challenge = openChallenge(main);
        View screen = challenge.getView();
        pickSecondLesson(challenge);

        screen.findViewById(R.id.text_expire).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // `confirmPicker` sets the date picker's number pickers in order (year 1404, month 2, day
        // 9). The field then reads "1404/2/9", without zero padding.
        confirmPicker(main, "DatePickerDialog", 1404, 2, 9);
        assertEquals("1404/2/9", ((TextView) screen.findViewById(R.id.text_expire)).getText().toString());

        type(screen.findViewById(R.id.feedbackText), "از درس سوم خلاصه بنویسید");
        // The photo is a real 40×30 PNG on external storage, so the app can read it through the
        // granted storage permissions.
        File photo = new File(Environment.getExternalStorageDirectory(), "page.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.findViewById(R.id.AddImage).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        View image = screen.findViewById(R.id.img_challenge);
        // The picked image is shown asynchronously, so the test waits until the preview becomes
        // visible.
        waitUntil(() -> image.getVisibility() == View.VISIBLE);

        assertEquals("تکلیف با موفقیت ثبت شد", clickForToast(screen.findViewById(R.id.SaveChallenge)));
        LinearLayout items = screen.findViewById(R.id.oldChallengeItems);
        // After the save the list is reloaded, and two rows means the seeded item plus the new
        // one.
        waitUntil(() -> items.getChildCount() == 2);
        assertEquals("تکالیف درس علوم", ((TextView) items.getChildAt(1).findViewById(R.id.courseName)).getText().toString());
        assertEquals("انقضاء 1404/2/9", ((TextView) items.getChildAt(1).findViewById(R.id.txtDate)).getText().toString());
        JSONArray homework = service.data.getJSONArray("homework");
        JSONObject added = homework.getJSONObject(1);
        assertEquals("32", added.getString("LessonID"));
        assertEquals("از درس سوم خلاصه بنویسید", added.getString("QuestionText"));
        // The image travels Base64-encoded in `QuestionImage`. Bytes 0xFF 0xD8 open a JPEG, so the
        // PNG was re-encoded as JPEG before it was sent.
        byte[] jpeg = Base64.decode(added.getString("QuestionImage"), Base64.DEFAULT);
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);

        // Tapping a row's description opens a dialog that holds the full question text.
        items.getChildAt(1).findViewById(R.id.description).performClick();
        Dialog text = ShadowDialog.getLatestDialog();
        assertEquals("از درس سوم خلاصه بنویسید", ((TextView) text.findViewById(R.id.notifyText)).getText().toString());

        //a later save that does not reach the service is reported as failed, and the form is kept
        type(screen.findViewById(R.id.text_expire), "1404/2/10");
        type(screen.findViewById(R.id.feedbackText), "تمرین های صفحه ده");
        // The expiry field is typed into directly here, without the picker, before the service is
        // made to refuse requests.
        service.unreachable = true;
        assertEquals(OFFLINE, clickForToast(screen.findViewById(R.id.SaveChallenge)));
        assertEquals("1404/2/10", text(screen, R.id.text_expire));
        assertEquals("تمرین های صفحه ده", text(screen, R.id.feedbackText));
    }

    @Test
    public void leavingTheScreenWhileItsListLoadsIsHarmless() {
        MainActivity main = logInToMain();
        // The list request is held, the back press leaves the screen, and then the answer arrives
        // with no screen to show it. The test passes if nothing throws and the main menu is
        // visible again.
        leaveWhileWaiting(main, () -> open(main, R.id.menuChallenge));
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu).getVisibility());
    }

    @Test
    public void homeworkWithoutExpiryDateIsRefused() throws Exception {
        Challenge challenge = openChallenge(logInToMain());
        pickSecondLesson(challenge);
        type(challenge.getView().findViewById(R.id.feedbackText), "از درس سوم خلاصه بنویسید");
        // No expiry date was picked, so the app refuses. The service still holds only its one
        // seeded homework item, which shows that nothing was sent.
        assertEquals("لطفاً ابتدا اطلاعات را تکمیل کنید", clickForToast(challenge.getView().findViewById(R.id.SaveChallenge)));
        assertEquals(1, service.data.getJSONArray("homework").length());
    }

    @Test
    public void seededHomeworkShowsItsStudentsAnswers() {
        MainActivity main = logInToMain();
        Challenge challenge = openChallenge(main);
        ((LinearLayout) challenge.getView().findViewById(R.id.oldChallengeItems)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StudentsAnswer answers = (StudentsAnswer) main.getSupportFragmentManager().findFragmentById(R.id.maincontent);
        View screen = answers.getView();
        assertEquals("تکالیف درس ریاضی", ((TextView) screen.findViewById(R.id.titleTxt)).getText().toString());
        LinearLayout students = screen.findViewById(R.id.studentList);
        // The seeded item has answers from two students, and they load in the background.
        waitUntil(() -> students.getChildCount() == 2);
        assertEquals("محمد صادقی", ((TextView) students.getChildAt(0).findViewById(R.id.studentName)).getText().toString());

        students.getChildAt(0).findViewById(R.id.description).performClick();
        Dialog text = ShadowDialog.getLatestDialog();
        assertEquals("همه تمرین ها را حل کردم", ((TextView) text.findViewById(R.id.notifyText)).getText().toString());

        students.getChildAt(1).findViewById(R.id.imageItem).performClick();
        Dialog photo = ShadowDialog.getLatestDialog();
        assertEquals("تکالیف نرگس عباسی", ((TextView) photo.findViewById(R.id.ImageTitle)).getText().toString());
        ImageView answer = photo.findViewById(R.id.img_gallery);
        // The answer image loads in the background, so the test waits until the view has a
        // drawable.
        waitUntil(() -> answer.getDrawable() != null);
    }
}
