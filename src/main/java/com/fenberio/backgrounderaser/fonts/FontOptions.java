/*
 * Defines font list categories; FontAdapter only acts on TEXTS.
 */
package com.fenberio.backgrounderaser.fonts;

public class FontOptions {
    public enum Category {
        TEXTS
    }
}
