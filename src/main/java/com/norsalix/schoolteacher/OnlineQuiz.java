/*
 * Shows a teacher's online quizzes for the stored teacher and classroom, and collects the fields
 * for a new quiz, in two tabs. On creation it checks that the service host name resolves, then
 * runs MainContent. Its background SOAP call leaves the raw reply in QuizListResult, and its
 * UI-thread step parses that reply as a JSON array into rows in quizItems. The new-quiz tab fills
 * its start and end fields through a date dialog followed by a time dialog, and the shared
 * startTime flag tells onDateSet and onTimeSet which field to write. Once title, start and end are
 * filled, the form values go in a Bundle to OnlineQuizQuestions; each quiz row leads to
 * StudentOnlineQuiz or EditOnlineQuiz depending on its status.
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
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.time.RadialPickerLayout;
import com.mohamadamin.persianmaterialdatetimepicker.time.TimePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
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

/**
 * Fragment that is also the listener for both Persian picker dialogs, so each picker reports back
 * into this instance's fields.
 */
public class OnlineQuiz extends Fragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Raw service reply, written on the AsyncTask's background thread and read in onPostExecute on
     * the UI thread; null means the call failed or has not run.
     */
    private String QuizListResult;
    /**
     * One spinner dialog reused by every MainContent run: shown in onPreExecute and dismissed in
     * onPostExecute.
     */
    private ProgressDialog progDailog;
    private LinearLayout quizItems;
    private EditText text_startQuiz,text_endQuiz,Description,quiz_title;
    /**
     * True while the start field's picker chain is open and false for the end field's; it routes
     * both onDateSet and onTimeSet, so only one chain should be open at a time.
     */
    private boolean startTime;
    private TextView noresult1;
    Typeface iransans,iransansfa;
    SharedPreferences prefs;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View MainView = inflater.inflate(R.layout.fragment_online_quiz, container, false);

        //Fonts
        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");

        quizItems = MainView.findViewById(R.id.quizItems);

        // Holds the teacher and classroom ids that MainContent sends; a missing key yields null,
        // which is then sent as the parameter value.
        prefs = getActivity().getSharedPreferences(
                "teacherApplication", Context.MODE_PRIVATE);

        //Progress dialog
        progDailog = new ProgressDialog(getActivity(),R.style.ProgressDialogStyle);
        // Neither an outside touch nor back can dismiss the dialog, so only onPostExecute closes
        // it.
        progDailog.setCanceledOnTouchOutside(false);
        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");
        SpannableString ProgressTxt = new SpannableString("در حال بارگذاری اطلاعات...");
        // Applies the byekan typeface to the whole message by spanning from index 0 to its full
        // length.
        ProgressTxt.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);

        SwitchCompat negPoint = MainView.findViewById(R.id.NegPoint);
        Description = MainView.findViewById(R.id.Description);
        quiz_title = MainView.findViewById(R.id.quiz_title);
        text_startQuiz = MainView.findViewById(R.id.text_startQuiz);
        text_endQuiz = MainView.findViewById(R.id.text_endQuiz);

        text_startQuiz.setTypeface(iransansfa);
        text_endQuiz.setTypeface(iransansfa);
        Description.setTypeface(iransansfa);
        quiz_title.setTypeface(iransansfa);

        negPoint.setTypeface(iransans);

        // Opens the date picker at today's Persian date; picking a date then opens the time picker
        // in onDateSet.
        text_startQuiz.setOnClickListener(clickedView -> {
            startTime = true;
            PersianCalendar now = new PersianCalendar();
            DatePickerDialog dpd = DatePickerDialog.newInstance(OnlineQuiz.this, now.getPersianYear(), now.getPersianMonth(), now.getPersianDay());
            dpd.show(getActivity().getFragmentManager(), "DatePickerDialog");
        });

        text_endQuiz.setOnClickListener(clickedView -> {
            startTime = false;
            PersianCalendar now = new PersianCalendar();
            DatePickerDialog dpd = DatePickerDialog.newInstance(OnlineQuiz.this, now.getPersianYear(), now.getPersianMonth(), now.getPersianDay());
            dpd.show(getActivity().getFragmentManager(), "DatePickerDialog");
        });


        // Makes the description field focusable on first touch; returning false lets the touch go
        // on to the field's normal handling, so the cursor and keyboard still appear.
        Description.setOnTouchListener((view, motionEvent) -> {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            return false;
        });

        //Return
        ImageButton imgBtn= MainView.findViewById(R.id.btnReturn);
        // Pops only when an entry exists, so on an empty back stack the button does nothing.
        imgBtn.setOnClickListener(clickedView -> {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        //Rotation Animation
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        ImageView flower = MainView.findViewById(R.id.flower);
        flower.startAnimation(rotate);
        ImageView flower2 = MainView.findViewById(R.id.flower2);
        flower2.startAnimation(rotate);

        Button AddNewQuiz=MainView.findViewById(R.id.AddNewQuiz);
        AddNewQuiz.setTypeface(iransans);
        AddNewQuiz.setOnClickListener(clickedView -> {
            // Title, start and end are required after trimming; description and the negative-point
            // switch are optional.
            if (!TextUtils.isEmpty(text_startQuiz.getText().toString().trim()) &&
                    !TextUtils.isEmpty(text_endQuiz.getText().toString().trim()) &&
                    !TextUtils.isEmpty(quiz_title.getText().toString().trim())) {
                // Blocks the UI thread for up to 5 seconds while the host name is resolved.
                if (internetConnectionAvailable(5)) {
                    // The Bundle is filled before the fields are cleared below, because clearing
                    // first would pass empty strings to OnlineQuizQuestions.
                    Bundle bundle = new Bundle();
                    bundle.putString("quizTitle", quiz_title.getText().toString().trim());
                    bundle.putString("startQuiz", text_startQuiz.getText().toString().trim());
                    bundle.putString("endQuiz", text_endQuiz.getText().toString().trim());
                    bundle.putString("Description", Description.getText().toString().trim());
                    bundle.putBoolean("Negative", negPoint.isChecked());

                    OnlineQuizQuestions onlineQuizQuestions = new OnlineQuizQuestions();
                    onlineQuizQuestions.setArguments(bundle);

                    // Resets the form so it shows empty when the user comes back through the back
                    // stack.
                    quiz_title.setText("");
                    text_startQuiz.setText("");
                    text_endQuiz.setText("");
                    Description.setText("");
                    negPoint.setChecked(false);
                    FragmentManager fragManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragTransaction = fragManager.beginTransaction();
                    fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // Swaps the screen for the question-entry fragment and adds the step to the
                    // back stack, so back returns to this fragment.
                    fragTransaction.replace(R.id.maincontent, onlineQuizQuestions, onlineQuizQuestions.getTag());
                    fragTransaction.addToBackStack(null);
                    fragTransaction.commit();
                } else {


                    // Offline path: a modal dialog that neither outside touches nor back can
                    // close; its retry button is the only way forward.
                    Dialog dialog = new Dialog(getActivity());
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
                    // Retries the lookup; if the host still does not resolve, nothing happens and
                    // the dialog stays open. On success it builds the same Bundle and performs the
                    // same navigation as the online branch.
                    retryBtn.setOnClickListener(v -> {
                        //***Checking Internet Connection Again***//
                        if (internetConnectionAvailable(5)) {
                            if (dialog.isShowing())
                                dialog.dismiss();
                            Bundle bundle = new Bundle();
                            bundle.putString("quizTitle", quiz_title.getText().toString().trim());
                            bundle.putString("startQuiz", text_startQuiz.getText().toString().trim());
                            bundle.putString("endQuiz", text_endQuiz.getText().toString().trim());
                            bundle.putString("Description", Description.getText().toString().trim());
                            bundle.putBoolean("Negative", negPoint.isChecked());
                            OnlineQuizQuestions onlineQuizQuestions = new OnlineQuizQuestions();
                            onlineQuizQuestions.setArguments(bundle);
                            quiz_title.setText("");
                            text_startQuiz.setText("");
                            text_endQuiz.setText("");
                            Description.setText("");
                            negPoint.setChecked(false);
                            FragmentManager fragManager = getActivity().getSupportFragmentManager();
                            FragmentTransaction fragTransaction = fragManager.beginTransaction();
                            fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            fragTransaction.replace(R.id.maincontent, onlineQuizQuestions, onlineQuizQuestions.getTag());
                            fragTransaction.addToBackStack(null);
                            fragTransaction.commit();
                        }
                    });
                    // Skips showing the dialog when the fragment is already being removed, since
                    // the dialog is tied to the activity window.
                    if (!isRemoving()) dialog.show();
                }
            } else {
                MessageBox("لطفاً ابتدا اطلاعات را کامل کنید");
            }
        });

        /*********Dynamic Background*********/

        //Calculate Dynamic Part
        DisplayMetrics dm = new DisplayMetrics();
        // Screen width in pixels sets the size of the background and top-border images below.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int width = dm.widthPixels;
        final LinearLayout mainContent = MainView.findViewById(R.id.mainContent);


        // Background height is width divided by 0.5833333; for example, 1080 px wide gives
        // round(1851.43) = 1851 px.
        int height = (int) Math.round(width / 0.5833333);

        // Glide decodes the background at exactly width × height and sets it on mainContent once
        // the bitmap is ready, so the layout can show before the image arrives.
        Glide.with(this).
                asBitmap().
                load(com.norsalix.schoolteacher.R.mipmap.background).
                apply(new RequestOptions().override(width, height)).
                into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        Drawable backgroundDr = new BitmapDrawable(OnlineQuiz.this.getResources(), resource);
                        mainContent.setBackground(backgroundDr);
                    }
                });

        //Top
        ImageView topBorder = MainView.findViewById(R.id.top_border);
        // Top border height is width divided by 13.85167; for example, 1080 px wide gives
        // round(77.97) = 78 px.
        int H = (int) Math.round(width / 13.85167);
        Glide.with(this).
                load(com.norsalix.schoolteacher.R.drawable.containertop).
                apply(new RequestOptions().override(width, H)).
                into(topBorder);


        /******** End of Dynamic Background Part **********/

        //Text View
        noresult1 = MainView.findViewById(R.id.noresult1);
        noresult1.setTypeface(iransans);

        TextView activityListTitle = MainView.findViewById(R.id.activityListTitle);
        activityListTitle.setTypeface(iransans);

        TextView txtTitle = MainView.findViewById(R.id.titleTxt);
        txtTitle.setTypeface(iransansfa,Typeface.BOLD);

        TextView activityTitle = MainView.findViewById(R.id.activityTitle);
        activityTitle.setTypeface(iransans);

        TabHost host = MainView.findViewById(R.id.tabHost);
        host.setup();
        // Hides the soft keyboard on each tab change, so a keyboard opened for the form does not
        // stay over the list tab.
        host.setOnTabChangedListener(tabId -> {
            InputMethodManager keyboard = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(MainView.getWindowToken(), 0);

        });
        //Tab 1
        TabHost.TabSpec tab1 = host.newTabSpec("Tab One");
        tab1.setContent(R.id.ActivitiesListTab);
        tab1.setIndicator("اسامی آزمون ها");
        host.addTab(tab1);
        // Assumes the tab host's first child is a LinearLayout whose first child is the TabWidget;
        // the casts fail if the layout is arranged otherwise.
        LinearLayout linear = (LinearLayout) host.getChildAt(0);
        TabWidget tw = (TabWidget) linear.getChildAt(0);

        // Each tab indicator is a LinearLayout whose second child is taken as the label TextView;
        // the try lets a different indicator structure leave the default styling without ending
        // onCreateView.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            try {
                LinearLayout fTabLayout = (LinearLayout) tw.getChildAt(0);
                TextView firstTab =  (TextView)fTabLayout.getChildAt(1);
                firstTab.setTypeface(iransans);
                firstTab.setTextColor(getResources().getColor(R.color.Gray));
                firstTab.setTextSize(13);
            }catch (Exception e){

            }
        }
        //Tab 2
        TabHost.TabSpec tab2 = host.newTabSpec("Tab Two");
        tab2.setContent(R.id.editTodayActivity);
        tab2.setIndicator("ثبت آزمون جدید");
        host.addTab(tab2);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            try {
                // The second tab's indicator is at index 1 of the same TabWidget, styled as the
                // first tab is.
                LinearLayout sTabLayout = (LinearLayout) tw.getChildAt(1);
                TextView SecondTab =  (TextView)sTabLayout.getChildAt(1);
                SecondTab.setTypeface(iransans);
                SecondTab.setTextColor(getResources().getColor(R.color.Gray));
                SecondTab.setTextSize(13);
            }catch (Exception e){

            }
        }

        //***Checking Internet Connection***//
        if (internetConnectionAvailable(5)) {
            // Loads the quiz list on creation only when the host resolves; otherwise the retry
            // dialog below starts the load later.
            new MainContent().execute();
        } else {

            Dialog dialog = new Dialog(getActivity());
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
                //***Checking Internet Connection Again***//
                if (internetConnectionAvailable(5)) {
                    // Starts the load before dismissing the dialog; a failed retry leaves the
                    // dialog in place.
                    new MainContent().execute();
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            });
            if (!isRemoving()) dialog.show();
        }
        /************************************/

        return MainView;
    }


    /**
     * Writes the date first, with a trailing space, then opens the time picker, which appends to
     * the same field. For a month index of 0 and day 5 in year Y, the text becomes "Y/1/5 ".
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Adds 1 because the picker reports months from 0.
        if (startTime)
            text_startQuiz.setText(year + "/" + (monthOfYear + 1) + "/" + dayOfMonth + " ");
        else
            text_endQuiz.setText(year + "/" + (monthOfYear + 1) + "/" + dayOfMonth + " ");

        PersianCalendar now = new PersianCalendar();
        // Opens the time picker at the current hour and minute, in 24-hour mode because the last
        // argument is true.
        TimePickerDialog tpd = TimePickerDialog.newInstance(OnlineQuiz.this, now.get(PersianCalendar.HOUR_OF_DAY), now.get(PersianCalendar.MINUTE), true);
        tpd.show(getActivity().getFragmentManager(), "TimePickerDialog");
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        // Appends to the text that onDateSet wrote, without zero padding: hour 9, minute 5 turns
        // "Y/1/5 " into "Y/1/5 9:5".
        if(startTime)
            text_startQuiz.setText(text_startQuiz.getText().toString() + hourOfDay + ":" + minute);
        else
            text_endQuiz.setText(text_endQuiz.getText().toString() + hourOfDay + ":" + minute);

    }

    /**
     * Counts the network as available when the service host name resolves within timeOut seconds.
     * It waits on the calling thread, which is the UI thread at every call site here.
     */
    public boolean internetConnectionAvailable(int timeOut) {
        InetAddress inetAddress = null;
        try {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            // An unknown host returns null inside the task, so that case reaches the result check
            // below as null instead of as an exception.
            Future<InetAddress> future = executor.submit(() -> {
                try {
                    return InetAddress.getByName("school-app.example");
                } catch (UnknownHostException e) {
                    return null;
                }
            });
            // Shutting down right after submit lets the single worker thread end once the lookup
            // finishes, with no later shutdown call needed.
            executor.shutdown();
            // Waits at most timeOut seconds; a timeout, interruption or failed task is caught
            // below and leaves inetAddress null, so the method returns false.
            inetAddress = future.get(timeOut, TimeUnit.SECONDS);
            future.cancel(true);
        } catch (InterruptedException | ExecutionException | TimeoutException ignored) {
        }
        return inetAddress != null && !inetAddress.equals("");
    }
    /**
     * Shows msg in a long custom toast near the bottom of the screen, using the custom_toast
     * layout and the iransans typeface.
     */
    private void MessageBox(String msg){
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, getActivity().findViewById(R.id.custom_toast_layout_id));
        TextView text = layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText(msg);
        Toast toast = new Toast(getActivity().getBaseContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Loads the teacher's quiz list off the UI thread and builds one row per quiz; each run clears
     * and refills quizItems.
     */
    private class MainContent extends AsyncTask<String, Void, Void> {
        //Before running code in separate thread
        @Override
        protected void onPreExecute() {
            // Shows the spinner on the UI thread before the call unless the fragment is being
            // removed.
            if(!isRemoving())progDailog.show();
        }
        //The code to be executed in a background thread.
        @Override
        protected Void doInBackground(String... params) {
            // Cleared first so that a failed call leaves null, which onPostExecute reports as a
            // lost connection rather than showing an older reply.
            QuizListResult = null;
            //Getting the teacher's online quizzes
            String SOAP_METHODNew = "SelectTeacherOnlineTest";
            String NAMESPACENew = "http://school-app.example/";
            String URLNew = "https://school-app.example/webservice/service.asmx";
            SoapObject requestNew = new SoapObject(NAMESPACENew, SOAP_METHODNew);
            //Parameter 1
            PropertyInfo TeacherIDParam = new PropertyInfo();
            TeacherIDParam.setName("TeacherID");
            // Teacher and classroom ids come from the shared preferences loaded in onCreateView.
            TeacherIDParam.setValue(prefs.getString("idTeacher",null));
            requestNew.addProperty(TeacherIDParam);
            //Parameter 2
            PropertyInfo ClassIDParam = new PropertyInfo();
            ClassIDParam.setName("ClassID");
            ClassIDParam.setValue(prefs.getString("idClassroom",null));
            requestNew.addProperty(ClassIDParam);
            //Parameter 3
            PropertyInfo RoleIDParam = new PropertyInfo();
            RoleIDParam.setName("RoleID");
            RoleIDParam.setValue("7");
            requestNew.addProperty(RoleIDParam);
            //Parameter 4
            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            requestNew.addProperty(SecurityParam);
            SoapSerializationEnvelope envelopeNew = new
                    SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Makes ksoap2 encode the request in the style a .NET asmx service expects.
            envelopeNew.dotNet = true;
            envelopeNew.setOutputSoapObject(requestNew);
            HttpTransportSE androidHttpTransportNew = new HttpTransportSE(URLNew);

            try {
                // The SOAP action is the namespace followed by the method name.
                androidHttpTransportNew.call(NAMESPACENew + "SelectTeacherOnlineTest", envelopeNew);
                // Expects a single primitive reply holding JSON text; any other reply type throws
                // here and is caught, leaving QuizListResult null.
                SoapPrimitive response = (SoapPrimitive) envelopeNew.getResponse();
                QuizListResult = response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        //after executing the code in the thread
        @Override
        protected void onPostExecute(Void result) {
            // Dismissed before the isAdded check so the spinner closes even if the fragment has
            // been detached meanwhile.
            if (progDailog != null && progDailog.isShowing()) {
                progDailog.dismiss();
            }
            // Stops when the fragment is no longer attached, because the steps below need its
            // layout inflater and activity.
            if (!isAdded()) return;
            if(!TextUtils.isEmpty(QuizListResult)){
                try {
                    // A reply that is not a JSON array goes to the outer catch, so no rows are
                    // added and noresult1 keeps its current visibility.
                    JSONArray jArray = new JSONArray(QuizListResult);
                    // Clears old rows first so a repeated load does not add duplicates.
                    quizItems.removeAllViews();
                    if(jArray.length()> 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            // Each object must have Title, Description and ID as strings and an
                            // isFinished status; a missing key stops the loop and keeps the rows
                            // already added.
                            final JSONObject json_data = jArray.getJSONObject(i);
                            // Pulling items from the array
                            View child = getLayoutInflater().inflate(R.layout.custom_exam_item, null);
                            TextView examTitle = child.findViewById(R.id.examTitle);
                            TextView examDate = child.findViewById(R.id.examDate);
                            ImageView description = child.findViewById(R.id.description);
                            ImageView students = child.findViewById(R.id.students);

                            examDate.setTypeface(iransansfa);
                            examTitle.setTypeface(iransansfa, Typeface.BOLD);

                            // Title arrives Base64-encoded and is decoded as UTF-8 bytes.
                            examTitle.setText(new String(Base64.decode(json_data.getString("Title"),Base64.DEFAULT), Charset.forName("UTF-8")));
                            examDate.setText("وضعیت امتحان : " + json_data.getString("isFinished"));

                            // Shows the decoded title and description in an information dialog
                            // that only its close button dismisses.
                            description.setOnClickListener(view -> {
                                try {
                                    Dialog dialog = new Dialog(getActivity());
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setCancelable(false);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.custom_dialog_information);
                                    TextView text2 = dialog.findViewById(R.id.txt_title);
                                    text2.setTypeface(iransansfa,Typeface.BOLD);
                                    text2.setText(new String(Base64.decode(json_data.getString("Title"), Base64.DEFAULT), Charset.forName("UTF-8")));
                                    TextView notifyText = dialog.findViewById(R.id.notifyText);
                                    notifyText.setTypeface(iransansfa);
                                    notifyText.setText(new String(Base64.decode(json_data.getString("Description"), Base64.DEFAULT), Charset.forName("UTF-8")));

                                    ImageButton closeBtn = dialog.findViewById(R.id.btn_close);

                                    closeBtn.setOnClickListener(v -> {
                                        if (dialog.isShowing())
                                            dialog.dismiss();
                                    });
                                    if (!isRemoving()) dialog.show();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            });

                            // The students view opens only for quizzes whose status is not the
                            // not-yet-held value; for those, it shows a message instead.
                            students.setOnClickListener(view -> {
                                try {
                                    if(!json_data.getString("isFinished").trim().equals("برگزار نشده")) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("ExamID", json_data.getString("ID"));
                                        StudentOnlineQuiz studentOnlineQuiz = new StudentOnlineQuiz();
                                        studentOnlineQuiz.setArguments(bundle);
                                        FragmentManager fragManager = (getActivity()).getSupportFragmentManager();
                                        FragmentTransaction fragTransaction = fragManager.beginTransaction();
                                        fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                        fragTransaction.replace(R.id.maincontent, studentOnlineQuiz, studentOnlineQuiz.getTag());
                                        fragTransaction.addToBackStack(null);
                                        fragTransaction.commit();
                                    }else{
                                        MessageBox("آزمون هنوز برگزار نشده است");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            });

                            // Only quizzes that have not been held get a row click that opens the
                            // edit screen with their ID; held quizzes are not editable from here.
                            if(json_data.getString("isFinished").trim().equals("برگزار نشده")) {
                                child.setOnClickListener(view -> {
                                    try {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("ExamID", json_data.getString("ID"));
                                        EditOnlineQuiz editOnlineQuiz = new EditOnlineQuiz();
                                        editOnlineQuiz.setArguments(bundle);
                                        FragmentManager fragManager = (getActivity()).getSupportFragmentManager();
                                        FragmentTransaction fragTransaction = fragManager.beginTransaction();
                                        fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                        fragTransaction.replace(R.id.maincontent, editOnlineQuiz, editOnlineQuiz.getTag());
                                        fragTransaction.addToBackStack(null);
                                        fragTransaction.commit();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                });
                            }

                            //Now drawing on display
                            quizItems.addView(child);
                        }
                        // The empty-state text is hidden only after all rows are added, and shown
                        // when the array has no elements.
                        noresult1.setVisibility(View.GONE);
                    }else{
                        noresult1.setVisibility(View.VISIBLE);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }else{
                // Reached when QuizListResult is null or empty, which covers any failed service
                // call as well as an empty reply.
                MessageBox("ارتباط شما با اینترنت قطع شده است");
            }
        }
    }
}
