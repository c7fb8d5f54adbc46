package app.model;

import com.google.gson.annotations.SerializedName;

//유저 정보
public class UserProfile 
{
	/**
	 * Each SerializedName matches its field name. Error, Level, WinCnt, LoseCnt and Candy are int, while
	 * Point and Rank are String and must be parsed before any arithmetic.
	 */
	@SerializedName("Error")
	public int Error;				//에러여부
	@SerializedName("MemNo")
	public String MemNo;		//회원번호
	@SerializedName("MemNick")
	public String MemNick;		//닉네임
	@SerializedName("MemEmail")
	public String MemEmail;		//이메일
	@SerializedName("SnsId")
	public String SnsId;		//연동된 아이디
	@SerializedName("Profile")
	public String Profile;		//프로필 이미지
	@SerializedName("Point")
	public String Point;		//포인트
	@SerializedName("Level")
	public int Level;			//레벨
	@SerializedName("WinCnt")
	public int WinCnt;			//배틀 이긴 회수
	@SerializedName("LoseCnt")
	public int LoseCnt;			//배틀 진 회수
	@SerializedName("BillingRemoveAd")
	public String BillingRemoveAd;//광고 제거 여부
	@SerializedName("Ref")
	public String Ref;			//레퍼럴
	@SerializedName("IsNotify")
	public String IsNotify;		//노티스 전체 여부
	@SerializedName("Notify1")
	public String Notify1;		//노티스1
	@SerializedName("Notify2")
	public String Notify2;		//노티스2
	@SerializedName("Notify3")
	public String Notify3;		//노티스3
	@SerializedName("Notify4")
	public String Notify4;		//노티스4
	@SerializedName("IsAutoCheck")
	public String IsAutoCheck;	//자동체크
	@SerializedName("Candy")
	public int Candy;			//캔디
	@SerializedName("Rank")
	public String Rank;			//순위
	/**
	 * Held as String like the other flags here, not as boolean.
	 */
	@SerializedName("IsOnline")
	public String IsOnline;
	@SerializedName("AllowBattle")
	public String AllowBattle;

	
}
