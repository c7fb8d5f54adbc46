/*
 * Sends one file plus optional text fields as a multipart/form-data POST on a background thread
 * and reports the outcome through a Callback. The arguments to execute are the URL, then a
 * "key=path" string for the file part, then any number of "name=value" strings. onPreExecute shows
 * an optional progress dialog and fails early when NetworkUtil reports no network. doInBackground
 * builds and sends the body. onPostExecute toasts and calls the error callback on failure, gives
 * the main callback false, or true plus the body, and dismisses the dialog. The failed flag
 * carries the outcome from one step to the next.
 */
package app.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.WindowManager;

import com.raldarix.ahadic2.MainActivity;
import com.raldarix.ahadic2.R;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class MultipartPostTask extends AsyncTask<String, Integer, String> {

    /**
     * Defaults to the main activity; with a null context the failure path skips the toast and
     * error callback, and no dialog is built.
     */
    private Context context = MainActivity.activity;
    private ProgressDialog progressDialog;
    private boolean showProgress = false;
    private Callback errorCallback;

    private Callback callback = null;
    /**
     * Set by postMultipart on any non-200 response or caught exception, and by onPreExecute when
     * offline; onPostExecute reads it to choose the failure or success path.
     */
    private boolean failed = false;

    public MultipartPostTask() {}
    public MultipartPostTask(Callback callback) {
        this.callback = callback;
    }


    private String postMultipart(String... params) throws IOException {
        String urlString = params[0];
        failed = false;
        // The same boundary opens every part and, followed by "--", closes the body; it must match
        // the one in the Content-Type header.
        String boundary = "Dkqjwl8825" + "-----" + "tjgn8825" + "-----";

        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("ENCTYPE", "multipart/form-data");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

            // File part: params[1] is "key=path"
            String fileKey = params[1].split("=")[0];
            String filePath = "";
            // Splitting with limit 2 keeps any later "=" inside the path: "file=/a=b.jpg" gives
            // key "file" and path "/a=b.jpg". With no "=", the path stays empty and a file part
            // with an empty filename and no content is still sent.
            if (params[1].split("=", 2).length > 1) filePath = params[1].split("=", 2)[1];
            String fileName = !filePath.isEmpty() ? new File(filePath).getName() : "";

            dos.writeBytes("--" + boundary + "\r\n");
            // Written as UTF-8 bytes so that non-ASCII file names keep their characters;
            // writeBytes would keep only the low byte of each char.
            dos.write(("Content-Disposition: form-data; name=\"" + fileKey + "\";filename=\"" + fileName + "\"\r\n").getBytes("UTF-8"));
            dos.writeBytes("\r\n");

            if (!filePath.isEmpty()) {
                // Read file data
                FileInputStream fileInputStream = new FileInputStream(filePath);
                // Chunks are sized by available() and capped at 1 MB. A 2.5 MB file is read as 1
                // MB, 1 MB and 0.5 MB, and then a zero-length read ends the loop.
                int bytesAvailable = fileInputStream.available();
                int maxBufferSize = 1024 * 1024; // 1MB
                int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                byte[] buffer = new byte[bufferSize];
                int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                while (bytesRead > 0) {
                    dos.write(buffer, 0, bytesRead);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }
                fileInputStream.close();
            }

            dos.writeBytes("\r\n");

            // Other form-data parts
            if (params.length > 2) {
                for (int p = 2; p < params.length; p++) {
                    String paramName = params[p].split("=")[0];
                    String paramValue = "";
                    if (params[p].split("=", 2).length > 1) paramValue = params[p].split("=", 2)[1];
                    dos.writeBytes("--" + boundary + "\r\n");
                    dos.writeBytes("Content-Disposition: form-data; name=\"" + paramName + "\"\r\n");
                    dos.writeBytes("\r\n");
                    dos.write(paramValue.getBytes("UTF-8"));
                    dos.writeBytes("\r\n");
                }
            }

            dos.writeBytes("--" + boundary + "--" + "\r\n");

            dos.flush();
            dos.close();

            // getResponseCode completes the request and waits for the status; only 200 counts as
            // success, so any other code, including other 2xx codes, marks the task failed.
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                int readBytes;
                while ((readBytes = in.read(buff, 0, buff.length)) != -1) out.write(buff, 0, readBytes);
                byte[] response = out.toByteArray();
                return new String(response);
            } else {
                failed = true; return null;
            }

        } catch (MalformedURLException | ProtocolException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        failed = true; return null;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            return postMultipart(params);
        } catch (IOException e) {
            return e.getMessage();
        }
    }

    /**
     * Runs on the UI thread, or directly from onPreExecute when offline. The dialog is dismissed
     * only after the callbacks have run, and any exception while dismissing is ignored.
     */
    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        if (failed) {

            if(context != null) {
                ToastUtil.Show(context.getApplicationContext(), "연결이 원할하지 않습니다");

                if (errorCallback != null) errorCallback.done();
            }

            if (callback != null) callback.done(false);
        }
        else {
            if (callback != null) callback.done(true, s);
        }

        if (showProgress) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
            }
            catch (Exception ignore) { }
        }
    }

    @Override
    protected void onPreExecute() {

        // The custom layout is set after show() so that it replaces the content the dialog
        // installs when it is created.
        if (showProgress && context != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.setContentView(R.layout.progress);
        }

        // When offline, failure is reported at once by calling onPostExecute directly;
        // cancel(true) then keeps the request from running and stops AsyncTask from delivering
        // onPostExecute a second time.
        if (!NetworkUtil.checkNetwork(context)) {
            failed = true;
            onPostExecute(null);
            cancel(true);
        }
    }

    /**
     * Setters return this so they chain before execute, as in new
     * MultipartPostTask(cb).setProgress(true).execute(url, "file=" + path, "name=value").
     */
    public MultipartPostTask setContext(Context context) {
        this.context = context; return this;
    }
    public MultipartPostTask setErrCallback(Callback callback) {
        errorCallback = callback; return this;
    }
    public MultipartPostTask setProgress(boolean show) {
        showProgress = show; return this;
    }
}
