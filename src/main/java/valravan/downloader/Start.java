package valravan.downloader;

/**
 * Sets the hyperpool launcher's global names before its main runs; the static block runs when the
 * class initialises, before main.
 */
public class Start {
    static
    {
        valravan.hyperpool.Start.SYSTEM_NAME = "SoftsWebDownloader";
        valravan.hyperpool.Start.BASE_NAME = "valravan.downloader.resources.plugin";
        valravan.hyperpool.Start.VERSION = "1.0.0.3";
        valravan.hyperpool.Start.TYPE = true;
    }

    public static void main(String[] args)
    {
        String cmd = null;
        if (args.length > 0)
        {
            // "-r" takes a second argument, the value passed with -c; without it the window opens
            // unconnected. Any other first argument takes the next branch.
            if (args[0].equals("-r"))
                cmd = "-i /valravan/downloader/resources/ibuild.xsl -s resources/load.xml" + (args.length > 1 ? " -c " + args[1] : "");
            else
            {
                cmd = "/valravan/downloader/resources/build.xsl -d -s resources/load.xml -s resources/first.xml";
            }
        }
        else
            cmd = "/valravan/downloader/resources/build.xsl -d -s resources/load.xml -i /valravan/downloader/resources/ibuild.xsl -s resources/load.xml -l -s resources/first.xml";
        // The command is split on single spaces, so no path or argument here may contain a space.
        valravan.hyperpool.Start.main(cmd.split(" "));
    }
}
