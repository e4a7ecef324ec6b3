package com.zendanor.client.android.epub3;

/**
 * The database controller a reader is given by {@link DBControllerFactory}.
 */
public interface Controller {
}
