package valravan.hyperpool.stream;

/**
 * Management view of RecordService; its options carry the folder and the size limit in MB.
 */
public interface RecordServiceMBean extends FileServiceMBean {
}
