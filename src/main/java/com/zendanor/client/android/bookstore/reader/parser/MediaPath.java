/*
 * Holds one thumbnail source string, set and read through a getter and setter.
 */
package com.zendanor.client.android.bookstore.reader.parser;

public class MediaPath {

    String thumbSrc;


    public String getThumbSrc() {
        return thumbSrc;
    }

    public void setThumbSrc(String thumbSrc) {
        this.thumbSrc = thumbSrc;
    }
}
