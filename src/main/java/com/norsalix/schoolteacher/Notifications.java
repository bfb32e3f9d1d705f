/*
 * Shows school notifications and lets the user send a new one to chosen classes, all through SOAP
 * calls to a .asmx web service. onCreateView builds a two-tab screen, checks connectivity with a
 * timed DNS lookup, and starts MainContent, which fetches the notification list and the class list
 * in one call, fills both tabs and stores the class array in jArray2. The send button reads the
 * checked rows of classItems by index against jArray2, so sending needs a completed load first.
 * SendNotify posts the Base64-encoded title and text, and on an OK reply clears the form and
 * reruns MainContent. Both tasks write their raw reply into a field on the background thread and
 * read it back in onPostExecute, where an isAdded check stops work once the fragment has left its
 * activity.
 */
package com.norsalix.schoolteacher;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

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

public class Notifications extends Fragment {
    /**
     * Preference file holding the ids both tasks send; the tasks open the same file again through
     * their own local handles.
     */
    SharedPreferences prefs;
    Typeface iransans, iransansfa;
    /**
     * Raw reply of the list call, written on the background thread and read in onPostExecute.
     */
    private String NotificationListResult;
    /**
     * Raw reply of the save call; null or empty is reported to the user as lost connectivity.
     */
    private String SaveNotificationResult;
    /**
     * progDailog covers the list load and progDailog2 the save; both are non-cancelable, so the
     * user cannot dismiss them while a task runs.
     */
    private ProgressDialog progDailog, progDailog2;
    private View MainView;
    private EditText text_notifyTitle, text_notifyContent;
    /**
     * classItems holds one checkbox row per entry of jArray2, in the same order; notificationItems
     * holds one row per received notification.
     */
    private LinearLayout classItems, notificationItems;
    /**
     * Class array from the latest successful list load; null until then, which the send button
     * treats as incomplete input.
     */
    JSONArray jArray2;
    private TextView noresult1;
    /**
     * Builds the views, fonts, dialogs and tabs before the first load; every view field the tasks
     * touch is set here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        MainView = inflater.inflate(R.layout.fragment_notifications, container, false);
        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");
        notificationItems = MainView.findViewById(R.id.notificationItems);
        classItems = MainView.findViewById(R.id.classItems);
        // Same private preference file the tasks read their ids from.
        prefs = getActivity().getSharedPreferences("teacherApplication", Context.MODE_PRIVATE);

        // Spinner dialog shown during list loads; its message is drawn in the byekan font through
        // CustomTypefaceSpan.
        progDailog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);
        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");
        SpannableString ProgressTxt = new SpannableString("در حال بارگذاری اطلاعات...");
        // The span runs from 0 to the full length, so the whole message uses the font.
        ProgressTxt.setSpan (new CustomTypefaceSpan("", byekan), 0, ProgressTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);

        // Second spinner for the save call, set up the same way with its own message.
        progDailog2 = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog2.setCanceledOnTouchOutside(false);
        SpannableString ProgressTxt2 = new SpannableString("در حال ثبت اطلاعات...");
        ProgressTxt2.setSpan (new CustomTypefaceSpan("", byekan), 0, ProgressTxt2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog2.setMessage(ProgressTxt2);
        progDailog2.setIndeterminate(false);
        progDailog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog2.setCancelable(false);

        text_notifyContent = MainView.findViewById(R.id.text_notifyContent);
        text_notifyTitle = MainView.findViewById(R.id.text_notifyTitle);
        text_notifyContent.setTypeface(iransansfa);
        text_notifyTitle.setTypeface(iransansfa);

        ImageButton imgBtn= MainView.findViewById(R.id.btnReturn);
        // Pops only when there is a back stack entry; with an empty stack the button does nothing.
        imgBtn.setOnClickListener(view -> {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        // One animation object, pivoting at each view's center, turns both flower images from 0 to
        // 180 degrees every 3000 ms, forever, at constant speed; each repeat restarts at 0.
        RotateAnimation rotate = new RotateAnimation(0, 180,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        ImageView flower = MainView.findViewById(R.id.flower);
        flower.startAnimation(rotate);
        ImageView flower2 = MainView.findViewById(R.id.flower2);
        flower2.startAnimation(rotate);

        Button btnSend = MainView.findViewById(R.id.btnSend);
        btnSend.setTypeface(iransans);
        btnSend.setOnClickListener(view -> {
            // Sending needs a nonblank title and text after trimming and a loaded, nonempty class
            // list; otherwise a prompt toast appears and nothing is sent.
            if (TextUtils.isEmpty(text_notifyTitle.getText().toString().trim())
                    || TextUtils.isEmpty(text_notifyContent.getText().toString().trim())
                    || jArray2 == null
                    || jArray2.length() == 0) {
                MessageBox("لطفاً ابتدا اطلاعات را کامل کنید");
            } else {
                // Blocks this click handler for up to 5 seconds while the host lookup runs.
                if (internetConnectionAvailable(5) == true) {
                    JSONArray ClassListItems = new JSONArray();
                    // Row i of classItems was built from entry i of jArray2, so the index picks
                    // the class. Example: rows 0 and 2 checked over [{ID:5},{ID:8},{ID:9}] gives
                    // [{"ID":"5"},{"ID":"9"}].
                    for (int i = 0; i < classItems.getChildCount(); i++) {
                        CheckBox classCheck = classItems.getChildAt(i).findViewById(R.id.itemCheck);
                        if (classCheck.isChecked()) {
                            try {
                                JSONObject json_data = jArray2.getJSONObject(i);
                                JSONObject ClassItem = new JSONObject();
                                ClassItem.put("ID", json_data.getString("ID"));
                                ClassListItems.put(ClassItem);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Both send paths pass receiver type "1"; with no box checked, a prompt is
                    // shown instead.
                    if (ClassListItems.length() > 0)
                        new SendNotify(text_notifyTitle.getText().toString().trim(), text_notifyContent.getText().toString().trim(), "1", ClassListItems.toString()).execute();
                    else
                        MessageBox("ابتدا کلاس مورد نظر را مشخص کنید");

                } else {
                    // Without connectivity, a non-cancelable dialog appears; its retry button
                    // repeats the class selection and send.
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
                        // When the lookup fails again, the dialog stays open for another try.
                        if (internetConnectionAvailable(5) == true) {
                            JSONArray ClassListItems = new JSONArray();
                            for (int i = 0; i < classItems.getChildCount(); i++) {
                                CheckBox classCheck = classItems.getChildAt(i).findViewById(R.id.itemCheck);
                                if (classCheck.isChecked()) {
                                    try {
                                        JSONObject json_data = jArray2.getJSONObject(i);
                                        JSONObject ClassItem = new JSONObject();
                                        ClassItem.put("ID", json_data.getString("ID"));
                                        ClassListItems.put(ClassItem);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if (ClassListItems.length() > 0)
                                new SendNotify(text_notifyTitle.getText().toString().trim(), text_notifyContent.getText().toString().trim(), "1", ClassListItems.toString()).execute();
                            else
                                MessageBox("ابتدا کلاس مورد نظر را مشخص کنید");

                            // The dialog closes once connectivity is back, whether or not a class
                            // was checked.
                            if (dialog.isShowing())
                                dialog.dismiss();
                        }
                    });
                    // No dialog is shown while the fragment is being removed.
                    if (!isRemoving())
                        dialog.show();
                }
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        LinearLayout mainContent = MainView.findViewById(R.id.mainContent);
        // Sizes the background to the screen width with a fixed ratio; for a width of 1080 px,
        // 1080 / 0.5833333 rounds to 1851 px.
        int height=(int)Math.round(width/0.5833333);
        // Loads the bitmap off the main thread at that size; once ready, it becomes the background
        // drawable of mainContent.
        Glide.with(this)
                .asBitmap()
                .load(R.mipmap.background)
                .apply(new RequestOptions().override(width, height))
                .into(new SimpleTarget<Bitmap>() {
                          @Override
                          public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                              android.graphics.drawable.BitmapDrawable background = new android.graphics.drawable.BitmapDrawable(getResources(), resource);
                              mainContent.setBackground(background);
                          }
                      }
                );
        ImageView topBorder =MainView.findViewById(R.id.top_border);
        // Same width with a flatter ratio: 1080 px wide gives 1080 / 13.85167, about 77.97,
        // rounded to 78 px.
        height = (int)Math.round(width / 13.85167);
        Glide.with(this)
                .load(R.drawable.containertop)
                .apply(new RequestOptions().override(width, height))
                .into(topBorder);
        TextView listTitle = MainView.findViewById(R.id.listTitle);
        noresult1 = MainView.findViewById(R.id.noresult1);
        listTitle.setTypeface(iransans);
        noresult1.setTypeface(iransans);
        TextView notifyListTitle = MainView.findViewById(R.id.NotifyListTitle);
        notifyListTitle.setTypeface(iransans);
        TextView txtTitle = MainView.findViewById(R.id.titleTxt);
        txtTitle.setTypeface(iransansfa, Typeface.BOLD);
        TextView sendNotifyTitle = MainView.findViewById(R.id.sendNotifyTitle);
        sendNotifyTitle.setTypeface(iransans);

        TabHost host = MainView.findViewById(R.id.tabHost);
        host.setup();
        // Hides the soft keyboard on every tab switch so it does not stay open over the other tab.
        host.setOnTabChangedListener(s -> {
            InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(MainView.getWindowToken(), 0);
        });
        //Tab 1
        TabSpec spec = host.newTabSpec("Tab One");
        spec.setContent(R.id.NotificationListTab);
        spec.setIndicator("اسامی رویدادها");
        host.addTab(spec);
        // Reaches the tab labels through the TabHost's view tree: its first child is a
        // LinearLayout whose first child is the TabWidget, and each indicator's second child is
        // taken as its label.
        LinearLayout linear = (LinearLayout)host.getChildAt(0);
        android.widget.TabWidget tw = (android.widget.TabWidget)linear.getChildAt(0);
        // Restyles the label only on API levels above 19; any cast or index mismatch in the tree
        // is swallowed, leaving the default label.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            try {
                TextView tabHeader = (TextView)(((LinearLayout)tw.getChildAt(0)).getChildAt(1));
                tabHeader.setTypeface(iransans);
                tabHeader.setTextColor(getResources().getColor(R.color.Gray));
                tabHeader.setTextSize(13);
            } catch (Exception ex) {}
        }
        //Tab 2
        spec = host.newTabSpec("Tab Two");
        spec.setContent(R.id.SendNotificationTab);
        spec.setIndicator("ثبت رویداد جدید");
        host.addTab(spec);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            try {
                // The second indicator sits at index 1 of the same TabWidget.
                LinearLayout li = (LinearLayout)tw.getChildAt(1);
                TextView tabHeader = (TextView)li.getChildAt(1);
                tabHeader.setTypeface(iransans);
                tabHeader.setTextColor(getResources().getColor(R.color.Gray));
                tabHeader.setTextSize(13);
            } catch (Exception ex) {}
        }
        // The first load runs only after the lookup succeeds; otherwise the same retry dialog
        // pattern starts the load once the host resolves.
        if (internetConnectionAvailable(5) == true)
            new MainContent().execute();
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
                if (internetConnectionAvailable(5) == true) {
                    new MainContent().execute();
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            });
            if (!isRemoving())
                dialog.show();
        }
        return MainView;
    }

    // Checks connectivity by resolving the service host within the given number of seconds
    public boolean internetConnectionAvailable(int timeOut) {
        // Stays null on any failure, which makes the method return false.
        InetAddress inetAddress = null;
        try {
            // Runs the lookup on its own thread so the wait can be capped; shutdown accepts no
            // further tasks but lets this one finish, after which the thread ends.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<InetAddress> future = executor.submit(() -> {
                try {
                    // An unresolvable host yields null and so false.
                    return InetAddress.getByName("service.example");
                } catch (UnknownHostException e) {
                    return null;
                }
            });
            executor.shutdown();
            // Waits at most timeOut seconds; a timeout throws and skips cancel, so the lookup
            // keeps running in the background until it returns.
            inetAddress = future.get(timeOut, TimeUnit.SECONDS);
            future.cancel(true);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
        }
        // True only when the host resolved to an address within the time limit.
        return !(inetAddress == null || inetAddress.equals(""));
    }

    /**
     * Shows msg in a long toast with the app's toast layout and font, 100 px above the bottom
     * edge.
     */
    private void MessageBox(String msg) {
        // Inflate the Layout
        LayoutInflater inflater = getLayoutInflater();
        // Inflates using the activity's toast container view as parent.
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
     * Posts one notification; its inputs come from the constructor because execute is called
     * without arguments.
     */
    private class SendNotify extends AsyncTask<String, Void, Void> {
        String Titl;
        String NewsText;
        String receiver;
        String classListJson;
        /**
         * classList is the JSON array text built from the checked rows, passed through unchanged.
         */
        SendNotify(String title, String newsText, String receiverType, String classList) {
            Titl = title;
            NewsText = newsText;
            receiver = receiverType;
            classListJson = classList;
        }

        protected Void doInBackground(String... urls) {
            // Cleared first so a failed call leaves null, not the previous reply.
            SaveNotificationResult = null;
            SoapObject request = new SoapObject("http://service.example/", "AddClassroomNotification");
            // Ids come from the shared preference file; a missing key sends null for that
            // parameter.
            SharedPreferences prefs = getActivity().getSharedPreferences("teacherApplication", Context.MODE_PRIVATE);
            PropertyInfo ReceiverTypeParam = new PropertyInfo();
            // Parameter names must match the service's spelling exactly, including ResiverType.
            ReceiverTypeParam.setName("ResiverType");
            ReceiverTypeParam.setValue(receiver);
            request.addProperty(ReceiverTypeParam);
            PropertyInfo ClassIDParam = new PropertyInfo();
            ClassIDParam.setName("ClassID");
            ClassIDParam.setValue(classListJson);
            request.addProperty(ClassIDParam);
            PropertyInfo KindergartenIDParam = new PropertyInfo();
            KindergartenIDParam.setName("KindergartenID");
            KindergartenIDParam.setValue(prefs.getString("idKindergarten", null));
            request.addProperty(KindergartenIDParam);
            PropertyInfo TitleParam = new PropertyInfo();
            TitleParam.setName("Title");
            // Title and text are sent as Base64 of their UTF-8 bytes; MainContent decodes both
            // with the same flags when showing them.
            TitleParam.setValue(Base64.encodeToString(Titl.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT));
            request.addProperty(TitleParam);
            PropertyInfo NewsTextParam = new PropertyInfo();
            NewsTextParam.setName("NewsText");
            NewsTextParam.setValue(Base64.encodeToString(NewsText.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT));
            request.addProperty(NewsTextParam);
            PropertyInfo AcademicYearIDParam = new PropertyInfo();
            AcademicYearIDParam.setName("AcademicYearID");
            AcademicYearIDParam.setValue(prefs.getString("idAcademic", null));
            request.addProperty(AcademicYearIDParam);
            PropertyInfo SenderIDParam = new PropertyInfo();
            SenderIDParam.setName("SenderID");
            SenderIDParam.setValue(prefs.getString("idTeacher", null));
            request.addProperty(SenderIDParam);
            PropertyInfo RoleIDParam = new PropertyInfo();
            RoleIDParam.setName("RoleID");
            // The role is fixed at "7" in both calls in this file.
            RoleIDParam.setValue("7");
            request.addProperty(RoleIDParam);
            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);
            // SOAP 1.1 envelope; dotNet makes ksoap2 serialize parameters in the form .NET .asmx
            // services expect.
            SoapSerializationEnvelope envelope =  new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://service.example/webservice/kinderws.asmx");
            try {
                // The action string is the namespace followed by the method name, matching the
                // request object above.
                androidHttpTransport.call("http://service.example/AddClassroomNotification", envelope);
                // The response must be a primitive. Any other type, or a failed call, throws here
                // and is only logged, so the result field stays null.
                SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
                SaveNotificationResult = response.toString();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // The spinner is closed before the isAdded check, so it never stays up after the task
            // ends.
            if (progDailog2 != null && progDailog2.isShowing())
                progDailog2.dismiss();
            // Once the fragment is detached, getActivity would be null, so nothing more is
            // touched.
            if (!isAdded()) return;
            if (!TextUtils.isEmpty(SaveNotificationResult)) {
                // Only the exact reply OK counts as success; any other non-empty reply is shown to
                // the user verbatim.
                if (SaveNotificationResult.equals("OK")) {
                    MessageBox("اطلاعیه شما با موفقیت ارسال شد");
                    InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    keyboard.hideSoftInputFromWindow(MainView.getWindowToken(), 0);
                    text_notifyContent.setText("");
                    text_notifyTitle.setText("");
                    text_notifyTitle.requestFocus();
                    // Reloads the list so the new notification appears, then asks the host
                    // activity to refresh; the cast requires that this fragment lives in
                    // MainActivity.
                    new MainContent().execute();
                    MainActivity activity = (MainActivity) getActivity();
                    activity.RefreshContent();
                } else
                    MessageBox(SaveNotificationResult);
            } else
                MessageBox("ارتباط شما با اینترنت قطع شده است");
        }

        @Override
        protected void onPreExecute() {
            // Shows the save spinner unless the fragment is being removed.
            if (!isRemoving())
                progDailog2.show();
        }
    }

    /**
     * Loads the notification list and the class list in one call and rebuilds both containers from
     * the reply.
     */
    private class MainContent extends AsyncTask<String, Void, Void> {
        protected Void doInBackground(String... urls) {
            // Reset so a failed call is reported as lost connectivity rather than showing old
            // data.
            NotificationListResult = null;
            SoapObject request = new SoapObject("http://service.example/", "SchoolNotifications");
            SharedPreferences prefs = getActivity().getSharedPreferences("teacherApplication", Context.MODE_PRIVATE);
            PropertyInfo KindergartenIDParam = new PropertyInfo();
            KindergartenIDParam.setName("KindergartenID");
            KindergartenIDParam.setValue(prefs.getString("idKindergarten", null));
            request.addProperty(KindergartenIDParam);
            PropertyInfo AcademicIDParam = new PropertyInfo();
            AcademicIDParam.setName("AcademicYearID");
            AcademicIDParam.setValue(prefs.getString("idAcademic", null));
            request.addProperty(AcademicIDParam);
            PropertyInfo ClassIDParam = new PropertyInfo();
            ClassIDParam.setName("ClassID");
            // Unlike SendNotify, this sends the stored classroom and teacher ids, not a chosen
            // class list.
            ClassIDParam.setValue(prefs.getString("idClassroom", null));
            request.addProperty(ClassIDParam);
            PropertyInfo TeacherIDParam = new PropertyInfo();
            TeacherIDParam.setName("TeacherID");
            TeacherIDParam.setValue(prefs.getString("idTeacher", null));
            request.addProperty(TeacherIDParam);
            PropertyInfo RoleIDParam = new PropertyInfo();
            RoleIDParam.setName("RoleID");
            RoleIDParam.setValue("7");
            request.addProperty(RoleIDParam);
            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);
            SoapSerializationEnvelope envelope =  new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE se = new HttpTransportSE("https://service.example/webservice/kinderws.asmx");
            try {
                se.call("http://service.example/SchoolNotifications", envelope);
                SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
                NotificationListResult = response.toString();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            if (progDailog != null && progDailog.isShowing())
                progDailog.dismiss();
            if (!isAdded()) return;
            if (!TextUtils.isEmpty(NotificationListResult)) {
                try {
                    // The reply is a JSON object whose NotificationList and ClassList values are
                    // read as strings and parsed as arrays; getString coerces a nested array to
                    // its text, so either form parses.
                    JSONObject jobj = new JSONObject(NotificationListResult);
                    JSONArray jArray = new JSONArray(jobj.getString("NotificationList"));
                    // Old rows are removed before new ones are added, so repeated loads do not
                    // duplicate them.
                    notificationItems.removeAllViews();
                    if (jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_data = jArray.getJSONObject(i);
                            final View child = getLayoutInflater().inflate(R.layout.custom_notification_item, null);
                            TextView txt = child.findViewById(R.id.notifyTitle);
                            TextView txtDate = child.findViewById(R.id.txtDate);
                            TextView txtSender = child.findViewById(R.id.txtSender);
                            txt.setTypeface(iransans);
                            txtDate.setTypeface(iransansfa);
                            txtSender.setTypeface(iransansfa, Typeface.BOLD);
                            // Titles arrive as Base64-encoded UTF-8, the same encoding SendNotify
                            // uses; time and sender are shown as received.
                            txt.setText(new String (Base64.decode(json_data.getString("Title"), Base64.DEFAULT), Charset.forName("UTF-8")));
                            txtDate.setText(json_data.getString("SendTime"));
                            txtSender.setText("ارسال کننده: " + json_data.getString("Sender"));
                            // Each row's listener captures its own json_data, so tapping a row
                            // opens that notification's full title, time and decoded text in a
                            // dialog that only its close button dismisses.
                            child.setOnClickListener(view -> {
                                try {
                                    final Dialog dialog = new Dialog(getActivity());
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setCancelable(false);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.custom_dialog_notification);
                                    TextView text2 = dialog.findViewById(R.id.txt_title);
                                    text2.setTypeface(iransansfa, Typeface.BOLD);
                                    text2.setText(new String(Base64.decode(json_data.getString("Title"), Base64.DEFAULT), Charset.forName("UTF-8")));
                                    TextView sendTime =dialog.findViewById(R.id.sendTime);
                                    sendTime.setTypeface(iransansfa);
                                    sendTime.setText(json_data.getString("SendTime"));
                                    TextView notifyText =dialog.findViewById(R.id.notifyText);
                                    notifyText.setTypeface(iransansfa);
                                    notifyText.setText(new String(Base64.decode(json_data.getString("NewsText"), Base64.DEFAULT), Charset.forName("UTF-8")));
                                    ImageButton closeBtn =dialog.findViewById(R.id.btn_close);
                                    closeBtn.setOnClickListener(v -> {
                                        if (dialog.isShowing())
                                            dialog.dismiss();
                                    });
                                    if (!isRemoving())
                                        dialog.show();
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            });
                            notificationItems.addView(child);
                        }
                        // The empty-result label shows only when the list array has no entries.
                        noresult1.setVisibility(View.GONE);
                    } else
                        noresult1.setVisibility(View.VISIBLE);

                    // jArray2 is replaced before the rows are rebuilt, keeping row index i aligned
                    // with entry i for the send button.
                    jArray2 = new JSONArray(jobj.getString("ClassList"));
                    classItems.removeAllViews();
                    for (int i = 0; i < jArray2.length(); i++) {
                        JSONObject json_data = jArray2.getJSONObject(i);
                        final View classChild = getLayoutInflater().inflate(R.layout.custom_checkbox_item, null);
                        final CheckBox classCheck = classChild.findViewById(R.id.itemCheck);
                        TextView className = classChild.findViewById(R.id.className);
                        className.setText(json_data.getString("ClassName"));
                        className.setTypeface(iransans);
                        // Tapping anywhere on the row toggles its checkbox.
                        classChild.setOnClickListener(view ->  classCheck.setChecked(!classCheck.isChecked()));
                        classItems.addView(classChild);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else
                MessageBox("ارتباط شما با اینترنت قطع شده است");

            // Focus goes to the title field after every load, successful or not.
            text_notifyTitle.requestFocus();
        }

        @Override
        protected void onPreExecute() {
            if (!isRemoving())
                progDailog.show();
        }
    }
}
