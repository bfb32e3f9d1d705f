// Part of the stand-in school web service (see SchoolService): a class's students, the teacher's lessons in it
// (teacher classes), and the students' absences, abilities and delays.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class Classes extends Methods {

    /** The labels of the app's ability spinner; the app sends the position and reads back the label. */
    static final String[] ABILITIES = {"", "خیلی ضعیف", "ضعیف", "متوسط", "خوب", "خیلی خوب", "عالی"};

    Classes(JSONObject data) {
        super(data);
    }

    public String TeacherClassList(Map<String, String> p) throws JSONException {
        return lessons(p).toString();
    }

    public String SelectStudentClassroom(Map<String, String> p) throws JSONException {
        return students(p.get("ClassID")).toString();
    }

    public String SelectAllStudentClass(Map<String, String> p) throws JSONException {
        return students(p.get("ClassID")).toString();
    }

    /** The class's students; Absents counts their absences in the teacher class today. */
    public String SelectStudentAbsentList(Map<String, String> p) throws JSONException {
        JSONArray list = students(p.get("ClassID"));
        for (int i = 0; i < list.length(); i++) {
            JSONObject student = list.getJSONObject(i);
            student.put("Absents", String.valueOf(absenceToday(p.get("TeacherClassID"), student.getString("ID")) == null ? 0 : 1));
        }
        return list.toString();
    }

    /** Records the student's absence in the teacher class today, or removes it when there is one. */
    public String AddNewAbsent(Map<String, String> p) throws JSONException {
        JSONObject absence = absenceToday(p.get("TeacherClassID"), p.get("studentID"));
        if (absence != null) {
            delete("absences", absence);
        } else {
            insert("absences", new JSONObject().put("TeacherClassID", p.get("TeacherClassID")).put("ClassID", p.get("classID"))
                    .put("StudentID", p.get("studentID")).put("Date", today()));
        }
        return "OK";
    }

    /** The teacher's lessons in the class, each with the label of the student's ability in it. */
    public String SelectAbility(Map<String, String> p) throws JSONException {
        JSONArray list = new JSONArray(TeacherClassList(p));
        for (int i = 0; i < list.length(); i++) {
            JSONObject lesson = list.getJSONObject(i);
            JSONObject ability = ability(p.get("StudentID"), lesson.getString("ID"));
            lesson.put("ability", ability == null ? "" : ABILITIES[ability.getInt("Ability")]);
        }
        return list.toString();
    }

    /** Stores the chosen spinner positions, [{"ID": teacher class, "Ability": "1".."6"}]. */
    public String EditAbility(Map<String, String> p) throws JSONException {
        JSONArray items = new JSONArray(p.get("TeacherClassItems"));
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject ability = ability(p.get("StudentID"), item.getString("ID"));
            if (ability == null) {
                ability = insert("abilities", new JSONObject().put("StudentID", p.get("StudentID")).put("TeacherClassID", item.get("ID")));
            }
            ability.put("Ability", item.getString("Ability"));
        }
        return "OK";
    }

    public String StudentDelayList(Map<String, String> p) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject delay : rows("delays", "StudentID", p.get("StudentID"))) {
            list.put(new JSONObject().put("ID", delay.get("ID")).put("DelayDate", delay.get("DelayDate")).put("DelayTime", delay.get("DelayTitle")));
        }
        return list.toString();
    }

    /** Records a delay such as "10 دقیقه", stamped with today's date. */
    public String AddStudentDelay(Map<String, String> p) throws JSONException {
        insert("delays", new JSONObject().put("StudentID", p.get("StudentID")).put("AcademicID", p.get("AcademicID"))
                .put("KinderID", p.get("KinderID")).put("DelayTitle", p.get("DelayTitle")).put("DelayDate", today()));
        return "OK";
    }

    public String DeleteStudentDelay(Map<String, String> p) throws JSONException {
        JSONObject delay = row("delays", "ID", p.get("DelayID"));
        if (delay == null) {
            return "NotFound";
        }
        delete("delays", delay);
        return "OK";
    }

    private JSONArray students(String classId) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject student : rows("students", "ClassID", classId)) {
            list.put(new JSONObject().put("ID", student.get("ID")).put("NameFamily", student.get("NameFamily")));
        }
        return list;
    }

    private JSONObject absenceToday(String teacherClassId, String studentId) throws JSONException {
        for (JSONObject absence : rows("absences", "StudentID", studentId)) {
            if (absence.getString("TeacherClassID").equals(teacherClassId) && absence.getString("Date").equals(today())) {
                return absence;
            }
        }
        return null;
    }

    private JSONObject ability(String studentId, String teacherClassId) throws JSONException {
        for (JSONObject ability : rows("abilities", "StudentID", studentId)) {
            if (ability.getString("TeacherClassID").equals(teacherClassId)) {
                return ability;
            }
        }
        return null;
    }
}
