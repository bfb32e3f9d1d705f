/*
 * Lets a teacher list, upload and delete shared files for their classes, talking to a SOAP web
 * service and an FTP server. On creation the fragment builds a two-tab screen. Once the service
 * host name resolves, it runs MainContent, which fetches the teacher's file list and class list
 * and fills both on-screen lists. Picking a file goes through the system chooser into
 * onActivityResult, which checks size and extension and keeps the path in mPath; the send button
 * then runs SendNewFile to upload that file and register it. A successful upload or a DeleteFile
 * run starts MainContent again, and the tasks hand results back through shared fields such as
 * FilesListResult and jArray2.
 */
package com.norsalix.schoolteacher;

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
import android.text.SpannableString;
import android.text.Spanned;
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
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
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
 * Holds all of the screen's state; the three AsyncTask inner classes read and write these fields
 * directly, so results, dialogs and lists are shared per fragment instance.
 */
public class FileManager extends Fragment {
    /**
     * Spinner shown while MainContent loads the lists; progDailog2 belongs to SendNewFile and
     * progDailog3 to DeleteFile, and each is closed only by its task's onPostExecute.
     */
    private ProgressDialog progDailog;
    private ProgressDialog progDailog2;
    private ProgressDialog progDailog3;
    private EditText text_fileName;
    private EditText text_Title;
    private EditText text_description;
    private LinearLayout fileManagerItems;
    /**
     * Raw reply of the last list load; each task nulls its own result field before calling, so a
     * failed call leaves it empty rather than holding an older reply.
     */
    private String FilesListResult;
    private String AddNewFileResult;
    private String deleteResult;
    SharedPreferences prefs;
    /**
     * Class list from the last load. The i-th child of classItems is built from the i-th entry
     * here, which is how a checked box is turned back into a class ID when sending.
     */
    JSONArray jArray2;
    Typeface iransans;
    Typeface iransansfa;
    /**
     * Path of the last accepted file, set only in onActivityResult after the size and extension
     * checks, and read by SendNewFile for the upload.
     */
    private String mPath;

    private LinearLayout classItems;
    private TextView noresult;
    /**
     * Builds the view, the three progress dialogs, the file picker, the send handler, the
     * background images and the two tabs, then starts the first list load, or shows a retry dialog
     * if the host cannot be resolved.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        final View MainView = inflater.inflate(R.layout.fragment_file_manager, container, false);
        // Both typefaces are loaded once here and reused by every task and dialog of this
        // fragment, so they must be set before any of them runs.
        iransans= Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa= Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");

        fileManagerItems = MainView.findViewById(R.id.notificationItems);
        classItems = MainView.findViewById(R.id.classItems);
        // Get user data
        prefs = getActivity().getSharedPreferences("teacherApplication", Context.MODE_PRIVATE);


        // All three dialogs are set up the same way: not cancelable and not closed by an outside
        // touch, so the user waits until the matching task finishes.
        progDailog = new ProgressDialog(getActivity(),R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);
        Typeface byekan= Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");
        SpannableString   ProgressTxt = new SpannableString("در حال بارگذاری اطلاعات...");
        // The span covers the whole message, from 0 to its length, so all of it is drawn in the
        // byekan font.
        ProgressTxt.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);


        progDailog2 = new ProgressDialog(getActivity(),R.style.ProgressDialogStyle);
        progDailog2.setCanceledOnTouchOutside(false);
        SpannableString   ProgressTxt2 = new SpannableString("در حال ارسال فایل...");
        ProgressTxt2.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog2.setMessage(ProgressTxt2);
        progDailog2.setIndeterminate(false);
        progDailog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog2.setCancelable(false);


        progDailog3 = new ProgressDialog(getActivity(),R.style.ProgressDialogStyle);
        progDailog3.setCanceledOnTouchOutside(false);
        SpannableString   ProgressTxt3 = new SpannableString("در حال حذف فایل...");
        ProgressTxt3.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt3.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog3.setMessage(ProgressTxt3);
        progDailog3.setIndeterminate(false);
        progDailog3.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog3.setCancelable(false);

        text_fileName = MainView.findViewById(R.id.text_fileName);
        text_Title = MainView.findViewById(R.id.text_Title);
        text_description = MainView.findViewById(R.id.text_description);
        text_fileName.setTypeface(iransans);
        text_Title.setTypeface(iransansfa);
        text_description.setTypeface(iransansfa);

        // Tapping the file name field opens a chooser for any MIME type instead of letting the
        // field be typed into; request code 1 is the value onActivityResult checks.
        text_fileName.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setType("*/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent,"لطفاً فایل مورد نظر را انتخاب کنید"),1);
        });

        ImageButton imgBtn =MainView.findViewById(R.id.btnReturn);
        // Pops the back stack only when it has an entry, so with an empty stack the button does
        // nothing.
        imgBtn.setOnClickListener(view -> {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // One animation object is shared by both flower images. It turns 0 to 180 degrees around
        // the view centre every 3000 ms at linear speed, which is 60 degrees a second, repeating
        // forever.
        RotateAnimation rotate = new RotateAnimation(0,180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,0.5f);
        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        ImageView flower = MainView.findViewById(R.id.flower);
        flower.startAnimation(rotate);

        ImageView flower2 = MainView.findViewById(R.id.flower2);
        flower2.startAnimation(rotate);

        Button btnSend = MainView.findViewById(R.id.btnSend);
        btnSend.setTypeface(iransans);
        btnSend.setOnClickListener(v -> {
            // Requires a chosen file name and a title, both after trimming; the description may be
            // empty.
            if (!TextUtils.isEmpty(text_fileName.getText().toString().trim()) && !TextUtils.isEmpty(text_Title.getText().toString().trim())) {

                // Before anything is sent, connectivity is checked by resolving the service host,
                // waiting at most 5 seconds.
                if(internetConnectionAvailable(5)) {
                    JSONArray ClassListItems = new JSONArray();
                    // Collects the IDs of checked classes. Index i in classItems matches index i
                    // in jArray2 because MainContent adds the rows in array order. Before any
                    // successful load classItems has no children, so jArray2 is not read.
                    for (int i = 0; i < classItems.getChildCount(); i++) {
                        View ClassChild = classItems.getChildAt(i);
                        CheckBox chkbx2 = ClassChild.findViewById(R.id.itemCheck);
                        if(chkbx2.isChecked()) {
                            try {
                                JSONObject json_data = jArray2.getJSONObject(i);
                                JSONObject ClassItem = new JSONObject();
                                ClassItem.put("ID", json_data.getString("ID"));
                                ClassListItems.put(ClassItem);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }

                    // The class IDs go out as JSON array text, one object per class. For example,
                    // two checked classes with IDs 12 and 15 give [{"ID":"12"},{"ID":"15"}]. With
                    // none checked, nothing is sent and a message asks for a class.
                    if(ClassListItems.length()>0){
                        new SendNewFile(text_Title.getText().toString().trim(), text_description.getText().toString().trim(), ClassListItems.toString()).execute();
                    }
                    else{
                        MessageBox("ابتدا کلاس مورد نظر را مشخص کنید");
                    }
                }
                else{

                    // No connection: offer a retry dialog that repeats the send
                    final Dialog dialog2 = new Dialog(getActivity());
                    // The retry dialog cannot be cancelled. It closes only when a retry finds the
                    // host reachable; a failed retry leaves it open for another tap.
                    dialog2.setCanceledOnTouchOutside(false);
                    dialog2.setCancelable(false);
                    dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog2.setContentView(R.layout.custom_dialog);
                    TextView text1 = dialog2.findViewById(R.id.txt_content);
                    TextView text2 = dialog2.findViewById(R.id.txt_title);
                    text1.setTypeface(iransans);
                    text2.setTypeface(iransans);

                    Button retryBtn = dialog2.findViewById(R.id.btn_refresh);
                    retryBtn.setTypeface(iransans);
                    retryBtn.setOnClickListener(retryView -> {
                        if(internetConnectionAvailable(5)) {
                            // Repeats the same selection and send steps as the connected branch
                            // above, so a change to one should be made in both.
                            JSONArray ClassListItems = new JSONArray();
                            for (int i = 0; i < classItems.getChildCount(); i++) {
                                View ClassChild = classItems.getChildAt(i);
                                CheckBox chkbx2 = ClassChild.findViewById(R.id.itemCheck);
                                if(chkbx2.isChecked()) {
                                    try {
                                        JSONObject json_data = jArray2.getJSONObject(i);
                                        JSONObject ClassItem = new JSONObject();
                                        ClassItem.put("ID", json_data.getString("ID"));
                                        ClassListItems.put(ClassItem);
                                    } catch (JSONException e2) {
                                        e2.printStackTrace();
                                    }
                                }
                            }

                            if(ClassListItems.length()>0){
                                new SendNewFile(text_Title.getText().toString().trim(), text_description.getText().toString().trim(), ClassListItems.toString()).execute();
                            }
                            else{
                                MessageBox("ابتدا کلاس مورد نظر را مشخص کنید");
                            }

                            if (dialog2.isShowing()) {
                                dialog2.dismiss();
                            }
                        }
                    });

                    // The dialog is not shown while the fragment is being removed.
                    if(!isRemoving())
                        dialog2.show();
                }
            }
            else{
                MessageBox("لطفاً ابتدا اطلاعات را کامل کنید");
            }
        });




        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The screen width in pixels is the base for both image sizes below.
        final int width = dm.widthPixels;

        final LinearLayout mainContent = MainView.findViewById(R.id.mainContent);
        // The background is requested at screen width with height = width / 0.5833333. On a 1080
        // px wide screen that is about 1851.43, rounded to 1851.
        int height= (int) Math.round(width/0.5833333);
        // The bitmap becomes the background only when Glide delivers it; until then mainContent
        // keeps its layout background.
        Glide.with(this)
                .asBitmap()
                .load(R.mipmap.background)
                .apply(new RequestOptions().override(width, height))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        BitmapDrawable background = new BitmapDrawable(getResources(),resource);
                        mainContent.setBackground(background);
                    }
                });



        ImageView topBorder = MainView.findViewById(R.id.top_border);
        // The top border strip uses height = width / 13.85167. For 1080 px width that is about
        // 77.97, rounded to 78 px.
        height= (int) Math.round(width/13.85167);
        Glide.with(this)
                .load(R.drawable.containertop)
                .apply(new RequestOptions().override(width, height))
                .into(topBorder);




        TextView listTitle = MainView.findViewById(R.id.listTitle);
        noresult = MainView.findViewById(R.id.noresult1);
        noresult.setTypeface(iransans);
        listTitle.setTypeface(iransans);

        TextView notifyListTitle = MainView.findViewById(R.id.NotifyListTitle);
        notifyListTitle.setTypeface(iransans);

        TextView txtTitle = MainView.findViewById(R.id.titleTxt);
        txtTitle.setTypeface(iransansfa,Typeface.BOLD);

        TextView sendNotifyTitle = MainView.findViewById(R.id.sendNotifyTitle);
        sendNotifyTitle.setTypeface(iransans);



        // setup() must run before addTab when the TabHost is found by ID rather than used inside a
        // TabActivity.
        TabHost host = MainView.findViewById(R.id.tabHost);
        host.setup();
        // Attach a TabChangeListener to the tabHost component to hide a virtual keyboard when a user taps on the another Tab
        // When a tab is selected, the onTabChanged() is called with the id of the tab that was selected.
        host.setOnTabChangedListener(tabId -> {
            InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(MainView.getWindowToken(), 0);
        });

        //----------------------------------------------------------Create a tab 1----------------------------------------------------------
        TabHost.TabSpec spec1 = host.newTabSpec("Tab One");
        spec1.setContent(R.id.NotificationListTab);
        spec1.setIndicator("اسامی فایل ها");
        host.addTab(spec1);
        // Reaches into the TabHost's first child to get the TabWidget. The child at index 1 of
        // each tab indicator's LinearLayout is taken as the title TextView.
        LinearLayout linear = (LinearLayout) host.getChildAt(0);
        TabWidget tw = (TabWidget) linear.getChildAt(0);
        // Header styling is applied only above KitKat. Any cast or index failure is swallowed,
        // leaving the default tab look.
        if(android.os.Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT) {
            try {
                 TextView tabHeader = (TextView) ((LinearLayout)tw.getChildAt(0)).getChildAt(1);
                tabHeader.setTypeface(iransans);
                tabHeader.setTextColor(getResources().getColor(R.color.Gray));
                tabHeader.setTextSize(13f);
            }
            catch (Exception e){}
        }
        //----------------------------------------------------------Create a tab 2----------------------------------------------------------
        TabHost.TabSpec spec2 = host.newTabSpec("Tab Two");
        spec2.setContent(R.id.SendNotificationTab);
        spec2.setIndicator("ارسال فایل جدید");
        host.addTab(spec2);
        if(android.os.Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT) {
            try {
                LinearLayout secondTabLayout = (LinearLayout)tw.getChildAt(1);
                final TextView tabHeader = (TextView) secondTabLayout.getChildAt(1);
                tabHeader.setTypeface(iransans);
                tabHeader.setTextColor(getResources().getColor(R.color.Gray));
                tabHeader.setTextSize(13f);
            }
            catch (Exception e){}
        }

        // First load of the lists. Without a resolvable host, a non-cancelable retry dialog
        // appears; it starts MainContent and closes only once the check passes.
        if(internetConnectionAvailable(5)) {
            new MainContent().execute();
        }
        else{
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

                if(internetConnectionAvailable(5)) {

                    new MainContent().execute();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            if(!this.isRemoving())
                dialog.show();

        }
        return MainView;
    }

    /**
     * Handles the chooser result: gets a file system path, rejects files of 51 MB or more and
     * unsupported extensions, and otherwise shows the file name and stores the path in mPath.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns a result other than RESULT_OK and is ignored without a message.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                Uri fileUri =data.getData();
                String filePath= GetUriPath.getPath(getActivity(), fileUri); // "/mnt/sdcard/FileName.mp3"

                // When GetUriPath gives null, the URI's own path is used instead.
                if(filePath==null)
                    filePath =fileUri.getPath();

                if(filePath!=null) {
                    Uri myUri = Uri.parse(filePath);
                    File file = new File(String.valueOf(myUri));
                    // Size is taken in whole mebibytes by integer division, so it rounds down.
                    // 53,000,000 bytes gives 51757 and then 50, which passes; 54,000,000 gives
                    // 52734 and then 51, which is rejected. A path that does not exist has length
                    // 0 and passes this check.
                    int file_size = Integer.parseInt(String.valueOf(file.length() / 1024 / 1024));

                    if (file_size > 50) {
                        MessageBox("حجم فایل بیشتر از 50 مگابایت است");
                    }
                    else {

                        final String[] ext = {".xls",".xlsx",".doc",".docx",".ppt",".pptx",".pdf",".zip",".rar",".mp3",".mp4",".avi",".mov"};
                        List extensions= Arrays.asList(ext);

                        // The extension keeps its dot and is compared case-sensitively with the
                        // list. "Notes.pdf" gives ".pdf" and is accepted, "Notes.PDF" gives ".PDF"
                        // and is rejected, and a path with no dot is rejected.
                        int dotIndex = filePath.lastIndexOf(".");
                        if(dotIndex >= 0 && extensions.contains(filePath.substring(dotIndex))){

                            // Shows only the part after the last slash, so a full path shows as,
                            // for example, "Notes.pdf".
                            text_fileName.setText(filePath.substring(filePath.lastIndexOf("/")+1));

                            mPath=filePath;
                        }
                        else{
                            MessageBox("فرمت فایل انتخاب شده معتبر نیست");
                        }
                    }
                }
            }
            else{
                // Any other request code, even with RESULT_OK, shows a message asking the user to
                // pick the file another way.
                MessageBox("لطفاً فایل را از میسر دیگری انتخاب کنید");
            }
        }
    }


    /**
     * Logs out and then closes the FTP connection; returns false if either step throws
     * IOException, true otherwise.
     */
    private boolean disconnectFromFtpServer(FTPClient ftpClient) {
        try {

            ftpClient.logout();
            ftpClient.disconnect();
            return true;
        } catch (IOException ioException) {
            ioException.printStackTrace();
            return false;
        }
    }
    /**
     * Resolves the service host name on a one-thread executor, with the caller waiting at most
     * timeOut seconds. An unknown host makes the task return null, and a timeout, interruption or
     * execution failure leaves inetAddress null, so each of these gives false.
     */
    public boolean internetConnectionAvailable(int timeOut) {
        InetAddress inetAddress = null;
        try {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<InetAddress> future = executor.submit(() -> {
                try {
                    return InetAddress.getByName("school-server.example");
                } catch (UnknownHostException e) {
                    return null;
                }
            });
            // After shutdown the executor takes no new tasks but lets the submitted lookup finish,
            // so its thread ends once the lookup returns.
            executor.shutdown();
            inetAddress = future.get(timeOut, TimeUnit.SECONDS);
            future.cancel(true);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
        }
        return inetAddress!=null && !inetAddress.equals("");
    }

    /**
     * Shows msg as a long toast near the bottom, using the custom_toast layout and the iransans
     * font. It needs getActivity(), which is why the tasks check isAdded() before calling it.
     */
    private void MessageBox(String msg) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast,getActivity().findViewById(R.id.custom_toast_layout_id));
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
     * Maps the icon name the service sends in Extention to a local drawable. Any unknown name,
     * including an empty one, falls back to the generic file icon.
     */
    private int GetExtensionImage(String ico){
        switch(ico){
            case "excel.png":
                return R.drawable.ic_excel;

            case "word.png":
                return R.drawable.ic_word;

            case "powerpoint.png":
                return R.drawable.ic_powerpoint;

            case "pdf.png":
                return R.drawable.ic_pdf;

            case "zip.png":
                return R.drawable.ic_zip;

            case "rar.png":
                return R.drawable.ic_rar;

            case "music.png":
                return R.drawable.ic_music;

            case "video.png":
                return R.drawable.ic_multimedia;

                default:
                    return R.drawable.ic_file;
        }
    }

    /**
     * Loads the file list and the class list for the teacher stored in preferences with one SOAP
     * call, then rebuilds both lists on the main thread.
     */
    private class MainContent extends AsyncTask<String, Void, Void> {
        protected Void doInBackground(String... params) {
            // Cleared first, so a failed call leaves it null and onPostExecute reports a
            // connection problem.
            FilesListResult = null;

            SoapObject request = new SoapObject("http://school-server.example/", "SelectFileManagerList");
            PropertyInfo TeacherIDParam = new PropertyInfo();
            TeacherIDParam.setName("TeacherID");
            // Each ID comes from the teacherApplication preferences; a missing key sends null.
            TeacherIDParam.setValue(prefs.getString("idTeacher", null));
            request.addProperty(TeacherIDParam);

            PropertyInfo ClassIDParam = new PropertyInfo();
            ClassIDParam.setName("ClassID");
            ClassIDParam.setValue(prefs.getString("idClassroom", null));
            request.addProperty(ClassIDParam);

            PropertyInfo KinderIDParam = new PropertyInfo();
            KinderIDParam.setName("KinderID");
            KinderIDParam.setValue(prefs.getString("idKindergarten", null));
            request.addProperty(KinderIDParam);


            PropertyInfo AcademicIDParam = new PropertyInfo();
            AcademicIDParam.setName("AcademicID");
            AcademicIDParam.setValue(prefs.getString("idAcademic", null));
            request.addProperty(AcademicIDParam);

            PropertyInfo RoleIDParam = new PropertyInfo();
            RoleIDParam.setName("RoleID");
            // The role is sent as the fixed string "7" in every call of this fragment.
            RoleIDParam.setValue("7");
            request.addProperty(RoleIDParam);


            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet = true makes ksoap2 format the request the way an ASP.NET .asmx service
            // expects.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE se = new HttpTransportSE("https://school-server.example/webservice/service.asmx");
            try {
                // The SOAP action must name the same operation as the request. Any exception,
                // including a reply that is not a primitive failing the cast, leaves
                // FilesListResult null.
                se.call("http://school-server.example/SelectFileManagerList", envelope);

                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                FilesListResult=response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Closes the spinner before the isAdded check so it never stays open, then stops if the
         * fragment is detached, since its views and getActivity() would not be usable.
         */
        protected void onPostExecute(Void result) {

            if(progDailog != null && progDailog.isShowing()){
                progDailog.dismiss();
            }
            if (!isAdded()) return;

            // The reply is expected to be a JSON object whose FileList and ClassList values are
            // JSON array strings, each parsed again by new JSONArray.
            if(!TextUtils.isEmpty(FilesListResult)) {

                try{

                    JSONObject Jobj = new JSONObject(FilesListResult);
                    JSONArray jArray = new JSONArray(Jobj.getString("FileList"));
                    // Both lists are cleared together so classItems stays aligned with the new
                    // jArray2 set further down.
                    fileManagerItems.removeAllViews();
                    classItems.removeAllViews();

                    if (jArray.length() > 0) {

                        for (int i = 0; i < jArray.length(); i++) {

                            final JSONObject json_data = jArray.getJSONObject(i);

                            final View child = getLayoutInflater().inflate(R.layout.custom_file_item, null);

                            final TextView txtSendDate = child.findViewById(R.id.txtSendDate);
                            final ImageView fileIcon = child.findViewById(R.id.fileIcon);
                            final ImageView deleteFile = child.findViewById(R.id.deleteFile);
                            final ImageView description = child.findViewById(R.id.description);
                            final TextView FileName = child.findViewById(R.id.FileName);

                            txtSendDate.setTypeface(iransansfa);
                            FileName.setTypeface(iransansfa);

                            // Titles arrive Base64-encoded and are decoded as UTF-8 before
                            // display.
                            FileName.setText(new String(Base64.decode(json_data.getString("Title"), Base64.DEFAULT), Charset.forName("UTF-8")));
                            txtSendDate.setText("ارسال در زمان "+ json_data.getString("RegisterDate"));
                            fileIcon.setImageResource(GetExtensionImage(json_data.getString("Extention")));



                            // Delete asks for confirmation first. Only the accept button starts
                            // DeleteFile with this row's ID; close and cancel just close the
                            // dialog.
                            deleteFile.setOnClickListener(view -> {
                                final Dialog dialog = new Dialog(getActivity());
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.custom_dialog_question);

                                TextView text1 = dialog.findViewById(R.id.txt_content);
                                TextView text2 = dialog.findViewById(R.id.txt_title);

                                text1.setTypeface(iransansfa,Typeface.BOLD);
                                text2.setTypeface(iransans);

                                text1.setText("آیا از حذف فایل مطمئن هستید؟");
                                text2.setText("حذف فایل");

                                final ImageButton closeBtn = dialog.findViewById(R.id.btn_close);
                                closeBtn.setOnClickListener(v -> {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                });

                                Button cancelBtn = dialog.findViewById(R.id.cancelBtn);
                                cancelBtn.setTypeface(iransans);
                                cancelBtn.setOnClickListener(v -> {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                });

                                Button AcceptBtn = dialog.findViewById(R.id.acceptBtn);
                                AcceptBtn.setTypeface(iransans);
                                AcceptBtn.setOnClickListener(v -> {
                                    try {
                                        // If reading ID throws, the exception is ignored and the
                                        // dialog stays open.
                                        new DeleteFile(json_data.getString("ID")).execute();

                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                    }
                                });

                                if(!isRemoving())
                                    dialog.show();
                            });

                            // Shows the title and description in an information dialog; a
                            // JSONException while building it is printed and no dialog appears.
                            description.setOnClickListener(view -> {
                                try{
                                final Dialog dialog = new Dialog(getActivity());
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.custom_dialog_information);

                                TextView text2 = dialog.findViewById(R.id.txt_title);
                                text2.setTypeface(iransansfa,Typeface.BOLD);
                                text2.setText(new String(Base64.decode(json_data.getString("Title"), Base64.DEFAULT), Charset.forName("UTF-8")));


                                TextView notifyText = dialog.findViewById(R.id.notifyText);
                                notifyText.setTypeface(iransansfa);

                                // Emptiness is tested on the encoded text. A blank value shows a
                                // fixed placeholder instead of being decoded.
                                if(!TextUtils.isEmpty(json_data.getString("Description").trim())) {
                                    notifyText.setText(new String(Base64.decode(json_data.getString("Description"), Base64.DEFAULT), Charset.forName("UTF-8")));
                                }
                                else{
                                    notifyText.setText("توضیحاتی وجود ندارد");
                                }

                                final ImageButton closeBtn = dialog.findViewById(R.id.btn_close);
                                closeBtn.setOnClickListener(v -> {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                });

                                    if(!isRemoving())
                                        dialog.show();
                            }
                            catch (JSONException e){
                                e.printStackTrace();
                            }
                            });

                            // Open the uploaded file in a browser
                            child.setOnClickListener(view -> {

                                try {
                                    // A row with an empty FileName does nothing. Otherwise the
                                    // stored name is appended to the service library path, and any
                                    // app that can view that link is asked to open it.
                                    if (!TextUtils.isEmpty(json_data.getString("FileName"))) {

                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://school-server.example/library/" + json_data.getString("FileName")));
                                        startActivity(browserIntent);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            });
                            fileManagerItems.addView(child);

                        }

                        // The no-result label is shown only when FileList has no entries.
                        noresult.setVisibility(View.GONE);
                    }
                    else{
                        noresult.setVisibility(View.VISIBLE);
                    }

                    // jArray2 is replaced even when FileList is empty, and each class gets a
                    // checkbox row in the same order as the array.
                    jArray2 = new JSONArray(Jobj.getString("ClassList"));
                    if (jArray2.length() > 0)
                    {
                        for (int i = 0; i < jArray2.length(); i++) {

                            final JSONObject json_data2 = jArray2.getJSONObject(i);
                            View ClassChild2 = getLayoutInflater().inflate(R.layout.custom_checkbox_item, null);
                            final CheckBox chk2 = ClassChild2.findViewById(R.id.itemCheck);
                            final TextView className2 = ClassChild2.findViewById(R.id.className);
                            className2.setText(json_data2.getString("ClassName"));
                            className2.setTypeface(iransansfa, Typeface.BOLD);
                            // Tapping anywhere on the row flips the checkbox, not just tapping the
                            // box itself.
                            ClassChild2.setOnClickListener(v -> {
                                if(chk2.isChecked()){
                                    chk2.setChecked(false);
                                }
                                else{
                                    chk2.setChecked(true);
                                }
                            });
                            classItems.addView(ClassChild2);
                        }
                    }
                }
                catch (Exception ex){
                    // A parse or view error is printed, so a malformed reply can leave the lists
                    // partly built.
                    ex.printStackTrace();
                }
            }
            else {
                // A null or empty reply shows a connection-lost message.
                MessageBox("ارتباط شما با اینترنت قطع شده است");
            }
        }

        /**
         * Shows the loading spinner unless the fragment is being removed.
         */
        protected void onPreExecute() {


                    if (!isRemoving()) {
                        progDailog.show();
                    }
        }
    }

    /**
     * Uploads the file at mPath by FTP under a time-based name, then registers that name with the
     * title, description and class IDs through the AddNewFile SOAP call. The SOAP call is skipped
     * when no name came out of the upload.
     */
    private class SendNewFile extends AsyncTask<String, Void, Void> {
        String title;
        String description;
        String classIDs;
        /**
         * Name stored on the FTP server; it stays null when the upload fails or is skipped.
         */
        String fileName;
        SendNewFile(String title , String description , String classIDs) {

            this.title = title;
            this.description = description;
            this.classIDs = classIDs;

        }
        protected Void doInBackground(String... params) {
            // Reset so onPostExecute sees an empty result whenever the upload or the call fails.
            AddNewFileResult = null;

            SoapObject request = new SoapObject("http://school-server.example/", "AddNewFile");


            PropertyInfo FileNameParam = new PropertyInfo();
            FileNameParam.setName("fileName");

            FTPClient mFtpClient;
            try {


                mFtpClient = new FTPClient();
                // Timeout in milliseconds for reads on the data connection.
                mFtpClient.setDataTimeout(999999);
                // The host may be overridden by the school.ftp.host system property; otherwise the
                // built-in default is used.
                mFtpClient.connect(InetAddress.getByName(System.getProperty("school.ftp.host", "203.0.113.10")));
                mFtpClient.login("FTP_USER_PLACEHOLDER", "FTP_PASSWORD_PLACEHOLDER");



                // Check connection
                if (FTPReply.isPositiveCompletion(mFtpClient.getReplyCode())) {


                    // Reached only when the reply code after login is a positive completion.
                    // Otherwise nothing is uploaded, fileName stays null, and no SOAP call
                    // follows. Binary mode keeps documents, archives and media byte for byte.
                    mFtpClient.setFileType(FTPClient.BINARY_FILE_TYPE);

                    File upFile= new File(mPath);

                    // A missing local file also leaves fileName null.
                    if(upFile.exists()) {

                        BufferedInputStream buffIn = new BufferedInputStream(new FileInputStream(upFile));
                        // In passive mode the client opens the data connection itself, which suits
                        // clients behind NAT.
                        mFtpClient.enterLocalPassiveMode();
                        // The uploaded file is named after the current date and time, keeping the original extension
                        Calendar calendar = Calendar.getInstance();
                        // The name joins year, month, day, hour, minute, second and millisecond as
                        // plain numbers, with no padding or separators; Calendar.MONTH counts from
                        // 0.
                        fileName= String.valueOf(calendar.get(Calendar.YEAR)) + calendar.get(Calendar.MONTH) + calendar.get(Calendar.DAY_OF_MONTH) + calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) + calendar.get(Calendar.SECOND) + calendar.get(Calendar.MILLISECOND);

                        // Appends the text after the last dot of mPath. The check uses > 0, so a
                        // path whose only dot is its first character gets no extension.
                        if (mPath.lastIndexOf('.') > 0) {
                            fileName+='.' + mPath.substring(mPath.lastIndexOf('.') + 1);
                        }

                        // A false return from storeFile clears fileName, so the registration step
                        // below is skipped.
                        if (!mFtpClient.storeFile(fileName, buffIn)) fileName = null;
                        buffIn.close();
                        disconnectFromFtpServer(mFtpClient);
                    }



                }



            }
            catch (IOException e) {
                // Any I/O error during connect, login or transfer clears fileName.
                e.printStackTrace();
                fileName = null;
            }

            // ClassID carries the JSON array text built by the send button, not a single ID.
            if(!TextUtils.isEmpty(fileName)) {
                FileNameParam.setValue(fileName);
                request.addProperty(FileNameParam);

                PropertyInfo ClassIDParam = new PropertyInfo();
                ClassIDParam.setName("ClassID");
                ClassIDParam.setValue(classIDs);
                request.addProperty(ClassIDParam);

                PropertyInfo TeacherIDParam = new PropertyInfo();
                TeacherIDParam.setName("TeacherID");
                TeacherIDParam.setValue(prefs.getString("idTeacher", null));
                request.addProperty(TeacherIDParam);

                PropertyInfo TitleParam = new PropertyInfo();
                TitleParam.setName("title");
                TitleParam.setValue(title);
                request.addProperty(TitleParam);


                PropertyInfo DescriptionParam = new PropertyInfo();
                DescriptionParam.setName("description");
                DescriptionParam.setValue(description);
                request.addProperty(DescriptionParam);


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

                HttpTransportSE se = new HttpTransportSE("https://school-server.example/webservice/service.asmx");
                try {
                    se.call("http://school-server.example/AddNewFile", envelope);
                    SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                    AddNewFileResult = response.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Closes the upload spinner. On "OK" it clears the form and reloads the lists; a non-empty
         * reply other than "OK" shows nothing, and an empty one shows a message to pick the file
         * from another path.
         */
        protected void onPostExecute(Void result) {

            if(progDailog2 != null && progDailog2.isShowing()){
                progDailog2.dismiss();
            }
            if (!isAdded()) return;

            if(!TextUtils.isEmpty(AddNewFileResult)) {
                if (AddNewFileResult.equals("OK")){
                    MessageBox("فایل با موفقیت ارسال شد");
                    AddNewFileResult = "";
                    text_description.setText("");
                    text_fileName.setText("");
                    text_Title.setText("");
                    // Focus returns to the title for the next entry. mPath keeps the old path, but
                    // the cleared file name field forces a new pick before the send button accepts
                    // again.
                    text_Title.requestFocus();
                    new MainContent().execute();
                }
            }
            else{
                MessageBox("فایل را از مسیر دیگری انتخاب کنید");
            }
        }

        protected void onPreExecute() {

            if (!isRemoving()) {


                // Shown only while the fragment is not being removed; onPostExecute closes it
                // whatever the outcome.
                progDailog2.show();
            }
        }
    }

    /**
     * Removes one file record by ID with the RemoveFileManager SOAP call, and reloads the lists
     * when the service answers "OK".
     */
    private class DeleteFile extends AsyncTask<String, Void, Void> {
        String fileID;
       DeleteFile(String fID) {

            this.fileID=fID;

        }
        protected Void doInBackground(String... params) {
            // Reset so a failed call is reported instead of reusing an earlier reply.
            deleteResult = null;

            SoapObject request = new SoapObject("http://school-server.example/", "RemoveFileManager");
            PropertyInfo FileIDParam = new PropertyInfo();
            FileIDParam.setName("FileID");
            FileIDParam.setValue(fileID);
            request.addProperty(FileIDParam);

            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("SECURITY_KEY_PLACEHOLDER");
            request.addProperty(SecurityParam);

            PropertyInfo RoleIDParam = new PropertyInfo();
            RoleIDParam.setName("RoleID");
            RoleIDParam.setValue("7");
            request.addProperty(RoleIDParam);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE se = new HttpTransportSE("https://school-server.example/webservice/service.asmx");
            try {
                se.call("http://school-server.example/RemoveFileManager", envelope);

                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                deleteResult=response.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Any reply other than "OK", empty or not, shows the same connection message; only "OK"
         * triggers a reload.
         */
        protected void onPostExecute(Void result) {

            if(progDailog3 != null && progDailog3.isShowing()){
                progDailog3.dismiss();
            }
            if (!isAdded()) return;
                if (!TextUtils.isEmpty(deleteResult)){
                    if (deleteResult.equals("OK")){
                        MessageBox("فایل با موفقیت حذف شد");
                        new MainContent().execute();
                    }
                    else{
                        MessageBox("ارتباط شما با اینترنت قطع شده است");
                    }
                }
                else{
                    MessageBox("ارتباط شما با اینترنت قطع شده است");
                }
        }

        /**
         * Shows the delete spinner unless the fragment is being removed.
         */
        protected void onPreExecute() {

            if (!isRemoving()) {


                progDailog3.show();
            }
        }
    }
}
