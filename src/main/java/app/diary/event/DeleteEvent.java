package app.diary.event;

import app.diary.model.Quote;

/** A quote the user deleted on a details screen. */
public class DeleteEvent {
    private final Quote quote;
    private final int position;
    private final String type;

    public DeleteEvent(Quote quote, int position, String type) {
        this.quote = quote;
        this.position = position;
        this.type = type;
    }

    public Quote getQuote() { return quote; }
}
