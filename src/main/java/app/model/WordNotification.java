/*
 * Holds one word-notification record as string fields that Gson maps by the annotated names.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class WordNotification 
{
	public WordNotification()
	{
	}
	
	/**
	 * The arguments come in a different order from the fields: notifyCnt is fourth and regDate is
	 * last.
	 */
	public WordNotification(String nfNo, String word, String notifyDate, String notifyCnt, String regDate)
	{
		NfNo = nfNo;
		Word = word;
		NotifyDate = notifyDate;
		RegDate = regDate;
		NotifyCnt = notifyCnt;
	}
	
	@SerializedName("NfNo")
	public String NfNo;
	@SerializedName("Word")
	public String Word;
	@SerializedName("NotifyDate")
	public String NotifyDate;
	@SerializedName("RegDate")
	public String RegDate;
	@SerializedName("NotifyCnt")
	public String NotifyCnt;

}
