/*
 * Hosts the teacher's main menu and swaps the chosen screen into the maincontent container. Each
 * screen is pushed onto the back stack, so Back returns to the menu. A back-stack listener hides
 * the menu while any screen is stacked and shows it again once the stack is empty. On creation,
 * two background SOAP calls fetch a notification list and an exam list, and each list's length is
 * appended to its menu entry's label.
 */
package com.norsalix.schoolteacher;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));

        //the menu stays under the screens that are placed over it: hide it while one is open
        final View menu = findViewById(R.id.menu);
        final FragmentManager fragManager = getSupportFragmentManager();
        // Fires after each commit and each pop, so the count is read after the change: opening one
        // screen makes it 1 and hides the menu, and pressing Back takes it to 0 and shows it
        // again.
        fragManager.addOnBackStackChangedListener(() ->
                menu.setVisibility(fragManager.getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE));
        // Each click builds a new screen instance, so reopening an entry starts that screen fresh
        // rather than reusing an earlier one.
        findViewById(R.id.menuTeacherClasses).setOnClickListener(v -> open(new TeacherClasses()));
        findViewById(R.id.menuStudentAbilities).setOnClickListener(v -> open(new StudentAbilities()));
        findViewById(R.id.menuStudentDelay).setOnClickListener(v -> open(new StudentDelay()));
        findViewById(R.id.menuTeacherSalary).setOnClickListener(v -> open(new TeacherSalary()));
        findViewById(R.id.menuChangePassword).setOnClickListener(v -> open(new ChangePassword()));
        findViewById(R.id.menuFeedback).setOnClickListener(v -> open(new Feedback()));
        findViewById(R.id.menuMessages).setOnClickListener(v -> open(new StudentMessage()));
        findViewById(R.id.menuChallenge).setOnClickListener(v -> open(new Challenge()));
        findViewById(R.id.menuFileManager).setOnClickListener(v -> open(new FileManager()));
        findViewById(R.id.menuNotifications).setOnClickListener(v -> open(new Notifications()));
        findViewById(R.id.menuDailyActivities).setOnClickListener(v -> open(new DailyActivities()));
        findViewById(R.id.menuExams).setOnClickListener(v -> open(new ExamManagement()));
        findViewById(R.id.menuQuestionManagement).setOnClickListener(v -> open(new QuestionManagement()));
        findViewById(R.id.menuOnlineQuiz).setOnClickListener(v -> open(new OnlineQuiz()));
        // Runs once per activity creation; the counts only change again when RefreshContent is
        // called.
        RefreshContent();
    }

    //the menu entries of notifications and exams show how many each list holds
    public void RefreshContent() {
        new MenuCount(findViewById(R.id.menuNotifications), "اطلاعیه ها", "https://service.example/webservice/kinderws.asmx",
                "http://service.example/", "SchoolNotifications", "NotificationList").execute();
        new MenuCount(findViewById(R.id.menuExams), "امتحانات", "https://teacher-service.example/webservice/kinderws.asmx",
                "http://teacher-service.example/", "ClassTestList", "ExamList").execute();
    }

    /**
     * Replaces whatever screen sits in maincontent and records the transaction on the back stack
     * without a name, so one Back press undoes exactly this replace; from the first screen, that
     * pop fires the listener that shows the menu again.
     */
    private void open(Fragment screen) {
        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragTransaction.replace(R.id.maincontent, screen);
        fragTransaction.addToBackStack(null);
        fragTransaction.commit();
    }

    //asks the web service for a list of the teacher's class and writes its length after the label of a menu entry
    private class MenuCount extends AsyncTask<Void, Void, String> {
        private final Button entry;
        /**
         * listKey names the reply field whose value is the JSON array to count; label is the
         * entry's base text, written before the count.
         */
        private final String label, url, namespace, method, listKey;

        MenuCount(Button entry, String label, String url, String namespace, String method, String listKey) {
            this.entry = entry;
            this.label = label;
            this.url = url;
            this.namespace = namespace;
            this.method = method;
            this.listKey = listKey;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Reads the ids saved under teacherApplication; a missing id is sent as a null value
            // rather than stopping the call. Properties are added in the order of the array below.
            SharedPreferences prefs = getSharedPreferences("teacherApplication", Context.MODE_PRIVATE);
            SoapObject request = new SoapObject(namespace, method);
            String[][] properties = {{"TeacherID", prefs.getString("idTeacher", null)}, {"ClassID", prefs.getString("idClassroom", null)},
                    {"AcademicYearID", prefs.getString("idAcademic", null)}, {"KindergartenID", prefs.getString("idKindergarten", null)},
                    {"RoleID", "7"}, {"Security", "SECURITY_KEY_PLACEHOLDER"}};
            for (String[] nameAndValue : properties) {
                PropertyInfo param = new PropertyInfo();
                param.setName(nameAndValue[0]);
                param.setValue(nameAndValue[1]);
                request.addProperty(param);
            }
            // SOAP 1.1 with dotNet set, the form ksoap2 uses for .NET services; the SOAP action
            // sent with it is the namespace followed by the method name.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            try {
                new HttpTransportSE(url).call(namespace + method, envelope);
                // The reply is read as a single primitive string; any failure, including a reply
                // that fails the cast, returns null.
                return ((SoapPrimitive) envelope.getResponse()).toString();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The list field is read with getString and parsed again, so this works whether
                // the service sends the list as a JSON string or as a nested array. For a reply
                // {"ExamList":"[{...},{...},{...}]"} the entry shows the label followed by " (3)".
                // A null result or an unparsable reply throws inside the try and leaves the text
                // unchanged.
                entry.setText(label + " (" + new JSONArray(new JSONObject(result).getString(listKey)).length() + ")");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
