// Part of the stand-in school web service (see SchoolService): the base of its method groups.
package standin;

import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Each public method of a group, named like a SOAP method and taking its parameters, answers it from the state. */
abstract class Methods {

    final JSONObject data;

    Methods(JSONObject data) {
        this.data = data;
    }

    /** The rows of a table of the state, made empty when the seed has none. */
    JSONArray table(String name) throws JSONException {
        if (!data.has(name)) {
            data.put(name, new JSONArray());
        }
        return data.getJSONArray(name);
    }

    List<JSONObject> rows(String table, String key, String value) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optString(key).equals(value)) {
                found.add(rows.getJSONObject(i));
            }
        }
        return found;
    }

    JSONObject row(String table, String key, String value) throws JSONException {
        List<JSONObject> found = rows(table, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Adds a row with the next free ID and returns it. */
    JSONObject insert(String table, JSONObject row) throws JSONException {
        int id = 0;
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            id = Math.max(id, rows.getJSONObject(i).getInt("ID"));
        }
        rows.put(row.put("ID", String.valueOf(id + 1)));
        return row;
    }

    void delete(String table, JSONObject row) throws JSONException {
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.get(i) == row) {
                rows.remove(i);
                return;
            }
        }
    }

    /** The teacher's lessons in the class (parameters TeacherID and ClassID), as {ID, Title}. */
    JSONArray lessons(Map<String, String> p) throws JSONException {
        JSONArray lessons = new JSONArray();
        for (JSONObject lesson : rows("teacherClasses", "ClassID", p.get("ClassID"))) {
            if (lesson.getString("TeacherID").equals(p.get("TeacherID"))) {
                lessons.put(new JSONObject().put("ID", lesson.get("ID")).put("Title", lesson.get("Title")));
            }
        }
        return lessons;
    }

    /** The teacher's classes (parameter TeacherID), as {ID, ClassName}. */
    JSONArray classes(Map<String, String> p) throws JSONException {
        JSONArray classes = new JSONArray();
        for (JSONObject classroom : rows("classes", "TeacherID", p.get("TeacherID"))) {
            classes.put(new JSONObject().put("ID", classroom.get("ID")).put("ClassName", classroom.get("Name")));
        }
        return classes;
    }

    static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Decodes what the app encodes with android.util.Base64.DEFAULT, whose lines end in a newline. */
    static String text(String base64) {
        return base64 == null ? "" : new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    /** Today's Solar Hijri date as yyyy/mm/dd. */
    static String today() {
        PersianCalendar now = new PersianCalendar();
        return String.format(Locale.US, "%04d/%02d/%02d", now.getPersianYear(), now.getPersianMonth() + 1, now.getPersianDay());
    }
}
