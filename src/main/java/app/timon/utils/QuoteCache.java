package app.timon.utils;

import java.util.ArrayList;

import app.diary.model.Quote;

/**
 * The list a screen hands to a details screen, and the list as the details screen last left it.
 */
public class QuoteCache {
    private static QuoteCache instance;
    private final ArrayList<Quote> allQuotes = new ArrayList<>();
    private final ArrayList<Quote> currentQuotes = new ArrayList<>();

    public static synchronized QuoteCache getInstance() {
        if (instance == null) instance = new QuoteCache();
        return instance;
    }

    public ArrayList<Quote> getAllQuotes() {
        return allQuotes;
    }

    public ArrayList<Quote> getCurrentQuotes() {
        return currentQuotes;
    }
}
