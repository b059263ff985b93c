package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the colour-wheel picker library's wheel view, which no registry here serves. It
 * draws `density` rings of dots, the hue going round each ring and the saturation growing from
 * white at the centre to full at the rim, and picks the colour of the dot under a touch.
 */
public class ColorPickerView extends View {
    /**
     * Only FLOWER exists here, whereas the library's WHEEL_TYPE also offers CIRCLE.
     */
    public enum WHEEL_TYPE {
        FLOWER
    }

    /**
     * Nothing here reads wheelType when drawing, whereas in the library it chooses the wheel
     * renderer.
     */
    public WHEEL_TYPE wheelType = WHEEL_TYPE.FLOWER;
    public int density = 10;
    public int selectedColor;
    public OnColorSelectedListener listener;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context, int initialColor) {
        super(context);
        this.selectedColor = initialColor;
    }

    public final float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    /** How many dots ring number ring (0 is the centre) holds: more the farther out it lies. */
    public final int dotsInRing(int ring) {
        return Math.max(1, ring * 6);
    }

    public final int colorOf(int ring, int dot) {
        float hue = 360f * dot / dotsInRing(ring);
        float saturation = density > 1 ? ring / (float) (density - 1) : 1f;
        return Color.HSVToColor(new float[] {hue, saturation, 1f});
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            size = MeasureSpec.getSize(widthMeasureSpec);
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = radius() / density;
        for (int ring = 0; ring < density; ring++) {
            for (int dot = 0; dot < dotsInRing(ring); dot++) {
                double angle = 2 * Math.PI * dot / dotsInRing(ring);
                paint.setColor(colorOf(ring, dot));
                canvas.drawCircle(getWidth() / 2f + (float) (Math.cos(angle) * ring * step),
                        getHeight() / 2f - (float) (Math.sin(angle) * ring * step), step * 0.45f, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float step = radius() / density;
        if (step <= 0) {
            return false;
        }
        float dx = event.getX() - getWidth() / 2f;
        float dy = getHeight() / 2f - event.getY();
        int ring = Math.min(density - 1, Math.round((float) Math.hypot(dx, dy) / step));
        double angle = (Math.atan2(dy, dx) + 2 * Math.PI) % (2 * Math.PI);
        int dot = (int) Math.round(angle / (2 * Math.PI) * dotsInRing(ring)) % dotsInRing(ring);
        selectedColor = colorOf(ring, dot);
        if (listener != null) {
            listener.onColorSelected(selectedColor);
        }
        return true;
    }
}
