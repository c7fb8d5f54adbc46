package app.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.WindowManager;

import com.raldarix.ahadic2.R;

public class AudioPlayer {
	
	/**
	 * This one dialog is shared. Each showProgress replaces the reference, so dismiss only reaches
	 * the latest dialog.
	 */
	private static ProgressDialog pd;
	private static void dismissProgress()
	{
		pd.dismiss();
	}

	private static void showProgress(final Context context)
	{
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		pd.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		pd.setIndeterminate(true);
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(true);
		pd.show();
		pd.setContentView(R.layout.progress);
	}

	public static void playUrl(final Context context, String url)
	{
		playUrl(context, url, true, true);
	}

	public static void playUrl(final Context context, String url, final boolean showProgress)
	{
		playUrl(context, url, showProgress, true);
	}
	

	public static void playUrl(final Context context, String url, final boolean showProgress, boolean playNow)
	{
		MediaPlayer player = new MediaPlayer();
		try {
			if(showProgress)
			{
				showProgress(context);
			}

			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setDataSource(url);
			// prepare() is synchronous and blocks the calling thread until the stream is ready.
			player.prepare();
			
			// Progress stays visible for the whole playback and hides on completion, which also
			// releases the player.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if(showProgress)
					{
						dismissProgress();
					}
					mp.release();
				}
			});
			if(playNow)
			{
				player.start();
			}
			else
			{
				// Prepared only: nothing plays, so the progress closes and the player is released.
				if(showProgress)
				{
					dismissProgress();
				}
				player.release();
			}
		} catch(Exception e) {
			// On any failure the progress dialog is closed, the player released and the call
			// returns without playing.
			if(showProgress)
			{
				dismissProgress();
			}
			player.release();
		}
	}
	
}
