package mbs.falihgas.models;

/**
 * A title and its value, one row of attributeAdapter.
 */
public class attributeList {
    private String title;
    private String value;

    public attributeList(String title, String value) {
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
