/*
 * Narrows the sticker layer to text stickers by casting: getCurrentSticker casts the base's
 * current sticker, and a text listener is reached through a base listener built here that casts
 * each sticker before forwarding the same-named callback. The base class keeps all touch handling,
 * drawing and the timing of events; this class only changes the types callers see, so every
 * sticker added to it must be a TextStickerBase for the casts to hold.
 */
package com.fenberio.backgrounderaser.stickerviewfortext;

import android.content.Context;
import android.util.AttributeSet;

import com.fenberio.backgrounderaser.stickerviewforstickers.StickerBase;
import com.fenberio.backgrounderaser.stickerviewforstickers.StickerViewSticker;

/**
 * The text layer: the sticker layer holding text stickers only, so its current sticker and its
 * callbacks deal in TextStickerBase.
 */
public class StickerViewText extends StickerViewSticker {

    public StickerViewText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Casting null gives null, so once the current sticker is deleted this still returns null
     * instead of failing.
     */
    @Override
    public TextStickerBase getCurrentSticker() {
        return (TextStickerBase) super.getCurrentSticker();
    }

    /** Passes each sticker event on to listener as the text sticker it is. */
    public void setOnStickerOperationListener(final OnTextStickerOperationListener listener) {
        // The base holds one listener, so this wrapper replaces any set before, including one set
        // through the base overload; listener must not be null, as each forwarding method calls it
        // without a check.
        super.setOnStickerOperationListener(new OnStickerOperationListener() {
            @Override
            public void onStickerAdded(StickerBase sticker) {
                listener.onStickerAdded((TextStickerBase) sticker);
            }

            @Override
            public void onStickerClicked(StickerBase sticker) {
                listener.onStickerClicked((TextStickerBase) sticker);
            }

            @Override
            public void onStickerDeleted(StickerBase sticker) {
                listener.onStickerDeleted((TextStickerBase) sticker);
            }

            @Override
            public void onStickerDragFinished(StickerBase sticker) {
                listener.onStickerDragFinished((TextStickerBase) sticker);
            }

            @Override
            public void onStickerTouchedDown(StickerBase sticker) {
                listener.onStickerTouchedDown((TextStickerBase) sticker);
            }

            @Override
            public void onStickerZoomFinished(StickerBase sticker) {
                listener.onStickerZoomFinished((TextStickerBase) sticker);
            }

            @Override
            public void onStickerFlipped(StickerBase sticker) {
                listener.onStickerFlipped((TextStickerBase) sticker);
            }

            @Override
            public void onStickerDoubleTapped(StickerBase sticker) {
                listener.onStickerDoubleTapped((TextStickerBase) sticker);
            }
        });
    }

    /** The callbacks of OnStickerOperationListener, for text stickers. */
    public interface OnTextStickerOperationListener {
        void onStickerAdded(TextStickerBase sticker);

        void onStickerClicked(TextStickerBase sticker);

        void onStickerDeleted(TextStickerBase sticker);

        void onStickerDragFinished(TextStickerBase sticker);

        void onStickerTouchedDown(TextStickerBase sticker);

        void onStickerZoomFinished(TextStickerBase sticker);

        void onStickerFlipped(TextStickerBase sticker);

        void onStickerDoubleTapped(TextStickerBase sticker);
    }
}
