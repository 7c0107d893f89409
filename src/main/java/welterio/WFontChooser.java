package welterio;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

/**
 * A panel for choosing a font name and size, shown in a modal dialog.
 */

public class WFontChooser extends JPanel {

	private JLabel jLabel = null;
	private JComboBox fontList = null;
	private JLabel jLabel1 = null;
	private JComboBox sizeList = null;
	private JPanel jPanel = null;
	private JLabel sampleText = null;
	private JPanel jPanel1 = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	private JPanel jPanel2 = null;
	private String fontName = null;
	private int fontSize = 0;

	public WFontChooser() {
	    initialize();
	}
/**
 * This method initializes the dialog
 */

	private void initialize() {
	    this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	    this.add(getJPanel(), null);
	    this.add(getJPanel2(), null);
	    this.add(getJPanel1(), null);
	    this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	    this.setSize(300, 200);
	    this.setBackground(new java.awt.Color(204,204,204));
	    // One listener on both lists updates the sample whenever either the font or the size
	    // changes.
	    UpdateSampleText uslistener = new UpdateSampleText(this);
	    this.getFontList().addActionListener(uslistener);
	    this.getSizeList().addActionListener(uslistener);
	}

	private JLabel getJLabel() {
		if (jLabel == null) {
			jLabel = new JLabel();
			jLabel.setText("Font:");
		}
		return jLabel;
	}

	private JComboBox getFontList() {
		if (fontList == null) {
			fontList = new JComboBox();
			fontList.setName("");
		}
		return fontList;
	}

	private JLabel getJLabel1() {
		if (jLabel1 == null) {
			jLabel1 = new JLabel();
			jLabel1.setText("Size:");
		}
		return jLabel1;
	}

	private JComboBox getSizeList() {
		if (sizeList == null) {
			sizeList = new JComboBox();
			// The size list is editable, so the entered text may not be a number; parse failures
			// are ignored where the list is read.
			sizeList.setEditable(true);
			for (int j = 8; j <= 24; j++)
				sizeList.addItem(String.valueOf(j));
		}
		return sizeList;
	}

	private JPanel getJPanel() {
		if (jPanel == null) {
			jPanel = new JPanel();
			jPanel.add(getJLabel(), null);
			jPanel.add(getFontList(), null);
			jPanel.add(getJLabel1(), null);
			jPanel.add(getSizeList(), null);
			jPanel.setName("jPanel");
		}
		return jPanel;
	}
	
	private JLabel getSampleText() {
		if (sampleText == null) {
			sampleText = new JLabel();
			sampleText.setText("Sample Text");
			sampleText.setHorizontalAlignment(JLabel.CENTER);
			sampleText.setHorizontalTextPosition(JLabel.CENTER);
			sampleText.setPreferredSize(new Dimension(100, 80));
			sampleText.setBackground(Color.white);
			sampleText.setOpaque(true);
			sampleText.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
			sampleText.setName("sampleText");
		}
		return sampleText;
	}

	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			jPanel1 = new JPanel();
			jPanel1.add(getOkButton(), null);
			jPanel1.add(getCancelButton(), null);
			jPanel1.setName("jPanel1");
		}
		return jPanel1;
	}

	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setText("OK");
		}
		return okButton;
	}

	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText("Cancel");
		}
		return cancelButton;
	}

	private JPanel getJPanel2() {
		if (jPanel2 == null) {
			jPanel2 = new JPanel();
			jPanel2.add(getSampleText(), null);
		}
		return jPanel2;
	}
	
	/**
	 * The modal dialog blocks here until OK or Cancel hides it. Returns "name,size,0"; after
	 * Cancel, or OK with nothing selected, it holds the values passed in.
	 */
	public static String showFontChooser(Component parent, String[] availableFonts, String fontName, int fontSize) {
		Frame frame = JOptionPane.getFrameForComponent(parent);
		JDialog dlg = new JDialog(frame,"Choose Font",true);
		WFontChooser fontChooser = new WFontChooser();
		dlg.getContentPane().add(fontChooser);
		// Fonts must be added before the current name is selected, because setFontName selects the
		// name within this list.
		fontChooser.setAvailableFonts(availableFonts);
		fontChooser.setFontName(fontName);
		fontChooser.setFontSize(fontSize);
		fontChooser.getCancelButton().setActionCommand("Cancel");
		fontChooser.getCancelButton().addActionListener(new CancelAction(dlg));
		fontChooser.getOkButton().setActionCommand("OK");
		fontChooser.getOkButton().addActionListener(new OKAction(dlg,fontChooser));
		dlg.pack();
		dlg.setLocationRelativeTo(parent);
		dlg.show();

		// this will stick in a default decoration style.
		String newFontInfo = fontChooser.getFontName() + "," + fontChooser.getFontSize() + "," + 0;
		dlg.dispose();
		return newFontInfo; 
	}

	static class CancelAction implements ActionListener {
		JDialog dialogToHide;
		
		public CancelAction(JDialog dialogToHide) {
			this.dialogToHide = dialogToHide;
		}

		public void actionPerformed(ActionEvent action) {
			dialogToHide.hide();
		}
	}
		
	static class OKAction implements ActionListener {
		JDialog dialogToHide;
		WFontChooser fontChooser;
		
		public OKAction(JDialog dialogToHide, WFontChooser fontChooser) {
			this.dialogToHide = dialogToHide;
			this.fontChooser = fontChooser;
		}

		public void actionPerformed(ActionEvent action) {
			// A bad size text keeps the previous size while still accepting the new font name.
			String fontName = (String)fontChooser.getFontList().getSelectedItem();
			if (fontName != null) {
				fontChooser.setFontName(fontName);
				String fontSize = (String)fontChooser.getSizeList().getSelectedItem();
				if (fontSize != null) {
					try {
						int size = Integer.parseInt(fontSize);
						fontChooser.setFontSize(size);
					} catch (Exception e) {}
				}
			}
			dialogToHide.hide();
		}
	}
		
	class UpdateSampleText implements ActionListener {
		private WFontChooser fontChooser;
	
		public UpdateSampleText(WFontChooser fontChooser) {
			this.fontChooser = fontChooser;
		}
		
		public void actionPerformed(ActionEvent action) {
			String fontName = (String)fontChooser.getFontList().getSelectedItem();
			if (fontName != null) {
				String fontSize = (String)fontChooser.getSizeList().getSelectedItem();
				if (fontSize != null) {
					try {
						int size = Integer.parseInt(fontSize);
						// Unparseable sizes are ignored, so the sample keeps its last valid font.
						Font exFont = new Font(fontName,Font.PLAIN,size);
						fontChooser.getSampleText().setFont(exFont);
					} catch (Exception e) {}
				}
			}
		}
	}

	public String getFontName() {
		return fontName;
	}

	public int getFontSize() {
		return fontSize;
	}

	/**
	 * Stores the name even if the list has no such entry; the list then keeps its current
	 * selection.
	 */
	public void setFontName(String newFontName) {
		fontName = newFontName;
		fontList.setSelectedItem(newFontName);
	}

	public void setFontSize(int newFontSize) {
		fontSize = newFontSize;
		sizeList.setSelectedItem(String.valueOf(newFontSize));
	}

	/**
	 * Replaces the whole font list; a null array throws.
	 */
	public void setAvailableFonts(String[] availableFonts) {
		fontList.removeAllItems();
		for (int j = 0; j < availableFonts.length; j++) {
			fontList.addItem(availableFonts[j]);
		}
	}
}
