/*
 * Simple playlist entry whose fields are all private Strings, each read and written through one
 * getter and one setter. Nothing is parsed, so values that look numeric or boolean, such as
 * progressCount, autoPlay and status, stay text, and any conversion is left to the code that reads
 * them.
 */
package com.zendanor.client.android.bookstore.reader.parser;

public class PlayListModel {
    private String videoId;
    private String srt;
    private String title;
    private String href;
    private String autoPlay;
    private String thumb_image;
    /**
     * Unset fields stay null, so readers of progressCount or status must expect null as well as
     * text.
     */
    private String progressCount;

    /**
     * status, status_msg and status_icon are separate fields, and setting one does not update the
     * others.
     */
    private String status;
    private String status_msg;
    private String status_icon;
    private String desc;

    public String getAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(String autoPlay) {
        this.autoPlay = autoPlay;
    }

    public String getSrt() {
        return srt;
    }

    public void setSrt(String srt) {
        this.srt = srt;
    }

    public String getProgressCount() {
        return progressCount;
    }

    public void setProgressCount(String progressCount) {
        this.progressCount = progressCount;
    }

    public String getStatus_msg() {
        return status_msg;
    }

    public void setStatus_msg(String status_msg) {
        this.status_msg = status_msg;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getThumb_image() {
        return thumb_image;
    }

    public String getHref() {
        return href;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public void setThumb_image(String thumb_image) {
        this.thumb_image = thumb_image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus_icon() {
        return status_icon;
    }

    public void setStatus_icon(String status_icon) {
        this.status_icon = status_icon;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
