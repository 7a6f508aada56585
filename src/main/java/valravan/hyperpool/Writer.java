/*
 * Saves one object graph per call as JavaBeans XML, creating any missing parent folders first.
 */
package valravan.hyperpool;

import java.beans.ExceptionListener;
import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;

/**
 * Writes an object as an XMLEncoder document, which Reader.getObject(File) reads back.
 */
public class Writer implements ExceptionListener {
    public void putObject(Object object, File file) throws IOException {
        // The path is made absolute first, so a bare relative name still yields its parent folder
        // instead of null.
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(file)));
        // Errors the encoder recovers from go to exceptionThrown and are logged instead of thrown.
        encoder.setExceptionListener(this);
        encoder.writeObject(object);
        encoder.close();
    }

    @Override
    public void exceptionThrown(Exception exception) {
        Start.logger.log(Level.SEVERE, exception.getMessage(), exception);
    }
}
