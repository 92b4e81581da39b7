package com.fenberio.backgrounderaser.stickerviewforstickers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.fenberio.backgrounderaser.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A transparent layer of stickers. One finger on a sticker makes it the current one and drags
 * it, a second finger scales it. The current sticker has a border and three corner icons:
 * delete (top left), flip (top right) and zoom (bottom right, drag to scale). A touch that hits
 * no sticker and no icon hides them and is left to the views below; so does refreshView, which
 * the editor calls on the other layer after each sticker event and on both before it saves.
 */
public class StickerViewSticker extends View {

    /** Scale a sticker gets when it is added; the editor sets both before it adds one. */
    public static float defaultScaleX = 1f, defaultScaleY = 1f;

    // Corner icons, also the gesture modes that start on them
    private static final int DELETE = 0, FLIP = 1, ZOOM = 2;
    private static final int[] ICON_COLORS = {0xFFD32F2F, 0xFF1976D2, 0xFF5D4037};
    // Gesture modes besides the icons
    private static final int NONE = -1, DRAG = 3, PINCH = 4;

    private final List<StickerBase> stickers = new ArrayList<>();
    private StickerBase currentSticker;
    // Whether the current sticker shows its border and icons
    private boolean handlesShown;
    private OnStickerOperationListener listener;
    private boolean locked;
    private boolean constrained;

    private final String[] iconWords;
    private final float iconRadius;
    private final int touchSlop;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    // The gesture in progress: what it started on, and the sticker's place when it started
    private int mode = NONE;
    private boolean moved;
    private float downX, downY, downCenterX, downCenterY, downDistance;
    private final Matrix downMatrix = new Matrix();
    private StickerBase lastClicked;
    private long lastClickTime;

    public StickerViewSticker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        iconWords = new String[]{context.getString(R.string.sticker_icon_delete),
                context.getString(R.string.sticker_icon_flip), context.getString(R.string.sticker_icon_zoom)};
        iconRadius = 15 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(0xFFFF4081);
        wordPaint.setColor(0xFFFFFFFF);
        wordPaint.setTextSize(10 * density);
        wordPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** A locked layer ignores touches, which then reach the views below. */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** Redraws the layer with the border and icons hidden until a sticker is touched again. */
    public void refreshView() {
        handlesShown = false;
        invalidate();
    }

    /** When set, a dragged sticker is kept inside the layer. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    /**
     * Places the sticker in the middle of the layer at defaultScaleX by defaultScaleY and makes it
     * the current one.
     */
    public void addSticker(StickerBase sticker) {
        Matrix matrix = sticker.getMatrix();
        matrix.setTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
        matrix.postScale(defaultScaleX, defaultScaleY, getWidth() / 2f, getHeight() / 2f);
        sticker.attach(this);
        stickers.add(sticker);
        currentSticker = sticker;
        handlesShown = true;
        invalidate();
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
    }

    /** The sticker added or touched last; null once it is deleted. */
    public StickerBase getCurrentSticker() {
        return currentSticker;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (StickerBase sticker : stickers) {
            canvas.save();
            canvas.concat(sticker.getMatrix());
            sticker.draw(canvas);
            canvas.restore();
        }
        if (handlesShown) {
            currentSticker.getMappedBounds(bounds);
            canvas.drawRect(bounds, borderPaint);
            float wordOffset = -(wordPaint.ascent() + wordPaint.descent()) / 2;
            for (int icon = DELETE; icon <= ZOOM; icon++) {
                iconPaint.setColor(ICON_COLORS[icon]);
                canvas.drawCircle(iconX(icon), iconY(icon), iconRadius, iconPaint);
                canvas.drawText(iconWords[icon], iconX(icon), iconY(icon) + wordOffset, wordPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(event.getX(), event.getY());
            case MotionEvent.ACTION_POINTER_DOWN:
                if (mode == DRAG) {
                    mode = PINCH;
                    downMatrix.set(currentSticker.getMatrix());
                    downDistance = spacing(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                onMove(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == PINCH) {
                    // The finger left on the sticker does nothing more in this gesture
                    mode = NONE;
                    if (listener != null) {
                        listener.onStickerZoomFinished(currentSticker);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                onUp(event.getEventTime());
                break;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        return true;
    }

    private boolean onDown(float x, float y) {
        mode = iconAt(x, y);
        if (mode == NONE) {
            StickerBase touched = stickerAt(x, y);
            if (touched == null) {
                if (handlesShown) {
                    handlesShown = false;
                    invalidate();
                }
                return false;
            }
            currentSticker = touched;
            handlesShown = true;
            mode = DRAG;
        }
        downX = x;
        downY = y;
        moved = false;
        downMatrix.set(currentSticker.getMatrix());
        currentSticker.getMappedBounds(bounds);
        downCenterX = bounds.centerX();
        downCenterY = bounds.centerY();
        invalidate();
        if (mode == DRAG && listener != null) {
            listener.onStickerTouchedDown(currentSticker);
        }
        return true;
    }

    private void onMove(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        if (mode == NONE) {
            return;
        }
        if (!moved) {
            if (mode != PINCH && Math.hypot(x - downX, y - downY) < touchSlop) {
                return;
            }
            moved = true;
        }
        Matrix matrix = currentSticker.getMatrix();
        matrix.set(downMatrix);
        if (mode == DRAG) {
            matrix.postTranslate(x - downX, y - downY);
            if (constrained) {
                keepInside(currentSticker);
            }
        } else if (mode == ZOOM || mode == PINCH) {
            float scale = mode == ZOOM
                    ? (float) (Math.hypot(x - downCenterX, y - downCenterY) / Math.hypot(downX - downCenterX, downY - downCenterY))
                    : spacing(event) / downDistance;
            matrix.postScale(scale, scale, downCenterX, downCenterY);
        }
        invalidate();
    }

    private void onUp(long time) {
        StickerBase sticker = currentSticker;
        int finished = mode;
        mode = NONE;
        if (finished == NONE) {
            return;
        }
        if (finished == ZOOM) {
            if (listener != null) {
                listener.onStickerZoomFinished(sticker);
            }
        } else if (moved) {
            // Delete and flip act on a tap; a drag that starts on them does nothing
            if (finished == DRAG && listener != null) {
                listener.onStickerDragFinished(sticker);
            }
        } else if (finished == DELETE) {
            stickers.remove(sticker);
            currentSticker = null;
            handlesShown = false;
            invalidate();
            if (listener != null) {
                listener.onStickerDeleted(sticker);
            }
        } else if (finished == FLIP) {
            sticker.flip();
            invalidate();
            if (listener != null) {
                listener.onStickerFlipped(sticker);
            }
        } else {
            boolean doubleTap = sticker == lastClicked
                    && time - lastClickTime <= ViewConfiguration.getDoubleTapTimeout();
            lastClicked = doubleTap ? null : sticker;
            lastClickTime = time;
            if (listener != null) {
                listener.onStickerClicked(sticker);
                if (doubleTap) {
                    listener.onStickerDoubleTapped(sticker);
                }
            }
        }
    }

    /** The shown corner icon under x,y, or NONE. */
    private int iconAt(float x, float y) {
        if (handlesShown) {
            currentSticker.getMappedBounds(bounds);
            for (int icon = DELETE; icon <= ZOOM; icon++) {
                if (Math.hypot(x - iconX(icon), y - iconY(icon)) <= iconRadius) {
                    return icon;
                }
            }
        }
        return NONE;
    }

    /** The topmost sticker under x,y, or null. */
    private StickerBase stickerAt(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            stickers.get(i).getMappedBounds(bounds);
            if (bounds.contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    // Icon centres lie on the corners of bounds, which holds the current sticker's box
    private float iconX(int icon) {
        return icon == DELETE ? bounds.left : bounds.right;
    }

    private float iconY(int icon) {
        return icon == ZOOM ? bounds.bottom : bounds.top;
    }

    /** Shifts the sticker back over any edge of the layer it has crossed. */
    private void keepInside(StickerBase sticker) {
        sticker.getMappedBounds(bounds);
        float dx = 0, dy = 0;
        if (bounds.left < 0) {
            dx = -bounds.left;
        } else if (bounds.right > getWidth()) {
            dx = getWidth() - bounds.right;
        }
        if (bounds.top < 0) {
            dy = -bounds.top;
        } else if (bounds.bottom > getHeight()) {
            dy = getHeight() - bounds.bottom;
        }
        sticker.getMatrix().postTranslate(dx, dy);
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /** Each callback gets the sticker it concerns. */
    public interface OnStickerOperationListener {
        void onStickerAdded(StickerBase sticker);

        /** Touched and released without moving. */
        void onStickerClicked(StickerBase sticker);

        void onStickerDeleted(StickerBase sticker);

        void onStickerDragFinished(StickerBase sticker);

        void onStickerTouchedDown(StickerBase sticker);

        void onStickerZoomFinished(StickerBase sticker);

        void onStickerFlipped(StickerBase sticker);

        /** A second click on the same sticker within the double-tap time. */
        void onStickerDoubleTapped(StickerBase sticker);
    }
}
