package norratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.Test;

import welterio.WCGraphic;

public class FilesTest
{
	static File folder(String name) throws Exception
	{
		File dir = new File("target/" + name).getAbsoluteFile();
		dir.mkdirs();
		for (File f : dir.listFiles()) f.delete();
		return dir;
	}

	/**
	 * A red 16x16 BMP, Red.bmp in the stand-in's image folder.
	 */
	static void redBitmap() throws Exception
	{
		StandIn.IMAGES.mkdirs();
		BufferedImage red = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) red.setRGB(x, y, 0xFF0000);
		ImageIO.write(red, "bmp", new File(StandIn.IMAGES, "Red.bmp"));
	}

	@Test
	public void imageListCreatedGrownAndQueried() throws Exception
	{
		redBitmap();
		try (StandIn s = StandIn.logOn("245 16 16 u0 1 1 60"))
		{
			String handle = s.message("RP:60:").substring(6);
			s.server.send("246 " + handle + " u0xFFFFFFFF 0 f\"red.bmp\" 61");
			s.server.send("246 " + handle + " u0xFFFFFFFF 0 f\"red.bmp\" 62");
			s.server.send("249 " + handle + " 63");
			s.server.send("250 " + handle + " 64");
			assertEquals("RP:61:0", s.message("RP:61:"));
			assertEquals("RP:62:1", s.message("RP:62:"));
			assertEquals("RP:63:2", s.message("RP:63:"));
			assertEquals("RP:64:16:16", s.message("RP:64:"));
		}
	}

	@Test
	public void imageFetchedAndShown() throws Exception
	{
		redBitmap();
		try (StandIn s = StandIn.logOn(DialogTest.script(
			"22 100 10 0xA 10 50 40 40 0x50000000 0 \"\" \"RED.BMP\"", "sleep 300", "16 100 99")))
		{
			assertTrue(s.message("GI:").endsWith(":red.bmp"));
			WCGraphic graphic = StandIn.find(WCGraphic.class);
			StandIn.await(() -> {
				BufferedImage shown = new BufferedImage(graphic.getWidth(), graphic.getHeight(), BufferedImage.TYPE_INT_RGB);
				graphic.paint(shown.getGraphics());
				return new Color(shown.getRGB(graphic.getWidth() / 2, graphic.getHeight() / 2)).equals(Color.RED);
			});
		}
	}

	@Test
	public void fileWrittenReadInBlocksAndListed() throws Exception
	{
		File dir = folder("test-files");
		String data = "0123456789".repeat(60);
		try (StandIn s = StandIn.logOn("169 \"" + dir + "/data.bin\" u0x1001 70", "165 1 d\"" + data + "\"",
			"163 1 0 0 71", "164 1 600 72", "168 1 73", "166 1", "181 \"" + dir + "/*.bin\" 0 74",
			"187 \"" + dir + "/data.bin\" 75", "178 \"" + dir + "/data.bin\" 76"))
		{
			assertEquals("RP:70:1:0", s.message("RP:70:"));
			assertEquals("RP:71:0", s.message("RP:71:"));
			assertEquals("RD:72:" + data.substring(0, 512), s.message("RD:72:"));
			assertEquals("RE:72:" + data.substring(512), s.message("RE:72:"));
			assertEquals("RP:73:600", s.message("RP:73:"));
			assertEquals("RP:74:data.bin", s.message("RP:74:"));
			assertEquals("RP:75:!:" + data, s.message("RP:75:"));
			assertEquals("RP:76:1", s.message("RP:76:"));
			assertEquals(data, new String(Files.readAllBytes(new File(dir, "data.bin").toPath()), StandardCharsets.ISO_8859_1));
		}
	}

	@Test
	public void iniEntriesKeepTheirComments() throws Exception
	{
		File ini = new File(folder("test-ini"), "app.ini");
		Files.write(ini.toPath(), "[main]\n; the key\n\nkey=old\nother=x\n[next]\na=1\n".getBytes());
		try (StandIn s = StandIn.logOn("183 \"main\" \"key\" \"new\" \"" + ini + "\" 80",
			"183 \"main\" \"added\" \"2\" \"" + ini + "\" 81", "186 \"other\" \"main\" \"" + ini + "\" 82",
			"182 \"main\" \"key\" \"\" 100 \"" + ini + "\" 83"))
		{
			assertEquals("RP:83:new", s.message("RP:83:"));
			String text = new String(Files.readAllBytes(ini.toPath()));
			assertEquals(String.join(System.lineSeparator(), "[main]", "; the key", "", "key=new", "added=2", "[next]", "a=1", ""), text);
		}
	}
}
