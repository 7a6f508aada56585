package valravan.hyperpool.stream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import valravan.hyperpool.Utils;

/**
 * Connection of RecordService: the bytes of each side go on and into a file of the service's
 * folder, named by the connection's start and ending in the service's client or server suffix.
 * A closed file is counted by the service, which then trims.
 */
public class RecordConnection extends Connection {
	private String name;

	public RecordConnection(RecordService service) {
		super(service);
		name = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + "-" + Integer.toHexString(hashCode());
	}

	public void setServer(OutputStream out) {
		setServer(new RecordStream(this, out, ((RecordService) element).server));
	}

	public void setClient(OutputStream out) {
		setClient(new RecordStream(this, out, ((RecordService) element).client));
	}

	private class RecordStream extends Stream {
		private String suffix;
		private File file;
		private OutputStream record;

		RecordStream(Connection connection, OutputStream outputstream, String suffix) {
			super(connection, outputstream);
			this.suffix = suffix;
		}

		public void write(int b) throws IOException {
			super.write(b);
			synchronized (this) {
				if (record == null && file == null) {
					file = Utils.getFile(new File(((RecordService) element).dir2path(), name + (suffix == null ? "" : suffix)));
					file.getParentFile().mkdirs();
					record = new BufferedOutputStream(new FileOutputStream(file));
				}
				if (record != null)
					record.write(b);
			}
		}

		public void close() throws IOException {
			try {
				super.close();
			} finally {
				OutputStream out;
				synchronized (this) {
					out = record;
					record = null;
				}
				if (out != null) {
					out.close();
					((RecordService) element).put(file);
					((RecordService) element).pack();
				}
			}
		}
	}
}
