package valravan.hyperpool.stream;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import valravan.hyperpool.IService;

/**
 * Window view of a FileService. The options button calls the subclass's actionPerformed; this view
 * hides an option pane's dialog once a value is chosen. Every FileData the service sends (init, zap,
 * clear, options) updates isDirExists and the controls on the event thread.
 */
public abstract class IFileService extends IService implements FileServiceMBean, PropertyChangeListener {
	private JButton buttonOptions;
	private JDialog dialogOptions;
	protected boolean isDirExists;

	public IFileService(Class<?> mclass, String name, JButton buttonOptions, JDialog dialogOptions) {
		super(mclass, name);
		buttonOptions.addActionListener((ActionListener) this);
		// Disabled until the service answers init.
		buttonOptions.setEnabled(false);
		this.buttonOptions = buttonOptions;
		this.dialogOptions = dialogOptions;
	}

	public void propertyChange(PropertyChangeEvent event) {
		Window window = SwingUtilities.getWindowAncestor((Component) event.getSource());
		// The visibility check keeps the later reset to UNINITIALIZED_VALUE from acting.
		if (window != null && window.isVisible() && JOptionPane.VALUE_PROPERTY.equals(event.getPropertyName()))
			window.setVisible(false);
	}

	/**
	 * The service answers init, clear and the other keys with FileData through setAttribute, so the
	 * answer to this view's own request comes back here.
	 */
	@Override
	protected void currentNotification(String type, Object userData) {
		otherNotification(type, userData);
	}

	@Override
	protected void otherNotification(String type, final Object userData) {
		if (userData instanceof FileData)
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					set((FileData) userData);
				}
			});
	}

	protected void set(FileData data) {
		isDirExists = data.isDirExists;
		set();
	}

	/**
	 * Enables the controls again; hold() disables them while work runs or while disconnected.
	 */
	protected void set() {
		buttonOptions.setEnabled(true);
	}

	protected void hold() {
		buttonOptions.setEnabled(false);
	}

	@Override
	public void disconnect() throws Exception {
		super.disconnect();
		hold();
	}

	@Override
	public void updateUI() {
		SwingUtilities.updateComponentTreeUI(dialogOptions);
	}

	public FileService getOptions() {
		return ((FileServiceMBean) melement).getOptions();
	}

	public byte[] get(File file, long start) throws IOException {
		return ((FileServiceMBean) melement).get(file, start);
	}

	/**
	 * Reads a file of the server piece by piece through get; an empty piece is the end of the file.
	 */
	public InputStream getStream(final File file) {
		return new InputStream() {
			private byte[] piece = new byte[0];
			private int pos;
			private long start;

			private boolean fill() throws IOException {
				if (pos < piece.length)
					return true;
				piece = get(file, start);
				start += piece.length;
				pos = 0;
				return piece.length > 0;
			}

			@Override
			public int read() throws IOException {
				return fill() ? piece[pos++] & 0xff : -1;
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				if (len == 0)
					return 0;
				if (!fill())
					return -1;
				len = Math.min(len, piece.length - pos);
				System.arraycopy(piece, pos, b, off, len);
				pos += len;
				return len;
			}
		};
	}
}
