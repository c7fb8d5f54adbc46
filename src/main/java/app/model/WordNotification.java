package app.model;

import l9.c_2;

public class WordNotification 
{
	public WordNotification()
	{
	}
	
	/**
	 * notifyCnt comes before regDate in the argument list, which is not the field order. NotifyCnt
	 * is a String.
	 */
	public WordNotification(String nfNo, String word, String notifyDate, String notifyCnt, String regDate)
	{
		NfNo = nfNo;
		Word = word;
		NotifyDate = notifyDate;
		RegDate = regDate;
		NotifyCnt = notifyCnt;
	}
	
	@c_2("NfNo")
	public String NfNo;
	@c_2("Word")
	public String Word;
	@c_2("NotifyDate")
	public String NotifyDate;
	@c_2("RegDate")
	public String RegDate;
	@c_2("NotifyCnt")
	public String NotifyCnt;

}
