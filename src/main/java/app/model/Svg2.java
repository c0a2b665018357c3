/*
 * Plain record for one drawable picture: its category, title, size, page count, file path, lock
 * state and number within the category. SvgListRepository lists the pictures of a category by
 * categoryId, in id order.
 */
package app.model;

public class Svg2 {

    private Long id;

    /**
     * Id of the owning Category; category queries match on it.
     */
    private long categoryId;

    private String title;

    private int width;

    private int height;

    private int pageCount;

    private String path;

    /** 1 for a free picture, 0 for a locked one. */
    private int free;

    /** The picture's number within its category, as the picture list gives it. */
    private int num;

    /**
     * Leaves free and num at 0, so a picture built this way counts as locked until setFree(1) is
     * called.
     */
    public Svg2(Long id, long categoryId, String title, int width, int height,
            int pageCount, String path) {
        this.id = id;
        this.categoryId = categoryId;
        this.title = title;
        this.width = width;
        this.height = height;
        this.pageCount = pageCount;
        this.path = path;
    }

    public Svg2() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getFree() {
        return free;
    }

    public void setFree(int free) {
        this.free = free;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
