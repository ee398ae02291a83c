/*
 * Holds one mutable visible flag, false until setVisible changes it.
 */
package etop.com.sample.utils;

public class VisibilityFlag {
    private boolean visible = false;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean getVisible() {
        return visible;
    }
}
