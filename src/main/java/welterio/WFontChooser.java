/*
 * Builds a panel with a font-name list, an editable size list, a sample label and OK/Cancel
 * buttons, and runs it in a modal dialog through showFontChooser. The chosen name and size live in
 * the fontName and fontSize fields: the setters store them and select the matching combo entry,
 * OKAction overwrites them from the selections, and Cancel leaves them untouched. Changing either
 * selection makes UpdateSampleText redraw the sample in the selected plain font. The combo boxes
 * are created during construction, which the setters and setAvailableFonts rely on.
 */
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

	private JLabel fontLabel = null;
	private JComboBox fontList = null;
	private JLabel sizeLabel = null;
	private JComboBox sizeList = null;
	private JPanel choicePanel = null;
	private JLabel sampleText = null;
	private JPanel buttonPanel = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	private JPanel samplePanel = null;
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
	    this.add(getChoicePanel(), null);
	    this.add(getSamplePanel(), null);
	    this.add(getButtonPanel(), null);
	    this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	    this.setSize(300, 200);
	    this.setBackground(new Color(204,204,204));
	    // One listener instance serves both combo boxes, since either change needs the sample
	    // rebuilt from both current selections.
	    UpdateSampleText sampleUpdater = new UpdateSampleText(this);
	    this.getFontList().addActionListener(sampleUpdater);
	    this.getSizeList().addActionListener(sampleUpdater);
	}

	private JLabel getFontLabel() {
		if (fontLabel == null) {
			fontLabel = new JLabel();
			fontLabel.setText("Font:");
		}
		return fontLabel;
	}

	private JComboBox getFontList() {
		if (fontList == null) {
			fontList = new JComboBox();
			fontList.setName("");
		}
		return fontList;
	}

	private JLabel getSizeLabel() {
		if (sizeLabel == null) {
			sizeLabel = new JLabel();
			sizeLabel.setText("Size:");
		}
		return sizeLabel;
	}

	private JComboBox getSizeList() {
		if (sizeList == null) {
			sizeList = new JComboBox();
			// Offers sizes 8 to 24 but stays editable, so a typed size reaches OKAction as text;
			// text that does not parse keeps the previous size.
			sizeList.setEditable(true);
			for (int j = 8; j <= 24; j++)
				sizeList.addItem(String.valueOf(j));
		}
		return sizeList;
	}

	private JPanel getChoicePanel() {
		if (choicePanel == null) {
			choicePanel = new JPanel();
			choicePanel.add(getFontLabel(), null);
			choicePanel.add(getFontList(), null);
			choicePanel.add(getSizeLabel(), null);
			choicePanel.add(getSizeList(), null);
			choicePanel.setName("jPanel");
		}
		return choicePanel;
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

	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = new JPanel();
			buttonPanel.add(getOkButton(), null);
			buttonPanel.add(getCancelButton(), null);
			buttonPanel.setName("jPanel1");
		}
		return buttonPanel;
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

	private JPanel getSamplePanel() {
		if (samplePanel == null) {
			samplePanel = new JPanel();
			samplePanel.add(getSampleText(), null);
		}
		return samplePanel;
	}
	
	public static String showFontChooser(Component parent, String[] availableFonts, String fontName, int fontSize) {
		Frame frame = JOptionPane.getFrameForComponent(parent);
		JDialog dlg = new JDialog(frame,"Choose Font",true);
		WFontChooser fontChooser = new WFontChooser();
		dlg.getContentPane().add(fontChooser);
		// Fonts are loaded before setFontName because a non-editable JComboBox only selects an
		// item already in its list; these selections also fire the sample updater, so the sample
		// starts in the given font.
		fontChooser.setAvailableFonts(availableFonts);
		fontChooser.setFontName(fontName);
		fontChooser.setFontSize(fontSize);
		fontChooser.getCancelButton().setActionCommand("Cancel");
		fontChooser.getCancelButton().addActionListener(new CancelAction(dlg));
		fontChooser.getOkButton().setActionCommand("OK");
		fontChooser.getOkButton().addActionListener(new OKAction(dlg,fontChooser));
		dlg.pack();
		dlg.setLocationRelativeTo(parent);
		// show blocks on the modal dialog until OK or Cancel hides it, so the fields read next
		// hold the outcome.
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
			// Hides without touching the chooser's fields, which is how Cancel keeps the original
			// font.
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
			// The size is only read when a font name is selected; with an empty font list both
			// fields keep their earlier values.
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
			// Builds a plain font from the two selections; a size that fails to parse leaves the
			// sample font unchanged.
			String fontName = (String)fontChooser.getFontList().getSelectedItem();
			if (fontName != null) {
				String fontSize = (String)fontChooser.getSizeList().getSelectedItem();
				if (fontSize != null) {
					try {
						int size = Integer.parseInt(fontSize);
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

	public void setFontName(String newFontName) {
		fontName = newFontName;
		// The field is set even when the name is not in the list, in which case the combo
		// selection does not move.
		fontList.setSelectedItem(newFontName);
	}

	public void setFontSize(int newFontSize) {
		fontSize = newFontSize;
		sizeList.setSelectedItem(String.valueOf(newFontSize));
	}

	public void setAvailableFonts(String[] availableFonts) {
		// Replaces the whole list; the caller's array is only read, not kept.
		fontList.removeAllItems();
		for (int j = 0; j < availableFonts.length; j++) {
			fontList.addItem(availableFonts[j]);
		}
	}
}
