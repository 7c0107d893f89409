/*
 * Manages command bars (bands) docked in two JPanels that use DockBarLayout. Showing or changing a
 * bar takes two steps: a request is sent with a reply ID from setReplyHandler, and when the reply
 * arrives an inner reply class builds a Band on the Swing event thread, lets the
 * SwingDialogHandler fill it, docks it, and records it in bars under its dialog ID. The main menu
 * bar is kept apart in menuBarPanel, which dialog ID 0 refers to in sendInfo and moveBar.
 * Popup-trigger clicks on either dock bar send their screen position to the server.
 */
package welterio;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class SwingCommandBarHandler implements CommandBarHandler
{
  ClientConnection clientConnection;
  SwingDialogHandler dialogHandler;
  /**
   * Indexes 0 and 1 are the only valid dock bars; showBar and showMenuBar refuse any other onBar.
   */
  JPanel[] dockBar = new JPanel[2];
  /**
   * Null means no menu bar is docked; showMenuBar does nothing while this is set.
   */
  JPanel menuBarPanel = null;
  JMenuBar menuBar;
  /**
   * Maps an Integer dialog ID to its docked band; an entry is added only when the dialog handler
   * accepts the band.
   */
  Hashtable bars = new Hashtable( 8 );
  /**
   * Chooses between a full-width FlowLayout panel and an ordinary band to hold the menu bar.
   */
  boolean wideMenu = false;

  public SwingCommandBarHandler( ClientConnection cc, SwingDialogHandler dh, JPanel dockBar1, JPanel dockBar2 )
  {
    clientConnection = cc;
    dialogHandler    = dh;
    dockBar[0] = dockBar1;
    dockBar[1] = dockBar2;

    MouseListener menuClickListener = new MouseAdapter()
    {
      public void mousePressed( MouseEvent e )
      {
        // Both press and release are checked because platforms differ on which event is the popup
        // trigger; the point is sent in screen coordinates as "x:y", and send errors are ignored.
        if ( e.isPopupTrigger() )
        {
          try
          {
            Point pos = new Point( e.getX(), e.getY() );
            SwingUtilities.convertPointToScreen( pos, e.getComponent() );
            clientConnection.sendCommand( "", new StringBuffer( String.valueOf( pos.x ) ).append( ":" ).append( String.valueOf( pos.y ) ).toString() );
          }
          catch( IOException e1 )
          {
          }
        }
      }

      public void mouseReleased( MouseEvent e )
      {
        if ( e.isPopupTrigger() )
        {
          try
          {
            Point pos = new Point( e.getX(), e.getY() );
            SwingUtilities.convertPointToScreen( pos, e.getComponent() );
            clientConnection.sendCommand( "", new StringBuffer( String.valueOf( pos.x ) ).append( ":" ).append( String.valueOf( pos.y ) ).toString() );
          }
          catch( IOException e1 )
          {
          }
        }
      }
    };

    dockBar1.addMouseListener( menuClickListener );
    dockBar2.addMouseListener( menuClickListener );
  }

  public void setWideMenu( boolean on )
  {
    wideMenu = on;
  }

  public void showBar( int dlgId, int onBar, int x, int y )
  {
    // For an out-of-range bar, the dialog ID is sent straight back with no reply handler and no
    // band is built.
    if ( onBar < 0 || onBar > 1 )
    {
      try
      {
        clientConnection.sendCommand( "", dlgId );
      }
      catch( IOException e )
      {
      }
      return;
    }

    // The handler is registered before the send so that the reply can find it, and it is removed
    // again if the send fails so that it does not linger.
    int replyId = clientConnection.setReplyHandler( new ShowCommandBarReply( dlgId, onBar, x, y ) );
    String msg  = new StringBuffer( String.valueOf( replyId ) ).append( ':' ).append( String.valueOf( dlgId ) ).toString();

    try
    {
      clientConnection.sendCommand( "", msg );
    }
    catch( IOException e )
    {
      clientConnection.removeReplyHandler( replyId );
    }
  }

  public void showMenuBar( int onBar, int x, int y )
  {
    if ( menuBarPanel != null )
      return;

    // setMainMenu must have produced a menu bar first; a wide or band panel is built only when all
    // three checks pass.
    if ( menuBar == null )
      return;

    if ( onBar < 0 || onBar > 1 )
      return;

    if ( wideMenu )
    {
      menuBarPanel = new JPanel() {
        public Dimension getPreferredSize()
        {
          Dimension dim = super.getPreferredSize();
          // The preferred width follows the parent's width, so the wide menu stretches across the
          // whole dock bar.
          if ( getParent() != null )
            dim.width = getParent().getWidth();
          return dim;
        }
      };

      menuBarPanel.setBackground( (Color)UIManager.get( "MenuBar.background" ) );

      // The cast relies on FlowLayout being the default layout of a plain JPanel.
      FlowLayout flowLayout = (FlowLayout)menuBarPanel.getLayout();
      flowLayout.setAlignment( FlowLayout.LEADING );
      flowLayout.setVgap( 1 );
    }
    else
      menuBarPanel = createBand();

    menuBarPanel.add( menuBar );
    // The position goes to DockBarLayout as an "x,y" constraint; setMainMenu passes -1,-1 here.
    String param = new StringBuffer( String.valueOf( x ) ).append( "," ).append( String.valueOf( y ) ).toString();
    dockBar[onBar].add( menuBarPanel, param );
    // getGraphics is null while the menu bar is not yet displayable, so the layout is flagged to
    // rebuild later instead of being validated now.
    if ( menuBar.getGraphics() == null )
    {
      DockBarLayout dbl = (DockBarLayout)dockBar[onBar].getLayout();
      dbl.setRebuildLayout( true );
    }
    else
      dockBar[onBar].getParent().validate();
  }

  /**
   * Every exception, including a ClassCastException when the handler is not a SwingMenuHandler, is
   * swallowed. A null menu replaces the stored one but changes nothing on screen.
   */
  public void setMainMenu( MenuHandler menuHandler, int menuId )
  {
    try
    {
      SwingMenuHandler smh = (SwingMenuHandler)menuHandler;

      menuBar = smh.convertToMenuBar( menuId );
      if ( menuBar != null ) {
        menuBar.setBorderPainted( false );

        // The first menu is docked on bar 0; after that, the existing panel's contents are swapped
        // in place, so it keeps its position.
        if ( menuBarPanel == null )
          showMenuBar( 0, -1, -1 );
        else {
          menuBarPanel.removeAll();
          menuBarPanel.add( menuBar );

          DockBarLayout dbl = (DockBarLayout)menuBarPanel.getParent().getLayout();
          dbl.setRebuildLayout( true );
          menuBarPanel.getParent().getParent().validate();

          menuBarPanel.repaint();
        }
      }
    }
    catch( Exception e )
    {
    }
  }

  public void hideBar( int dlgId )
  {
    Integer barId = new Integer( dlgId );
    // Unknown dialog IDs are ignored.
    JPanel panel  = (JPanel)bars.get( barId );
    if ( panel != null )
    {
      bars.remove( barId );
      JPanel dockBar = (JPanel)panel.getParent();
      dockBar.remove( panel );
      dockBar.getParent().validate();
      dockBar.repaint();
      // The dialog handler is told only after the band has left its dock bar.
      dialogHandler.removeFromContainer( panel, dlgId );
    }
  }

  public void hideMenuBar()
  {
    if ( menuBarPanel != null )
    {
      JPanel dockBar = (JPanel)menuBarPanel.getParent();
      dockBar.remove( menuBarPanel );
      // Clearing the field lets showMenuBar dock a menu again.
      menuBarPanel = null;
      dockBar.getParent().validate();
      dockBar.repaint();
    }
  }

  class ShowCommandBarReply implements ReplyHandler, Runnable
  {
    private int dlgId;
    private int onBar;
    private int x;
    private int y;

    public ShowCommandBarReply( int dlgId, int onBar, int x, int y )
    {
      this.dlgId = dlgId;
      this.onBar = onBar;
      this.x     = x;
      this.y     = y;
    }

    /**
     * The reply's content is not read; invokeLater moves the Swing work from the calling thread
     * onto the event thread.
     */
    public void OnReply( RxCommand command )
    {
      SwingUtilities.invokeLater( this );
    }

    public void run()
    {
      dialogHandler.setFlags( dlgId, 2 );
      JPanel panel = createBand();

      // If the dialog handler refuses the band, the dialog ID is sent back and nothing is docked
      // or recorded.
      if ( dialogHandler.addToContainer( panel, dlgId ) )
      {
        String param = new StringBuffer( String.valueOf( x ) ).append( "," ).append( String.valueOf( y ) ).toString();
        dockBar[onBar].add( panel, param );
        dockBar[onBar].getParent().validate();
        bars.put( new Integer( dlgId ), panel );
      }
      else
      {
        try
        {

          clientConnection.sendCommand( "", dlgId );
        }
        catch( IOException e )
        {
        }
      }
    }
  }

  protected JPanel createBand()
  {
    return new Band( this );
  }

  /** Send information about the given command object to the provider.
   ** Uses replyId to identify the command object on the provider.
   **
   **/
  public void sendInfo( int dlgId, int replyId )
  {
    // A missing panel is reported as bar 0 at 0,0; the reply has the form "replyId:onBar:x:y", for
    // example "7:1:10:0".
    int onBar = 0;
    int x     = 0;
    int y     = 0;
    JPanel panel;

    if ( dlgId == 0 )
      panel = menuBarPanel;
    else
      panel = (JPanel)bars.get( new Integer( dlgId ) );

    if ( panel != null )
    {
      JPanel dBar = (JPanel)panel.getParent();
      if ( dBar == dockBar[1] )
        onBar = 1;
      x = panel.getX();
      y = panel.getY();
    }

    try
    {
      clientConnection.sendCommand( "", new StringBuffer( String.valueOf( replyId ) ).append( ':' ).append( String.valueOf( onBar ) ).append( ':' ).append( String.valueOf( x ) ).append( ':' ).append( String.valueOf( y ) ).toString() );
    }
    catch( IOException e )
    {
    }
  }

  public void moveBar( int dlgId, int toDockBar, int x, int y )
  {
    JPanel panel;

    if ( dlgId == 0 )
      panel = menuBarPanel;
    else
      panel = (JPanel)bars.get( new Integer( dlgId ) );

    if ( panel == null )
      return;

    // A negative coordinate keeps the band's current position.
    if ( x < 0 || y < 0 )
    {
      x = panel.getX();
      y = panel.getY();
    }

    // -1 keeps the band on its current dock bar; any other value outside 0..1 would fail the array
    // index.
    moveBar( panel, toDockBar == -1 ? null : dockBar[ toDockBar ], x, y );
  }

  public void moveBar( JPanel band, JPanel toDockBar, int x, int y )
  {
    JPanel curDockBar = (JPanel)band.getParent();
    if ( toDockBar == null )
      toDockBar = curDockBar;
    // Adding the band to another container removes it from its old one; a move within the same bar
    // goes through the layout instead.
    if ( toDockBar != curDockBar )
    {
      String param = new StringBuffer( String.valueOf( x ) ).append( "," ).append( String.valueOf( y ) ).toString();
      toDockBar.add( band, param );
      toDockBar.getParent().validate();
      curDockBar.repaint();
    }
    else
    {
      DockBarLayout dbl = (DockBarLayout)curDockBar.getLayout();
      dbl.moveLayoutComponent( band, x, y );
      curDockBar.invalidate();
      curDockBar.getParent().validate();
    }
  }

  public void changeBar( int fromId, int toId )
  {
    // This follows the same pattern as showBar: register, send "replyId:toId", and drop the
    // handler if the send fails.
    int replyId = clientConnection.setReplyHandler( new ChangeCommandBarReply( fromId, toId ) );
    String msg = new StringBuffer( String.valueOf( replyId ) ).append( ':' ).append( String.valueOf( toId ) ).toString();

    try
    {
      clientConnection.sendCommand( "", msg );
    }
    catch( IOException e )
    {
      clientConnection.removeReplyHandler( replyId );
    }
  }

  class ChangeCommandBarReply implements ReplyHandler, Runnable
  {
    int fromId;
    int toId;

    public ChangeCommandBarReply( int fromId, int toId )
    {
      this.fromId = fromId;
      this.toId   = toId;
    }

    public void OnReply( RxCommand command )
    {
      SwingUtilities.invokeLater( this );
    }

    public void run()
    {
      Integer oldKey   = new Integer( fromId );
      JPanel panel     = (JPanel)bars.get( oldKey );
      // If there is no band for fromId, toId is sent back so the server is still answered.
      if ( panel == null )
      {
        try
        {
          clientConnection.sendCommand( "", toId );
        }
        catch( IOException e )
        {
        }
        return;
      }

      JPanel curDockBar = (JPanel)panel.getParent();
      DockBarLayout dbl = (DockBarLayout)curDockBar.getLayout();
      JPanel newPanel   = createBand();
      if ( dialogHandler.addToContainer( newPanel, toId ) )
      {
        // The layout is told of the replacement before the components are swapped, which is why
        // the new band is added without a position string.
        dbl.replaceLayoutComponent( panel, newPanel );
        bars.remove( oldKey );
        bars.put( new Integer( toId ), newPanel );
        curDockBar.remove( panel );
        curDockBar.add( newPanel );
        curDockBar.invalidate();
        curDockBar.getParent().validate();
      }
      else
      {
        try
        {
          clientConnection.sendCommand( "", toId );
        }
        catch( IOException e )
        {
        }
      }
    }
  }

  /**
   * Dock bars that are null are skipped.
   */
  public void setWrap( boolean wrap )
  {
    if ( dockBar[ 0 ] != null )
      ((DockBarLayout)dockBar[ 0 ].getLayout()).setWrap( wrap );

    if ( dockBar[ 1 ] != null )
      ((DockBarLayout)dockBar[ 1 ].getLayout()).setWrap( wrap );
  }

  public JPanel nextDockBar( JPanel fromDockBar )
  {
    JPanel next = null;
    // Any panel other than dock bar 0 leads to bar 0; if the chosen bar is null, fromDockBar is
    // returned, so the result is null only when fromDockBar is.
    if ( fromDockBar == dockBar[ 0 ] )
    next = dockBar[ 1 ];
    else
    next = dockBar[ 0 ];
    if ( next == null )
      next = fromDockBar;
    return( next );
  }
}
