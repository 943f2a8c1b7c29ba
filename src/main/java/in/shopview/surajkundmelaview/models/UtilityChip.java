/*
 * Model for a selectable chip: a label, a colour and an icon stored as ints, and a selected flag
 * that callers flip through setSelected.
 */
package in.shopview.surajkundmelaview.models;

public class UtilityChip {
    private String utility_name;
    /**
     * Colour and icon are raw ints with no checking; whatever value is set is returned unchanged.
     */
    private int utility_color;
    private int utility_icon;
    private boolean selected;

    public UtilityChip() {
    }

    /**
     * Sets all four fields at once, including the chip's initial selected state.
     */
    public UtilityChip(String utility_name, int utility_color, int utility_icon, boolean selected) {
        this.utility_name = utility_name;
        this.utility_color = utility_color;
        this.utility_icon = utility_icon;
        this.selected = selected;
    }

    public String getUtility_name() {
        return utility_name;
    }

    public void setUtility_name(String utility_name) {
        this.utility_name = utility_name;
    }

    public int getUtility_color() {
        return utility_color;
    }

    public void setUtility_color(int utility_color) {
        this.utility_color = utility_color;
    }

    public int getUtility_icon() {
        return utility_icon;
    }

    public void setUtility_icon(int utility_icon) {
        this.utility_icon = utility_icon;
    }

    /**
     * The flag starts false when the no-argument constructor is used.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
