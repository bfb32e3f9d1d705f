/*
 * Exercises exam management for the teacher of one class. It adds an exam with a picked date and
 * checks the list row and the exam count on the main menu entry, then checks that a failed save
 * keeps the typed date. It also seeds an exam directly into the service, enters marks for its two
 * students, leaves the marks screen and opens it again to see the marks reloaded.
 */
package com.norsalix.schoolteacher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ExamManagementTest extends AppTest {

    @Test
    public void examWithAPickedDateIsListedWithItsTypeAndCounted() {
        MainActivity main = logInToMain();
        Button entry = main.findViewById(R.id.menuExams);
        // The menu entry shows the exam count in parentheses. Waiting for "(0)" first means the
        // later "(1)" can only come from this test's save.
        waitUntil(() -> entry.getText().toString().equals("امتحانات (0)"));
        View screen = open(main, R.id.menuExams).getView();
        Spinner types = screen.findViewById(R.id.spinner_examType);
        waitUntil(() -> types.getAdapter() != null);
        // Only the exam type is chosen, here index 1, and the lesson stays at its default. The
        // saved row therefore reads as a final exam of ریاضی.
        types.setSelection(1);
        screen.findViewById(R.id.examDay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The number pickers are set in order (year 1404, month 2, day 15) and the date is
        // confirmed.
        confirmPicker(main, "DatePickerDialog", 1404, 2, 15);
        assertEquals("1404/2/15", ((TextView) screen.findViewById(R.id.examDay)).getText().toString());
        assertEquals("آزمون با موفقیت ثبت شد", clickForToast(screen.findViewById(R.id.SaveExam)));
        LinearLayout exams = screen.findViewById(R.id.ExamItems);
        // The save has to update both the list and the menu count, and the two may arrive at
        // different times, so the test waits for both together.
        waitUntil(() -> exams.getChildCount() == 1 && entry.getText().toString().equals("امتحانات (1)"));
        assertEquals("امتحان پایانی درس ریاضی", ((TextView) exams.getChildAt(0).findViewById(R.id.examTitle)).getText().toString());
        assertEquals("1404/2/15", ((TextView) exams.getChildAt(0).findViewById(R.id.examDate)).getText().toString());

        //a later save that does not reach the service is reported as failed, and the form is kept
        type(screen.findViewById(R.id.examDay), "1404/2/20");
        service.unreachable = true;
        assertEquals(OFFLINE, clickForToast(screen.findViewById(R.id.SaveExam)));
        assertEquals("1404/2/20", text(screen, R.id.examDay));
    }

    /** Opens the marks of the first exam in the list. */
    private static View openMarks(MainActivity main) {
        // This helper expects exactly one exam in the list and opens its marks by tapping the
        // first row.
        LinearLayout exams = main.findViewById(R.id.ExamItems);
        waitUntil(() -> exams.getChildCount() == 1);
        exams.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = main.getSupportFragmentManager().findFragmentById(R.id.maincontent).getView();
        LinearLayout students = screen.findViewById(R.id.studentList);
        // The marks screen replaces the list in `maincontent`, and its two student rows load in
        // the background.
        waitUntil(() -> students.getChildCount() == 2);
        return screen;
    }

    private static TextView mark(View screen, int student) {
        return ((LinearLayout) screen.findViewById(R.id.studentList)).getChildAt(student).findViewById(R.id.studentMark);
    }

    @Test
    public void marksOfAnExamsStudentsAreSavedAndShownAgain() throws Exception {
        // The seeded exams are replaced before login with one exam for `LessonID` "31" of
        // `TestType` "2". The marks screen titles it as a class exam of ریاضی.
        service.data.put("exams", new JSONArray().put(new JSONObject().put("ID", "41").put("LessonID", "31")
                .put("TestType", "2").put("TestDate", "1404/2/15").put("Description", "")));
        MainActivity main = logInToMain();
        open(main, R.id.menuExams);
        View screen = openMarks(main);
        assertEquals("امتحان کلاسی درس ریاضی", ((TextView) screen.findViewById(R.id.titleTxt)).getText().toString());
        // A decimal mark such as "18.5" is typed as text and must come back unchanged.
        type(mark(screen, 0), "18.5");
        type(mark(screen, 1), "20");
        assertEquals("نمرات با موفقیت ثبت شد", clickForToast(screen.findViewById(R.id.btnSave)));
        // Returning to the list and opening the exam again loads the marks anew, so the assertions
        // below check what the service kept rather than what the old screen still held.
        screen.findViewById(R.id.btnReturn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen = openMarks(main);
        assertEquals("18.5", mark(screen, 0).getText().toString());
        assertEquals("20", mark(screen, 1).getText().toString());
    }
}
