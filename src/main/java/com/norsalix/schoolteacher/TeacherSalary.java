/*
 * Shows a fragment that loads a teacher's payment records from a SOAP web service and lists them
 * as inflated rows. onCreateView sets up fonts, the progress dialog, background images and the
 * back button. It then runs a DNS-based connectivity check before starting the SalaryList task.
 * When the check fails, it shows a blocking retry dialog instead. SalaryList fetches a JSON string
 * on a background thread and stores it in paymentListResult. Its onPostExecute then parses that
 * string on the UI thread and fills salaryItems, toggles noResult, or shows a toast when nothing
 * came back.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.util.Locale;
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

public class TeacherSalary extends Fragment {

    /**
     * Loaded in onCreateView and reused by MessageBox and by every row the task builds, so the
     * task must not run before onCreateView.
     */
    Typeface iransans, iransansfa;
    private TextView noResult;
    private LinearLayout salaryItems;

    SharedPreferences prefs;
    private ProgressDialog progDailog;
    /**
     * Written by doInBackground on a worker thread and read in onPostExecute on the UI thread,
     * which AsyncTask runs in that order.
     */
    private String paymentListResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teacher_salary, container, false);

        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");
        prefs = getActivity().getSharedPreferences("teacherApplication", Context.MODE_PRIVATE);

        // Created here but shown only by SalaryList.onPreExecute and dismissed in onPostExecute;
        // it cannot be cancelled by touch or back, so the task's completion is the only way it
        // closes.
        progDailog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);
        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");
        SpannableString progressDialogString = new SpannableString("در حال بارگذاری اطلاعات...");
        progressDialogString.setSpan(new CustomTypefaceSpan("", byekan), 0, progressDialogString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(progressDialogString);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);

        salaryItems = view.findViewById(R.id.salaryItems);


        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int screen_width = displaymetrics.widthPixels;
        final LinearLayout mainContent = view.findViewById(R.id.mainContent);
        // Height is derived from width by a fixed ratio; for a 1080 px wide screen, 1080 /
        // 0.5833333 ≈ 1851.4, rounded to 1851 px.
        int backgroundHeight = (int) Math.round(screen_width / 0.5833333);
        // Glide decodes the bitmap asynchronously and the target sets it as the background only
        // once ready, so the layout first appears without it.
        Glide.with(this)
                .asBitmap()
                .load(R.mipmap.background)
                .apply(new RequestOptions().override(screen_width, backgroundHeight))
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(
                            final Bitmap resource,
                            Transition<? super Bitmap> transition) {

                        BitmapDrawable backgroundImage = new BitmapDrawable(getResources(), resource);
                        mainContent.setBackground(backgroundImage);
                    }
                });

        //set Top Border
        ImageView topBorder = view.findViewById(R.id.top_border);
        // Same width-based scaling: 1080 / 13.85167 ≈ 77.97, rounded to 78 px tall.
        int topHeight = (int) Math.round(screen_width / 13.85167);
        Glide.with(this)
                .load(R.drawable.containertop)
                .apply(new RequestOptions().override(screen_width, topHeight))
                .into(topBorder);

        // Turns the image half a turn about its centre every 3 seconds; with the default restart
        // mode, each cycle snaps back to 0 degrees.
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        ImageView flower = view.findViewById(R.id.flower);
        flower.startAnimation(rotate);

        noResult = view.findViewById(R.id.noResult);
        noResult.setTypeface(iransans);
        TextView studentMsgTitle = view.findViewById(R.id.studentMsgTitle);
        studentMsgTitle.setTypeface(iransans);
        TextView txtTitle = view.findViewById(R.id.titleTxt);
        txtTitle.setTypeface(iransans);

        ImageButton imgBtn = view.findViewById(R.id.btnReturn);
        imgBtn.setOnClickListener(v -> {
            // Pops only when there is a back stack entry, so on an empty stack the button does
            // nothing.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });


        // The check blocks the UI thread for up to five seconds before the view is returned.
        if (internetConnectionAvailable(5)) {
            new SalaryList().execute();
        } else {
            // Without connectivity the fragment shows this non-cancelable dialog; the only way out
            // is the refresh button.
            final Dialog d = new Dialog(getActivity());
            d.setCanceledOnTouchOutside(false);
            d.setCancelable(false);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setContentView(R.layout.custom_dialog);

            TextView text1 = d.findViewById(R.id.txt_content);
            TextView title1 = d.findViewById(R.id.txt_title);
            text1.setTypeface(iransans);
            title1.setTypeface(iransans);
            Button btnRefresh = d.findViewById(R.id.btn_refresh);
            btnRefresh.setTypeface(iransans);
            btnRefresh.setOnClickListener(v -> {
                // The dialog closes only after a successful re-check, so a failed tap leaves it
                // open for another try.
                if (internetConnectionAvailable(5)) {
                    new SalaryList().execute();
                    if (d.isShowing()) {
                        d.dismiss();
                    }
                }
            });
            // Skipped while the fragment is being removed, since showing a dialog then would
            // outlive the screen.
            if(!isRemoving())
            d.show();

        }


        return view;
    }

    /**
     * Resolves a host name on a separate thread so that the wait can be bounded by timeOut
     * seconds. An unknown host yields null, as do a timeout, interruption or execution failure,
     * because those exceptions are swallowed. Any of these cases makes the method return false. It
     * returns true only when an address was obtained in time.
     */
    public boolean internetConnectionAvailable(int timeOut) {
        InetAddress inetAddress = null;
        try {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<InetAddress> future = executor.submit(() -> {
                try {
                    return InetAddress.getByName("schoolservice.example");
                } catch (UnknownHostException e) {
                    return null;
                }
            });
            // Shutdown only stops new submissions; the already submitted lookup still runs and
            // future.get below waits for it.
            executor.shutdown();
            inetAddress = future.get(timeOut, TimeUnit.SECONDS);
            future.cancel(true);
        } catch (InterruptedException | ExecutionException | TimeoutException ignored) {
        }
        return inetAddress != null && !inetAddress.equals("");
    }

    /**
     * Shows a long toast near the bottom edge with a custom layout; called when the task produced
     * an empty or null result.
     */
    private void MessageBox() {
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
     * Runs the payment request: onPreExecute shows the progress dialog, doInBackground performs
     * the SOAP call, and onPostExecute renders the result.
     */
    private class SalaryList extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            String NAMESPACE = "http://schoolservice.example/";
            String METHOD_NAME = "SelectTeacherPayment";
            String URL = "https://schoolservice.example/webservice/kinderws.asmx";
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;


            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            PropertyInfo TeacherIDParam = new PropertyInfo();
            TeacherIDParam.setName("TeacherID");
            // Identifiers come from the preferences saved under these keys; a missing key sends
            // null as the parameter value.
            TeacherIDParam.setValue(prefs.getString("idTeacher", null));
            Request.addProperty(TeacherIDParam);

            PropertyInfo AcademicYearIDParam = new PropertyInfo();
            AcademicYearIDParam.setName("AcademicyearID");
            AcademicYearIDParam.setValue(prefs.getString("idAcademic", null));
            Request.addProperty(AcademicYearIDParam);

            PropertyInfo KindergartenIDParam = new PropertyInfo();
            KindergartenIDParam.setName("KindergartenID");
            KindergartenIDParam.setValue(prefs.getString("idKindergarten", null));
            Request.addProperty(KindergartenIDParam);

            PropertyInfo UserRoleParam = new PropertyInfo();
            UserRoleParam.setName("RoleID");
            UserRoleParam.setValue("7");
            Request.addProperty(UserRoleParam);
            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("YOUR_SECURITY_KEY");
            Request.addProperty(SecurityParam);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // ksoap2's dotNet flag makes the envelope serialize parameters in the form ASMX
            // services expect.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            try {
                // Any failure here, including a response that is not a SoapPrimitive and fails the
                // cast, is only logged and leaves paymentListResult as it was.
                androidHttpTransport.call(SOAP_ACTION, soapEnvelope);
                SoapPrimitive response = (SoapPrimitive) soapEnvelope.getResponse();
                paymentListResult = response.toString();

            } catch (Exception e) {
                e.printStackTrace();

            }


            return null;

        }


        @Override
        protected void onPostExecute(Void result) {
            // Dismissed before the isAdded check so the dialog closes even if the fragment has
            // been detached meanwhile.
            if (progDailog != null && progDailog.isShowing()) {
                progDailog.dismiss();
            }
            // Everything after this inflates views and touches fields of the fragment's layout,
            // which needs the fragment attached.
            if (!isAdded()) return;
            // A null or empty string, such as when no call has succeeded yet, leads to the toast
            // instead of parsing.
            if (!TextUtils.isEmpty(paymentListResult)) {
                try {
                    JSONArray jsonArray = new JSONArray(paymentListResult);
                    if (jsonArray.length() > 0) {
                        // Rows are appended to whatever salaryItems already holds; a JSONException
                        // from a malformed array or a missing key stops the loop, keeps rows added
                        // so far and leaves noResult unchanged.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject oneObject = jsonArray.getJSONObject(i);

                            // Inflated without a parent, so the row's root layout parameters are
                            // not applied until addView gives it the container's defaults.
                            View salaryItem = getLayoutInflater().inflate(R.layout.custom_salary_item, null);

                            TextView financialTitle = salaryItem.findViewById(R.id.financialTitle);
                            financialTitle.setTypeface(iransansfa, Typeface.BOLD);

                            TextView txtLbl = salaryItem.findViewById(R.id.lbl1);
                            txtLbl.setTypeface(iransans);

                            TextView financialCost = salaryItem.findViewById(R.id.financialCost);
                            financialCost.setTypeface(iransansfa);

                            TextView txtLbl2 = salaryItem.findViewById(R.id.lbl2);
                            txtLbl2.setTypeface(iransans);

                            TextView financialDateArrives = salaryItem.findViewById(R.id.financialDateArrives);
                            financialDateArrives.setTypeface(iransansfa);

                            TextView txtLbl3 = salaryItem.findViewById(R.id.lbl3);
                            txtLbl3.setTypeface(iransans);

                            TextView financialRefID = salaryItem.findViewById(R.id.financialRefID);
                            financialRefID.setTypeface(iransansfa);

                            financialTitle.setText(oneObject.getString("Title"));
                            // Price arrives as a string, is parsed as a double and grouped with US
                            // separators, for example "1500000" becomes "1,500,000" followed by
                            // the currency word.
                            financialCost.setText(NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(oneObject.getString("Price"))) + " تومان");
                            financialDateArrives.setText(oneObject.getString("DateArrives"));
                            financialRefID.setText(oneObject.getString("RefID"));

                            salaryItems.addView(salaryItem);
                        }
                        // Hidden only after all rows were added; an empty array instead takes the
                        // else branch and shows it.
                        noResult.setVisibility(View.GONE);

                    } else {
                        noResult.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                MessageBox();
            }


        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread just before doInBackground, so the dialog is up for the whole
            // network call unless the fragment is already being removed.
            if(!isRemoving())
            progDailog.show();

        }
    }


}
