package welterio;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This panel prompts the user for their logon credentials.
 */
public class LoginPanel extends JPanel {

  private JLabel      jLabel  = null;
  private JTextField  userNameField = null;
  private JLabel      jLabel1 = null;
  private JPasswordField  passwordField = null;
  private JLabel jLabel2 = null;
  private JTextField serverField = null;
  private JButton logonButton = null;
  /**
   * Field initializers run before the constructor body, so this listener already exists when
   * initialize() attaches it to the fields.
   */
  private EnableDisableLoginListener enableDisableLoginListener = new EnableDisableLoginListener();
  private JLabel suppliedImage = null;

  /**
	 * Creates the panel, optionally showing the supplied image above the Logon button.
	 */
  public LoginPanel(JLabel imageToShow) {
    super();
    this.suppliedImage = imageToShow;
    // Every component is created here through the lazy getters, so the setters and
    // addLogonListener can rely on non-null fields after construction.
    initialize();
  }

  /**
	 * This method initializes this
	 *
	 */
  private void initialize() {
    GridBagConstraints  cc = new GridBagConstraints();
    GridBagConstraints  ec = new GridBagConstraints();
    GridBagConstraints  bc = new GridBagConstraints();
    cc.gridx = GridBagConstraints.RELATIVE;
    cc.gridy = GridBagConstraints.RELATIVE;
    cc.insets = new Insets(4, 4, 4, 4);
    cc.anchor = GridBagConstraints.WEST;
    ec.weightx = 1.0;
    ec.fill = GridBagConstraints.HORIZONTAL;
    // REMAINDER ends the row after each field, so each label and field pair takes one row.
    ec.gridwidth = GridBagConstraints.REMAINDER;
    ec.insets = new Insets(0, 4, 0, 4);
    ec.anchor = GridBagConstraints.WEST;
    // Column 1 puts the button under the fields rather than under the labels.
    bc.gridx = 1;
    bc.insets = new Insets(10, 0, 0, 0);
    this.setLayout(new GridBagLayout());
    this.add(getJLabel(), cc);
    this.add(getUserNameField(), ec);
    this.add(getJLabel1(), cc);
    this.add(getPasswordField(), ec);
    this.add(getJLabel2(), cc);
    this.add(getServerField(), ec);
    if (suppliedImage != null) {
      GridBagConstraints c2 = new GridBagConstraints();
      c2.gridx = GridBagConstraints.RELATIVE;
      c2.gridy = GridBagConstraints.RELATIVE;
      c2.insets = new Insets(16, 0, 0, 0);
      c2.anchor = GridBagConstraints.CENTER;
      this.add(suppliedImage, c2);
    }
    this.add(getLogonButton(), bc);
    this.setSize(402, 180);
    this.setBorder(BorderFactory.createTitledBorder(null, "Login to the wIntegrate Server", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
    this.setPreferredSize(new Dimension(402, 180));
    // The listener only reacts to edits, so the button starts disabled while both fields are still
    // empty.
    logonButton.setEnabled(false);
  }

  /**
	 * Returns the JLabel component
	 *
	 * @return javax.swing.JLabel
	 */
  private JLabel getJLabel() {
    if (jLabel == null) {
      jLabel = new JLabel();
      jLabel.setText("User name:");
    }
    return jLabel;
  }

  /**
	 * Returns the user name JTextField component
	 *
	 * @return javax.swing.JTextField
	 */
  private JTextField getUserNameField() {
    if (userNameField == null) {
      userNameField = new JTextField();
      userNameField.setColumns(32);
      // Only the user name and server fields decide the button state; an empty password still
      // allows logon.
      userNameField.getDocument().addDocumentListener(enableDisableLoginListener);
    }
    return userNameField;
  }

  /**
	 * Returns the JLabel1 component
	 *
	 * @return javax.swing.JLabel
	 */
  private JLabel getJLabel1() {
    if (jLabel1 == null) {
      jLabel1 = new JLabel();
      jLabel1.setText("Password:");
    }
    return jLabel1;
  }

  /**
	 * Returns the JPasswordField component
	 *
	 * @return javax.swing.JPasswordField
	 */
  private JPasswordField getPasswordField() {
    if (passwordField == null) {
      passwordField = new JPasswordField();
      passwordField.setColumns(32);
    }
    return passwordField;
  }

  /**
	 * This method initializes jLabel2
	 *
	 * @return javax.swing.JLabel
	 */
  private JLabel getJLabel2() {
    if (jLabel2 == null) {
      jLabel2 = new JLabel();
      jLabel2.setText("Server:");
    }
    return jLabel2;
  }

  /**
	 * This method initializes serverField
	 *
	 * @return javax.swing.JTextField
	 */
  private JTextField getServerField() {
    if (serverField == null) {
      serverField = new JTextField();
      serverField.setColumns(32);
      serverField.getDocument().addDocumentListener(enableDisableLoginListener);
    }
    return serverField;
  }

  public JButton getLogonButton() {
    if (logonButton == null) {
      logonButton = new JButton();
      logonButton.setText("Logon");
    }
    return logonButton;
  }

  public void setUserName(String userName) {
    // setText fires document events, so filling the user name or server here also updates the
    // Logon button.
    userNameField.setText(userName);
  }

  public String getUserName() {
    return userNameField.getText();
  }

  public void setPassword(String password) {
    passwordField.setText(password);
  }

  public String getPassword() {
    return new String(passwordField.getPassword());
  }

  public void setServer(String server) {
    serverField.setText(server);
  }

  public String getServer() {
    return serverField.getText();
  }

  public void addLogonListener(ActionListener logonListener) {
    // Listeners go on the button, so they fire only while it is enabled.
    logonButton.addActionListener(logonListener);
  }

  class EnableDisableLoginListener implements DocumentListener {

    /**
     * Attribute changes do not alter text length, so they cannot change the button state.
     */
    public void changedUpdate(DocumentEvent e) {
    }

    public void insertUpdate(DocumentEvent e) {
      // An insert can never empty a field, so this only needs to enable the button.
      if (userNameField.getText().length() > 0 && serverField.getText().length() > 0)
        logonButton.setEnabled(true);
    }

    public void removeUpdate(DocumentEvent e) {
      // A removal may empty either field, so the state is recomputed in both directions.
      logonButton.setEnabled(userNameField.getText().length() > 0 && serverField.getText().length() > 0);
    }

  }

}
