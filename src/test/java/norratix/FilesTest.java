package norratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.Test;

import welterio.ImageDecoder;
import welterio.WCGraphic;

public class FilesTest
{
	static File folder(String name) throws Exception
	{
		File dir = new File("target/" + name).getAbsoluteFile();
		dir.mkdirs();
		// Deletes the files directly inside, so the output of an earlier run cannot satisfy this
		// run's checks.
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
		// The file is named Red.bmp, while the tests ask for it as red.bmp and RED.BMP.
		ImageIO.write(red, "bmp", new File(StandIn.IMAGES, "Red.bmp"));
	}

	@Test
	public void imageListCreatedGrownAndQueried() throws Exception
	{
		redBitmap();
		try (StandIn s = StandIn.logOn("245 16 16 u0 1 1 60"))
		{
			// substring(6) drops the 6-character "RP:60:" prefix and leaves the handle.
			String handle = s.message("RP:60:").substring(6);
			// Adding the same file twice gives indices 0 and 1, and the count read afterwards is
			// 2.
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

	/**
	 * An icon file of one image: its directory entry, then the bitmap header for width w, height h
	 * and the bits per pixel, with the palette size given.
	 */
	static ByteBuffer icon(int w, int h, int bits, int colours)
	{
		// Little-endian, as icon files are; 256 bytes leave room after the 62 header bytes for the
		// palette, pixels and mask that callers append, and any byte they don't write stays zero.
		ByteBuffer b = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
		// Icon file header: reserved 0, type 1, one image.
		b.putShort((short)0).putShort((short)1).putShort((short)1);
		// A 16-byte directory entry whose last field, 22, is the offset of the bitmap header: 6
		// header bytes plus 16 entry bytes.
		b.put((byte)w).put((byte)h).put((byte)0).put((byte)0).putShort((short)1).putShort((short)bits).putInt(0).putInt(22);
		// A 40-byte bitmap header whose height is 2*h, because the colour image and the 1-bit mask
		// are stacked.
		b.putInt(40).putInt(w).putInt(2 * h).putShort((short)1).putShort((short)bits).putInt(0).putInt(0).putInt(0).putInt(0);
		// The buffer comes back positioned at byte 62, right after the header.
		return b.putInt(colours).putInt(0);
	}

	@Test
	public void iconsAndBitmapsDecoded() throws Exception
	{
		// 32 bits a pixel, all blue
		ByteBuffer b = icon(2, 2, 32, 0);
		// Each int goes out as the bytes FF 00 00 00, that is blue FF, green 0, red 0, fourth byte
		// 0, and each pixel must decode as 0xFF0000FF.
		for (int j = 0; j < 4; j++) b.putInt(0x000000FF);
		ImageDecoder decoder = new ImageDecoder();
		decoder.DecodeIcon(b.array());
		for (int pixel : decoder.getIntPixels()) assertEquals(0xFF0000FF, pixel);
		// 8 bits a pixel: each row of the mask is padded to 4 bytes
		b = icon(8, 2, 8, 2).putInt(0x0000FF).putInt(0x00FF00);
		// 16 pixel bytes, all index 0 (8 wide, 2 rows), then the mask: 8 pixels need 1 byte,
		// padded to 4; the first row goes out as the bytes 00 FF FF FF, so the second row's mask
		// starts only after the padding.
		b.put(new byte[16]).putInt(0xFFFFFF00).putInt(0);
		decoder.DecodeIcon(b.array());
		for (byte pixel : decoder.getBytePixels()) assertEquals(0, pixel);
		// a bitmap with a larger info header has its palette after it
		b = ByteBuffer.allocate(134).order(ByteOrder.LITTLE_ENDIAN);
		// Pixel data starts at 130 = 14 + 108 + 8.
		b.put((byte)'B').put((byte)'M').putInt(134).putInt(0).putInt(130);
		// The first 40 bytes of the 108-byte header: 2 by 1 pixels, 8 bits a pixel, 2 palette
		// colours.
		b.putInt(108).putInt(2).putInt(1).putShort((short)1).putShort((short)8).putInt(0).putInt(4).putInt(0).putInt(0).putInt(2).putInt(0);
		// 17 ints fill the remaining 68 bytes of the info header, so the palette lines up only if
		// the decoder skips all 108 bytes.
		for (int j = 0; j < 17; j++) b.putInt(0x11111111);
		// The palette bytes 00 00 FF 00 give red and 00 FF 00 00 give green; the pixels are
		// indices 0 and 1, and the last 2 bytes stay zero as row padding.
		b.putInt(0xFF0000).putInt(0x00FF00).put((byte)0).put((byte)1);
		decoder.DecodeBMP(b.array());
		assertEquals(0xFFFF0000, decoder.getColorModel().getRGB(decoder.getBytePixels()[0]));
		assertEquals(0xFF00FF00, decoder.getColorModel().getRGB(decoder.getBytePixels()[1]));
	}

	@Test
	public void imageFetchedAndShown() throws Exception
	{
		redBitmap();
		try (StandIn s = StandIn.logOn(DialogTest.script(
			"22 100 10 0xA 10 50 40 40 0x50000000 0 \"\" \"RED.BMP\"", "sleep 300", "16 100 99")))
		{
			// The control's text, RED.BMP, is asked for as red.bmp.
			assertTrue(s.message("GI:").endsWith(":red.bmp"));
			WCGraphic graphic = StandIn.find(WCGraphic.class);
			// Retries until painting the graphic into an offscreen image shows red at its centre,
			// since the image arrives after the control is shown.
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
		// 600 bytes, more than one 512-byte block.
		String data = "0123456789".repeat(60);
		try (StandIn s = StandIn.logOn("169 \"" + dir + "/data.bin\" u0x1001 70", "165 1 d\"" + data + "\"",
			"163 1 0 0 71", "164 1 600 72", "168 1 73", "166 1", "181 \"" + dir + "/*.bin\" 0 74",
			"187 \"" + dir + "/data.bin\" 75", "178 \"" + dir + "/data.bin\" 76"))
		{
			assertEquals("RP:70:1:0", s.message("RP:70:"));
			assertEquals("RP:71:0", s.message("RP:71:"));
			// A 600-byte read comes back as an RD: message with the first 512 bytes and an RE:
			// message with the remaining 88.
			assertEquals("RD:72:" + data.substring(0, 512), s.message("RD:72:"));
			assertEquals("RE:72:" + data.substring(512), s.message("RE:72:"));
			assertEquals("RP:73:600", s.message("RP:73:"));
			assertEquals("RP:74:data.bin", s.message("RP:74:"));
			assertEquals("RP:75:!:" + data, s.message("RP:75:"));
			assertEquals("RP:76:1", s.message("RP:76:"));
			// ISO-8859-1 maps each byte to one char, so the file must hold exactly the 600 bytes
			// written.
			assertEquals(data, new String(Files.readAllBytes(new File(dir, "data.bin").toPath()), StandardCharsets.ISO_8859_1));
		}
	}

	@Test
	public void fileOverwrittenShorterAndListedByWildcard() throws Exception
	{
		File dir = folder("test-overwrite");
		File notes = new File(dir, "notes.v2.txt");
		// The old content is 19 bytes, longer than the 3 written, so any leftover bytes would show
		// in the check below.
		Files.write(notes.toPath(), "the longer old text".getBytes());
		try (StandIn s = StandIn.logOn("188 \"/\" \"" + notes + "\" d\"new\" 90", "181 \"" + dir + "/*.txt\" 0 91"))
		{
			assertEquals("RP:90:0", s.message("RP:90:"));
			// The wildcard *.txt matches a name with a second dot in it.
			assertEquals("RP:91:notes.v2.txt", s.message("RP:91:"));
			assertEquals("new", new String(Files.readAllBytes(notes.toPath())));
		}
	}

	@Test
	public void iniEntriesKeepTheirComments() throws Exception
	{
		File ini = new File(folder("test-ini"), "app.ini");
		// A comment and a blank line lie between the section name and the key.
		Files.write(ini.toPath(), "[main]\n; the key\n\nkey=old\nother=x\n[next]\na=1\n".getBytes());
		try (StandIn s = StandIn.logOn("183 \"main\" \"key\" \"new\" \"" + ini + "\" 80",
			"183 \"main\" \"added\" \"2\" \"" + ini + "\" 81", "186 \"other\" \"main\" \"" + ini + "\" 82",
			"182 \"main\" \"key\" \"\" 100 \"" + ini + "\" 83"))
		{
			assertEquals("RP:83:new", s.message("RP:83:"));
			String text = new String(Files.readAllBytes(ini.toPath()));
			// key keeps its place with the new value, added goes after the last entry of [main],
			// other=x is gone after the 186 line, and every line ends with the system separator.
			assertEquals(String.join(System.lineSeparator(), "[main]", "; the key", "", "key=new", "added=2", "[next]", "a=1", ""), text);
		}
	}
}
