/*
 * Robolectric tests drive the files screen through its views and then check the service's JSON
 * data and library folder, not only the screen. Each test logs in, opens the screen with openFiles
 * and works from the seeded data, which holds one file and one class for the teacher. pick writes
 * a file to external storage and answers the chooser that the file name field opens. Sends,
 * refusals and deletes are each judged by the toast text that clickForToast returns after a tap.
 */
package com.norsalix.schoolteacher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileManagerTest extends AppTest {

    /** Opens the files screen from the menu and waits for the seeded file and the teacher's class. */
    private static FileManager openFiles(MainActivity main) {
        FileManager files = open(main, R.id.menuFileManager);
        LinearLayout classes = files.getView().findViewById(R.id.classItems);
        // Class rows load asynchronously; callers tap getChildAt(0), which is null until this
        // count reaches one.
        waitUntil(() -> classes.getChildCount() == 1);
        return files;
    }

    /** Picks a file of the given name and content in the chooser that the file name field opens. */
    private static File pick(MainActivity main, FileManager files, String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // Every picked file gets the same PDF header followed by its name, whatever its extension,
        // so each name yields distinct bytes.
        Files.write(file.toPath(), ("%PDF-1.4 " + name).getBytes(StandardCharsets.UTF_8));
        // The file name field is what opens the chooser; chooseFile then answers it with the file
        // just written.
        files.getView().findViewById(R.id.text_fileName).performClick();
        chooseFile(main, file);
        return file;
    }

    @Test
    public void pdfSentToAClassIsUploadedServedAndListed() throws Exception {
        MainActivity main = logInToMain();
        FileManager files = openFiles(main);
        View screen = files.getView();
        File pdf = pick(main, files, "lesson.pdf");
        assertEquals("lesson.pdf", ((TextView) screen.findViewById(R.id.text_fileName)).getText().toString());
        type(screen.findViewById(R.id.text_Title), "جزوه فصل دوم");
        type(screen.findViewById(R.id.text_description), "برای امتحان بخوانید");
        ((LinearLayout) screen.findViewById(R.id.classItems)).getChildAt(0).performClick();

        assertEquals("فایل با موفقیت ارسال شد", clickForToast(screen.findViewById(R.id.btnSend)));
        LinearLayout items = screen.findViewById(R.id.notificationItems);
        // The seeded file stays at index 0, so the new file must appear as the second row.
        waitUntil(() -> items.getChildCount() == 2);
        assertEquals("جزوه فصل دوم", ((TextView) items.getChildAt(1).findViewById(R.id.FileName)).getText().toString());
        JSONArray all = service.data.getJSONArray("files");
        // The new entry is appended, so it is the last element of the service's files array.
        JSONObject sent = all.getJSONObject(all.length() - 1);
        // Class 23 is the single class row ticked above.
        assertEquals("23", sent.getJSONArray("ClassIDs").getString(0));
        assertEquals("برای امتحان بخوانید", sent.getString("Description"));
        // The stored name is read back from the service, and the copy in the library folder under
        // that name must match the picked file byte for byte.
        String name = sent.getString("FileName");
        byte[] bytes = Files.readAllBytes(pdf.toPath());
        assertArrayEquals(bytes, Files.readAllBytes(new File(service.library, name).toPath()));
        // Fetching the library address for that name must serve the same bytes as the picked file.
        try (InputStream served = new URL("https://school-server.example/library/" + name).openStream()) {
            assertArrayEquals(bytes, IOUtils.toByteArray(served));
        }
    }

    @Test
    public void refusedSendsShowTheirMessages() throws Exception {
        MainActivity main = logInToMain();
        FileManager files = openFiles(main);
        View screen = files.getView();
        pick(main, files, "notes.txt");
        // A .txt name is refused at pick time, before any send is tried.
        assertEquals("فرمت فایل انتخاب شده معتبر نیست", latestToast());
        // The refused pick leaves the name field empty, so the send below counts as incomplete
        // even though a title is typed.
        assertEquals("", ((TextView) screen.findViewById(R.id.text_fileName)).getText().toString());
        type(screen.findViewById(R.id.text_Title), "جزوه فصل دوم");
        assertEquals("لطفاً ابتدا اطلاعات را کامل کنید", clickForToast(screen.findViewById(R.id.btnSend)));
        pick(main, files, "lesson.pdf");
        // A valid file and a title but no ticked class give the class-choice refusal.
        assertEquals("ابتدا کلاس مورد نظر را مشخص کنید", clickForToast(screen.findViewById(R.id.btnSend)));
        ((LinearLayout) screen.findViewById(R.id.classItems)).getChildAt(0).performClick();
        //the FTP server has no folder to store the file in
        FileUtils.deleteDirectory(service.library);
        // With the library folder gone, the upload fails and the screen asks for a file from
        // another path.
        assertEquals("فایل را از مسیر دیگری انتخاب کنید", clickForToast(screen.findViewById(R.id.btnSend)));
        // Only the seeded entry remains, so no refused send stored anything.
        assertEquals(1, service.data.getJSONArray("files").length());
    }

    @Test
    public void deletedFileIsGone() throws Exception {
        FileManager files = openFiles(logInToMain());
        LinearLayout items = files.getView().findViewById(R.id.notificationItems);
        // The delete button opens a confirm dialog, and the request runs only when its accept
        // button is tapped.
        items.getChildAt(0).findViewById(R.id.deleteFile).performClick();
        assertEquals("فایل با موفقیت حذف شد", clickForToast(ShadowDialog.getLatestDialog().findViewById(R.id.acceptBtn)));
        waitUntil(() -> items.getChildCount() == 0);
        // An empty list shows the noresult1 view.
        assertEquals(View.VISIBLE, files.getView().findViewById(R.id.noresult1).getVisibility());
        assertEquals(0, service.data.getJSONArray("files").length());
    }

    @Test
    public void deleteThatFailsAfterOneThatWorkedIsNotShownAsDone() throws Exception {
        JSONArray seeded = service.data.getJSONArray("files");
        // A copy of the seeded entry with ID 62 makes two rows, so one delete can succeed before
        // the next one fails.
        seeded.put(new JSONObject(seeded.getJSONObject(0).toString()).put("ID", "62"));
        FileManager files = openFiles(logInToMain());
        LinearLayout items = files.getView().findViewById(R.id.notificationItems);
        items.getChildAt(0).findViewById(R.id.deleteFile).performClick();
        assertEquals("فایل با موفقیت حذف شد", clickForToast(ShadowDialog.getLatestDialog().findViewById(R.id.acceptBtn)));
        // The first delete must remove its row before the second row becomes index 0.
        waitUntil(() -> items.getChildCount() == 1);
        service.unreachable = true;
        items.getChildAt(0).findViewById(R.id.deleteFile).performClick();
        // With the service unreachable, the second delete must report the offline message, not the
        // earlier success.
        assertEquals(OFFLINE, clickForToast(ShadowDialog.getLatestDialog().findViewById(R.id.acceptBtn)));
        // The second file's entry is still in the service data.
        assertEquals(1, service.data.getJSONArray("files").length());
    }

    @Test
    public void openingAFileViewsItsLibraryAddress() {
        MainActivity main = logInToMain();
        FileManager files = openFiles(main);
        ((LinearLayout) files.getView().findViewById(R.id.notificationItems)).getChildAt(0).performClick();
        // Tapping a row starts a view intent rather than a screen inside the app.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The intent's data is the library address joined with the seeded file's name.
        assertEquals("https://school-server.example/library/exam-plan.pdf", view.getDataString());
    }
}
