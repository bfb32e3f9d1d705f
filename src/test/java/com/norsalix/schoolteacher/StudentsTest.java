/*
 * Robolectric tests that drive MainActivity through the student screens: marking a lesson absence,
 * editing abilities, and adding and deleting delays. They also check what happens when the network
 * is down or a screen is left before its answer comes. The static helpers build on one another:
 * tapAndLoad and every other loader end in loaded, which drains the main looper and then waits for
 * the latest progress dialog to close. lesson chains two loads, and toggle and the delay helpers
 * each open a confirmation dialog and accept it. Tests read and change service.data and
 * service.unreachable, and reset ShadowToast so that later toast checks see only new toasts.
 */
package com.norsalix.schoolteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StudentsTest extends AppTest {

    /** Taps a view that opens a screen, and waits until the screen has loaded its list. */
    static View tapAndLoad(MainActivity main, View row, int list) {
        // The click handler runs at once; loaded then lets the screen it starts finish loading.
        row.performClick();
        return loaded(main, list);
    }

    /** Waits until the screen's list has loaded (the latest progress dialog is gone), and returns the list. */
    static View loaded(MainActivity main, int list) {
        // Draining the looper first lets the click's posted work run, so the dialog captured next
        // is the one this load opened.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The dialog is captured once, so the wait follows this load's dialog even if another
        // dialog opens later.
        waitUntil(() -> !progress.isShowing());
        // The list is found only after the wait, through the activity, so it belongs to the screen
        // now shown.
        return main.findViewById(list);
    }

    /** Taps the menu entry or the return button that shows the classes screen, then opens a lesson's student list. */
    static LinearLayout lesson(MainActivity main, int tap, int index) {
        // index picks the lesson row. For example, lesson(main, R.id.btnReturn, 1) goes back to
        // the classes screen and opens the second lesson.
        LinearLayout lessons = (LinearLayout) tapAndLoad(main, main.findViewById(tap), R.id.studentsItems);
        return (LinearLayout) tapAndLoad(main, lessons.getChildAt(index), R.id.studentList);
    }

    /**
     * The shadow records which drawable resource the icon was made from, so the result can be
     * compared with R.drawable.ic_happy or ic_tired.
     */
    static int condition(LinearLayout students, int index) {
        ImageView icon = students.getChildAt(index).findViewById(R.id.studentCondition);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** Taps a student, confirms, and waits until the list has reloaded; returns the question asked. */
    static String toggle(MainActivity main, LinearLayout students, int index) {
        // The click opens a confirmation dialog, and its text is read before accepting.
        students.getChildAt(index).performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        String asked = ((TextView) question.findViewById(R.id.txt_content)).getText().toString();
        // The success toast is asserted here, so toggle fails whenever the edit is not reported as
        // done. That is why the offline test clicks the row itself.
        assertEquals("ویرایش غیبت با موفقیت انجام شد", clickForToast(question.findViewById(R.id.acceptBtn)));
        // Callers go on using the same students view after this, so tests that read it again
        // depend on the screen refilling that view.
        loaded(main, R.id.studentList);
        return asked;
    }

    /** Adds a delay in the open delay screen; returns the toast. */
    static String addDelay(MainActivity main, String minutes) {
        main.findViewById(R.id.fab).performClick();
        // Idling lets the add dialog show, so getLatestDialog returns it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog add = ShadowDialog.getLatestDialog();
        type(add.findViewById(R.id.txtDelay), minutes);
        return clickForToast(add.findViewById(R.id.acceptBtn));
    }

    /** Deletes a delay of the open delay screen; returns the toast. */
    static String deleteDelay(LinearLayout delays, int index) {
        // This does not wait for the reload; callers follow it with loaded.
        delays.getChildAt(index).findViewById(R.id.btn_remove).performClick();
        return clickForToast(ShadowDialog.getLatestDialog().findViewById(R.id.acceptBtn));
    }

    @Test
    public void aTapTogglesTodaysAbsenceInThatLessonOnly() {
        MainActivity main = logInToMain();
        LinearLayout students = lesson(main, R.id.menuTeacherClasses, 0);
        assertEquals("محمد صادقی", ((TextView) students.getChildAt(0).findViewById(R.id.studentName)).getText().toString());
        // ic_happy marks a student with no absence today; after the toggle the icon is ic_tired.
        assertEquals(R.drawable.ic_happy, condition(students, 0));
        assertEquals("آیا از ثبت غیبت دانش آموز در روز جاری مطمئن هستید؟", toggle(main, students, 0));
        assertEquals(R.drawable.ic_tired, condition(students, 0));
        // The first student of the second lesson stays happy, so the absence was stored for lesson
        // 0 only.
        assertEquals(R.drawable.ic_happy, condition(lesson(main, R.id.btnReturn, 1), 0));
        // Reopening lesson 0 fetches the list again, which shows the absence was kept.
        students = lesson(main, R.id.btnReturn, 0);
        assertEquals(R.drawable.ic_tired, condition(students, 0));
        // With an absence present, the question asks to remove it, so this second toggle clears
        // it.
        assertEquals("آیا از حذف غیبت دانش آموز در روز جاری مطمئن هستید؟", toggle(main, students, 0));
        assertEquals(R.drawable.ic_happy, condition(students, 0));
    }

    @Test
    public void abilitiesLoadWithTheirLabelsAndAChangeSavesAndReloads() throws Exception {
        MainActivity main = logInToMain();
        LinearLayout students = (LinearLayout) tapAndLoad(main, main.findViewById(R.id.menuStudentAbilities), R.id.studentList);
        LinearLayout lessons = (LinearLayout) tapAndLoad(main, students.getChildAt(0), R.id.teacherClasses);
        assertEquals("ویرایش توانایی های محمد صادقی", ((TextView) main.findViewById(R.id.abilityTitle)).getText().toString());
        assertEquals("علوم", ((TextView) lessons.getChildAt(1).findViewById(R.id.teacherClassName)).getText().toString());
        Spinner math = lessons.getChildAt(0).findViewById(R.id.spinner_teacherList);
        Spinner science = lessons.getChildAt(1).findViewById(R.id.spinner_teacherList);
        // A spinner's position is the stored ability value. Math starts at 5 and science at 0, and
        // selecting position 4 below is saved as "4".
        assertEquals(5, math.getSelectedItemPosition());
        assertEquals(0, science.getSelectedItemPosition());
        science.setSelection(4);
        assertEquals("اطلاعات با موفقیت ویرایش شد", clickForToast(main.findViewById(R.id.editInformation)));
        // The second entry of abilities is the one for science, the second lesson row.
        assertEquals("4", service.data.getJSONArray("abilities").getJSONObject(1).getString("Ability"));
        // Saving goes back to the student list. Opening the student again shows science at 4 and
        // math still at 5, so only the edited lesson changed.
        students = (LinearLayout) loaded(main, R.id.studentList);
        lessons = (LinearLayout) tapAndLoad(main, students.getChildAt(0), R.id.teacherClasses);
        assertEquals(4, ((Spinner) lessons.getChildAt(1).findViewById(R.id.spinner_teacherList)).getSelectedItemPosition());
        assertEquals(5, ((Spinner) lessons.getChildAt(0).findViewById(R.id.spinner_teacherList)).getSelectedItemPosition());
    }

    @Test
    public void aDelayIsAddedListedAndDeletedAndAnEmptyOneIsRefused() {
        MainActivity main = logInToMain();
        // The delay menu shows its students in a view with the id financialItems.
        LinearLayout students = (LinearLayout) tapAndLoad(main, main.findViewById(R.id.menuStudentDelay), R.id.financialItems);
        LinearLayout delays = (LinearLayout) tapAndLoad(main, students.getChildAt(0), R.id.delayItems);
        // The first student starts with one delay.
        assertEquals(1, delays.getChildCount());
        main.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog add = ShadowDialog.getLatestDialog();
        assertEquals("ثبت تأخیر محمد صادقی", ((TextView) add.findViewById(R.id.txt_title)).getText().toString());
        // An empty time is refused with a toast and the dialog stays open, so the same dialog
        // takes the typed value next.
        assertEquals("ابتدا زمان تأخیر را وارد کنید", clickForToast(add.findViewById(R.id.acceptBtn)));
        type(add.findViewById(R.id.txtDelay), "20");
        assertEquals("ثبت تأخیر با موفقیت انجام شد", clickForToast(add.findViewById(R.id.acceptBtn)));
        loaded(main, R.id.delayItems);
        // The same delays view now holds two rows, with the new one last.
        assertEquals(2, delays.getChildCount());
        assertEquals("20 دقیقه", ((TextView) delays.getChildAt(1).findViewById(R.id.delayTitle)).getText().toString());
        // Deleting row 0, the delay that was already there, leaves the new 20-minute delay first.
        assertEquals("حذف با موفقیت انجام شد", deleteDelay(delays, 0));
        loaded(main, R.id.delayItems);
        assertEquals(1, delays.getChildCount());
        assertEquals("20 دقیقه", ((TextView) delays.getChildAt(0).findViewById(R.id.delayTitle)).getText().toString());
    }

    @Test
    public void anAbsenceEditLostOnTheNetworkIsNotReportedAsDone() {
        MainActivity main = logInToMain();
        LinearLayout students = lesson(main, R.id.menuTeacherClasses, 0);
        // One toggle while the network works gives an absence to remove. The absences snapshot is
        // taken after it.
        toggle(main, students, 0);
        // opt gives null for a missing key, and String.valueOf turns that into "null", so the
        // comparison works even without the key.
        String absences = String.valueOf(service.data.opt("absences"));
        service.unreachable = true;
        // The earlier toggle showed the success toast. Resetting here means assertFalse checks
        // only what happens offline.
        ShadowToast.reset();
        students.getChildAt(0).performClick();
        assertEquals(OFFLINE, clickForToast(ShadowDialog.getLatestDialog().findViewById(R.id.acceptBtn)));
        assertFalse(ShadowToast.showedCustomToast("ویرایش غیبت با موفقیت انجام شد", R.id.text));
        assertEquals(absences, String.valueOf(service.data.opt("absences")));
    }

    @Test
    public void aDelayAddedOrDeletedWhileTheNetworkIsDownIsNotReportedAsDone() throws Exception {
        MainActivity main = logInToMain();
        LinearLayout students = (LinearLayout) tapAndLoad(main, main.findViewById(R.id.menuStudentDelay), R.id.financialItems);
        LinearLayout delays = (LinearLayout) tapAndLoad(main, students.getChildAt(0), R.id.delayItems);
        // One add and one delete succeed before the outage. Row 0 then holds the 20-minute delay,
        // ready for the offline delete.
        assertEquals("ثبت تأخیر با موفقیت انجام شد", addDelay(main, "20"));
        loaded(main, R.id.delayItems);
        assertEquals("حذف با موفقیت انجام شد", deleteDelay(delays, 0));
        loaded(main, R.id.delayItems);
        // The delays as stored after the online edits; neither offline attempt may change them.
        String kept = service.data.getJSONArray("delays").toString();
        service.unreachable = true;
        ShadowToast.reset();
        assertEquals(OFFLINE, addDelay(main, "30"));
        // The offline add left the list unchanged, so row 0 still exists to delete.
        assertEquals(OFFLINE, deleteDelay(delays, 0));
        assertFalse(ShadowToast.showedCustomToast("ثبت تأخیر با موفقیت انجام شد", R.id.text));
        assertFalse(ShadowToast.showedCustomToast("حذف با موفقیت انجام شد", R.id.text));
        assertEquals(kept, service.data.getJSONArray("delays").toString());
    }

    @Test
    public void leavingAScreenBeforeItsAnswerComesIsHarmless() {
        MainActivity main = logInToMain();
        // There are no assertions; the test fails only if leaving mid-request throws. It covers
        // the classes list, one lesson's students, the delay list, the abilities list, and saving
        // abilities.
        leaveWhileWaiting(main, () -> open(main, R.id.menuTeacherClasses));
        // A completed load is needed for rows that the next steps can tap.
        LinearLayout lessons = (LinearLayout) tapAndLoad(main, main.findViewById(R.id.menuTeacherClasses), R.id.studentsItems);
        leaveWhileWaiting(main, () -> lessons.getChildAt(0).performClick());
        leaveWhileWaiting(main, () -> open(main, R.id.menuStudentDelay));
        leaveWhileWaiting(main, () -> open(main, R.id.menuStudentAbilities));
        LinearLayout students = (LinearLayout) tapAndLoad(main, main.findViewById(R.id.menuStudentAbilities), R.id.studentList);
        tapAndLoad(main, students.getChildAt(0), R.id.teacherClasses);
        leaveWhileWaiting(main, () -> main.findViewById(R.id.editInformation).performClick());
    }
}
