/*
 * Lets a teacher view a class's exams and register new ones through a SOAP web service, inside a
 * two-tab screen: an exam list and a new-exam form. On creation it builds the UI and checks that
 * the service host resolves by DNS. If it does, MainContent runs; otherwise a retry dialog
 * appears. MainContent fills the class spinner, a fixed exam-type spinner and one row per exam,
 * where each row opens a description dialog or a StudentsMarks fragment. The spinner listeners
 * store teacherClassroomID and examTypeID in fields that SaveExam reads when it posts, and a
 * successful save clears the form and reruns MainContent.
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
import android.os.Build;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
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
 * The fragment itself is passed to the Persian date picker as its listener, so a picked date
 * arrives in onDateSet and is written into examDay.
 */
public class ExamManagement extends Fragment implements com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog.OnDateSetListener {
    /**
     * Raw JSON text returned by ClassTestList. It is reset to null at the start of each fetch, so
     * a failed call leaves it null and onPostExecute shows the connection message.
     */
    private String ExamResult;
    /**
     * Response text from AddTest. Only the exact string "OK" is treated as success.
     */
    private String AddExamResult;
    private EditText examDay;
    private EditText description;
    /**
     * Rebuilt on each successful load, and each entry's position equals its "ID", so spinner
     * position and ID always agree.
     */
    private ArrayList<HashMap<String, String>> examTypes;
    /**
     * Set only by the exam-type spinner's listener, and sent as TestType by SaveExam. It stays
     * null until the spinner reports a selection after its adapter is set.
     */
    private String examTypeID;
    private TextView noresult;
    /**
     * Backs the class spinner, so a spinner position indexes straight into this list to find the
     * classroom ID.
     */
    private ArrayList<HashMap<String, String>> TeacherClassItems;
    private Spinner spinner_teacherList;
    private Spinner spinner_examType;
    private LinearLayout ExamItems;
    Typeface iransansfa;
    Typeface iransans;
    /**
     * progDailog covers loading the list and progDailog2 covers saving. Each is shown in its
     * task's onPreExecute and dismissed in its onPostExecute.
     */
    private ProgressDialog progDailog;
    private ProgressDialog progDailog2;
    /**
     * Written by the class spinner. The save button does nothing while this is empty.
     */
    private String teacherClassroomID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View MainView = inflater.inflate(R.layout.fragment_exam_management, container, false);
        // iransans is used for labels and buttons, and iransansfa for inputs and list text.
        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");
        ImageButton imgBtn = MainView.findViewById(R.id.btnReturn);
        // Pops only when the back stack has entries, so the button does nothing when this fragment
        // is the root.
        imgBtn.setOnClickListener(view -> {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
                getActivity().getSupportFragmentManager().popBackStack();
        });
        progDailog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        // Both progress dialogs cannot be cancelled by the user. They close only through the
        // tasks' onPostExecute.
        progDailog.setCanceledOnTouchOutside(false);
        //to add custom font
        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");
        SpannableString ProgressTxt = new SpannableString("در حال بارگذاری اطلاعات...");
        // The span covers the whole message, from 0 to its length, so every character of the
        // dialog text is drawn in the byekan font.
        ProgressTxt.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);
        progDailog2 = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog2.setCanceledOnTouchOutside(false);
        SpannableString ProgressTxt2 = new SpannableString("در حال ثبت امتحان جدید...");
        ProgressTxt2.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog2.setMessage(ProgressTxt2);
        progDailog2.setIndeterminate(false);
        progDailog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog2.setCancelable(false);
        // Turns 0 to 180 degrees about the view's centre, taking 3 seconds per cycle, repeating
        // forever at a linear speed.
        RotateAnimation rotate = new RotateAnimation(
                0f, 180f,
                Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);
        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        final ImageView flower = MainView.findViewById(R.id.flower1);
        flower.startAnimation(rotate);

        final ImageView flower2 = MainView.findViewById(R.id.flower2);
        // Both decorations share one animation object, so they turn in step.
        flower2.startAnimation(rotate);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int width = dm.widthPixels;
        final LinearLayout mainContent = MainView.findViewById(R.id.mainContent);
        // The background height is width divided by 0.5833333, roughly 1.714 times the width. For
        // example, a 1080-pixel-wide screen gives 1851.43, which rounds to 1851.
        int height = (int) Math.round(width / .5833333);
        Glide.with(this)
                .asBitmap()
                .load(R.mipmap.background)
                .apply(new RequestOptions().override(width, height))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        BitmapDrawable background = new BitmapDrawable(getResources(), resource);
                        mainContent.setBackground(background);
                    }
                });
        ImageView topBorder = MainView.findViewById(R.id.top_border);
        // Same idea for the top border. A width of 1080 divided by 13.85167 gives 77.97, so the
        // border is 78 pixels tall.
        int topBorderHeight = (int) Math.round(width / 13.85167);
        Glide.with(this)
                .load(R.drawable.containertop)
                .apply(new RequestOptions().override(width, topBorderHeight))
                .into(topBorder);
        Button saveExam = MainView.findViewById(R.id.SaveExam);
        saveExam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // examDay and description are assigned further down in this method, but the click
                // can only happen after onCreateView returns, so both are set by then. Only the
                // date and the classroom ID are checked here; the description may be empty, and
                // the exam type is whatever examTypeID holds.
                if (!TextUtils.isEmpty(examDay.getText().toString()) && !TextUtils.isEmpty(teacherClassroomID)) {
                    // The date and description are copied now, at click time. The type and
                    // classroom ID are read from the fields later, inside doInBackground.
                    SaveExam saveExam = new SaveExam(examDay.getText().toString(), description.getText().toString());
                    saveExam.execute();
                }
            }
        });

        description = MainView.findViewById(R.id.description);

        spinner_teacherList = MainView.findViewById(R.id.spinner_teacherList);
        spinner_teacherList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // TeacherClassItems is the same list given to this spinner's adapter, so position
                // lines up with the class that was picked.
                teacherClassroomID = TeacherClassItems.get(position).get("ID");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        spinner_examType = MainView.findViewById(R.id.spinner_examType);
        spinner_examType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The exam-type list is built with "ID" equal to index, so this yields "0" to "4".
                examTypeID = examTypes.get(position).get("ID");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        examDay = MainView.findViewById(R.id.examDay);
        // Opens the picker preset to today's Persian date.
        examDay.setOnClickListener(view -> {
            PersianCalendar now = new PersianCalendar();
            com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog dpd = com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog.newInstance(
                    ExamManagement.this,
                    now.getPersianYear(),
                    now.getPersianMonth(),
                    now.getPersianDay()
            );
            // The library dialog is shown through the activity's framework FragmentManager, not
            // the support one used for the other fragments.
            dpd.show(getActivity().getFragmentManager(), "DatePickerDialog");
        });

        noresult = MainView.findViewById(R.id.noResult);

        noresult.setTypeface(iransans);
        description.setTypeface(iransansfa, Typeface.BOLD);
        saveExam.setTypeface(iransans);
        examDay.setTypeface(iransansfa, Typeface.BOLD);
        ExamItems = MainView.findViewById(R.id.ExamItems);
        TextView txtTitle = MainView.findViewById(R.id.titleTxt);
        txtTitle.setTypeface(iransansfa, Typeface.BOLD);

        TextView newListTitle = MainView.findViewById(R.id.newListTitle);
        TextView oldListTitle = MainView.findViewById(R.id.oldListTitle);
        newListTitle.setTypeface(iransans);
        oldListTitle.setTypeface(iransans);

        TabHost host = MainView.findViewById(R.id.tabHost);
        // TabHost needs setup() before tabs can be added when it is not hosted by a TabActivity.
        host.setup();

        host.setOnTabChangedListener(s -> {
            // Hides the soft keyboard whenever the tab changes, so it does not linger over the
            // exam list after typing in the form.
            InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(MainView.getWindowToken(), 0);
        });

        //Tab 1
        TabHost.TabSpec tab1 = host.newTabSpec("Tab One");
        tab1.setContent(R.id.ExamList);
        tab1.setIndicator("اسامی امتحانات");
        host.addTab(tab1);

        // Walks the TabHost view tree: its first child is a LinearLayout whose first child is the
        // TabWidget, and each tab indicator's second child is taken to be its title TextView.
        LinearLayout linear = (LinearLayout) host.getChildAt(0);
        TabWidget tw = (TabWidget) linear.getChildAt(0);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // Styling is attempted only above KitKat and inside a try block. If the view tree
            // differs, the tab simply keeps its default look.
            try {
                LinearLayout firstTabLayout = (LinearLayout) tw.getChildAt(0);
                TextView tabHeader = (TextView) firstTabLayout.getChildAt(1);
                tabHeader.setTypeface(iransans);
                tabHeader.setTextColor(getResources().getColor(R.color.Gray));
                tabHeader.setTextSize(13);
            } catch (Exception ex) {
            }
        }
        //Tab 2
        TabHost.TabSpec tab2 = host.newTabSpec("Tab Two");
        tab2.setContent(R.id.NewExam);
        tab2.setIndicator("ثبت امتحان جدید");
        host.addTab(tab2);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            try {
                // Same lookup for the second tab, at index 1 of the TabWidget.
                LinearLayout secondTabLayout = (LinearLayout) tw.getChildAt(1);
                TextView tabHeader = (TextView) secondTabLayout.getChildAt(1);
                tabHeader.setTypeface(iransans);
                tabHeader.setTextColor(getResources().getColor(R.color.Gray));
                tabHeader.setTextSize(13);
            } catch (Exception ex) {
            }
        }

        // Waits up to 5 seconds for the host to resolve before the layout is returned.
        if (internetConnectionAvailable(5)) {
            MainContent mainContent1 = new MainContent();
            mainContent1.execute();
        } else {
            // The dialog cannot be dismissed by the user. It closes only when a retry resolves the
            // host, which also starts the load; a failed retry leaves it open.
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
                    MainContent retryContent = new MainContent();
                    retryContent.execute();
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
        return MainView;
    }

    @Override
    public void onDateSet(com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear counts from zero, hence the +1. For example, month 0 and day 5 give the year
        // followed by "/1/5", with no zero padding.
        examDay.setText(year + "/" + (monthOfYear + 1) + "/" + dayOfMonth);
    }

    /**
     * Resolves the service host on a single-thread executor and waits at most timeOut seconds. An
     * unresolved name returns null from the task, and a timeout, interruption or execution error
     * leaves inetAddress null, so all of these make the method return false.
     */
    public boolean internetConnectionAvailable(int timeOut) {
        InetAddress inetAddress = null;
        try {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<InetAddress> future = executor.submit(() -> {
                try {
                    return InetAddress.getByName("teacher-service.example");
                } catch (UnknownHostException e) {
                    return null;
                }
            });
            // shutdown stops new submissions, but the task already submitted still runs to
            // completion.
            executor.shutdown();
            inetAddress = future.get(timeOut, TimeUnit.SECONDS);
            future.cancel(true);
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        } catch (TimeoutException e) {
        }
        return inetAddress != null && !inetAddress.equals("");
    }

    /**
     * Shows msg in a custom toast layout, drawn in iransans, near the bottom of the screen with a
     * 100-pixel offset and long duration.
     */
    private void MessageBox(String msg) {
        // Inflate the Layout
        LayoutInflater inflater = getLayoutInflater();

        View layout = inflater.inflate(R.layout.custom_toast, getActivity().findViewById(R.id.custom_toast_layout_id));
        TextView text = layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText(msg);

        Toast toast = new Toast(getActivity().getBaseContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * View holder for a spinner row, kept in the row's tag.
     */
    public class ListContent {
        TextView name;
    }

    /**
     * Spinner adapter over a list of maps, showing each map's "Title". getItem returns the
     * position, not the map, so callers index the backing list themselves, as the spinner
     * listeners do.
     */
    private class FillSpinnerItems extends BaseAdapter {
        private LayoutInflater mInflater;
        ArrayList<HashMap<String, String>> itms;

        public FillSpinnerItems(ArrayList<HashMap<String, String>> lstitems) {
            super();
            itms = lstitems;
            mInflater = LayoutInflater.from(getActivity());
        }

        public int getCount() {
            return itms.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView and its tagged holder when one is given, and inflates spinner_style
         * only for new rows.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ListContent holder;
            if (v == null) {
                v = mInflater.inflate(R.layout.spinner_style, null);
                holder = new ListContent();
                holder.name = v.findViewById(R.id.textView1);
                v.setTag(holder);
            } else {
                holder = (ListContent) v.getTag();
            }
            holder.name.setTypeface(iransansfa, Typeface.BOLD);
            holder.name.setText(itms.get(position).get("Title"));
            return v;
        }
    }

    /**
     * Fetches the teacher's classes and the exam list, then builds the spinners and exam rows on
     * the UI thread.
     */
    private class MainContent extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            // Cleared first so that a failed call cannot leave a previous response behind.
            ExamResult = null;
            String SOAP_ACTION = "http://teacher-service.example/ClassTestList";
            String METHOD_NAME = "ClassTestList";
            String NAMESPACE = "http://teacher-service.example/";
            String URL = "https://teacher-service.example/webservice/kinderws.asmx";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            // The teacher, classroom, academic-year and kindergarten IDs come from the
            // "teacherApplication" preferences. A missing key is sent as null.
            SharedPreferences prefs = getActivity().getSharedPreferences("teacherApplication", Context.MODE_PRIVATE);
            PropertyInfo TeacherIDParam = new PropertyInfo();
            TeacherIDParam.setName("TeacherID");
            TeacherIDParam.setValue(prefs.getString("idTeacher", null));
            request.addProperty(TeacherIDParam);

            PropertyInfo ClassIDParam = new PropertyInfo();
            ClassIDParam.setName("ClassID");
            ClassIDParam.setValue(prefs.getString("idClassroom", null));
            request.addProperty(ClassIDParam);

            PropertyInfo AcademicYearIDParam = new PropertyInfo();
            AcademicYearIDParam.setName("AcademicYearID");
            AcademicYearIDParam.setValue(prefs.getString("idAcademic", null));
            request.addProperty(AcademicYearIDParam);

            PropertyInfo KindergartenIDParam = new PropertyInfo();
            KindergartenIDParam.setName("KindergartenID");
            KindergartenIDParam.setValue(prefs.getString("idKindergarten", null));
            request.addProperty(KindergartenIDParam);

            PropertyInfo RoleIDParam = new PropertyInfo();
            RoleIDParam.setName("RoleID");
            // RoleID is fixed at "7", the same value AddTest sends.
            RoleIDParam.setValue("7");
            request.addProperty(RoleIDParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // ksoap2's dotNet flag adapts serialization to .NET-style services such as this .asmx
            // endpoint.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);

                // The response is expected to be a single primitive string. A network error, a
                // SOAP fault or a failed cast all land in the catch block and leave ExamResult
                // null.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                ExamResult = response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog is dismissed before the isAdded check, so it does not stay up after the
            // fragment has detached.
            if (progDailog != null && progDailog.isShowing())
                progDailog.dismiss();
            // Once detached, getActivity and the views are no longer usable, so nothing else is
            // done.
            if (!isAdded()) return;
            if (!TextUtils.isEmpty(ExamResult)) {
                try {

                    JSONObject jobj = new JSONObject(ExamResult);
                    // Using getString and then parsing accepts TeacherClasses either as a JSON
                    // array or as a string holding one, because org.json turns an array into its
                    // JSON text.
                    JSONArray jArray2 = new JSONArray(jobj.getString("TeacherClasses"));
                    // With an empty class array, TeacherClassItems and the spinner keep whatever a
                    // previous load put there.
                    if (jArray2.length() > 0) {
                        TeacherClassItems = new ArrayList<HashMap<String, String>>();
                        if (jArray2.length() > 0) {
                            for (int i = 0; i < jArray2.length(); i++) {
                                JSONObject json_data2 = jArray2.getJSONObject(i);
                                HashMap<String, String> newitem = new HashMap<String, String>();
                                newitem.put("Title", json_data2.getString("Title"));
                                newitem.put("ID", json_data2.getString("ID"));
                                TeacherClassItems.add(newitem);
                            }
                            FillSpinnerItems spinnerAdapter = new FillSpinnerItems(TeacherClassItems);
                            spinner_teacherList.setAdapter(spinnerAdapter);
                        }
                    }
                    // The five exam types are fixed in the app, not fetched. Index i becomes ID
                    // String.valueOf(i), for example the third title gets "2".
                    examTypes = new ArrayList<HashMap<String, String>>();
                    String[] items = new String[]{"مستمر", "پایانی", "کلاسی", "نهایی", "متفرقه"};
                    for (int i = 0; i < items.length; i++) {
                        HashMap<String, String> newitem = new HashMap<String, String>();
                        newitem.put("Title", items[i]);
                        newitem.put("ID", String.valueOf(i));
                        examTypes.add(newitem);
                    }
                    FillSpinnerItems spinnerAdapter = new FillSpinnerItems(examTypes);
                    spinner_examType.setAdapter(spinnerAdapter);
                    // A missing ExamList throws into the catch below after the spinners are
                    // already filled. The old rows are removed only after parsing succeeds, so
                    // they stay on failure.
                    JSONArray jArray = new JSONArray(jobj.getString("ExamList"));
                    ExamItems.removeAllViews();
                    if (jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_data = jArray.getJSONObject(i);
                            View child = getLayoutInflater().inflate(R.layout.custom_exam_item, null);
                            TextView examTitle = child.findViewById(R.id.examTitle);
                            TextView examDate = child.findViewById(R.id.examDate);
                            ImageView students = child.findViewById(R.id.students);
                            // The students icon is hidden for every row. Opening marks is done by
                            // tapping the row itself.
                            students.setVisibility(View.GONE);
                            ImageView description = child.findViewById(R.id.description);
                            examDate.setTypeface(iransansfa);
                            examTitle.setTypeface(iransansfa, Typeface.BOLD);
                            examTitle.setText("امتحان " + json_data.getString("TestType") + " درس " + json_data.getString("Title"));
                            examDate.setText(json_data.getString("TestDate"));
                            // json_data is a fresh local for each iteration, so each listener
                            // reads its own exam.
                            description.setOnClickListener(view -> {
                                try {
                                    //Add information dialog
                                    final Dialog dialog = new Dialog(getActivity());
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setCancelable(false);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.custom_dialog_information);
                                    TextView text2 = dialog.findViewById(R.id.txt_title);
                                    text2.setTypeface(iransansfa, Typeface.BOLD);
                                    text2.setText("امتحان " + json_data.getString("Title"));
                                    TextView notifyText = dialog.findViewById(R.id.notifyText);
                                    notifyText.setTypeface(iransansfa);
                                    // The description is stored Base64-encoded, matching SaveExam,
                                    // and is decoded here as UTF-8 text.
                                    notifyText.setText(new String(Base64.decode(json_data.getString("Description"), Base64.DEFAULT), Charset.forName("UTF-8")));
                                    ImageButton closeBtn = dialog.findViewById(R.id.btn_close);
                                    closeBtn.setOnClickListener(v -> {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    });
                                    // Like the retry dialog, it is shown only while the fragment
                                    // is not being removed.
                                    if (!isRemoving()) {
                                        dialog.show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            });
                            // Tapping a row opens StudentsMarks with the exam's ID and display
                            // title. The fragment replaces the main container and is added to the
                            // back stack, so back, or btnReturn there, returns here.
                            child.setOnClickListener(view -> {
                                try {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ExamID", json_data.getString("ID"));
                                    bundle.putString("ExamTitle", "امتحان " + json_data.getString("TestType") + " درس " + json_data.getString("Title"));
                                    StudentsMarks studentsMarks = new StudentsMarks();
                                    studentsMarks.setArguments(bundle);
                                    FragmentManager fragManager = getActivity().getSupportFragmentManager();
                                    FragmentTransaction fragTransaction = fragManager.beginTransaction();
                                    fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                    fragTransaction.replace(R.id.maincontent, studentsMarks, studentsMarks.getTag());
                                    fragTransaction.addToBackStack(null);
                                    fragTransaction.commit();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            });
                            ExamItems.addView(child);
                        }
                        // noresult is visible only when the server sent an empty exam list.
                        noresult.setVisibility(View.GONE);
                    } else {
                        noresult.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // A null or empty result means the call failed.
                MessageBox("ارتباط شما با اینترنت قطع شده است");
            }
        }

        @Override
        protected void onPreExecute() {
            // The dialog is shown only while the fragment is not being removed.
            if (!isRemoving()) {
                progDailog.show();
            }
        }
    }

    /**
     * Sends one new exam to AddTest and, when the reply is "OK", reloads the list.
     */
    private class SaveExam extends AsyncTask<String, Void, Void> {
        String examDate;
        String examDescription;

        SaveExam(String examDate, String examDescription) {
            this.examDate = examDate;
            this.examDescription = examDescription;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Cleared first so the result reflects only this call.
            AddExamResult = null;
            String SOAP_ACTION = "http://teacher-service.example/AddTest";
            String METHOD_NAME = "AddTest";
            String NAMESPACE = "http://teacher-service.example/";
            String URL = "https://teacher-service.example/webservice/kinderws.asmx";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            PropertyInfo TestTypeParam = new PropertyInfo();
            TestTypeParam.setName("TestType");
            // examTypeID is read here, on the background thread, so it is the type selected when
            // the task runs.
            TestTypeParam.setValue(examTypeID);
            request.addProperty(TestTypeParam);
            PropertyInfo TestDateParam = new PropertyInfo();
            TestDateParam.setName("TestDate");
            TestDateParam.setValue(examDate);
            request.addProperty(TestDateParam);
            PropertyInfo DescriptionParam = new PropertyInfo();
            DescriptionParam.setName("Description");
            // The description is encoded as UTF-8 bytes and then Base64, the reverse of the decode
            // in MainContent's description dialog. An empty description becomes an empty string.
            DescriptionParam.setValue(Base64.encodeToString(examDescription.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT));
            request.addProperty(DescriptionParam);
            PropertyInfo TeacherClassroomIDParam = new PropertyInfo();
            TeacherClassroomIDParam.setName("TeacherClassroomID");
            TeacherClassroomIDParam.setValue(teacherClassroomID);
            request.addProperty(TeacherClassroomIDParam);

            PropertyInfo RoleIDParam = new PropertyInfo();
            RoleIDParam.setName("RoleID");
            RoleIDParam.setValue("7");
            request.addProperty(RoleIDParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // Any network, SOAP or cast failure leaves AddExamResult null, which onPostExecute
                // reports as a connection message.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                AddExamResult = response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (progDailog2 != null && progDailog2.isShowing())
                progDailog2.dismiss();
            if (!isAdded()) return;
            if (!TextUtils.isEmpty(AddExamResult)) {
                // The comparison is case-sensitive, so any other reply counts as failure.
                if (AddExamResult.equals("OK")) {
                    MessageBox("آزمون با موفقیت ثبت شد");
                    examDay.setText("");
                    description.setText("");
                    // Reloading makes the new exam appear in the list tab.
                    MainContent mainContent = new MainContent();
                    mainContent.execute();
                    ((MainActivity) getActivity()).RefreshContent();
                } else {
                    // Any reply other than "OK" shows the same message as an empty response.
                    MessageBox("ارتباط شما با اینترنت قطع شده است");
                }
            } else {
                MessageBox("ارتباط شما با اینترنت قطع شده است");
            }
        }

        @Override
        protected void onPreExecute() {
            // Shows the saving dialog unless the fragment is being removed. onPostExecute
            // dismisses it whether or not the save succeeded.
            if (!isRemoving()) {
                progDailog2.show();
            }
        }
    }

}
