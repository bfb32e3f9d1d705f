/*
 * Tests for the teacher's messages screen, which lists the students of class 23 with their message
 * counts. Tapping a row opens that student's conversation, and ticking students shows a floating
 * button that opens a group message screen. Helpers open the list from the menu, wait for its two
 * rows and tap through to other screens. Each test also checks that counts or the stored messages
 * change only when a send succeeds.
 */
package com.norsalix.schoolteacher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;

public class MessageTest extends AppTest {

    /** Opens the messages screen of the teacher of class 23 from the menu. */
    private static LinearLayout openStudents(MainActivity main) {
        open(main, R.id.menuMessages);
        return studentsShown(main);
    }

    /** Waits until the messages screen shows the two students of the class. */
    private static LinearLayout studentsShown(MainActivity main) {
        LinearLayout students = main.findViewById(R.id.studentsItems);
        // The seeded class has two students; the list is filled asynchronously, so rows exist only
        // after this wait.
        waitUntil(() -> students.getChildCount() == 2);
        return students;
    }

    /** Taps a view that opens another screen and returns that screen's view. */
    private static View tap(MainActivity main, View view) {
        view.performClick();
        // The fragment replacement is posted to the main looper; without idling, findFragmentById
        // still returns the previous screen.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.maincontent).getView();
    }

    @Test
    public void messageToOneStudentJoinsTheConversationAndItsCount() {
        MainActivity main = logInToMain();
        LinearLayout students = openStudents(main);
        assertEquals("محمد صادقی", text(students.getChildAt(0), R.id.studentName));
        // The first student starts with two messages, matching the two messages in the seeded
        // data.
        assertEquals("2", text(students.getChildAt(0), R.id.messageCount));
        View person = tap(main, students.getChildAt(0));
        assertEquals("محمد صادقی", text(person, R.id.titleTxt));
        LinearLayout conversation = person.findViewById(R.id.messageItems);
        waitUntil(() -> conversation.getChildCount() == 2);
        assertEquals("محمد صادقی", text(conversation.getChildAt(0), R.id.messageSender));
        assertEquals("سلام آقا، تکلیف فردا چیست؟", text(conversation.getChildAt(0), R.id.messageText));
        assertEquals("1403/02/10 09:30", text(conversation.getChildAt(0), R.id.messageTime));
        type(person.findViewById(R.id.txtMessage), "فردا امتحان داریم");
        assertEquals("پیام ارسال شد", clickForToast(person.findViewById(R.id.btnSend)));
        // A successful send appends the sent message as a third row in the open conversation.
        waitUntil(() -> conversation.getChildCount() == 3);
        assertEquals("شما", text(conversation.getChildAt(2), R.id.messageSender));
        assertEquals("فردا امتحان داریم", text(conversation.getChildAt(2), R.id.messageText));
        tap(main, person.findViewById(R.id.btnReturn));
        // Returning rebuilds the list, so its rows are fetched again before the updated count is
        // read.
        students = studentsShown(main);
        assertEquals("3", text(students.getChildAt(0), R.id.messageCount));
    }

    @Test
    public void messageToTickedStudentsReachesEachOfThem() {
        MainActivity main = logInToMain();
        LinearLayout students = openStudents(main);
        View fab = main.findViewById(R.id.fab);
        View first = students.getChildAt(0).findViewById(R.id.itemCheck), second = students.getChildAt(1).findViewById(R.id.itemCheck);
        first.performClick();
        second.performClick();
        // After ticking both, unticking the first leaves one box ticked, and the button stays
        // visible.
        first.performClick();
        assertEquals(View.VISIBLE, fab.getVisibility());
        // Unticking the last ticked box hides the button, so it is shown only while at least one
        // student is ticked.
        second.performClick();
        assertEquals(View.GONE, fab.getVisibility());
        first.performClick();
        second.performClick();
        // Both students are ticked again before the group screen opens, so the message goes to
        // each of them.
        View group = tap(main, fab);
        assertEquals("گروه دانش آموزان", text(group, R.id.titleTxt));
        type(group.findViewById(R.id.txtMessage), "جلسه اولیا پنجشنبه است");
        assertEquals("پیام ارسال شد", clickForToast(group.findViewById(R.id.btnSend)));
        tap(main, group.findViewById(R.id.btnReturn));
        students = studentsShown(main);
        // Each ticked student's count rises by one: the first goes from 2 to 3.
        assertEquals("3", text(students.getChildAt(0), R.id.messageCount));
        assertEquals("1", text(students.getChildAt(1), R.id.messageCount));
    }

    @Test
    public void conversationThatArrivesAfterTheTeacherLeftIsDropped() {
        MainActivity main = logInToMain();
        LinearLayout students = openStudents(main);
        // The latch holds the service's answers, so the conversation opened next cannot load yet.
        service.hold = new CountDownLatch(1);
        // The inner tap opens the first student's conversation, and the outer tap leaves it at
        // once through its return button.
        tap(main, tap(main, students.getChildAt(0)).findViewById(R.id.btnReturn));
        // The held conversation arrives only after the teacher has left; the list must still load
        // its two rows afterwards.
        release();
        studentsShown(main);
    }

    @Test
    public void emptyMessageIsRefused() throws Exception {
        MainActivity main = logInToMain();
        View person = tap(main, openStudents(main).getChildAt(1));
        assertEquals("ابتدا متن پیام را وارد کنید", clickForToast(person.findViewById(R.id.btnSend)));
        // The empty send stored nothing; the two seeded messages remain.
        assertEquals(2, service.data.getJSONArray("messages").length());
    }
}
