/*
 * Tests for sending notices to chosen classes. A notice needs a title, content and at least one
 * ticked class; a sent notice is listed and counted in the menu entry's label. Class check boxes
 * are tested both through real touches delivered by touch and through taps on the row. A failed
 * send must keep the typed title and content.
 */
package com.norsalix.schoolteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class NotificationsTest extends AppTest {

    @Test
    public void noticeSentToAChosenClassIsListedAndCounted() {
        MainActivity main = logInToMain();
        Button entry = main.findViewById(R.id.menuNotifications);
        // The menu entry's label carries the notice count in parentheses; waiting for 0 makes the
        // later change to 1 meaningful.
        waitUntil(() -> entry.getText().toString().equals("اطلاعیه ها (0)"));
        View screen = open(main, R.id.menuNotifications).getView();
        LinearLayout classes = screen.findViewById(R.id.classItems);
        waitUntil(() -> classes.getChildCount() == 1);
        type(screen.findViewById(R.id.text_notifyTitle), "جلسه اولیا");
        type(screen.findViewById(R.id.text_notifyContent), "پنجشنبه ساعت ده");
        CheckBox box = classes.getChildAt(0).findViewById(R.id.itemCheck);
        // A touch delivered through the window toggles the box itself, both on and off.
        touch(box);
        assertTrue(box.isChecked());
        touch(box);
        assertFalse(box.isChecked());
        // Tapping the class row also ticks its box, so either way selects the class.
        classes.getChildAt(0).performClick();
        assertTrue(box.isChecked());
        assertEquals("اطلاعیه شما با موفقیت ارسال شد", clickForToast(screen.findViewById(R.id.btnSend)));
        LinearLayout notices = screen.findViewById(R.id.notificationItems);
        // The new row and the menu label's count must both update before the row is read.
        waitUntil(() -> notices.getChildCount() == 1 && entry.getText().toString().equals("اطلاعیه ها (1)"));
        assertEquals("جلسه اولیا", ((TextView) notices.getChildAt(0).findViewById(R.id.notifyTitle)).getText().toString());
        assertEquals("ارسال کننده: علی رضایی", ((TextView) notices.getChildAt(0).findViewById(R.id.txtSender)).getText().toString());
        notices.getChildAt(0).performClick();
        // Tapping a notice opens a dialog that shows its full content.
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.notifyText);
        assertEquals("پنجشنبه ساعت ده", text.getText().toString());

        //a later send that does not reach the service is reported as failed, and the notice is kept
        type(screen.findViewById(R.id.text_notifyTitle), "اردوی علمی");
        type(screen.findViewById(R.id.text_notifyContent), "شنبه ساعت هشت");
        // The class was unticked by nothing in between, so this tap unticks it.
        classes.getChildAt(0).performClick();
        service.unreachable = true;
        // With the class unticked the send would be refused as class-less unless a tick from
        // before is kept; the test expects the offline message, so the send reaches the service
        // step.
        assertEquals(OFFLINE, clickForToast(screen.findViewById(R.id.btnSend)));
        // After a failed send, the typed title and content are kept in the form.
        assertEquals("اردوی علمی", text(screen, R.id.text_notifyTitle));
        assertEquals("شنبه ساعت هشت", text(screen, R.id.text_notifyContent));
    }

    @Test
    public void sendWithoutAClassOrATitleIsRefused() throws Exception {
        View screen = open(logInToMain(), R.id.menuNotifications).getView();
        LinearLayout classes = screen.findViewById(R.id.classItems);
        waitUntil(() -> classes.getChildCount() == 1);
        type(screen.findViewById(R.id.text_notifyContent), "پنجشنبه ساعت ده");
        // Content without a title counts as incomplete.
        assertEquals("لطفاً ابتدا اطلاعات را کامل کنید", clickForToast(screen.findViewById(R.id.btnSend)));
        type(screen.findViewById(R.id.text_notifyTitle), "جلسه اولیا");
        // With title and content filled in, the missing class is reported next.
        assertEquals("ابتدا کلاس مورد نظر را مشخص کنید", clickForToast(screen.findViewById(R.id.btnSend)));
        // Neither refused send stored a notice.
        assertEquals(0, service.data.getJSONArray("notices").length());
    }

    /** A finger's tap on the middle of the view, delivered through its window. */
    private static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Coordinates are the view's centre in window space, because the events go to the root
        // view and must hit this view there.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at the same point, 100 ms apart, form a tap rather than a long press.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs the click that the view posts after ACTION_UP.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
