package unnamed;

import android.content.DialogInterface;

/**
 * Stand-in for the colour-wheel picker library's positive-button listener, which no registry here
 * serves.
 */
public interface ColorConfirmListener {
    void onConfirm(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
