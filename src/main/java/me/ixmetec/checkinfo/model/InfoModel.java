package me.ixmetec.checkinfo.model;

/**
 * One list row: a title and its content. A space row shows only its centred title.
 */
public class InfoModel {

    private final String title;
    private final String content;

    private boolean isSpace;

    public InfoModel(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public boolean isSpace() {
        return isSpace;
    }

    public void setSpace(boolean space) {
        isSpace = space;
    }

}
