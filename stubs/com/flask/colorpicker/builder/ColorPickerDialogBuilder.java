package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

/**
 * Stand-in for the colour-wheel picker library's dialog builder, which no registry here serves:
 * an AlertDialog around a ColorPickerView whose positive button hands on the colour picked.
 */
public class ColorPickerDialogBuilder {
    public final Context context;
    public String title;
    public int initialColor;
    public ColorPickerView.WHEEL_TYPE wheelType = ColorPickerView.WHEEL_TYPE.FLOWER;
    public int density = 10;
    public OnColorSelectedListener selectionListener;
    public String positiveText, negativeText;
    public ColorPickerClickListener confirmListener;
    public DialogInterface.OnClickListener negativeListener;

    public ColorPickerDialogBuilder(Context context) {
        this.context = context;
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        this.wheelType = wheelType;
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.selectionListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(String text, ColorPickerClickListener listener) {
        this.positiveText = text;
        this.confirmListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public AlertDialog build() {
        final ColorPickerView wheel = new ColorPickerView(context, initialColor);
        wheel.wheelType = wheelType;
        wheel.density = density;
        wheel.listener = selectionListener;
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(wheel)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (confirmListener != null) {
                            // allColors holds only the picked colour here, whereas the library
                            // passes the colours of all its slots.
                            confirmListener.onClick(dialog, wheel.selectedColor, new Integer[] {wheel.selectedColor});
                        }
                    }
                })
                .setNegativeButton(negativeText, negativeListener)
                .create();
    }
}
