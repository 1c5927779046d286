// Stand-in for PickerView's WheelView (com.contrarywind.view): draws the adapter's items in a vertical
// wheel of itemsVisibleCount rows, the selected one in the centre between two lines; dragging scrolls
// it, and on release it snaps to the nearest item and tells the OnItemSelectedListener.
// The app reaches the paint of the centre text by reflection, under the field name paintCenterText.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView extends View {
    private final Paint paintOuterText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintCenterText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintIndicator = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WheelAdapter<?> adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private int itemsVisibleCount = 5;
    private int gravity = Gravity.CENTER;
    private float lineSpacingMultiplier = 1.6f;
    private boolean alphaGradient;
    private int currentItem;
    /** Scroll offset in pixels from currentItem, positive towards later items. */
    private float offset;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paintOuterText.setColor(Color.parseColor("#a8a8a8"));
        paintCenterText.setColor(Color.parseColor("#2a2a2a"));
        paintIndicator.setColor(Color.parseColor("#d5d5d5"));
        setTextSize(18f);
    }

    public void setAdapter(WheelAdapter<?> adapter) {
        this.adapter = adapter;
        currentItem = Math.max(0, Math.min(currentItem, count() - 1));
        requestLayout();
        invalidate();
    }

    public WheelAdapter<?> getAdapter() {
        return adapter;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        this.offset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setItemsVisibleCount(int count) {
        this.itemsVisibleCount = Math.max(1, count);
        requestLayout();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    public void setLineSpacingMultiplier(float multiplier) {
        this.lineSpacingMultiplier = multiplier;
        requestLayout();
    }

    public void setAlphaGradient(boolean alphaGradient) {
        this.alphaGradient = alphaGradient;
        invalidate();
    }

    public void setTextColorCenter(int color) {
        paintCenterText.setColor(color);
        invalidate();
    }

    public void setTextColorOut(int color) {
        paintOuterText.setColor(color);
        invalidate();
    }

    /** In sp. */
    public void setTextSize(float size) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        paintOuterText.setTextSize(px);
        paintCenterText.setTextSize(px);
        requestLayout();
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float itemHeight() {
        return paintCenterText.getTextSize() * lineSpacingMultiplier;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (itemHeight() * itemsVisibleCount) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, paintIndicator);
        canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, paintIndicator);
        int n = count();
        int half = itemsVisibleCount / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= n) continue;
            // Rows sit flat at the even spacing of itemHeight(); PickerView's WheelView bends them
            // as on a turning drum.
            float y = centerY + i * h - offset;
            boolean center = Math.abs(y - centerY) < h / 2;
            Paint paint = center ? paintCenterText : paintOuterText;
            int alpha = 255;
            if (alphaGradient && !center) {
                alpha = (int) (255 * Math.max(0.2f, 1f - Math.abs(y - centerY) / (centerY + h)));
            }
            paint.setAlpha(alpha);
            String text = String.valueOf(adapter.getItem(index));
            float width = paint.measureText(text);
            float x;
            int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (horizontal == Gravity.LEFT || horizontal == Gravity.START) {
                x = getPaddingLeft();
            } else if (horizontal == Gravity.RIGHT || horizontal == Gravity.END) {
                x = getWidth() - getPaddingRight() - width;
            } else {
                x = (getWidth() - width) / 2f;
            }
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(text, x, y - (fm.ascent + fm.descent) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int n = count();
        if (n == 0) return false;
        float h = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += lastY - event.getY();
                lastY = event.getY();
                float min = -currentItem * h;
                float max = (n - 1 - currentItem) * h;
                offset = Math.max(min, Math.min(max, offset));
                invalidate();
                return true;
            // Release snaps straight to the nearest item and notifies at once; PickerView's
            // WheelView first flings with inertia and animates the snap.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int selected = Math.max(0, Math.min(n - 1, currentItem + Math.round(offset / h)));
                setCurrentItem(selected);
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(selected);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
