package app.util;

/**
 * AccentUtil
 */
public class AccentUtil {

	/**
	 * accent||mean 형식으로 합침, 악센트가 비어 있으면 의미만 리턴
	 * @param s - 의미
	 * @param accent - 악센트
	 * @return String 문자열 형식으로 리턴
	 */
	public static String AddMeanSimple(String s, String accent)
	{
		String mean = s;
		// accent must not be null. For example, ("mean", "acc") gives "acc||mean".
		if(!accent.isEmpty())
		{
			mean = accent + "||" + s;
		}
		return mean;
	}

	/**
	 * '|' 다음 한 글자를 <big> 으로 감싸 악센트 적용,
	 * ',' 는 '또는' 으로 바꿈
	 * @param s - 의미
	 * @return String
	 */
	public static String SetAccent(String s)
	{

		while(s.indexOf("|") > -1)
		{
			int fIndex = s.indexOf("|");
			// For example, "a|bc" becomes "a<big>b</big>c". Each '|' needs a character after it.
			int lIndex = fIndex + 2;
			String aCent = s.substring(fIndex+1, lIndex);
			s = s.substring(0, fIndex) + "<big>" + aCent + "</big>" + s.substring(lIndex, s.length());
		}

		if(s.indexOf(",") > -1)
		{
			s = s.replace(",", " <small>또는</small> ");
		}
		return s;
	}

	/**
	 * 예문에서 굵은 글씨 적용
	 * @param word - 단어
	 * @param s - 예문
	 * @return String
	 */
	public static String SetExampleBod(String word, String s)
	{
		if(s.indexOf(word) > -1)
		{
			s = s.replace(word, "<b>" + word + "</b>");
		}
		s = s.replace("\n", "<br>");
		return s;
	}

	/**
	 * '||' 로 구분된 여러 의미에 ①, ② ... 번호를 붙이고 <br><br> 로 구분,
	 * \n 줄바꿈은 <br> 로 변환
	 * @param s - 문자열
	 * @return String
	 */
	public static String SetMean(String s)
	{
		// At most 15 segments are allowed, one per marker in dan. For example, "x||y" gives "①
		// x<br><br>② y".
		String[] parse = s.split("\\|\\|");
		String[] dan = {"①","②","③","④","⑤","⑥","⑦","⑧","⑨","⑩","⑪","⑫","⑬","⑭","⑮"};
		String retval = "";
		for(int i=0; i<parse.length; i++)
		{		
			String mean = parse[i];
			retval += dan[i] + " " + mean;

			if(i < parse.length -1)
			{
				retval += "<br><br>";
			}

		}
		retval = retval.replace("\n", "<br>");
		return retval;
	}
}
