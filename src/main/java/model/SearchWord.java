package model;

/**
 * The first entry of search/word.asp's Data, as the clipboard pop-up reads it.
 */
public class SearchWord {
    public String Word;
    public String MeanSimple;
}
