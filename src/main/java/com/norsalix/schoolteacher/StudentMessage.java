/*
 * Shows the current teacher's class roster for messaging: each row gives a student's name and a
 * count, tapping a row opens a one-to-one PersonMessage screen, and checking rows reveals a button
 * that opens a group message for the checked students. When the view is built, a blocking host
 * lookup decides whether to start the background SOAP download or show a retry dialog. The
 * download stores its raw reply in a field, and the post-execute step on the UI thread parses it
 * into a JSON array. Row views are added in the same order as that array, so a row's child index
 * is also its array index, which the group button relies on.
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
import android.widget.CheckBox;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.net.InetAddress;
import java.net.UnknownHostException;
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

/**
 * Fragment whose fields are filled in onCreateView and are then read by the click lambdas and the
 * nested task, so the task must not run before the view is built.
 */
public class StudentMessage extends Fragment {

    private ProgressDialog progDailog;
    Typeface iransans;
    Typeface iransansfa;
    SharedPreferences prefs;
    private TextView noResult;
    private FloatingActionButton fab;
    /**
     * Written on the background thread and read in onPostExecute; it is reset to null at the start
     * of each run, so any failure shows up as an empty result.
     */
    private String studentMsgResult;
    /**
     * Parsed roster; entry k describes the row at child index k of studentsItems.
     */
    private JSONArray studentArray;
    private LinearLayout studentsItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_student_message, container, false);

        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");

        prefs = getActivity().getSharedPreferences("teacherApplication", Context.MODE_PRIVATE);
        // Non-cancellable spinner that stays up from onPreExecute until onPostExecute dismisses
        // it.
        progDailog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);
        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");
        SpannableString ProgressTxt = new SpannableString("در حال بارگذاری اطلاعات...");
        // Applies the custom typeface to the whole message by spanning from 0 to its full length.
        ProgressTxt.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);

        fab = view.findViewById(R.id.fab);
        //click on plus button
        fab.setOnClickListener(view1 -> {
            // The list is empty, so the group array starts with no entries and gains one object
            // per checked row.
            ArrayList<JSONObject> Items = new ArrayList<>();
            JSONArray JsonItems = new JSONArray(Items); //our final json array
            //add the IDs of all checked items into our json array
            for (int k = 0; k < studentsItems.getChildCount(); k++) {
                CheckBox chk = studentsItems.getChildAt(k).findViewById(R.id.itemCheck);
                if (chk.isChecked()) {
                    try {
                        JSONObject studentJson = studentArray.getJSONObject(k);
                        JSONObject selectedStudent = new JSONObject();
                        selectedStudent.put("ID", studentJson.getString("ID"));
                        JsonItems.put(selectedStudent);
                    } catch (Exception ignored) {

                    }
                }
            }
            Bundle bundle = new Bundle();
            // For group messages UserID carries a JSON text rather than a single id; with rows for
            // ids 12 and 15 checked it is [{"ID":"12"},{"ID":"15"}].
            bundle.putString("UserID", JsonItems.toString());
            bundle.putString("UserType", "Group");
            bundle.putString("UserName", "گروه دانش آموزان");
            bundle.putString("UserRoleID", "8");

            PersonMessage personMessage = new PersonMessage();
            personMessage.setArguments(bundle);
            FragmentManager fragManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragTransaction = fragManager.beginTransaction();
            fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Replacing the main container and adding to the back stack lets the return button or
            // system back come back to this list.
            fragTransaction.replace(R.id.maincontent, personMessage, personMessage.getTag());
            fragTransaction.addToBackStack(null);
            fragTransaction.commit();
        });


        // The field is set here, after the fab listener is registered, which is enough because the
        // lambda reads it only when clicked.
        studentsItems = view.findViewById(R.id.studentsItems);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        /* ----------------------------Dynamic Main Background---------------------------- */

        final LinearLayout mainContent = view.findViewById(R.id.mainContent);

        // Keeps the background in a fixed width-to-height ratio: at a width of 1080 pixels, 1080 /
        // 0.5833333 is about 1851.43, which rounds to a height of 1851.
        double d = width / 0.5833333;
        int height = (int) Math.round(d);

        Glide.with(this)
                .asBitmap()
                .load(R.mipmap.background)
                .apply(new RequestOptions().override(width, height))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                        // The bitmap arrives asynchronously, so the background is set only once
                        // Glide delivers it at the requested size.
                        Drawable background = new BitmapDrawable(getResources(), resource);
                        mainContent.setBackground(background);
                    }
                });

        /* ----------------------------Dynamic width and height of top border---------------------------- */


        ImageView topBorder = view.findViewById(R.id.top_border);

        // Scales the top border to the screen width: 1080 / 13.85167 is about 77.97, so the height
        // is 78 pixels.
        double d1 = width / 13.85167;
        int height1 = (int) Math.round(d1);
        Glide.with(this)
                .load(R.drawable.containertop)
                .apply(new RequestOptions().override(width, height1))
                .into(topBorder);


        //animate rotating flower
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Turns half a revolution in three seconds at constant speed; with the default repeat mode
        // each cycle starts again from 0 degrees.
        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        ImageView imgFlower = view.findViewById(R.id.flower);
        imgFlower.startAnimation(rotate);

        noResult = view.findViewById(R.id.noResult);
        noResult.setTypeface(iransans);


        TextView studentMsgTitle = view.findViewById(R.id.studentMsgTitle);
        studentMsgTitle.setTypeface(iransans);


        TextView txtTitle = view.findViewById(R.id.titleTxt);
        txtTitle.setTypeface(iransans);


        ImageButton imgBtn = view.findViewById(R.id.btnReturn);
        imgBtn.setOnClickListener(v -> {
            // Pops only when there is an entry, so pressing it on the first screen does nothing.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
                getActivity().getSupportFragmentManager().popBackStack();
        });

        //check internet connection status
        if (internetConnectionAvailable(5)) {
            StudentClassMessage studentListTask = new StudentClassMessage();
            studentListTask.execute();
        } else {
            // Shown when the host can't be resolved; it can't be dismissed by touch or back, so
            // the retry button is the only way out.
            final Dialog dialog = new Dialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);

            //change texts font :)
            TextView text = dialog.findViewById(R.id.txt_content);
            TextView text2 = dialog.findViewById(R.id.txt_title);
            text.setTypeface(iransans);
            text2.setTypeface(iransans);
            Button retryBtn = dialog.findViewById(R.id.btn_refresh);
            retryBtn.setTypeface(iransans);

            retryBtn.setOnClickListener(v -> {
                // The dialog closes only after a lookup succeeds and a new download has started;
                // if it fails again the dialog stays open.
                if (internetConnectionAvailable(5)) {
                    StudentClassMessage studentListTask = new StudentClassMessage();
                    studentListTask.execute();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            // Skips showing the dialog while the fragment is being removed, since the window it
            // would attach to is going away.
            if (!isRemoving()) {
                dialog.show();
            }
        }

        return view;
    }

    /**
     * Resolves the service host on a separate single thread and waits at most timeOut seconds for
     * it. The caller's thread is blocked for that whole wait, up to five seconds for both call
     * sites. An unknown host returns null from the task, and a timeout, interruption or execution
     * error is swallowed, so all of these end in false; only a resolved address gives true.
     */
    public boolean internetConnectionAvailable(int timeOut) {
        final String hostName = "school-service.example";
        InetAddress inetAddr = null;
        try {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<InetAddress> future = executor.submit(() -> {
                try {
                    return InetAddress.getByName(hostName);
                } catch (UnknownHostException e) {
                    return null;
                }
            });
            // Shutdown stops the executor from taking new tasks but lets the submitted lookup run
            // to completion, so its thread can end on its own.
            executor.shutdown();
            inetAddr = future.get(timeOut, TimeUnit.SECONDS);
            future.cancel(true);
        } catch (InterruptedException | ExecutionException | TimeoutException ignored) {
        }
        return inetAddr != null && !inetAddr.equals("");
    }

    /**
     * Downloads the roster off the UI thread and builds the rows on it; each run adds rows to the
     * existing list without clearing it.
     */
    private class StudentClassMessage extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            studentMsgResult = null;

            final SoapObject request = new SoapObject("http://school-service.example/", "SchoolStudentListMessage");

            PropertyInfo ClassIDParam = new PropertyInfo();
            ClassIDParam.setName("ClassID");
            // Each id comes from the saved preferences; a missing key yields null, and that null
            // is sent as the property value.
            ClassIDParam.setValue(prefs.getString("idClassroom", null));
            request.addProperty(ClassIDParam);

            PropertyInfo AcademicYearIDParam = new PropertyInfo();
            AcademicYearIDParam.setName("AcademicYearID");
            AcademicYearIDParam.setValue(prefs.getString("idAcademic", null));
            request.addProperty(AcademicYearIDParam);

            PropertyInfo TeacherIDParam = new PropertyInfo();
            TeacherIDParam.setName("TeacherID");
            TeacherIDParam.setValue(prefs.getString("idTeacher", null));
            request.addProperty(TeacherIDParam);

            PropertyInfo KindergartenIDParam = new PropertyInfo();
            KindergartenIDParam.setName("KindergartenID");
            KindergartenIDParam.setValue(prefs.getString("idKindergarten", null));
            request.addProperty(KindergartenIDParam);

            PropertyInfo UserRoleParam = new PropertyInfo();
            UserRoleParam.setName("RoleID");
            UserRoleParam.setValue("7");
            request.addProperty(UserRoleParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("YOUR_SECURITY_KEY");
            request.addProperty(SecurityParam);

            final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Set for a .NET-style web service, which affects how ksoap2 encodes the request and
            // reads the reply.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            final HttpTransportSE se = new HttpTransportSE("https://school-service.example/webservice/kinderws.asmx");
            try {
                se.call("http://school-service.example/SchoolStudentListMessage", envelope);
                // The reply is expected as a single primitive holding JSON text; a cast failure or
                // any transport error lands in the catch and leaves the result null.
                final SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                studentMsgResult = response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Dismisses first, so the spinner is cleared even when the fragment is no longer
            // attached.
            if (progDailog != null && progDailog.isShowing()) {
                progDailog.dismiss();
            }
            // After this point views, resources and the layout inflater are used, which need the
            // fragment to be attached.
            if (!isAdded()) return;

            // Null or empty means the call failed, and it is reported as a lost connection rather
            // than an empty class.
            if (!TextUtils.isEmpty(studentMsgResult)) {

                try {
                    // Malformed JSON is only logged, which leaves the list unchanged and noResult
                    // in its prior state.
                    studentArray = new JSONArray(studentMsgResult);
                    if (studentArray.length() > 0) {
                        //create views dynamically in linear layout
                        for (int i = 0; i < studentArray.length(); i++) {

                            final JSONObject studentJson = studentArray.getJSONObject(i);

                            // Inflated with no parent, so the row's layout parameters come from
                            // studentsItems when it is added.
                            View child = getLayoutInflater().inflate(R.layout.custom_student_message, null);

                            //show the plus button while any item is checked
                            CheckBox itemCheck = child.findViewById(R.id.itemCheck);
                            itemCheck.setOnClickListener(view -> {

                                // Checking a box always shows the button, but unchecking has to
                                // scan every row, since other rows may still be checked.
                                if (itemCheck.isChecked()) {
                                    fab.setVisibility(View.VISIBLE);
                                } else {
                                    boolean isVisible = false;
                                    for (int k = 0; k < studentsItems.getChildCount(); k++) {
                                        CheckBox chk = studentsItems.getChildAt(k).findViewById(R.id.itemCheck);
                                        if (chk.isChecked()) {
                                            isVisible = true;
                                        }
                                    }
                                    if (isVisible) {
                                        fab.setVisibility(View.VISIBLE);
                                    } else {
                                        fab.setVisibility(View.GONE);
                                    }
                                }

                            });

                            TextView studentName = child.findViewById(R.id.studentName);
                            studentName.setTypeface(iransansfa, Typeface.BOLD);

                            TextView messageCount = child.findViewById(R.id.messageCount);
                            messageCount.setTypeface(iransansfa, Typeface.BOLD);

                            // A missing NameFamily or Count throws JSONException and ends the
                            // loop; rows already added stay on screen.
                            studentName.setText(studentJson.getString("NameFamily"));
                            messageCount.setText(studentJson.getString("Count"));

                            // Opens a one-to-one conversation using the single student ID, as
                            // opposed to the JSON list used by the group button.
                            child.setOnClickListener(v -> {
                                try {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("UserID", studentJson.getString("ID"));
                                    bundle.putString("UserName", studentJson.getString("NameFamily"));
                                    bundle.putString("UserRoleID", "8");
                                    bundle.putString("UserType", "Single");

                                    PersonMessage personMessage = new PersonMessage();
                                    personMessage.setArguments(bundle);
                                    FragmentManager fragManager = getActivity().getSupportFragmentManager();
                                    FragmentTransaction fragTransaction = fragManager.beginTransaction();
                                    fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                    fragTransaction.replace(R.id.maincontent, personMessage, personMessage.getTag());
                                    fragTransaction.addToBackStack(null);
                                    fragTransaction.commit();
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            });

                            studentsItems.addView(child);
                        }
                        // Hidden only after every row has been built; an empty array shows the
                        // no-result text instead.
                        noResult.setVisibility(View.GONE);

                    } else {
                        noResult.setVisibility(View.VISIBLE);
                    }
                 
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                //show no-connection message
                MessageBox();
            }
        }

        @Override
        protected void onPreExecute() {

            // Avoids showing the dialog on a fragment that is leaving, which would leave a spinner
            // no later step dismisses.
            if (!isRemoving()) {
                progDailog.show();
            }
        }
    }

    //show a custom toast telling the connection is lost
    private void MessageBox() {
        // custom toast layout
        LayoutInflater inflater = getLayoutInflater();
        // Inflated against a container looked up in the activity; the resulting view becomes the
        // toast's whole content.
        @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.custom_toast, getActivity().findViewById(R.id.custom_toast_layout_id));

        // set a message
        TextView text = layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText("ارتباط شما با اینترنت قطع شده است");

        // Toast...
        Toast toast = new Toast(getActivity().getBaseContext());
        // Anchored to the bottom and raised 100 pixels, with the long duration so the message
        // stays readable.
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
