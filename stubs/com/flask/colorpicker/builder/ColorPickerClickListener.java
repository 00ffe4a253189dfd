package com.flask.colorpicker.builder;

import android.content.DialogInterface;

/**
 * Stand-in for the ColorPicker library (com.flask.colorpicker), which the Maven registry does not
 * serve: the positive-button listener that receives the selected colour.
 */
public interface ColorPickerClickListener {

    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
