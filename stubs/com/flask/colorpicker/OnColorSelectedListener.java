package com.flask.colorpicker;

/**
 * Stand-in for the colour-wheel picker library's selection listener, which no registry here
 * serves: told the colour at each pick.
 */
public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
