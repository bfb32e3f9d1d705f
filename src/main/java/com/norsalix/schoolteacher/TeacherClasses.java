/*
 * Shows the teacher's classes as a tappable list. onCreateView styles the screen and loads scaled
 * background art. It then checks that the service host resolves and either starts
 * StudentClassMessage or shows a blocking retry dialog. StudentClassMessage sends the IDs stored
 * in shared preferences to the TeacherClassList SOAP operation off the main thread and keeps the
 * raw reply in classListResult. Its onPostExecute reads that reply as a JSON array and adds one
 * row per element to studentsItems; tapping a row opens StudentsAbsent for that class's ID.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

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

public class TeacherClasses extends Fragment {

    /**
     * Opened in onCreateView before the task can start; the task reads its request IDs from here.
     */
    SharedPreferences prefs;
    /**
     * Written on the background thread and read in onPostExecute; reset to null at the start of
     * every request so a failed call cannot leave an earlier reply behind.
     */
    private String classListResult;
    private TextView noResult;
    /**
     * Shown in onPreExecute and dismissed in onPostExecute of the same task run.
     */
    private ProgressDialog progDailog;
    /**
     * Container that receives one inflated row per class in the reply.
     */
    private LinearLayout studentsItems;
    Typeface iransans, iransansfa;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teacher_classes, container, false);



        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");
        prefs = getActivity().getSharedPreferences("teacherApplication", Context.MODE_PRIVATE);

        // Neither back nor an outside touch closes this dialog; only onPostExecute dismisses it.
        progDailog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);
        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");
        SpannableString ProgressTxt = new SpannableString("در حال بارگذاری اطلاعات...");
        // The span covers the whole message, from index 0 to its length, so all of it uses the
        // byekan face.
        ProgressTxt.setSpan (new CustomTypefaceSpan("", byekan), 0, ProgressTxt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);

        studentsItems =view.findViewById(R.id.studentsItems);



        // The screen width in pixels sizes both decoded images, so each is decoded at display
        // size.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int width = metrics.widthPixels;

        final LinearLayout mainContentLinear=view.findViewById(R.id.mainContent);
        // Height follows from width at a fixed ratio, e.g. 1080 / 0.5833333 ≈ 1851.4, rounded to
        // 1851.
        final int height = (int) Math.round(width / 0.5833333);

        // Decoding is asynchronous; the background is applied in onResourceReady, after
        // onCreateView has already returned.
        Glide.with(this)
                .asBitmap()
                .load(R.mipmap.background)
                .apply(new RequestOptions().override(width, height))
                .into(new SimpleTarget<Bitmap>()
                {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition)
                    {
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), resource);
                        mainContentLinear.setBackground(drawable);
                    }
                });

        ImageView topBorder=view.findViewById(R.id.top_border);
        // For a width of 1080 this gives 1080 / 13.85167 ≈ 78.
        final int height2 = (int) Math.round(width / 13.85167);

        Glide
                .with(this)
                .load(R.drawable.containertop)
                .apply(new RequestOptions().override(width,height2))
                .into(topBorder);

        // Turns 0 to 180 degrees around the view's centre in 3 s at constant speed, repeating
        // without end.
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        ImageView flower=view.findViewById(R.id.flower);
        flower.startAnimation(rotate);


        noResult =view.findViewById(R.id.noResult);
        noResult.setTypeface(iransans);


        TextView studentMsgTitle =view.findViewById(R.id.studentMsgTitle);
        studentMsgTitle.setTypeface(iransans);

        TextView txtTitle=view.findViewById(R.id.titleTxt);
        txtTitle.setTypeface(iransans);

        ImageButton imgBtn=view.findViewById(R.id.btnReturn);
        imgBtn.setOnClickListener(view1 -> {
            // Pops only when something is on the back stack; otherwise the tap does nothing.
            if(getActivity().getSupportFragmentManager().getBackStackEntryCount()>0)
                getActivity().getSupportFragmentManager().popBackStack();
        });


        // Blocks this thread for up to 5 seconds, because the check waits on its Future.
        if(internetConnectionAvailable(5)){
            new StudentClassMessage().execute();
        }
        else {
            // The dialog cannot be cancelled, so a successful retry is the only way it closes.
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
                // When the host still does not resolve, the tap changes nothing and the dialog
                // stays open.
                if (internetConnectionAvailable(5)) {
                    new StudentClassMessage().execute();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            // Skips showing the dialog while the fragment is being removed.
            if (!isRemoving()) {
                dialog.show();
            }
        }


        return view;
    }

    // Checks connectivity by resolving the service host within the given number of seconds
    public boolean internetConnectionAvailable(int timeOut) {
        InetAddress inetAddress = null;
        try {
            // The lookup runs on its own thread so that the wait for it can be bounded.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<InetAddress> future = executor.submit(() -> {
                try {
                    return InetAddress.getByName("school-service.example");
                } catch (UnknownHostException e) {
                    return null;
                }
            });
            // Shutdown lets the worker thread end once its single task finishes; it does not stop
            // the task.
            executor.shutdown();
            // A timeout or failure throws before the assignment, so inetAddress stays null and the
            // method returns false.
            inetAddress = future.get(timeOut, TimeUnit.SECONDS);
            // Interrupts the lookup if it is still running.
            future.cancel(true);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
        }
        // True only when the lookup returned an address within the timeout; UnknownHostException
        // produces null and so false.
        return inetAddress!=null && !inetAddress.equals("");
    }

    /**
     * Shows the fixed message in the custom toast layout, at the bottom edge raised by 100 px, for
     * the long duration. It is called only when the service reply is null or empty.
     */
    private void MessageBox()
    {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, getActivity().findViewById(R.id.custom_toast_layout_id));

        TextView text = layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText("ارتباط شما با اینترنت قطع شده است");

        Toast toast = new Toast(getActivity().getBaseContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Each execute() runs onPreExecute on the main thread to show the progress dialog.
     * doInBackground then performs the SOAP call, and onPostExecute builds the rows on the main
     * thread.
     */
    private class StudentClassMessage extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // Cleared first so that any exception below leaves null, which onPostExecute treats as
            // failure.
            classListResult = null;
            SoapObject request = new SoapObject("http://school-service.example/", "TeacherClassList");
            PropertyInfo ClassIDParam = new PropertyInfo();
            ClassIDParam.setName("ClassID");
            // getString returns null when the key is missing, so the parameter is then sent with a
            // null value.
            ClassIDParam.setValue(prefs.getString("idClassroom",null));
            request.addProperty(ClassIDParam);

            PropertyInfo TeacherIDParam = new PropertyInfo();
            TeacherIDParam.setName("TeacherID");
            TeacherIDParam.setValue(prefs.getString("idTeacher",null));
            request.addProperty(TeacherIDParam);

            PropertyInfo AcademicYearIDParam = new PropertyInfo();
            AcademicYearIDParam.setName("AcademicYearID");
            AcademicYearIDParam.setValue(prefs.getString("idAcademic",null));
            request.addProperty(AcademicYearIDParam);

            PropertyInfo KindergartenIDParam = new PropertyInfo();
            KindergartenIDParam.setName("KindergartenID");
            KindergartenIDParam.setValue(prefs.getString("idKindergarten",null));
            request.addProperty(KindergartenIDParam);

            PropertyInfo UserRoleParam = new PropertyInfo();
            UserRoleParam.setName("RoleID");
            UserRoleParam.setValue("7");
            request.addProperty(UserRoleParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Sets ksoap2 to encode the request in the form .NET services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE transport = new HttpTransportSE("https://school-service.example/webservice/service.asmx");
            try {

                // The SOAPAction is the request namespace followed by the operation name.
                transport.call("http://school-service.example/TeacherClassList", envelope);
                // A reply that is not a primitive fails this cast; the catch below handles it, and
                // classListResult stays null.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                classListResult =response.toString();
            } catch (Exception e) {

                // Any transport, parse or cast failure is only logged, and onPostExecute then
                // shows MessageBox.
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {

            // The dialog is dismissed before the isAdded check so it never stays up after the
            // fragment has detached.
            if (progDailog != null && progDailog.isShowing()) {
                progDailog.dismiss();
            }
            // Stops before touching views or the layout inflater once the fragment is no longer
            // attached.
            if (!isAdded()) return;
            // Both null (the call failed) and "" count as no reply.
            if(!TextUtils.isEmpty(classListResult))
            {
                try {
                    // Expects an array of objects with Title and ID, e.g. [{"ID":"5","Title":"A"}]
                    // gives one row that opens class 5.
                    JSONArray jArray = new JSONArray(classListResult);

                    if (jArray.length() > 0) {

                        for (int i = 0; i < jArray.length(); i++) {

                            // Final so that the click lambda can read this element's ID later.
                            final JSONObject json = jArray.getJSONObject(i);
                            // Inflated with a null parent; the row gets its layout params when
                            // addView attaches it.
                            View view2 = getLayoutInflater().inflate(R.layout.custom_classroom_item,null);

                            TextView className=view2.findViewById(R.id.className);
                            className.setTypeface(iransansfa, Typeface.BOLD);
                            className.setText(json.getString("Title"));

                            //click event
                            view2.setOnClickListener(v -> {
                                try {

                                    Bundle bundle1 = new Bundle();
                                    // The ID is read at click time; if it is missing, the
                                    // JSONException is logged and no navigation happens.
                                    bundle1.putString("TeacherClassID", json.getString("ID"));

                                    StudentsAbsent studentsAbsent=new StudentsAbsent();
                                    studentsAbsent.setArguments(bundle1);

                                    FragmentManager fragManager = getActivity().getSupportFragmentManager();
                                    FragmentTransaction fragTransaction = fragManager.beginTransaction();

                                    fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                    // Replaces the activity's content container. addToBackStack
                                    // lets btnReturn pop back to this list, and doing so rebuilds
                                    // this view and sends the request again.
                                    fragTransaction.replace(R.id.maincontent, studentsAbsent, studentsAbsent.getTag());
                                    fragTransaction.addToBackStack(null);
                                    fragTransaction.commit();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            });

                            studentsItems.addView(view2);
                        }
                        // Reached only after every row was added; an exception mid-loop leaves the
                        // rows added so far and noResult unchanged.
                        noResult.setVisibility(View.GONE);
                    }
                    else {
                        noResult.setVisibility(View.VISIBLE);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                MessageBox();
            }
        }
        @Override
        protected void onPreExecute() {

            // Skips the dialog while the fragment is being removed; onPostExecute checks
            // isShowing, so an unshown dialog is fine.
            if (!isRemoving()) {
            progDailog.show();}
        }
    }
}
