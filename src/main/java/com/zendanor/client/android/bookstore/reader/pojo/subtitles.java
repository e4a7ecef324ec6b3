/*
 * Empty class with no fields or methods, so it holds no data.
 */
package com.zendanor.client.android.bookstore.reader.pojo;

public class subtitles {
}
