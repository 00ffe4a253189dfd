package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridLayout;

/**
 * Stand-in for the ColorPicker library (com.flask.colorpicker), which the Maven registry does not
 * serve: a grid of colour swatches, `density` hues plus black and white. Each swatch is a child
 * View whose background is a ColorDrawable of its colour; tapping one selects it (shown enlarged).
 */
public class ColorPickerView extends GridLayout {

    /** 色轮样式；这里的色块网格对每种样式都一样 */
    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    private int selectedColor;

    public ColorPickerView(Context context, int density, int initialColor) {
        super(context);
        selectedColor = initialColor;
        setColumnCount(7);
        int pad = dp(8);
        setPadding(pad, pad, pad, pad);
        // Only these density hues plus black and white can be chosen, unlike the library's
        // continuous colour wheel.
        for (int i = 0; i < density; i++) {
            addSwatch(Color.HSVToColor(new float[]{360f * i / density, 1f, 1f}));
        }
        addSwatch(Color.BLACK);
        addSwatch(Color.WHITE);
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    private void addSwatch(final int color) {
        View swatch = new View(getContext());
        swatch.setBackground(new ColorDrawable(color));
        LayoutParams params = new LayoutParams();
        params.width = params.height = dp(32);
        params.setMargins(dp(4), dp(4), dp(4), dp(4));
        addView(swatch, params);
        swatch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedColor = color;
                mark();
            }
        });
        mark();
    }

    /** 标出选中的色块 */
    private void mark() {
        for (int i = 0; i < getChildCount(); i++) {
            View swatch = getChildAt(i);
            boolean selected = ((ColorDrawable) swatch.getBackground()).getColor() == selectedColor;
            swatch.setSelected(selected);
            swatch.setScaleX(selected ? 1.2f : 0.85f);
            swatch.setScaleY(selected ? 1.2f : 0.85f);
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
