/*
 * Connects to a local or remote JMX MBean server and passes change notifications on to the editor
 * and writer, using dialogs to choose the target. actionPerformed shows the connect dialog unless
 * writer.check returns CANCEL. connect() reads the typed address, and connect(String) opens a JMX
 * RMI connection, or uses the platform server when the address is null, then hands it to the
 * inherited connect and to the editor. A non-null mbsc marks the connected state, and the
 * remaining getters and setters forward to the inherited melement cast to ComMBean.
 */
package valravan.hyperpool;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.logging.Level;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.xml.transform.TransformerException;

public class ICom extends IElement implements ComMBean, ActionListener, PropertyChangeListener
{
    private IReader reader;
    private ILiteEditor editor;
    private ILiteWriter writer;

    private JDialog dialogConnect;
    private JOptionPane optionPaneConnect;
    private JTextField text;

    private JDialog dialogMsg;
    private JOptionPane optionPaneMsg;

    /**
     * Set only after a connection was obtained and cleared by disconnect, so isConnect reads it as
     * the connected flag.
     */
    private MBeanServerConnection mbsc;
    private JMXConnector jmxc;

    public ICom(IReader reader, ILiteEditor editor, ILiteWriter writer, JDialog dialogConnect, JTextField text, JDialog dialogMsg)
    {
        super(ComMBean.class, null);

        this.reader = reader;
        this.editor = editor;
        this.writer = writer;

        this.dialogConnect = dialogConnect;
        optionPaneConnect = (JOptionPane)dialogConnect.getContentPane();
        optionPaneConnect.addPropertyChangeListener(this);
        this.text = text;

        this.dialogMsg = dialogMsg;
        optionPaneMsg = (JOptionPane)dialogMsg.getContentPane();
        optionPaneMsg.addPropertyChangeListener(this);
    }

    public void disconnect() throws Exception
    {
        // Cleared first so isConnect is false even if a later step throws; an exception from the
        // inherited disconnect is ignored so the connector and reader are still closed.
        mbsc = null;
        try
        {
            super.disconnect();
        }
        catch (Exception e)
        {
        }
        if (jmxc != null)
            jmxc.close();
        reader.disconnect();
    }

    public void propertyChange(PropertyChangeEvent e)
    {
        Component wnd = ((JComponent)e.getSource()).getTopLevelAncestor();

        String prop = e.getPropertyName();
        // Callers read the pane's value after setVisible(true) returns, so this listener only
        // hides the window once a button or input value is set.
        if (wnd.isVisible() && (prop.equals(JOptionPane.VALUE_PROPERTY) || prop.equals(JOptionPane.INPUT_VALUE_PROPERTY)))
            wnd.setVisible(false);
    }

    void connect(String uri) throws Exception
    {
        // An existing connection is closed before a new one replaces it.
        if (isConnect())
            disconnect();

        if (uri == null)
            mbsc = ManagementFactory.getPlatformMBeanServer();
        else
        {
            try
            {
                jmxc = JMXConnectorFactory.connect(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + uri + "/jmxrmi"));
            }
            catch (Exception e)
            {
                // On failure the message dialog is shown and its value reset so the next showing
                // starts unset; mbsc stays null, so the application remains disconnected.
                dialogMsg.setLocationRelativeTo(dialogMsg.getOwner());
                dialogMsg.setVisible(true);

                Object obj = optionPaneMsg.getValue();
                if (obj == JOptionPane.UNINITIALIZED_VALUE)
                    return;
                optionPaneMsg.setValue(JOptionPane.UNINITIALIZED_VALUE);

                return;
            }

            try
            {
                mbsc = jmxc.getMBeanServerConnection();
            }
            catch (IOException e)
            {
                // The connector is closed before rethrowing so a half-made connection does not
                // stay open, and mbsc stays null.
                jmxc.close();
                throw e;
            }
        }

        connect(mbsc);
        editor.connect(mbsc);
    }

    protected void currentNotification(String type, Object userData)
    {
        try
        {
            // Each type string selects an editor update; userData must have the matching type,
            // ComData or Integer, otherwise the cast error is logged like any other exception.
            if (type.equals("changed"))
                editor.changed((ComData)userData);
            else if (type.equals("remove"))
                editor.remove(((Integer)userData).intValue());
            else if (type.equals("set"))
                editor.set((ComData)userData, true);
            else if (type.equals("up"))
                editor.up((Integer)userData);
            else if (type.equals("down"))
                editor.down((Integer)userData);
            else
                if (userData == null)
                    writer.data = null;
                else
                {
                    // Any other type sets the current data without the flag that "set" passes and
                    // copies its b field into writer.data; a null userData clears writer.data
                    // instead.
                    editor.set((ComData)userData, false);
                    writer.data = ((ComData)userData).b;
                }
        }
        catch (Exception e)
        {
            Start.logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    protected void otherNotification(String type, Object userData)
    {
        try
        {
            // Unlike currentNotification there is no "set" case and writer.data is untouched;
            // every unmatched type goes to editor.set with false.
            if (type.equals("changed"))
                editor.changed((ComData)userData);
            else if (type.equals("remove"))
                editor.remove(((Integer)userData).intValue());
            else if (type.equals("up"))
                editor.up((Integer)userData);
            else if (type.equals("down"))
                editor.down((Integer)userData);
            else
                editor.set((ComData)userData, false);
        }
        catch (Exception e)
        {
            Start.logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    void connect() throws Exception
    {
        dialogConnect.setLocationRelativeTo(dialogConnect.getOwner());
        dialogConnect.setVisible(true);

        // An unset value means no choice was made, so nothing happens; the value is reset before
        // use so the next showing starts unset.
        Object obj = optionPaneConnect.getValue();
        if (obj == JOptionPane.UNINITIALIZED_VALUE)
            return;
        optionPaneConnect.setValue(JOptionPane.UNINITIALIZED_VALUE);

        // Only OK continues, and the text field's content is used as the host and port.
        if (((Integer)obj).intValue() != JOptionPane.OK_OPTION)
            return;

        connect(text.getText());
    }

    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // While connected, a CANCEL from writer.check stops the reconnect; exceptions from
            // checking or connecting are logged, not rethrown.
            if (isConnect() && writer.check() == ILiteWriter.Status.CANCEL)
                return;
            connect();
        }
        catch (Exception ex)
        {
            Start.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    boolean isConnect()
    {
        return mbsc != null;
    }

    public byte[] get() throws TransformerException
    {
        // Each remaining call forwards to the inherited melement, which must implement ComMBean
        // for the cast to succeed.
        return ((ComMBean)melement).get();
    }

    public File createFolder(File dir) throws IOException
    {
        return ((ComMBean)melement).createFolder(dir);
    }

    public File getRoot()
    {
        return ((ComMBean)melement).getRoot();
    }

    public File[] listFiles(File dir)
    {
        return ((ComMBean)melement).listFiles(dir);
    }

    public String getProperty(String key)
    {
        return ((ComMBean)melement).getProperty(key);
    }

    public void setProperty(String key, String value)
    {
        ((ComMBean)melement).setProperty(key, value);
    }
}
