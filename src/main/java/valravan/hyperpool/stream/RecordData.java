/*
 * File data that also carries the service's running total of received bytes.
 */
package valravan.hyperpool.stream;

import java.io.Serializable;

public class RecordData extends FileData implements Serializable {
	
	
	long receive;

	RecordData(boolean isDirExists, long receive) {
		super(isDirExists);
		this.receive = receive;
	}

}
