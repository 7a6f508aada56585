/*
 * Maps a MIME type to the index of the first list holding an entry that is a prefix of it, and
 * creates ContentConnections. Example: lists [["text/"], ["image/"]] map image/png to 1; no match
 * gives the default index.
 */
package valravan.hyperpool.stream.net.http;

import java.util.Iterator;
import java.util.List;

import valravan.hyperpool.stream.DefSelector;

public class ContentSelector extends DefSelector implements ContentSelectorMBean {
 public ContentSelector() {}

 public Connection getConnection() {
  return new ContentConnection(this);
 }

 public int getIndex(final Object value) {
  for (int i = 0; i < getList().size(); ++i) {
   for (Iterator liter = ((List) getList().get(i)).iterator(); liter.hasNext();) {
    if (((String) value).startsWith((String) liter.next())) return i;
   }
  }
  return getDef();
 }
}
