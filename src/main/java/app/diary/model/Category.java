/*
 * Category record of id, name, image and thumbnail, set once. The image field has no getter;
 * TextUploadFragment reads the id and the name.
 */
package app.diary.model;

public class Category {
    private String id, name, image, thumb;

    public Category(String id, String name, String image, String thumb) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.thumb = thumb;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public String getThumb() { return thumb; }
}
