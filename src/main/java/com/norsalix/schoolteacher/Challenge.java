/*
 * Shows a teacher's posted assignments and a form for posting a new one, backed by a SOAP web
 * service that two AsyncTasks call. On creation the fragment checks that the service host
 * resolves, then ChallengesResult fetches a JSON reply, fills the list of past assignments and
 * builds the class spinner that supplies teacherClassID. The save button checks that a class, an
 * expiry date and the text are present, then SaveChallenge posts them along with the Base64 image
 * that onActivityResult prepared. On an OK reply it clears the form and reruns ChallengesResult.
 * Each task stores its raw reply in a fragment field, which its onPostExecute reads back on the
 * main thread, and the IDs it sends come from the teacherApplication SharedPreferences.
 */
package com.norsalix.schoolteacher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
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
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;
import com.ortiz.touchview.TouchImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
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
 * Implements OnDateSetListener so that the Persian date picker opened from text_expire reports the
 * chosen date back through onDateSet.
 */
public class Challenge extends Fragment implements DatePickerDialog.OnDateSetListener {
    /**
     * Raw JSON text from the last SelectStudentPractice call, or null when that call failed.
     */
    private String ChallengesItems;
    /**
     * Filled only by ChallengesResult, so teacherClassID has no value until a list load has
     * succeeded and a row has been selected.
     */
    private Spinner spinner_teacherList;
    private TextView noresult1;
    /**
     * Loaded from assets in onCreateView and reused by every label, the spinner rows, the toasts
     * and the dialogs; they must be set before MessageBox or an adapter view runs.
     */
    Typeface iransans, iransansfa;
    /**
     * teacherClassID holds the "ID" of the spinner row last selected. ChallengeResult holds the raw
     * reply of the last save.
     */
    private String teacherClassID, ChallengeResult;
    /**
     * Container that ChallengesResult empties and refills with one inflated row per assignment on
     * each successful load.
     */
    private LinearLayout oldChallengeItems;
    SharedPreferences prefs;
    /**
     * progDailog covers the list load and progDailog2 covers the save; each task shows its own
     * dialog in onPreExecute and dismisses it in onPostExecute.
     */
    private ProgressDialog progDailog, progDailog2;
    /**
     * feedbackText holds the assignment text and text_expire holds the picked date; both must be
     * non-empty before a save is started.
     */
    private EditText feedbackText, text_expire;
    /**
     * Rows built from the TeacherClasses array, each a map with "Title" for display and "ID" for
     * saving; the spinner listener indexes it by position.
     */
    private ArrayList<HashMap<String, String>> TeacherClassItems;
    /**
     * Base64 JPEG of the picked image, sent as QuestionImage; it starts as null and is set to an
     * empty string after a successful save.
     */
    private String compressImg;
    /**
     * Screen width in pixels, read once in onCreateView and used to size every image this fragment
     * loads.
     */
    int width;
    /**
     * Preview of the picked image; hidden again after a successful save.
     */
    private TouchImageView imageView;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // The root is kept final because the tab listener and the returned view both use it.
        final View MainView = inflater.inflate(
                R.layout.fragment_challenge, container, false);
        iransans = Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");

        // Same preferences file that the save and load tasks read their IDs from.
        prefs = getActivity().getSharedPreferences("teacherApplication", Context.MODE_PRIVATE);
        ImageButton imgBtn = MainView.findViewById(R.id.btnReturn);
        // Pops the fragment back stack only when it has entries, so a tap with nothing to go back
        // to does nothing.
        imgBtn.setOnClickListener(view -> {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        // Both dialogs refuse outside touches and back presses, so only a task's onPostExecute can
        // close them.
        progDailog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);
        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");
        SpannableString ProgressTxt = new SpannableString("در حال بارگذاری اطلاعات...");
        ProgressTxt.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);

        progDailog2 = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog2.setCanceledOnTouchOutside(false);
        SpannableString ProgressTxt2 = new SpannableString("در حال ثبت تکلیف جدید...");
        ProgressTxt2.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog2.setMessage(ProgressTxt2);
        progDailog2.setIndeterminate(false);
        progDailog2.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        progDailog2.setCancelable(false);
        // One RotateAnimation object drives both flower images, so they turn in step, half a turn
        // every 3000 ms, repeating with a constant speed.
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        ImageView flower = MainView.findViewById(R.id.flower1);
        flower.startAnimation(rotate);
        ImageView flower2 = MainView.findViewById(R.id.flower2);
        flower2.startAnimation(rotate);

        spinner_teacherList = MainView.findViewById(R.id.spinner_teacherList);
        // The only place teacherClassID is assigned; it copies the "ID" of the row at the selected
        // position in TeacherClassItems.
        spinner_teacherList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                teacherClassID = TeacherClassItems.get(position).get("ID");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        // Width comes from the default display metrics, so on a 1080-pixel-wide screen width is
        // 1080.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        final LinearLayout mainContent = MainView.findViewById(R.id.mainContent);
        // Height is width divided by 0.5833333, so a width of 1080 gives 1851.43, rounded to 1851,
        // and the background bitmap is requested at 1080 by 1851.
        double x = (width / 0.5833333);
        int height = (int) Math.round(x);
        Glide.with(this)
                .asBitmap()
                .load(R.mipmap.background)
                .apply(new RequestOptions()
                        .override(width, height))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource,
                                                Transition<? super Bitmap> transition) {
                        // The decoded bitmap becomes the mainContent background only once Glide
                        // has loaded it, so the screen first shows without it.
                        BitmapDrawable background = new BitmapDrawable(getResources(), resource);
                        mainContent.setBackground(background);
                    }
                });
        ImageView top_border = MainView.findViewById(R.id.top_border);
        // The top border height is width divided by 13.85167, so a width of 1080 gives about
        // 77.97, rounded to 78.
        double x2 = (width / 13.85167);
        int height2 = (int) Math.round(x2);
        Glide.with(this)
                .load(R.drawable.containertop)
                .apply(new RequestOptions()
                        .override(width, height2))
                .into(top_border);

        ImageButton AddImage = MainView.findViewById(R.id.AddImage);
        // Opens a chooser for any image type with request code 1, which onActivityResult matches
        // to handle the pick.
        AddImage.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "انتخاب عکس تکلیف"), 1);
        });
        noresult1 = MainView.findViewById(R.id.noresult1);
        noresult1.setTypeface(iransans);

        TextView newListTitle = MainView.findViewById(R.id.newListTitle);
        newListTitle.setTypeface(iransans);

        TextView oldChallengeQuestion = MainView.findViewById(R.id.oldChallengeQuestion);
        oldChallengeQuestion.setTypeface(iransansfa, Typeface.BOLD);

        oldChallengeItems = MainView.findViewById(R.id.oldChallengeItems);

        feedbackText = MainView.findViewById(R.id.feedbackText);
        feedbackText.setTypeface(iransansfa, Typeface.BOLD);
        imageView = MainView.findViewById(R.id.img_challenge);
        Button saveChallengeBtn = MainView.findViewById(R.id.SaveChallenge);
        saveChallengeBtn.setOnClickListener(view -> {
            // Requires a selected class, a non-empty expiry date and non-empty text; the image is
            // optional, and without one compressImg is still sent as it stands.
            if (!(TextUtils.isEmpty(teacherClassID)) && !(TextUtils.isEmpty(text_expire.getText().toString())) && !(TextUtils.isEmpty(feedbackText.getText().toString()))) {
                new SaveChallenge(feedbackText.getText().toString(), text_expire.getText().toString()).execute();
            } else {
                MessageBox("لطفاً ابتدا اطلاعات را تکمیل کنید");
            }
        });

        TextView txtTitle = MainView.findViewById(R.id.titleTxt);
        txtTitle.setTypeface(iransansfa, Typeface.BOLD);
        text_expire = MainView.findViewById(R.id.text_expire);
        // Tapping the expiry field opens the picker instead of typing; the chosen value comes back
        // through onDateSet.
        text_expire.setOnClickListener(view -> {
            // Persian date picker starting at today's date
            PersianCalendar now = new PersianCalendar();
            DatePickerDialog dpd = DatePickerDialog.newInstance(
                    Challenge.this,
                    now.getPersianYear(),
                    now.getPersianMonth(),
                    now.getPersianDay()
            );
            dpd.show(getActivity().getFragmentManager(), "DatePickerDialog");
        });

        TextView oldListTitle = MainView.findViewById(R.id.oldListTitle);
        oldListTitle.setTypeface(iransans);

        saveChallengeBtn.setTypeface(iransans);
        text_expire.setTypeface(iransansfa, Typeface.BOLD);
        TabHost host = MainView.findViewById(R.id.tabHost);
        // setup() is required before adding tabs to a TabHost that was found by view ID instead of
        // being hosted by a TabActivity.
        host.setup();

        // Hides the soft keyboard on every tab switch, using the root view's window token.
        host.setOnTabChangedListener(s -> {
            InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(MainView.getWindowToken(), 0);
        });

        TabHost.TabSpec tab1 = host.newTabSpec("Tab One");
        tab1.setContent(R.id.OldChallengeList);
        tab1.setIndicator("اسامی تکالیف روزانه");
        host.addTab(tab1);

        // Assumes the TabHost's first child is a LinearLayout whose first child is the TabWidget;
        // the header styling below depends on that structure.
        LinearLayout linear = (LinearLayout) host.getChildAt(0);
        TabWidget tw = (TabWidget) linear.getChildAt(0);

        // Header restyling runs only above API 19, and any cast or lookup error inside it is
        // swallowed.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            try {
                LinearLayout firstTabLayout = (LinearLayout) tw.getChildAt(0);
                TextView tabHeader = (TextView) firstTabLayout.getChildAt(1);
                tabHeader.setTypeface(iransans);
                tabHeader.setTextColor(getResources().getColor(R.color.Gray));
                tabHeader.setTextSize(13);
            } catch (Exception e) {
                // tab header layout differs; keep the default styling
            }
        }

        TabHost.TabSpec tab2 = host.newTabSpec("Tab Two");
        tab2.setContent(R.id.NewChallengeList);
        tab2.setIndicator("ثبت تکلیف جدید");
        host.addTab(tab2);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            try {
                // The second indicator sits at index 1 of the TabWidget because tab2 was added
                // after tab1.
                LinearLayout secondTabLayout = (LinearLayout) tw.getChildAt(1);
                TextView tabHeader = (TextView) secondTabLayout.getChildAt(1);
                tabHeader.setTypeface(iransans);
                tabHeader.setTextColor(getResources().getColor(R.color.Gray));
                tabHeader.setTextSize(13);
            } catch (Exception e) {
                // tab header layout differs; keep the default styling
            }
        }
        // Blocks the main thread for up to five seconds while the service host is resolved; only a
        // resolved address starts the list load.
        if (internetConnectionAvailable(5)) {
            new ChallengesResult().execute();
        } else {
            // When the check fails, a dialog that cannot be cancelled is shown, and only its retry
            // button can close it.
            final Dialog dialog = new Dialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);

            TextView text = dialog.findViewById(R.id.txt_content);
            TextView text2 = dialog.findViewById(R.id.txt_title);
            text.setTypeface(iransans);
            text2.setTypeface(iransans);
            Button retryBtn = dialog.findViewById(R.id.btn_refresh);
            retryBtn.setTypeface(iransans);
            // Each retry repeats the five-second check; the dialog is dismissed only after the
            // load has been started, so a failed retry leaves it open.
            retryBtn.setOnClickListener(v -> {
                if (internetConnectionAvailable(5)) {
                    new ChallengesResult().execute();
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
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Builds year/month/day with the month index plus one and no zero padding; for example,
        // monthOfYear 0 and day 5 produce month 1 and day 5.
        String date = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
        text_expire.setText(date);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with request code 1, from the AddImage chooser, is handled; any
        // other result is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // Resolves a file path through GetUriPath and falls back to the URI's own path
                // when that returns null, since Glide is given a File below.
                Uri imageUri = data.getData();
                String mPath = GetUriPath.getPath(getActivity(), imageUri);
                if (mPath == null) {
                    mPath = imageUri.getPath();
                }
                if (mPath != null) {
                    // Glide scales the image to width minus 10 by 300 pixels before it is encoded,
                    // which bounds the size of the upload.
                    Glide.with(getActivity())
                            .asBitmap()
                            .load(new File(mPath))
                            .apply(new RequestOptions()
                                    .override(width - 10, 300))
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource,
                                                            Transition<? super Bitmap> transition) {
                                    ByteArrayOutputStream byteArrayOutputStream
                                            = new ByteArrayOutputStream();
                                    // Compresses to JPEG at quality 100; Base64.DEFAULT inserts
                                    // line breaks into the encoded text that becomes compressImg.
                                    resource.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                                    compressImg = Base64.encodeToString(byteArray, Base64.DEFAULT);
                                    // The preview is shown only after the encoded string has been
                                    // stored, so a visible preview means compressImg is set.
                                    imageView.setVisibility(View.VISIBLE);
                                    imageView.setImageBitmap(resource);
                                }
                            });
                }
            }
        }
    }

    /**
     * Shows msg in the custom toast layout with the iransans font, at the bottom with a 100-pixel
     * offset, for the long duration.
     */
    private void MessageBox(String msg) {
        // Inflate the Layout
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, getActivity().findViewById(R.id.custom_toast_layout_id));
        // initiate the Views of Layout
        TextView text = layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText(msg);
        // The toast is built on the activity's base context, so this needs the fragment to be
        // attached.
        Toast toast = new Toast(getActivity().getBaseContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Check the internet connection by resolving the service host.
     *
     * @return {@code true} if there is internet connection,
     * {@code false} otherwise.
     */
    public boolean internetConnectionAvailable(int timeOut) {
        // Resolves the service host name on a separate thread and waits at most timeOut seconds;
        // for example, a timeOut of 5 blocks the caller for up to five seconds.
        InetAddress inetAddress = null;
        try {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            // An unknown host yields null instead of an exception, so a DNS failure and a timeout
            // both end in false.
            Future<InetAddress> future = executor.submit(() -> {
                try {
                    return InetAddress.getByName("school-service.example");
                } catch (UnknownHostException e) {
                    return null;
                }
            });
            // shutdown() lets the single submitted task finish and then releases the executor
            // thread without waiting here.
            executor.shutdown();
            // The three caught exceptions leave inetAddress null, which makes the method return
            // false.
            inetAddress = future.get(timeOut, TimeUnit.SECONDS);
            // Cancels with interruption in case the lookup is still running.
            future.cancel(true);
        } catch (InterruptedException | ExecutionException | TimeoutException ignored) {
        }
        return inetAddress != null && !inetAddress.equals("");
    }

    /**
     * View holder for a spinner row, cached in the row's tag so findViewById runs only when a row
     * is first inflated.
     */
    public class ListContent {
        TextView name;
    }

    /**
     * Spinner adapter over the TeacherClassItems maps, showing each row's "Title".
     */
    private class FillSpinnerItems extends BaseAdapter {
        private LayoutInflater mInflater;
        ArrayList<HashMap<String, String>> itms;

        FillSpinnerItems(ArrayList<HashMap<String, String>> lstitems) {
            itms = lstitems;
            mInflater = LayoutInflater.from(getActivity());
        }

        public int getCount() {
            return itms.size();
        }

        /**
         * Returns the position itself, not the row map; the selection listener reads the map from
         * TeacherClassItems by position.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView and its tagged holder when one is given, and inflates spinner_style
         * with a new holder only when it is null.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ListContent holder;
            View v = convertView;
            if (v == null) {
                v = mInflater.inflate(R.layout.spinner_style, null);
                holder = new ListContent();
                holder.name = v.findViewById(R.id.textView1);
                v.setTag(holder);
            } else {
                holder = (ListContent) v.getTag();
            }
            // The font and text are set on every call, because a reused row still shows the
            // previous position's title.
            holder.name.setTypeface(iransansfa, Typeface.BOLD);
            holder.name.setText(itms.get(position).get("Title"));
            return v;
        }
    }

    /**
     * Posts one assignment through AddQuestionweek. The constructor captures the text and expiry
     * date. The image, the selected class and the class ID (from prefs) are read when the task runs
     * in the background.
     */
    private class SaveChallenge extends AsyncTask<String, Void, Void> {
        /**
         * Values copied from the form at click time, so later edits to the fields do not change a
         * save in progress.
         */
        String expire, questionText;

        SaveChallenge(String fbt, String exp) {
            questionText = fbt;
            expire = exp;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Cleared first so a failed call cannot leave an earlier OK reply for onPostExecute to
            // act on.
            ChallengeResult = null;
            String NAMESPACE = "http://school-service.example/";
            String METHOD_NAME = "AddQuestionweek";
            String URL = "https://school-service.example/webservice/kinderws.asmx";
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            PropertyInfo QuestionImageParam = new PropertyInfo();
            QuestionImageParam.setName("QuestionImage");
            // Taken from the field when the task runs, so an image picked after the click but
            // before this point is the one sent.
            QuestionImageParam.setValue(compressImg);
            request.addProperty(QuestionImageParam);

            PropertyInfo QuestionTextParam = new PropertyInfo();
            QuestionTextParam.setName("QuestionText");
            // The text is encoded as UTF-8 bytes and then Base64; ChallengesResult reverses this
            // when showing a question's text.
            QuestionTextParam.setValue(Base64.encodeToString(questionText.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT));
            request.addProperty(QuestionTextParam);

            PropertyInfo ExpireDateParam = new PropertyInfo();
            ExpireDateParam.setName("ExpireDate");
            ExpireDateParam.setValue(expire);
            request.addProperty(ExpireDateParam);

            PropertyInfo TeacherClassesIDParam = new PropertyInfo();
            TeacherClassesIDParam.setName("TeacherClassesID");
            // The class row chosen in the spinner; ClassID below comes separately from
            // preferences.
            TeacherClassesIDParam.setValue(teacherClassID);
            request.addProperty(TeacherClassesIDParam);

            PropertyInfo ClassIDParam = new PropertyInfo();
            ClassIDParam.setName("ClassID");
            // A missing idClassroom preference sends null for ClassID.
            ClassIDParam.setValue(prefs.getString("idClassroom", null));
            request.addProperty(ClassIDParam);

            PropertyInfo UserRoleParam = new PropertyInfo();
            UserRoleParam.setName("RoleID");
            UserRoleParam.setValue("7");
            request.addProperty(UserRoleParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);

            // SOAP 1.1 envelope with dotNet set, which ksoap2 uses for .NET ASMX services; the
            // load task builds its request the same way.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // Any transport error, or a reply that is not a SoapPrimitive, lands in the catch
                // below. ChallengeResult then stays null.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                ChallengeResult = response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismisses the dialog before the isAdded check, so it closes even when the fragment
            // has been detached.
            if (progDailog2 != null && progDailog2.isShowing()) {
                progDailog2.dismiss();
            }
            // After detachment the fragment has no activity, so neither a toast nor a view update
            // is attempted.
            if (!isAdded()) return;
            // An empty or null reply is treated as lost connectivity; a non-empty reply other than
            // OK leaves the form as it is.
            if (!TextUtils.isEmpty(ChallengeResult)) {
                if (ChallengeResult.equals("OK")) {
                    MessageBox("تکلیف با موفقیت ثبت شد");
                    text_expire.setText("");
                    feedbackText.setText("");
                    // Reset to an empty string, so a later save without a new image sends empty
                    // text for QuestionImage.
                    compressImg = "";
                    imageView.setVisibility(View.GONE);
                    // Reloads the list so the new assignment appears; this also rebuilds the
                    // spinner and its adapter.
                    new ChallengesResult().execute();
                }
            } else {
                MessageBox("ارتباط شما با اینترنت قطع شده است");
            }
        }

        @Override
        protected void onPreExecute() {
            // Showing is skipped while the fragment is being removed; onPostExecute checks
            // isShowing before dismissing.
            if (!isRemoving()) {
                progDailog2.show();
            }
        }
    }

    // Challenges Result Class
    class ChallengesResult extends AsyncTask<String, Void, Void> {
        /**
         * Private constructor, so only this fragment starts list loads: from onCreateView, the
         * retry button and a successful save.
         */
        private ChallengesResult() {
        }

        @Override
        protected Void doInBackground(String... params) {
            // Reset before the call, so a failure leaves null and onPostExecute skips parsing.
            ChallengesItems = null;
            String NAMESPACE = "http://school-service.example/";
            String METHOD_NAME = "SelectStudentPractice";
            String URL = "https://school-service.example/webservice/kinderws.asmx";
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            PropertyInfo TeacherIDParam = new PropertyInfo();
            TeacherIDParam.setName("TeacherID");
            // Each ID comes from the teacherApplication preferences and is sent as null when that
            // key is missing.
            TeacherIDParam.setValue(prefs.getString("idTeacher", null));
            request.addProperty(TeacherIDParam);

            PropertyInfo AcademicYearIDParam = new PropertyInfo();
            AcademicYearIDParam.setName("AcademicYearID");
            AcademicYearIDParam.setValue(prefs.getString("idAcademic", null));
            request.addProperty(AcademicYearIDParam);

            PropertyInfo KindergartenIDParam = new PropertyInfo();
            KindergartenIDParam.setName("KindergartenID");
            KindergartenIDParam.setValue(prefs.getString("idKindergarten", null));
            request.addProperty(KindergartenIDParam);

            PropertyInfo ClassIDParam = new PropertyInfo();
            ClassIDParam.setName("ClassID");
            ClassIDParam.setValue(prefs.getString("idClassroom", null));
            request.addProperty(ClassIDParam);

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
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                // On failure ChallengesItems stays null, so onPostExecute draws nothing.
                ChallengesItems = response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog is closed before the isAdded check, for the same reason as in
            // SaveChallenge.
            if (progDailog != null && progDailog.isShowing()) {
                progDailog.dismiss();
            }
            // The screen may have been left while the list loaded; it has no activity then.
            if (!isAdded()) return;
            // The reply must be a JSON object whose "Questions" and "TeacherClasses" entries hold
            // JSON array text, parsed again from their string values.
            if (!(TextUtils.isEmpty(ChallengesItems))) {
                JSONObject jobj;
                JSONArray jArray1, jArray2;
                try {
                    jobj = new JSONObject(ChallengesItems);
                    jArray1 = new JSONArray(jobj.getString("Questions"));
                    // Old rows are removed only after the reply and its Questions array have
                    // parsed, so a malformed reply keeps the previous list on screen.
                    oldChallengeItems.removeAllViews();
                    if (jArray1.length() > 0) {
                        // Each question object must have ExpQuestion, Title, ID, QuestionImage and
                        // QuestionText; the last three are read only when the row's buttons are
                        // tapped.
                        for (int i = 0; i < jArray1.length(); i++) {
                            final JSONObject json_data2 = jArray1.getJSONObject(i);
                            LayoutInflater factory1 = getLayoutInflater();
                            // Each row is inflated without a parent and added to oldChallengeItems
                            // at the end of the loop.
                            @SuppressLint("InflateParams") View child2 = factory1.inflate(R.layout.custom_practice_item, null);
                            TextView dialog_lbl1 = child2.findViewById(R.id.txtDate);
                            dialog_lbl1.setTypeface(iransansfa);
                            TextView dialog_lbl2 = child2.findViewById(R.id.courseName);
                            dialog_lbl2.setTypeface(iransansfa, Typeface.BOLD);
                            // set data
                            dialog_lbl1.setText("انقضاء " + json_data2.getString("ExpQuestion"));
                            dialog_lbl2.setText("تکالیف درس " + json_data2.getString("Title"));
                            ImageView imageItem = child2.findViewById(R.id.imageItem);
                            // Opens a full-screen, non-cancellable dialog; only its close button
                            // dismisses it.
                            imageItem.setOnClickListener(view -> {
                                try {
                                    final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setCancelable(false);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.custom_dialog_image);
                                    ImageButton btn = dialog.findViewById(R.id.closeBtn);
                                    btn.setOnClickListener(v -> {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    });
                                    TextView text = dialog.findViewById(R.id.ImageTitle);
                                    text.setTypeface(iransans);
                                    text.setText("تکالیف درس " + json_data2.getString("Title"));
                                    ImageButton deleteBtn = dialog.findViewById(R.id.deleteBtn);
                                    // The delete button and the video view in the shared gallery
                                    // layout are hidden, so only the image view shows.
                                    deleteBtn.setVisibility(View.GONE);
                                    VideoView videoView = dialog.findViewById(R.id.video_gallery);
                                    videoView.setVisibility(View.GONE);
                                    // QuestionImage is Base64-decoded to bytes and Glide loads
                                    // them at width minus 50 by 500; invalid Base64 throws here,
                                    // outside the JSONException catch.
                                    final TouchImageView imgView = dialog.findViewById(R.id.img_gallery);
                                    imgView.setVisibility(View.VISIBLE);
                                    // set image in imgview
                                    Glide.with(getActivity())
                                            .asBitmap()
                                            .load(Base64.decode(json_data2.getString("QuestionImage"), Base64.DEFAULT))
                                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC)
                                                    .override(width - 50, 500))
                                            .into(new SimpleTarget<Bitmap>() {
                                                @Override
                                                public void onResourceReady(Bitmap resource,
                                                                            Transition<? super Bitmap> transition) {
                                                    imgView.setImageBitmap(resource);
                                                }
                                            });
                                    // Not shown while the fragment is being removed; the same
                                    // check guards the description dialog.
                                    if (!isRemoving()) {
                                        dialog.show();
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            });
                            ImageView description = child2.findViewById(R.id.description);
                            // Shows the question text in an information dialog that cannot be
                            // cancelled, closed only by its button.
                            description.setOnClickListener(view -> {
                                try {
                                    final Dialog dialog = new Dialog(getActivity());
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setCancelable(false);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.custom_dialog_information);
                                    TextView text2 = dialog.findViewById(R.id.txt_title);
                                    text2.setTypeface(iransansfa, Typeface.BOLD);
                                    text2.setText("تکلیف درس " + json_data2.getString("Title"));
                                    TextView notifyText = dialog.findViewById(R.id.notifyText);
                                    notifyText.setTypeface(iransansfa);
                                    // Reverses the save encoding: Base64-decode, then read the
                                    // bytes as UTF-8.
                                    notifyText.setText(new String(Base64.decode(json_data2.getString("QuestionText"), Base64.DEFAULT), Charset.forName("UTF-8")));
                                    ImageButton closeBtn = dialog.findViewById(R.id.btn_close);
                                    closeBtn.setOnClickListener(v -> {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    });
                                    if (!isRemoving()) {
                                        dialog.show();
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            });
                            // Tapping the row outside its two buttons opens StudentsAnswer,
                            // passing the question's ID as ExamID and a title built the same way
                            // as the row's heading.
                            child2.setOnClickListener(view -> {
                                try {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ExamID", json_data2.getString("ID"));
                                    bundle.putString("ExamTitle", "تکالیف درس " + json_data2.getString("Title"));
                                    StudentsAnswer studentsAnswer = new StudentsAnswer();
                                    studentsAnswer.setArguments(bundle);
                                    FragmentManager fragManager = getActivity().getSupportFragmentManager();
                                    FragmentTransaction fragTransaction = fragManager.beginTransaction();
                                    fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                    // Replaces the activity's maincontent container and adds the
                                    // transaction to the back stack, so the return button here and
                                    // back navigation come back to this list.
                                    fragTransaction.replace(R.id.maincontent, studentsAnswer, studentsAnswer.getTag()).addToBackStack(null).commit();
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            });
                            oldChallengeItems.addView(child2);
                        }
                        // The empty-result label is shown only when the Questions array has no
                        // entries.
                        noresult1.setVisibility(View.GONE);
                    } else {
                        noresult1.setVisibility(View.VISIBLE);
                    }
                    // A missing or malformed TeacherClasses entry throws after the question rows
                    // are already built, which leaves the spinner as it was.
                    jArray2 = new JSONArray(jobj.getString("TeacherClasses"));
                    // A fresh list is made on every successful load; the adapter below is given
                    // this same list, which the selection listener indexes.
                    TeacherClassItems = new ArrayList<>();
                    if (jArray2.length() > 0) {
                        // When the array is empty the spinner keeps whatever adapter it had
                        // before.
                        if (jArray2.length() > 0) {
                            for (int i = 0; i < jArray2.length(); i++) {
                                final JSONObject classData = jArray2.getJSONObject(i);
                                HashMap<String, String> newitem = new HashMap<>();
                                newitem.put("Title", classData.getString("Title"));
                                newitem.put("ID", classData.getString("ID"));
                                TeacherClassItems.add(newitem);
                            }
                            FillSpinnerItems spinnerAdapter = new FillSpinnerItems(TeacherClassItems);
                            spinner_teacherList.setAdapter(spinnerAdapter);
                        }
                    }
                } catch (JSONException e) {
                    // A parse error is only logged; the progress dialog has already been dismissed
                    // above.
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // The list-load dialog is skipped while the fragment is being removed.
            if (!isRemoving()) {
                progDailog.show();
            }
        }
    }
}
