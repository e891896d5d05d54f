/*
 * Holds one audio entry as nine String fields and carries it between the database helper, the
 * adapters and Intent extras. DatabaseHelper builds items with the no-argument constructor and
 * fills them through the setters. The six-argument constructor leaves liked, content and
 * readStatus null, while the nine-argument constructor sets every field.
 */
package app.model;

public class AudioItem {

    /**
     * Every value is a String, liked and readStatus included, and nothing here parses or checks
     * them.
     */
    private String id, thumbnail, title, author, linkAudio, type, liked, content, readStatus;

    public AudioItem() {
    }

    /**
     * Parameter order puts linkAudio before type, the same order as the columns in the database
     * tables.
     */
    public AudioItem(String id, String thumbnail, String title, String author, String linkAudio, String type) {
        this.id = id;
        this.thumbnail = thumbnail;
        this.title = title;
        this.author = author;
        this.type = type;
        this.linkAudio = linkAudio;
    }

    /**
     * liked, content and readStatus follow the six shared parameters, in the same order as the
     * last three table columns.
     */
    public AudioItem(String id, String thumbnail, String title, String author, String linkAudio, String type,
                     String liked, String content, String readStatus) {
        this.id = id;
        this.thumbnail = thumbnail;
        this.title = title;
        this.author = author;
        this.liked = liked;
        this.type = type;
        this.linkAudio = linkAudio;
        this.content = content;
        this.readStatus = readStatus;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getAuthor() {
        return this.author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLiked() {
        return this.liked;
    }

    public void setLiked(String liked) {
        this.liked = liked;
    }

    public String getLinkAudio() {
        return this.linkAudio;
    }

    public void setLinkAudio(String linkAudio) {
        this.linkAudio = linkAudio;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReadStatus() {
        return this.readStatus;
    }

    public void setReadStatus(String readstatus) {
        this.readStatus = readstatus;
    }
}
