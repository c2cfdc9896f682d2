/*
 * Shows a PDF in an ICEpdf viewer dialog where the user draws a square annotation to mark the
 * signature area, and collects the stamp image choice, reason, locality and a preserve-PDF/A flag.
 * Each constructor runs initController, which builds the controller, view builder, annotation
 * callback and form, then opens the document, then runs setupSign to set zoom, tool mode,
 * pre-filled text and the close handler. The controller calls back into controlPage after its
 * actions and view updates, so a drawn area is discarded whenever the user moves to another page.
 * The dialog hides itself only through sign, and the caller then reads getAnnotation and the
 * getters and finally calls destroy. The stamp path, default stamp name and file chooser are
 * static, so they are shared by every dialog built in the JVM.
 */
package pellavel.pdf.utils;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.SwingViewBuilder;
import org.icepdf.ri.common.views.DocumentViewController;
import org.icepdf.ri.common.views.DocumentViewModel;

public class FrmViewer extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Sentinel returned by getTimbro when the default radio button is selected; PDFViewer compares
	 * against it through GetDefaultTimbro to decide whether to load the bundled stamp image
	 * instead of a file.
	 */
	private static final String default_timbro = "- use default -";
	/**
	 * When non-null, initComponents preselects the custom stamp option and pre-fills the path
	 * field with this value; it only affects dialogs built after it is set.
	 */
	protected static String lastStampPath = null;
	/**
	 * Resource name resolved under /pellavel/pdf/ by PDFViewer.
	 */
	protected static String defaultStamp = "defaultFP.png";
	// document tool mode used to draw the signature area
	protected final int signType = DocumentViewModel.DISPLAY_TOOL_SQUARE_ANNOTATION;
	/**
	 * Cleared to null by destroy, so no method that uses it may run after destroy.
	 */
	private SwingController controller;
	private AnnotationCB annotationCB;
	/**
	 * Gate for the controller callback: destroy clears it first so that updates fired while the
	 * controller is being disposed do not run controlPage.
	 */
	private boolean bCanUpdate = true;
	private SwingViewBuilder factory = null;
	private Logger logger = null;
	/**
	 * Static, so one chooser keeps its current directory across dialogs; initController configures
	 * it again on every construction.
	 */
	private static final JFileChooser fileChooser = new JFileChooser();

	/**
	 * The order matters: initController creates the controller and the text fields that
	 * openDocument and setupSign then use.
	 */
	public FrmViewer(Frame parent, Dialog.ModalityType modalityType, Logger log, Image formIcon, String strFile, String reason, String locality) {
		super(parent, modalityType);
		initController(log, formIcon);
		controller.openDocument(strFile);
		setupSign(reason, locality);

	}

	/**
	 * Same sequence as the modality-type constructor, with a plain modal flag.
	 */
	public FrmViewer(Frame parent, boolean modal, Logger log, Image formIcon, String strFile, String reason, String locality) {
		super(parent, modal);
		initController(log, formIcon);
		controller.openDocument(strFile);
		setupSign(reason, locality);

	}

	/**
	 * Same sequence as the other constructors, opening the document from a URL instead of a path.
	 */
	public FrmViewer(Frame parent, boolean modal, Logger log, Image formIcon, URL url, String reason, String locality) {
		super(parent, modal);
		initController(log, formIcon);
		controller.openDocument(url);
		setupSign(reason, locality);
	}

	/**
	 * Builds everything the dialog needs before a document is opened; factory must be assigned
	 * before initComponents, which asks it for the document split pane.
	 */
	private void initController(Logger log, Image formIcon) {
		fileChooser.setMultiSelectionEnabled(false);
		fileChooser.addChoosableFileFilter(new pellavel.pdf.utils.MyFileFilter("png", PDFViewer.dictionary.getString("fileFilter.desc.png")));
		// A null logger leaves the field null, and every later log call checks for that.
		if (log != null) {
			logger = log;
		}
		// The controller invokes this after each action and view update; controlPage keeps the
		// drawn area tied to the visible page.
		controller = new MyDocumentController(new UpdateListner() {
			public void update() {
				if (bCanUpdate) {
					controlPage();
				}
			}

		});
		factory = new SwingViewBuilder(controller);
		// The callback records the annotation the user draws; its current annotation is what sign,
		// controlPage and PDFViewer inspect.
		annotationCB = new AnnotationCB(controller.getDocumentViewController());
		controller.getDocumentViewController().setAnnotationCallback(annotationCB);
		controller.getDocumentViewController().setCurrentPageNext();
		JToolBar tb = factory.buildPageNavigationToolBar();
		tb.setLocation(10, 10);
		tb.setSize(200, 25);
		getContentPane().add(tb);
		initComponents();
		// Lexical string comparison: "1.8.0" and "17.0.2" both compare at least "1.6", since in
		// the second case '7' sorts after '.'.
		if (formIcon != null && System.getProperty("java.version").compareTo("1.6") >= 0) {
			setIconImage(formIcon);
		}

	}

	/**
	 * Puts the viewer into drawing mode at 70% zoom and fills the reason and locality fields; runs
	 * after the document is opened.
	 */
	private void setupSign(String reason, String locality) {
		controller.setAnnotationPanel(null);
		controller.setZoom(0.7f);
		controller.setDocumentToolMode(signType);
		controller.getDocumentViewController().setViewCursor(DocumentViewController.CURSOR_SELECT);

		// The default close operation is DO_NOTHING_ON_CLOSE, so closing the window only asks,
		// through sign(true), whether to go on with an invisible signature.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent winEvt) {
				sign(true);
			}
		});
		// Null arguments leave the fields empty.
		if (locality != null) {
			txtLocalita.setText(locality);
		}
		if (reason != null) {
			txtReason.setText(reason);
		}
		// Hides the utility pane on the left so only the page view shows.
		if (documentSplitPane != null) {
			documentSplitPane.getLeftComponent().setVisible(false);
		}

	}

	/**
	 * Discards a drawn area that is no longer on the current page: for example, an area drawn on
	 * page index 0 is removed once the user goes to index 1, and the callback is reset so sign
	 * sees no area. The tool mode is then set again, so drawing stays active after any navigation
	 * action.
	 */
	private void controlPage() {
		if (annotationCB.getCurrentAnnotation() != null) {
			if (annotationCB.getCurrentAnnotation().getPageIndex() != controller.getDocumentViewController().getCurrentPageIndex()) {
				annotationCB.getCurrentAnnotation().getParentPageView().removeAnnotation(annotationCB.getCurrentAnnotation());
				annotationCB.setCurrentAnnotation(null);
				controller.getDocumentViewController().setViewCursor(DocumentViewController.CURSOR_SELECT);
			}
		}
		controller.setAnnotationPanel(null);
		controller.setDocumentToolMode(signType);
		if (documentSplitPane != null) {
			documentSplitPane.getLeftComponent().setVisible(false);
		}
	}

	/**
	 * The returned callback's current annotation is null until the user draws an area, and null
	 * again after controlPage or sign remove it.
	 */
	public AnnotationCB getAnnotation() {
		return annotationCB;
	}

	/**
	 * The flag is cleared before dispose so callbacks fired during teardown do nothing; PDFViewer
	 * reads every value it needs before calling this.
	 */
	public void destroy() {
		bCanUpdate = false;
		if (controller != null) {
			controller.dispose();
			controller = null;

		}
		getContentPane().removeAll();
	}

	/**
	 * Static, so the value applies to every dialog built afterwards.
	 */
	public static void SetLastStampPath(String lastStampPath) {
		FrmViewer.lastStampPath = lastStampPath;
	}

	public static String GetDefaultTimbro() {
		return default_timbro;
	}

	public static String GetDefaultStamp() {
		return defaultStamp;
	}

	/**
	 * The name is resolved by PDFViewer as a classpath resource under /pellavel/pdf/.
	 */
	public static void SetDefaultStamp(String defaultStamp) {
		FrmViewer.defaultStamp = defaultStamp;
	}

	/**
	 * Returns the sentinel when the default option is chosen, otherwise the path text, which may
	 * be empty if the custom option is chosen with no file.
	 */
	public String getTimbro() {
		if (useTimbroDefault.isSelected()) {
			return default_timbro;
		} else {
			return (txtTimbro != null ? txtTimbro.getText() : "");
		}
	}

	public String getLocality() {
		return (txtLocalita != null ? txtLocalita.getText() : "");
	}

	public String getReason() {
		return (txtReason != null ? txtReason.getText() : "");
	}

	public boolean IsPreservePdfa() {
		return preservePdfA.isSelected();
	}

	/**
	 * With bConferma false (the sign button) the dialog hides only when an area has been drawn,
	 * otherwise it shows an error and stays open. With true (window closing) the user is asked to
	 * confirm an invisible signature; on yes any drawn area is removed so the caller gets a null
	 * annotation, and on no the dialog stays open. Any exception is printed and logged and the
	 * dialog stays visible.
	 */
	private void sign(boolean bConferma) {
		try {
			if (!bConferma) {
				if (annotationCB.getCurrentAnnotation() != null) {
					this.setVisible(false);
				} else {
					JOptionPane.showMessageDialog(this, PDFViewer.dictionary.getString("msg.missing.area"),
							PDFViewer.dictionary.getString("title.error.selecting.area"), JOptionPane.ERROR_MESSAGE);
					// Resets the tool mode so the user can draw the missing area right away.
					controller.setDocumentToolMode(signType);

				}

			} else if (JOptionPane.showConfirmDialog(this, PDFViewer.dictionary.getString("msg.continue.invisible.signature"), PDFViewer.dictionary
					.getString("title.warning"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				if (annotationCB.getCurrentAnnotation() != null) {
					// The area is removed from its page view before the reference is cleared,
					// because the removal needs that reference.
					annotationCB.getCurrentAnnotation().getParentPageView().removeAnnotation(annotationCB.getCurrentAnnotation());
					controller.setDocumentToolMode(signType);
					annotationCB.setCurrentAnnotation(null);
				}
				this.setVisible(false);

			}
		} catch (Exception e) {
			e.printStackTrace();
			if (logger != null) {
				logger.log(Level.SEVERE, "Error in FrmViewer sign", e);
			}

		}
	}

	private void btnSignActionPerformed(ActionEvent evt) {
		sign(false);
	}

	private void txtTimbroActionPerformed(ActionEvent evt) {
	}

	/**
	 * Single selection only; an approved file fills the path field with its absolute path, and the
	 * browse button is enabled only while the custom option is selected.
	 */
	private void btnBrowseTimbroActionPerformed(ActionEvent evt) {
		int ret = fileChooser.showOpenDialog(this);
		if (ret == JFileChooser.APPROVE_OPTION) {
			if (fileChooser.getSelectedFile() != null) {
				txtTimbro.setText(fileChooser.getSelectedFile().getAbsolutePath());
			}
		}
	}

	private void formMousePressed(MouseEvent evt) {
	}

	private void documentSplitPaneMousePressed(MouseEvent evt) {
	}

	/**
	 * Creates the form fields, wires their listeners, and lays them out in a left column beside
	 * the document split pane.
	 */
	private void initComponents() {
		btnSign = new JButton();
		documentSplitPane = factory.buildUtilityAndDocumentSplitPane(false);
		lblTimbro = new JLabel();
		txtTimbro = new JTextField();
		lblReason = new JLabel();
		txtReason = new JTextField();
		lblLocalita = new JLabel();
		txtLocalita = new JTextField();
		btnBrowseTimbro = new JButton();
		// Both buttons are built selected, but the button group keeps at most one selected, and
		// the branch below decides which one.
		useTimbroDefault = new JRadioButton(PDFViewer.dictionary.getString("timbro.default"), true);
		useTimbroCustom = new JRadioButton(PDFViewer.dictionary.getString("timbro.custom"), true);
		preservePdfA = new JCheckBox(PDFViewer.dictionary.getString("pdf.preservepdfa"), false);
		cbgTimbro = new ButtonGroup();
		cbgTimbro.add(useTimbroDefault);
		cbgTimbro.add(useTimbroCustom);
		// No remembered path means the default stamp is used, so the path field and browse button
		// start disabled.
		if (lastStampPath == null) {
			cbgTimbro.setSelected(useTimbroDefault.getModel(), true);
			txtTimbro.setEnabled(false);
			btnBrowseTimbro.setEnabled(false);
		} else {
			cbgTimbro.setSelected(useTimbroCustom.getModel(), true);
			txtTimbro.setText(lastStampPath);
			txtTimbro.setEnabled(true);
			btnBrowseTimbro.setEnabled(true);
		}
		// Each listener acts only when its own button becomes selected, so the enabled state is
		// changed once per switch.
		useTimbroDefault.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (useTimbroDefault.isSelected()) {
					txtTimbro.setEnabled(false);
					btnBrowseTimbro.setEnabled(false);
				}
			}
		});

		useTimbroCustom.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (useTimbroCustom.isSelected()) {
					txtTimbro.setEnabled(true);
					btnBrowseTimbro.setEnabled(true);
				}
			}
		});

		// Window closing is handled only by the listener added in setupSign.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				formMousePressed(evt);
			}
		});
		btnSign.setText(PDFViewer.dictionary.getString("jbutton.text.firma"));
		btnSign.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnSignActionPerformed(evt);
			}
		});

		documentSplitPane.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				documentSplitPaneMousePressed(evt);
			}
		});

		lblTimbro.setText(PDFViewer.dictionary.getString("jbutton.text.timbro"));

		txtTimbro.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				txtTimbroActionPerformed(evt);
			}
		});

		lblReason.setText(PDFViewer.dictionary.getString("jbutton.text.ragione"));

		lblLocalita.setText(PDFViewer.dictionary.getString("jbutton.text.localita"));

		btnBrowseTimbro.setText("...");
		btnBrowseTimbro.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnBrowseTimbroActionPerformed(evt);
			}
		});

		// GroupLayout from the swing-layout library: the form column has fixed preferred widths,
		// and the split pane takes the remaining width, growing without limit.
		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
				layout.createSequentialGroup().addContainerGap().add(
						layout
								.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
								.add(lblTimbro, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 177, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.add(
										layout.createSequentialGroup().add(useTimbroDefault, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 100,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(
												org.jdesktop.layout.LayoutStyle.RELATED).add(useTimbroCustom,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 100, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))

								.add(
										layout.createSequentialGroup().add(txtTimbro, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 177,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
												.add(btnBrowseTimbro, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 30,
														org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
								.add(lblLocalita, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 158, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(
										txtLocalita, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 213, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.add(lblReason, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 213, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(
										txtReason, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 213, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.add(preservePdfA, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 200, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(
										btnSign, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 75, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))

								.add(37, 37, 37).add(documentSplitPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 490, Short.MAX_VALUE).add(12, 12, 12)));
		// Vertically the split pane starts 10 pixels from the top, and the form column starts 55
		// pixels down with fixed gaps between its rows.
		layout.setVerticalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
				layout.createSequentialGroup().add(
						layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
								layout.createSequentialGroup().add(10, 10, 10).add(documentSplitPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 530,
										Short.MAX_VALUE)).add(
								layout.createSequentialGroup()
										.add(55, 55, 55)
										.add(lblTimbro)
										.add(6, 6, 6)
										.add(
												layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
														.add(useTimbroDefault, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1,
																org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
														.add(useTimbroCustom))
										.add(
												layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(txtTimbro,
														org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
														.add(btnBrowseTimbro))

										.add(7, 7, 7).add(lblLocalita).add(6, 6, 6).add(txtLocalita, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(lblReason).add(6, 6, 6).add(txtReason,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(
												20, 20, 20).add(preservePdfA).add(20, 20, 20).add(btnSign))).add(12, 12, 12)));

		// Centres a 770 by 579 window; on a 1920 by 1080 screen that gives x = 575 and y = 250,
		// with integer division.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int width = 770;
		int height = 579;
		this.setBounds((screenSize.width - width) / 2, (screenSize.height - height) / 2, width, height);
	}

	/**
	 * Components are assigned only in initComponents, so they are null before it runs.
	 */
	private JButton btnSign;
	private JButton btnBrowseTimbro;
	private JLabel lblTimbro;
	private JLabel lblReason;
	private JLabel lblLocalita;
	private JSplitPane documentSplitPane;
	private JTextField txtLocalita;
	private JTextField txtReason;
	private JTextField txtTimbro;
	private JRadioButton useTimbroDefault;
	private JRadioButton useTimbroCustom;
	private JCheckBox preservePdfA;
	private ButtonGroup cbgTimbro;
}
