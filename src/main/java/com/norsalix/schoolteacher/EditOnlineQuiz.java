/*
 * A fragment that edits one online quiz through a SOAP web service. onCreateView builds the form
 * and checks that the service host resolves. It then runs QuizInformation to fetch the quiz by
 * ExamID and fill the fields. The edit button validates the form and runs EditQuiz, which sends
 * the values back and reacts to the reply string. Both tasks share progDailog and write their
 * reply into a field on the background thread, which onPostExecute reads on the UI thread. Date
 * and time entry is a two-step chain: a date picker, then a time picker, both routed by
 * pickingStartTime.
 */
package com.norsalix.schoolteacher;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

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
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The fragment is its own listener for both pickers: it passes this to DatePickerDialog and
 * TimePickerDialog, and they call back onDateSet and onTimeSet.
 */
public class EditOnlineQuiz extends Fragment implements DatePickerDialog.OnDateSetListener,TimePickerDialog.OnTimeSetListener{


    Typeface iransans;
    Typeface iransansfa;
    /**
     * One dialog serves both tasks: each onPreExecute shows it and each onPostExecute dismisses
     * it.
     */
    private ProgressDialog progDailog;
    /**
     * Raw JSON text returned by SelectOneQuiz; null when the call threw or the reply was not a
     * primitive.
     */
    private String onlineQuizResult;
    /**
     * Reply string of EditOneQuiz, compared against "OK" and "TimeError"; null when the call
     * failed.
     */
    private String EditResult;
    /**
     * True while the start field's pickers are open, false for the end field; read by both picker
     * callbacks.
     */
    private boolean pickingStartTime;
    /**
     * Read from the fragment arguments under "ExamID" and sent as QuizID in both requests.
     */
    private String ExamID;
    SharedPreferences prefs;
    private SwitchCompat NegPoint;
    private EditText Description;
    private EditText text_endQuiz;
    private EditText text_startQuiz;
    private EditText quiz_title;
    TextView txtTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.fragment_edit_onlinequiz, container, false);

        iransans=Typeface.createFromAsset(getActivity().getAssets(),"fonts/iransans.ttf");
        iransansfa=Typeface.createFromAsset(getActivity().getAssets(),"fonts/iransansfa.ttf");
        prefs = getActivity().getSharedPreferences("teacherApplication", Context.MODE_PRIVATE);

        // Not cancelable and not dismissed by outside touches, so the form cannot be used while a
        // request is running.
        progDailog=new ProgressDialog (getActivity(),R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);

        Typeface byekan=Typeface.createFromAsset(getActivity().getAssets(),"fonts/byekan.ttf");
        SpannableString ProgressTxt = new SpannableString("در حال بارگذاری اطلاعات...");

        // Applies the byekan typeface over the whole message, from index 0 to its length.
        ProgressTxt.setSpan(new CustomTypefaceSpan("",byekan),0,ProgressTxt.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);

            // getArguments() must hold a bundle here, so the fragment has to be created with
            // arguments.
            ExamID = getArguments().getString("ExamID");
            DisplayMetrics metrics = new DisplayMetrics();
            (getActivity()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            final LinearLayout mainContent = v.findViewById(R.id.mainContent);
            // The height keeps the background's aspect ratio; for a width of 1080 px, 1080 /
            // 0.5833333 ≈ 1851.4, which rounds to 1851.
            final int backgroundHeight = (int) Math.round(width / 0.5833333);
            Glide.with(this)
                    .asBitmap()
                    .load(R.mipmap.background)
                    .apply(new RequestOptions().override(width, backgroundHeight))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            BitmapDrawable background = new BitmapDrawable(getResources(), resource);
                            mainContent.setBackground(background);
                        }
                    });

            final ImageView topBorder = v.findViewById(R.id.top_border);
            // The top border is scaled the same way; 1080 / 13.85167 ≈ 77.97, which rounds to 78
            // px.
            int topBorderHeight = (int) Math.round(width / 13.85167);

            Glide.with(this).load(R.drawable.containertop).apply(new RequestOptions().override(width, topBorderHeight)).into(topBorder);

            // Turns the flower half a turn about its centre every 3000 ms at constant speed,
            // restarting from 0 on each repeat, forever.
            RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(3000);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
            ImageView flower = v.findViewById(R.id.flower);
            flower.startAnimation(rotate);

            NegPoint=v.findViewById(R.id.NegPoint);
            Description=v.findViewById(R.id.Description);
            text_endQuiz=v.findViewById(R.id.text_endQuiz);
            text_startQuiz=v.findViewById(R.id.text_startQuiz);
            quiz_title=v.findViewById(R.id.quiz_title);

            Description.setTypeface(iransansfa);
            text_endQuiz.setTypeface(iransansfa);
            text_startQuiz.setTypeface(iransansfa);
            quiz_title.setTypeface(iransansfa);
            NegPoint.setTypeface(iransans);

            // Marks the start field as the target before opening the date picker, preset to
            // today's Persian date.
            text_startQuiz.setOnClickListener((v12 -> {

                pickingStartTime=true;
                PersianCalendar now = new PersianCalendar();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        this,
                        now.getPersianYear(),
                        now.getPersianMonth(),
                        now.getPersianDay()
                );
                // Shown through the activity's platform fragment manager, not the support manager
                // used for back navigation.
                dpd.show(getActivity().getFragmentManager(), "DatePickerDialog");

            }));

            // Same as the start field, but clears the flag so the picked date and time go to the
            // end field.
            text_endQuiz.setOnClickListener((v13 -> {

                pickingStartTime=false;
                PersianCalendar now = new PersianCalendar();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        this,
                        now.getPersianYear(),
                        now.getPersianMonth(),
                        now.getPersianDay()
                );
                dpd.show(getActivity().getFragmentManager(), "DatePickerDialog");

            }));


            // Makes the description focusable on every touch; returning false lets the EditText
            // still handle the touch itself.
            Description.setOnTouchListener(( (v1, event) -> {

                v1.setFocusable(true);
                v1.setFocusableInTouchMode(true);
                return false;
            }));


            TextView studentMsgTitle=v.findViewById(R.id.studentMsgTitle);
            studentMsgTitle.setTypeface(iransansfa, Typeface.BOLD);

            txtTitle=v.findViewById(R.id.titleTxt);
            txtTitle.setTypeface(iransansfa, Typeface.BOLD);

            Button btn=v.findViewById(R.id.EditQuiz);

            btn.setTypeface(iransans);
            btn.setOnClickListener((v14 -> {

                // Start, end and title must be non-empty after trimming; the description may be
                // empty. The untrimmed text is what gets sent.
                if(TextUtils.isEmpty(text_startQuiz.getText().toString().trim())||TextUtils.isEmpty(text_endQuiz.getText().toString().trim())||TextUtils.isEmpty(quiz_title.getText().toString().trim())){

                    MessageBox("ابتدا اطلاعات را کامل کنید");
                }
                else {

                    // Waits up to 5 seconds for the host lookup on the thread handling the click.
                    if (internetConnectionAvailable(5)) {

                        // The form values are captured at click time in the task's constructor, so
                        // later edits do not change the request.
                        new EditQuiz(text_startQuiz.getText().toString(),text_endQuiz.getText().toString(),quiz_title.getText().toString(),
                                Description.getText().toString(),NegPoint.isChecked()).execute();
                    } else {


                        // Offline path: a dialog that cannot be cancelled offers a retry that
                        // repeats the same check.
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.custom_dialog);
                        TextView text = dialog.findViewById(R.id.txt_content);
                        TextView title = dialog.findViewById(R.id.txt_title);
                        text.setTypeface(iransans);
                        title.setTypeface(iransans);
                        Button retryBtn = dialog.findViewById(R.id.btn_refresh);
                        retryBtn.setTypeface(iransans);
                        retryBtn.setOnClickListener(v1 -> {

                            if (internetConnectionAvailable(5)) {

                                new EditQuiz(text_startQuiz.getText().toString(),text_endQuiz.getText().toString(),quiz_title.getText().toString(),
                                        Description.getText().toString(),NegPoint.isChecked()).execute();
                                // The dialog closes only after a check succeeds and the task
                                // starts; a failed retry leaves it open for another try.
                                if (dialog.isShowing()) {

                                    dialog.dismiss();
                                }
                            }
                        });

                        // Skips showing the dialog if the fragment is already being removed.
                        if (!isRemoving())
                            dialog.show();
                    }
                }
            }));


            ImageButton imgBtn=v.findViewById(R.id.btnReturn);
            imgBtn.setOnClickListener((v16 -> {

                // Goes back only when the back stack has an entry; otherwise the button does
                // nothing.
                if(getActivity().getSupportFragmentManager().getBackStackEntryCount()>0){
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }));

            // Initial load; the same offline dialog pattern retries QuizInformation instead of
            // EditQuiz.
            if (internetConnectionAvailable(5)) {

                new QuizInformation().execute();

            } else {


                final Dialog dialog = new Dialog(getActivity());
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_dialog);
                TextView text = dialog.findViewById(R.id.txt_content);
                TextView title = dialog.findViewById(R.id.txt_title);
                text.setTypeface(iransans);
                title.setTypeface(iransans);
                Button retryBtn = dialog.findViewById(R.id.btn_refresh);
                retryBtn.setTypeface(iransans);
                retryBtn.setOnClickListener((v17 -> {

                    if (internetConnectionAvailable(5)) {

                        new QuizInformation().execute();

                        if (dialog.isShowing()) {

                            dialog.dismiss();
                        }
                    }

                }));

                if (!isRemoving())
                    dialog.show();
            }

            return v;
        }

    /**
     * Writes the date, then opens the time picker, so a full value takes two dialogs in sequence.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        // pickingStartTime is set by whichever field was tapped. The same flag then routes both this
        // callback and onTimeSet, so both halves of one value go to the same field.
        if(pickingStartTime){

            // monthOfYear is zero-based, hence the +1; for example year 1402, month 4 and day 9
            // give "1402/5/9 ". The trailing space separates the time that onTimeSet appends.
            text_startQuiz.setText( year + "/" +
                    (monthOfYear + 1) + "/" + dayOfMonth + " ");
        }
        else{

            text_endQuiz.setText( year + "/" +
                    (monthOfYear + 1) + "/" + dayOfMonth + " ");
        }

        // Time picker starts at the current hour and minute, in 24-hour mode.
        PersianCalendar now = new PersianCalendar();
        TimePickerDialog tpd = TimePickerDialog.newInstance(
                this,
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                true
        );

        tpd.show(getActivity().getFragmentManager(), "TimePickerDialog");

    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {

        // Appends to the date already in the field without zero padding: "1402/5/9 " with 14 and 7
        // becomes "1402/5/9 14:7".
        if(pickingStartTime){

            text_startQuiz.setText( text_startQuiz.getText().toString()+ hourOfDay +
                    ":" + minute);
        }
        else{

            text_endQuiz.setText( text_endQuiz.getText().toString()+ hourOfDay +
                    ":" + minute);
        }
    }

    /**
     * Sends an edited quiz. The constructor holds a snapshot of the form, and doInBackground
     * ignores its params because execute() is called with none.
     */
    private class EditQuiz extends AsyncTask<String, Void, Void> {

        String startT;
        String endT;
        String title;
        String Desc;
        boolean neg;

        EditQuiz(String startDate,String endDate,String quizTitle,String description,boolean negative){

            this.startT=startDate;
            this.endT=endDate;
            this.title=quizTitle;
            this.Desc=description;
            this.neg=negative;
        }

        protected Void doInBackground(String... params) {

            // Cleared first so a failed call leaves null, not the reply of an earlier run.
            EditResult = null;
            SoapObject request = new SoapObject("http://school-service.example/", "EditOneQuiz");

            PropertyInfo QuizIDParam = new PropertyInfo();
            QuizIDParam.setName("QuizID");
            QuizIDParam.setValue(ExamID);
            request.addProperty(QuizIDParam);

            PropertyInfo titleParam = new PropertyInfo();
            titleParam.setName("Title");
            // Title and description go as Base64 of their UTF-8 bytes. Base64.DEFAULT breaks lines
            // every 76 output characters and ends with a newline.
            titleParam.setValue(Base64.encodeToString(title.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT));
            request.addProperty(titleParam);

            PropertyInfo descriptionParam = new PropertyInfo();
            descriptionParam.setName("Description");
            descriptionParam.setValue(Base64.encodeToString(Desc.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT));
            request.addProperty(descriptionParam);

            PropertyInfo startDateParam = new PropertyInfo();
            startDateParam.setName("StartDate");
            // Dates are sent exactly as the fields display them, in the picker's year/month/day
            // hour:minute text.
            startDateParam.setValue(startT);
            request.addProperty(startDateParam);

            PropertyInfo endDateParam = new PropertyInfo();
            endDateParam.setName("EndDate");
            endDateParam.setValue(endT);
            request.addProperty(endDateParam);

            PropertyInfo negativePointParam = new PropertyInfo();
            negativePointParam.setName("NegativePoint");
            // The switch state is sent as "1" when checked and "0" otherwise.
            negativePointParam.setValue(neg?"1":"0");
            request.addProperty(negativePointParam);

            PropertyInfo UserRoleParam = new PropertyInfo();
            UserRoleParam.setName("RoleID");
            UserRoleParam.setValue("7");
            request.addProperty(UserRoleParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_TOKEN_PLACEHOLDER");
            request.addProperty(SecurityParam);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Selects ksoap2's .NET-compatible encoding for the .asmx endpoint.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE se=new HttpTransportSE("https://school-service.example/webservice/service.asmx");

            try {
                // The SOAPAction is the namespace followed by the method name, matching the
                // SoapObject built above.
                se.call("http://school-service.example/EditOneQuiz", envelope);
                // Any exception, including a response that is not a primitive, is caught below.
                // EditResult then stays null.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                EditResult = response.toString();

            } catch (Exception e) {
                e.printStackTrace();

            }

            return null;
        }

        /**
         * Dismisses the dialog before the isAdded check, so it closes even if the fragment has
         * been detached.
         */
        protected void onPostExecute(Void result) {

            if(progDailog!=null && progDailog.isShowing())
                progDailog.dismiss();
            if(!isAdded()) return;

            // "OK" shows success and goes back, and "TimeError" shows the time message. Any other
            // non-empty reply shows nothing. A null or empty reply, which covers every caught
            // exception, shows the connection message.
            if(!TextUtils.isEmpty(EditResult)) {

                if (EditResult.equals("OK")) {

                    MessageBox("اطلاعات با موفقیت ویرایش شد");

                    if(getActivity().getSupportFragmentManager().getBackStackEntryCount()>0){
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
                else if (EditResult.equals("TimeError")) {

                    MessageBox("زمان شروع و اتمام آزمون اشتباه است");
                }
            }
            else{

                MessageBox("ارتباط شما با اینترنت قطع شده است");
            }

        }

        protected void onPreExecute() {

            if(!isRemoving())
                progDailog.show();
        }
    }

    /**
     * Fetches one quiz by ExamID and fills the form from the JSON reply. It runs on creation and
     * from the offline retry.
     */
    private class QuizInformation extends AsyncTask<String, Void, Void> {


        protected Void doInBackground(String... params) {

            // Reset so a failed call leaves null and onPostExecute shows the connection message.
            onlineQuizResult = null;
            SoapObject request = new SoapObject("http://school-service.example/", "SelectOneQuiz");

            PropertyInfo QuizIDParam = new PropertyInfo();
            QuizIDParam.setName("QuizID");
            QuizIDParam.setValue(ExamID);
            request.addProperty(QuizIDParam);

            PropertyInfo UserRoleParam = new PropertyInfo();
            UserRoleParam.setName("RoleID");
            UserRoleParam.setValue("7");
            request.addProperty(UserRoleParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_TOKEN_PLACEHOLDER");
            request.addProperty(SecurityParam);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE se=new HttpTransportSE("https://school-service.example/webservice/service.asmx");

            try {
                se.call("http://school-service.example/SelectOneQuiz", envelope);
                // The reply must be a SoapPrimitive; any other type throws inside the try and
                // leaves the result null.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                onlineQuizResult = response.toString();

            } catch (Exception e) {
                e.printStackTrace();

            }

            return null;
        }

        protected void onPostExecute(Void result) {

            if(progDailog!=null && progDailog.isShowing())
                progDailog.dismiss();
            // Stops before touching views once the fragment is no longer attached.
            if(!isAdded()) return;

            if(!TextUtils.isEmpty(onlineQuizResult)) {

                try {

                    // Title and Description are Base64 of UTF-8 text, while StartExam, FinishExam
                    // and NegativePoint are plain strings. A missing key throws JSONException,
                    // which is caught: fields set before that key keep their new values and later
                    // ones keep their old ones.
                    JSONObject jsonObject = new JSONObject(onlineQuizResult);
                    txtTitle.setText("ویرایش اطلاعات " +new String(Base64.decode(jsonObject.getString("Title"),Base64.DEFAULT),Charset.forName("UTF-8")));

                    quiz_title.setText(new String(Base64.decode(jsonObject.getString("Title"),Base64.DEFAULT),Charset.forName("UTF-8")));

                    text_startQuiz.setText(jsonObject.getString("StartExam"));

                    text_endQuiz.setText(jsonObject.getString("FinishExam"));

                    // Only the exact string "false" leaves the switch off; any other value turns
                    // it on.
                    if(jsonObject.getString("NegativePoint").equals("false")){
                        NegPoint.setChecked(false);
                    }
                    else{
                        NegPoint.setChecked(true);
                    }

                    text_endQuiz.setText(jsonObject.getString("FinishExam"));

                    Description.setText(new String(Base64.decode(jsonObject.getString("Description"),Base64.DEFAULT),Charset.forName("UTF-8")));


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else{

                MessageBox("ارتباط شما با اینترنت قطع شده است");
            }

        }

        protected void onPreExecute() {

            if(!isRemoving())
                progDailog.show();
        }
    }

    /**
     * Reports reachability by resolving the service host on a single-thread executor and waiting
     * at most timeOut seconds. It returns true only when an address arrives in time. An unknown
     * host yields null, and a timeout, interruption or execution error leaves inetAddress null, so
     * each of these returns false.
     */
    public boolean internetConnectionAvailable(int timeOut) {

        InetAddress inetAddress = null;

        try {

            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<InetAddress> future = executor.submit(new Callable<InetAddress>() {

                public InetAddress call() {

                    try {

                        return InetAddress.getByName("school-service.example");

                    } catch (UnknownHostException e) {

                        return null;

                    }
                }
            });

            // shutdown() lets the submitted lookup finish and then ends the thread; it does not
            // interrupt the lookup.
            executor.shutdown();
            inetAddress = future.get(timeOut, TimeUnit.SECONDS);

            // Has no effect: get() has returned, so the lookup has already finished.
            future.cancel(true);

        } catch (InterruptedException | ExecutionException | TimeoutException e) {

        }

        // A resolved address returns true; a null one returns false.
        return !(inetAddress == null || inetAddress.equals(""));
    }

    /**
     * Shows msg as a long toast with a custom layout and the iransans typeface. getActivity() must
     * be non-null, which the tasks ensure with their isAdded checks.
     */
    private void MessageBox(String msg){

        LayoutInflater inflater = getLayoutInflater();
        // The parent is looked up by id in the activity's view tree, and R.id.text is then found
        // within the returned view.
        View layout = inflater.inflate(R.layout.custom_toast,getActivity().findViewById(R.id.custom_toast_layout_id));

        TextView text = layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText(msg);

        Toast toast = new Toast(getActivity().getBaseContext());
        // Anchored to the bottom of the screen, raised by 100 pixels.
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
