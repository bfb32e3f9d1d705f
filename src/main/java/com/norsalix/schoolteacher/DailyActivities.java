/*
 * Shows a classroom's archive of daily lessons and lets the teacher record today's topics for a
 * chosen classroom. On creation it sets up two progress dialogs, two tabs and background images,
 * and starts ActivitiesListContent once the service host resolves. That task makes one SOAP call
 * and parses the JSON reply into archive rows, TodayClassroomItems and TeacherClassRooms; the last
 * of these feeds the spinner. Picking a spinner entry sets teacherClassRoomID and prefills the
 * text box. Saving runs EditActivity, which posts the Base64 text and reloads the list when the
 * reply is "OK". Each task hands its reply from the background thread to the UI thread through a
 * result field.
 */
package com.norsalix.schoolteacher;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DailyActivities extends Fragment {

    /**
     * Shown by ActivitiesListContent while the list loads; progDailog2 below is shown by
     * EditActivity while saving.
     */
    private ProgressDialog progDailog;
    private ProgressDialog progDailog2;
    Typeface iransans;
    private LinearLayout activityItems;
    SharedPreferences prefs;
    /**
     * Raw reply of SelectTodayClassroomApp, written in doInBackground and read in onPostExecute;
     * it stays null when the call fails.
     */
    private String ActivityListResult;
    /**
     * Raw reply of AddClassroomApp, handed between threads like ActivityListResult; null or empty
     * is treated as a lost connection.
     */
    private String EditActivityResult;
    private Spinner spinner_teacherList;
    /**
     * Spinner data, one map per classroom with "Title" and "ID"; list positions equal spinner
     * positions because the adapter is built on this same list.
     */
    private ArrayList<HashMap<String, String>> TeacherClassRooms;
    /**
     * Today's saved entries, each holding "ID" and an already decoded "Description", matched by ID
     * against TeacherClassRooms when the spinner selection changes.
     */
    private ArrayList<HashMap<String, String>> TodayClassroomItems;
    /**
     * Classroom chosen in the spinner; read at click time and passed to EditActivity as the target
     * of the save.
     */
    private String teacherClassRoomID;
    private EditText ActivityText;
    private TextView activityContent;
    Typeface iransansfa;
    private TextView noresult1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        @SuppressLint("InflateParams") final View MainView = inflater.inflate(R.layout.fragment_daily_activities, container, false);

        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");

        activityItems = MainView.findViewById(R.id.activityItems);
        // The "teacherApplication" preferences supply the classroom, teacher, academic year and
        // kindergarten IDs that ActivitiesListContent sends.
        prefs = getActivity().getSharedPreferences("teacherApplication",
                Context.MODE_PRIVATE);


        // The dialog is not cancelable, so it stays up until the matching onPostExecute dismisses
        // it.
        progDailog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);
        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");
        final SpannableString ProgressTxt = new SpannableString("در حال بارگذاری اطلاعات...");
        // The span covers the whole message, from index 0 to its length, so all of it is drawn in
        // the byekan font.
        ProgressTxt.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);

        progDailog2 = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog2.setCanceledOnTouchOutside(false);
        final SpannableString ProgressTxt2 = new SpannableString("در حال ثبت اطلاعات...");
        ProgressTxt2.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog2.setMessage(ProgressTxt2);
        progDailog2.setIndeterminate(false);
        progDailog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog2.setCancelable(false);

        ImageButton imgBtn = MainView.findViewById(R.id.btnReturn);
        // Pops only when the back stack has an entry, so pressing return on the first fragment
        // does nothing.
        imgBtn.setOnClickListener(view -> {
            if(getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
                getActivity().getSupportFragmentManager().popBackStack();
        });

        spinner_teacherList = MainView.findViewById(R.id.spinner_teacherList);
        spinner_teacherList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // The position indexes TeacherClassRooms directly. The box is cleared first, so a
                // classroom with no entry today shows empty text. If TodayClassroomItems holds an
                // entry with ID "12" and the chosen classroom's ID is "12", the box gets that
                // entry's Description; when several entries match, the last one wins.
                teacherClassRoomID = TeacherClassRooms.get(position).get("ID");
                ActivityText.setText("");
                for(int i=0; i<TodayClassroomItems.size(); i++)
                {
                    if(TodayClassroomItems.get(i).get("ID").equals(TeacherClassRooms.get(position).get("ID")))
                        ActivityText.setText(TodayClassroomItems.get(i).get("Description"));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

        //============Animate Separator================
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Turns 0 to 180 degrees about the view's centre every 3 seconds, forever, at constant
        // speed; both flower images share this one animation instance.
        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        ImageView flower = MainView.findViewById(R.id.flower);
        flower.startAnimation(rotate);
        ImageView flower2 = MainView.findViewById(R.id.flower2);
        flower2.startAnimation(rotate);

        ActivityText = MainView.findViewById(R.id.ActivityText);
        ActivityText.setTypeface(iransansfa);

        Button saveActivity = MainView.findViewById(R.id.SaveActivity);
        saveActivity.setTypeface(iransans);
        saveActivity.setOnClickListener(view -> {
            // Text that is blank or only whitespace is refused with a toast; otherwise the trimmed
            // text is what gets sent.
            if(!TextUtils.isEmpty(ActivityText.getText().toString().trim()))
            {
                // The reachability check blocks the caller for up to 5 seconds while the host name
                // resolves.
                if(internetConnectionAvailable(5))
                    new EditActivity(ActivityText.getText().toString().trim(),teacherClassRoomID).execute();
                else {
                    // The offline dialog cannot be closed by touch or back. It closes only when a
                    // retry finds the host; the retry reads the current text and classroom ID at
                    // click time.
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custom_dialog);
                    TextView text1 = dialog.findViewById(R.id.txt_content);
                    TextView text2 = dialog.findViewById(R.id.txt_title);
                    text1.setTypeface(iransans);
                    text2.setTypeface(iransans);
                    Button retryBtn = dialog.findViewById(R.id.btn_refresh);
                    retryBtn.setTypeface(iransans);
                    retryBtn.setOnClickListener(v -> {
                        if(internetConnectionAvailable(5)) {
                            new EditActivity(ActivityText.getText().toString().trim(),teacherClassRoomID).execute();
                            if (dialog.isShowing())
                                dialog.dismiss();
                        }
                    });
                    // The dialog is skipped while the fragment is being removed, since showing it
                    // then would outlive its window.
                    if(!isRemoving())
                        dialog.show();
                }
            }
            else
                MessageBox("لطفاً ابتدا اطلاعات را کامل کنید");
        });

        //===============Background==============
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        final LinearLayout mainContent = MainView.findViewById(R.id.mainContent);
        // The height keeps the background's aspect ratio: for a 1080 px wide screen, 1080 /
        // 0.5833333 ≈ 1851.43, which rounds to 1851 px.
        int height = (int) Math.round(width / 0.5833333);

        Glide.with(this)
                .asBitmap()
                .load(R.mipmap.background)
                .apply(new RequestOptions().override(width, height))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        @SuppressWarnings("deprecation")
                        BitmapDrawable background = new BitmapDrawable(getResources(), resource);
                        mainContent.setBackground(background);
                    }
                });

        ImageView topBorder = MainView.findViewById(R.id.top_border);
        // Same approach for the top border strip: 1080 / 13.85167 ≈ 77.97, which rounds to a 78 px
        // tall image.
        int height2 = (int) Math.round(width / 13.85167);
        Glide.with(this)
                .load(R.drawable.containertop)
                .apply(new RequestOptions().override(width, height2))
                .into(topBorder);
        //==================================

        activityContent = MainView.findViewById(R.id.activityContent);
        TextView activityListTitle = MainView.findViewById(R.id.activityListTitle);
        TextView activityTitle = MainView.findViewById(R.id.activityTitle);
        activityListTitle.setTypeface(iransans);
        activityTitle.setTypeface(iransans);
        activityContent.setTypeface(iransansfa, Typeface.BOLD);
        noresult1 = MainView.findViewById(R.id.noresult1);
        noresult1.setTypeface(iransans);

        TextView txtTitle = MainView.findViewById(R.id.titleTxt);
        txtTitle.setTypeface(iransansfa, Typeface.BOLD);

        //======================TAB Menu=========================

        TabHost host = MainView.findViewById(R.id.tabHost);
        host.setup();
        // Each tab switch hides the soft keyboard, so it does not stay open over the archive tab
        // after typing in the edit tab.
        host.setOnTabChangedListener(s -> {
            InputMethodManager keyboard = (InputMethodManager)
                    getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(MainView.getWindowToken(), 0);
        });

        //Tab 1
        TabHost.TabSpec tab1 = host.newTabSpec("Tab One");
        tab1.setContent(R.id.ActivitiesListTab);
        tab1.setIndicator("آرشیو آموزشی کلاس");
        host.addTab(tab1);

        // Walks TabHost's internal views: its first child is a LinearLayout whose first child is
        // the TabWidget. Each indicator is a LinearLayout whose second child is the title
        // TextView. Styling runs only above KitKat, and any mismatch in that layout is swallowed
        // by the catch.
        LinearLayout linear = (LinearLayout) host.getChildAt(0);
        TabWidget tw = (TabWidget) linear.getChildAt(0);
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            try {
                LinearLayout ll = (LinearLayout) tw.getChildAt(0);
                TextView tv = (TextView) ll.getChildAt(1);
                tv.setTypeface(iransans);
                tv.setTextColor(getResources().getColor(R.color.Gray));
                tv.setTextSize(13);
            }
            catch (Exception ignored){}
        }

        //Tab 2
        TabHost.TabSpec tab2 = host.newTabSpec("Tab Two");
        tab2.setContent(R.id.editTodayActivity);
        tab2.setIndicator("ثبت مباحث امروز");
        host.addTab(tab2);

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            try {
                // The second tab's indicator sits at index 1 of the same TabWidget found for the
                // first tab.
                LinearLayout ll = (LinearLayout) tw.getChildAt(1);
                TextView tv = (TextView) ll.getChildAt(1);
                tv.setTypeface(iransans);
                tv.setTextColor(getResources().getColor(R.color.Gray));
                tv.setTextSize(13);
            }
            catch (Exception ignored){}
        }

        //=========================Fill Content============================
        //Load the class activity list from the web service
        if(internetConnectionAvailable(5)) {
            new ActivitiesListContent().execute();
        }
        else {
            // Same non-cancelable retry dialog as the save path; a successful retry starts the
            // list load and then closes the dialog.
            final Dialog dialog = new Dialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);
            final TextView text1 = dialog.findViewById(R.id.txt_content);
            TextView text2 = dialog.findViewById(R.id.txt_title);
            text1.setTypeface(iransans);
            text2.setTypeface(iransans);
            Button retryBtn = dialog.findViewById(R.id.btn_refresh);
            retryBtn.setTypeface(iransans);
            retryBtn.setOnClickListener(v -> {
                if(internetConnectionAvailable(5)) {
                    new ActivitiesListContent().execute();
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            });
            if(!isRemoving())
                dialog.show();
        }
        //=====================================================================
        return MainView;
    }

    //====================Internet Connection=================

    // Treats the connection as available if the service host resolves within timeOut seconds
    public boolean internetConnectionAvailable(int timeOut) {
        InetAddress inetAddress = null;
        try {
            // The DNS lookup runs on its own single-thread executor so that future.get can bound
            // it by timeOut. shutdown stops new tasks but lets the lookup finish.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<InetAddress> future = executor.submit(() -> {
                try {
                    return InetAddress.getByName("school-service.example");
                } catch (UnknownHostException e) {
                    return null;
                }
            });
            executor.shutdown();
            // A timeout, an interruption or an execution error leaves inetAddress null. An
            // UnknownHostException inside the task also returns null, so every one of these cases
            // reports false.
            inetAddress = future.get(timeOut, TimeUnit.SECONDS);
            future.cancel(true);
        } catch (InterruptedException ignored) {
        } catch (ExecutionException ignored) {
        } catch (TimeoutException ignored) {
        }
        return inetAddress != null && !inetAddress.equals("");
    }

    /**
     * Shows msg in the custom toast layout, long duration, anchored to the bottom and raised 100
     * px; used for both success and failure notices.
     */
    private void MessageBox(String msg) {
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.custom_toast,
                getActivity().findViewById(R.id.custom_toast_layout_id));

        TextView text = layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText(msg);
        Toast toast = new Toast(getActivity().getBaseContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    //=================================================================================
    private class EditActivity extends AsyncTask<String, Void, Void> {

        /**
         * Both values are captured when the task is built, so later edits to the text box or
         * spinner do not change a request already started.
         */
        String description;
        String teacherClassRoomID;

        EditActivity(String description, String teacherClassRoomID) {
            this.description = description;
            this.teacherClassRoomID = teacherClassRoomID;
        }

        @Override
        protected Void doInBackground(String... params) {

            // Reset before the call so a failed call reads as null rather than as the previous
            // reply.
            EditActivityResult = null;
            SoapObject request = new SoapObject("http://school-service.example/", "AddClassroomApp");
            PropertyInfo DescriptionParam = new PropertyInfo();
            DescriptionParam.setName("Description");
            // The text is sent as Base64 of its UTF-8 bytes, which the list loader decodes with
            // the same flags. With Base64.DEFAULT, "ab" becomes "YWI=" followed by a newline, and
            // longer output is wrapped every 76 characters.
            DescriptionParam.setValue(Base64.encodeToString(description.
                            getBytes(Charset.forName("UTF-8")), Base64.DEFAULT));
            request.addProperty(DescriptionParam);

            PropertyInfo TeacherClassRoomIDParam = new PropertyInfo();
            TeacherClassRoomIDParam.setName("TeacherClassRoomID");
            TeacherClassRoomIDParam.setValue(teacherClassRoomID);
            request.addProperty(TeacherClassRoomIDParam);

            PropertyInfo RoleIDParam = new PropertyInfo();
            RoleIDParam.setName("RoleID");
            RoleIDParam.setValue("7");

            request.addProperty(RoleIDParam);
            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");

            request.addProperty(SecurityParam);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope
                    (SoapEnvelope.VER11);
            // dotNet tells ksoap2 to serialize the envelope in the form .NET ASMX services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE se = new HttpTransportSE("https://school-service.example/webservice/service.asmx");
            try {
                se.call("http://school-service.example/AddClassroomApp", envelope);
                // Any failure, network or a reply that is not a SoapPrimitive, lands in the catch
                // and leaves EditActivityResult null.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                EditActivityResult = response.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The progress dialog is dismissed before the isAdded check so it never stays on
            // screen after the fragment detaches.
            if (progDailog2 != null && progDailog2.isShowing()) {
                progDailog2.dismiss();
            }
            // Once detached, getActivity and the views are no longer usable, so the rest is
            // skipped.
            if (!isAdded()) return;

            // A null or empty reply shows the connection toast. A non-empty reply other than "OK"
            // shows nothing and leaves the list as it is.
            if(!TextUtils.isEmpty(EditActivityResult))
            {
                if (EditActivityResult.equals("OK")) {
                    MessageBox("مباحث با موفقیت ثبت شد");
                    //hide keyboard
                    InputMethodManager keyboard = (InputMethodManager)
                            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    assert keyboard != null;
                    keyboard.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);

                    // The list is cleared first because ActivitiesListContent only appends rows;
                    // reloading without this would duplicate every entry.
                    if(activityItems.getChildCount() > 0)
                        activityItems.removeAllViews();

                    // The reload also rebuilds TodayClassroomItems and the spinner adapter, so the
                    // saved text becomes the prefill for this classroom.
                    new ActivitiesListContent().execute();
                }
            }
            else
                MessageBox("ارتباط شما با اینترنت قطع شده است");


        }

        @Override
        protected void onPreExecute() {
            // Shows the saving dialog unless the fragment is being removed; onPostExecute
            // dismisses it.
            if(!isRemoving())
                progDailog2.show();
        }
    }

    //=================================================================================
    private class ActivitiesListContent extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {

            // Reset so that a failed call is seen as null in onPostExecute.
            ActivityListResult = null;
            SoapObject request = new SoapObject("http://school-service.example/", "SelectTodayClassroomApp");
            PropertyInfo ClassIDParam = new PropertyInfo();
            ClassIDParam.setName("ClassID");
            // The IDs come from preferences; a missing key is sent as a null value.
            ClassIDParam.setValue(prefs.getString("idClassroom", null));
            request.addProperty(ClassIDParam);

            PropertyInfo TeacherIDParam = new PropertyInfo();
            TeacherIDParam.setName("TeacherID");
            TeacherIDParam.setValue(prefs.getString("idTeacher", null));
            request.addProperty(TeacherIDParam);

            PropertyInfo AcademicYearIDParam = new PropertyInfo();
            AcademicYearIDParam.setName("AcademicYearID");
            AcademicYearIDParam.setValue(prefs.getString("idAcademic", null));
            request.addProperty(AcademicYearIDParam);

            PropertyInfo KindergartenIDParam = new PropertyInfo();
            KindergartenIDParam.setName("KindergartenID");
            KindergartenIDParam.setValue(prefs.getString("idKindergarten", null));
            request.addProperty(KindergartenIDParam);

            PropertyInfo RoleIDParam = new PropertyInfo();
            RoleIDParam.setName("RoleID");
            RoleIDParam.setValue("7");

            request.addProperty(RoleIDParam);
            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");

            request.addProperty(SecurityParam);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope
                    (SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE se = new HttpTransportSE("https://school-service.example/webservice/service.asmx");
            try {
                se.call("http://school-service.example/SelectTodayClassroomApp", envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                ActivityListResult = response.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            if (progDailog != null && progDailog.isShowing()) {
                progDailog.dismiss();
            }
            // Stops once the fragment is detached, because inflating rows and setting views needs
            // the activity.
            if (!isAdded()) return;

            if (TextUtils.isEmpty(ActivityListResult)) {
                MessageBox("ارتباط شما با اینترنت قطع شده است");
            }
            else
            {
                try {
                    JSONObject jobj = new JSONObject(ActivityListResult);
                    // Each array is read as a string and then parsed, so the code accepts either a
                    // real array or a string holding one.
                    JSONArray jArray = new JSONArray(jobj.getString("AllClassroom"));

                    if (jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {

                            // Kept final so that the click lambda can read this entry's fields
                            // later, when its row is tapped.
                            final JSONObject json_data = jArray.getJSONObject(i);

                            View child = getLayoutInflater().inflate(
                                    R.layout.custom_learning_item, null);

                            TextView learningTitle = child.findViewById(R.id.learningTitle);
                            learningTitle.setTypeface(iransansfa, Typeface.BOLD);
                            // The row title joins the entry's DateClass and Title; the dialog's
                            // sendTime line reuses the same text.
                            learningTitle.setText("مباحث روز " + json_data.getString("DateClass") +
                                    " درس " + json_data.getString("Title"));

                            // The entry's Description is decoded from Base64 and UTF-8 only when
                            // the row is tapped; a JSONException there is only logged and no
                            // dialog appears.
                            child.setOnClickListener(view -> {

                                try {
                                    final Dialog dialog = new Dialog(getActivity());
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setCancelable(false);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.custom_daily_activities);

                                    TextView text2 = dialog.findViewById(R.id.txt_title);
                                    text2.setTypeface(iransansfa, Typeface.BOLD);
                                    text2.setText("مباحث آموزشی");

                                    TextView sendTime = dialog.findViewById(R.id.sendTime);
                                    sendTime.setTypeface(iransansfa);
                                    sendTime.setText("مباحث روز " + json_data.getString("DateClass") +
                                            " درس " + json_data.getString("Title"));

                                    TextView notifyText = dialog.findViewById(R.id.notifyText);
                                    notifyText.setTypeface(iransansfa);

                                    notifyText.setText(new String(Base64.decode(json_data.getString("Description"),
                                            Base64.DEFAULT), Charset.forName("UTF-8")));

                                    final ImageButton closeBtn = dialog.findViewById(R.id.btn_close);
                                    closeBtn.setOnClickListener(v -> {
                                        if(dialog.isShowing())
                                            dialog.dismiss();
                                    });

                                        if(!isRemoving())
                                            dialog.show();
                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            });

                            // Rows are appended to whatever activityItems already holds, which is
                            // why a reload must clear it first.
                            activityItems.addView(child);

                        }

                        // The empty notice noresult1 is hidden when at least one archive row
                        // exists and shown otherwise.
                        noresult1.setVisibility(View.GONE);
                    }
                    else
                        noresult1.setVisibility(View.VISIBLE);


                    // Any exception from here on aborts the rest of the parse. A missing
                    // "TodayClassroom" key, for example, leaves the spinner and the date text
                    // unset, while the rows added above remain.
                    JSONArray jArray2 = new JSONArray(jobj.getString("TodayClassroom"));
                    // Recreated on every load so entries from an earlier load do not linger; an
                    // empty array leaves it as an empty list.
                    TodayClassroomItems = new ArrayList<>();
                    if (jArray2.length() > 0) {
                        if (jArray2.length() > 0) {
                            for (int i = 0; i < jArray2.length(); i++) {

                                final JSONObject json_data = jArray2.getJSONObject(i);
                                HashMap<String, String> newitem = new HashMap<>();
                                newitem.put("Description", new String(Base64.decode(json_data.getString("Description"), Base64.DEFAULT), Charset.forName("UTF-8")));
                                newitem.put("ID", json_data.getString("ID"));
                                TodayClassroomItems.add(newitem);

                            } }
                    }


                    // The list and adapter are replaced only when the array is non-empty; an empty
                    // array keeps the previous list and adapter.
                    JSONArray jArray3 = new JSONArray(jobj.getString("TeacherClassrooms"));
                    if (jArray3.length() > 0) {
                        TeacherClassRooms = new ArrayList<>();

                        if (jArray3.length() > 0) {
                            for (int i = 0; i < jArray3.length(); i++) {

                                final JSONObject json_data = jArray3.getJSONObject(i);
                                HashMap<String, String> newitem = new HashMap<>();
                                newitem.put("Title", json_data.getString("Title"));
                                newitem.put("ID", json_data.getString("ID"));
                                TeacherClassRooms.add(newitem);

                            }

                            // Setting the adapter makes the spinner report its initial selection,
                            // which fills teacherClassRoomID and the prefill text.
                            FillSpinnerItems spinnerAdapter = new FillSpinnerItems(TeacherClassRooms);
                            spinner_teacherList.setAdapter(spinnerAdapter);
                        }

                    }

                    // The server's "Today" value is inserted into the instruction sentence above
                    // the edit box.
                    activityContent.setText("لطفاً کلیه مباحث، آموزش ها و فعالیت های انجام شده در روز "+
                            jobj.getString("Today")+" را جهت اطلاع والدین وارد کرده و ثبت نمائید."
                    );

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // The loading dialog is shown unless the fragment is being removed; onPostExecute
            // dismisses it whether or not the fragment is still added.
            if(!isRemoving())
                progDailog.show();
        }
    }

    //=====================================Spinner Adapter============================================
    private class FillSpinnerItems extends BaseAdapter {

        private LayoutInflater mInflater;
        ArrayList<HashMap<String, String>> itms;

        FillSpinnerItems(ArrayList<HashMap<String, String>> lstitems) {
            itms = lstitems;
            mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return itms.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the map; selection code looks classrooms up in
            // TeacherClassRooms by that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled view carries its ListContent in its tag, so findViewById runs only when a
            // new row is inflated.
            ListContent holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.spinner_style, null);
                holder = new ListContent();
                holder.name = convertView.findViewById(R.id.textView1);
                convertView.setTag(holder);
            } else {
                holder = (ListContent) convertView.getTag();
            }
            holder.name.setTypeface(iransansfa, Typeface.BOLD);
            holder.name.setText(itms.get(position).get("Title"));
            return convertView;
        }

    }

    /**
     * View holder stored in each spinner row's tag, caching the row's single title TextView.
     */
    public class ListContent {
        TextView name;
    }
}
