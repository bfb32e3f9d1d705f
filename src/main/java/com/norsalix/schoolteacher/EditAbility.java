/*
 * Shows one student's ability rating for each class and lets the teacher change and submit the
 * ratings through a SOAP web service. onCreateView styles the screen and then runs a DNS check of
 * the service host. If the check passes, it starts AbilityList, which fills teacherClasses with
 * one row per entry: an ID text, a title and a spinner of rating labels. The save button collects
 * those rows into JsonItems and starts EditStudentAbility, which sends them and pops the back
 * stack on an "OK" reply. Both tasks share one progress dialog and write their replies to fields
 * that onPostExecute reads. A failed check shows a retry dialog instead.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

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

public class EditAbility extends Fragment {

    Typeface iransans,iransansfa;
    SharedPreferences prefs;
    private String StudentID;
    /**
     * Reply text of the last EditAbility call. It is written on the background thread and read in
     * onPostExecute, where null or empty is reported as a lost connection.
     */
    private String EditResult;
    private LinearLayout teacherClasses;
    /**
     * JSON array text returned by SelectAbility, parsed into rows by AbilityList.onPostExecute.
     */
    private String studentAbilityResult;
    /**
     * Built on the UI thread by the save button before EditStudentAbility starts, then serialized
     * to a string in doInBackground.
     */
    private JSONArray JsonItems;
    /**
     * One dialog shared by both tasks. Each task shows it in onPreExecute and dismisses it in
     * onPostExecute.
     */
    private ProgressDialog progDailog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_ability, container, false);
        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");
        prefs = getActivity().getSharedPreferences("teacherApplication", Context.MODE_PRIVATE);
        // Together with setCancelable(false) below, this dialog cannot be closed by touch or the
        // back key, only by a task finishing.
        progDailog = new ProgressDialog(getActivity(),R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);
        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");
        SpannableString ProgressTxt = new SpannableString("در حال بارگذاری اطلاعات...");
        ProgressTxt.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);

        // The fragment must be created with arguments holding "UserID" and "UserName". Without
        // arguments, getArguments() returns null and this line throws.
        StudentID = getArguments().getString("UserID");

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        // Scale the background to the screen width, keeping its aspect ratio
        final LinearLayout mainContent = view.findViewById(R.id.mainContent);
        // Height is width divided by the image's width-to-height ratio. For example, a
        // 1080-pixel-wide screen gives 1080 / 0.5833333 ≈ 1851.43, rounded to 1851.
        Double funcHeight = width / 0.5833333;
        int newHeight = (int) Math.round(funcHeight);
        Glide.with(this)
                .asBitmap()
                .load(R.mipmap.background)
                .apply(new RequestOptions().override(width, newHeight))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        BitmapDrawable background = new BitmapDrawable(getResources(), resource);
                        mainContent.setBackground(background);
                    }
                });

        ImageView topBorder = view.findViewById(R.id.top_border);
        // Same scaling for the top border strip. At 1080 pixels wide, 1080 / 13.85167 ≈ 77.97,
        // rounded to 78.
        double topBorderHeight = width/13.85167;
        newHeight = (int) Math.round(topBorderHeight);
        Glide.with(this).load(R.drawable.containertop).apply(new RequestOptions().override(width, newHeight)).into(topBorder);

        // Turns the flower 180 degrees about its own center every 3 seconds and restarts from 0,
        // forever. The linear interpolator keeps the speed constant.
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        ImageView flower = view.findViewById(R.id.flower);
        flower.startAnimation(rotate);

        teacherClasses = view.findViewById(R.id.teacherClasses);

        TextView abilityTitle = view.findViewById(R.id.abilityTitle);
        abilityTitle.setTypeface(iransansfa, Typeface.BOLD);
        abilityTitle.setText("ویرایش توانایی های "+getArguments().getString("UserName"));

        TextView txtTitle = view.findViewById(R.id.titleTxt);
        txtTitle.setTypeface(iransansfa, Typeface.BOLD);
        txtTitle.setText("وضعیت تحصیلی دانش آموز");

        Button btn = view.findViewById(R.id.editInformation);
        btn.setTypeface(iransans);
        btn.setOnClickListener(v -> {
            // Rebuilt on each click, so items from an earlier attempt are not sent again.
            JsonItems = new JSONArray(new ArrayList<>());
            for(int i = 0; i < teacherClasses.getChildCount(); i++) {
                try {
                    View item = teacherClasses.getChildAt(i);
                    TextView tv = item.findViewById(R.id.TeacherClassID);
                    Spinner sp = item.findViewById(R.id.spinner_teacherList);
                    JSONObject abilityItem = new JSONObject();
                    abilityItem.put("ID",tv.getText().toString());
                    // The spinner adapter's getItem returns the position, so this stores the
                    // selected index as text. For example, the fourth rating label sends "4", and
                    // the placeholder gives "0".
                    abilityItem.put("Ability", sp.getSelectedItem().toString());
                    // Position 0 is the "choose" placeholder, skip unselected items
                    if(!sp.getSelectedItem().toString().equals("0")) {
                        JsonItems.put(abilityItem);
                    }
                } catch (JSONException e) {
                    // A failing put only drops that one row; the loop goes on with the rest.
                    e.printStackTrace();
                }
            }
            // The check runs on the UI thread, which waits up to 5 seconds for the host lookup.
            if (internetConnectionAvailable(5)) {
                new EditAbility.EditStudentAbility().execute();
            }
            else {
                // Retry dialog with no way out except the button. The button dismisses the dialog
                // only after a check succeeds; otherwise the dialog stays up.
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
                retryBtn.setOnClickListener(v2 -> {
                    if (internetConnectionAvailable(5)) {
                        new EditAbility.EditStudentAbility().execute();
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
                // Not shown while the fragment is being removed, so no dialog appears over a
                // screen that is leaving.
                if (!isRemoving()) {
                    dialog.show();
                }
            }
        });

        ImageButton imgBtn = view.findViewById(R.id.btnReturn);
        imgBtn.setOnClickListener(v -> {
            // Pops only when an entry exists; otherwise the button does nothing.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // Initial load of the rows, guarded by the same connectivity check and retry dialog as the
        // save button.
        if (internetConnectionAvailable(5)) {
            new EditAbility.AbilityList().execute();
        }
        else {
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
                    new EditAbility.AbilityList().execute();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            if (!isRemoving()) {
                dialog.show();
            }
        }

        return view;
    }

    // Checks connectivity by resolving the service host within the given number of seconds
    public boolean internetConnectionAvailable(int timeOut) {
        // Stays null when the lookup fails, which makes the method return false.
        InetAddress inetAddress = null;
        boolean availableflag = true;
        try {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<InetAddress> future = executor
                    .submit(() -> {
                        try {
                            // An unknown host returns null instead of throwing, so it ends up the
                            // same as a timeout.
                            return InetAddress.getByName("schoolservice.example");
                        }
                        catch (UnknownHostException e) {
                            return null;
                        }
                    });
            // shutdown only stops the executor from taking new tasks. The submitted lookup keeps
            // running.
            executor.shutdown();
            // A timeout, interruption or execution failure throws out of get into the empty catch,
            // so the cancel call is skipped and inetAddress stays null.
            inetAddress = future.get(timeOut, TimeUnit.SECONDS);
            future.cancel(true);
        } catch (InterruptedException | ExecutionException | TimeoutException ignored) {

        }

        if(inetAddress==null||inetAddress.equals("")){
            availableflag=false;
        }

        return availableflag;
    }

    /**
     * Shows message in a custom toast layout at the bottom of the screen, 100 pixels up, with the
     * iransans font. toastLength is passed straight to setDuration, so callers use the Toast
     * length constants.
     */
    private void MessageBox(String message, int toastLength) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast,getActivity().findViewById(R.id.custom_toast_layout_id));
        TextView text = layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText(message);
        Toast toast = new Toast(getActivity().getBaseContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(toastLength);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Sends the selected ratings. doInBackground does the SOAP call off the UI thread, and
     * onPostExecute reacts on the UI thread.
     */
    private class EditStudentAbility extends AsyncTask<String, Void, Void> {
        protected Void doInBackground(String... urls) {
            SoapObject request = new SoapObject("http://schoolservice.example/", "EditAbility");
            PropertyInfo StudentIDParam =new PropertyInfo();
            StudentIDParam.setName("StudentID");
            StudentIDParam.setValue(StudentID);
            request.addProperty(StudentIDParam);
            PropertyInfo AcademicYearIDParam =new PropertyInfo();
            AcademicYearIDParam.setName("AcademicYearID");
            // A preference that was never saved passes null here as the parameter value.
            AcademicYearIDParam.setValue(prefs.getString("idAcademic", null));
            request.addProperty(AcademicYearIDParam);
            PropertyInfo ClassIDParam =new PropertyInfo();
            ClassIDParam.setName("ClassID");
            ClassIDParam.setValue(prefs.getString("idClassroom", null));
            request.addProperty(ClassIDParam);
            PropertyInfo TeacherClassItemsParam =new PropertyInfo();
            TeacherClassItemsParam.setName("TeacherClassItems");
            // Requires JsonItems to be set first. Only the save button's click handler sets it
            // before starting this task.
            TeacherClassItemsParam.setValue(JsonItems.toString());
            request.addProperty(TeacherClassItemsParam);
            PropertyInfo UserRoleParam =new PropertyInfo();
            UserRoleParam.setName("RoleID");
            UserRoleParam.setValue("7");
            request.addProperty(UserRoleParam);
            PropertyInfo SecurityParam =new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_TOKEN_PLACEHOLDER");
            request.addProperty(SecurityParam);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Asks ksoap2 to use the .NET-style encoding that ASMX services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE se = new HttpTransportSE("https://schoolservice.example/webservice/schoolws.asmx");
            try {
                se.call("http://schoolservice.example/EditAbility", envelope);
                // The reply must be a single primitive. A network error, SOAP fault or failed cast
                // goes to the catch, and EditResult is not assigned here.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                EditResult = response.toString();
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void unused) {
            // Dismissed before the isAdded check, so the dialog closes even when the fragment has
            // already left its activity.
            if (progDailog!=null && progDailog.isShowing()) {
                progDailog.dismiss();
            }
            // Stops before touching getActivity() once the fragment is detached.
            if (!isAdded()) return;
            if(!TextUtils.isEmpty(EditResult)) {
                // A non-empty reply other than "OK" shows no message and leaves the screen open.
                if(EditResult.equals("OK")){
                    MessageBox("اطلاعات با موفقیت ویرایش شد", Toast.LENGTH_LONG);
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
            }
            else {
                MessageBox("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_LONG);
            }
        }

        protected void onPreExecute() {
            // Not shown while the fragment is being removed.
            if(!isRemoving()) {
                progDailog.show();
            }
        }
    }

    /**
     * Loads the student's per-class ratings and builds one row for each.
     */
    private class AbilityList extends AsyncTask<String, Void, Void> {
        protected Void doInBackground(String... urls) {
            // Same envelope, transport and reply handling as the edit task, but with a different
            // action and parameter set.
            SoapObject request = new SoapObject("http://schoolservice.example/", "SelectAbility");
            PropertyInfo StudentIDParam = new PropertyInfo();
            StudentIDParam.setName("StudentID");
            StudentIDParam.setValue(StudentID);
            request.addProperty(StudentIDParam);
            PropertyInfo ClassIDParam = new PropertyInfo();
            ClassIDParam.setName("ClassID");
            ClassIDParam.setValue(prefs.getString("idClassroom", null));
            request.addProperty(ClassIDParam);
            PropertyInfo TeacherIDParam =new PropertyInfo();
            TeacherIDParam.setName("TeacherID");
            TeacherIDParam.setValue(prefs.getString("idTeacher", null));
            request.addProperty(TeacherIDParam);
            PropertyInfo AcademicYearIDParam =new PropertyInfo();
            AcademicYearIDParam.setName("AcademicYearID");
            AcademicYearIDParam.setValue(prefs.getString("idAcademic", null));
            request.addProperty(AcademicYearIDParam);
            PropertyInfo KindergartenIDParam =new PropertyInfo();
            KindergartenIDParam.setName("KindergartenID");
            KindergartenIDParam.setValue(prefs.getString("idKindergarten", null));
            request.addProperty(KindergartenIDParam);
            request.addProperty(AcademicYearIDParam);
            PropertyInfo UserRoleParam =new PropertyInfo();
            UserRoleParam.setName("RoleID");
            UserRoleParam.setValue("7");
            request.addProperty(UserRoleParam);
            PropertyInfo SecurityParam =new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_TOKEN_PLACEHOLDER");
            request.addProperty(SecurityParam);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE se = new HttpTransportSE("https://schoolservice.example/webservice/schoolws.asmx");
            try {
                se.call("http://schoolservice.example/SelectAbility", envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                studentAbilityResult = response.toString();
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void unused) {
            if (progDailog!=null && progDailog.isShowing()) {
                progDailog.dismiss();
            }
            if (!isAdded()) return;
            if(!TextUtils.isEmpty(studentAbilityResult)) {
                try {
                    // Cleared first, so a retry or repeated load replaces the rows instead of
                    // adding duplicates.
                    teacherClasses.removeAllViews();
                    JSONArray jArray2 = new JSONArray(studentAbilityResult);
                    if(jArray2.length()>0) {
                        for(int i = 0; i < jArray2.length(); i++) {
                            // Each object must have "Title" and "ID". If one is missing, the
                            // JSONException ends the loop, and the rows added so far stay on
                            // screen.
                            JSONObject json_data2 = jArray2.getJSONObject(i);
                            // Inflated without a parent and then added to teacherClasses below.
                            View child2 = getLayoutInflater().inflate(R.layout.custom_ability_item, null);
                            TextView TeacherClassID = child2.findViewById(R.id.TeacherClassID);
                            TextView teacherClassName = child2.findViewById(R.id.teacherClassName);
                            teacherClassName.setTypeface(iransansfa);
                            teacherClassName.setText(json_data2.getString("Title"));
                            TeacherClassID.setText(json_data2.getString("ID"));
                            Spinner spinner_teacherList = child2.findViewById(R.id.spinner_teacherList);
                            // Seven labels. Index 0 is the placeholder and 1 to 6 are ratings,
                            // matching what SpinnerItem returns.
                            String[] arraySpinner = new String[]{"انتخاب کنید","خیلی ضعیف","ضعیف","متوسط","خوب","خیلی خوب","عالی"};
                            EditAbility.FillSpinnerItems spinnerAdapter = new EditAbility.FillSpinnerItems(arraySpinner);
                            spinner_teacherList.setAdapter(spinnerAdapter);
                            // Posted, so the selection runs after onPostExecute returns and the
                            // row has been added. A missing "ability" key is caught inside and
                            // leaves the spinner on the placeholder.
                            spinner_teacherList.post(() -> {
                                try {
                                    spinner_teacherList.setSelection(SpinnerItem(json_data2.getString("ability")));
                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            });
                            teacherClasses.addView(child2);
                        }
                    }
                }
                catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }
            else {
                // An empty or null reply is reported as a lost connection. An empty JSON array
                // just gives an empty list with no message.
                MessageBox("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_LONG);
            }
        }

        protected void onPreExecute() {
            if(!isRemoving()) {
                progDailog.show();
            }
        }
    }

    // Maps an ability label to its spinner position; position 0 is the placeholder
    private int SpinnerItem(String str) {
        // The first switch gives each rating label its order, 0 to 5, or -1 if unknown. The second
        // switch shifts that order by one to skip the placeholder. For example, the third label
        // becomes 2 and then 3, which is its index in the spinner array. An unknown or empty
        // string becomes -1 and then 0, the placeholder.
        int id;
        switch (str){
            case "خیلی ضعیف":
                id=0;
                break;
            case "ضعیف":
                id=1;
                break;
            case "متوسط":
                id=2;
                break;
            case "خوب":
                id=3;
                break;
            case "خیلی خوب":
                id=4;
                break;
            case "عالی":
                id=5;
                break;
            default:
                id=-1;
                break;
        }
        switch (id){
            case 0:
                id=1;
                break;
            case 1:
                id=2;
                break;
            case 2:
                id=3;
                break;
            case 3:
                id=4;
                break;
            case 4:
                id=5;
                break;
            case 5:
                id=6;
                break;
            default:
                id=0;
                break;
        }
        return id;
    }

    /**
     * Adapter over a fixed array of labels. Each row uses the spinner_style layout and the bold
     * iransansfa font.
     */
    private class FillSpinnerItems extends BaseAdapter  {
        private LayoutInflater mInflater;
        String[] itms;

        FillSpinnerItems(String[] lstitems) {
            itms = lstitems;
            mInflater = LayoutInflater.from(getActivity());
        }

        public int getCount() {
            return itms.length;
        }

        /**
         * Returns the boxed position, not the label. The save button relies on this to compare
         * with "0" and to send the index as the ability.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ListContent holder;
            // A new view is inflated only when there is none to reuse. The holder in its tag saves
            // the findViewById call when the view is recycled.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.spinner_style, null);
                holder = new ListContent();
                holder.name = convertView.findViewById(R.id.textView1);
                convertView.setTag(holder);
            }
            else {
                holder = (ListContent) convertView.getTag();
            }
            // The font and text are set on every bind, because a recycled view may have shown a
            // different position.
            holder.name.setTypeface(iransansfa,Typeface.BOLD);
            holder.name.setText(itms[position]);
            return convertView;
        }
    }

    /**
     * View holder kept in each spinner row's tag by FillSpinnerItems.getView.
     */
    public class ListContent {
        TextView name;
    }
}
