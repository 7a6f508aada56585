/*
 * Five-column, read-only table model over a list of cached files. Each row's stored session is
 * read through the reader from the service's stream and kept for that row only. The service must
 * therefore be set before any cell is requested. The columns show the URL, content type, length,
 * server date and the service's modification time.
 */
package valravan.hyperpool.stream.net.http;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.logging.Level;

import javax.swing.table.AbstractTableModel;

import valravan.hyperpool.Reader;
import valravan.hyperpool.Start;

public class IExplorerModel extends AbstractTableModel {
 /**
  * Parses HTTP dates such as "Sun, 06 Nov 1994 08:49:37 GMT" in English and GMT, whatever the
  * default locale.
  */
 private static final SimpleDateFormat sdf=new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z",Locale.ENGLISH);static {sdf.setTimeZone(new SimpleTimeZone(0,"GMT"));}
 private Object file,type,length,create,check;
 private Reader reader;
 private IExplorerService service;
 private File[] files;
 /**
  * -1 marks that no row is held, so the first getValueAt always reads.
  */
 private int row=-1;
 private Session session;
 public IExplorerModel(Object file,Object type,Object length,Object create,Object check,Reader reader) {
  this.file=file;this.type=type;this.length=length;this.create=create;this.check=check;this.reader=reader;
 }
 @Override
 public Class<?> getColumnClass(int index) {
  switch (index) {
   // The length column is Long so it sorts and renders as a number.
   case 2:return Long.class;
   default:return String.class;
  }
 }
 @Override
 public boolean isCellEditable(int r,int c) {
  return false;
 }
 public void setService(IExplorerService service) {
  this.service=service;
 }
 void setData(File[] files) {
  this.files=files;
  // The held row is cleared because the row indices now refer to other files.
  row=-1;
  fireTableDataChanged();
 }
 @Override
 public Object getValueAt(int r,int c) {
  // The session is read once per row and reused for that row's columns. If reading fails, the
  // row's cells are empty.
  if (row!=r)
   try {
    // Nulled before the read; otherwise a failed read would show the previous row's session.
    session=null;
    session=(Session)reader.getObject(service.getStream(files[r]));
   }catch (Exception e) {Start.logger.log(Level.SEVERE,e.getMessage(),e);}
  row=r;
  if (session==null) return null;
  switch (c) {
   case 0:return new IExplorerDoc(session.getClient().getFile());
   case 1:return session.getServer().getFields().get("content-type");
   case 2:String length=session.getServer().getFields().get("content-length");if (length==null) return null;else return Long.valueOf(length);
   case 3:String date=session.getServer().getFields().get("last-modified");
    if (date==null) return null;
    // Reformats the server date in the default locale's date-time style.
    try {return DateFormat.getDateTimeInstance().format(sdf.parse(date));}
    catch (ParseException e) {Start.logger.log(Level.SEVERE,e.getMessage(),e);return null;}
   // This column comes from the service, not from the stored headers.
   case 4:return DateFormat.getDateTimeInstance().format(new Date(service.lastModified(files[r])));
  }
  return null;
 }
 @Override
 public int getRowCount() {
  return files==null?0:files.length;
 }
 @Override
 public int getColumnCount() {
  return 5;
 }
 @Override
 public String getColumnName(int index) {
  switch (index) {
   case 0:return file.toString();
   case 1:return type.toString();
   case 2:return length.toString();
   case 3:return create.toString();
   case 4:return check.toString();
  }
  return null;
 }
}
