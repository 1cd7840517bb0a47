/*
 * Banner record of id, name, image and description, set once at construction and read through
 * getters. Being Serializable lets it travel inside intents and bundles.
 */
package app.diary.model;

import java.io.Serializable;

public class BannerItem implements Serializable {
    private String id, name, image, description;

    public BannerItem(String id, String name, String image, String description) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.description = description;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public String getImage() { return image; }

    public String getDescription() { return description; }
}
