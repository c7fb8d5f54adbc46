package app.model;

import l9.c_2;

/**
 * One TB_PAST row as read by getPast. A higher Idx means a more recent search.
 */
public class PastSearchEntry 
{
	@c_2("Idx") 
	public int Idx;				//순번
	@c_2("Word") 
	public String Word;		//단어
	@c_2("Mean") 
	public String Mean;		//단어 뜻

}
