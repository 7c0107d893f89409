package welterio;

import javax.swing.JComponent;

/**
 * This class manages the creation of ActiveX controls emulated by Alias
 * controls. Currently it only maintains a list of supported controls and a
 * mapping from those controls to the Alias classes used to implement them.
 * 
 * Alias classes for this factory must inherit from JComponent.
 */

public class ActiveXAliasFactory {
    // Internal ids for the controls we have to speak of
    final static int NO_ALIAS = -1;
    final static int CALCULATOR = 0;
    final static int DIVIDER = 1;
    final static int GRID = 2;

    // These classes can be found by either of the following ways
    final static String[] progIds = { "{93803A99-B987-44A5-8651-4EC1691031F8}",
	    "{7332FEA0-D305-4F38-949C-454AC3388016}",
	    "{29F538C7-43EA-11D1-AB39-0020AF71E433}" };

    // ...or this
    final static String[] classNames = { "wIntegrate.CalculatorCtrl.1",
	    "wIntegrate.Divider.1", "wIntegrate.GridCtrl.1" };

    /**
     * Create an Alias control for a class name, or for a ProgId if the name
     * starts with '{'.
     */
    static JComponent createControl(DialogDefinition dialogDefinition,
	    int ctrlId, String className, int style) {
	// Returns null when the name or ProgId is not recognised.
	JComponent control = null;
	int aliasId;

	// This will either be an ProgId string delimited by'{' and '}' or,
	// a probably dotted class name
	if (className.startsWith("{")) {
	    aliasId = getIdFromProgId(className);
	} else {
	    aliasId = getIdFromClassName(className);
	}

	switch (aliasId) {
	case CALCULATOR:
	    control = new WCCalculator(dialogDefinition, ctrlId,
		    (style & DialogDefinition.WS_TABSTOP) != 0);
	    break;
	case DIVIDER:
	    control = new WCDivider(dialogDefinition, ctrlId);
	    break;
	case GRID:
	    control = new WCGrid(dialogDefinition, ctrlId,
		    (style & DialogDefinition.WS_TABSTOP) != 0);
	    break;
	default:
	    Log.println(new StringBuffer(
		    "Can't create ActiveX alias for class id ").append(className)
		    .toString());
	}
	return control;
    }

    /**
     * Look up a control for a class name
     */
    static int getIdFromClassName(String className) {
	int id = NO_ALIAS;
	// Index j matches the CALCULATOR, DIVIDER and GRID ids, so progIds and classNames must stay in
	// that order. The first match wins.
	for (int j = 0; j < classNames.length && id == NO_ALIAS; j++) {
	    if (className.equalsIgnoreCase(classNames[j]))
		id = j;
	}
	return id;
    }

    /**
     * Look up a control for a ProgId
     */
    static int getIdFromProgId(String progId) {
	int id = NO_ALIAS;
	for (int j = 0; j < progIds.length && id == NO_ALIAS; j++) {
	    if (progId.equalsIgnoreCase(progIds[j]))
		id = j;
	}
	return id;
    }

    /**
     * Get the internal ProgID for a class name (e,g.
     * wIntegrate.CalculatorCtrl.1"
     */
    static String getProgIdForClassName(String className) {
	int aliasId = getIdFromClassName(className);
	// Returns an empty string, not null, for an unknown name.
	return aliasId == NO_ALIAS ? "" : progIds[aliasId];
    }
}
