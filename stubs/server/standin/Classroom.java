// Part of the stand-in school web service (see SchoolService): a class's notices, daily topics, exams and marks.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class Classroom extends Methods {

    /** The labels of the exam types, by the index that the app sends. */
    private static final String[] TEST_TYPES = {"مستمر", "پایانی", "کلاسی", "نهایی", "متفرقه"};

    Classroom(JSONObject data) {
        super(data);
    }

    /** The class's notices, and the teacher's classes to send a new one to. */
    public String SchoolNotifications(Map<String, String> p) throws JSONException {
        JSONArray notices = new JSONArray();
        for (JSONObject notice : rows("notices", "ClassID", p.get("ClassID"))) {
            JSONObject sender = row("teachers", "ID", notice.getString("SenderID"));
            notices.put(new JSONObject().put("Title", base64(notice.getString("Title"))).put("SendTime", notice.get("SendTime"))
                    .put("Sender", sender.get("Name")).put("NewsText", base64(notice.getString("NewsText"))));
        }
        return new JSONObject().put("NotificationList", notices).put("ClassList", classes(p)).toString();
    }

    /** Stores the notice once for each class of ClassID, a JSON array of {"ID": ...}. */
    public String AddClassroomNotification(Map<String, String> p) throws JSONException {
        JSONArray classes = new JSONArray(p.get("ClassID"));
        if (classes.length() == 0 || row("teachers", "ID", p.get("SenderID")) == null) {
            return "Error";
        }
        for (int i = 0; i < classes.length(); i++) {
            insert("notices", new JSONObject().put("ClassID", classes.getJSONObject(i).getString("ID"))
                    .put("Title", text(p.get("Title"))).put("NewsText", text(p.get("NewsText")))
                    .put("SenderID", p.get("SenderID")).put("SendTime", today()));
        }
        return "OK";
    }

    /** The archive of the teacher's lessons in the class, today's topics per lesson, the lessons and today's date. */
    public String SelectTodayClassroomApp(Map<String, String> p) throws JSONException {
        JSONArray all = new JSONArray();
        JSONArray today = new JSONArray();
        JSONArray lessons = lessons(p);
        for (int i = 0; i < lessons.length(); i++) {
            JSONObject lesson = lessons.getJSONObject(i);
            for (JSONObject topics : rows("topics", "LessonID", lesson.getString("ID"))) {
                String description = base64(topics.getString("Description"));
                all.put(new JSONObject().put("DateClass", topics.get("Date")).put("Title", lesson.get("Title")).put("Description", description));
                if (topics.getString("Date").equals(today())) {
                    today.put(new JSONObject().put("ID", lesson.get("ID")).put("Description", description));
                }
            }
        }
        return new JSONObject().put("AllClassroom", all).put("TodayClassroom", today).put("TeacherClassrooms", lessons)
                .put("Today", today()).toString();
    }

    /** Records today's topics of a lesson; a second save on the same day replaces them. */
    public String AddClassroomApp(Map<String, String> p) throws JSONException {
        String lesson = p.get("TeacherClassRoomID");
        if (row("teacherClasses", "ID", lesson) == null) {
            return "Error";
        }
        for (JSONObject topics : rows("topics", "LessonID", lesson)) {
            if (topics.getString("Date").equals(today())) {
                topics.put("Description", text(p.get("Description")));
                return "OK";
            }
        }
        insert("topics", new JSONObject().put("LessonID", lesson).put("Date", today()).put("Description", text(p.get("Description"))));
        return "OK";
    }

    /** The teacher's lessons in the class, and their exams with the type as its label. */
    public String ClassTestList(Map<String, String> p) throws JSONException {
        JSONArray exams = new JSONArray();
        JSONArray lessons = lessons(p);
        for (int i = 0; i < lessons.length(); i++) {
            JSONObject lesson = lessons.getJSONObject(i);
            for (JSONObject exam : rows("exams", "LessonID", lesson.getString("ID"))) {
                exams.put(new JSONObject().put("ID", exam.get("ID")).put("TestType", TEST_TYPES[exam.getInt("TestType")])
                        .put("Title", lesson.get("Title")).put("TestDate", exam.get("TestDate"))
                        .put("Description", base64(exam.getString("Description"))));
            }
        }
        return new JSONObject().put("TeacherClasses", lessons).put("ExamList", exams).toString();
    }

    /** Adds an exam of a lesson; TestType is the index of its label. */
    public String AddTest(Map<String, String> p) throws JSONException {
        String type = p.get("TestType");
        if (row("teacherClasses", "ID", p.get("TeacherClassroomID")) == null || type == null || !type.matches("[0-4]")) {
            return "Error";
        }
        insert("exams", new JSONObject().put("LessonID", p.get("TeacherClassroomID")).put("TestType", type)
                .put("TestDate", p.get("TestDate")).put("Description", text(p.get("Description"))));
        return "OK";
    }

    /** The students of the exam's class, each with the mark stored for the exam ("" when none). */
    public String SelectStudentsMark(Map<String, String> p) throws JSONException {
        JSONObject exam = row("exams", "ID", p.get("ExamID"));
        if (exam == null) {
            return "NotFound";
        }
        JSONObject lesson = row("teacherClasses", "ID", exam.getString("LessonID"));
        JSONArray students = new JSONArray();
        for (JSONObject student : rows("students", "ClassID", lesson.getString("ClassID"))) {
            JSONObject mark = mark(exam.getString("ID"), student.getString("ID"));
            students.put(new JSONObject().put("ID", student.get("ID")).put("NameFamily", student.get("NameFamily"))
                    .put("Mark", mark == null ? "" : mark.get("Mark")));
        }
        return students.toString();
    }

    /** Stores the marks of an exam, a JSON array of {"StudentID", "Mark"}; a student's new mark replaces the old. */
    public String AddStudentsMark(Map<String, String> p) throws JSONException {
        String exam = p.get("ExamID");
        if (row("exams", "ID", exam) == null) {
            return "NotFound";
        }
        JSONArray marks = new JSONArray(p.get("Marks"));
        for (int i = 0; i < marks.length(); i++) {
            JSONObject mark = marks.getJSONObject(i);
            JSONObject saved = mark(exam, mark.getString("StudentID"));
            if (saved == null) {
                insert("marks", mark.put("ExamID", exam));
            } else {
                saved.put("Mark", mark.get("Mark"));
            }
        }
        return "OK";
    }

    private JSONObject mark(String exam, String student) throws JSONException {
        for (JSONObject mark : rows("marks", "ExamID", exam)) {
            if (mark.getString("StudentID").equals(student)) {
                return mark;
            }
        }
        return null;
    }
}
