/*
 * Drives the signature area dialog under a real X display (Xvfb) with java.awt.Robot, running
 * checkApparence on a worker thread while the test thread finds and clicks Swing components. The
 * tests check a drawn area, an English custom stamp with only one area kept, and the prompts for a
 * missing area and for closing. Results arrive through a Future that completes when the dialog
 * closes.
 */
package pellavel.pdf.utils;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.icepdf.ri.common.views.AnnotationComponent;
import org.icepdf.ri.common.views.PageViewComponentImpl;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the signature area dialog under a real X display (Xvfb) with java.awt.Robot.
 */
public class PDFViewerTest {

	private static File pdf;
	/**
	 * checkApparence blocks until the dialog closes, so it runs on this thread while the test
	 * thread works the dialog.
	 */
	private static ExecutorService worker = Executors.newSingleThreadExecutor();

	@BeforeClass
	public static void makePdf() throws Exception {
		// Two A4 pages give the navigation test a page to move to.
		pdf = File.createTempFile("two", ".pdf");
		pdf.deleteOnExit();
		try (PDDocument doc = new PDDocument()) {
			doc.addPage(new PDPage(PDRectangle.A4));
			doc.addPage(new PDPage(PDRectangle.A4));
			doc.save(pdf);
		}
	}

	@AfterClass
	public static void stop() {
		worker.shutdownNow();
	}

	@After
	public void reset() throws Exception {
		// Puts back Italian and no custom stamp through a fresh viewer, so a test that changes
		// them does not affect the next one.
		PDFViewer viewer = new PDFViewer();
		viewer.setLan(PDFViewer.IT);
		viewer.setLastCustomStamp(null);
	}

	private static Future<PDFSignApparence> open(final PDFViewer viewer) {
		return worker.submit(() -> viewer.checkApparence(pdf.getAbsolutePath(), "Approval", "Rome"));
	}

	private static FrmViewer shownViewer() throws Exception {
		// Polls for up to 30 seconds, 300 times 100 ms, for a showing FrmViewer that already has a
		// page component. It then waits one more second before returning.
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof FrmViewer && w.isShowing() && find(w, PageViewComponentImpl.class).size() > 0) {
					Thread.sleep(1000);
					return (FrmViewer) w;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("FrmViewer not shown");
	}

	/**
	 * Depth first. A matching component is not searched further, and only showing matches are
	 * kept.
	 */
	private static <T> List<T> find(Component c, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(c) && c.isShowing()) {
			found.add(type.cast(c));
		} else if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	/**
	 * Drags a 160x60 pixel rectangle whose top left corner is (x, y) on the first shown page.
	 */
	private static void drawArea(FrmViewer frm, int x, int y) throws Exception {
		// Positions are relative to the page component's screen origin.
		Point p = find(frm, PageViewComponentImpl.class).get(0).getLocationOnScreen();
		Robot robot = new Robot();
		robot.mouseMove(p.x + x, p.y + y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 1; i <= 20; i++) {
			// 20 steps of 8 by 3 pixels end the drag 160 by 60 pixels from the start.
			robot.mouseMove(p.x + x + i * 8, p.y + y + i * 3);
			robot.delay(20);
		}
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
		Thread.sleep(300);
	}

	private static void click(Container c, String text) throws Exception {
		for (AbstractButton b : find(c, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				// invokeLater keeps the test thread free when the click opens a modal option pane.
				SwingUtilities.invokeLater(b::doClick);
				Thread.sleep(500);
				return;
			}
		}
		fail("button not found: " + text);
	}

	/**
	 * Presses a button of the navigation bar: 0 first, 1 previous, 2 next, 3 last page.
	 */
	private static void navigate(FrmViewer frm, int button) throws Exception {
		// Takes the first toolbar, whose buttons in order are first, previous, next and last page.
		final JButton b = find(find(frm, JToolBar.class).get(0), JButton.class).get(button);
		SwingUtilities.invokeAndWait(b::doClick);
		Thread.sleep(500);
	}

	/**
	 * The option pane shown over the dialog, answered with the given value once it is found.
	 */
	private static JOptionPane answer(Object message, final int value) throws Exception {
		// Polls for up to 10 seconds and matches the pane by equal message.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				for (final JOptionPane pane : find(w, JOptionPane.class)) {
					if (message.equals(pane.getMessage())) {
						// Setting the value closes the dialog that JOptionPane created for the
						// pane.
						SwingUtilities.invokeAndWait(() -> pane.setValue(value));
						return pane;
					}
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("message not shown: " + message);
	}

	@Test
	public void drawnAreaIsReturned() throws Exception {
		Future<PDFSignApparence> result = open(new PDFViewer());
		FrmViewer frm = shownViewer();
		drawArea(frm, 40, 40);
		click(frm, PDFViewer.dictionary.getString("jbutton.text.firma"));
		// Waits at most 20 seconds for the dialog to return after Sign.
		PDFSignApparence a = result.get(20, TimeUnit.SECONDS);
		assertEquals(1, a.getPage());
		assertTrue(a.getLeftx() > 0 && a.getLeftx() < a.getRightx() && a.getRightx() < 595);
		// Drawn near the top of an A4 page of height 842, so both y values lie above the half
		// height of 421.
		assertTrue(a.getLefty() > 421 && a.getLefty() < a.getRighty() && a.getRighty() < 842);
		// Without a custom stamp, the image is 200x80.
		assertEquals(200, a.getImage().getWidth());
		assertEquals(80, a.getImage().getHeight());
		assertEquals("Approval", a.getReason());
		assertEquals("Rome", a.getLocation());
		assertFalse(a.isPreservePdfa());
	}

	@Test
	public void englishCustomStampAndOneAreaOnly() throws Exception {
		File stamp = File.createTempFile("stamp", ".png");
		stamp.deleteOnExit();
		BufferedImage picture = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
		picture.setRGB(0, 0, Color.RED.getRGB());
		ImageIO.write(picture, "png", stamp);
		PDFViewer viewer = new PDFViewer();
		viewer.setLan("en_US");
		viewer.setLastCustomStamp(stamp.getAbsolutePath());
		Future<PDFSignApparence> result = open(viewer);
		FrmViewer frm = shownViewer();
		// One Sign button shows that the English texts are in use and that the button appears only
		// once.
		assertEquals(1, find(frm, JButton.class).stream().filter(b -> "Sign".equals(b.getText())).count());
		drawArea(frm, 40, 40);
		// drawing leaves the select tool; any navigation brings the signing tool back
		final JTextField pageNumber = find(frm, JTextField.class).get(0);
		SwingUtilities.invokeAndWait(pageNumber::postActionEvent);
		drawArea(frm, 40, 300);
		// The second drawing replaced the first, so only one area is on screen.
		assertEquals(1, find(frm, AnnotationComponent.class).size());
		click(frm, "Preserve PDF/A");
		click(frm, "Sign");
		PDFSignApparence a = result.get(20, TimeUnit.SECONDS);
		// The kept area is the lower one drawn 300 pixels down, so its top is below 600.
		assertTrue(a.getRighty() < 600);
		assertEquals(30, a.getImage().getWidth());
		assertEquals(Color.RED.getRGB(), a.getImage().getRGB(0, 0));
		assertTrue(a.isPreservePdfa());
		// FR is not accepted as a language.
		assertThrows(Exception.class, () -> viewer.setLan("FR"));
	}

	@Test
	public void areaLeftOnAnotherPageIsRequiredAgainAndClosingGivesNull() throws Exception {
		Future<PDFSignApparence> result = open(new PDFViewer());
		FrmViewer frm = shownViewer();
		drawArea(frm, 40, 40);
		navigate(frm, 2);
		// Leaving the page drops the area drawn on it.
		assertNull(frm.getAnnotation().getCurrentAnnotation());
		click(frm, PDFViewer.dictionary.getString("jbutton.text.firma"));
		// Signing without an area shows a warning, and the dialog stays open and the result
		// pending.
		answer(PDFViewer.dictionary.getString("msg.missing.area"), JOptionPane.OK_OPTION);
		Thread.sleep(300);
		assertTrue(frm.isShowing());
		assertFalse(result.isDone());
		// Closing the window asks whether to continue with an invisible signature, and YES makes
		// checkApparence return null.
		SwingUtilities.invokeLater(() -> frm.dispatchEvent(new WindowEvent(frm, WindowEvent.WINDOW_CLOSING)));
		answer(PDFViewer.dictionary.getString("msg.continue.invisible.signature"), JOptionPane.YES_OPTION);
		assertNull(result.get(20, TimeUnit.SECONDS));
	}
}
