package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * Every field is a String, including the Heart and Follower counts, so parse them before doing
 * arithmetic.
 */
public class MyCardInfo 
{
	@SerializedName("McNo")
	public String McNo;			//마이시멘틱카드번호
	@SerializedName("MyCardName")
	public String MyCardName;	//마이시멘틱카드이름
	@SerializedName("MyCardDescription")
	public String MyCardDescription;//마이시멘틱카드 소개
	@SerializedName("MyCardIsOpen")
	public String MyCardIsOpen;	//마이시멘틱카드 공개 여부
	@SerializedName("MclMemNo")
	public String MclMemNo;		//마이시멘틱카드컬렉션 사용자 번호
	@SerializedName("MclNo")
	public String MclNo;		//마이시멘틱카드컬렉션 번호
	@SerializedName("MchNo")
	public String MchNo;		//마이시멘틱카드좋아요 번호
	@SerializedName("McMemNo")
	public String McMemNo;		//마이시멘틱카드 마스터번호
	@SerializedName("McMemNick")
	public String McMemNick;	//마이시멘틱카드 마스터 닉네임
	@SerializedName("Profile") 
	public String Profile;		//마이시멘틱카드 마스터 프로필이미지
	@SerializedName("Heart")
	public String Heart;		//마이시멘틱카드 하트
	@SerializedName("Follower")
	public String Follower;		//마이시멘틱카드 팔로워
	
}
