/*
 * Shows the students of the teacher's current class and opens an EditDelay screen for whichever
 * student is tapped. onCreateView styles the screen, then checks whether the service host can be
 * resolved. If it can, it runs GetStudentsList; if not, it shows a retry dialog that starts the
 * same task once a later check succeeds. GetStudentsList makes a SOAP call in the background using
 * class, academic year and kindergarten IDs read from shared preferences. It stores the raw reply
 * in studentsResult, and onPostExecute parses that reply as a JSON array and adds one clickable
 * row per element to financialItems.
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
import androidx.annotation.RequiresApi;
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
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class StudentDelay extends Fragment {
    Typeface iransans,iransansfa;
    /**
     * Holds the student rows; onPostExecute empties it before adding rows, so a repeated load does
     * not stack duplicates.
     */
    private LinearLayout financialItems;
    /**
     * Written by doInBackground and read by onPostExecute, which AsyncTask runs after the
     * background work completes; null or empty means the call produced nothing usable.
     */
    private String studentsResult;
    /**
     * Shown in onPreExecute and dismissed in onPostExecute; it cannot be cancelled by back or by
     * an outside touch, so only the task's completion hides it.
     */
    private ProgressDialog progDailog2;
    private TextView noResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_delay, container, false);

        // iransans is used for titles, the empty-list label, dialogs and toasts; iransansfa is
        // used in bold for student names.
        iransans = Typeface.createFromAsset(getActivity().getAssets(),"fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(),"fonts/iransansfa.ttf");

        progDailog2 = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog2.setCanceledOnTouchOutside(false);
        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(),"fonts/byekan.ttf");
        SpannableString ProgressTxt2 = new SpannableString("در حال بارگذاری دانش آموزان...");
        // The span covers the whole message, from 0 to its length, so every character of the
        // progress text uses the byekan typeface.
        ProgressTxt2.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog2.setMessage(ProgressTxt2);
        progDailog2.setIndeterminate(false);
        progDailog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog2.setCancelable(false);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        final LinearLayout mainContent = view.findViewById(R.id.mainContent);
        // The background height scales with screen width, e.g. a 1080 px wide screen gives
        // round(1080 / 0.5833333) = 1851 px.
        int heightImage = (int) Math.round(width / 0.5833333);
        Glide
                .with(this)
                .asBitmap()
                .load(R.mipmap.background)
                .apply(new RequestOptions().override(width, heightImage))
                .into(new SimpleTarget<Bitmap>() {
                    // Runs once Glide has decoded the resized bitmap; mainContent is final so this
                    // callback can capture it.
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Wrapping the bitmap with the fragment's Resources gives the drawable the
                        // screen's density.
                        @SuppressWarnings("deprecation") BitmapDrawable background = new BitmapDrawable(getResources(), resource);
                        mainContent.setBackground(background);
                    }
                });

        noResult = view.findViewById(R.id.noResult);
        noResult.setTypeface(iransans);

        ImageView topBorder = view.findViewById(R.id.top_border);
        // With the same 1080 px width, round(1080 / 13.85167) = 78 px tall.
        int topBorderHeight = (int) Math.round(width / 13.85167);
        Glide
                .with(this)
                .load(R.drawable.containertop)
                .apply(new RequestOptions().override(width, topBorderHeight))
                .into(topBorder);

        financialItems = view.findViewById(R.id.financialItems);

        // Turns the flower half a turn about its own centre every 3 seconds at constant speed,
        // repeating with no end; each repeat restarts at 0 degrees.
        RotateAnimation rotate = new RotateAnimation(
                0, 180,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);

        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        ImageView flower = view.findViewById(R.id.flower);
        flower.startAnimation(rotate);

        TextView financialTitle = view.findViewById(R.id.financialTitle);
        financialTitle.setTypeface(iransans);

        TextView txtTitle = view.findViewById(R.id.titleTxt);
        txtTitle.setTypeface(iransans);

        ImageButton imgBtn = view.findViewById(R.id.btnReturn);
        imgBtn.setOnClickListener((View.OnClickListener) v -> {
            // Pops only when something is on the back stack; with an empty stack the button does
            // nothing.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
            {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // The reachability check waits on the calling thread, here the UI thread, for up to 5
        // seconds before the list load or the retry dialog starts.
        if (internetConnectionAvailable(5)) {
            new GetStudentsList().execute();
        }

        else {
            // Neither touch nor back can close this dialog, so it stays open until a retry passes
            // the reachability check.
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
            retryBtn.setOnClickListener((View.OnClickListener) v -> {
                // A failed check leaves the dialog open for another try; on success the load
                // starts before the dialog is dismissed.
                if (internetConnectionAvailable(5)) {
                    new GetStudentsList().execute();
                    if (dialog.isShowing()) dialog.dismiss();
                }
            });

            // Skips showing the dialog while the fragment is being removed.
            if (!isRemoving())
                dialog.show();
        }

        return view;
    }

    // Treats the connection as available if the service host resolves within timeOut seconds.
    public boolean internetConnectionAvailable(int timeOut) {
        InetAddress inetAddress = null;
        try {
            // The lookup runs on its own thread so future.get can give up after timeOut seconds.
            // An unknown host returns null, and an interrupt, an execution error or a timeout is
            // swallowed, leaving inetAddress null and the result false.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<InetAddress> future = executor.submit(() -> {
                try {
                    return InetAddress.getByName("school-service.example");
                } catch (UnknownHostException e) {return null;}
            });
            // shutdown accepts no further tasks but lets the submitted lookup finish, so the
            // worker thread can end afterwards.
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
     * Shows msg in the custom toast layout for the long duration, anchored to the bottom edge and
     * raised 100 px.
     */
    private void MessageBox(String msg) {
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
     * Loads the student list once per execute; onPreExecute and onPostExecute run on the UI thread
     * and doInBackground on a worker thread.
     */
    private class GetStudentsList extends AsyncTask<String, Void, Void> {
        // read on the main thread, as the fragment may be detached while the task runs
        final SharedPreferences sp = getActivity().getSharedPreferences("teacherApplication", Context.MODE_PRIVATE);

        protected void onPreExecute() {
            if (!isRemoving())
                progDailog2.show();
        }

        protected Void doInBackground(String... param) {
            // Reset first, so a failed call cannot leave the previous run's reply to be parsed
            // again.
            studentsResult = null;
            String NAMESPACE = "http://school-service.example/";
            String METHOD_NAME = "SelectAllStudentClass";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            PropertyInfo ClassIDParam = new PropertyInfo();
            ClassIDParam.setName("ClassID");
            // A missing preference key sends a null value for that parameter.
            ClassIDParam.setValue(sp.getString("idClassroom",null));
            request.addProperty(ClassIDParam);

            PropertyInfo AcademicyearIDParam = new PropertyInfo();
            AcademicyearIDParam.setName("AcademicYearID");
            AcademicyearIDParam.setValue(sp.getString("idAcademic",null));
            request.addProperty(AcademicyearIDParam);

            PropertyInfo KindergartenIDParam = new PropertyInfo();
            KindergartenIDParam.setName("KindergartenID");
            KindergartenIDParam.setValue(sp.getString("idKindergarten",null));
            request.addProperty(KindergartenIDParam);

            PropertyInfo RoleIDParam = new PropertyInfo();
            RoleIDParam.setName("RoleID");
            RoleIDParam.setValue("7");
            request.addProperty(RoleIDParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_TOKEN_PLACEHOLDER");
            request.addProperty(SecurityParam);

            // SOAP 1.1 with .NET-style encoding. The SOAPAction sent is the namespace followed by
            // the method name, matching the request's own namespace and method.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://school-service.example/webservice/schoolws.asmx");
            try {
                androidHttpTransport.call("http://school-service.example/" + METHOD_NAME, envelope);
                // Any failure (network, SOAP fault, or a reply that is not a primitive) is caught
                // here and leaves studentsResult null.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                studentsResult = response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            // Dismissed before the isAdded check so the spinner never stays up after the fragment
            // is detached.
            if (progDailog2 != null && progDailog2.isShowing())
                progDailog2.dismiss();
            // Once detached, the fragment has no activity or views to update, so the reply is
            // dropped.
            if (!isAdded()) return;

            financialItems.removeAllViews();
            try {
                // Null or empty shows the toast instead. Text that is not a JSON array throws
                // JSONException, which is only logged, so the list stays empty and noResult keeps
                // its previous visibility.
                if (!TextUtils.isEmpty(studentsResult)) {
                    JSONArray studentArray = new JSONArray(studentsResult);

                    // For example, "[]" shows noResult, and an array with one object having ID and
                    // NameFamily gives one row.
                    if (studentArray.length() > 0) {
                        for (int i = 0; i < studentArray.length(); i++) {
                            // Final so the click listener below reads this element's own ID and
                            // name when tapped.
                            final JSONObject studentJson = studentArray.getJSONObject(i);

                            View child = getLayoutInflater().inflate(R.layout.custom_student_item, null);

                            TextView studentName = child.findViewById(R.id.studentName);
                            studentName.setTypeface(iransansfa, Typeface.BOLD);
                            // A missing NameFamily throws here and ends the loop: rows already
                            // added remain and noResult is not updated.
                            studentName.setText(studentJson.getString("NameFamily"));

                            // The keys are read at click time; if ID is missing, the JSONException
                            // is logged and no navigation happens.
                            child.setOnClickListener(view -> {
                                try {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("StudentID", studentJson.getString("ID"));
                                    bundle.putString("StudentName", studentJson.getString("NameFamily"));
                                    EditDelay fragment = new EditDelay();
                                    fragment.setArguments(bundle);
                                    FragmentManager fragManager = getActivity().getSupportFragmentManager();
                                    FragmentTransaction fragTransaction = fragManager.beginTransaction();
                                    fragTransaction.setCustomAnimations(R.anim.left_to_right, R.anim.right_to_left);
                                    // Replaces the activity's main container and records the
                                    // transaction on the back stack, so the return button or back
                                    // key brings this list back.
                                    fragTransaction.replace(R.id.maincontent, fragment, fragment.getTag());
                                    fragTransaction.addToBackStack(null);
                                    fragTransaction.commit();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            });

                            financialItems.addView(child);
                        }
                        // Hidden only after every row was added without an exception.
                        noResult.setVisibility(View.GONE);
                    }
                    else {
                        noResult.setVisibility(View.VISIBLE);
                    }
                }
                else {MessageBox("ارتباط شما با اینترنت قطع شده است");}
            } catch (JSONException e) {e.printStackTrace();}
        }
    }
}
