/*
 * One recent-search row, built by VocabDbHelper.getPast from TB_PAST's IDX, WORD and MEAN.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class PastSearchEntry 
{
	@SerializedName("Idx") 
	public int Idx;				//순번
	@SerializedName("Word") 
	public String Word;		//단어
	@SerializedName("Mean") 
	public String Mean;		//단어 뜻

}
