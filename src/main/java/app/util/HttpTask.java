/*
 * Runs one HTTP GET in the background and reports the body, or a failure, through a Callback on
 * the main thread. Options are set with chained setters before execute, which takes the URL as its
 * first parameter. onPreExecute may show a progress dialog, and doInBackground calls request,
 * which retries after failed reads. onPostExecute checks the shared failed flag and calls
 * callback.done(true, body) or done(false), plus the error callback and a toast on failure.
 */
package app.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.WindowManager;

import com.raldarix.ahadic2.MainActivity;
import com.raldarix.ahadic2.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTask extends AsyncTask<String, Integer, String>
{
	/**
	 * The default context is taken when the object is created. If MainActivity.activity is null at
	 * that moment and setContext is not called, no dialog, toast or error callback happens.
	 */
	private Context context = MainActivity.activity;

	private ProgressDialog progressDialog;
	private boolean showProgress = false;

	private Callback callback = null;
	private Callback errCallback;

	/**
	 * Written on the background thread by request and doInBackground and read in onPostExecute;
	 * each attempt resets it, so it reflects only the last attempt.
	 */
	private boolean failed = false;

	private boolean cancelable = false;

	/**
	 * Milliseconds, applied to both the connect and read timeouts; -1 leaves the connection
	 * defaults.
	 */
	private int timeout = -1;



	/**
	 * The number of extra attempts after the first. With the default, up to 121 requests can run
	 * with 500 ms pauses between them, about 60 s of waiting on top of the request time.
	 */
	private int retryCount = 120;

	public HttpTask()
	{

	}
	public HttpTask(Callback callback)
    {
        this.callback = callback;
    }
	
	public HttpTask setProgress(boolean isShow)
	{
		this.showProgress = isShow;
		return this;
	}
	public HttpTask setCancel(boolean cancelable)
	{
		this.cancelable = cancelable;
		return this;
	}
	public HttpTask setTimeout(int timeout)
	{
		this.timeout = timeout;
		return this;
	}
	public HttpTask setRetryCnt(int cnt)
	{
		this.retryCount = cnt;
		return this;
	}
	public HttpTask setContext(Context context)
	{
		this.context = context;
		return this;
	}
	public HttpTask setErrCallback(Callback callback)
	{
		this.errCallback = callback;
		return this;
	}
	
	/**
	 * GET 요청을 보내고, 실패하면 남은 횟수만큼 재시도 (응답 코드 500 이면 바로 실패).
	 * @param url 요청 주소
	 * @param tryCnt 남은 재시도 횟수
	 * @return 응답 본문, 실패하면 null
	 * @throws IOException 주소 또는 연결 생성 실패
	 */
	private String request(String url, int tryCnt) throws IOException
	{
		// Cleared on each attempt, so a success after earlier failures is reported as a success.
		failed = false;
		Log.d("Watch", url);

		URL urlConnect = new URL(url);
		HttpURLConnection httpConn = (HttpURLConnection) urlConnect.openConnection();

		try {
			Log.d("Watch", "conn 시작");
			httpConn.setRequestMethod("GET");
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			httpConn.setUseCaches(false);
			httpConn.setDefaultUseCaches(false);

			if(timeout > -1)
			{
				httpConn.setConnectTimeout(timeout);
				httpConn.setReadTimeout(timeout);
			}
			Log.d("Watch", "스트림 시작");

			// Throws IOException both for connection failures and for error status codes, which
			// sends control to the retry branch.
			InputStream is = httpConn.getInputStream();
			StringBuilder sb = new StringBuilder();

			BufferedReader rd = new BufferedReader(new
			InputStreamReader(is,"UTF-8"));
			String line = null;
			while ((line = rd.readLine()) != null) {
				// Lines are rejoined with \n, so a non-empty body always ends with a newline and
				// \r\n line endings become \n.
				sb.append(line + "\n");
			}
			rd.close();
			Log.d("Watch", "스트림 끝");
			return sb.toString();
			
		} catch (IOException e) {
			e.printStackTrace();

			// Stays 0 when no status can be read, as when the server was unreachable, and that
			// case is retried.
			int retCode = 0;
			try{
				retCode = httpConn.getResponseCode();
			}catch(Exception e2){}
			
			// A 500 status stops retrying at once; any other status, for example 404 or 503, is
			// retried until tryCnt reaches 0.
			if(retCode == HttpURLConnection.HTTP_INTERNAL_ERROR)
			{
				tryCnt = 0;
			}
            if (tryCnt == 0) {
				failed = true;
				return null;
			}

			// An interrupted pause ends the request as failed instead of retrying.
			try{Thread.sleep(500);}catch(Exception e3){failed = true; return null;}
			
			// 재 시도			
			return request(url, tryCnt - 1);
		} finally {
			// The retry call runs inside this try, so each earlier connection is disconnected only
			// after the nested attempts return and the recursion unwinds.
			httpConn.disconnect();
		}
	}

	@Override
	protected String doInBackground(String... params)
	{
		try {
			// Requires at least one parameter, the URL; any further parameters are ignored.
			return request(params[0], retryCount);
		} catch (IOException e) {
			failed = true;
			// The exception message becomes the result, but because failed is set, callers get
			// done(false) and never see that message.
			return e.getMessage();
		}
	}

	@Override
	protected void onPostExecute(String data)
	{
		super.onPostExecute(data);
		if (failed) {
			if (context != null) {
				FirebaseCrashlytics.getInstance().recordException(new Throwable(String.format("%s - %s", "onPostExecute()", "Network conntected error")));
				// The toast is skipped when setRetryCnt set the retry count to 0 or less, though
				// the error callback still runs.
				if(retryCount > 0) {
					ToastUtil.Show(context.getApplicationContext(), "연결이 원할하지 않습니다");
				}
				if(errCallback != null)
				{
					errCallback.done();
				}
			}

			// The main callback runs even without a context and receives a single false argument.
			if(this.callback != null)
            {
                this.callback.done(false);
            }
		}
		else {
		    if(this.callback != null)
		    {
                // On success the callback receives two arguments: true and the response body.
                this.callback.done(true, data);
		    }
		}

		// The dialog closes after the callbacks have run; any exception from dismissing it is
		// swallowed.
		if(showProgress) {
			try {
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			}catch (Exception e){}
		}
	}

	/**
	 * Before starting background thread Show Progress Bar Dialog
	 */
	@Override
	protected void onPreExecute()
	{
		if(showProgress && context != null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			progressDialog.setIndeterminate(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(cancelable);

			// Cancelling through the back key also triggers MainActivity's back handling and then
			// cancels the task with interruption.
			if(cancelable) {
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						MainActivity.activity.onBackPressed();
						HttpTask.this.cancel(true);
					}
				});
			}

			progressDialog.show();
			progressDialog.setContentView(R.layout.progress);
		}
	}
}
