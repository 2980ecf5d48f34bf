/*
 * A category's id and display name, both held as Strings and exposed through plain getters and
 * setters.
 */
package daldatix.khataforbusiness.response;

public class CategoryResponse {

    public String categoryId;
    public String categoryName;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
