/*
 * Lets the teacher enter and save the marks of one exam, whose ExamID and ExamTitle come from the
 * arguments. On open, the StudentList task fetches the class's students with their current marks
 * and builds one row per student. Save reads the rows back in order and pairs each with the
 * student ID at the same index of the loaded array. It then sends them all as one JSON string
 * through SaveMarks. Both tasks use callService, differing only in the method name and whether a
 * Marks parameter is added, and each has its own progress dialog.
 */
package com.norsalix.schoolteacher;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

// The students of an exam's class, each with a field for the exam's mark, and a button that saves the marks
public class StudentsMarks extends Fragment
{
    Typeface iransans,iransansfa;
    private TextView noResult;
    /**
     * progDailog covers loading the list and progDailog2 covers saving, each with its own message.
     */
    private ProgressDialog progDailog,progDailog2;
    private String ExamID;
    private LinearLayout studentList;
    /**
     * Set by StudentList from the reply; the save handler relies on its entries being in the same
     * order as the rows in studentList.
     */
    private JSONArray students;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_students_marks, container, false);

        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");
        ExamID = getArguments().getString("ExamID");

        progDailog = new ProgressDialog(getActivity(),R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);
        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");
        SpannableString ProgressTxt = new SpannableString("در حال بارگذاری اطلاعات...");
        ProgressTxt.setSpan (new CustomTypefaceSpan("", byekan), 0,ProgressTxt.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setCancelable(false);

        progDailog2 = new ProgressDialog(getActivity(),R.style.ProgressDialogStyle);
        progDailog2.setCanceledOnTouchOutside(false);
        SpannableString ProgressTxt2 = new SpannableString("در حال ثبت نمرات...");
        ProgressTxt2.setSpan (new CustomTypefaceSpan("", byekan), 0,ProgressTxt2.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog2.setMessage(ProgressTxt2);
        progDailog2.setCancelable(false);

        studentList = view.findViewById(R.id.studentList);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int width = dm.widthPixels;
        final LinearLayout mainContent = view.findViewById(R.id.mainContent);
        // The background height follows the width as in the other screens: a 1080 pixel width
        // gives about 1851 pixels.
        Glide.with(this)
                .asBitmap()
                .load(R.mipmap.background)
                .apply(new RequestOptions().override(width,(int) Math.round(width / 0.5833333)))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        mainContent.setBackground(new BitmapDrawable(getResources(), resource));
                    }
                });
        ImageView topBorder = view.findViewById(R.id.top_border);
        Glide.with(this)
                .load(R.drawable.containertop)
                .apply(new RequestOptions().override(width,(int) Math.round(width / 13.85167)))
                .into(topBorder);

        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        ImageView flower = view.findViewById(R.id.flower);
        flower.startAnimation(rotate);

        noResult = view.findViewById(R.id.noResult);
        noResult.setTypeface(iransans);
        TextView txtTitle = view.findViewById(R.id.titleTxt);
        txtTitle.setTypeface(iransans);
        txtTitle.setText(getArguments().getString("ExamTitle"));

        ImageButton imgBtn = view.findViewById(R.id.btnReturn);
        imgBtn.setOnClickListener(backView -> {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
                getActivity().getSupportFragmentManager().popBackStack();
        });

        Button btnSave = view.findViewById(R.id.btnSave);
        btnSave.setTypeface(iransans);
        btnSave.setOnClickListener(saveView -> {
            // Row i was built from entry i of the loaded students
            JSONArray marks = new JSONArray();
            try {
                // Loops over the rows, not the array, so pressing Save before the list has loaded
                // sends an empty array "[]". For two rows the result looks like
                // [{"StudentID":"12","Mark":"18"},{"StudentID":"15","Mark":""}], with an empty
                // field sent as an empty mark.
                for (int i = 0; i < studentList.getChildCount(); i++) {
                    EditText studentMark = studentList.getChildAt(i).findViewById(R.id.studentMark);
                    marks.put(new JSONObject().put("StudentID", students.getJSONObject(i).getString("ID"))
                            .put("Mark", studentMark.getText().toString().trim()));
                }
            } catch (JSONException e) {
                // If an entry lacks ID the loop stops there, and the pairs built so far are still
                // sent below.
                e.printStackTrace();
            }
            new SaveMarks(marks.toString()).execute();
        });

        new StudentList().execute();
        return view;
    }

    // Calls a method of the web service with the exam (and the marks, when given); returns its reply, or null when the call failed
    private String callService(String method, String marks) {
        // Parameter order is ExamID, then Marks only when marks is non-null, then RoleID and
        // Security; StudentList passes null and SaveMarks passes the JSON text.
        SoapObject request = new SoapObject("http://teacher-service.example/", method);
        PropertyInfo examIDParam = new PropertyInfo();
        examIDParam.setName("ExamID");
        examIDParam.setValue(ExamID);
        request.addProperty(examIDParam);
        if (marks != null) {
            PropertyInfo marksParam = new PropertyInfo();
            marksParam.setName("Marks");
            marksParam.setValue(marks);
            request.addProperty(marksParam);
        }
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
        HttpTransportSE se = new HttpTransportSE("https://teacher-service.example/webservice/kinderws.asmx");
        try {
            // The SOAP action is the namespace plus the method; any failure, including a reply
            // that isn't a primitive, comes back as null.
            se.call("http://teacher-service.example/" + method, envelope);
            return ((SoapPrimitive) envelope.getResponse()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private class StudentList extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // No marks are passed, so the request holds only ExamID, RoleID and Security.
            return callService("SelectStudentsMark", null);
        }

        @Override
        protected void onPostExecute(String result) {
            // Closed before the isAdded check so a detached fragment doesn't leave the spinner up.
            progDailog.dismiss();
            if (!isAdded()) return;
            if (!TextUtils.isEmpty(result)) {
                try {
                    // Replaced only after a successful parse; a reply that isn't an array throws
                    // before the rows are cleared, so the old rows and their array stay paired.
                    students = new JSONArray(result);
                    studentList.removeAllViews();
                    for (int i = 0; i < students.length(); i++) {
                        JSONObject studentJson = students.getJSONObject(i);
                        View child = getLayoutInflater().inflate(R.layout.custom_mark_item, null);
                        TextView studentName = child.findViewById(R.id.studentName);
                        studentName.setTypeface(iransansfa, Typeface.BOLD);
                        studentName.setText(studentJson.getString("NameFamily"));
                        EditText studentMark = child.findViewById(R.id.studentMark);
                        studentMark.setTypeface(iransansfa);
                        // Prefills the field with the stored mark, so saving without edits resends
                        // the current marks; an entry without Mark throws, and the rows stop
                        // there.
                        studentMark.setText(studentJson.getString("Mark"));
                        studentList.addView(child);
                    }
                    // noResult shows only when the array is empty.
                    noResult.setVisibility(students.length() > 0 ? View.GONE : View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else
                MessageBox("ارتباط شما با اینترنت قطع شده است");
        }

        @Override
        protected void onPreExecute() {
            if (!isRemoving())
                progDailog.show();
        }
    }

    private class SaveMarks extends AsyncTask<Void, Void, String> {
        String Marks;
        SaveMarks(String marks) {
            Marks = marks;
        }

        @Override
        protected String doInBackground(Void... params) {
            // The marks string was built on the main thread before the task started, so edits made
            // during the call are not included.
            return callService("AddStudentsMark", Marks);
        }

        @Override
        protected void onPostExecute(String result) {
            progDailog2.dismiss();
            if (!isAdded()) return;
            // Only an exact OK counts as saved; null, empty or any other reply shows the error
            // toast. The literal comes first so a null result doesn't throw.
            if ("OK".equals(result))
                MessageBox("نمرات با موفقیت ثبت شد");
            else
                MessageBox("ارتباط شما با اینترنت قطع شده است");
        }

        @Override
        protected void onPreExecute() {
            if (!isRemoving())
                progDailog2.show();
        }
    }

    /**
     * Shows the message in the app font through the custom toast layout, for the long duration,
     * 100 pixels above the bottom.
     */
    private void MessageBox(String message)
    {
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
