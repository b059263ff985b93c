package unnamed;

/**
 * Stand-in for the colour-wheel picker library's selection listener, which no registry here
 * serves: told the colour at each pick.
 */
public interface ColorSelectionListener {
    void onColorSelected(int selectedColor);
}
