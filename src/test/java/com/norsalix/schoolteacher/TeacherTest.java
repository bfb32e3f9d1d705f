/*
 * Robolectric tests of the teacher's own screens, each starting from a logged-in MainActivity.
 * They cover the salary list and its formatting, returning to the menu, dropping payments that
 * arrive after leaving, changing the password and logging in again, and sending feedback. Some
 * tests check the result in service.data as well as on screen.
 */
package com.norsalix.schoolteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

public class TeacherTest extends AppTest {

    @Test
    public void paymentsListWithTheirFormattedPriceAndReturnToTheMenu() {
        MainActivity main = logInToMain();
        open(main, R.id.menuTeacherSalary);
        // While a menu screen is open, the menu is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.menu).getVisibility());
        LinearLayout payments = main.findViewById(R.id.salaryItems);
        // The salary screen is awaited by its row count, not by a progress dialog.
        waitUntil(() -> payments.getChildCount() == 2);
        assertEquals("حقوق مهر", text(payments.getChildAt(0), R.id.financialTitle));
        // The price is shown with commas grouping thousands and followed by the currency word.
        assertEquals("15,000,000 تومان", text(payments.getChildAt(0), R.id.financialCost));
        assertEquals("1403/08/10", text(payments.getChildAt(1), R.id.financialDateArrives));
        assertEquals("482977", text(payments.getChildAt(1), R.id.financialRefID));
        main.findViewById(R.id.btnReturn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu).getVisibility());
        // Returning removes the fragment from maincontent and shows the menu again.
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.maincontent));
    }

    @Test
    public void paymentsThatArriveAfterTheTeacherLeftAreDropped() {
        MainActivity main = logInToMain();
        leaveWhileWaiting(main, () -> open(main, R.id.menuTeacherSalary));
        // The menu is still visible, so a reply that arrives late did not reopen the salary
        // screen.
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu).getVisibility());
    }

    @Test
    public void passwordChangesOnlyWithTheRightCurrentPassword() {
        MainActivity main = logInToMain();
        open(main, R.id.menuChangePassword);
        type(main.findViewById(R.id.currentPassword), "09120000000");
        type(main.findViewById(R.id.newPassword), "secret7");
        type(main.findViewById(R.id.repeatPassword), "secret7");
        assertEquals("رمز عبور فعلی اشتباه است", clickForToast(main.findViewById(R.id.ChangePassword)));
        // Only the current password is typed again; the new and repeated fields keep "secret7".
        type(main.findViewById(R.id.currentPassword), "09122222222");
        assertEquals("رمز عبور شما با موفقیت ویرایش شد", clickForToast(main.findViewById(R.id.ChangePassword)));
        // A successful change clears the current password field.
        assertEquals("", ((TextView) main.findViewById(R.id.currentPassword)).getText().toString());
        Login login = startLogin();
        // A fresh Login shows that the server now refuses the old password and accepts the new
        // one.
        logIn(login, ONE_CLASS, "09122222222");
        assertEquals("کد ملی یا رمز عبور اشتباه است", latestToast());
        logIn(login, ONE_CLASS, "secret7");
        started(login, MainActivity.class);
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneIsRefused() throws Exception {
        MainActivity main = logInToMain();
        open(main, R.id.menuFeedback);
        assertEquals("لطفاً ابتدا نظر خود را وارد کنید", clickForToast(main.findViewById(R.id.SendMessage)));
        type(main.findViewById(R.id.feedbackText), "فهرست کلاس‌ها کامل است");
        assertEquals("با تشکر. پیام شما با موفقیت ارسال شد", clickForToast(main.findViewById(R.id.SendMessage)));
        // The first feedback entry sent. UserID "12" is the ID the app sends for the account that
        // logInToMain uses.
        JSONObject sent = service.data.getJSONArray("feedback").getJSONObject(0);
        assertEquals("فهرست کلاس‌ها کامل است", sent.getString("Description"));
        assertEquals("12", sent.getString("UserID"));
        // After sending, the feedback field is cleared.
        assertEquals("", ((TextView) main.findViewById(R.id.feedbackText)).getText().toString());
    }
}
