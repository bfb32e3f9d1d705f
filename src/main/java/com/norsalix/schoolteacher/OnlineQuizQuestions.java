/*
 * Loads the teacher's question bank from a SOAP web service, shows each question as a checkable
 * row, and submits the checked question IDs to create an online quiz, together with the title,
 * dates, description and negative-marking flag passed in as fragment arguments. onCreateView reads
 * the arguments, prepares fonts, images and two progress dialogs, then starts QuestionsList if the
 * service host resolves, or shows a retry dialog if not. QuestionsList fills questionsList from
 * the JSON reply. handleClick later walks those same rows, gathers the checked IDs into the shared
 * JsonItems field and starts AddNewQuiz, which reads JsonItems on its background thread. Each task
 * stores its raw reply in a field and picks a toast in onPostExecute; a successful save pops the
 * back stack.
 */
package com.norsalix.schoolteacher;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ortiz.touchview.TouchImageView;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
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

public class OnlineQuizQuestions extends Fragment {
    /**
     * Opened in onCreateView before any task starts; supplies idTeacher to both SOAP requests and
     * idClassroom to AddNewQuiz, with null sent when a key is absent.
     */
    SharedPreferences prefs;
    /**
     * iransans is used for labels, dialogs and toasts; iransansfa only for the bold question text
     * in each row.
     */
    Typeface iransans, iransansfa;
    /**
     * progDailog belongs to QuestionsList and progDailog2 to AddNewQuiz; each task's onPreExecute
     * shows its own dialog and its onPostExecute dismisses it.
     */
    private ProgressDialog progDailog, progDailog2;
    /**
     * Holds one inflated custom_question_select row per question; handleClick reads each row's
     * itemCheck and QuestionID views back out of it.
     */
    private LinearLayout questionsList;
    /**
     * Raw reply of SelectTeacherQuestions, cleared at the start of every run so that a failed call
     * leaves null and leads to the connection toast.
     */
    private String questionListResult;
    private TextView noResult;
    /**
     * Raw reply of AddOnlineTest, compared in onPostExecute against "OK" and "TimeError".
     */
    private String AddNewQuizResult;
    /**
     * Rebuilt on every button press as an array of {"ID": ...} objects; two checked rows with IDs
     * 12 and 15 give [{"ID":"12"},{"ID":"15"}], which AddNewQuiz sends as a string.
     */
    private JSONArray JsonItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_online_quiz_questions, container, false);
        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");
        prefs = getActivity().getSharedPreferences("teacherApplication", Context.MODE_PRIVATE);

        // These five values are not used in this method except to be handed to the click listener
        // built below; a missing Negative key reads as false.
        final String qtitle = getArguments().getString("quizTitle");
        final String qstart = getArguments().getString("startQuiz");
        final String qend = getArguments().getString("endQuiz");
        final String qdesc = getArguments().getString("Description");
        final boolean qNeg = getArguments().getBoolean("Negative");

        // Neither a back press nor an outside touch closes this dialog, so only
        // QuestionsList.onPostExecute dismisses it.
        progDailog = new ProgressDialog(getActivity(),R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);
        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");
        SpannableString ProgressTxt = new SpannableString("در حال بارگذاری اطلاعات...");
        // The span runs from 0 to the full length, so the whole message is drawn in byekan.
        ProgressTxt.setSpan(new CustomTypefaceSpan("" , byekan), 0 , ProgressTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);

        progDailog2 = new ProgressDialog(getActivity(),R.style.ProgressDialogStyle);
        progDailog2.setCanceledOnTouchOutside(false);
        SpannableString ProgressTxt2 = new SpannableString("در حال ثبت آزمون آنلاین جدید...");
        ProgressTxt2.setSpan(new CustomTypefaceSpan("" , byekan), 0 , ProgressTxt2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog2.setMessage(ProgressTxt2);
        progDailog2.setIndeterminate(false);
        progDailog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog2.setCancelable(false);

        questionsList = view.findViewById(R.id.questionsList);

        // The screen width in pixels sizes both decorative images, so Glide decodes them at
        // display width rather than at resource size.
        final DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int width = dm.widthPixels;
        int height;

        final LinearLayout mainContent = view.findViewById(R.id.mainContent);

        // Height follows the width by a fixed ratio; a 1080 px wide screen gives 1080 / 0.5833333
        // ≈ 1851.43, rounded to 1851.
        height = (int)Math.round(width / 0.5833333);

        // Loaded as a Bitmap into a SimpleTarget because the image becomes the background of a
        // LinearLayout rather than the content of an ImageView.
        Glide.with(this)
                .asBitmap()
                .load(R.mipmap.background)
                .apply(new RequestOptions().override(width,height))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        Drawable background = new BitmapDrawable(getResources(),resource);
                        mainContent.setBackground(background);
                    }
                });

        ImageView topBorder = view.findViewById(R.id.top_border);

        // Same width with a flatter ratio: 1080 / 13.85167 ≈ 77.97, rounded to 78 px.
        height = (int)Math.round(width / 13.85167);

        Glide.with(this)
                .load(R.drawable.containertop)
                .apply(new RequestOptions().override(width,height))
                .into(topBorder);

        // Turns the flower half a turn about its centre every 3000 ms at constant speed, repeating
        // forever; with the default restart mode each cycle starts again from 0 degrees.
        RotateAnimation rotate = new RotateAnimation(0, 180,
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,
                .5f);
        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        ImageView flower = view.findViewById(R.id.flower);
        flower.startAnimation(rotate);

        noResult = view.findViewById(R.id.noResult);
        noResult.setTypeface(iransans);

        Button addNewQuizBtn = view.findViewById(R.id.AddNewQuiz);

        TextView studentMsgTitle = view.findViewById(R.id.studentMsgTitle);
        studentMsgTitle.setTypeface(iransans);
        addNewQuizBtn.setTypeface(iransans);
        // The listener keeps this fragment and the argument values, so the add button works from
        // data captured now, not from later changes to the arguments.
        addNewQuizBtn.setOnClickListener(new OnlineQuizQuestionsClickListener(this, qstart, qend, qtitle, qdesc, qNeg));

        TextView txtTitle = view.findViewById(R.id.titleTxt);
        txtTitle.setTypeface(iransans);

        ImageButton imgBtn = view.findViewById(R.id.btnReturn);
        // Pops only when the back stack has an entry; with an empty stack the button does nothing.
        imgBtn.setOnClickListener(v -> {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // The check waits on the calling thread for up to 5 seconds before either starting the
        // download or showing the retry dialog.
        if (internetConnectionAvailable(5)) {
            new QuestionsList().execute();
        } else {
            // The dialog cannot be cancelled, so the only way out is the retry button, and only
            // after a check succeeds.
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
            // Dismisses only after a successful check has started the task; a failed check leaves
            // the dialog open for another try.
            retryBtn.setOnClickListener(v -> {
                if (internetConnectionAvailable(5)) {
                    new QuestionsList().execute();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        }

        return view;
    }

    // The AddNewQuiz button's handler, called by OnlineQuizQuestionsClickListener
    void handleClick(String start, String end, String title, String description, boolean negative, View view) {
        // Starts from an empty array on every press, so selections from an earlier press never
        // leak into this request.
        JsonItems = new JSONArray(new ArrayList<String>());
        // Rows sit in the same order as the service reply, so the collected IDs keep that order.
        for (int i = 0; i < questionsList.getChildCount(); i++) {
            try {
                View item = questionsList.getChildAt(i);
                CheckBox chk = item.findViewById(R.id.itemCheck);
                // The ID comes from the QuestionID text that QuestionsList set from the reply's ID
                // field.
                if (chk.isChecked() == true) {
                    TextView tv = item.findViewById(R.id.QuestionID);
                    JSONObject questionItem = new JSONObject();
                    questionItem.put("ID", tv.getText().toString());
                    JsonItems.put(questionItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // With nothing checked, a toast is shown and no request is sent.
        if (JsonItems.length() > 0) {
            if (internetConnectionAvailable(5)) {
                new AddNewQuiz(start,end,title,description,negative).execute();
            } else {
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
                    if (internetConnectionAvailable(5)) {
                        new AddNewQuiz(start,end,title,description,negative).execute();
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
                // The retry dialog is not shown while the fragment is being removed.
                if (!isRemoving()) {
                    dialog.show();
                }
            }
        } else {
            MessageBox("ابتدا سوال آزمون را مشخص کنید");
        }
    }

    // Treats the connection as available if the service host resolves within the timeout
    public boolean internetConnectionAvailable(int timeOut) {
        InetAddress inetAddress = null;
        try {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<InetAddress> future = executor.submit(() -> {
                try {
                    return InetAddress.getByName("quizhost.example");
                } catch (UnknownHostException e) {
                    return null;
                }
            });
            // Shutdown still lets the submitted lookup finish but accepts no new work, so the
            // executor's thread ends once the lookup returns.
            executor.shutdown();
            // Waits at most timeOut seconds; with 5, a lookup taking 6 seconds throws
            // TimeoutException and the method returns false.
            inetAddress = future.get(timeOut, TimeUnit.SECONDS);
            future.cancel(true);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
        }
        return !(inetAddress == null || inetAddress.equals(""));
    }

    /**
     * Shows Msg in a long custom toast at the bottom, raised 100 px, in iransans; it calls
     * getActivity, so callers check isAdded first.
     */
    private void MessageBox(String Msg) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, getActivity().findViewById(R.id.custom_toast_layout_id));
        TextView text = layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText(Msg);
        Toast toast = new Toast(getActivity().getBaseContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Captures the quiz details at construction, reads prefs and the shared JsonItems in the
     * background, and passes its outcome to onPostExecute through AddNewQuizResult.
     */
    private class AddNewQuiz extends AsyncTask<String, Void, Void> {
        String startT,endT,title,Desc;
        boolean neg;

        AddNewQuiz(String start, String end, String title, String description, boolean negative){
            this.startT = start;
            this.endT = end;
            this.title = title;
            this.Desc = description;
            this.neg = negative;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Cleared first so that any failure below leaves null and ends in the connection
            // toast.
            AddNewQuizResult = null;
            String NAMESPACE = "http://quizhost.example/";
            String METHOD_NAME = "AddOnlineTest";
            String URL = "https://quizhost.example/webservice/quizws.asmx";
            String SOAP_ACTION = "http://quizhost.example/AddOnlineTest";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            // Property which holds input parameters
            PropertyInfo ClassIDParam = new PropertyInfo();
            // Set Name
            ClassIDParam.setName("ClassID");
            // Set Value
            ClassIDParam.setValue(prefs.getString("idClassroom", null));
            // Add the property to request object
            request.addProperty(ClassIDParam);

            PropertyInfo TeacherIDParam = new PropertyInfo();
            TeacherIDParam.setName("TeacherID");
            TeacherIDParam.setValue(prefs.getString("idTeacher", null));
            request.addProperty(TeacherIDParam);

            PropertyInfo TitleParam = new PropertyInfo();
            TitleParam.setName("Title");
            // Title and description travel as Base64 of their UTF-8 bytes, so non-ASCII text goes
            // in plain ASCII; Base64.DEFAULT also adds line breaks, including a trailing newline.
            TitleParam.setValue(android.util.Base64.encodeToString(title.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT));
            request.addProperty(TitleParam);

            PropertyInfo descParam = new PropertyInfo();
            descParam.setName("Description");
            descParam.setValue(android.util.Base64.encodeToString(Desc.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT));
            request.addProperty(descParam);

            PropertyInfo startDate = new PropertyInfo();
            startDate.setName("StartDate");
            // Start and end values are sent exactly as they came from the fragment arguments, with
            // no parsing or checks here.
            startDate.setValue(startT);
            request.addProperty(startDate);

            PropertyInfo QuestionsParam = new PropertyInfo();
            QuestionsParam.setName("Questions");
            // JsonItems was filled by handleClick just before execute and is serialized here on
            // the background thread.
            QuestionsParam.setValue(JsonItems.toString());
            request.addProperty(QuestionsParam);

            PropertyInfo endDate = new PropertyInfo();
            endDate.setName("EndDate");
            endDate.setValue(endT);
            request.addProperty(endDate);

            PropertyInfo negativeC = new PropertyInfo();
            negativeC.setName("NegativePoint");
            // The negative-marking flag is sent as the string "1" or "0".
            negativeC.setValue(neg ? "1" : "0");
            request.addProperty(negativeC);

            PropertyInfo RoleIDParam = new PropertyInfo();
            RoleIDParam.setName("RoleID");
            // RoleID is always the fixed string "7", the same value QuestionsList sends.
            RoleIDParam.setValue("7");
            request.addProperty(RoleIDParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_TOKEN_PLACEHOLDER");
            request.addProperty(SecurityParam);

            // Create envelope
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            // Turns on ksoap2's .NET compatibility mode, which matches the .asmx endpoint.
            envelope.dotNet = true;
            // Set output SOAP object
            envelope.setOutputSoapObject(request);
            // Create HTTP call object
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

            try {
                // Invoke web service
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // Get the response
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                AddNewQuizResult = response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }// end of do bg

        @Override
        protected void onPostExecute(Void result) {
            // The dialog is dismissed before the isAdded check, so it closes even when the
            // fragment has already left.
            if (progDailog2 != null && progDailog2.isShowing()) {
                progDailog2.dismiss();
            }
            // The toasts and the back-stack pop both need the activity, so nothing more happens
            // once the fragment is detached.
            if (!isAdded()) return;
            // "OK" shows the success toast and returns to the previous screen, "TimeError" shows
            // the time-error toast, and any other reply, empty or null, shows the connection
            // toast.
            if (!TextUtils.isEmpty(AddNewQuizResult)) {
                if (AddNewQuizResult.equals("OK")){
                    MessageBox("آزمون آنلاین با موفقیت ثبت شد");
                    if(getActivity().getSupportFragmentManager().getBackStackEntryCount()> 0){
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
                else if(AddNewQuizResult.equals("TimeError")){
                    MessageBox("زمان شروع و اتمام آزمون اشتباه است");
                }else{
                    MessageBox("ارتباط شما با اینترنت قطع شده است");
                }
            }else{
                MessageBox("ارتباط شما با اینترنت قطع شده است");
            }
        }

        @Override
        protected void onPreExecute() {
            // Shown only while the fragment is not being removed; the isShowing check in
            // onPostExecute makes a skipped show harmless.
            if (!isRemoving()) {
                progDailog2.show();
            }
        }

    }// END AsyncTask

    /**
     * Fetches the teacher's questions, then on the UI thread replaces the rows in questionsList
     * with one checkable row per question and toggles the empty-state text.
     */
    class QuestionsList extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // Cleared first so that a failed call leaves null and leads to the connection toast.
            questionListResult = null;
            String NAMESPACE = "http://quizhost.example/";
            String METHOD_NAME = "SelectTeacherQuestions";
            String URL = "https://quizhost.example/webservice/quizws.asmx";
            String SOAP_ACTION = "http://quizhost.example/SelectTeacherQuestions";

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            // Property which holds input parameters
            PropertyInfo TeacherIDParam = new PropertyInfo();
            TeacherIDParam.setName("TeacherID");
            TeacherIDParam.setValue(prefs.getString("idTeacher", null));
            request.addProperty(TeacherIDParam);

            PropertyInfo UserRoleParam = new PropertyInfo();
            UserRoleParam.setName("RoleID");
            UserRoleParam.setValue("7");
            request.addProperty(UserRoleParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_TOKEN_PLACEHOLDER");
            request.addProperty(SecurityParam);

            // Create envelope
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            // Set output SOAP object
            envelope.setOutputSoapObject(request);
            // Create HTTP call object
            HttpTransportSE se = new HttpTransportSE(URL);

            try {
                // Invoke web service
                se.call(SOAP_ACTION, envelope);
                // Get the response
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                questionListResult = response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }// end of do bg

        @Override
        protected void onPostExecute(Void result) {
            // Dismissed before the isAdded check, so the spinner never outlives the task.
            if (progDailog != null && progDailog.isShowing()) {
                progDailog.dismiss();
            }
            if (!isAdded()) return;
            if (!TextUtils.isEmpty(questionListResult)) {
                try {
                    // Old rows are removed before parsing, so a retry never duplicates them; if
                    // the reply then fails to parse, the list stays empty and noResult keeps its
                    // previous state.
                    questionsList.removeAllViews();
                    JSONArray jArray = new JSONArray(questionListResult);
                    // An empty array shows noResult; a non-empty one hides it only after every row
                    // is added.
                    if (jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            final JSONObject json_data = jArray.getJSONObject(i);
                            // With a null parent, the row's root layout parameters are not applied
                            // when it is inflated.
                            View child = getLayoutInflater().inflate(R.layout.custom_question_select, null);
                            final CheckBox itemCheck = child.findViewById(R.id.itemCheck);
                            final TextView QuestionID = child.findViewById(R.id.QuestionID);
                            TextView questionText = child.findViewById(R.id.questionText);
                            ImageView questionImage = child.findViewById(R.id.questionImage);

                            questionText.setTypeface(iransansfa, Typeface.BOLD);
                            // QuestionText arrives as Base64 of UTF-8 bytes; a missing field
                            // throws JSONException, which ends the loop and keeps only the rows
                            // already added.
                            questionText.setText(new String(android.util.Base64.decode(json_data.getString("QuestionText"),
                                    android.util.Base64.DEFAULT), Charset.forName("UTF-8")));
                            QuestionID.setText(json_data.getString("ID"));

                            // The image is decoded only when the icon is tapped; an empty
                            // QuestionImage hides the icon on that first tap, and any exception,
                            // such as a missing key or bad Base64, is swallowed so the tap does
                            // nothing.
                            questionImage.setOnClickListener(view -> {
                                try {
                                    if (!TextUtils.isEmpty(json_data.getString("QuestionImage"))) {
                                        final Dialog dialog = new Dialog(getActivity());
                                        dialog.setCanceledOnTouchOutside(false);
                                        dialog.setCancelable(false);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.custom_dialog_showimage);
                                        ImageButton btn = dialog.findViewById(R.id.closeBtn);
                                        btn.setOnClickListener(view1 -> {
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        });
                                        TextView text1 = dialog.findViewById(R.id.ImageTitle);
                                        text1.setTypeface(iransans);
                                        text1.setText("عکس سوال");
                                        TouchImageView imgView = dialog.findViewById(R.id.img_gallery);

                                        // Glide decodes the raw bytes from the decoded Base64 and
                                        // sets the bitmap into the zoomable view when ready.
                                        Glide.with(getActivity())
                                                .asBitmap()
                                                .load(android.util.Base64.decode(json_data.getString("QuestionImage"),
                                                        android.util.Base64.DEFAULT))
                                                .into(new SimpleTarget<Bitmap>() {
                                                    @Override
                                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                                        imgView.setImageBitmap(resource);
                                                    }
                                                });
                                        // The image dialog is shown only while the fragment is not
                                        // being removed.
                                        if (!isRemoving()) {
                                            dialog.show();
                                        }
                                    } else {
                                        questionImage.setVisibility(View.GONE);
                                    }
                                } catch (Exception ex) {
                                }
                            });

                            // Tapping anywhere on the row flips the checkbox, and handleClick
                            // later reads that checked state.
                            child.setOnClickListener(view -> {
                                if (itemCheck.isChecked()) {
                                    itemCheck.setChecked(false);
                                } else {
                                    itemCheck.setChecked(true);
                                }
                            });
                            questionsList.addView(child);
                        }
                        noResult.setVisibility(View.GONE);
                    } else {
                        noResult.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null or empty reply leaves the current rows untouched and shows only the
                // connection toast.
                MessageBox("ارتباط شما با اینترنت قطع شده است");
            }
        }

        @Override
        protected void onPreExecute() {
            // Shown only while the fragment is not being removed, matching the guarded dismiss in
            // onPostExecute.
            if (!isRemoving()) {
                progDailog.show();
            }
        }

    }// END AsyncTask
}
