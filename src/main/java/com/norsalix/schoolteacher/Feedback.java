/*
 * Shows a screen where the user types feedback and sends it to a SOAP web service. The send button
 * rejects empty text, then checks reachability by resolving the service host name with a timeout.
 * If the name does not resolve, a retry dialog appears instead of the send. SendFeedbackMessage
 * shows a spinner, posts the text with an ID from shared preferences, and writes the reply into
 * the shared feedbackResult field. Its completion callback reads that field to pick a toast and to
 * clear the input. Fonts are loaded once in onCreateView and reused by the dialogs and toasts.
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

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Feedback extends Fragment {

    private EditText feedbackTxt;
    /**
     * Written on the background thread by doInBackground and read in onPostExecute; null or empty
     * there counts as a failed send.
     */
    private String feedbackResult;
    private ProgressDialog progDailog;
    Typeface iransans, iransansfa;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");
        //Create progressbar dialog
        progDailog =new ProgressDialog(getActivity(),R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);

        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");
        SpannableString ProgressTxt=new SpannableString("در حال ارسال نظر...");
        // The span covers index 0 to the full length, so the whole message uses this font.
        ProgressTxt.setSpan (new CustomTypefaceSpan("", byekan),0,ProgressTxt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Neither the back key nor an outside touch closes the spinner; only onPostExecute
        // dismisses it, so every send must reach that callback.
        progDailog.setCancelable(false);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        //Change background of entire linear layout
        final LinearLayout mainContent = view.findViewById(R.id.mainContent);
        // For example, a width of 1080 gives 1080 / 0.5833333 ≈ 1851.43, rounded to 1851 px as the
        // height requested from Glide.
        final int height = (int) Math.round(width / 0.5833333);

        // Glide delivers the bitmap later through onResourceReady, so the background appears after
        // this view has already been returned.
        Glide.with(this).asBitmap().load(R.mipmap.background).apply(new RequestOptions().override(width, height)).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                BitmapDrawable background = new BitmapDrawable(getResources(), resource);
                mainContent.setBackground(background);
            }
        });

        ImageView topBorder = view.findViewById(R.id.top_border);
        // With a width of 1080, 1080 / 13.85167 ≈ 77.97, which rounds to a 78 px border height.
        final int topBorderHeight = (int)Math.round(width/13.85167);
        Glide.with(this).load(R.drawable.containertop).apply(new RequestOptions().override(width, topBorderHeight)).into(topBorder);

        // The pivot at half the width and half the height turns the image about its centre. It
        // sweeps 0 to 180 degrees in 3000 ms at constant speed, restarting from 0 on every repeat.
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());

        ImageView flower = view.findViewById(R.id.flower);
        flower.startAnimation(rotate);

        feedbackTxt=view.findViewById(R.id.feedbackText);
        feedbackTxt.setTypeface(iransansfa);
        TextView feedbackTitle = view.findViewById(R.id.feedbackTitle);
        feedbackTitle.setTypeface(iransans);
        TextView feedbackContent = view.findViewById(R.id.feedbackContent);
        feedbackContent.setTypeface(iransans);
        Button SendMessage=view.findViewById(R.id.SendMessage);
        SendMessage.setTypeface(iransans);
        SendMessage.setOnClickListener((View v) -> {
            // Only completely empty text is rejected; text made only of spaces is still sent.
            if (TextUtils.isEmpty(feedbackTxt.getText().toString()))
                MessageBox("لطفاً ابتدا نظر خود را وارد کنید");
            else
            {
                // The check runs on the UI thread and can block it for up to five seconds while
                // the host name resolves.
                if (internetConnectionAvailable(5)) {

                    new SendFeedbackMessage(feedbackTxt.getText().toString()).execute();
                }
                else
                {
                    // The user cannot cancel this dialog or close it by touching outside it. It
                    // closes only when a retry finds the host reachable and starts the send.
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    dialog.setContentView(R.layout.custom_dialog);
                    final TextView text1 = dialog.findViewById(R.id.txt_content);
                    final TextView text2 = dialog.findViewById(R.id.txt_title);
                    text1.setTypeface(iransans);
                    text2.setTypeface(iransans);

                    Button retryBtn = dialog.findViewById(R.id.btn_refresh);
                    retryBtn.setTypeface(iransans);
                    retryBtn.setOnClickListener((View v2) -> {
                        if (internetConnectionAvailable(5)) {
                            // Sends whatever the input holds at the moment of the retry.
                            new SendFeedbackMessage(feedbackTxt.getText().toString()).execute();
                            if (dialog.isShowing()) {
                                dialog.dismiss();

                            }
                        }
                    });
                    // Skips showing the dialog while the fragment is being removed.
                    if (!isRemoving())
                        dialog.show();
                }
            }
        });

        TextView txtTitle = view.findViewById(R.id.titleTxt);
        txtTitle.setTypeface(iransans);
        ImageButton imgBtn=view.findViewById(R.id.btnReturn);
        imgBtn.setOnClickListener((View v) -> {
            // Pops only when the back stack has entries; with an empty stack the button does
            // nothing.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount()>0)
            {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });


        return view;
    }
    /******************************check internet connection********************************/
    public boolean internetConnectionAvailable(int timeOut) {
        // Returns true only when the host name resolves within timeOut seconds. A timeout, an
        // interrupt, an execution failure or UnknownHostException each leave inetAddress null and
        // give false. The lookup runs on its own thread so that future.get can bound the wait.
        boolean isOnline=true;
        InetAddress inetAddress = null;
        ExecutorService executor = Executors.newSingleThreadExecutor();
        final Future<InetAddress> future = executor.submit(() -> {
            try {
                return InetAddress.getByName("school-service.example");
            } catch (UnknownHostException e) {
                return null;
            }
        });

        try {
            // shutdown lets the already submitted lookup run to the end but accepts no new tasks,
            // so the worker thread exits afterwards.
            executor.shutdown();
            inetAddress = future.get(timeOut, TimeUnit.SECONDS);
            // After a successful get this has no effect; it is skipped when get throws.
            future.cancel(true);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
        }
        if (inetAddress == null || inetAddress.equals(""))
            isOnline=false;
        return isOnline;
    }



        /********************************Show custom Toast message**********************************/
    private void MessageBox(String message)
    {
        LayoutInflater inflater=getLayoutInflater();
        View layout=inflater.inflate(R.layout.custom_toast,getActivity().findViewById(R.id.custom_toast_layout_id));

        TextView text=layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText(message);

        Toast toast=new Toast(getActivity().getBaseContext());
        // Places the toast at the bottom of the screen, raised 100 px, and keeps it up for the
        // long duration.
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

        private class SendFeedbackMessage extends AsyncTask<String, Void, Void> {

        String description;
        /**
         * Set when the task object is built on the UI thread, so getActivity() must be non-null at
         * that point.
         */
        SharedPreferences prefs = getActivity().getSharedPreferences("teacherApplication", Context.MODE_PRIVATE);

            SendFeedbackMessage(String text){

                description=text;
            }

            @Override
            protected Void doInBackground(String... params) {

                final String NAMESPACE = "http://school-service.example/";
                final String METHOD_NAME = "AddFeedback_Suggestions";

                final String URL = "https://school-service.example/webservice/service.asmx";
                final String SOAP_ACTION = "http://school-service.example/AddFeedback_Suggestions";

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);



                PropertyInfo DescriptionParam= new PropertyInfo();
                DescriptionParam.setName("Description");
                DescriptionParam.setValue(description);
                request.addProperty(DescriptionParam);


                PropertyInfo StudentIDParam=new PropertyInfo();
                StudentIDParam.setName("StudentID");
                // Sends the stored idTeacher value as StudentID, or null when the key has never
                // been saved.
                StudentIDParam.setValue(prefs.getString("idTeacher", null));
                request.addProperty(StudentIDParam);


                PropertyInfo UserRoleParam=new PropertyInfo();
                UserRoleParam.setName("UserRoleID");
                UserRoleParam.setValue("7");
                request.addProperty(UserRoleParam);

                PropertyInfo SecurityParam=new PropertyInfo();
                SecurityParam.setName("Security");
                SecurityParam.setValue("<SECURITY_TOKEN>");
                request.addProperty(SecurityParam);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // Makes ksoap2 format the request the way .NET web services expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE se = new HttpTransportSE(URL);

                try {
                    se.call(SOAP_ACTION, envelope);
                    // The cast expects a primitive reply. Another reply type, a SOAP fault or a
                    // transport error is caught below and leaves feedbackResult null.
                    SoapPrimitive response = (SoapPrimitive)envelope.getResponse();

                    feedbackResult = response.toString();

                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                // Dismissed before the isAdded check, so the spinner closes even when the fragment
                // is no longer attached.
                if (progDailog != null && progDailog.isShowing()) {
                    progDailog.dismiss();

                }
                // MessageBox and feedbackTxt need an attached fragment, so nothing more runs once
                // it is detached.
                if (!isAdded()) return;
                // A null or empty reply shows the connection message. A non-empty reply other than
                // OK shows nothing and keeps the typed text.
                if(!TextUtils.isEmpty(feedbackResult)) {
                    if(feedbackResult.equals("OK")) {
                        MessageBox("با تشکر. پیام شما با موفقیت ارسال شد");

                        feedbackTxt.setText("");
                    }
                } else {
                    MessageBox("ارتباط شما با اینترنت قطع شده است");
                }
            }

            @Override
            protected void onPreExecute() {
                // Clear the result of any earlier send
                feedbackResult = null;
                // Runs on the UI thread before doInBackground, so the spinner is visible for the
                // whole request unless the fragment is being removed.
                if (!isRemoving())
                    progDailog.show();
            }
        }

}
