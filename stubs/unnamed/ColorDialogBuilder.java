package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the colour-wheel picker library's dialog builder, which no registry here serves:
 * an AlertDialog around a ColorWheelView whose positive button hands on the colour picked.
 */
public class ColorDialogBuilder {
    public final Context context;
    public String title;
    public int initialColor;
    public ColorWheelView.WheelType wheelType = ColorWheelView.WheelType.FLOWER;
    public int density = 10;
    public ColorSelectionListener selectionListener;
    public String positiveText, negativeText;
    public ColorConfirmListener confirmListener;
    public DialogInterface.OnClickListener negativeListener;

    public ColorDialogBuilder(Context context) {
        this.context = context;
    }

    public static ColorDialogBuilder with(Context context) {
        return new ColorDialogBuilder(context);
    }

    public ColorDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ColorDialogBuilder initialColor(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    public ColorDialogBuilder wheelType(ColorWheelView.WheelType wheelType) {
        this.wheelType = wheelType;
        return this;
    }

    public ColorDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorDialogBuilder setOnColorSelectedListener(ColorSelectionListener listener) {
        this.selectionListener = listener;
        return this;
    }

    public ColorDialogBuilder setPositiveButton(String text, ColorConfirmListener listener) {
        this.positiveText = text;
        this.confirmListener = listener;
        return this;
    }

    public ColorDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public AlertDialog build() {
        final ColorWheelView wheel = new ColorWheelView(context, initialColor);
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
                            confirmListener.onConfirm(dialog, wheel.selectedColor, new Integer[] {wheel.selectedColor});
                        }
                    }
                })
                .setNegativeButton(negativeText, negativeListener)
                .create();
    }
}
