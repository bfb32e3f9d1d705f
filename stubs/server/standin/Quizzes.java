// Part of the stand-in school web service (see SchoolService): the question bank and the online quizzes.
package standin;

import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class Quizzes extends Methods {

    /** What AddQuestionBank and EditQuestionBank send, stored under the same names. */
    private static final String[] QUESTION = {"QuestionText", "QuestionImage", "AnswerOne", "AnswerTwo", "AnswerThree",
            "AnswerFour", "Description", "CorrectAnswer", "AnswerTime", "AnswerTimeType", "AnswerImageOne", "AnswerImageTwo",
            "AnswerImageThree", "AnswerImageFour"};
    /** The labels of the answer time's units 0, 1 and 2. */
    private static final String[] UNITS = {"ثانیه", "دقیقه", "ساعت"};
    private static final String NOT_HELD = "برگزار نشده", HELD = "برگزار شده";

    Quizzes(JSONObject data) {
        super(data);
    }

    public String SelectTeacherQuestions(Map<String, String> p) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject question : rows("questions", "TeacherID", p.get("TeacherID"))) {
            list.put(new JSONObject().put("ID", question.get("ID")).put("QuestionText", question.get("QuestionText"))
                    .put("AnswerTime", question.get("AnswerTime")).put("QuestionImage", question.get("QuestionImage")));
        }
        return list.toString();
    }

    public String AddQuestionBank(Map<String, String> p) throws JSONException {
        insert("questions", store(new JSONObject().put("TeacherID", p.get("TeacherID")), p));
        return "OK";
    }

    /** The question in the names and forms that EditQuestion reads: AnswerOneImage.., the unit's label. */
    public String SelectOneQuestion(Map<String, String> p) throws JSONException {
        JSONObject question = row("questions", "ID", p.get("QuestionID"));
        if (question == null) {
            return "NotFound";
        }
        JSONObject reply = new JSONObject();
        for (String key : QUESTION) {
            reply.put(key.replaceFirst("^AnswerImage(.*)", "Answer$1Image"), question.get(key));
        }
        return reply.put("AnswerTimeType", UNITS[question.getInt("AnswerTimeType")]).toString();
    }

    public String EditQuestionBank(Map<String, String> p) throws JSONException {
        JSONObject question = row("questions", "ID", p.get("QuestionID"));
        if (question == null) {
            return "سوال پیدا نشد";
        }
        store(question, p);
        return "OK";
    }

    public String SelectTeacherOnlineTest(Map<String, String> p) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject quiz : rows("quizzes", "ClassID", p.get("ClassID"))) {
            if (quiz.getString("TeacherID").equals(p.get("TeacherID"))) {
                list.put(new JSONObject().put("ID", quiz.get("ID")).put("Title", quiz.get("Title"))
                        .put("Description", quiz.get("Description"))
                        .put("isFinished", moment(quiz.getString("EndDate")) < now() ? HELD : NOT_HELD));
            }
        }
        return list.toString();
    }

    public String AddOnlineTest(Map<String, String> p) throws JSONException {
        if (!inOrder(p.get("StartDate"), p.get("EndDate"))) {
            return "TimeError";
        }
        JSONArray picked = new JSONArray(p.get("Questions"));
        JSONArray questions = new JSONArray();
        for (int i = 0; i < picked.length(); i++) {
            questions.put(picked.getJSONObject(i).getString("ID"));
        }
        insert("quizzes", quiz(new JSONObject().put("ClassID", p.get("ClassID")).put("TeacherID", p.get("TeacherID"))
                .put("Questions", questions), p));
        return "OK";
    }

    public String SelectOneQuiz(Map<String, String> p) throws JSONException {
        JSONObject quiz = row("quizzes", "ID", p.get("QuizID"));
        if (quiz == null) {
            return "NotFound";
        }
        return new JSONObject().put("Title", quiz.get("Title")).put("StartExam", quiz.get("StartDate"))
                .put("FinishExam", quiz.get("EndDate")).put("NegativePoint", quiz.getString("NegativePoint").equals("1"))
                .put("Description", quiz.get("Description")).toString();
    }

    public String EditOneQuiz(Map<String, String> p) throws JSONException {
        JSONObject quiz = row("quizzes", "ID", p.get("QuizID"));
        if (quiz == null) {
            return "NotFound";
        }
        if (!inOrder(p.get("StartDate"), p.get("EndDate"))) {
            return "TimeError";
        }
        quiz(quiz, p);
        return "OK";
    }

    /** The students of the quiz's class, each with the questions answered and answered correctly. */
    public String SelectStudentOnlineTest(Map<String, String> p) throws JSONException {
        JSONObject quiz = row("quizzes", "ID", p.get("QuizID"));
        if (quiz == null) {
            return "NotFound";
        }
        JSONArray list = new JSONArray();
        for (JSONObject student : rows("students", "ClassID", quiz.getString("ClassID"))) {
            int answers = 0, correct = 0;
            for (JSONObject answer : rows("quizAnswers", "QuizID", quiz.getString("ID"))) {
                if (answer.getString("StudentID").equals(student.getString("ID"))) {
                    answers++;
                    JSONObject question = row("questions", "ID", answer.getString("QuestionID"));
                    correct += question.getString("CorrectAnswer").equals(answer.getString("Answer")) ? 1 : 0;
                }
            }
            list.put(new JSONObject().put("ID", student.get("ID")).put("NameFamily", student.get("NameFamily"))
                    .put("Answers", answers).put("Correct", correct).put("Questions", quiz.getJSONArray("Questions").length()));
        }
        return list.toString();
    }

    /** Stores the question's fields as sent; an image never set (nil) is kept as "" (none). */
    private static JSONObject store(JSONObject question, Map<String, String> p) throws JSONException {
        for (String key : QUESTION) {
            question.put(key, p.get(key) == null ? "" : p.get(key));
        }
        return question;
    }

    private static JSONObject quiz(JSONObject quiz, Map<String, String> p) throws JSONException {
        return quiz.put("Title", p.get("Title")).put("Description", p.get("Description")).put("StartDate", p.get("StartDate"))
                .put("EndDate", p.get("EndDate")).put("NegativePoint", p.get("NegativePoint"));
    }

    /** Whether the start (Solar Hijri "y/m/d h:m", or "y/m/d") comes before the end. */
    private static boolean inOrder(String start, String end) {
        return moment(start) >= 0 && moment(start) < moment(end);
    }

    /** A Solar Hijri date and time as a number that orders like the moments it names; -1 when it names none. */
    private static long moment(String text) {
        String[] parts = (text == null ? "" : text.trim()).split("[/ :]+");
        long value = 0;
        try {
            for (int i = 0; i < 5; i++) {
                value = value * 100 + (i < parts.length ? Long.parseLong(parts[i]) : 0);
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        return value;
    }

    /** The stand-in's clock, as a moment. */
    private static long now() {
        PersianCalendar now = new PersianCalendar();
        return moment(now.getPersianYear() + "/" + (now.getPersianMonth() + 1) + "/" + now.getPersianDay() + " "
                + now.get(PersianCalendar.HOUR_OF_DAY) + ":" + now.get(PersianCalendar.MINUTE));
    }
}
