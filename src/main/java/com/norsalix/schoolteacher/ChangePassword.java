/*
 * Runs a password-change screen: it checks three text fields locally, confirms the service host
 * resolves by DNS, then starts an AsyncTask that sends a SOAP ChangeTeacherPassword call and
 * reports the outcome in custom toasts. onCreateView must run first, because it loads the
 * typefaces, the progress dialog and the field references that MessageBox and ChangePass rely on.
 * The fragment and the task share ChangePasswordResult: onPreExecute clears it, doInBackground
 * fills it on a worker thread, and onPostExecute reads it on the UI thread. The rest of the setup
 * sizes the background and top border to the screen width and spins a flower image.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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

public class ChangePassword extends Fragment {
    Typeface iransans;
    Typeface iransansfa;
    /**
     * Created in onCreateView and shown or dismissed by ChangePass, so any task run must follow
     * onCreateView.
     */
    private ProgressDialog progDailog;
    private EditText currentpass;
    private EditText newpass;
    private EditText repeatpass;
    /**
     * Raw string reply from the web service. It stays null when the call throws, and onPostExecute
     * reads that as a connection failure.
     */
    private String ChangePasswordResult;

    public ChangePassword() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_changepassword,
                container, false);

        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");

        //Progress Dialog
        progDailog = new ProgressDialog(getActivity(),R.style.ProgressDialogStyle);
        // Together with setCancelable(false) below, the spinner cannot be dismissed while a
        // request is running; only onPostExecute closes it.
        progDailog.setCanceledOnTouchOutside(false);

        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(),"fonts/byekan.ttf");
        SpannableString spanString = new SpannableString("در حال بررسی اطلاعات...");
        // Applies the byekan typeface across the whole message, from 0 to its length, so the
        // dialog text uses the same font family as the rest of the screen.
        spanString.setSpan(new CustomTypefaceSpan("", byekan), 0, spanString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        progDailog.setMessage(spanString);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);

        //get screen size
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int width = dm.widthPixels;
        final LinearLayout mainContent = view.findViewById(R.id.mainContent);
        // Height follows the width at a fixed ratio. For example, a 1080 px screen gives 1080 /
        // 0.5833333 ≈ 1851.43, which rounds to 1851.
        int backImg_height = (int) Math.round(width / 0.5833333);
        Glide
                .with(this)
                .asBitmap()
                .load(R.mipmap.background)
                .apply(new RequestOptions().override(width, backImg_height))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                        // Setup the bitmap
                        BitmapDrawable background = new BitmapDrawable(getResources(), resource);
                        // Set as a drawable inside the callback because a SimpleTarget does not
                        // attach the bitmap to any view by itself.
                        mainContent.setBackground(background);
                    }
                });

        ImageView top_border = view.findViewById(R.id.top_border);
        // Same width-based scaling. A 1080 px width gives 1080 / 13.85167 ≈ 77.97, which rounds to
        // a 78 px border.
        int topBorder_height = (int) Math.round(width / 13.85167);
        Glide
                .with(this)
                .load(R.drawable.containertop)
                .apply(new RequestOptions().override(width, topBorder_height))
                .into(top_border);

        // Pivots on the image's centre and turns 0 to 180 degrees every 3000 ms. With the default
        // restart mode, each repeat jumps back to 0.
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());

        ImageView img_flower = view.findViewById(R.id.flower);
        img_flower.startAnimation(rotate);

        TextView changepassTitle = view.findViewById(R.id.changepassTitle);
        changepassTitle.setTypeface(iransans);

        currentpass = view.findViewById(R.id.currentPassword);
        currentpass.setTypeface(iransansfa);
        newpass = view.findViewById(R.id.newPassword);
        newpass.setTypeface(iransansfa);
        repeatpass = view.findViewById(R.id.repeatPassword);
        repeatpass.setTypeface(iransansfa);

        Button send = view.findViewById(R.id.ChangePassword);
        send.setTypeface(iransans);
        send.setOnClickListener(v -> {

            // Checks run in order and only the first failure is shown: any empty field, then new
            // and repeat not matching, then a new password shorter than 6 characters. For example,
            // "abc12" typed twice passes the first two checks and fails the length check with a
            // long toast.
            if (TextUtils.isEmpty(currentpass.getText().toString()) ||
                    TextUtils.isEmpty(newpass.getText().toString()) ||
                    TextUtils.isEmpty(repeatpass.getText().toString()))
                MessageBox("لطفاً ابتدا اطلاعات را وارد کنید", Toast.LENGTH_SHORT);
            else if(!newpass.getText().toString().equals(repeatpass.getText().toString()))
                MessageBox("رمز جدید با تکرار آن برابر نیست", Toast.LENGTH_SHORT);
            else if(newpass.getText().toString().length() < 6)
                MessageBox("حداقل کارکتر مجاز جهت رمز عبور 6 کارکتر است", Toast.LENGTH_LONG);
            else
            {
                //make sure that the internet is connected before proceeding
                if (internetConnectionAvailable(5)) {
                    new ChangePass(currentpass.getText().toString(),newpass.getText().toString()).execute();
                } else {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    dialog.setContentView(R.layout.custom_dialog);
                    TextView txt_content = dialog.findViewById(R.id.txt_content);
                    TextView txt_title = dialog.findViewById(R.id.txt_title);
                    txt_content.setTypeface(iransans);
                    txt_title.setTypeface(iransans);
                    Button refresh = dialog.findViewById(R.id.btn_refresh);
                    refresh.setTypeface(iransans);
                    // Reads the fields again when tapped, so edits made behind the dialog are
                    // used. If the host still does not resolve, the dialog stays open, because it
                    // cannot be cancelled.
                    refresh.setOnClickListener(v1 -> {
                        if (internetConnectionAvailable(5)) {
                            new ChangePass(currentpass.getText().toString(),newpass.getText().toString()).execute();
                            if (dialog.isShowing())
                                dialog.dismiss();
                        }
                    });

                    if (!isRemoving())
                        dialog.show();
                }
            }
        });

        TextView txt_title = view.findViewById(R.id.titleTxt);
        txt_title.setTypeface(iransans);

        ImageButton imgBtn = view.findViewById(R.id.btnReturn);
        imgBtn.setOnClickListener(v -> {
            // Pops only when the back stack has an entry; otherwise the tap does nothing.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        return view;
    }

    /**
     * Resolves the service host on a single worker thread and waits at most timeOut seconds. A
     * timeout, an interruption or an unknown host all leave inetAddress null, which makes the
     * method return false.
     */
    public boolean internetConnectionAvailable(int timeOut) {
        InetAddress inetAddress = null;
        try {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<InetAddress> future = executor.submit(() -> {
                try {
                    return InetAddress.getByName("school-service.example");
                } catch (UnknownHostException e) {
                    return null;
                }
            });
            // shutdown only stops new tasks from being accepted; the lookup already submitted
            // keeps running until it finishes.
            executor.shutdown();
            inetAddress = future.get(timeOut, TimeUnit.SECONDS);
            future.cancel(true);
        } catch (InterruptedException | ExecutionException | TimeoutException ignored) {
        }
        return inetAddress != null && !inetAddress.equals("");
    }

    /**
     * Relies on iransans having been loaded in onCreateView. Shows the message near the bottom,
     * 100 px above the edge, for the given Toast duration.
     */
    private void MessageBox(String message, int duration) {
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.custom_toast, getActivity().findViewById(R.id.custom_toast_layout_id));

        TextView text = layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText(message);
        Toast toast = new Toast(getActivity().getBaseContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Async task that sends the password change request to the SOAP web service
     **/
    private class ChangePass extends AsyncTask<String, Void, Void> {

        String currentPassword;
        String newPassword;
        /**
         * Read when the task is constructed, which happens on the UI thread while getActivity
         * still returns the hosting activity.
         */
        SharedPreferences pref = getActivity().getSharedPreferences("teacherApplication", Context.MODE_PRIVATE);

        ChangePass(String currentpass, String newpass) {
            currentPassword = currentpass;
            newPassword = newpass;
        }
        @Override
        protected Void doInBackground(String... arg0) {

            String METHOD_NAME = "ChangeTeacherPassword";
            String SOAP_ACTION = "http://school-service.example/" + METHOD_NAME;
            SoapObject request = new SoapObject("http://school-service.example/", METHOD_NAME);

            PropertyInfo UserIDParam = new PropertyInfo();
            UserIDParam.setName("UserID");
            // The teacher id saved under "idTeacher"; if it was never stored, null is sent as the
            // UserID value.
            UserIDParam.setValue(pref.getString("idTeacher", null));
            request.addProperty(UserIDParam);

            PropertyInfo CurrentPassParam = new PropertyInfo();
            CurrentPassParam.setName("CurrentPass");
            CurrentPassParam.setValue(currentPassword);
            request.addProperty(CurrentPassParam);

            PropertyInfo NewPassParam = new PropertyInfo();
            NewPassParam.setName("NewPass");
            NewPassParam.setValue(newPassword);
            request.addProperty(NewPassParam);

            PropertyInfo UserRoleParam = new PropertyInfo();
            UserRoleParam.setName("RoleID");
            // A fixed RoleID of "7" is sent with every request.
            UserRoleParam.setValue("7");
            request.addProperty(UserRoleParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("YOUR_SECURITY_KEY");
            request.addProperty(SecurityParam);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Makes ksoap2 serialise the request in the style that .NET ASMX services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);


            HttpTransportSE transport = new HttpTransportSE("https://school-service.example/webservice/kinderws.asmx");

            try {
                transport.call(SOAP_ACTION, envelope);
                // Any failure, including a transport error or a reply that is not a SoapPrimitive,
                // lands in the catch below and leaves the result null.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                ChangePasswordResult = response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Dismiss the progress dialog
            if (progDailog != null && progDailog.isShowing()) {
                // Dismissed before the isAdded check so the spinner never stays on screen after
                // the fragment has left its activity.
                progDailog.dismiss();
            }
            if (!isAdded()) return;

            // "OK" means success and clears all three fields. Any other non-empty reply is
            // reported as a wrong current password. A null or empty result is reported as lost
            // connectivity.
            if(!TextUtils.isEmpty(ChangePasswordResult)){
                if (ChangePasswordResult.equals("OK")) {
                    MessageBox("رمز عبور شما با موفقیت ویرایش شد", Toast.LENGTH_LONG);
                    newpass.setText("");
                    repeatpass.setText("");
                    currentpass.setText("");
                } else {
                    MessageBox("رمز عبور فعلی اشتباه است", Toast.LENGTH_LONG);
                }
            }else{
                MessageBox("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_LONG);
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clear the result of any earlier request
            ChangePasswordResult = null;
            if (!isRemoving())
                progDailog.show();
        }

    }

}
