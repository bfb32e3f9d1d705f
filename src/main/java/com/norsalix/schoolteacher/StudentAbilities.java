/*
 * Shows the students of the classroom saved in shared preferences, fetched from a SOAP web
 * service, and opens EditAbility for whichever student is tapped. onCreateView styles the screen,
 * then checks that the service host resolves: if it does, it starts a StudentList task; if not, it
 * shows a retry dialog. The task's background step stores the raw reply in the studentListResult
 * field. Its UI-thread step parses that reply as a JSON array and adds one row per student, or
 * shows MessageBox when the reply is empty. The progress dialog, fonts and prefs set up in
 * onCreateView must exist before the task runs, because the task uses them.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;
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

public class StudentAbilities extends Fragment {
    /**
     * Also prefixed to the operation name to form the SOAP action in doInBackground.
     */
    private static final String NAMESPACE = "http://schoolservice.example/";
    private static final String URL = "https://schoolservice.example/webservice/kinderws.asmx";
    /**
     * Sent as the Security property with every SelectStudentClassroom request.
     */
    private static final String securityPassword = "SECURITY_PASSWORD_PLACEHOLDER";

    Typeface iransans;
    Typeface iransansfa;
    /**
     * Opened in onCreateView, then read by doInBackground for idClassroom and idAcademic.
     */
    SharedPreferences prefs;
    private ProgressDialog progDailog;
    private LinearLayout studentList;
    /**
     * Written on the background thread and read in onPostExecute; null or empty means the call
     * failed or returned nothing.
     */
    private String studentListResult;
    private TextView noResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_abilities, container, false);
        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");
        prefs = getActivity().getSharedPreferences("teacherApplication", Context.MODE_PRIVATE);
        // Created once here; shown by StudentList.onPreExecute and dismissed in onPostExecute, and
        // not cancellable so it stays up for the whole load.
        progDailog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);
        //ProgressDialog 's font
        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");
        SpannableString ProgressTxt = new SpannableString("در حال بارگذاری اطلاعات...");
        // The span covers index 0 to the full length, so the whole message uses the byekan font.
        ProgressTxt.setSpan (new CustomTypefaceSpan("" , byekan), 0 , ProgressTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);

        //list Area
        studentList = view.findViewById(R.id.studentList);
        //phone display
        DisplayMetrics dm = new DisplayMetrics();
        // Fills dm with the display size; widthPixels sizes both the background and the top
        // border.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        //set background
        final LinearLayout mainContent = view.findViewById(R.id.mainContent);
        double imageRatio = 0.5833333;
        double widthDouble = width;
        // Height is width divided by the ratio, e.g. width 1080 gives 1080 / 0.5833333 ≈ 1851.4,
        // rounded to 1851.
        int height = (int) Math.round(widthDouble / imageRatio);
        // Loaded as a Bitmap into a SimpleTarget because it becomes a LinearLayout background
        // rather than an ImageView source; override decodes it at the computed size.
        Glide.with(this)
                .asBitmap()
                .load(R.mipmap.background)
                .apply(new RequestOptions().override(width, height))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Runs when Glide delivers the bitmap, after onCreateView has already
                        // returned the view.
                        BitmapDrawable background = new BitmapDrawable(getResources(), resource);
                        mainContent.setBackground(background);
                    }
                });

        ImageView topBorder = view.findViewById(R.id.top_border);
        double widthDouble2 = width;
        // For width 1080 this gives 1080 / 13.85167 ≈ 77.97, rounded to 78 pixels.
        int heightImg = (int) Math.round(widthDouble2 / 13.85167);
        Glide.with(this)
                .load(R.drawable.containertop)
                .apply(new RequestOptions().override(width, heightImg))
                .into(topBorder);

        //Rotating animation
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Turns 0 to 180 degrees around the view's center every 3000 ms; with infinite repeats and
        // a linear interpolator the speed stays constant.
        rotate.setDuration(3000); // Use 0 for no animation
        rotate.setRepeatCount(Animation.INFINITE); // Forever
        rotate.setInterpolator(new LinearInterpolator());

        ImageView flower = view.findViewById(R.id.flower);
        flower.startAnimation(rotate);

        noResult = view.findViewById(R.id.noResult);
        noResult.setTypeface(iransans);

        TextView studentMsgTitle = view.findViewById(R.id.studentMsgTitle);
        studentMsgTitle.setTypeface(iransans);

        TextView txtTitle = view.findViewById(R.id.titleTxt);
        txtTitle.setTypeface(iransans);

        //return button
        ImageButton imgBtn = view.findViewById(R.id.btnReturn);
        // Pops only when the back stack has an entry; with an empty stack the tap does nothing.
        imgBtn.setOnClickListener(backView -> {
            if(getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // The check can wait up to 5 seconds before the view is returned and the list load starts.
        if(internetConnectionAvailable(5)) {
            new StudentList().execute();
        } else {
            // Neither cancellable nor closable by touching outside, so it only goes away after a
            // retry that finds the host resolvable; a failed retry leaves it open.
            final Dialog dialog = new Dialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);
            TextView text1 = dialog.findViewById(R.id.txt_content);
            TextView text2 = dialog.findViewById(R.id.txt_title);
            text1.setTypeface(iransans);
            text2.setTypeface(iransans);
            Button retryBtn  = dialog.findViewById(R.id.btn_refresh);
            retryBtn.setTypeface(iransans);
            retryBtn.setOnClickListener(v -> {
                if (internetConnectionAvailable(5)) {
                    // Starts the load before dismissing the dialog, so the progress dialog takes
                    // over from it.
                    new StudentList().execute();
                    if(dialog.isShowing()){
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        }

        return view;
    }
    // Checks connectivity by resolving the server host within the given timeout (seconds)
    public boolean internetConnectionAvailable(int timeOut) {
        InetAddress inetAddress = null;
        try {
            // The lookup runs on its own thread so future.get can limit how long the caller waits.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<InetAddress> future = executor.submit(new Callable<InetAddress>() {
                @Override
                public InetAddress call() {
                    try {
                        return InetAddress.getByName("schoolservice.example");
                    } catch (UnknownHostException e) {
                        // An unresolvable host yields null, which makes the method return false.
                        return null;
                    }
                }
            });
            // Lets the worker thread end once the single task finishes; it does not stop the task.
            executor.shutdown();
            // On timeout, interruption or failure an exception is thrown and caught below, leaving
            // inetAddress null.
            inetAddress = future.get(timeOut, TimeUnit.SECONDS);
            future.cancel(true);
        } catch (InterruptedException e) {

        } catch (ExecutionException e) {

        } catch (TimeoutException e) {

        }
        // True only when the host resolved to an address within the timeout.
        return inetAddress!=null && !inetAddress.equals("");
    }
    /**
     * Loads the student list. onPreExecute and onPostExecute run on the UI thread and
     * doInBackground on a worker; the String params are not read.
     */
    private class StudentList extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // Reset first so that a failed call below leaves null, which onPostExecute treats as
            // an empty result.
            studentListResult = null;
            SoapObject request = new SoapObject(NAMESPACE, "SelectStudentClassroom");

            // Set class id
            PropertyInfo ClassIDParam = new PropertyInfo();
            ClassIDParam.setName("ClassID");
            // getString returns null when no idClassroom was stored, and that null is sent as the
            // value.
            ClassIDParam.setValue(prefs.getString("idClassroom", null));
            request.addProperty(ClassIDParam);

            // Set academic year id
            PropertyInfo AcademicYearIDParam = new PropertyInfo();
            AcademicYearIDParam.setName("AcademicYearID");
            AcademicYearIDParam.setValue(prefs.getString("idAcademic", null));
            request.addProperty(AcademicYearIDParam);

            // Set role id
            PropertyInfo UserRoleParam = new PropertyInfo();
            UserRoleParam.setName("RoleID");
            UserRoleParam.setValue("7");
            request.addProperty(UserRoleParam);

            // Set Password
            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue(securityPassword);
            request.addProperty(SecurityParam);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Uses SOAP 1.1 with the dotNet flag, which ksoap2 provides for .NET-style services
            // such as this .asmx endpoint.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE(URL);

            try {
                //Get response as SoapPrimitive
                transport.call(NAMESPACE+"SelectStudentClassroom", envelope);
                // Network errors, faults and a reply that is not a SoapPrimitive are all caught
                // below and only logged.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                studentListResult = response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismissed before the isAdded check so the spinner does not stay up when the fragment
            // has been detached.
            if (progDailog != null && progDailog.isShowing()) {
                progDailog.dismiss();
            }
            // Later steps use getLayoutInflater, getActivity and the fragment's views, which need
            // the fragment attached.
            if (!isAdded()) return;

            // Null and "" both count as empty and lead to the MessageBox toast.
            if(!TextUtils.isEmpty(studentListResult)) {
                try {//Result is not empty
                    // Clears earlier rows so that loading again does not duplicate students.
                    studentList.removeAllViews();
                    //Create an array. Get student list count
                    JSONArray studentArray = new JSONArray(studentListResult);
                    if(studentArray.length() > 0) {
                        for (int i = 0; i < studentArray.length(); i++) {
                            // Declared final so the click listener below can capture this
                            // student's object.
                            final JSONObject studentJson = studentArray.getJSONObject(i);

                            //make custom item
                            View child = getLayoutInflater().inflate(R.layout.custom_student_item, null);

                            TextView studentName = child.findViewById(R.id.studentName);
                            studentName.setTypeface(iransansfa,Typeface.BOLD);
                            studentName.setText(studentJson.getString("NameFamily"));

                            // Passes the student's ID and name to a new EditAbility, replaces
                            // R.id.maincontent with it and adds the change to the back stack, so
                            // btnReturn can pop back here. If ID is missing, the JSONException is
                            // logged and nothing opens.
                            child.setOnClickListener(v -> {
                                try {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("UserID", studentJson.getString("ID"));
                                    bundle.putString("UserName", studentJson.getString("NameFamily"));
                                    EditAbility editAbility = new EditAbility();
                                    editAbility.setArguments(bundle);

                                    FragmentManager fragManager = getActivity().getSupportFragmentManager();
                                    FragmentTransaction fragTransaction = fragManager.beginTransaction();
                                    fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                    fragTransaction.replace(R.id.maincontent, editAbility, editAbility.getTag());
                                    fragTransaction.addToBackStack(null);
                                    fragTransaction.commit();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            });
                            studentList.addView(child);

                        }
                        // noResult is hidden only when at least one student was added and shown
                        // only for an empty array.
                        noResult.setVisibility(View.GONE);
                    } else {
                        noResult.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {//Result is empty
                MessageBox();
            }
        }

        @Override
        protected void onPreExecute() {
            // Skips the spinner when the fragment is already being removed.
            if(!isRemoving()) {
                progDailog.show();
            }
        }
    }
    //Error - Toast
    private void MessageBox(){
        // Creates a new Layout Inflater
        LayoutInflater inflater = getLayoutInflater();

        // The root Element with  the custom_toast.xml is retrieved
        // Inflate the Layout
        View layout = inflater.inflate(R.layout.custom_toast,
                getActivity().findViewById(R.id.custom_toast_layout_id));

        // retrieves the TextView from the custom_toast.xml
        TextView text = layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        // Shown for every empty result, whatever caused the call to fail.
        text.setText("ارتباط شما با اینترنت قطع شده است");

        Toast toast = new Toast(getActivity().getBaseContext());
        // Placed at the bottom of the screen, raised by 100 pixels.
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
