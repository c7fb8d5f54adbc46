package app.model;

import com.google.gson.annotations.SerializedName;

//맴버 정보
public class MemberRanking 
{
	/**
	 * SerializedName names match the field names. Level and the win and loss counts are int.
	 */
	@SerializedName("MemNo")
	public String MemNo;				//맴버 번호
	@SerializedName("MoNo")
	public String MoNo;
	@SerializedName("MemNick")
	public String MemNick;				//닉네임
	@SerializedName("Profile")
	public String Profile;				//프로필 이미지
	@SerializedName("Level")
	public int Level;				//레벨
	@SerializedName("WinCnt")
	public int WinCnt;				//승리 회수
	@SerializedName("LoseCnt")
	public int LoseCnt;				//패배 회수
	
}
