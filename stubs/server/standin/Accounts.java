// Part of the stand-in school web service (see SchoolService): teachers' log-in and password.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class Accounts extends Methods {

    Accounts(JSONObject data) {
        super(data);
    }

    public String LoginTeacher(Map<String, String> p) throws JSONException {
        JSONObject teacher = row("teachers", "NationalCode", p.get("CodeMelli"));
        if (teacher == null || !teacher.getString("Password").equals(p.get("Password"))) {
            return "Nothing";
        }
        if (teacher.optBoolean("Blocked")) {
            return "AccessDenied";
        }
        teacher.put("Token", p.get("Token"));
        JSONObject update = data.getJSONObject("update");
        if (update.getBoolean("due")) {
            return new JSONObject().put("LoginResult", "NewUpdate")
                    .put("UpdateLink", "https://schoolservice.example/update/" + update.getString("file")).toString();
        }
        JSONArray classes = new JSONArray();
        for (JSONObject classroom : rows("classes", "TeacherID", teacher.getString("ID"))) {
            JSONObject school = row("schools", "ID", classroom.getString("SchoolID"));
            classes.put(new JSONObject().put("ClassID", classroom.get("ID")).put("ClassName", classroom.get("Name"))
                    .put("KinderID", school.get("ID")).put("KinderName", school.get("Name")).put("ManagerID", school.get("ManagerID")));
        }
        return new JSONObject().put("LoginResult", "OK").put("TeacherID", teacher.get("ID"))
                .put("AcademicyearID", data.get("academicYearID")).put("ClassList", classes).toString();
    }

    /** Sends the teacher's password by text message to the mobile number (kept in the table "sms"). */
    public String PasswordRecoveryTeacher(Map<String, String> p) throws JSONException {
        if (p.get("Mobile") == null) {
            return "Error";
        }
        JSONObject teacher = row("teachers", "Mobile", p.get("Mobile"));
        if (teacher == null) {
            return "NotFound";
        }
        table("sms").put(new JSONObject().put("Mobile", p.get("Mobile")).put("Text", teacher.getString("Password")));
        return "OK";
    }

    public String ChangeTeacherPassword(Map<String, String> p) throws JSONException {
        JSONObject teacher = row("teachers", "ID", p.get("UserID"));
        if (teacher == null || !teacher.getString("Password").equals(p.get("CurrentPass"))) {
            return "Error";
        }
        teacher.put("Password", p.get("NewPass"));
        return "OK";
    }
}
