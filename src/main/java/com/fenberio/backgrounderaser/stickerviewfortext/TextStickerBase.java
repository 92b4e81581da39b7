package com.fenberio.backgrounderaser.stickerviewfortext;

import com.fenberio.backgrounderaser.stickerviewforstickers.StickerBase;

/**
 * A sticker of the text layer, StickerViewText. It moves, scales and flips like any sticker.
 */
public abstract class TextStickerBase extends StickerBase {
}
