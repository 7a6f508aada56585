/*
 * Table cell holding a URL string; its display text is the last path segment, or null when the URL
 * is malformed.
 */
package valravan.hyperpool.stream.net.http;

import java.net.MalformedURLException;

class IExplorerDoc {
 String file;
 IExplorerDoc(String file) {this.file=file;}
 @Override
 public String toString() {
  try {return PathStream.getPath(file)[PathStream.getPath(file).length-1];}catch (MalformedURLException e) {}
  return null;
 }
}
