/*
 * Declares an empty public class with no fields or methods.
 */
package com.zendanor.client.android.bookstore.activity;

public class Test {
}
