/*
 * Builds a Swing form for user name, password and server with a Logon button, optionally showing a
 * caller-supplied label above the button. The constructor stores the image and calls initialize,
 * which creates each component through lazy getters and lays them out in a GridBagLayout. A shared
 * document listener on the user name and server fields keeps the button enabled only while both
 * hold text; the password does not affect it. Callers preset and read the values through the
 * accessors and attach their logon action with addLogonListener, which depends on construction
 * having created the button.
 */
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

  private JLabel      userNameLabel = null;
  private JTextField  userNameField = null;
  private JLabel      passwordLabel = null;
  private JPasswordField  passwordField = null;
  private JLabel serverLabel = null;
  private JTextField serverField = null;
  private JButton logonButton = null;
  /**
   * Initialised with the field declaration, so it exists before the constructor body runs
   * initialize, where the user name and server getters register it.
   */
  private EnableDisableLoginListener enableDisableLoginListener = new EnableDisableLoginListener();
  /**
   * May be null, in which case no image row is added.
   */
  private JLabel suppliedImage = null;

  /**
	 * Creates the panel, optionally showing the supplied image above the Logon button.
	 */
  public LoginPanel(JLabel imageToShow) {
    super();
    this.suppliedImage = imageToShow;
    initialize();
  }

  /**
	 * This method initializes this
	 *
	 */
  private void initialize() {
    GridBagConstraints  labelConstraints = new GridBagConstraints();
    GridBagConstraints  fieldConstraints = new GridBagConstraints();
    GridBagConstraints  buttonConstraints = new GridBagConstraints();
    // GridBagLayout copies the constraints when a component is added, so one labelConstraints
    // object serves all three labels; RELATIVE placement puts each label after the previous
    // component.
    labelConstraints.gridx = GridBagConstraints.RELATIVE;
    labelConstraints.gridy = GridBagConstraints.RELATIVE;
    labelConstraints.insets = new Insets(4, 4, 4, 4);
    labelConstraints.anchor = GridBagConstraints.WEST;
    fieldConstraints.weightx = 1.0;
    fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
    // REMAINDER makes each field end its row, so the next label starts a new row; weightx and
    // HORIZONTAL fill let the fields take the spare width.
    fieldConstraints.gridwidth = GridBagConstraints.REMAINDER;
    fieldConstraints.insets = new Insets(0, 4, 0, 4);
    fieldConstraints.anchor = GridBagConstraints.WEST;
    // Column 1 is the field column, so the button lines up under the fields rather than under the
    // labels.
    buttonConstraints.gridx = 1;
    buttonConstraints.insets = new Insets(10, 0, 0, 0);
    this.setLayout(new GridBagLayout());
    this.add(getUserNameLabel(), labelConstraints);
    this.add(getUserNameField(), fieldConstraints);
    this.add(getPasswordLabel(), labelConstraints);
    this.add(getPasswordField(), fieldConstraints);
    this.add(getServerLabel(), labelConstraints);
    this.add(getServerField(), fieldConstraints);
    if (suppliedImage != null) {
      GridBagConstraints imageConstraints = new GridBagConstraints();
      imageConstraints.gridx = GridBagConstraints.RELATIVE;
      imageConstraints.gridy = GridBagConstraints.RELATIVE;
      imageConstraints.insets = new Insets(16, 0, 0, 0);
      imageConstraints.anchor = GridBagConstraints.CENTER;
      this.add(suppliedImage, imageConstraints);
    }
    this.add(getLogonButton(), buttonConstraints);
    this.setSize(402, 180);
    this.setBorder(BorderFactory.createTitledBorder(null, "Login to the wIntegrate Server", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
    this.setPreferredSize(new Dimension(402, 180));
    // The button starts disabled because both watched fields are empty; the listener enables it
    // once both have text.
    logonButton.setEnabled(false);
  }

  /**
	 * Returns the user name label
	 *
	 * @return javax.swing.JLabel
	 */
  private JLabel getUserNameLabel() {
    if (userNameLabel == null) {
      userNameLabel = new JLabel();
      userNameLabel.setText("User name:");
    }
    return userNameLabel;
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
      userNameField.getDocument().addDocumentListener(enableDisableLoginListener);
    }
    return userNameField;
  }

  /**
	 * Returns the password label
	 *
	 * @return javax.swing.JLabel
	 */
  private JLabel getPasswordLabel() {
    if (passwordLabel == null) {
      passwordLabel = new JLabel();
      passwordLabel.setText("Password:");
    }
    return passwordLabel;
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
	 * Returns the server label
	 *
	 * @return javax.swing.JLabel
	 */
  private JLabel getServerLabel() {
    if (serverLabel == null) {
      serverLabel = new JLabel();
      serverLabel.setText("Server:");
    }
    return serverLabel;
  }

  /**
	 * Returns the server JTextField component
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
    // Setting text fires the field's document events, so presetting both user name and server
    // through these setters also enables the button.
    userNameField.setText(userName);
  }

  public String getUserName() {
    return userNameField.getText();
  }

  public void setPassword(String password) {
    passwordField.setText(password);
  }

  public String getPassword() {
    // The field hands back a char array, which is copied into a new String here.
    return new String(passwordField.getPassword());
  }

  public void setServer(String server) {
    serverField.setText(server);
  }

  public String getServer() {
    return serverField.getText();
  }

  public void addLogonListener(ActionListener logonListener) {
    // Uses the button created by initialize, which the constructor runs before any caller can
    // reach this method.
    logonButton.addActionListener(logonListener);
  }

  class EnableDisableLoginListener implements DocumentListener {

    /**
     * Left empty because plain text fields report typed or pasted text only through insertUpdate
     * and removeUpdate.
     */
    public void changedUpdate(DocumentEvent e) {
    }

    /**
     * An insertion can never empty a field, so this path only enables the button and never
     * disables it.
     */
    public void insertUpdate(DocumentEvent e) {
      if (userNameField.getText().length() > 0 && serverField.getText().length() > 0)
        logonButton.setEnabled(true);
    }

    public void removeUpdate(DocumentEvent e) {
      // A removal can empty either field, so the state is recomputed both ways: deleting the last
      // server character disables the button even while a user name is present.
      logonButton.setEnabled(userNameField.getText().length() > 0 && serverField.getText().length() > 0);
    }

  }

}
