/*
 * Button whose icon and disabled icon are looked up in UIManager by key on every updateUI, so they
 * follow look-and-feel changes.
 */
package valravan.hyperpool;

import javax.swing.JButton;
import javax.swing.UIManager;

public class IButton extends JButton
{
    private Object keyIcon, keyDisabledIcon;
    public IButton(Object keyIcon)
    {
        this(keyIcon, null);
    }

    public IButton(Object keyIcon, Object keyDisabledIcon)
    {
        this.keyIcon = keyIcon;
        this.keyDisabledIcon = keyDisabledIcon;

        // The JButton constructor already ran updateUI while both keys were still null, so it runs
        // again once they are set.
        updateUI();
    }

    public void updateUI()
    {
        if (keyIcon != null)
            setIcon(UIManager.getIcon(keyIcon));
        if (keyDisabledIcon != null)
            setDisabledIcon(UIManager.getIcon(keyDisabledIcon));
        super.updateUI();
    }
}
