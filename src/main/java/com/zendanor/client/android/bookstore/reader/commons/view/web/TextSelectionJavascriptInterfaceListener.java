/*
 * Callbacks a text-selection bridge reports to: selection mode starting and ending, selection
 * changes with a CSS selector, the text, a sibling count and a controller name, the content width,
 * and script errors.
 */
package com.zendanor.client.android.bookstore.reader.commons.view.web;

public abstract interface TextSelectionJavascriptInterfaceListener {

    public abstract void tsjiStartSelectionMode();
    public abstract void tsjiEndSelectionMode();
    public abstract void tsjiSelectionChanged(String startContainerElementCSSSelector,
                              String selectedText,
                              String startContainerSiblingsCount,
                              String jsController);
    public abstract void tsjiSetContentWidth(float contentWidth);
    public abstract void tsjiJSError(String errorDescription);

}
