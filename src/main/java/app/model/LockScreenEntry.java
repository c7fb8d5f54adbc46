package app.model;

import l9.c_2;

/**
 * In-memory form of a TB_LOCK_SCREEN_DATA row. Each field's c_2 name is the same as the field
 * name.
 */
public class LockScreenEntry 
{
	public LockScreenEntry()
	{
	}
	
	/**
	 * This constructor leaves Example, IsNotify, McNo, MyCardName and Prototype null, and
	 * IsChecked false.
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
	@c_2("Word")
	public String Word;
	@c_2("Phonetic")
	public String Phonetic;
	@c_2("PhoneticUk")
	public String PhoneticUk;
	@c_2("PhoneticKor")
	public String PhoneticKor;
	@c_2("Mean")
	public String Mean;
	@c_2("MeanSimple")
	public String MeanSimple;
	@c_2("PronUs")
	public String PronUs;
	@c_2("PronUk")
	public String PronUk;
	@c_2("WC")
	public String WC;
	@c_2("Memo")
	public String Memo;
	@c_2("NotifyDate")
	public String NotifyDate;
	@c_2("RegDate")
	public String RegDate;

	@c_2("Example")
	public String Example;
	@c_2("IsNotify")
	public String IsNotify;
	@c_2("McNo")
	public String McNo;
	@c_2("MyCardName")
	public String MyCardName;
	@c_2("Prototype")
	public String Prototype;

	/**
	 * IsChecked has no column in TB_LOCK_SCREEN_DATA, so VocabDbHelper never stores or loads it.
	 */
	@c_2("IsChecked")
	public boolean IsChecked;

}
