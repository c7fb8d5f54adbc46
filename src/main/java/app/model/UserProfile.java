package app.model;

import l9.c_2;

//유저 정보
public class UserProfile 
{
	/**
	 * Each c_2 name matches its field name. Error, Level, WinCnt, LoseCnt and Candy are int, while
	 * Point and Rank are String and must be parsed before any arithmetic.
	 */
	@c_2("Error")
	public int Error;				//에러여부
	@c_2("MemNo")
	public String MemNo;		//회원번호
	@c_2("MemNick")
	public String MemNick;		//닉네임
	@c_2("MemEmail")
	public String MemEmail;		//이메일
	@c_2("SnsId")
	public String SnsId;		//연동된 아이디
	@c_2("Profile")
	public String Profile;		//프로필 이미지
	@c_2("Point")
	public String Point;		//포인트
	@c_2("Level")
	public int Level;			//레벨
	@c_2("WinCnt")
	public int WinCnt;			//배틀 이긴 회수
	@c_2("LoseCnt")
	public int LoseCnt;			//배틀 진 회수
	@c_2("BillingRemoveAd")
	public String BillingRemoveAd;//광고 제거 여부
	@c_2("Ref")
	public String Ref;			//레퍼럴
	@c_2("IsNotify")
	public String IsNotify;		//노티스 전체 여부
	@c_2("Notify1")
	public String Notify1;		//노티스1
	@c_2("Notify2")
	public String Notify2;		//노티스2
	@c_2("Notify3")
	public String Notify3;		//노티스3
	@c_2("Notify4")
	public String Notify4;		//노티스4
	@c_2("IsAutoCheck")
	public String IsAutoCheck;	//자동체크
	@c_2("Candy")
	public int Candy;			//캔디
	@c_2("Rank")
	public String Rank;			//순위
	/**
	 * Held as String like the other flags here, not as boolean.
	 */
	@c_2("IsOnline")
	public String IsOnline;
	@c_2("AllowBattle")
	public String AllowBattle;

	
}
