/*
 * Maps a level number from 1 to 8 to its drawable resource id, one icon per level in ascending
 * order. Any other value, such as 0 or 9, returns -1, so callers must check for -1 before using
 * the result as a resource.
 */
package app.util;

import com.raldarix.ahadic2.R;

public class LevelIcons {
    static public int getIco(int level)
    {
        int ico = 0;
        switch(level)
        {
            case 1:
                ico = R.drawable.ico_junior;
                break;
            case 2:
                ico = R.drawable.ico_little;
                break;
            case 3:
                ico = R.drawable.ico_senior;
                break;
            case 4:
                ico = R.drawable.ico_superior;
                break;
            case 5:
                ico = R.drawable.ico_premier;
                break;
            case 6:
                ico = R.drawable.ico_grand;
                break;
            case 7:
                ico = R.drawable.ico_king;
                break;
            case 8:
                ico = R.drawable.ico_god;
                break;
            default:
                ico = -1;
        }
        return ico;
    }
}
