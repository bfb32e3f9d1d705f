/*
 * Shows the students who answered one exam and lets the teacher open each student's answer image
 * and description. onCreateView styles the screen, then checks that the service host resolves. If
 * it does, a StudentList task fetches a JSON array from a SOAP service into the shared
 * studentListResult field, and onPostExecute builds one row per array entry, each with two click
 * handlers. If it does not, a retry dialog that cannot be dismissed stays up until a retry check
 * passes. The exam id and title are read from the fragment arguments, so these must be set before
 * the view is created.
 */
package com.norsalix.schoolteacher;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ortiz.touchview.TouchImageView;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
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
 * A simple {@link Fragment} subclass.
 */
public class StudentsAnswer extends Fragment
{

    /**
     * Container that receives one inflated row per student; it is cleared before each new list is
     * parsed.
     */
    private LinearLayout studentList;
    /**
     * Spinner shown while the request runs; it cannot be cancelled by the user, so only
     * onPostExecute dismisses it.
     */
    private ProgressDialog progDailog;
    /**
     * Raw service reply, written by doInBackground and read by onPostExecute; null means the call
     * failed or has not finished.
     */
    private String studentListResult;
    /**
     * Exam id taken from the "ExamID" argument and sent to the service under the parameter name
     * QuestionID.
     */
    private String TestID;
    Typeface iransans, iransansfa;
    private TextView noResult;
    /**
     * Screen width in pixels, used to size the background and the answer image shown in the
     * full-screen dialog.
     */
    int width;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_students_answer, container, false);

        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");

        // getArguments() must not be null here, so the fragment has to be created with an
        // arguments bundle.
        TestID = this.getArguments().getString("ExamID");
        progDailog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);
        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");
        SpannableString ProgressTxt = new SpannableString("در حال بارگذاری اطلاعات...");
        // The span covers the whole message, from index 0 to its length, so every character uses
        // the byekan font.
        ProgressTxt.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Together with setCanceledOnTouchOutside(false), this keeps the spinner up until the task
        // ends.
        progDailog.setCancelable(false);

        studentList = view.findViewById(R.id.studentList);

        //get device screen width
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;

        final LinearLayout mainContent = view.findViewById(R.id.mainContent);
        // Height is derived from the width so the background keeps a fixed aspect ratio; for a
        // 1080 px wide screen, 1080 / 0.5833333 ≈ 1851.43, which rounds to 1851.
        int height = (int) Math.round(width / 0.5833333);
        // Glide decodes the background at the screen size off the main thread; the target then
        // sets it as the background of the main content layout once the bitmap is ready.
        Glide.with(this).asBitmap().load(R.mipmap.background).apply(new RequestOptions().override(width, height)).into(new SimpleTarget<Bitmap>()
        {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition)
            {
                BitmapDrawable background = new BitmapDrawable(getResources(), resource);
                mainContent.setBackground(background);
            }
        });

        ImageView topBorder = view.findViewById(R.id.top_border);
        // For a 1080 px wide screen, 1080 / 13.85167 ≈ 77.97, so the top border is loaded at 1080
        // × 78.
        int height2 = (int) Math.round(width / 13.85167);
        Glide.with(this).load(R.drawable.containertop).apply(new RequestOptions().override(width, height2)).into(topBorder);

        // Turns the flower half a turn around its own centre every 3 seconds at constant speed;
        // with INFINITE repeats and the default restart mode, it jumps back to 0 degrees on each
        // cycle.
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
        txtTitle.setText(this.getArguments().getString("ExamTitle"));

        ImageButton imgBtn = view.findViewById(R.id.btnReturn);
        imgBtn.setOnClickListener(v ->
        {
            // Pops only when there is an entry on the back stack; when the stack is empty the
            // button does nothing.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
            {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        //check internet connection
        if (internetConnectionAvailable(5))
        {
            // The host check above runs on this thread and can hold it for up to 5 seconds before
            // the task starts.
            new StudentList().execute();
        }
        else
        {
            // The dialog can be closed neither by Back nor by an outside touch, so the retry
            // button is the only way forward.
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
            retryBtn.setOnClickListener(v ->
            {
                // The dialog is dismissed only after a passing check has started the task; while
                // the host still does not resolve, it stays up and the user can press retry again.
                if (internetConnectionAvailable(5))
                {
                    new StudentList().execute();
                    if (dialog.isShowing()) dialog.dismiss();
                }
            });
            dialog.show();
        }

        return view;
    }


    /**
     * Fetches the student answers in the background and builds the list on the main thread; each
     * execute() runs a fresh instance, so a retry starts a new request.
     */
    class StudentList extends AsyncTask<String, Void, Void>
    {
        private StudentList()
        {
        }

        @Override
        protected void onPreExecute()
        {
            // Skips the spinner when the fragment is already being removed.
            if (!isRemoving()) progDailog.show();
        }

        @Override
        protected Void doInBackground(String... params)
        {
            // Clearing the result first means any failure below leaves it null, which
            // onPostExecute reports as a lost connection.
            studentListResult = null;
            SoapObject request = new SoapObject("http://school-service.example/", "SelectStudentAnswers");

            PropertyInfo QuestionIDParam = new PropertyInfo();
            QuestionIDParam.setName("QuestionID");
            QuestionIDParam.setValue(TestID);
            request.addProperty(QuestionIDParam);

            PropertyInfo UserRoleParam = new PropertyInfo();
            UserRoleParam.setName("RoleID");
            // The role id is sent as the fixed value "7".
            UserRoleParam.setValue("7");
            request.addProperty(UserRoleParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("YOUR_SECURITY_KEY");
            request.addProperty(SecurityParam);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Sets ksoap2 to serialize the request in the style .NET web services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE se = new HttpTransportSE("https://school-service.example/webservice/service.asmx");

            try
            {
                se.call("http://school-service.example/SelectStudentAnswers", envelope);
                // The reply is expected to be a single primitive holding a JSON array as text; any
                // other reply type throws and is caught below, leaving the result null.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                studentListResult = response.toString();

            } catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // The spinner is dismissed before the isAdded check so it does not stay on screen
            // after the fragment has been detached.
            if (progDailog != null && progDailog.isShowing())
            {
                progDailog.dismiss();
            }
            // Once detached, the fragment has no activity or layout inflater to build rows with,
            // so the reply is dropped.
            if (!isAdded()) return;

            if (!TextUtils.isEmpty(studentListResult))
            {

                try
                {
                    // Rows are cleared before parsing, so if the JSON is invalid the list stays
                    // empty and noResult keeps its previous visibility.
                    studentList.removeAllViews();
                    JSONArray jArray = new JSONArray(studentListResult);
                    if (jArray.length() > 0)
                    {
                        // A missing key in any entry throws out of the loop; rows already added
                        // stay, and noResult is not updated.
                        for (int i = 0; i < jArray.length(); i++)
                        {
                            JSONObject json_data2 = jArray.getJSONObject(i);
                            // The row is inflated with no parent, so it takes default layout
                            // params when addView attaches it.
                            View child2 = getLayoutInflater().inflate(R.layout.custom_student_practice_item, null);
                            TextView studentName = child2.findViewById(R.id.studentName);
                            studentName.setTypeface(iransansfa, Typeface.BOLD);
                            studentName.setText(json_data2.getString("NameFamily"));

                            ImageView imageItem = child2.findViewById(R.id.imageItem);
                            // Each handler captures its own json_data2, so a click later reads
                            // that row's student; the image is only decoded from Base64 when the
                            // row is clicked.
                            imageItem.setOnClickListener(view ->
                            {
                                try
                                {
                                    final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setCancelable(false);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.custom_dialog_image);

                                    ImageButton btn = dialog.findViewById(R.id.closeBtn);
                                    btn.setOnClickListener(view1 ->
                                    {
                                        if (dialog.isShowing()) dialog.dismiss();
                                    });

                                    TextView text1 = dialog.findViewById(R.id.ImageTitle);
                                    text1.setTypeface(iransans);
                                    text1.setText("تکالیف " + json_data2.getString("NameFamily"));

                                    ImageButton imgBtn = dialog.findViewById(R.id.deleteBtn);
                                    // The shared image dialog layout also has delete and video
                                    // views; only the image view is shown here.
                                    imgBtn.setVisibility(View.GONE);

                                    VideoView videoView = dialog.findViewById(R.id.video_gallery);
                                    videoView.setVisibility(View.GONE);

                                    final TouchImageView imgView = dialog.findViewById(R.id.img_gallery);
                                    imgView.setVisibility(View.VISIBLE);
                                    Glide.with(getActivity())
                                            .asBitmap()
                                            .load(Base64.decode(json_data2.getString("AnswerImage"), Base64.DEFAULT))
                                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC).override(width - 50, 500))
                                            .into(new SimpleTarget<Bitmap>()
                                            {
                                                @Override
                                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition)
                                                {
                                                    imgView.setImageBitmap(resource);
                                                }
                                            });

                                    // A dialog is not shown while the fragment is being removed.
                                    if (!isRemoving()) dialog.show();

                                } catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            });

                            ImageView description = child2.findViewById(R.id.description);
                            description.setOnClickListener(view ->
                            {
                                try
                                {
                                    final Dialog dialog = new Dialog(getActivity());
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setCancelable(false);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.custom_dialog_information);

                                    TextView text2 = dialog.findViewById(R.id.txt_title);
                                    text2.setTypeface(iransansfa, Typeface.BOLD);
                                    text2.setText("تکالیف " + json_data2.getString("NameFamily"));

                                    TextView notifyText = dialog.findViewById(R.id.notifyText);
                                    notifyText.setTypeface(iransansfa);
                                    // The description arrives Base64-encoded and is decoded to
                                    // bytes, then read as UTF-8 text.
                                    notifyText.setText(new String(Base64.decode(json_data2.getString("Description"), Base64.DEFAULT), Charset.forName("UTF-8")));

                                    ImageButton closeBtn = dialog.findViewById(R.id.btn_close);
                                    closeBtn.setOnClickListener(v ->
                                    {
                                        if (dialog.isShowing()) dialog.dismiss();
                                    });
                                    if (!isRemoving()) dialog.show();

                                } catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            });

                            studentList.addView(child2);
                        }
                        // noResult is hidden only after every entry was added; an empty array
                        // shows it instead.
                        noResult.setVisibility(View.GONE);
                    }
                    else
                    {
                        noResult.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e)
                {
                    e.printStackTrace();
                }


            }
            else
            {
                // Shown both when the call failed and when the service returned an empty string,
                // since both leave the result empty.
                MessageBox("ارتباط شما با اینترنت قطع شده است");
            }
        }
    }

    //check internet connection
    public boolean internetConnectionAvailable(int timeOut)
    {
        // Resolves the service host name on a worker thread and waits at most timeOut seconds; the
        // answer is true only when an address came back in time.
        InetAddress inetAddress = null;
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<InetAddress> future = executor.submit(() ->
        {
            try
            {
                return InetAddress.getByName("school-service.example");
            } catch (UnknownHostException e)
            {
                return null;
            }
        });

        try
        {
            // shutdown() accepts no more tasks but lets the submitted lookup finish, so the worker
            // thread ends once the lookup returns.
            executor.shutdown();
            // A timeout, interrupt or failed lookup throws here and is swallowed, leaving
            // inetAddress null and the result false; an unknown host returns null from the task
            // with the same effect.
            inetAddress = future.get(timeOut, TimeUnit.SECONDS);
            future.cancel(true);
        } catch (InterruptedException | ExecutionException | TimeoutException e)
        {
        }
        return (inetAddress != null && !inetAddress.equals(""));
    }

    //custom toast function
    private void MessageBox(String Msg)
    {
        LayoutInflater inflater = getLayoutInflater();
        // The toast layout is inflated against the activity view with the custom_toast_layout_id
        // id as its root.
        View layout = inflater.inflate(R.layout.custom_toast, getActivity().findViewById(R.id.custom_toast_layout_id));
        TextView text = layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText(Msg);

        Toast toast = new Toast(getActivity().getBaseContext());
        // Places the toast at the bottom, raised 100 px, for the long duration.
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
