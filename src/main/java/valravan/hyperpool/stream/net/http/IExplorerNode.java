/*
 * Tree node for a directory, labelled with the given text or else the directory name; it is never
 * a leaf, so folders whose children are not yet loaded still show an expand handle.
 */
package valravan.hyperpool.stream.net.http;

import java.io.File;

import javax.swing.tree.DefaultMutableTreeNode;

public class IExplorerNode extends DefaultMutableTreeNode {
 File dir;
 public IExplorerNode(File dir,String string) {
  super(string==null?dir.getName():string);
  this.dir=dir;
 }
 @Override
 public boolean isLeaf() {
  return false;
 }
}
