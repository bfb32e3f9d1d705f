/*
 * Shows one student's delay records for the current school and academic year, and lets the teacher
 * add or delete a record, each through a SOAP call to the same web service. onCreateView builds
 * the screen, then checks that the service host resolves before starting RetrieveList. AddNewDelay
 * and DeleteDelay each start a fresh RetrieveList when the service replies OK, so after a change
 * the list is rebuilt from the server rather than edited locally. Each task writes its raw reply
 * into a fragment field in doInBackground and reads it back in onPostExecute, where a null or
 * empty reply is reported as a lost connection. The student comes from the fragment arguments, and
 * the school and year ids come from shared preferences.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.net.InetAddress;
import java.net.UnknownHostException;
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
 * The nested AsyncTask classes read and write this fragment's fields directly, so the student id,
 * the result strings and the progress dialogs are shared between the background calls and the
 * UI-thread callbacks.
 */
public class EditDelay extends Fragment {

    private LinearLayout delayItems;
    /**
     * One progress dialog per task kind: progDailog for loading the list, progDailog2 for adding
     * and progDailog3 for deleting. Each task shows its own dialog in onPreExecute and dismisses
     * it in onPostExecute.
     */
    private ProgressDialog progDailog, progDailog2, progDailog3;
    /**
     * Each result field holds the raw string its task received. Each task resets its own field to
     * null before calling, so a failed call leaves null rather than an earlier reply.
     */
    private String StudentID, AddDelayResult, DeleteDelayResult, ItemsResult;
    Typeface iransans, iransansfa;
    /**
     * Time unit appended to the typed delay amount. The spinner in the add dialog sets it to the
     * first label for position 0 and to the second label for any later position.
     */
    String DelayType;
    TextView noResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_edit_delay, container, false);

        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(),"fonts/iransansfa.ttf");

        // The fragment must be created with an arguments bundle carrying StudentID and
        // StudentName. Without a bundle, getArguments returns null and this line throws.
        StudentID = getArguments().getString("StudentID");

        //Progress Dialog Initializing Configuration
        progDailog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        // All three dialogs are non-cancelable and ignore outside touches, so only the task's
        // onPostExecute closes them.
        progDailog.setCanceledOnTouchOutside(false);
        // One Typeface loaded from assets is shared by the three progress messages. Each span
        // covers its whole string, from index 0 to its length, and is inclusive at both ends.
        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(),"fonts/byekan.ttf");
        SpannableString ProgressTxt = new SpannableString("در حال بارگذاری اطلاعات...");
        ProgressTxt.setSpan(new CustomTypefaceSpan("" , byekan), 0 , ProgressTxt.length() , Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);

        progDailog2 = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog2.setCanceledOnTouchOutside(false);
        SpannableString ProgressTxt2 = new SpannableString("در حال ثبت تأخیر دانش آموز...");
        ProgressTxt2.setSpan(new CustomTypefaceSpan("" , byekan), 0 , ProgressTxt2.length() , Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog2.setMessage(ProgressTxt2);
        progDailog2.setIndeterminate(false);
        progDailog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog2.setCancelable(false);

        progDailog3 = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog3.setCanceledOnTouchOutside(false);
        SpannableString ProgressTxt3 = new SpannableString("در حال حذف تأخیر دانش آموز...");
        ProgressTxt3.setSpan(new CustomTypefaceSpan("" , byekan), 0 , ProgressTxt3.length() , Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog3.setMessage(ProgressTxt3);
        progDailog3.setIndeterminate(false);
        progDailog3.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog3.setCancelable(false);

        FloatingActionButton myFab = view.findViewById(R.id.fab);
        // Each tap on the add button builds a fresh dialog. Nothing is kept between taps except
        // DelayType, which lives on the fragment.
        myFab.setOnClickListener(v -> {
            final Dialog dialog2 = new Dialog(getActivity());
            dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog2.setContentView(R.layout.custom_dialog_delay);

            dialog2.setCanceledOnTouchOutside(false);
            dialog2.setCancelable(false);

            TextView text1 = dialog2.findViewById(R.id.txt_content);
            TextView text2 = dialog2.findViewById(R.id.txt_title);
            EditText txtDelay = dialog2.findViewById(R.id.txtDelay);
            text1.setTypeface(iransansfa, Typeface.BOLD);
            text2.setTypeface(iransans);
            txtDelay.setTypeface(iransansfa);
            text2.setText("ثبت تأخیر " + getArguments().getString("StudentName"));

            Spinner timeUnitSpinner = dialog2.findViewById(R.id.spinner_payStatus);
            ArrayList<HashMap<String, String>> timeUnitItems = new ArrayList<>();
            // The two unit labels become one map per item under the key Title, which is the shape
            // FillSpinnerItems reads in getView.
            String[] TimeUnitNames = {"دقیقه","ساعت"};
            for (String timeUnit: TimeUnitNames) {
                HashMap<String, String> timeUnitName = new HashMap<>();
                timeUnitName.put("Title", timeUnit);
                timeUnitItems.add(timeUnitName);
            }
            FillSpinnerItems spinnerItems = new FillSpinnerItems(timeUnitItems);
            timeUnitSpinner.setAdapter(spinnerItems);
            timeUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // Only the index decides the unit, so the order of TimeUnitNames must match
                    // this test: index 0 gives the first label and index 1 gives the second.
                    if (position > 0){
                        DelayType   = "ساعت";
                    } else {
                        DelayType   = "دقیقه";
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });

            ImageButton closeBtn = dialog2.findViewById(R.id.btn_close);
            closeBtn.setOnClickListener(closeView -> {
                if (dialog2.isShowing()){
                    dialog2.dismiss();
                }
            });

            Button cancelBtn = dialog2.findViewById(R.id.cancelBtn);
            cancelBtn.setTypeface(iransans);
            cancelBtn.setOnClickListener(cancelView -> {
                if (dialog2.isShowing()){
                    dialog2.dismiss();
                }
            });
            Button AcceptBtn = dialog2.findViewById(R.id.acceptBtn);
            AcceptBtn.setTypeface(iransans);
            AcceptBtn.setOnClickListener(acceptView -> {
                // An empty amount keeps the dialog open and shows a toast. Otherwise the task
                // starts first and then the dialog closes. For example, typing 15 with the second
                // item selected sends the title 15, a space and the second label.
                if (!TextUtils.isEmpty(txtDelay.getText())){
                    new AddNewDelay(txtDelay.getText().toString() + " " + DelayType).execute();
                    if (dialog2.isShowing()){
                        dialog2.dismiss();
                    }
                } else {
                    MessageBox("ابتدا زمان تأخیر را وارد کنید");
                }
            });

            // The dialog is not shown while the fragment is being removed. Every dialog and
            // progress dialog in this class uses the same guard.
            if (!isRemoving()) {
                dialog2.show();
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        LinearLayout mainContent = view.findViewById(R.id.mainContent);
        // Height keeps a width-to-height ratio of 0.5833333. For example, a 1080-pixel-wide screen
        // gives 1080 / 0.5833333 ≈ 1851.4, which rounds to 1851. Glide decodes the background at
        // that size and sets it on mainContent once the bitmap is ready.
        int height = (int) Math.round(width / 0.5833333);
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

        ImageView topBorder = view.findViewById(R.id.top_border);
        // The top border strip uses the same rule with its own divisor: 1080 / 13.85167 ≈ 77.97,
        // which rounds to a height of 78 pixels.
        height = (int) Math.round(width / 13.85167);
        Glide.with(this)
                .load(R.drawable.containertop)
                .apply(new RequestOptions().override(width, height))
                .into(topBorder);

        delayItems = view.findViewById(R.id.delayItems);
        noResult = view.findViewById(R.id.noResult);
        noResult.setTypeface(iransans);

        // Turns the image half a turn about its own centre every 3 seconds at constant speed, then
        // starts again from 0, with no end.
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        ImageView flower = view.findViewById(R.id.flower);
        flower.startAnimation(rotate);

        TextView titleTxt = view.findViewById(R.id.titleTxt);
        titleTxt.setTypeface(iransans);

        TextView delayTitle = view.findViewById(R.id.delayTitle);
        delayTitle.setTypeface(iransans);
        delayTitle.setText("اسامی تأخیرهای " + getArguments().getString("StudentName"));

        ImageButton imgBtn = view.findViewById(R.id.btnReturn);
        imgBtn.setOnClickListener(backView -> {
            // Pops only when the back stack has an entry. With an empty stack the button does
            // nothing.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // The host check blocks this thread for up to 5 seconds. When offline, a dialog with no
        // cancel path appears. It stays until a retry finds the host, and a failed retry leaves it
        // open with no message.
        if (internetConnectionAvailable(5)) {
            new RetrieveList().execute();
        } else {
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
            // Each retry repeats the blocking 5-second check. Only a successful check starts
            // RetrieveList and closes this dialog.
            retryBtn.setOnClickListener(v -> {
                if (internetConnectionAvailable(5)) {
                    new RetrieveList().execute();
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

    /**
     * Returns true only if the service host name resolves within timeOut seconds. The lookup runs
     * on its own single thread while the caller waits in future.get, so a call with 5 can hold the
     * caller for up to 5 seconds. An unknown host returns null from the lookup. A timeout,
     * interruption or execution error is swallowed and leaves inetAddress null. Each of these
     * cases gives false.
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
            // shutdown refuses further tasks but lets the one submitted lookup finish, so the
            // worker thread ends on its own.
            executor.shutdown();
            inetAddress = future.get(timeOut, TimeUnit.SECONDS);
            future.cancel(true);
        } catch (InterruptedException | ExecutionException | TimeoutException ignored) {
        }
        boolean AddressAvailable = true;
        if ((inetAddress == null) || inetAddress.equals("")) {
            AddressAvailable = false;
        }
        return AddressAvailable;
    }

    private void MessageBox(String msg) {
        // Layout Inflater for inflation
        LayoutInflater inflater = getLayoutInflater();

        // inflate the layout over view
        View layout = inflater.inflate(R.layout.custom_toast,getActivity().findViewById(R.id.custom_toast_layout_id));

        // Get the TextView for set the text
        TextView text = layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText(msg);

        // Creating the Toast object
        Toast toast = new Toast(getActivity().getBaseContext());

        // The toast is anchored to the bottom and raised by a 100-pixel offset, and stays up for
        // the long duration.
        toast.setGravity(Gravity.BOTTOM, 0, 100);

        toast.setDuration(Toast.LENGTH_LONG);

        // Set the View
        toast.setView(layout);

        // Show the Toast
        toast.show();
    }

    /**
     * Adapter for the time-unit spinner. Each item is a map whose Title value is shown. getItem
     * and getItemId both return the position, and the selection listener uses only that position.
     */
    private class FillSpinnerItems extends BaseAdapter {
        ArrayList<HashMap<String, String>> itms;
        private LayoutInflater mInflater;
        FillSpinnerItems(ArrayList<HashMap<String, String>> lstitems) {
            this.itms = lstitems;
            mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return itms.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ListContent holder;
            // A new row is inflated, and its TextView cached in the tag, only when no recycled
            // view is passed in. A recycled view reuses the cached TextView. The font and text are
            // set again either way, because a reused row may have shown another item.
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
     * Holder stored as the tag of each spinner row view, so getView finds the TextView without
     * another findViewById on reuse.
     */
    public class ListContent{
        TextView name;
    }

    /**
     * Sends a new delay record for StudentID and reloads the list on an OK reply. The title is
     * read from the dialog before execute and stored here, so doInBackground reads no views.
     */
    private class AddNewDelay extends AsyncTask<String, Void, Void> {
        String DelayTitle;
        // read on the main thread, as the fragment may be detached while the task runs
        final SharedPreferences prefs = getActivity().getSharedPreferences("teacherApplication", Context.MODE_PRIVATE);
        AddNewDelay(String title){
            DelayTitle = title;
        }
        @Override
        protected Void doInBackground(String... params) {
            // Cleared first so that any failure below leaves null, which onPostExecute reports as
            // a lost connection.
            AddDelayResult = null;

            //declare the parameters that must be passed to the webservice
            SoapObject request = new SoapObject("http://school-service.example/", "AddStudentDelay");

            // Parameters go into the request in the order they are added: DelayTitle, StudentID,
            // AcademicID, KinderID, RoleID and Security. Each name must match what the
            // AddStudentDelay method takes. The two ids come from the preferences object read when
            // the task was created, and are null if those keys are missing.
            PropertyInfo DelayTitleParam=new PropertyInfo();
            DelayTitleParam.setName("DelayTitle");// Define the parameter
            DelayTitleParam.setValue(DelayTitle);// Set Value
            request.addProperty(DelayTitleParam);

            PropertyInfo StudentIDParam=new PropertyInfo();
            StudentIDParam.setName("StudentID");// Define the parameter
            StudentIDParam.setValue(StudentID);// Set Value
            request.addProperty(StudentIDParam);

            PropertyInfo AcademicIDParam=new PropertyInfo();
            AcademicIDParam.setName("AcademicID");// Define the parameter
            AcademicIDParam.setValue(prefs.getString("idAcademic", null));// Set Value
            request.addProperty(AcademicIDParam);

            PropertyInfo KinderIDParam=new PropertyInfo();
            KinderIDParam.setName("KinderID");// Define the parameter
            KinderIDParam.setValue(prefs.getString("idKindergarten", null));// Set Value
            request.addProperty(KinderIDParam);

            PropertyInfo UserRoleParam=new PropertyInfo();
            UserRoleParam.setName("RoleID");// Define the parameter
            // Every call in this class sends the same fixed RoleID and Security values.
            UserRoleParam.setValue("7");// Set Value
            request.addProperty(UserRoleParam);

            PropertyInfo SecurityParam=new PropertyInfo();
            SecurityParam.setName("Security");// Define the parameter
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");// Set Value
            request.addProperty(SecurityParam);

            //Declare the version of the SOAP request
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;//if resulting webservice .net type, then set true

            envelope.setOutputSoapObject(request);

            // All three tasks post to the same endpoint. The SOAP action passed to call is the
            // namespace followed by the method name.
            HttpTransportSE se = new HttpTransportSE("https://school-service.example/webservice/service.asmx");

            try
            {
                //this is the actual part that will call the webservice
                se.call("http://school-service.example/AddStudentDelay", envelope);

                // Get the SoapResult from the envelope body.
                SoapPrimitive response = (SoapPrimitive)envelope.getResponse();

                // Any exception here is caught below and leaves AddDelayResult null. That includes
                // a transport error, a reply that is not a SoapPrimitive, and a null response.
                AddDelayResult = response.toString();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The progress dialog is dismissed before the isAdded check, so it closes even when
            // the fragment is no longer attached.
            if ( progDailog2 != null && progDailog2.isShowing() ) {
                progDailog2.dismiss();
            }
            if (!isAdded()) return;
            // There are three outcomes. A null or empty reply shows the connection toast. OK shows
            // a success toast and starts RetrieveList, whose own progress dialog then appears. Any
            // other reply shows nothing and leaves the list as it was.
            if (!TextUtils.isEmpty(AddDelayResult)) {
                if (AddDelayResult.equals("OK")){
                    MessageBox("ثبت تأخیر با موفقیت انجام شد");

                    new RetrieveList().execute();
                }
            } else {
                MessageBox("ارتباط شما با اینترنت قطع شده است");
            }
        }

        @Override
        protected void onPreExecute() {
            if (!isRemoving()) {
                progDailog2.show();
            }
        }
    }

    /**
     * Deletes the record with the given id. It sends DelayID with the fixed role and security
     * values, and on OK reloads the list the same way AddNewDelay does.
     */
    private class DeleteDelay extends AsyncTask<String, Void, Void>{
        String delayID;

        DeleteDelay(String delayId) {
            this.delayID = delayId;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Reset for the same reason as in AddNewDelay, so only this call's reply reaches
            // onPostExecute.
            DeleteDelayResult = null;

            //declare the parameters that must be passed to the webservice
            SoapObject request = new SoapObject("http://school-service.example/", "DeleteStudentDelay");
            PropertyInfo DelayIDParam=new PropertyInfo();
            DelayIDParam.setName("DelayID");// Define the parameter
            DelayIDParam.setValue(delayID);// Set Value
            request.addProperty(DelayIDParam);

            PropertyInfo UserRoleParam=new PropertyInfo();
            UserRoleParam.setName("RoleID");// Define the parameter
            UserRoleParam.setValue("7");// Set Value
            request.addProperty(UserRoleParam);

            PropertyInfo SecurityParam=new PropertyInfo();
            SecurityParam.setName("Security");// Define the parameter
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");// Set Value
            request.addProperty(SecurityParam);

            //Declare the version of the SOAP request
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;//if resulting webservice .net type, then set true

            envelope.setOutputSoapObject(request);

            HttpTransportSE se = new HttpTransportSE("https://school-service.example/webservice/service.asmx");

            try
            {
                //this is the actual part that will call the webservice
                se.call("http://school-service.example/DeleteStudentDelay", envelope);

                // Get the SoapResult from the envelope body.
                SoapPrimitive response = (SoapPrimitive)envelope.getResponse();

                // A failed call, including a non-primitive reply, is caught below and leaves
                // DeleteDelayResult null.
                DeleteDelayResult = response.toString();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if ( progDailog3 != null && progDailog3.isShowing() ) {
                progDailog3.dismiss();
            }
            if (!isAdded()) return;
            // The same three outcomes as adding: an empty reply shows the connection toast, OK
            // shows a toast and reloads, and any other reply does nothing.
            if (!TextUtils.isEmpty(DeleteDelayResult)) {
                if (DeleteDelayResult.equals("OK")){
                    MessageBox("حذف با موفقیت انجام شد");

                    new RetrieveList().execute();
                }
            } else {
                MessageBox("ارتباط شما با اینترنت قطع شده است");
            }
        }

        @Override
        protected void onPreExecute() {
            if (!isRemoving()) {
                progDailog3.show();
            }
        }
    }

    /**
     * Fetches the student's delay list as a JSON array string and rebuilds the delayItems layout
     * from it. It is started by onCreateView, by the retry button, and after each successful add
     * or delete.
     */
    private class RetrieveList extends AsyncTask<String, Void, Void> {
        // read on the main thread, as the fragment may be detached while the task runs
        final SharedPreferences prefs = getActivity().getSharedPreferences("teacherApplication", Context.MODE_PRIVATE);

        @Override
        protected Void doInBackground(String... params) {
            ItemsResult = null;
            //declare the parameters that must be passed to the webservice
            SoapObject request = new SoapObject("http://school-service.example/", "StudentDelayList");

            // This method names the ids KindergartenID and AcademicyearID, unlike KinderID and
            // AcademicID in AddStudentDelay. Each name must match its own service method.
            PropertyInfo KindergartenIDParam=new PropertyInfo();
            KindergartenIDParam.setName("KindergartenID");// Define the parameter
            KindergartenIDParam.setValue(prefs.getString("idKindergarten", null));// Set Value
            request.addProperty(KindergartenIDParam);

            PropertyInfo AcademicyearIDParam=new PropertyInfo();
            AcademicyearIDParam.setName("AcademicyearID");// Define the parameter
            AcademicyearIDParam.setValue(prefs.getString("idAcademic", null));// Set Value
            request.addProperty(AcademicyearIDParam);

            PropertyInfo StudentIDParam=new PropertyInfo();
            StudentIDParam.setName("StudentID");// Define the parameter
            StudentIDParam.setValue(StudentID);// Set Value
            request.addProperty(StudentIDParam);

            PropertyInfo UserRoleParam=new PropertyInfo();
            UserRoleParam.setName("RoleID");// Define the parameter
            UserRoleParam.setValue("7");// Set Value
            request.addProperty(UserRoleParam);

            PropertyInfo SecurityParam=new PropertyInfo();
            SecurityParam.setName("Security");// Define the parameter
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");// Set Value
            request.addProperty(SecurityParam);

            //Declare the version of the SOAP request
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;//if resulting webservice .net type, then set true

            envelope.setOutputSoapObject(request);

            HttpTransportSE se = new HttpTransportSE("https://school-service.example/webservice/service.asmx");

            try
            {
                //this is the actual part that will call the webservice
                se.call("http://school-service.example/StudentDelayList", envelope);

                // Get the SoapResult from the envelope body.
                SoapPrimitive response = (SoapPrimitive)envelope.getResponse();

                ItemsResult = response.toString();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismissed before the attachment check, as in the other two tasks.
            if ( progDailog != null && progDailog.isShowing() ) {
                progDailog.dismiss();
            }
            if (!isAdded()) return;
            // A failed call shows the connection toast and keeps the rows already on screen.
            if (!TextUtils.isEmpty(ItemsResult)) {
                try {
                    // If the reply is not a JSON array, the constructor throws before
                    // removeAllViews runs. The old rows then stay and noResult is unchanged.
                    JSONArray jArray = new JSONArray(ItemsResult);
                    // Clearing first makes each reload replace the rows rather than add to them.
                    delayItems.removeAllViews();
                    if (jArray.length()>0){
                        for (int i = 0; i < jArray.length(); i++) {
                            // DelayDate and DelayTime are read here for each row. A missing key
                            // throws JSONException out of the loop, which keeps the rows added so
                            // far and leaves noResult untouched. ID is read only when a delete is
                            // confirmed.
                            final JSONObject json_data = jArray.getJSONObject(i);

                            View child = getLayoutInflater().inflate(R.layout.custom_delay_item, null);

                            ImageButton btnremove = child.findViewById(R.id.btn_remove);

                            TextView delayDate          = child.findViewById(R.id.delayDate);
                            TextView delayTitle         = child.findViewById(R.id.delayTitle);

                            delayDate.setTypeface(iransansfa);
                            delayTitle.setTypeface(iransansfa);

                            delayDate.setText(json_data.getString("DelayDate"));
                            delayTitle.setText(json_data.getString("DelayTime"));

                            // json_data is a final local created on each pass of the loop, so each
                            // row's listener deletes that row's own ID.
                            btnremove.setOnClickListener(view -> {
                                final Dialog dialog = new Dialog(getActivity());
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.custom_dialog_question);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);
                                TextView text1 = dialog.findViewById(R.id.txt_content);
                                TextView text2 = dialog.findViewById(R.id.txt_title);

                                text1.setTypeface(iransansfa, Typeface.BOLD);
                                text2.setTypeface(iransans);
                                text1.setText("آیا از حذف تأخیر مطمئن هستید؟\nدر صورت حذف، می توانید مجدداً تأخیر دانش آموز مورد نظر را ثبت نمایید!!");
                                text2.setText("آیا از حذف مطمئنید؟");

                                ImageButton closeBtn = dialog.findViewById(R.id.btn_close);
                                closeBtn.setOnClickListener(v -> {
                                    if (dialog.isShowing()){
                                        dialog.dismiss();
                                    }
                                });

                                Button cancelBtn = dialog.findViewById(R.id.cancelBtn);
                                cancelBtn.setTypeface(iransans);
                                cancelBtn.setOnClickListener(v -> {
                                    if (dialog.isShowing()){
                                        dialog.dismiss();
                                    }
                                });
                                Button AcceptBtn = dialog.findViewById(R.id.acceptBtn);
                                AcceptBtn.setTypeface(iransans);
                                AcceptBtn.setOnClickListener(v -> {
                                    try {
                                        // If ID is missing, the error is only printed and no task
                                        // starts, but the dialog still closes.
                                        new DeleteDelay(json_data.getString("ID")).execute();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (dialog.isShowing()){
                                        dialog.dismiss();
                                    }
                                });

                                if (!isRemoving()) {
                                    dialog.show();
                                }
                            });
                            delayItems.addView(child);
                        }
                        // noResult is hidden when at least one row was built and shown for an
                        // empty array.
                        noResult.setVisibility(View.GONE);
                    } else {
                        noResult.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                MessageBox("ارتباط شما با اینترنت قطع شده است");
            }
        }
        @Override
        protected void onPreExecute() {
            // The loading dialog is shown only while the fragment is not being removed.
            // onPostExecute closes it whenever it is showing.
            if (!isRemoving()) {
                progDailog.show();
            }
        }
    }
}
