package com.flask.colorpicker.builder;

import android.content.DialogInterface;

/**
 * Stand-in for the colour-wheel picker library's positive-button listener, which no registry here
 * serves.
 */
public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
