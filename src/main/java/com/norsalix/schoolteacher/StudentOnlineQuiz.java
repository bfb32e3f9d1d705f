/*
 * Lists each student of a held online quiz with how many questions they answered correctly, for
 * the quiz whose ExamID the caller passes. Before loading, it checks that the service host's name
 * resolves within five seconds. If it does, the StudentList task calls the service; otherwise a
 * non-cancelable dialog offers a retry that repeats the check. The layout's background and top
 * border are sized from the screen width, and a flower image rotates endlessly. The task stores
 * the reply in studentListResult and builds one row per student on the main thread.
 */
package com.norsalix.schoolteacher;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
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

import java.net.InetAddress;
import java.net.UnknownHostException;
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

/** The students of the class of a held online quiz, each with the number of questions answered correctly. */
public class StudentOnlineQuiz extends Fragment
{
    Typeface iransans,iransansfa;
    private TextView noResult;
    private ProgressDialog progDailog;
    /**
     * ExamID comes from the arguments and is sent as QuizID; studentListResult carries the reply
     * from doInBackground to onPostExecute and is null on failure.
     */
    private String ExamID,studentListResult;
    private LinearLayout studentList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_online_quiz, container, false);

        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");

        ExamID = getArguments().getString("ExamID");

        //Initialize ProgressDialog
        progDailog = new ProgressDialog(getActivity(),R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);
        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/byekan.ttf");
        SpannableString ProgressTxt = new SpannableString("در حال بارگذاری اطلاعات...");
        ProgressTxt.setSpan (new CustomTypefaceSpan("", byekan), 0,ProgressTxt.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);

        studentList = view.findViewById(R.id.studentList);

        // Initialize device size
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width in pixels of the default display; both image heights below are derived from it.
        final int width = dm.widthPixels;

        final LinearLayout mainContent = view.findViewById(R.id.mainContent);

        // Initialize and set dynamic size to main content of the fragment
        final int backgroundHeight = (int) Math.round(width / (0.5833333));
        Glide.with(this)
                .asBitmap()
                .load(R.mipmap.background)
                .apply(new RequestOptions().override(width,backgroundHeight))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        BitmapDrawable background = new BitmapDrawable(getResources(), resource);
                        mainContent.setBackground(background);
                    }
                });

        // Initialize and set dynamic size to topBorder of the fragment
        final ImageView topBorder = view.findViewById(R.id.top_border);
        // Same idea for the border: 1080 / 13.85167 is about 77.97, rounded to 78 pixels.
        final int topBorderHeight = (int) Math.round(width / (13.85167));
        Glide.with(this)
                .load(R.drawable.containertop)
                .apply(new RequestOptions().override(width,topBorderHeight))
                .into(topBorder);

        //Initialize and set animation for flower of the fragment
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        ImageView flower = view.findViewById(R.id.flower);
        flower.startAnimation(rotate);

        //Initialize TextViews with Custom Font
        noResult = view.findViewById(R.id.noResult);
        noResult.setTypeface(iransans);
        TextView studentMsgTitle = view.findViewById(R.id.studentMsgTitle);
        studentMsgTitle.setTypeface(iransans);
        TextView txtTitle = view.findViewById(R.id.titleTxt);
        txtTitle.setTypeface(iransans);

        // Return to previous fragment
        ImageButton imgBtn = view.findViewById(R.id.btnReturn);
        imgBtn.setOnClickListener(backView -> {
            int count = getActivity().getSupportFragmentManager().getBackStackEntryCount();
            if (count > 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // The check waits here for up to five seconds while the host name is looked up, before the
        // view is returned.
        if (internetConnectionAvailable(5)){
            // Network is OK
            new StudentList().execute();
        }else{
            // No Network Access
            final Dialog dialog = new Dialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            // Remove default Dialog title bar
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);

            TextView text1 = dialog.findViewById(R.id.txt_content);
            TextView text2 = dialog.findViewById(R.id.txt_title);

            text1.setTypeface(iransans);
            text2.setTypeface(iransans);

            Button retryBtn = dialog.findViewById(R.id.btn_refresh);
            retryBtn.setTypeface(iransans);
            // The dialog stays open until a check succeeds; on success the list loads and the
            // dialog closes, while a failed retry does nothing visible.
            retryBtn.setOnClickListener(v ->{
                if (internetConnectionAvailable(5)){
                    // Network is OK
                    new StudentList().execute();
                    dialog.dismiss();
                }
            });
            // Not shown when the fragment is already being removed.
            if (!isRemoving())
                dialog.show();
        }
        return view;
    }

    /**
     * Returns true only when the host name resolves to an address within timeOut seconds. The
     * lookup runs on a single-thread executor so the wait can be bounded. A lookup failure yields
     * null, and a timeout, interrupt or execution error is caught and leaves inetAddress null.
     * Only name resolution is tested, not whether the service answers.
     */
    public boolean internetConnectionAvailable( int timeOut) {
        InetAddress inetAddress = null;
        try {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<InetAddress> future = executor.submit(() -> {
                try {
                    return InetAddress.getByName("school-app.example");
                } catch (UnknownHostException e) {
                    return null;
                }
            });
            // Shutdown stops new work but lets the running lookup finish, so the thread ends on
            // its own even after a timeout.
            executor.shutdown();
            inetAddress = future.get(timeOut, TimeUnit.SECONDS);
            // Reached only after get returned, so the future is already done here.
            future.cancel(true);
        } catch (InterruptedException | ExecutionException | TimeoutException ignored) {
        }
        return inetAddress!=null;
    }

    private class StudentList extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            // Cleared first so a failed call after an earlier success shows the error toast
            // instead of the old list.
            studentListResult = null;
            // Sends QuizID, RoleID and Security, in that order, to SelectStudentOnlineTest; the
            // SOAP action is the namespace followed by the method name.
            SoapObject request = new SoapObject("http://school-app.example/", "SelectStudentOnlineTest");

            PropertyInfo QuizID = new PropertyInfo();
            QuizID.setName("QuizID");
            QuizID.setValue(ExamID);
            request.addProperty(QuizID);

            PropertyInfo RoleID = new PropertyInfo();
            RoleID.setName("RoleID");
            RoleID.setValue("7");
            request.addProperty(RoleID);

            PropertyInfo ServicesSecurity = new PropertyInfo();
            ServicesSecurity.setName("Security");
            ServicesSecurity.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(ServicesSecurity);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE se = new HttpTransportSE("https://school-app.example/webservice/service.asmx");
            try {
                se.call("http://school-app.example/SelectStudentOnlineTest", envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                studentListResult = response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismissed before the isAdded check so the dialog closes even when the fragment has
            // left; dismissing a dialog that isn't showing does nothing.
            progDailog.dismiss();
            if (!isAdded()) return;
            if(!TextUtils.isEmpty(studentListResult)){ // network is fine
                try {
                    // Rows are cleared before parsing, so a reply that isn't a JSON array leaves
                    // the list empty, and noResult keeps its previous state.
                    studentList.removeAllViews();
                    JSONArray studentArray = new JSONArray(studentListResult);
                    if (studentArray.length() > 0){
                        for (int i = 0; i < studentArray.length(); i++) {
                            JSONObject studentJson = studentArray.getJSONObject(i);
                            View child = getLayoutInflater().inflate(R.layout.custom_quiz_result_item, null);
                            TextView studentName = child.findViewById(R.id.studentName);
                            TextView quizResult = child.findViewById(R.id.quizResult);
                            studentName.setTypeface(iransansfa, Typeface.BOLD);
                            quizResult.setTypeface(iransansfa);
                            studentName.setText(studentJson.getString("NameFamily"));
                            // A student with no answers gets the not-taken text instead of a
                            // score. Otherwise the row shows the prefix, Correct, the joining word
                            // and Questions; for example, Correct 7 and Questions 10 show 7 then
                            // 10.
                            if (studentJson.getInt("Answers") == 0){
                                quizResult.setText("در آزمون شرکت نکرده است");
                            }else{
                                quizResult.setText("پاسخ صحیح: " + studentJson.getString("Correct") + " از " + studentJson.getString("Questions"));
                            }
                            studentList.addView(child);
                        }
                        // noResult shows only for an empty array; a parse error leaves it as it
                        // was.
                        noResult.setVisibility(View.GONE);
                    }else{
                        noResult.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{ // network is broken
                // Also used when the service answered with an empty string.
                MessageBox("ارتباط شما با اینترنت قطع شده است");
            }
        }

        @Override
        protected void onPreExecute() {
            if (!isRemoving())
                progDailog.show();
        }
    }

    // **  Alert ** //
    private void MessageBox(String message)
    {
        // Shows the message in the app font through the custom toast layout, for the long
        // duration, 100 pixels above the bottom.
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast,
                getActivity().findViewById(R.id.custom_toast_layout_id));
        TextView text = layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText(message);
        Toast toast = new Toast(getActivity().getBaseContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
