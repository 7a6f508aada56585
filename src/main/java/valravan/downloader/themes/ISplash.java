/*
 * Checks a stored serial at startup, shows a splash or a registration window for a set time, and
 * lets the user enter a serial in an option dialog. The constructor starts a thread that decodes
 * the user's serial and validates it. While holding this object's lock, that thread shows one
 * window and sleeps. hide starts a second thread that joins the first, then on the Swing event
 * thread adds the register and activate items and enables the button when no valid serial was
 * found, and disposes the splash window. propertyChange checks a typed serial with the same scheme
 * and stores it encoded, so hide must run first because propertyChange removes the items hide
 * stored.
 */
package valravan.downloader.themes;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import valravan.hyperpool.IUser;
import valravan.hyperpool.Start;
import valravan.hyperpool.Utils;

public class ISplash implements ActionListener, PropertyChangeListener
{
    /**
     * window is the splash shown for registered users and for unregistered ones inside the 30-day
     * period; windowInput is shown once that period has passed and is disposed after a valid entry
     * or by any action other than "activate".
     */
    private Window window, windowInput;
    private JDialog dialog;
    private JOptionPane optionPane;

    private IUser user;
    private JTextField text;
    private AbstractButton button;
    /**
     * Written by the splash thread and read on the Swing event thread; the join in hide orders the
     * write before the read.
     */
    private boolean unregistered;
    /**
     * The splash thread that hide joins, so the chosen delay always runs out before the window is
     * disposed.
     */
    private Thread thread;

    private JMenu menu;
    private JMenuItem itemRegister, itemActivate;

    private final static char DELIMITER = '-';
    private final static int XOR_KEY = 0x75;

    public ISplash(final Window window, final Window windowInput, final JDialog dialog, final IUser user, final JTextField text, final AbstractButton button, final JLabel label, final String textReg)
    {
        this.window = window;
        this.windowInput = windowInput;

        this.dialog = dialog;
        // The dialog's content pane must be a JOptionPane, or this cast throws ClassCastException.
        optionPane = (JOptionPane)dialog.getContentPane();
        optionPane.addPropertyChangeListener(this);

        this.user = user;
        this.text = text;
        this.button = button;

        // The splash thread holds the ISplash lock while it sleeps; the hide thread waits for it to
        // end, so the window is disposed only after the whole delay.
        thread = new Thread()
        {
            public void run()
            {
                synchronized (ISplash.this)
                {
                    try
                    {
                        // validate returns -1 when the serial is missing, has no delimiter or
                        // fails the hash check, and otherwise the hexadecimal number after the
                        // last delimiter.
                        long value = validate(decode(user.getSerial()));
                        if (value == -1)
                        {
                            unregistered = true;

                            // 30 days in milliseconds is 2,592,000,000; more than that since the
                            // value from user.getF() shows windowInput for 7 seconds, otherwise
                            // the splash shows for 5 seconds.
                            if (System.currentTimeMillis() - user.getF() > 30L * 24L * 60L * 60L * 1000L)
                            {
                                Utils.set(windowInput);
                                try
                                {
                                    Thread.sleep(7000L);
                                }
                                catch (InterruptedException e){}
                            }
                            else
                            {
                                Utils.set(window);
                                try
                                {
                                    Thread.sleep(5000L);
                                }
                                catch (InterruptedException e){}
                            }
                        }
                        else
                        {
                            // Pads to at least five digits and keeps the last five: 42 gives
                            // "000042" and then "00042", while 123456 gives "23456".
                            String s = "0000" + value;
                            label.setText(textReg + ' ' + s.substring(s.length() - 5));

                            Utils.set(window);
                            try
                            {
                                Thread.sleep(3000L);
                            }
                            catch (InterruptedException e){}
                        }
                    }
                    catch (NoSuchAlgorithmException e)
                    {
                        Start.logger.log(Level.SEVERE, e.getMessage(), e);
                    }
                }
            }
        };
        thread.start();
    }

    public void hide(JMenu menu, JMenuItem itemRegister, JMenuItem itemActivate)
    {
        this.menu = menu;
        this.itemRegister = itemRegister;
        this.itemActivate = itemActivate;

        new Thread()
        {
            public void run()
            {
                try
                {
                    thread.join();
                }
                catch (InterruptedException e){}
                synchronized (ISplash.this)
                {
                    // The menu and button changes go through invokeLater so Swing components are
                    // touched only on the event thread.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            if (unregistered)
                            {
                                menu.add(itemRegister);
                                menu.add(itemActivate);
                                button.setEnabled(true);
                            }
                            window.dispose();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Each byte of the platform-default encoding is XORed with XOR_KEY and written as exactly two
     * hex digits, so the result is twice as long as the byte array before upper-casing; decode
     * reverses it.
     */
    private static String encode(String value)
    {
        String s = "";

        for (byte b: value.getBytes())
        {
            String ss = Integer.toHexString(b ^ XOR_KEY);
            if (ss.length() == 1)
                ss = '0' + ss;
            s += ss;
        }

        return s.toUpperCase();
    }

    private static String decode(String value)
    {
        if (value == null)
            return null;

        // Integer division drops an odd trailing character, so a 7-character input yields 3 bytes.
        byte[] res = new byte[value.length() / 2];
        for (int i = 0; i < res.length; ++i)
            res[i] = (byte)(Integer.valueOf(value.substring(i * 2, i * 2 + 2), 16).intValue() ^ XOR_KEY);

        return new String(res);
    }

    private static long validate(String s) throws NoSuchAlgorithmException
    {
        if (s == null)
            return -1;

        // lastIndexOf leaves any earlier delimiters in the prefix, which the hash form needs
        // because calculate's output contains two of them.
        int n = s.lastIndexOf(DELIMITER);
        if (n == -1)
            return -1;

        // The suffix is lower-cased before hashing so either case gives the same hash input, and
        // the prefix comparison ignores case; a matching prefix with suffix "1f" returns 31.
        String suffix = s.substring(n + 1).toLowerCase();
        if (s.substring(0, n).equalsIgnoreCase(calculate(suffix)))
            return Long.parseLong(suffix, 16);
        else
            return -1;
    }

    private static String calculate(String s) throws NoSuchAlgorithmException
    {
        // The three lowercase hex digests are 32, 32 and 40 characters, 104 in all, so every index
        // picked below is in range; the picked characters form groups of four, five and four
        // joined by DELIMITER.
        String res = calculateSecurityHash(s, "MD2") + calculateSecurityHash(s, "MD5") + calculateSecurityHash(s, "SHA1");
        return "" + res.charAt(88) + res.charAt(35) + res.charAt(79) + res.charAt(81) + DELIMITER + res.charAt(5) + res.charAt(17) + res.charAt(9) + res.charAt(12) + res.charAt(19) + DELIMITER + res.charAt(81) + res.charAt(54) + res.charAt(57) + res.charAt(8);
    }
    private static String calculateSecurityHash(String s, String algorithm) throws NoSuchAlgorithmException
    {
        String res = "";

        byte[] hash = s.getBytes();
        MessageDigest md = MessageDigest.getInstance(algorithm);
        md.update(hash);
        hash = md.digest();

        for (int i = 0; i < hash.length; ++i)
        {
            // Masking with 0xff turns the signed byte into 0..255, and values below 16 get a
            // leading zero so every byte adds two characters.
            int j = hash[i] & 0xff;
            if (Integer.toHexString(j).length() == 1)
                res += "0";
            res += Integer.toHexString(j);
        }

        return res;
    }

    public void propertyChange(PropertyChangeEvent e)
    {
        Component wnd = ((JComponent)e.getSource()).getTopLevelAncestor();

        String prop = e.getPropertyName();
        // Setting the value back to UNINITIALIZED_VALUE fires another "value" change into this
        // method, which the check below returns from; the reset also lets the same button fire
        // again later.
        if (wnd.isVisible() && (prop.equals("value") || prop.equals("inputValue")))
        {
            Object obj = optionPane.getValue();
            if (obj == JOptionPane.UNINITIALIZED_VALUE)
                return;
            optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);

            // Option 0 is the first button; any other choice just hides the dialog, and an invalid
            // serial leaves it open.
            if (((Integer)obj).intValue() != 0)
            {
                wnd.setVisible(false);
                return;
            }

            String text = this.text.getText();

            try
            {
                if (validate(text) != -1)
                {
                    // The serial is stored in encoded form, the form the splash thread decodes on
                    // the next start.
                    user.setSerial(encode(text));

                    menu.remove(itemRegister);
                    menu.remove(itemActivate);

                    windowInput.dispose();

                    wnd.setVisible(false);
                }
            }
            catch (NoSuchAlgorithmException ex)
            {
                Start.logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        // "activate" opens the serial dialog centred on its owner; any other command only closes
        // the registration window.
        if (e.getActionCommand().equals("activate"))
        {
            dialog.setLocationRelativeTo(dialog.getOwner());
            dialog.setVisible(true);
        }
        else
            windowInput.dispose();
    }
}
