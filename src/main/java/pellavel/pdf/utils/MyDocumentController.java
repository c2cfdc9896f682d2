/*
 * Extends the ICEpdf SwingController so that after each action event and each document view update
 * it calls the UpdateListner passed to its constructor; its drop, drag and zoom overrides only
 * delegate.
 */
package pellavel.pdf.utils;

import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;

import org.icepdf.ri.common.SwingController;

public class MyDocumentController extends SwingController {

	UpdateListner listener = null;

	/**
	 * The listener must be non-null, because both overrides call it without a check.
	 */
	public MyDocumentController(UpdateListner listener) {
		this.listener = listener;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		super.actionPerformed(event);
		listener.update();

	}

	@Override
	public void drop(DropTargetDropEvent event) {
		super.drop(event);
	}

	@Override
	public void dragEnter(DropTargetDragEvent event) {
		super.dragEnter(event);
	}

	@Override
	public void zoomIn() {
		super.zoomIn();
	}

	@Override
	public void zoomOut() {
		super.zoomOut();
	}

	@Override
	public void updateDocumentView() {
		super.updateDocumentView();
		listener.update();
	}
}
