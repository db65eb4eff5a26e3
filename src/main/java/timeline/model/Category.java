/*
 * A plain holder for a category's name and image URL, both fixed when it is constructed.
 */
package timeline.model;

public class Category {
    private String name;
    private String imageUrl;

    public Category(String name, String imageUrl) {
        this.name = name;
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
