/*
 * Holds an array of media points, stored and returned by reference through its accessors.
 */
package com.zendanor.client.android.bookstore.reader.parser;

public class MediaMap
{
    MediaPoint mediaPoint[];

    public MediaPoint[] getMediaPoint ()
    {
        return mediaPoint;
    }

    public void setMediaPoint (MediaPoint[] mediaPoint)
    {
        this.mediaPoint = mediaPoint;
    }
}
