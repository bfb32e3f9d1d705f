/*
 * Tests for the question bank screen, which lists the teacher's questions and has a second tab for
 * adding one. Questions may carry images, picked through the gallery chooser or drawn on a
 * handwriting board. Saved fields are checked in the service's questions array, and the stored
 * values of the correct answer and answer time type are checked against the radio button and
 * spinner chosen. Editing is checked by reopening the question. Other tests cover deleting an
 * image, refusing an incomplete question, keeping the form after a failed save, and leaving the
 * screen while its list request is held.
 */
package com.norsalix.schoolteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;

public class QuestionBankTest extends AppTest {

    @Test
    public void addsAQuestionWithAPickedAndAHandDrawnImage() throws Exception {
        MainActivity main = logInToMain();
        View screen = ((Fragment) open(main, R.id.menuQuestionManagement)).getView();
        LinearLayout list = screen.findViewById(R.id.questionItems);
        // Three questions are seeded.
        waitUntil(() -> list.getChildCount() == 3);
        ((TabHost) screen.findViewById(R.id.tabHost)).setCurrentTab(1);
        type(screen.findViewById(R.id.QuestionText), "کدام جانور پرنده است؟");
        type(screen.findViewById(R.id.Answ1Text), "گربه");
        type(screen.findViewById(R.id.Answ2Text), "ماهی");
        type(screen.findViewById(R.id.Answ3Text), "گنجشک");
        type(screen.findViewById(R.id.Answ4Text), "اسب");
        type(screen.findViewById(R.id.txtAnswerTime), "20");
        ((RadioButton) screen.findViewById(R.id.item3)).setChecked(true);
        // Spinner position 1 is stored as AnswerTimeType "1".
        select(screen.findViewById(R.id.spinner_timeStatus), 1);

        pick(main, screen.findViewById(R.id.AddQuestionImage));
        ImageView questionImage = screen.findViewById(R.id.questionImage);
        // The picked image is loaded asynchronously and shown only once it is ready.
        waitUntil(() -> questionImage.getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.HandwritingAnsw1Image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog board = ShadowDialog.getLatestDialog();
        // The pen is the first child of the board's drawing layout, and strokes are sent straight
        // to it.
        View pen = ((RelativeLayout) board.findViewById(R.id.drawingBoom)).getChildAt(0);
        //back from the eraser to the pen before any colour was picked: the pen's first colour
        board.findViewById(R.id.Eraser).performClick();
        // The thin line keeps each stroke narrow, so the pixels checked below lie on separate
        // strokes.
        board.findViewById(R.id.ThinLine).performClick();
        // The stroke at height 40 is drawn with the pen's first colour.
        stroke(pen, 40);
        board.findViewById(R.id.RedColor).performClick();
        // The stroke at height 120 is drawn in red.
        stroke(pen, 120);
        board.findViewById(R.id.acceptBtn).performClick();
        ImageView answerImage = screen.findViewById(R.id.Ans1Image);
        Bitmap drawing = ((BitmapDrawable) answerImage.getDrawable()).getBitmap();
        //a colour picked after a stroke leaves that stroke as it was
        assertEquals(0xFF494949, drawing.getPixel(100, 40));
        // The stroke drawn after the red pick has the red colour.
        assertEquals(0xFFE91E63, drawing.getPixel(100, 120));

        assertEquals("سوال شما با موفقیت ثبت شد", clickForToast(screen.findViewById(R.id.btnAddQuestion)));
        // The new question is appended as a fourth row.
        waitUntil(() -> list.getChildCount() == 4);
        assertEquals("کدام جانور پرنده است؟", ((TextView) list.getChildAt(3).findViewById(R.id.questionText)).getText().toString());
        // The description button shows only for questions that have an image.
        assertEquals(View.VISIBLE, list.getChildAt(3).findViewById(R.id.description).getVisibility());
        JSONObject saved = lastQuestion();
        // The teacher's ID of the logged-in account is stored with the question.
        assertEquals("12", saved.getString("TeacherID"));
        // Radio item3 is stored as correct answer "3".
        assertEquals("3", saved.getString("CorrectAnswer"));
        assertEquals("1", saved.getString("AnswerTimeType"));
        assertNotEquals("", saved.getString("QuestionImage"));
        assertNotEquals("", saved.getString("AnswerImageOne"));
        // Only the first answer got an image, so the second answer's image is stored as an empty
        // string.
        assertEquals("", saved.getString("AnswerImageTwo"));
    }

    @Test
    public void editsAQuestionAndShowsTheChangeWhenReopened() throws Exception {
        MainActivity main = logInToMain();
        View screen = ((Fragment) open(main, R.id.menuQuestionManagement)).getView();
        View form = openFirstQuestion(main, screen);
        assertEquals("حاصل ۲ + ۳ چند است؟", text(form, R.id.QuestionText));
        // The seeded first question has item2 as its correct answer.
        assertTrue(((RadioButton) form.findViewById(R.id.item2)).isChecked());
        type(form.findViewById(R.id.QuestionText), "حاصل ۲ + ۴ چند است؟");
        type(form.findViewById(R.id.Answ2Text), "۶");
        type(form.findViewById(R.id.txtAnswerTime), "2");
        ((RadioButton) form.findViewById(R.id.item3)).setChecked(true);
        // Spinner position 2 must come back selected when the question is reopened.
        select(form.findViewById(R.id.spinner_timeStatus), 2);
        assertEquals("سوال شما با موفقیت ویرایش شد", clickForToast(form.findViewById(R.id.btnAddQuestion)));
        // Idling lets the screen go back to the list after the edit.
        shadowOf(Looper.getMainLooper()).idle();

        // The bank screen is read again from maincontent because the form replaced it.
        form = openFirstQuestion(main, main.getSupportFragmentManager().findFragmentById(R.id.maincontent).getView());
        assertEquals("حاصل ۲ + ۴ چند است؟", text(form, R.id.QuestionText));
        assertEquals("۶", text(form, R.id.Answ2Text));
        assertEquals("2", text(form, R.id.txtAnswerTime));
        assertTrue(((RadioButton) form.findViewById(R.id.item3)).isChecked());
        assertEquals(2, ((Spinner) form.findViewById(R.id.spinner_timeStatus)).getSelectedItemPosition());
        // Images that the edit did not touch keep their state: the question image and first answer
        // image are still shown, and the second answer has none.
        assertEquals(View.VISIBLE, form.findViewById(R.id.questionImage).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.Ans1Image).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.Ans2Image).getVisibility());
    }

    @Test
    public void showsAndDeletesImagesAndRefusesAnIncompleteQuestion() throws Exception {
        MainActivity main = logInToMain();
        View screen = ((Fragment) open(main, R.id.menuQuestionManagement)).getView();
        LinearLayout list = screen.findViewById(R.id.questionItems);
        waitUntil(() -> list.getChildCount() == 3);
        // Row 1 has no image, so its description button is hidden; row 0 has one.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.description).getVisibility());
        list.getChildAt(0).findViewById(R.id.description).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertEquals("صورت سوال", ((TextView) viewer.findViewById(R.id.ImageTitle)).getText().toString());
        // The viewer loads its image asynchronously.
        waitUntil(() -> ((ImageView) viewer.findViewById(R.id.img_gallery)).getDrawable() != null);
        viewer.findViewById(R.id.closeBtn).performClick();

        ((TabHost) screen.findViewById(R.id.tabHost)).setCurrentTab(1);
        type(screen.findViewById(R.id.QuestionText), "کدام عدد فرد است؟");
        // Question text alone counts as incomplete.
        assertEquals("لطفاً ابتدا اطلاعات را کامل کنید", clickForToast(screen.findViewById(R.id.btnAddQuestion)));

        pick(main, screen.findViewById(R.id.AddQuestionImage));
        ImageView questionImage = screen.findViewById(R.id.questionImage);
        waitUntil(() -> questionImage.getVisibility() == View.VISIBLE);
        // Tapping the shown image opens a viewer whose delete button asks for confirmation in a
        // second dialog.
        questionImage.performClick();
        Dialog image = ShadowDialog.getLatestDialog();
        image.findViewById(R.id.deleteBtn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("حذف عکس", ((TextView) confirm.findViewById(R.id.txt_title)).getText().toString());
        confirm.findViewById(R.id.acceptBtn).performClick();
        // Accepting hides the image, and both dialogs close.
        assertEquals(View.GONE, questionImage.getVisibility());
        assertTrue(!image.isShowing() && !confirm.isShowing());

        for (int answer : new int[]{R.id.Answ1Text, R.id.Answ2Text, R.id.Answ3Text, R.id.Answ4Text}) {
            type(screen.findViewById(answer), "۱");
        }
        type(screen.findViewById(R.id.txtAnswerTime), "10");
        assertEquals("سوال شما با موفقیت ثبت شد", clickForToast(screen.findViewById(R.id.btnAddQuestion)));
        JSONObject saved = lastQuestion();
        // Deleting the picked image leaves the question image empty.
        assertEquals("", saved.getString("QuestionImage"));
        // With no radio button ticked, the correct answer is stored as "1".
        assertEquals("1", saved.getString("CorrectAnswer"));
        // The untouched spinner is stored as AnswerTimeType "0".
        assertEquals("0", saved.getString("AnswerTimeType"));
    }

    @Test
    public void aSaveThatFailsAfterOneThatSucceededIsReportedAndKeepsTheForm() throws Exception {
        MainActivity main = logInToMain();
        View screen = ((Fragment) open(main, R.id.menuQuestionManagement)).getView();
        LinearLayout list = screen.findViewById(R.id.questionItems);
        waitUntil(() -> list.getChildCount() == 3);
        ((TabHost) screen.findViewById(R.id.tabHost)).setCurrentTab(1);
        fill(screen, "کدام عدد فرد است؟");
        assertEquals("سوال شما با موفقیت ثبت شد", clickForToast(screen.findViewById(R.id.btnAddQuestion)));
        // The first save succeeds and lists a fourth row.
        waitUntil(() -> list.getChildCount() == 4);

        service.unreachable = true;
        fill(screen, "کدام عدد زوج است؟");
        // The second save, with the service unreachable, must report the offline message even
        // though a save just succeeded.
        assertEquals(OFFLINE, clickForToast(screen.findViewById(R.id.btnAddQuestion)));
        // The form keeps the typed text after the failure.
        assertEquals("کدام عدد زوج است؟", text(screen, R.id.QuestionText));
        assertEquals("10", text(screen, R.id.txtAnswerTime));
        // Only the one successful save reached the service.
        assertEquals(4, service.data.getJSONArray("questions").length());
    }

    @Test
    public void leavingTheBankBeforeItsListLoadFailsDoesNotCrash() {
        MainActivity main = logInToMain();
        // The latch holds the service's answers, so requests stay pending until release.
        service.hold = new CountDownLatch(1);
        //the quiz list's request is unanswered, so the bank's list request starts only after it
        open(main, R.id.menuOnlineQuiz);
        open(main, R.id.menuQuestionManagement);
        // The latest dialog is the bank's progress dialog, shown while its list request waits.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Going back returns to OnlineQuiz while the bank's request is still pending.
        main.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Marking the service unreachable before release makes the bank's pending list request
        // fail.
        service.unreachable = true;
        release();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.maincontent) instanceof OnlineQuiz);
        //the bank's list task runs to its end and closes its progress dialog
        waitUntil(() -> !progress.isShowing());
        release();
    }

    /** Types a question with four answers and an answer time into the new question form. */
    private static void fill(View screen, String question) {
        type(screen.findViewById(R.id.QuestionText), question);
        for (int answer : new int[]{R.id.Answ1Text, R.id.Answ2Text, R.id.Answ3Text, R.id.Answ4Text}) {
            type(screen.findViewById(answer), "۱");
        }
        type(screen.findViewById(R.id.txtAnswerTime), "10");
    }

    private JSONObject lastQuestion() throws Exception {
        JSONArray questions = service.data.getJSONArray("questions");
        return questions.getJSONObject(questions.length() - 1);
    }

    /** Taps an image button, and answers its gallery chooser with a picture file on the device. */
    private static void pick(MainActivity main, View button) throws Exception {
        button.performClick();
        // The picture is a 60 by 40 solid blue JPEG written to the cache directory.
        File picture = new File(main.getCacheDir(), "image.jpg");
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The chooser opened by the tap is answered with this file.
        chooseFile(main, picture);
    }

    /** Draws a horizontal stroke across the drawing board at height y. */
    private static void stroke(View pen, float y) {
        // All three events share one timestamp, so the stroke is a straight line at height y.
        long now = SystemClock.uptimeMillis();
        pen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, y, 0));
        // The move and the up event extend the line across x 20 to 200, which covers x = 100 where
        // the colours are checked.
        pen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 110, y, 0));
        pen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, y, 0));
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        // Idling runs the selection callback that the spinner posts, so the form sees the new
        // position.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the list, taps its first question and returns EditQuestion's form once it is loaded. */
    private static View openFirstQuestion(MainActivity main, View screen) {
        LinearLayout list = screen.findViewById(R.id.questionItems);
        waitUntil(() -> list.getChildCount() == 3);
        // The first row opens EditQuestion in place of the list.
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View form = main.getSupportFragmentManager().findFragmentById(R.id.maincontent).getView();
        // The form fills in asynchronously, so it is returned only once the question text has
        // arrived.
        waitUntil(() -> text(form, R.id.QuestionText).length() > 0);
        return form;
    }

}
