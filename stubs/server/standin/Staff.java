// Part of the stand-in school web service (see SchoolService): the teacher's payments and feedback.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class Staff extends Methods {

    Staff(JSONObject data) {
        super(data);
    }

    /** The teacher's payments; Price is a plain number of toman. */
    public String SelectTeacherPayment(Map<String, String> p) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject payment : rows("payments", "TeacherID", p.get("TeacherID"))) {
            list.put(new JSONObject().put("Title", payment.get("Title")).put("Price", payment.get("Price"))
                    .put("DateArrives", payment.get("DateArrives")).put("RefID", payment.get("RefID")));
        }
        return list.toString();
    }

    /** Keeps what a user sends (StudentID is the sender's ID, here the teacher's). */
    public String AddFeedback_Suggestions(Map<String, String> p) throws JSONException {
        table("feedback").put(new JSONObject().put("UserID", p.get("StudentID")).put("RoleID", p.get("UserRoleID"))
                .put("Description", p.get("Description")));
        return "OK";
    }
}
