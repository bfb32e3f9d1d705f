// Part of the stand-in school web service (see SchoolService): homework of a teacher's lessons and the students' answers.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class Homework extends Methods {

    Homework(JSONObject data) {
        super(data);
    }

    /** The homework of the teacher's lessons in the class, and those lessons (to add homework to). */
    public String SelectStudentPractice(Map<String, String> p) throws JSONException {
        JSONArray questions = new JSONArray();
        JSONArray lessons = lessons(p);
        for (int i = 0; i < lessons.length(); i++) {
            JSONObject lesson = lessons.getJSONObject(i);
            for (JSONObject homework : rows("homework", "LessonID", lesson.getString("ID"))) {
                questions.put(new JSONObject().put("ID", homework.get("ID")).put("Title", lesson.get("Title"))
                        .put("ExpQuestion", homework.get("ExpireDate")).put("QuestionText", base64(homework.getString("QuestionText")))
                        .put("QuestionImage", homework.get("QuestionImage")));
            }
        }
        return new JSONObject().put("Questions", questions).put("TeacherClasses", lessons).toString();
    }

    public String AddQuestionweek(Map<String, String> p) throws JSONException {
        if (row("teacherClasses", "ID", p.get("TeacherClassesID")) == null) {
            return "Error";
        }
        String image = p.get("QuestionImage");
        insert("homework", new JSONObject().put("LessonID", p.get("TeacherClassesID")).put("QuestionText", text(p.get("QuestionText")))
                .put("QuestionImage", image == null ? "" : image).put("ExpireDate", p.get("ExpireDate")));
        return "OK";
    }

    public String SelectStudentAnswers(Map<String, String> p) throws JSONException {
        JSONArray answers = new JSONArray();
        for (JSONObject answer : rows("homeworkAnswers", "QuestionID", p.get("QuestionID"))) {
            answers.put(new JSONObject().put("NameFamily", row("students", "ID", answer.getString("StudentID")).get("NameFamily"))
                    .put("AnswerImage", answer.get("AnswerImage")).put("Description", base64(answer.getString("Description"))));
        }
        return answers.toString();
    }
}
