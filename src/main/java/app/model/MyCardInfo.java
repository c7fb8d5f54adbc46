package app.model;

import l9.c_2;

/**
 * Every field is a String, including the Heart and Follower counts, so parse them before doing
 * arithmetic.
 */
public class MyCardInfo 
{
	@c_2("McNo")
	public String McNo;			//마이시멘틱카드번호
	@c_2("MyCardName")
	public String MyCardName;	//마이시멘틱카드이름
	@c_2("MyCardDescription")
	public String MyCardDescription;//마이시멘틱카드 소개
	@c_2("MyCardIsOpen")
	public String MyCardIsOpen;	//마이시멘틱카드 공개 여부
	@c_2("MclMemNo")
	public String MclMemNo;		//마이시멘틱카드컬렉션 사용자 번호
	@c_2("MclNo")
	public String MclNo;		//마이시멘틱카드컬렉션 번호
	@c_2("MchNo")
	public String MchNo;		//마이시멘틱카드좋아요 번호
	@c_2("McMemNo")
	public String McMemNo;		//마이시멘틱카드 마스터번호
	@c_2("McMemNick")
	public String McMemNick;	//마이시멘틱카드 마스터 닉네임
	@c_2("Profile") 
	public String Profile;		//마이시멘틱카드 마스터 프로필이미지
	@c_2("Heart")
	public String Heart;		//마이시멘틱카드 하트
	@c_2("Follower")
	public String Follower;		//마이시멘틱카드 팔로워
	
}
