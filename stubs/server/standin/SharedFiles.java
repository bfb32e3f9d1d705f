// Part of the stand-in school web service (see SchoolService): the files that teachers send to classes. The bytes come
// by FTP into SchoolService.library; these methods keep the list.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class SharedFiles extends Methods {

    SharedFiles(JSONObject data) {
        super(data);
    }

    /** The teacher's files (titles and descriptions in Base64) and classes. */
    public String SelectFileManagerList(Map<String, String> p) throws JSONException {
        JSONArray files = new JSONArray();
        for (JSONObject file : rows("files", "TeacherID", p.get("TeacherID"))) {
            files.put(new JSONObject().put("ID", file.get("ID")).put("Title", base64(file.getString("Title")))
                    .put("Description", base64(file.getString("Description"))).put("FileName", file.get("FileName"))
                    .put("RegisterDate", file.get("RegisterDate")).put("Extention", icon(file.getString("FileName"))));
        }
        return new JSONObject().put("FileList", files).put("ClassList", classes(p)).toString();
    }

    /** Registers an uploaded file; title and description come as plain text. */
    public String AddNewFile(Map<String, String> p) throws JSONException {
        JSONArray classIDs = new JSONArray();
        JSONArray chosen = new JSONArray(p.get("ClassID"));
        for (int i = 0; i < chosen.length(); i++) {
            classIDs.put(chosen.getJSONObject(i).getString("ID"));
        }
        insert("files", new JSONObject().put("TeacherID", p.get("TeacherID")).put("ClassIDs", classIDs).put("Title", p.get("title"))
                .put("Description", p.get("description")).put("FileName", p.get("fileName")).put("RegisterDate", today()));
        return "OK";
    }

    public String RemoveFileManager(Map<String, String> p) throws JSONException {
        JSONObject file = row("files", "ID", p.get("FileID"));
        if (file == null) {
            return "Error";
        }
        delete("files", file);
        return "OK";
    }

    /** The name of the icon that the list shows for a file's type. */
    private static String icon(String fileName) {
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1);
        switch (ext) {
            case "xls": case "xlsx": return "excel.png";
            case "doc": case "docx": return "word.png";
            case "ppt": case "pptx": return "powerpoint.png";
            case "mp3": return "music.png";
            case "mp4": case "avi": case "mov": return "video.png";
            default: return ext + ".png";
        }
    }
}
