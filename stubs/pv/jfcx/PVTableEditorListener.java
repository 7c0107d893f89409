/*
 * Stand-in for the third-party pv.jfcx PVTableEditorListener, which no registry serves: told by
 * JPVTable before a cell edit starts; returning false vetoes the edit.
 */
package pv.jfcx;

import java.util.EventListener;

import javax.swing.event.ChangeEvent;

public interface PVTableEditorListener extends EventListener
{
	boolean beforeStart(ChangeEvent e);
}
