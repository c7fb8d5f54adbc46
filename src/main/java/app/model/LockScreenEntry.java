/*
 * Holds one lock-screen word card as public fields; VocabDbHelper.getLockScreenData fills it
 * through the no-argument constructor and field assignments, while Gson can fill it from JSON by
 * the annotated names.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * In-memory form of a TB_LOCK_SCREEN_DATA row. Each field's SerializedName is the same as the field
 * name.
 */
public class LockScreenEntry 
{
	public LockScreenEntry()
	{
	}
	
	/**
	 * Sets 12 of the fields; Example, IsNotify, McNo, MyCardName and Prototype stay null and
	 * IsChecked stays false.
	 */
	public LockScreenEntry(String word, String phonetic, String phoneticUk, String phoneticKor, String mean, String meanSimple, String pronUs, String pronUk, String wc, String memo, String notifyDate, String regDate)
	{
		Word = word;
		Phonetic = phonetic;
		PhoneticUk = phoneticUk;
		PhoneticKor = phoneticKor;
		Mean = mean;
		MeanSimple = meanSimple;
		PronUs = pronUs;
		PronUk = pronUk;
		WC = wc;
		Memo = memo;
		NotifyDate = notifyDate;
		RegDate = regDate;
	}

	//SQLITE 저장을 위해
	@SerializedName("Word")
	public String Word;
	@SerializedName("Phonetic")
	public String Phonetic;
	@SerializedName("PhoneticUk")
	public String PhoneticUk;
	@SerializedName("PhoneticKor")
	public String PhoneticKor;
	@SerializedName("Mean")
	public String Mean;
	@SerializedName("MeanSimple")
	public String MeanSimple;
	@SerializedName("PronUs")
	public String PronUs;
	@SerializedName("PronUk")
	public String PronUk;
	/**
	 * TB_LOCK_SCREEN_DATA has a WC column, but addLockScreenData never writes it and
	 * getLockScreenData never reads it.
	 */
	@SerializedName("WC")
	public String WC;
	@SerializedName("Memo")
	public String Memo;
	@SerializedName("NotifyDate")
	public String NotifyDate;
	@SerializedName("RegDate")
	public String RegDate;

	@SerializedName("Example")
	public String Example;
	@SerializedName("IsNotify")
	public String IsNotify;
	@SerializedName("McNo")
	public String McNo;
	@SerializedName("MyCardName")
	public String MyCardName;
	@SerializedName("Prototype")
	public String Prototype;

	/**
	 * No table column holds this flag, so entries loaded by getLockScreenData always have it
	 * false.
	 */
	@SerializedName("IsChecked")
	public boolean IsChecked;

}
