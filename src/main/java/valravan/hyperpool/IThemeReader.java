package valravan.hyperpool;

import javax.swing.ComboBoxModel;
import javax.swing.UIManager;
import javax.xml.transform.TransformerException;

/**
 * A look and feel: run() reads its theme document (which sets the look and feel and the icons the
 * window asks UIManager for) and keeps its name under the UIManager key "name", where IUser finds
 * the theme in use.
 */
public class IThemeReader extends Reader {
    private String name;
    private String resource;

    public IThemeReader(String transformer, String name, String resource) throws TransformerException {
        super(transformer);
        this.name = name;
        this.resource = resource;
    }

    public void run() throws Exception {
        getObject(resource);
        UIManager.put("name", name);
    }

    /**
     * The theme of the model with this name (as IUser keeps it), else the model's first.
     */
    public static IThemeReader get(ComboBoxModel model, String name) {
        for (int i = 0; i < model.getSize(); i++) {
            if (model.getElementAt(i).toString().equals(name)) {
                return (IThemeReader) model.getElementAt(i);
            }
        }
        return (IThemeReader) model.getElementAt(0);
    }

    @Override
    public String toString() {
        return name;
    }
}
