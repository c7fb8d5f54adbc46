package app.model;

import l9.c_2;

//맴버 정보
public class MemberRanking 
{
	/**
	 * c_2 names match the field names. Level and the win and loss counts are int.
	 */
	@c_2("MemNo")
	public String MemNo;				//맴버 번호
	@c_2("MoNo")
	public String MoNo;
	@c_2("MemNick")
	public String MemNick;				//닉네임
	@c_2("Profile")
	public String Profile;				//프로필 이미지
	@c_2("Level")
	public int Level;				//레벨
	@c_2("WinCnt")
	public int WinCnt;				//승리 회수
	@c_2("LoseCnt")
	public int LoseCnt;				//패배 회수
	
}
