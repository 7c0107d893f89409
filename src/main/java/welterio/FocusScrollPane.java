/*
 * A scroll pane that keeps the focused WCControl inside its viewport in view. While the pane is
 * showing, it listens to the global keyboard focus manager for permanentFocusOwner changes and
 * scrolls to the new owner. Because the manager is global, the listener is added when the pane
 * becomes visible and removed when it is hidden.
 */
package welterio;

public class FocusScrollPane extends javax.swing.JScrollPane implements
      java.beans.PropertyChangeListener {
   boolean focusListenerAdded = false;

   public FocusScrollPane(java.awt.Component view) {
      super(view);
      // SHOWING_CHANGED fires both on show and on hide, and focusListenerAdded keeps the
      // registration from being made twice or removed twice.
      addHierarchyListener(new java.awt.event.HierarchyListener() {
         public void hierarchyChanged(java.awt.event.HierarchyEvent event) {
            if ((event.getChangeFlags() & java.awt.event.HierarchyEvent.SHOWING_CHANGED) != 0) {
               if (!focusListenerAdded) {
                  if (isShowing()) {
                     java.awt.KeyboardFocusManager kfm = java.awt.KeyboardFocusManager
                           .getCurrentKeyboardFocusManager();
                     kfm.addPropertyChangeListener("permanentFocusOwner",
                           FocusScrollPane.this);
                     focusListenerAdded = true;
                  }
               } else {
                  if (focusListenerAdded && !isShowing()) {
                     java.awt.KeyboardFocusManager kfm = java.awt.KeyboardFocusManager
                           .getCurrentKeyboardFocusManager();
                     kfm.removePropertyChangeListener("permanentFocusOwner",
                           FocusScrollPane.this);
                     focusListenerAdded = false;
                  }
               }
            }
         }

      });

   }

   public void propertyChange(java.beans.PropertyChangeEvent evt) {
      if ((evt.getNewValue() instanceof WCControl)) {
         javax.swing.JComponent comp = (javax.swing.JComponent) evt.getNewValue();

         // Only components inside this viewport scroll it. Their bounds are converted into
         // viewport coordinates before scrolling, and the cast requires each WCControl to be a
         // JComponent.
         if (getViewport().isAncestorOf(comp)) {
            java.awt.Rectangle visRect = javax.swing.SwingUtilities
                  .convertRectangle(comp, new java.awt.Rectangle(0, 0,
                        comp.getWidth(), comp.getHeight()), getViewport());
            getViewport().scrollRectToVisible(visRect);
         }
      }

   }

}
