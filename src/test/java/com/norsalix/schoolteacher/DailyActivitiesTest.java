/*
 * Exercises the daily-topics screen of the teacher of one class. It checks that saved topics for a
 * lesson appear in the archive under the date the service recorded, and that a failed save keeps
 * the typed text. It also checks that a second save on the same day replaces the lesson's record,
 * and that choosing a lesson in the spinner refills the text field with that lesson's saved
 * topics.
 */
package com.norsalix.schoolteacher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DailyActivitiesTest extends AppTest {

    /** Opens the daily topics of the teacher of one class (lessons ریاضی and علوم) and picks a lesson. */
    private View openAtLesson(int lesson) {
        View screen = open(logInToMain(), R.id.menuDailyActivities).getView();
        Spinner lessons = screen.findViewById(R.id.spinner_teacherList);
        // The spinner gets its adapter only once the lessons have arrived from the service, so
        // selecting a lesson earlier would have no effect.
        waitUntil(() -> lessons.getAdapter() != null);
        selectLesson(screen, lesson);
        return screen;
    }

    private static void selectLesson(View screen, int lesson) {
        ((Spinner) screen.findViewById(R.id.spinner_teacherList)).setSelection(lesson);
        // Idling runs the spinner's selection listener, which is what clears or refills the topics
        // field for the chosen lesson.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void todaysTopicsOfALessonShowInTheArchive() throws Exception {
        View screen = openAtLesson(1);
        type(screen.findViewById(R.id.ActivityText), "فتوسنتز");
        assertEquals("مباحث با موفقیت ثبت شد", clickForToast(screen.findViewById(R.id.SaveActivity)));
        LinearLayout archive = screen.findViewById(R.id.activityItems);
        waitUntil(() -> archive.getChildCount() == 1);
        // The date is read back from the stored record rather than written into the test, because
        // the app stamps the day on which the test runs.
        String today = service.data.getJSONArray("topics").getJSONObject(0).getString("Date");
        // The archive label joins that date with the lesson name, and index 1 is علوم.
        assertEquals("مباحث روز " + today + " درس علوم", ((TextView) archive.getChildAt(0)).getText().toString());
        archive.getChildAt(0).performClick();
        assertEquals("فتوسنتز", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.notifyText)).getText().toString());

        //a later save that does not reach the service is reported as failed
        type(screen.findViewById(R.id.ActivityText), "تنفس گیاهان");
        service.unreachable = true;
        assertEquals(OFFLINE, clickForToast(screen.findViewById(R.id.SaveActivity)));
        assertEquals("تنفس گیاهان", text(screen, R.id.ActivityText));
    }

    @Test
    public void aSecondSaveOnTheSameDayReplacesTheLessonsTopicsThatTheSpinnerPrefills() throws Exception {
        View screen = openAtLesson(1);
        EditText topics = screen.findViewById(R.id.ActivityText);
        type(topics, "فتوسنتز");
        clickForToast(screen.findViewById(R.id.SaveActivity));
        LinearLayout archive = screen.findViewById(R.id.activityItems);
        waitUntil(() -> archive.getChildCount() == 1);
        selectLesson(screen, 0);
        // Lesson 0 has no topics for today, so the field is emptied. Going back to lesson 1 brings
        // back the text saved for it.
        assertEquals("", topics.getText().toString());
        selectLesson(screen, 1);
        assertEquals("فتوسنتز", topics.getText().toString());
        type(topics, "تنفس گیاهان");
        clickForToast(screen.findViewById(R.id.SaveActivity));
        waitUntil(() -> archive.getChildCount() == 1);
        // Both the archive and the service still hold a single record, which shows that the second
        // save replaced the first instead of adding another.
        assertEquals(1, service.data.getJSONArray("topics").length());
        archive.getChildAt(0).performClick();
        assertEquals("تنفس گیاهان", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.notifyText)).getText().toString());
    }
}
