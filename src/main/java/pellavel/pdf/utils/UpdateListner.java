/*
 * Callback that MyDocumentController invokes after actions and view updates.
 */
package pellavel.pdf.utils;

public interface UpdateListner  {
	public void update();
}
