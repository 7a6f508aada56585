package valravan.hyperpool.stream;

import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;

import valravan.hyperpool.Start;

/**
 * Runs command (a dial-up, say) and waits for it before each new connection is passed on.
 */
public class DialService extends Service implements DialServiceMBean {
	private String command;

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public OutputStream get(OutputStream out) throws IOException {
		dial();
		return super.get(out);
	}

	/**
	 * A command that cannot run is logged; the connection is passed on all the same.
	 */
	protected void dial() {
		String command = this.command;
		if (command == null || command.trim().length() == 0)
			return;
		try {
			new ProcessBuilder(command.trim().split("\\s+")).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
		} catch (IOException e) {
			Start.logger.log(Level.SEVERE, e.getMessage(), e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public void setAttribute(String key, Object value) throws Exception {
		if (key.equals("command")) {
			setCommand((String) value);
			super.setAttribute(key, value);
		} else if (key.equals("init"))
			sendAttribute("command", getCommand());
		else
			super.setAttribute(key, value);
	}
}
