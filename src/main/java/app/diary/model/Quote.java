/*
 * Holds one quote's server fields as strings, including the counts, plus liked, favourite and
 * status flags. The short constructor leaves the text-styling fields at their empty defaults. The
 * long constructor delegates to it and then sets background colour, font and font colour. Counts
 * and flags have setters, so a screen can update a quote in place after a like, a view or a
 * favourite change, and the same object stays shared with every list that holds it.
 */
package app.diary.model;

import java.io.Serializable;

/**
 * One image or text quote as the server lists it. It travels between screens inside intents, so it
 * is Serializable.
 */
public class Quote implements Serializable {
    private String id, catId, catName, image, imageThumb, quote, totalLikes, totalViews, totalDownloads;
    private boolean liked, favourite, status;
    /**
     * These default to empty strings, so on quotes built by the short constructor the styling
     * getters return "" rather than null.
     */
    private String bgColor = "", font = "", fontColor = "";

    public Quote(String id, String catId, String catName, String image, String imageThumb, String quote,
                 String totalLikes, Boolean liked, Boolean favourite, String totalViews, String totalDownloads) {
        this.id = id;
        this.catId = catId;
        this.catName = catName;
        this.image = image;
        this.imageThumb = imageThumb;
        this.quote = quote;
        this.totalLikes = totalLikes;
        // The constructor takes Boolean but the fields are primitive, so a null liked or favourite
        // argument throws NullPointerException when it is unboxed.
        this.liked = liked;
        this.favourite = favourite;
        this.totalViews = totalViews;
        this.totalDownloads = totalDownloads;
    }

    public Quote(String id, String catId, String catName, String image, String imageThumb, String quote,
                 String totalLikes, Boolean liked, Boolean favourite, String totalViews, String totalDownloads,
                 String bgColor, String font, String fontColor) {
        // Delegating first means the styling values below overwrite the empty defaults.
        this(id, catId, catName, image, imageThumb, quote, totalLikes, liked, favourite, totalViews, totalDownloads);
        this.bgColor = bgColor;
        this.font = font;
        this.fontColor = fontColor;
    }

    public String getId() { return id; }

    public String getImage() { return image; }

    public String getImageThumb() { return imageThumb; }

    public String getQuote() { return quote; }

    public String getTotalLikes() { return totalLikes; }

    public void setTotalLikes(String totalLikes) { this.totalLikes = totalLikes; }

    public String getTotalViews() { return totalViews; }

    public void setTotalViews(String totalViews) { this.totalViews = totalViews; }

    public boolean isLiked() { return liked; }

    public void setLiked(boolean liked) { this.liked = liked; }

    public boolean isFavourite() { return favourite; }

    public void setFavourite(boolean favourite) { this.favourite = favourite; }

    public void setStatus(boolean status) { this.status = status; }

    public String getBgColor() { return bgColor; }

    public String getFont() { return font; }

    public String getFontColor() { return fontColor; }
}
