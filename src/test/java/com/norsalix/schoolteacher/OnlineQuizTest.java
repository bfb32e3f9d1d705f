/*
 * Tests for online quizzes, starting from a seeded list of two quizzes, of which the first is held
 * and the second is not. A new quiz takes a title, start and end times and a negative-point switch
 * on the list screen. It then goes through a question-choice screen reached from the second tab,
 * where the AddNewQuiz button submits the quiz. Other tests cover editing a quiz not yet held,
 * viewing the results of a held quiz and leaving those results while they load. Checks read both
 * the list rows and the quizzes array in the service data.
 */
package com.norsalix.schoolteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class OnlineQuizTest extends AppTest {

    @Test
    public void createsAQuizFromTwoBankQuestions() throws Exception {
        MainActivity main = logInToMain();
        View screen = quizList(main);
        type(screen.findViewById(R.id.quiz_title), "آزمون علوم");
        //the start's day is the higher number as text, the earlier as a date
        pick(main, screen.findViewById(R.id.text_startQuiz), 1499, 5, 9, 10, 0);
        pick(main, screen.findViewById(R.id.text_endQuiz), 1499, 5, 10, 8, 0);
        ((CompoundButton) screen.findViewById(R.id.NegPoint)).setChecked(true);
        // questions switches to the second tab and moves on to the bank list of three questions.
        LinearLayout bank = questions(main, screen);
        bank.getChildAt(0).performClick();
        // Rows 0 and 2 are the bank questions stored with IDs "1" and "3", as the saved Questions
        // array shows below.
        bank.getChildAt(2).performClick();
        // After the move, the current fragment is the question-choice screen, whose own AddNewQuiz
        // button submits the quiz.
        View add = main.getSupportFragmentManager().findFragmentById(R.id.maincontent).getView().findViewById(R.id.AddNewQuiz);
        assertEquals("آزمون آنلاین با موفقیت ثبت شد", clickForToast(add));
        shadowOf(Looper.getMainLooper()).idle();

        // The saved quiz is third, after the two seeded quizzes.
        LinearLayout list = quizList(main, 3).findViewById(R.id.quizItems);
        assertEquals("آزمون علوم", text(list.getChildAt(2), R.id.examTitle));
        assertEquals("وضعیت امتحان : برگزار نشده", text(list.getChildAt(2), R.id.examDate));
        JSONObject quiz = service.data.getJSONArray("quizzes").getJSONObject(2);
        assertEquals("[\"1\",\"3\"]", quiz.getJSONArray("Questions").toString());
        // Dates are stored without zero padding, as year/month/day hour:minute; 10:00 on day 9
        // becomes "1499/5/9 10:0".
        assertEquals("1499/5/9 10:0", quiz.getString("StartDate"));
        // A checked negative-point switch is stored as "1", and an unchecked one as "0".
        assertEquals("1", quiz.getString("NegativePoint"));
        assertEquals("23", quiz.getString("ClassID"));
    }

    @Test
    public void refusesAnIncompleteQuizOneWithoutQuestionsAndOneEndingBeforeItStarts() throws Exception {
        MainActivity main = logInToMain();
        View screen = quizList(main);
        pick(main, screen.findViewById(R.id.text_startQuiz), 1499, 5, 10, 9, 0);
        // The end at 08:30 lies before the start at 09:00 on the same day.
        pick(main, screen.findViewById(R.id.text_endQuiz), 1499, 5, 10, 8, 30);
        // The missing title is reported first, even though the times are also wrong.
        assertEquals("لطفاً ابتدا اطلاعات را کامل کنید", clickForToast(screen.findViewById(R.id.AddNewQuiz)));
        type(screen.findViewById(R.id.quiz_title), "آزمون علوم");
        LinearLayout bank = questions(main, screen);
        View add = main.getSupportFragmentManager().findFragmentById(R.id.maincontent).getView().findViewById(R.id.AddNewQuiz);
        // With a title but no ticked question, the question check comes before the time check.
        assertEquals("ابتدا سوال آزمون را مشخص کنید", clickForToast(add));
        bank.getChildAt(1).performClick();
        // Once a question is ticked, the reversed times are refused.
        assertEquals("زمان شروع و اتمام آزمون اشتباه است", clickForToast(add));
        // Only the two seeded quizzes remain.
        assertEquals(2, service.data.getJSONArray("quizzes").length());
    }

    @Test
    public void editsAQuizNotYetHeld() throws Exception {
        MainActivity main = logInToMain();
        LinearLayout list = quizList(main).findViewById(R.id.quizItems);
        // Row 1 is the quiz not yet held; tapping it opens its edit form.
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View form = main.getSupportFragmentManager().findFragmentById(R.id.maincontent).getView();
        // The form fills in asynchronously, so nothing is read until the title has arrived.
        waitUntil(() -> text(form, R.id.quiz_title).length() > 0);
        assertEquals("ویرایش اطلاعات آزمون پایان ترم", text(form, R.id.titleTxt));
        assertEquals("1499/3/1 8:0", text(form, R.id.text_startQuiz));
        CompoundButton negative = form.findViewById(R.id.NegPoint);
        assertTrue(negative.isChecked());

        // An end at 07:00 lies before the stored start at 08:00 and must be refused on edit as
        // well.
        pick(main, form.findViewById(R.id.text_endQuiz), 1499, 3, 1, 7, 0);
        assertEquals("زمان شروع و اتمام آزمون اشتباه است", clickForToast(form.findViewById(R.id.EditQuiz)));
        pick(main, form.findViewById(R.id.text_endQuiz), 1499, 3, 1, 11, 30);
        type(form.findViewById(R.id.quiz_title), "آزمون پایان ترم دوم");
        negative.setChecked(false);
        assertEquals("اطلاعات با موفقیت ویرایش شد", clickForToast(form.findViewById(R.id.EditQuiz)));
        shadowOf(Looper.getMainLooper()).idle();

        // Returning to the list reloads it, so the edited title is read from fresh rows.
        list = quizList(main).findViewById(R.id.quizItems);
        assertEquals("آزمون پایان ترم دوم", text(list.getChildAt(1), R.id.examTitle));
        JSONObject quiz = service.data.getJSONArray("quizzes").getJSONObject(1);
        assertEquals("1499/3/1 11:30", quiz.getString("EndDate"));
        assertEquals("0", quiz.getString("NegativePoint"));
    }

    @Test
    public void showsTheResultsOfAHeldQuizOnly() {
        MainActivity main = logInToMain();
        LinearLayout list = quizList(main).findViewById(R.id.quizItems);
        View held = list.getChildAt(0), notHeld = list.getChildAt(1);
        assertEquals("وضعیت امتحان : برگزار شده", text(held, R.id.examDate));
        assertEquals("وضعیت امتحان : برگزار نشده", text(notHeld, R.id.examDate));
        // A held quiz's row has no click listener, so it cannot be opened for editing.
        assertFalse(held.hasOnClickListeners());
        held.findViewById(R.id.description).performClick();
        Dialog information = ShadowDialog.getLatestDialog();
        assertEquals("دو سوال از درس های هفته", ((TextView) information.findViewById(R.id.notifyText)).getText().toString());
        information.findViewById(R.id.btn_close).performClick();
        // The students button of a quiz not yet held gives a toast instead of opening results.
        assertEquals("آزمون هنوز برگزار نشده است", clickForToast(notHeld.findViewById(R.id.students)));

        held.findViewById(R.id.students).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View results = main.getSupportFragmentManager().findFragmentById(R.id.maincontent).getView();
        LinearLayout students = results.findViewById(R.id.studentList);
        // Results load asynchronously; there is one row per student of the class.
        waitUntil(() -> students.getChildCount() == 2);
        assertEquals("محمد صادقی", text(students.getChildAt(0), R.id.studentName));
        // A participant shows correct answers out of the total, here 1 of 2.
        assertEquals("پاسخ صحیح: 1 از 2", text(students.getChildAt(0), R.id.quizResult));
        assertEquals("نرگس عباسی", text(students.getChildAt(1), R.id.studentName));
        // A student with no answers is shown as not having taken part.
        assertEquals("در آزمون شرکت نکرده است", text(students.getChildAt(1), R.id.quizResult));
    }

    @Test
    public void leavingTheResultsBeforeTheyArriveDoesNotCrash() {
        MainActivity main = logInToMain();
        LinearLayout list = quizList(main).findViewById(R.id.quizItems);
        // The action opens the held quiz's results and idles so that the results request is
        // started.
        leaveWhileWaiting(main, () -> {
            list.getChildAt(0).findViewById(R.id.students).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        });
        // After leaving, OnlineQuiz is the shown screen again, and its list must still load.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.maincontent) instanceof OnlineQuiz);
        quizList(main);
    }

    /** Opens OnlineQuiz from the menu, or takes the one showing, and waits until it lists the given number of quizzes. */
    private static View quizList(MainActivity main, int quizzes) {
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.maincontent);
        // A shown OnlineQuiz is reused rather than opened again from the menu, so a list screen
        // reached by returning is the one checked.
        View screen = (shown instanceof OnlineQuiz ? shown : (Fragment) open(main, R.id.menuOnlineQuiz)).getView();
        LinearLayout list = screen.findViewById(R.id.quizItems);
        waitUntil(() -> list.getChildCount() == quizzes);
        return screen;
    }

    private static View quizList(MainActivity main) {
        return quizList(main, 2);
    }

    /** Goes on from the new quiz's form to the choice of bank questions; returns their list once loaded. */
    private static LinearLayout questions(MainActivity main, View screen) {
        ((TabHost) screen.findViewById(R.id.tabHost)).setCurrentTab(1);
        // With the second tab current, AddNewQuiz leads to the question choice rather than
        // submitting.
        screen.findViewById(R.id.AddNewQuiz).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout bank = main.getSupportFragmentManager().findFragmentById(R.id.maincontent).getView().findViewById(R.id.questionsList);
        // The bank holds three questions.
        waitUntil(() -> bank.getChildCount() == 3);
        return bank;
    }

    /** Taps a start or end field and picks a Solar Hijri date (month 1..12) and a time in the pickers it opens. */
    private static void pick(MainActivity main, View field, int year, int month, int day, int hour, int minute) {
        field.performClick();
        // The click's dialog is posted, so the looper is idled before the picker is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The date dialog is confirmed before the time dialog is looked up.
        confirmPicker(main, "DatePickerDialog", year, month, day);
        confirmPicker(main, "TimePickerDialog", hour, minute);
    }
}
