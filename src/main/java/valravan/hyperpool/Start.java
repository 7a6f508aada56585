/*
 * Command-line entry point. It prints a banner, then scans the arguments from left to right. The
 * first argument names the transformer and creates an MReader, or "-i name" creates an IReader
 * instead. Later flags configure an IReader: "-d" keeps the process alive, "-l" and "-c url"
 * connect, and "-r" marks the next source to be sent over the link instead of decoded locally. A
 * source is a file path, "-s resource", or "-p bundle class key", where the bundle entry gives the
 * resource path. The static fields are settings shared with the other classes.
 */
package valravan.hyperpool;

import java.io.File;
import java.io.PrintStream;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Start {
    public static String NAME;
    public static String SYSTEM_NAME = "HyperPool";
    /**
     * Shared logger used by every class for errors.
     */
    public static Logger logger = Logger.getLogger("valravan");
    public static String VERSION = "0.4.10";
    public static final String COPYRIGHT = "Copyright (c) 2010 Example Author";
    /**
     * Read by Utils.getFileName; when true, names are returned unchanged.
     */
    public static boolean TYPE = false;
    public static int MU = 0;
    public static String BASE_NAME = "valravan.hyperpool.resources.application";
    /**
     * Set by "-d".
     */
    static boolean server = false;

    public static void main(String[] args) {
        NAME = ResourceBundle.getBundle(BASE_NAME, Locale.getDefault(), Start
                .class.getClassLoader()).getString("name");
        try {
            // On Windows, console output is re-encoded as Cp866 with autoflush.
            if (System.getProperty("os.name").toLowerCase().contains("windows")) {
                System.setOut(new PrintStream(System.out, true, "Cp866"));
            }
            System.out.println(NAME + " " + VERSION + " " + COPYRIGHT);
            Reader reader = null;
            boolean go = false;
            // set once a source has been processed locally; otherwise usage is printed
            boolean done = false;
            // Options that take values advance i inside the loop. A missing value throws, and the
            // exception is caught and logged below.
            for (int i = 0; i < args.length; i++) {
                if (args[i].equals("-i")) {
                    reader = new IReader(args[++i]);
                } else if (reader == null) {
                    if (args[i].startsWith("-")) {
                        // An option other than "-i" before any transformer stops parsing, so only
                        // usage is printed.
                        break;
                    }
                    reader = new MReader(args[i]);
                } else if (args[i].equals("-d")) {
                    // The flags from here up to "-r" cast to IReader, so they need "-i". Otherwise
                    // the cast throws and the exception is logged.
                    server = true;
                } else if (args[i].equals("-l")) {
                    ((IReader) reader).connect(null);
                } else if (args[i].equals("-c")) {
                    ((IReader) reader).connect(args[++i]);
                } else if (args[i].equals("-r")) {
                    // "-r" applies only to the next source.
                    go = true;
                } else if (go) {
                    if (args[i].equals("-s")) {
                        ((IReader) reader).send(args[++i]);
                    } else if (args[i].equals("-p")) {
                        ((IReader) reader).send(ResourceBundle.getBundle(
                                args[++i], Locale.getDefault(),
                                Class.forName(args[++i]).getClassLoader())
                                .getString(args[++i]));
                    } else {
                        ((IReader) reader).send(new File(args[i]));
                    }
                    // Sending does not set done, so "-i t -r file" sends the file and still prints
                    // usage.
                    go = false;
                } else {
                    if (args[i].equals("-s")) {
                        reader.getObject(args[++i]);
                    } else if (args[i].equals("-p")) {
                        reader.getObject(ResourceBundle.getBundle(args[++i],
                                Locale.getDefault(),
                                Class.forName(args[++i]).getClassLoader())
                                .getString(args[++i]));
                    } else {
                        reader.getObject(new File(args[i]));
                    }
                    // Marks that a source was decoded locally, which suppresses the usage text.
                    done = true;
                }
            }
            if (server) {
                // In daemon mode the process sleeps indefinitely, so the usage check is
                // effectively never reached.
                Thread.sleep(Long.MAX_VALUE);
            }
            if (!done) {
                System.out.println("Usage: [-i] <transformer> [-d] [-l] [-c <url>] <[-r] [file] [-s <source>] [-p <properties> <class> <name>]>");
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }
}
