/*
 * Screen where a teacher enters an eleven-digit mobile number and asks a SOAP web service to send
 * the app's login password to it. onCreate builds the full-screen layout, fonts, progress dialog
 * and listeners. The recovery button checks the number, then checks whether the service host
 * resolves through internetConnectionAvailable, and only then starts AsyncCallWS. AsyncCallWS
 * shows the progress dialog, calls the service off the main thread and stores the reply in the
 * shared recoveryResult field, then on the main thread turns that reply into a toast through
 * MessageBox.
 */
package com.norsalix.schoolteacher;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;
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

public class Recovery extends AppCompatActivity {

    EditText Mobile;
    Button btnReturn;
    Button btnRecovery;
    TextView lblTitle;
    Typeface iransans;
    Typeface iransansfa;
    /**
     * Reply text from the last service call, written by the background thread and read in
     * onPostExecute; null means there was no usable reply.
     */
    String recoveryResult;

    CollapsingToolbarLayout collapsingToolbarLayout;

    /**
     * Created once in onCreate, shown in onPreExecute and dismissed in onPostExecute of each
     * request.
     */
    private ProgressDialog progDailog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recovery);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Hides the status bar so the screen takes the whole display.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        iransans = Typeface.createFromAsset(getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getAssets(), "fonts/iransansfa.ttf");

        progDailog = new ProgressDialog(this,R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);
        Typeface byekan = Typeface.createFromAsset(getAssets(), "fonts/byekan.ttf");
        SpannableString ProgressTxt = new SpannableString("در حال بررسی اطلاعات...");
        // The span covers the whole message from index 0 to its length, so every character is
        // drawn in the byekan face.
        ProgressTxt.setSpan (new CustomTypefaceSpan("", byekan), 0 , ProgressTxt.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable by back press or outside touch, so the dialog stays up until
        // onPostExecute dismisses it.
        progDailog.setCancelable(false);

        lblTitle = findViewById(R.id.lbl_title);
        Mobile = findViewById(R.id.text_mobile);
        btnReturn = findViewById(R.id.btnReturn);
        btnRecovery = findViewById(R.id.btnRecovery);

        Mobile.setTypeface(iransansfa);
        lblTitle.setTypeface(iransans);
        lblTitle.setTypeface(iransans);
        btnReturn.setTypeface(iransans);
        btnRecovery.setTypeface(iransans);

        final LinearLayout mainContent =  findViewById(R.id.mainContent);
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int width = dm.widthPixels;
        // Background image is scaled to the screen width, keeping its aspect ratio
        final int height = (int) Math.round(width / 0.5833333);
        // For a 1080-pixel-wide screen the height is round(1080 / 0.5833333) = 1851, so Glide
        // decodes the bitmap at 1080 by 1851 and the callback sets it as the background of
        // mainContent.
        Glide.with(Recovery.this)
                .asBitmap()
                .load(R.mipmap.background)
                .apply(new RequestOptions().override(width,height))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        BitmapDrawable background = new BitmapDrawable(Recovery.this.getResources(), resource);
                        mainContent.setBackground(background);
                    }
                });

        collapsingToolbarLayout = findViewById(R.id.toolbar_layout);
        collapsingToolbarLayout.setCollapsedTitleTypeface(iransans);
        // A single space keeps the expanded toolbar free of any title text; the real title appears
        // only when the bar is fully collapsed.
        collapsingToolbarLayout.setTitle(" ");
        AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            // -1 marks the scroll range as not yet read; it is filled from the AppBarLayout on the
            // first offset callback and then kept.
            int scrollRange = -1;
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset is zero or negative, so the sum is zero only when fully
                // collapsed, for example a range of 300 with an offset of -300; isShow makes the
                // title reset happen once, on the first callback after leaving that state.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbarLayout.setTitle("بازیابی رمز ورود به برنامه");
                    isShow = true;
                } else if(isShow) {
                    collapsingToolbarLayout.setTitle(" ");
                    isShow = false;
                }
            }
        });

        Mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged (CharSequence s,int start, int count, int after){
            }

            @Override
            public void onTextChanged(CharSequence s,int start, int before,int count) {
                // Runs only when the text reaches exactly 11 characters; the keyboard is toggled
                // and a warning toast appears if the number does not start with 09.
                if (s.length() == 11) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    if (!Mobile.getText().toString().substring(0, 2).equals("09")) {
                        MessageBox("لطفاً شماره موبایل را صحیح و کامل وارد کنید", Toast.LENGTH_LONG);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btnRecovery.setOnClickListener(view -> {
            // Checks run in order: length 11, prefix 09, then host resolution; each failure shows
            // its own toast and sends no request.
            if (Mobile.getText().length() == 11) {
                if (Mobile.getText().toString().startsWith("09")) {
                    // internetConnectionAvailable waits on the calling thread, here the main
                    // thread, for up to 5 seconds before the request starts.
                    if (internetConnectionAvailable(5)) {
                        new AsyncCallWS(Mobile.getText().toString()).execute();
                    } else {
                        MessageBox("ارتباط شما با اینترنت برقرار نیست", Toast.LENGTH_SHORT);
                    }
                } else {
                    MessageBox("لطفاً موبایل را کامل و صحیح وارد کنید", Toast.LENGTH_SHORT);
                }
            } else {
                MessageBox("لطفاً ابتدا اطلاعات را تکمیل کنید", Toast.LENGTH_SHORT);
            }
        });

        btnReturn.setOnClickListener(view -> {
            finish();
        });
    }

    // Treats the connection as available if the service host resolves within timeOut seconds
    public boolean internetConnectionAvailable(int timeOut) {
        InetAddress inetAddress = null;
        try {
            // The lookup runs on its own single-thread executor so that future.get can put a time
            // limit on it; shutdown lets that thread end once the task finishes.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<InetAddress> future = executor.submit(new Callable<InetAddress>() {

                @Override
                public InetAddress call() {
                    try {
                        return InetAddress.getByName("teacher-app.example");
                    } catch (UnknownHostException e) {
                        return null;
                    }
                }
            });
            executor.shutdown();
            // A timeout, interruption or task failure is caught below and leaves inetAddress null,
            // so the method returns false.
            inetAddress = future.get(timeOut, TimeUnit.SECONDS);
            future.cancel(true);
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        } catch (TimeoutException e) {
        }
        // An unresolved host makes the callable return null, which also gives false.
        return inetAddress!=null && !TextUtils.isEmpty(inetAddress.toString());
    }

    /**
     * Inflates the custom toast layout, applies the iransans face to its text and shows it near
     * the bottom, raised 100 pixels.
     */
    private void MessageBox(String msg, int duration){
        android.view.LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, findViewById(R.id.custom_toast_layout_id));
        TextView text = layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText(msg);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Carries the mobile number through its constructor rather than through execute parameters.
     */
    private class AsyncCallWS extends AsyncTask<String, Void, Void> {
        String mobile;

        AsyncCallWS(String mobile) {
            this.mobile = mobile;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Cleared first so that a reply from an earlier request cannot be taken as the result
            // of this one.
            recoveryResult = null;
            final String NAMESPACE = "http://teacher-app.example/";
            final String METHOD_NAME = "PasswordRecoveryTeacher";
            final String SOAP_ACTION = "http://teacher-app.example/" + METHOD_NAME;

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            SharedPreferences prefs = getSharedPreferences("teacherApplication", Context.MODE_PRIVATE);
            PropertyInfo MobileParam = new PropertyInfo();
            MobileParam.setName("Mobile");
            MobileParam.setValue(mobile);
            request.addProperty(MobileParam);
            PropertyInfo KindergartenIDParam = new PropertyInfo();
            KindergartenIDParam.setName("KindergartenID");
            // If no kindergarten id is stored under idKindergarten, the parameter value is null.
            KindergartenIDParam.setValue(prefs.getString("idKindergarten", null));
            request.addProperty(KindergartenIDParam);
            PropertyInfo RoleIDParam = new PropertyInfo();
            RoleIDParam.setName("RoleID");
            RoleIDParam.setValue("7");
            request.addProperty(RoleIDParam);
            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_TOKEN_PLACEHOLDER");
            request.addProperty(SecurityParam);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Makes ksoap2 serialize the request in the form .NET ASMX services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE se = new HttpTransportSE("https://teacher-app.example/webservice/service.asmx");
            try {
                // Any exception, such as a network failure or a reply that is not a SoapPrimitive,
                // is caught and leaves recoveryResult null, which onPostExecute reports like a
                // lost connection.
                se.call(SOAP_ACTION, envelope);
                SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
                recoveryResult = response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismisses only if the dialog is still showing, since onPreExecute may have skipped
            // showing it.
            if (progDailog != null && progDailog.isShowing()) {
                progDailog.dismiss();
            }
            // Null or empty and "Error" both give the connection message; "NotFound" gives the
            // invalid-number message; any other reply counts as success, clears the field and
            // reports that the password was sent.
            if (!TextUtils.isEmpty(recoveryResult)) {
                if (!recoveryResult.equals("Error")) {
                    if (recoveryResult.equals("NotFound")) {
                        MessageBox("شماره موبایل وارد شده معتبر نیست", Toast.LENGTH_LONG);
                    } else {
                        Mobile.setText("");
                        MessageBox("رمز ورود به شماره موبایل شما ارسال شد", Toast.LENGTH_LONG);
                    }
                } else {
                    MessageBox("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_LONG);
                }
            } else {
                MessageBox("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_LONG);
            }
        }

        @Override
        protected void onPreExecute() {
            // Skips showing the dialog when the activity is already finishing, so it is not
            // attached to a window that is going away.
            if (!isFinishing()) {
                progDailog.show();
            }
        }
    }
}
