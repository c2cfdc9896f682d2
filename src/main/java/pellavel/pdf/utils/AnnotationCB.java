/*
 * Extends the ICEpdf annotation callback so that only one drawn signature area exists at a time.
 * newAnnotation removes the previous area from its page view before remembering the new one.
 * removeAnnotation forgets the area only when it is the current one, so getCurrentAnnotation is
 * null once the area is gone.
 */
package pellavel.pdf.utils;

import org.icepdf.ri.common.MyAnnotationCallback;
import org.icepdf.ri.common.views.AnnotationComponent;
import org.icepdf.ri.common.views.DocumentViewController;
import org.icepdf.ri.common.views.PageViewComponent;

/**
 * Annotation callback that keeps the one signature area the user draws. A new area replaces the
 * previous one, which is removed from its page view.
 */
public class AnnotationCB extends MyAnnotationCallback {

	private AnnotationComponent currentAnnotation = null;

	public AnnotationCB(DocumentViewController documentViewController) {
		super(documentViewController);
	}

	@Override
	public void newAnnotation(PageViewComponent pageComponent, AnnotationComponent annotationComponent) {
		super.newAnnotation(pageComponent, annotationComponent);
		// The identity check stops the same component from removing itself when it is reported a
		// second time.
		if (currentAnnotation != null && currentAnnotation != annotationComponent) {
			currentAnnotation.getParentPageView().removeAnnotation(currentAnnotation);
		}
		currentAnnotation = annotationComponent;
	}

	@Override
	public void removeAnnotation(PageViewComponent pageComponent, AnnotationComponent annotationComponent) {
		super.removeAnnotation(pageComponent, annotationComponent);
		// Removing some other, older annotation leaves the current area in place.
		if (annotationComponent == currentAnnotation) {
			currentAnnotation = null;
		}
	}

	/**
	 * Null when no area is drawn.
	 */
	public AnnotationComponent getCurrentAnnotation() {
		return currentAnnotation;
	}

	/**
	 * Only replaces the reference: an area already on a page view stays there.
	 */
	public void setCurrentAnnotation(AnnotationComponent currentAnnotation) {
		this.currentAnnotation = currentAnnotation;
	}
}
