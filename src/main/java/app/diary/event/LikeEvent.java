/*
 * Carries a like or unlike result together with the count as text. Only the liked state, the count
 * and the quote id have getters; position and type are stored but have no getters.
 */
package app.diary.event;

/** A like or unlike accepted by the server, with the new count. */
public class LikeEvent {
    private final boolean liked;
    private final int position;
    private final String likeCount;
    private final String quoteId;
    private final String type;

    public LikeEvent(boolean liked, int position, String likeCount, String quoteId, String type) {
        this.liked = liked;
        this.position = position;
        this.likeCount = likeCount;
        this.quoteId = quoteId;
        this.type = type;
    }

    public boolean isLiked() { return liked; }

    public String getLikeCount() { return likeCount; }

    public String getQuoteId() { return quoteId; }
}
