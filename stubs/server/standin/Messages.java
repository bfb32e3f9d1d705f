// Part of the stand-in school web service (see SchoolService): messages between teachers and students.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** A row of "messages" joins a teacher and a student; SenderRoleID tells who wrote it (7 teacher, 8 student). */
public class Messages extends Methods {

    Messages(JSONObject data) {
        super(data);
    }

    /** The class's students, each with the number of messages between the teacher and that student. */
    public String SchoolStudentListMessage(Map<String, String> p) throws JSONException {
        JSONArray students = new JSONArray();
        for (JSONObject student : rows("students", "ClassID", p.get("ClassID"))) {
            students.put(new JSONObject().put("ID", student.get("ID")).put("NameFamily", student.get("NameFamily"))
                    .put("Count", conversation(p.get("TeacherID"), student.getString("ID")).size()));
        }
        return students.toString();
    }

    /** The messages between the teacher and one student, oldest first, their texts in Base64. */
    public String SelectPersonMessage(Map<String, String> p) throws JSONException {
        JSONArray messages = new JSONArray();
        for (JSONObject message : conversation(p.get("SenderID"), p.get("ReceiverID"))) {
            messages.put(new JSONObject().put("Text", base64(message.getString("Text")))
                    .put("Time", message.get("Time")).put("SenderRoleID", message.get("SenderRoleID")));
        }
        return messages.toString();
    }

    /** Stores the teacher's message for one student, or for each student of a group's JSON array [{"ID":...}]. */
    public String AddPersonMessage(Map<String, String> p) throws JSONException {
        JSONArray receivers = "Group".equals(p.get("ReceiverType")) ? new JSONArray(p.get("ReceiverID"))
                : new JSONArray().put(new JSONObject().put("ID", p.get("ReceiverID")));
        String time = today() + String.format(Locale.US, " %tR", new Date());
        for (int i = 0; i < receivers.length(); i++) {
            insert("messages", new JSONObject().put("TeacherID", p.get("SenderID"))
                    .put("StudentID", receivers.getJSONObject(i).getString("ID")).put("SenderRoleID", p.get("RoleID"))
                    .put("Text", text(p.get("MessageText"))).put("Time", time));
        }
        return "OK";
    }

    private List<JSONObject> conversation(String teacherID, String studentID) throws JSONException {
        List<JSONObject> messages = new ArrayList<>();
        for (JSONObject message : rows("messages", "TeacherID", teacherID)) {
            if (message.getString("StudentID").equals(studentID)) {
                messages.add(message);
            }
        }
        return messages;
    }
}
