/*
 * Flat, mutable row model for a playlist. Each instance carries one item's display text,
 * identifiers, playback options and section context. It also holds per-file arrays such as links,
 * subtitle links, download paths, pause points and content lengths. Values go in and come out only
 * through the setters, getters and package-access fields, and nothing is derived or validated.
 * Arrays are held by reference, so a caller who changes a returned array changes the model too.
 */
package com.zendanor.client.android.bookstore.reader.parser;

public class NewPlayListModel {
    String thumbSrc;
    String label;
    String desc;
    String id;
    /**
     * Stored as text, unlike the Integer order in MediaPoint, so string comparison puts "10"
     * before "9".
     */
    String order;
    String title;
    String sectionTitle;
    /**
     * A primitive int, so it is 0 when never set, whereas the Integer status in MediaPoint is
     * null.
     */
    int downloadStatus;

    String interaction;
    String ipanel_State;
    String replay;
    String sequence;
    /**
     * The class does not check that href, srtPath_href, downloadPath, pauseAt and contentLength
     * are non-null or have matching lengths.
     */
    String[] href;
    String[] srtPath_href;
    String nextPlay;
    /**
     * The field shares its name with the accessors getsrtTagPath and setsrtTagPath, and it holds a
     * String, not an SRTTag.
     */
    String getsrtTagPath;
    String pauseAt[];
    String contentLength[];
    /**
     * All three flags start as false until a setter runs.
     */
    boolean subsection,showTitle, isFromAnother;

    public boolean isFromAnother() {
        return isFromAnother;
    }

    /**
     * The setter name drops the "is" prefix but writes the isFromAnother field.
     */
    public void setFromAnother(boolean fromAnother) {
        isFromAnother = fromAnother;
    }

    public String getNextPlay() {
        return nextPlay;
    }

    public void setNextPlay(String nextPlay) {
        this.nextPlay = nextPlay;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSubsection() {
        return subsection;
    }

    public void setSubsection(boolean subsection) {
        this.subsection = subsection;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    public String getId() {
        return id;

    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getThumbSrc() {
        return thumbSrc;
    }

    public String[] getHref() {
        return href;
    }

    public void setHref(String[] href) {
        this.href = href;
    }



    public String[] getSrtPath_href() {
        return srtPath_href;
    }

    public void setSrtPath_href(String[] srtPath_href) {
        this.srtPath_href = srtPath_href;
    }

    /**
     * Declared among the methods, but it is still a package-access instance field like the others.
     */
    String[] downloadPath;

    public String[] getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String[] downloadPath) {
        this.downloadPath = downloadPath;
    }






    public void setThumbSrc(String thumbSrc) {
        this.thumbSrc = thumbSrc;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }



    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getInteraction() {
        return interaction;
    }

    public void setInteraction(String interaction) {
        this.interaction = interaction;
    }

    public String getIpanel_State() {
        return ipanel_State;
    }

    public void setIpanel_State(String ipanel_State) {
        this.ipanel_State = ipanel_State;
    }

    public String getReplay() {
        return replay;
    }

    public void setReplay(String replay) {
        this.replay = replay;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public String[] getPauseAt() {
        return pauseAt;
    }

    public void setPauseAt(String[] pauseAt) {
        this.pauseAt = pauseAt;
    }

    public String[] getContentLength() {
        return contentLength;
    }

    public void setContentLength(String[] contentLength) {
        this.contentLength = contentLength;
    }

    public String getsrtTagPath() {
        return getsrtTagPath;
    }

    public void setsrtTagPath(String getsrtTagPath) {
        this.getsrtTagPath = getsrtTagPath;
    }
}
