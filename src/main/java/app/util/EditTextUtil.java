package app.util;

import android.util.Patterns;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * EditTextUtil
 * EditText 에 대한 유틸리티 함수
 */
public class EditTextUtil {

	/**
	 * 주어진 EditText 의 텍스트가 이메일 형식이 아니면 false 리턴
	 * @param view - Object
	 * @return EditText 텍스트가 이메일 형식이면 true 리턴
	 */
	public static boolean IsEmail(Object view)
	{
		String value = Text(view);
		Pattern pattern = Patterns.EMAIL_ADDRESS;
		// The check runs on the trimmed text. A non-EditText gives "" and fails.
		if(pattern.matcher(value).matches())
		{
			return true;
		}
		return false;
	}

	/**
	 * 주어진 EditText 객체가 비어있는지 유효성 검사
	 * @param view - Object
	 * @return EditText 에 내용이 없으면 true 리턴
	 */
	public static boolean IsEmpty(Object view)
	{
		String text = Text(view);
		// Whitespace-only input counts as empty because Text() trims.
		if(text.isEmpty()) return true;
		return false;
	}

	/**
	 * 주어진 EditText 의 비밀번호 유효성 여부를 리턴
	 * 최소 8자리, 최대 15자리, 1개 이상의 숫자, 1개 이상의 영문자, 1개 이상의 특수문자(!@#$%^&+=) 포함
	 * @param view - Object
	 * @return boolean
	 */
	public static boolean IsValidPassword(Object view)
	{
		String value = Text(view);
		// The anchored length lookahead makes find() act as a whole-string match. For example,
		// "abc12345!" (9 chars) passes, while "abcdefgh1" fails for lack of a listed special
		// character.
		Pattern p = Pattern.compile("^.*(?=^.{8,15}$)(?=.*\\d)(?=.*[a-zA-Z])(?=.*[!@#$%^&+=]).*$");
		Matcher m = p.matcher(value);
		if(m.find())
		{
			return true;
		}
		return false;
	}

	/**
	 * 주어진 EditText 객체에서 텍스트를 추출,
	 * trim() 으로 앞뒤 공백을 제거한 문자열을 리턴, EditText 가 아니면 빈 문자열
	 * @param view - Object
	 * @return String
	 */
	public static String Text(Object view)
	{
		String val = "";
		if(view instanceof EditText)
		{
			EditText editText = (EditText)view;
			val = editText.getText().toString().trim();
		}
		return val;
	}
}
