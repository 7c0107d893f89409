/*
 * Stand-in for the applet's host (a browser's Java plug-in), which no registry serves: runs the
 * real norratix.norraTix applet in a window. Arguments are Name=value applet parameters, and one
 * folder or URL that is the code base and document base (by default the folder web/).
 *
 *   java -cp target/classes standin.AppletHost [web/] Server=localhost User=java AutoLogin=yes
 */
package standin;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import norratix.norraTix;

public class AppletHost implements AppletStub, AppletContext
{
	public final Map<String, String> parameters = new HashMap<String, String>();
	public final JFrame frame = new JFrame("norraTix");
	public final JLabel status = new JLabel(" ");
	public final norraTix applet = new norraTix();
	public URL base;
	public URL lastDocument;

	public AppletHost(String[] args) throws Exception
	{
		String baseName = "web/";
		for (String arg : args)
		{
			int eq = arg.indexOf('=');
			if (eq > 0) parameters.put(arg.substring(0, eq).toLowerCase(), arg.substring(eq + 1));
			else baseName = arg;
		}
		base = (baseName.matches("[a-zA-Z][a-zA-Z0-9+.-]+:.*") ? new URL(baseName) : new File(baseName).getAbsoluteFile().toURI().toURL());
		if (!base.toString().endsWith("/")) base = new URL(base + "/");
	}

	/**
	 * Shows the window with the applet in it and starts the applet, on the event thread.
	 */
	public static AppletHost open(String[] args) throws Exception
	{
		final AppletHost host = new AppletHost(args);
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				host.show();
			}
		});
		return host;
	}

	void show()
	{
		applet.setStub(this);
		frame.getContentPane().add(applet, BorderLayout.CENTER);
		frame.getContentPane().add(status, BorderLayout.SOUTH);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosed(WindowEvent e)
			{
				applet.stop();
				applet.destroy();
			}
		});
		frame.setSize(800, 600);
		frame.setVisible(true);
		applet.init();
		applet.start();
		frame.validate();
	}

	public static void main(String[] args) throws Exception
	{
		open(args);
	}

	// AppletStub

	public boolean isActive()
	{
		// True once the frame is shown, even before start; a plug-in marks an applet active only
		// from start to stop.
		return frame.isDisplayable();
	}

	public URL getDocumentBase()
	{
		return base;
	}

	public URL getCodeBase()
	{
		return base;
	}

	public String getParameter(String name)
	{
		return parameters.get(name.toLowerCase());
	}

	public AppletContext getAppletContext()
	{
		return this;
	}

	public void appletResize(int width, int height)
	{
	}

	// AppletContext

	public AudioClip getAudioClip(URL url)
	{
		return Applet.newAudioClip(url);
	}

	public Image getImage(URL url)
	{
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name)
	{
		// Always null, unlike a browser's context, which finds applets by name.
		return null;
	}

	public Enumeration<Applet> getApplets()
	{
		return Collections.enumeration(Collections.<Applet>singletonList(applet));
	}

	public void showDocument(URL url)
	{
		showDocument(url, "_self");
	}

	/**
	 * Hands the page on to the desktop's browser, where there is one, and prints it.
	 */
	public void showDocument(URL url, String target)
	{
		lastDocument = url;
		System.out.println("showDocument " + url + " " + target);
		try
		{
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
				Desktop.getDesktop().browse(url.toURI());
		}
		catch (Exception e)
		{
		}
	}

	public void showStatus(final String text)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				status.setText(text);
			}
		});
	}

	/**
	 * Ignored, and getStream gives null, unlike a browser's context, which keeps streams by key.
	 */
	public void setStream(String key, InputStream stream)
	{
	}

	public InputStream getStream(String key)
	{
		return null;
	}

	public Iterator<String> getStreamKeys()
	{
		return Collections.<String>emptyIterator();
	}
}
