/*
 * Drives the teacher sign-in screen. onCreate sets up fonts, two progress dialogs, a first-run
 * welcome dialog, the saved credentials and the permission requests. Login is checked with a DNS
 * lookup before AsyncCallWS posts a SOAP login request off the UI thread and leaves the raw reply
 * in the shared loginResult field. Its onPostExecute reads that reply and does one of three
 * things: shows an error toast, offers an update, or saves class and teacher IDs to the
 * "teacherApplication" preferences and opens MainActivity. UpdateApplication downloads an APK,
 * compares its signatures with the installed app through isSignedAsThisApp, and only then hands it
 * to the package installer.
 */
package com.norsalix.schoolteacher;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.io.FileUtils;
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
 * Activity that owns the views, the two progress dialogs and the preferences object that both
 * inner AsyncTasks read and write. The tasks reach these through the enclosing instance, so they
 * must only be started while this activity is alive.
 */
public class Login extends AppCompatActivity {

    EditText NationalCode, Password;
    Button btnLogin,btnRecovery;
    Typeface iransans,iransansfa;
    TextView lblTitle;
    /**
     * progDailog covers the login request and progDailog2 covers the update download. Each is
     * shown in its task's onPreExecute and dismissed in its onPostExecute.
     */
    private ProgressDialog progDailog,progDailog2;
    SharedPreferences prefs;
    /**
     * Written by AsyncCallWS on its background thread and read in its onPostExecute on the UI
     * thread. It is reset to null at the start of each request, so a failed call leaves null
     * behind.
     */
    String loginResult;
    CollapsingToolbarLayout collapsingToolbarLayout;

    /**
     * Builds the whole screen. It also fires the asynchronous token fetch, shows the welcome
     * dialog on first run, and asks for storage permissions when they are missing. Listeners are
     * attached here, so login can only start after this method has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Hides the status bar so the background image set further down fills the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //get fonts
        iransans = Typeface.createFromAsset(getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getAssets(), "fonts/iransansfa.ttf");

        //init sharedPreferences
        prefs = getSharedPreferences("teacherApplication", Context.MODE_PRIVATE);

        //calling progressdialog
        progDailog = new ProgressDialog(this,R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);

        //set message for progressBar
        Typeface byekan = Typeface.createFromAsset(getAssets(), "fonts/byekan.ttf");
        // The message is a SpannableString carrying a CustomTypefaceSpan across its whole length,
        // so the dialog text uses the bundled font rather than the system one.
        SpannableString ProgressTxt = new SpannableString("در حال بررسی اطلاعات...");
        ProgressTxt.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);

        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);

        //calling progressdialog
        progDailog2 = new ProgressDialog(this,R.style.ProgressDialogStyle);
        progDailog2.setCanceledOnTouchOutside(false);

        SpannableString ProgressTxt2 = new SpannableString("در حال دریافت نسخه جدید...");
        ProgressTxt2.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog2.setMessage(ProgressTxt2);

        progDailog2.setIndeterminate(false);
        progDailog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog2.setCancelable(false);

        //getting firebase token
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(this,new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                            // The token arrives some time after onCreate. If the user logs in
                            // before this callback runs, AsyncCallWS finds no "UserToken" key and
                            // sends an empty token.
                            prefs.edit().putString("UserToken", instanceIdResult.getToken()).apply();
                    }
                });

        //show welcome message in first time using app
        if (prefs.getBoolean("Welcome", true)){
            // "Welcome" defaults to true, so the dialog appears only when the key has never been
            // written. The flag is cleared before the dialog is shown, so it will not appear again
            // even if the app is closed with the dialog open.
            prefs.edit().putBoolean("Welcome",false).apply();

            final Dialog dialog = new Dialog(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog_welcome);

            TextView text = dialog.findViewById(R.id.txt_content);
            TextView title_txt = dialog.findViewById(R.id.txt_title);

            text.setTypeface(iransans);
            title_txt.setTypeface(iransans);

            title_txt.setText("به سامانه آینده ساز خوش آمدید");
            text.setText("ضمن تشکر جهت پیوستن به خانواده بزرگ آینده‌ساز، لازم به ذکر است جهت ورود به سامانه می‌توانید با وارد کردن کد ملی و شماره موبایل خود به عنوان رمز عبور از امکانات سامانه بهره‌مند شوید.");

            ImageButton closeBtn = dialog.findViewById(R.id.btn_close);
            closeBtn.setOnClickListener(closeView -> {
                if (dialog.isShowing()){
                    dialog.dismiss();
                }
            });

            // Skips showing the dialog if the activity is already finishing, because a dialog
            // cannot be attached to a window that is going away.
            if (!this.isFinishing())
            {
                dialog.show();
            }
        }

        //init Views
        lblTitle = findViewById(R.id.lbl_title);
        NationalCode = findViewById(R.id.text_nationalCode);
        Password = findViewById(R.id.text_password);
        btnLogin = findViewById(R.id.btnLogin);
        btnRecovery = findViewById(R.id.btnRecovery);

        //set font for views
        NationalCode.setTypeface(iransansfa);
        Password.setTypeface(iransansfa);
        lblTitle.setTypeface(iransans);
        lblTitle.setTypeface(iransans);
        btnLogin.setTypeface(iransans);
        btnRecovery.setTypeface(iransans);

        //get last enter login details
        if (prefs.getString("userNationalCode",null) != null) {
            // Pre-fills the fields from the last successful login. AsyncCallWS stores these values
            // only after the server returns a parseable JSON reply.
            NationalCode.setText(prefs.getString("userNationalCode", null));
        }

        if (prefs.getString("userPassword",null) != null) {
            Password.setText(prefs.getString("userPassword", null));
        }
        //set background image
        final LinearLayout mainContent = findViewById(R.id.mainContent);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // Height is derived from the screen width by a fixed ratio. For example, width 1080 gives
        // 1080 / 0.5833333 ≈ 1851.43, which rounds to 1851. Glide then decodes the image at that
        // size instead of at full resolution.
        int height = (int) Math.round(width / 0.5833333);
        // Glide decodes the bitmap off the main thread and calls onResourceReady on the main
        // thread. That is why the background of mainContent can be set directly inside the
        // callback.
        Glide.with(this)
                .asBitmap()
                .load(R.mipmap.background)
                .apply(new RequestOptions().override(width,height))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        BitmapDrawable background = new BitmapDrawable(getResources(),resource);
                        mainContent.setBackground(background);
                    }
                });

        //set toolbar collapsing layout
        collapsingToolbarLayout = findViewById(R.id.toolbar_layout);
        collapsingToolbarLayout.setCollapsedTitleTypeface(iransans);
        // The title is a single space, not an empty string, so the expanded toolbar shows no title
        // until the collapse listener replaces it.
        collapsingToolbarLayout.setTitle(" ");

        final AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            // scrollRange starts at -1 as a marker for "not yet measured". It is read once, on the
            // first offset callback, when the layout has a real size.
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 (fully expanded) down to -scrollRange (fully
                // collapsed). With scrollRange 300, the title appears at offset -300. isShow
                // ensures the blank title is set only once, the first time the bar starts
                // expanding again.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbarLayout.setTitle("ورود به برنامه مربی آینده ساز");
                    isShow = true;
                } else if (isShow) {
                    collapsingToolbarLayout.setTitle(" ");
                    isShow = false;
                }
            }
        });

        //check if user enter text 10 char move to password field
        NationalCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Moves the cursor to the password field as soon as the national code reaches
                // exactly 10 characters.
                if (s.length() == 10){
                    Password.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnLogin.setOnClickListener(view -> {

            // The national code must have exactly 10 characters and the password at least 6
            // (length > 5). Anything else shows a short toast and sends no request.
            if (NationalCode.getText().length() == 10 && Password.getText().length() > 5){
                // internetConnectionAvailable blocks the calling thread, here the UI thread, for
                // up to 5 seconds while it waits for the DNS lookup.
                if (internetConnectionAvailable(5)){
                    new AsyncCallWS(NationalCode.getText().toString(),Password.getText().toString()).execute();
                }
                else {
                    // The no-connection dialog cannot be cancelled. It closes only when its
                    // refresh button finds a working connection and starts the login.
                    runOnUiThread(() -> {
                        final Dialog dialog = new Dialog(Login.this);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.custom_dialog);

                        TextView text = dialog.findViewById(R.id.txt_content);
                        TextView title_txt = dialog.findViewById(R.id.txt_title);
                        text.setTypeface(iransans);
                        title_txt.setTypeface(iransans);

                        final Button btn = dialog.findViewById(R.id.btn_refresh);
                        btn.setTypeface(iransans);
                        btn.setOnClickListener(v -> {
                            // Each tap repeats the 5-second check. While offline, nothing happens
                            // and the dialog stays open.
                            boolean internetStatus = internetConnectionAvailable(5);

                            if (internetStatus) {
                                new AsyncCallWS(NationalCode.getText().toString(),Password.getText().toString()).execute();
                                if (dialog.isShowing())dialog.dismiss();
                            }
                        });
                        // Here "this" is the activity, because a lambda does not introduce its own
                        // "this".
                        if (!this.isFinishing())
                        {
                            dialog.show();
                        }
                    });
                }
            }
            else{
                MessageBox("لطفاً ابتدا اطلاعات را تکمیل کنید", Toast.LENGTH_SHORT);
            }
        });

        // Opens Recovery with a fade animation and leaves this activity on the back stack.
        btnRecovery.setOnClickListener(v -> {
            Intent intent = new Intent(Login.this,Recovery.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
        });

        // Read and write storage are requested separately, with request codes 100 and 101.
        // onRequestPermissionsResult matches on those codes. When a rationale should be shown,
        // only a toast appears and no request is made this time.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                MessageBox("جهت ثبت عکس دسترسی به حافظه نیاز است", Toast.LENGTH_LONG);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
            }
        }
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                MessageBox("جهت ذخیره عکس دسترسی به حافظه نیاز است", Toast.LENGTH_LONG);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            }
        }
        //NationalCode field request focus
        NationalCode.requestFocus();
    }

    /**
     * Shows a toast for each result: a success message when the first result is granted, otherwise
     * the same message used as the rationale in onCreate. Any other request code is ignored.
     */
    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 100 :
                // grantResults can be empty when the request was interrupted, so the length is
                // checked before reading index 0.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    MessageBox("دسترسی با موفقیت اعمال شد", Toast.LENGTH_LONG);
                } else {
                    MessageBox("جهت ثبت عکس دسترسی به حافظه نیاز است", Toast.LENGTH_LONG);
                }
                break;
            case 101 :
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    MessageBox("دسترسی با موفقیت اعمال شد", Toast.LENGTH_LONG);
                } else {
                    MessageBox("جهت ذخیره عکس دسترسی به حافظه نیاز است", Toast.LENGTH_LONG);
                }
                break;
        }
    }

    /**
     * Treats a successful DNS lookup of the service host as "online". The lookup runs on a
     * separate thread so that it can be abandoned after timeOut seconds.
     */
    public boolean internetConnectionAvailable(int timeOut) {
        InetAddress inetAddress = null;
        try {
            // A fresh single-thread executor is used on every call. shutdown() right after submit
            // lets the worker thread end once the lookup returns, without waiting here.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<InetAddress> future = executor.submit(() -> {
                try {
                    return InetAddress.getByName("schoolservice.example");
                } catch (UnknownHostException e) {
                    return null;
                }
            });
            executor.shutdown();
            // Returns the address or null, or throws TimeoutException after timeOut seconds. Any
            // of the caught exceptions leaves inetAddress null, so the method returns false.
            inetAddress = future.get(timeOut, TimeUnit.SECONDS);
            // Interrupts a lookup that is still running. It has no effect if the future has
            // already finished.
            future.cancel(true);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
        }
        // True only when the host resolved. An UnknownHostException inside the task returns null
        // and therefore gives false.
        return inetAddress != null && !TextUtils.isEmpty(inetAddress.toString());
    }

    //msgbox -> 0 = Short / 1 = Long;
    private void MessageBox(String msg,int duration) {

        // Inflates a custom toast layout so the message can use the app font. The duration is
        // passed straight to Toast.setDuration, so callers pass Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast,
                findViewById(R.id.custom_toast_layout_id));

        // set a message
        TextView text = layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText(msg);

        // Toast...
        Toast toast = new Toast(getApplicationContext());
        // Places the toast at the bottom, raised 100 pixels above the bottom edge.
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Accepts the downloaded APK only if its package name equals this app's package name and its
     * signature set equals the installed signature set. A missing archive, empty signatures or any
     * exception gives false.
     */
    private boolean isSignedAsThisApp(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName)) return false;
            Signature[] archiveSigs = archive.signatures;
            Signature[] installedSigs = installed.signatures;
            // A missing or empty signature array on either side counts as a mismatch, so two
            // unsigned packages never compare equal.
            if (archiveSigs == null || archiveSigs.length == 0 || installedSigs == null || installedSigs.length == 0) return false;
            // The signatures are compared as sets, so order and duplicates do not matter. For
            // example, {A,B} against {B,A} gives true, while {A} against {A,B} gives false.
            return new HashSet<>(Arrays.asList(archiveSigs)).equals(new HashSet<>(Arrays.asList(installedSigs)));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Downloads the APK at downloadPath into the public Downloads folder, checks its signatures,
     * then starts the installer and ends the process. If the check fails, it deletes the file and
     * stays silent.
     */
    private class UpdateApplication extends AsyncTask<String, Void, Void>
    {
        String downloadPath;
        /**
         * Full path of the downloaded file. It is set before the download starts, so a failed
         * download still leaves a path for onPostExecute to delete.
         */
        String outputStr;
        /**
         * Stays false unless the download finished and isSignedAsThisApp accepted the file. Any
         * exception during the download therefore leads onPostExecute into the delete branch.
         */
        boolean signatureMatches;

        UpdateApplication(String dlPath){
            downloadPath = dlPath;
        }

        @Override
        protected Void doInBackground(String... params) {
            File outputFile;
            try {
                // The file name is the text after the last '/'. For example, ".../app.apk" gives
                // "app.apk". A URL with no '/' gives index -1 + 1 = 0, so the whole string is
                // used.
                String fileName = downloadPath.substring(downloadPath.lastIndexOf('/') + 1, downloadPath.length());
                File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                folder.mkdirs();
                outputFile = new File(folder, fileName);
                // Deletes any earlier copy so the download starts from an empty file.
                if(outputFile.exists()){
                    outputFile.delete();
                }
                outputStr = String.valueOf(outputFile);
                // Commons IO copies the URL to the file. The two numbers are the connect and read
                // timeouts, in milliseconds.
                FileUtils.copyURLToFile(new URL(downloadPath),new File(outputStr),999999999,999999999);
                signatureMatches = isSignedAsThisApp(outputStr);
            }catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread after the download. It always dismisses progDailog2 first, so the
         * spinner closes whether or not the installer is started.
         */
        protected void onPostExecute(Void result) {

            if (progDailog2 != null)
                if (progDailog2.isShowing()) {
                    progDailog2.dismiss();
                }

            // A rejected or failed download deletes the file and returns without any message to
            // the user.
            if (!signatureMatches) {
                if (outputStr != null) {
                    new File(outputStr).delete();
                }
                return;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                intent.setDataAndType(FileProvider.getUriForFile(Login.this, "com.norsalix.schoolteacher.provider", new File(outputStr)), "application/vnd.android.package-archive");
            } else{
                intent.setDataAndType(Uri.fromFile(new File(outputStr)), "application/vnd.android.package-archive");
            }
            // setFlags replaces any flags already on the intent. NEW_TASK starts the installer in
            // its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
            // Ends the whole process right after the installer is launched.
            System.exit(0);
        }

        /**
         * Shows the download spinner only if the activity is not finishing.
         */
        protected void onPreExecute() {
            if (!Login.this.isFinishing())
            {
                progDailog2.show();
            }
        }
    }

    /**
     * Sends the login SOAP call on a background thread and turns the reply into UI actions on the
     * main thread. The reply travels through the outer field loginResult, not through the
     * AsyncTask result type.
     */
    private class AsyncCallWS extends AsyncTask<String, Void, Void> {

        String nationalCode,password;
        /**
         * The credentials are copied at click time, so later edits to the fields do not change the
         * request in progress.
         */
        AsyncCallWS(String nationalCode, String password) {
            this.nationalCode = nationalCode;
            this.password = password;
        }
        @Override
        protected Void doInBackground(String... params) {
            // Clearing the shared result first means that any exception below leaves null, and
            // onPostExecute then shows the connection-lost toast.
            loginResult = null;

            String method_name = "LoginTeacher";
            String strNAMESPACE = "http://schoolservice.example/";
            String strURL = "https://schoolservice.example/webservice/service.asmx";
            String strSOAP_ACTION = "http://schoolservice.example/";

            // Builds the request with six named properties: CodeMelli, Password, Token, isKinder,
            // RoleID and Security. All values are sent as strings.
            SoapObject request = new SoapObject(strNAMESPACE, method_name);

            PropertyInfo CodeMelliParam = new PropertyInfo();
            CodeMelliParam.setName("CodeMelli");
            CodeMelliParam.setValue(nationalCode);
            request.addProperty(CodeMelliParam);

            PropertyInfo PasswordParam = new PropertyInfo();
            PasswordParam.setName("Password");
            PasswordParam.setValue(password);
            request.addProperty(PasswordParam);

            // Token falls back to "" when the Firebase callback in onCreate has not stored one
            // yet.
            PropertyInfo Token = new PropertyInfo();
            Token.setName("Token");
            if (prefs.contains("UserToken"))
                Token.setValue(prefs.getString("UserToken",null));
            else
                Token.setValue("");
            request.addProperty(Token);

            PropertyInfo isKinder = new PropertyInfo();
            isKinder.setName("isKinder");
            isKinder.setValue("0");
            request.addProperty(isKinder);

            PropertyInfo RoleID = new PropertyInfo();
            RoleID.setName("RoleID");
            RoleID.setValue("7");
            request.addProperty(RoleID);

            PropertyInfo Security = new PropertyInfo();
            Security.setName("Security");
            Security.setValue("YOUR_SECURITY_KEY");
            request.addProperty(Security);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet = true sets the serialization style ksoap2 uses for .NET web services, which
            // matches the .asmx endpoint.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(strURL);

            try {
                // The SOAP action is the namespace with the method name appended.
                androidHttpTransport.call(strSOAP_ACTION+"LoginTeacher", envelope);
                // Assumes the reply is a single primitive. A different reply type throws
                // ClassCastException, which is caught, so loginResult stays null.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                loginResult = response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Handles the reply in this order: null or empty, "Error", "Nothing", "AccessDenied", and
         * finally JSON. Null, empty and "Error" all show the same connection-lost toast. "Nothing"
         * reports a wrong national code or password.
         */
        protected void onPostExecute(Void result) {
            if (progDailog != null)
                if (progDailog.isShowing()) {
                    progDailog.dismiss();
                }
            // TextUtils.isEmpty already returns true for null, so this branch runs only for a
            // non-empty reply.
            if (!TextUtils.isEmpty(loginResult) && loginResult != null){
                if (!loginResult.equals("Error")) {
                    if (!loginResult.equals("Nothing")){
                        if (!loginResult.equals("AccessDenied")){
                            try {
                                // Any reply other than the three status words is expected to be a
                                // JSON object. If it fails to parse, the catch block at the end of
                                // the chain swallows the error and shows nothing.
                                JSONObject Jobj = new JSONObject(loginResult);
                                //saving username & password in shared preferences
                                prefs.edit().putString("userNationalCode",NationalCode.getText().toString()).apply();
                                // Credentials are saved as soon as the JSON parses, before the
                                // reply is checked. An update prompt or an empty class list still
                                // keeps them for the next launch.
                                prefs.edit().putString("userPassword",Password.getText().toString()).apply();

                                // A "NewUpdate" result shows a dialog that cannot be cancelled.
                                // Accept starts UpdateApplication with the reply's UpdateLink.
                                // Cancel and close both finish the activity.
                                if (Jobj.getString("LoginResult").equals("NewUpdate")){
                                    final Dialog dialog = new Dialog(Login.this);
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setCancelable(false);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.custom_dialog_update);

                                    TextView text = dialog.findViewById(R.id.txt_content);
                                    TextView title_txt = dialog.findViewById(R.id.txt_title);

                                    text.setTypeface(iransans);
                                    title_txt.setTypeface(iransans);

                                    title_txt.setText("ورژن جدید برنامه در دسترس است");
                                    text.setText("جهت استفاده از امکانات سامانه آینده‌ساز می‌بایست برنامه خود را بروزرسانی کنید. بدین وسیله امکانات جدیدی در اختیار شما دوست عزیز قرار خواهد گرفت.");

                                    Button acceptBtn = dialog.findViewById(R.id.acceptBtn);
                                    acceptBtn.setTypeface(iransans);
                                    acceptBtn.setOnClickListener(v -> {
                                        try {
                                            // Jobj is effectively final and is captured by the
                                            // lambda, so UpdateLink is read only when the button
                                            // is tapped. A missing key is printed and nothing
                                            // starts.
                                            new UpdateApplication(Jobj.getString("UpdateLink")).execute();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    });

                                    Button cancelBtn = dialog.findViewById(R.id.cancelBtn);
                                    cancelBtn.setTypeface(iransans);
                                    // Declining the update closes the login screen.
                                    cancelBtn.setOnClickListener(v -> {
                                        if (dialog.isShowing())
                                            dialog.dismiss();

                                        finish();
                                    });

                                    ImageButton closeBtn = dialog.findViewById(R.id.btn_close);
                                    closeBtn.setOnClickListener(view -> {
                                        if (dialog.isShowing()){
                                            dialog.dismiss();
                                        }
                                        finish();
                                    });

                                    if (!Login.this.isFinishing())
                                    {
                                        dialog.show();
                                    }
                                }else {
                                    // ClassList holds a JSON array encoded as a string, so it is
                                    // read with getString and parsed again. With more than one
                                    // entry a picker is shown, with exactly one entry login goes
                                    // straight on, and with none a toast appears.
                                    JSONArray jArray = new JSONArray(Jobj.getString("ClassList"));
                                    if (jArray.length()>1){
                                        final Dialog dialog = new Dialog(Login.this);
                                        dialog.setCanceledOnTouchOutside(false);
                                        dialog.setCancelable(false);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.custom_dialog_kindergarten);

                                        TextView title_txt = dialog.findViewById(R.id.txt_title);
                                        title_txt.setText("لطفاً کلاس مورد نظر را انتخاب کنید");
                                        title_txt.setTypeface(iransans);

                                        ImageButton closeBtn = dialog.findViewById(R.id.btn_close);
                                        closeBtn.setOnClickListener(view -> {
                                            if (dialog.isShowing()){
                                                dialog.dismiss();
                                            }
                                        });

                                        //save idAcademic on shared preferences
                                        prefs.edit().putString("idAcademic",Jobj.getString("AcademicyearID")).apply();
                                        //save idTeacher on shared preferences
                                        prefs.edit().putString("idTeacher",Jobj.getString("TeacherID")).apply();
                                        // Rows are added to the picker's container, one per class.
                                        LinearLayout linearLayout = dialog.findViewById(R.id.kinergartens);
                                        // Each row is inflated from custom_kindergarten_item and
                                        // labelled with the class name and the school name.
                                        for (int i = 0; i <jArray.length() ; i++) {
                                            final JSONObject json_data = jArray.getJSONObject(i);

                                            View child = getLayoutInflater().inflate(R.layout.custom_kindergarten_item, null);
                                            TextView txt = child.findViewById(R.id.kindergartenTitle);
                                            txt.setTypeface(iransansfa,Typeface.BOLD);
                                            txt.setText("کلاس "+json_data.getString("ClassName")+" (مدرسه "+json_data.getString("KinderName")+")");

                                            // Tapping a row stores that class's ClassID, KinderID
                                            // and ManagerID. idAcademic and idTeacher were saved
                                            // before the rows were built. The row then opens
                                            // MainActivity and closes this screen.
                                            child.setOnClickListener(view -> {
                                                try {
                                                    prefs.edit().putString("idClassroom",json_data.getString("ClassID")).apply();
                                                    prefs.edit().putString("idKindergarten",json_data.getString("KinderID")).apply();
                                                    //save idManager on shared preferences
                                                    prefs.edit().putString("idManager",json_data.getString("ManagerID")).apply();
                                                    Intent i1 = new Intent(Login.this,MainActivity.class);
                                                    // CLEAR_TOP removes any MainActivity instance
                                                    // already on the back stack above an existing copy
                                                    // before this one is shown.
                                                    i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    if (dialog.isShowing()){
                                                        dialog.dismiss();
                                                    }
                                                    startActivity(i1);
                                                    Login.this.finish();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            });

                                            linearLayout.addView(child);
                                        }

                                        if (!Login.this.isFinishing())
                                        {
                                            dialog.show();
                                        }
                                    }
                                    else if (jArray.length()==1){
                                        // A single class skips the picker and stores the same five
                                        // IDs as the picker path: teacher, class, academic year,
                                        // kindergarten and manager.
                                        JSONObject json_data = jArray.getJSONObject(0);
                                        //save idTeacher on shared preferences
                                        prefs.edit().putString("idTeacher",Jobj.getString("TeacherID")).apply();
                                        prefs.edit().putString("idClassroom",json_data.getString("ClassID")).apply();
                                        prefs.edit().putString("idAcademic",Jobj.getString("AcademicyearID")).apply();
                                        prefs.edit().putString("idKindergarten",json_data.getString("KinderID")).apply();
                                        //save idManager on shared preferences
                                        prefs.edit().putString("idManager",json_data.getString("ManagerID")).apply();

                                        Intent i1 = new Intent(Login.this,MainActivity.class);
                                        i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(i1);
                                        finish();
                                    }
                                    else {
                                        // An empty class list keeps the user on the login screen
                                        // with a toast.
                                        MessageBox("کلاسی هنوز به شما اختصاص داده نشده است", Toast.LENGTH_LONG);
                                    }
                                }
                            }catch (Exception ignored){}
                        }
                        else{
                            MessageBox("دسترسی شما به سیستم قطع شده است", Toast.LENGTH_LONG);
                        }
                    }
                    else{
                        MessageBox("کد ملی یا رمز عبور اشتباه است", Toast.LENGTH_LONG);
                    }
                }
                else{
                    MessageBox("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_LONG);
                }
            }
            else {
                MessageBox("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_LONG);
            }
        }
        /**
         * Shows the login spinner only if the activity is not finishing, then doInBackground runs.
         */
        protected void onPreExecute() {
            if (!Login.this.isFinishing())
            {
                progDailog.show();
            }
        }
    }
}
