/*
 * Holds the data of one playable media item: identity and ordering, playback options kept as
 * strings, a thumbnail path, descriptive text, a download status, and attached video tags and a
 * subtitle tag. It only stores values through getters and setters, and nothing is parsed, checked
 * or copied here.
 */
package com.zendanor.client.android.bookstore.reader.parser;

public class MediaPoint
{
    /**
     * Fields have package access, so classes in this package can read or write them without going
     * through the accessors.
     */
    String label;

    String id;
    /**
     * Boxed, so order and downloadStatus can be null when unset, and unboxing a null into an int
     * throws NullPointerException.
     */
    Integer order;
    /**
     * These options are raw strings; this class gives them no meaning and does not turn them into
     * booleans or numbers.
     */
    String interaction;
    String ipanel_State;
    String replay;
    String autoPlay;
    String sequence;
    String nextvideoPlay;

    MediaPath mediaPath;
    String desc;
    Integer downloadStatus;
    Videotag[] videotag;
    SRTTag srtTag;

    public String getLabel() {
        return label;
    }

    public Integer getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(Integer downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setLabel(String label) {
        this.label = label;
    }



    public MediaPath getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(MediaPath mediaPath) {
        this.mediaPath = mediaPath;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Videotag[] getVideotag ()
    {
        return videotag;
    }

    public void setVideotag (Videotag[] videotag)
    {
        this.videotag = videotag;
    }
    public String getAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(String autoPlay) {
        this.autoPlay = autoPlay;
    }
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getNextvideoPlay() {
        return nextvideoPlay;
    }

    public void setNextvideoPlay(String nextvideoPlay) {
        this.nextvideoPlay = nextvideoPlay;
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
 /**
  * Despite its name, this returns the SRTTag object itself, not a path string.
  */
 public SRTTag getsrtTagPath() {
        return srtTag;
    }

    public void setsrtTagPath(SRTTag srtTag) {
        this.srtTag = srtTag;
    }


}
