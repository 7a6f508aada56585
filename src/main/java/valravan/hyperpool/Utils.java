/*
 * Static helpers that resolve relative paths against the home directory property, pick the next
 * numbered file name, delete temp files by prefix, and centre a component on its screen before
 * showing it.
 */
package valravan.hyperpool;

import java.awt.Component;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;

import javax.swing.SwingUtilities;

public class Utils {
    /**
     * Unless TYPE is set, finds siblings named exactly like the target or like the target followed
     * by an integer, and appends max+1 to uri. For "out" with siblings "out" and "out3" the result
     * is "out4"; with only "out" it is "out2"; with neither it is uri.
     */
    public static String getFileName(String uri) {
        if (Start.TYPE) {
            return uri;
        }
        final File file = getFile(new File(uri.replace('/', File.separatorChar)));
        final String name = file.getName();
        String[] names = file.getParentFile().list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String n) {
                try {
                    // The exact name leaves an empty suffix, so parseInt throws and the equals
                    // check accepts it. A name shorter than the target makes substring throw and
                    // is rejected.
                    Integer.parseInt(n.substring(name.length()));
                } catch (Exception ex) {
                    return n.equals(name);
                }
                return n.substring(0, name.length()).equals(name);
            }
        });
        // list returns null when the parent directory does not exist.
        if (names == null) {
            return uri;
        }
        int max = 0;
        for (String s : names) {
            s = s.substring(name.length());
            // The unnumbered name counts as 1, so the first copy is numbered 2.
            int number = s.equals("") ? 1 : Integer.valueOf(s).intValue();
            if (number > max) {
                max = number;
            }
        }
        return max == 0 ? uri : (uri + (max + 1));
    }
    
    public static File getFile(File file) {
        if (!file.isAbsolute()) {
            // A relative path is placed under the directory named by the home property.
            return new File(System.getProperty(Start.SYSTEM_NAME.toLowerCase() + ".home") + File.separatorChar
                + file.getPath());
        }
        return file;
    }
    
    public static void clean(final String prefix) throws IOException {
        // createTempFile is used to locate the temp directory. The file it creates starts with the
        // prefix, so it is deleted as well.
        File[] files = File.createTempFile(prefix, null).getParentFile().listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().startsWith(prefix);
            }
        });
        for (File file : files) {
            file.delete();
        }
    }
    
    public static void set(final Component component) {
        Rectangle bounds = component.getGraphicsConfiguration().getBounds();
        // Centres the component on its screen. For a 1920-wide screen at x 0 and an 800-wide
        // component, x = 0 + 960 - 400 = 560.
        component.setLocation(bounds.x + bounds.width / 2 - component.getSize().width / 2,
            bounds.y + bounds.height / 2 - component.getSize().height / 2);
        // Visibility is set later on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                component.setVisible(true);
            }
        });
    }
}
