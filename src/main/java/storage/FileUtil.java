package storage;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * JSON files kept by name in the temporary directory (the app's cache directory on Android).
 */
public class FileUtil {

    private static File file(String name) {
        return new File(System.getProperty("java.io.tmpdir"), name);
    }

    /**
     * Returns null when the file is missing or is not JSON; with deleteBroken the broken file is
     * removed.
     */
    public static JSONObject readFile(String name, boolean deleteBroken) {
        try {
            return new JSONObject(new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            return null;
        } catch (JSONException e) {
            if (deleteBroken) deleteFile(name);
            return null;
        }
    }

    public static void deleteFile(String name) {
        file(name).delete();
    }

    public static void writeFile(String name, String text) {
        try (FileOutputStream out = new FileOutputStream(file(name))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
