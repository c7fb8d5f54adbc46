/*
 * Shows a waiting screen before a quiz and, depending on the Type argument, asks the server to
 * prepare or describe the quiz, then replaces itself in the parent fragment with a QuizFragment.
 * Types X, W and M post a message to a Handler that fires after 1500 ms, sends one HTTP request
 * and then either opens the quiz or goes back. Any other type requests level info at once and
 * posts the delayed switch only after the reply. Candy is checked and spent through the static
 * MainActivity.activity, while the pause, resume and destroy hooks cancel or re-post the pending
 * message.
 */
package app.quiz;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldarix.ahadic2.CandyChargeActivity;
import com.raldarix.ahadic2.MainActivity;
import com.raldarix.ahadic2.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.DecimalFormat;

import app.base.BaseFragment;
import app.util.Callback;
import app.util.ConfirmDialog;
import app.util.HttpTask;
import app.util.ToastUtil;
import app.util.UserSession;

public class QuizWaitFragment extends BaseFragment {

	public View mView;
	private Handler refreshHandler;
	/**
	 * Set in onCreateView and cleared in onDestroy; every HTTP callback skips its work when it is
	 * null, so replies arriving after destruction are ignored.
	 */
	public static QuizWaitFragment fragment;
	private String mcNo;
	private int difficulty;
	private UserSession memberInfo;
	private String type;
	/**
	 * Stays -1 when no level was passed; it is sent to the server only when Type is S, and is
	 * copied into QuizMapFragment's mPlayLevel.
	 */
	private int level=-1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragment = this;

		// Type must be present, since every branch below calls equals on it; each newInstance
		// overload sets it.
		if (getArguments() != null) {
			this.mcNo = getArguments().getString("McNo");
			this.type = getArguments().getString("Type");
			difficulty = getArguments().getInt("Difficulty");
			level = getArguments().getInt("Level",-1);
		}
		memberInfo = new UserSession(activity);
		mView = inflater.inflate(R.layout.fragment_quiz_wait, container, false);

		if(type.equals("X")){
			((TextView)mView.findViewById(R.id.tv_level)).setText("틀린문제 다시풀기");
			((TextView)mView.findViewById(R.id.tv_level_pass_man)).setText("여러분의 단어로 만들어 보세요");
			mView.findViewById(R.id.tv_level).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.tv_level_pass_man).setVisibility(View.VISIBLE);

			// The request runs only when the delayed message arrives, so a pause within 1500 ms
			// cancels it, and onResume re-posts it whenever none is queued, which sends the
			// request again.
			refreshHandler = new Handler() {
				public void handleMessage(android.os.Message msg) {

					new HttpTask(new app.util.Callback() {
						@Override
						public void done(Object... params) {
							if((Boolean)params[0] && fragment != null) {
								JsonObject jsonObject = new JsonParser().parse((String)params[1]).getAsJsonObject();

								// A Ret of 0 means there is nothing to quiz, so a toast is shown
								// and the parent goes back; any other value opens the quiz for
								// this difficulty.
								if(jsonObject.get("Ret").getAsInt()==0){
									ToastUtil.Show(activity.getApplicationContext(),"틀린문제가 아직 없습니다");
									((BaseFragment)	getParentFragment()).onBack();
								}else {
									((BaseFragment)getParentFragment()).ReplaceFragment(
											QuizFragment.newInstance(difficulty, type, 1, memberInfo.getMemNo()));
								
								}
							}
						}
					}).execute("https://api.vocab.example:441/MyQuiz/MyQuizXMake.asp?MemNo=" + memberInfo.getMemNo()+"&Difficulty="+difficulty);
				};
			};
			refreshHandler.sendEmptyMessageDelayed(0, 1500);

		}else if(type.equals("W")){
			((TextView)mView.findViewById(R.id.tv_level)).setText("단어장 테스트");
			((TextView)mView.findViewById(R.id.tv_level_pass_man)).setText("암기에 최적화된 순서로 문제를 생성합니다");
			mView.findViewById(R.id.tv_level).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.tv_level_pass_man).setVisibility(View.VISIBLE);


			refreshHandler = new Handler() {
				public void handleMessage(android.os.Message msg) {

					new HttpTask(new app.util.Callback() {
						@Override
						public void done(Object... params) {
							if((Boolean)params[0] && fragment != null) {
								JsonObject jsonObject = new JsonParser().parse((String)params[1]).getAsJsonObject();

								// Same rule as the X branch, but the quiz is built from the card
								// set mcNo.
								if(jsonObject.get("Ret").getAsInt()==0){
									ToastUtil.Show(activity.getApplicationContext(),"단어장에 단어가 없습니다");
									((BaseFragment)	getParentFragment()).onBack();
								}else {
									
									((BaseFragment)getParentFragment()).ReplaceFragment(
											QuizFragment.newInstance(mcNo, type, 1, memberInfo.getMemNo()));
								}
							}
						}
					}).execute("https://api.vocab.example:441/MyCard/MyCardQuizMake.asp?MemNo=" + memberInfo.getMemNo() + "&McNo=" + mcNo);
				};
			};
			refreshHandler.sendEmptyMessageDelayed(0, 1500);

		}else if(type.equals("M")){
			((TextView)mView.findViewById(R.id.tv_level)).setText("Smart 암기");
			((TextView)mView.findViewById(R.id.tv_level_pass_man)).setText("스마트엔진이 알아서 수준별로 단어를 만듭니다");
			mView.findViewById(R.id.tv_level).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.tv_level_pass_man).setVisibility(View.VISIBLE);

			// With too little candy the dialog offers the charge screen and either answer sends
			// the parent back; returning here leaves refreshHandler null, so no request is ever
			// made. checkCandy is false when MainActivity.activity is null.
			if(!checkCandy(1)) {
				new ConfirmDialog(activity).setTitle("캔디 충전")
						.setMessage("캔디가 부족합니다\n캔디를 얻는 방법을 알아보시겠어요?")
						.setYes(new Callback() {
							@Override
							public void done(Object... params) {

								startActivity(new Intent(activity, CandyChargeActivity.class));
								activity.overridePendingTransition(R.anim.leftin, R.anim.leftout);
								((BaseFragment)	getParentFragment()).onBack();
							}
						}).setNo(new Callback() {
					@Override
					public void done(Object... params) {
						((BaseFragment)	getParentFragment()).onBack();

					}
				}).confirm();
				return mView;
			}else{
				// One candy is spent up front, before the delayed request is even sent.
				updateCandy(-1,"스마트암기");
			}


			refreshHandler = new Handler() {
				public void handleMessage(android.os.Message msg) {

					new HttpTask(new app.util.Callback() {
						@Override
						public void done(Object... params) {
							if((Boolean)params[0] && fragment != null) {
								JsonObject jsonObject = new JsonParser().parse((String)params[1]).getAsJsonObject();
								
								// the result code is read but the quiz opens regardless of it
								jsonObject.get("Ret").getAsInt();
								((BaseFragment) getParentFragment()).ReplaceFragment(
										QuizFragment.newInstance(
												type, 1, memberInfo.getMemNo()));
								
							}
						}
					}).execute("https://api.vocab.example:441/MySmart/MySmartQuizMake.asp?MemNo=" + memberInfo.getMemNo() );	
				};
			};
			refreshHandler.sendEmptyMessageDelayed(0, 1500);

		}
		else {

			// Here the server reply drives everything: the header text, the candy check and the
			// delayed switch to the quiz.
			new HttpTask(new Callback() {
				@Override
				public void done(Object... params) {
					if((Boolean)params[0] && fragment != null) {
						JsonObject jsonObject = new JsonParser().parse((String)params[1]).getAsJsonObject();
						// This local level shadows the field, so QuizWaitFragment.this.level below
						// still means the level that was requested.
						final int level = jsonObject.get("Level").getAsInt();
						int userLevel = jsonObject.get("UserLevel").getAsInt();
						String cnt = jsonObject.get("Cnt").getAsString();
						
						((TextView)mView.findViewById(R.id.tv_level)).setText(String.format("Level %s", level));
						((TextView)mView.findViewById(R.id.tv_level_pass_man)).setText(String.format("현재 %s명이 레벨%s을 통과했습니다",new DecimalFormat("#,###,###").format(Integer.parseInt(cnt)),level));
						mView.findViewById(R.id.tv_level).setVisibility(View.VISIBLE);
						mView.findViewById(R.id.tv_level_pass_man).setVisibility(View.VISIBLE);

						// Candy is needed only when the returned level is at or above the user's
						// level, e.g. level 5 with UserLevel 5 costs one candy, while level 3 with
						// UserLevel 5 is replayed for free.
						if(level>=userLevel && !checkCandy(1)){
							new ConfirmDialog(activity).setTitle("캔디 충전")
								.setMessage("캔디가 부족합니다\n캔디를 얻는 방법을 알아보시겠어요?")
								.setYes(new Callback() {
									@Override
									public void done(Object... params) {

										startActivity(new Intent(activity, CandyChargeActivity.class));
										activity.overridePendingTransition(R.anim.leftin, R.anim.leftout);
										((BaseFragment)	getParentFragment()).onBack();
									}
								}).setNo(new Callback() {
									@Override
									public void done(Object... params) {
										((BaseFragment)	getParentFragment()).onBack();

									}
								}).confirm();

							// The requested level is recorded on the map screen even though the
							// quiz does not start.
							QuizMapFragment.fragment.mPlayLevel = QuizWaitFragment.this.level;
							return;
						}else if(level>=userLevel){
							updateCandy(-1,String.format("퀴즈 소진 난이도-%d 레벨-%d",difficulty,level));
						}

						// The handler exists only from this point on, so a pause before the reply
						// has nothing to cancel and onResume has nothing to post.
						refreshHandler = new Handler() {
							public void handleMessage(android.os.Message msg) {
								((BaseFragment)getParentFragment()).ReplaceFragment(
										QuizFragment.newInstance(difficulty, type, level,1));
							};
						};
						refreshHandler.sendEmptyMessageDelayed(0, 1500);
						QuizMapFragment.fragment.mPlayLevel = QuizWaitFragment.this.level;
					}
				}
			}).execute("https://api.vocab.example:441/MyQuiz/MyQuizView.asp?MemNo=" + memberInfo.getMemNo() + "&Difficulty=" + difficulty + "&Level="+(type.equals("S")?level:""));
		}

		return mView;
	}

	/**
	 * Catches any exception, which covers refreshHandler still being null when no branch has
	 * created it yet.
	 */
	private void cancelPendingMessages() {
		try {
			refreshHandler.removeMessages(0);
		} catch (Exception e) {}
	}
	
	/**
	 * Used for level quizzes; the level reaches the server only when type is S.
	 */
	public static QuizWaitFragment newInstance(int difficulty, String type, int level) {

		QuizWaitFragment fragment = new QuizWaitFragment();
		Bundle args = new Bundle();
		args.putInt("Difficulty", difficulty);
		args.putString("Type", type);
		args.putInt("Level", level);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Difficulty then reads as 0 and Level as -1 in onCreateView, since neither key is set.
	 */
	public static QuizWaitFragment newInstance(String type) {

		QuizWaitFragment fragment = new QuizWaitFragment();
		Bundle args = new Bundle();
		args.putString("Type", type);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Carries the card set number that the W branch sends to the server.
	 */
	public static QuizWaitFragment newInstance(String mcNo, String type) {

		QuizWaitFragment fragment = new QuizWaitFragment();
		Bundle args = new Bundle();
		args.putString("McNo", mcNo);
		args.putString("Type", type);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Asks MainActivity whether count candies are available; returns false when no MainActivity
	 * instance is registered.
	 */
	private boolean checkCandy(int count) {
		MainActivity mainActivity = MainActivity.activity;
		if(mainActivity!=null)
		return mainActivity.enableCandy(count);
		else return false;
	}

	/**
	 * A negative count spends candy, and the second argument is the descriptive text each caller
	 * passes; nothing happens without a MainActivity instance.
	 */
	private void updateCandy(int count, String type) {
		MainActivity mainActivity = MainActivity.activity;
		if(mainActivity!=null)
		mainActivity.updateCandy(count, type);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelPendingMessages();
		// Clearing the static reference makes any pending HTTP callback return without touching
		// this fragment.
		fragment = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the delayed message, so no request or replacement happens while paused.
		cancelPendingMessages();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts the 1500 ms wait only when a handler exists and no message is already queued.
		if(refreshHandler != null && !refreshHandler.hasMessages(0))
		refreshHandler.sendEmptyMessageDelayed(0, 1500);
		
	}
}
