/*
 * Turns a screen attribute value into a foreground/background Color pair, plus an underline flag.
 * The table holds 80 Effect slots: slots 0-63 are generated from the bits of their index, and
 * slots 64-79 are 16 fixed emulation colours, addressed through the attribute's colour indices.
 * getColoursForEffect reads the slot for the attribute's effect index. Its combine bits, possibly
 * overridden by the ignore-bold/ignore-reverse options, decide how the slot's colours merge with
 * the emulation colours, and then reverse, bold and flash are applied in that order. setEffect
 * replaces slots, and setDefaultColours restores every slot and option.
 */
package welterio;

import java.awt.Color;

public class EffectTable
{
	/**
	 * 64 generated effect slots followed by 16 emulation colours that start at COLOUR_START.
	 */
	static final int MAXCOLOURS = 80;
	static final int COLOUR_START = 64;

	private Effect effect[] = new Effect[MAXCOLOURS];

	private boolean useStyle;
	private byte defaultFgdColour, defaultBgdColour;
	private boolean effectIgnoreBold, effectIgnoreReverse;

	private int borderEffect;
	private Color borderColour;

	public EffectTable()
	{
		setDefaultColours();
	}

	/**
	 * Each bit of j adjusts the colours in turn: bit 4 picks a red foreground over green, 8 gives
	 * a blue background, 16 makes the foreground yellow, 1 halves all channels, 2 swaps foreground
	 * and background, and 32 copies the background into the foreground. For example, j=6 gives red
	 * (255,0,0), which the swap turns into a black foreground on a red background.
	 */
	public void setDefaultColours()
	{
		for (int j = 0; j < COLOUR_START; j++)
		{
			int bb, gb, rb, bf, gf, rf;
			bb = gb = rb = bf = gf = rf = 0;
			if ((j & 4) != 0) /* Red */
				rf = 255;
			else
				gf = 255;
			if ((j & 8) != 0) /* Blue */
				bb = 255;
			if ((j & 16) != 0) /* Yellow */
				rf = gf = 255;
			if ((j & 1) != 0) /* Half Tone */
			{
				rf /= 2;
				gf /= 2;
				bf /= 2;
				rb /= 2;
				gb /= 2;
				bb /= 2;
			}
			if ((j & 2) != 0) /* Reverse */
			{
				int tmp;
				tmp = gf;
				gf = gb;
				gb = tmp;
				tmp = bf;
				bf = bb;
				bb = tmp;
				tmp = rf;
				rf = rb;
				rb = tmp;
			}
			if ((j & 32) != 0) /* Foreground same as background */
			{
				gf = gb;
				rf = rb;
				bf = bb;
			}
			effect[j] = new Effect(rf, gf, bf, rb, gb, bb);
		}

		// These 16 entries use the same colour for both foreground and background, so either
		// getter returns it.
		effect[64] = new Effect(0, 0, 0);
		effect[65] = new Effect(0, 0, 128);
		effect[66] = new Effect(0, 128, 0);
		effect[67] = new Effect(0, 128, 128);
		effect[68] = new Effect(128, 0, 0);
		effect[69] = new Effect(128, 0, 128);
		effect[70] = new Effect(128, 128, 0);
		effect[71] = new Effect(192, 192, 192);
		effect[72] = new Effect(128, 128, 128);
		effect[73] = new Effect(0, 0, 255);
		effect[74] = new Effect(0, 255, 0);
		effect[75] = new Effect(0, 255, 255);
		effect[76] = new Effect(255, 0, 0);
		effect[77] = new Effect(255, 0, 255);
		effect[78] = new Effect(255, 255, 0);
		effect[79] = new Effect(255, 255, 255);

		// Default colour index 10 selects slot 74 (0,255,0), and index 0 selects slot 64 (0,0,0).
		useStyle = false;
		defaultFgdColour = 10;
		defaultBgdColour = 0;
		effectIgnoreBold = true;
		effectIgnoreReverse = false;
		borderEffect = 0;
		borderColour = new Color(0, 0, 0);
	}


	/**
	 * colours needs at least two elements: colours[0] receives the foreground and colours[1] the
	 * background. The return value is true only when the final combine has Underline set.
	 */
	boolean getColoursForEffect(Color[] colours, int curAtt, boolean hideFlash)
	{
		ScreenAttribute attr = new ScreenAttribute(curAtt);

		// With bit 0x80 set, the attribute names its colours directly from the emulation slots,
		// and no effect, style or underline applies.
		if ((curAtt & 0x80) != 0)
		{
			colours[0] = effect[COLOUR_START + attr.getForeColourIndex()].getForeColour();
			colours[1] = effect[COLOUR_START + attr.getBackColourIndex()].getBackColour();
			return false;
		}

		Effect eff = effect[attr.getEffectIndex()];

		colours[0] = eff.getForeColour();
		colours[1] = eff.getBackColour();

		int combine = eff.getCombine();

		// When an ignore option is on, the plain effect (0) and the bold (16) and reverse (2)
		// effects, and both together (18) when both options are on, take the emulation colours
		// instead of the slot's colours. They keep their Bold/Reverse flags. If both attribute
		// colours equal the defaults, combine becomes 0 and the slot's own colours stand. Any
		// other index keeps the stored combine.
		if (effectIgnoreBold && effectIgnoreReverse)
		{
			switch (attr.getEffectIndex())
			{
			case 0:
				if (defaultFgdColour == attr.getForeColourIndex()
								&& defaultBgdColour == attr.getBackColourIndex())
					combine = 0;
				else
					combine = Effect.FColIgnore | Effect.BColIgnore;
				break;
			case 16:
				if (defaultFgdColour == attr.getForeColourIndex()
								&& defaultBgdColour == attr.getBackColourIndex())
					combine = 0;
				else
					combine = Effect.FColIgnore | Effect.BColIgnore | Effect.Bold;
				break;
			case 2:
				if (defaultFgdColour == attr.getForeColourIndex()
								&& defaultBgdColour == attr.getBackColourIndex())
					combine = 0;
				else
					combine = Effect.FColIgnore | Effect.BColIgnore | Effect.Reverse;
				break;
			case 18:
				if (defaultFgdColour == attr.getForeColourIndex()
								&& defaultBgdColour == attr.getBackColourIndex())
					combine = 0;
				else
					combine = Effect.FColIgnore | Effect.BColIgnore | Effect.Reverse | Effect.Bold;
				break;
			default:
				break;
			}
		}
		else if (effectIgnoreBold)
		{
			switch (attr.getEffectIndex())
			{
			case 0:
				if (defaultFgdColour == attr.getForeColourIndex()
								&& defaultBgdColour == attr.getBackColourIndex())
					combine = 0;
				else
					combine = Effect.FColIgnore | Effect.BColIgnore;
				break;
			case 16:
				if (defaultFgdColour == attr.getForeColourIndex()
								&& defaultBgdColour == attr.getBackColourIndex())
					combine = 0;
				else
					combine = Effect.FColIgnore | Effect.BColIgnore | Effect.Bold;
				break;
			default:
				break;
			}

		}
		else if (effectIgnoreReverse)
		{
			switch (attr.getEffectIndex())
			{
			case 0:
				if (defaultFgdColour == attr.getForeColourIndex()
								&& defaultBgdColour == attr.getBackColourIndex())
					combine = 0;
				else
					combine = Effect.FColIgnore | Effect.BColIgnore;
				break;
			case 2:
				if (defaultFgdColour == attr.getForeColourIndex()
								&& defaultBgdColour == attr.getBackColourIndex())
					combine = 0;
				else
					combine = Effect.FColIgnore | Effect.BColIgnore | Effect.Reverse;
				break;
			default:
				break;
			}
		}

		int i;

		// The foreground field occupies bits 4-6; a zero field (FColSet) leaves the slot's
		// foreground untouched.
		if ((i = (combine & Effect.FColMask)) != 0)
		{
			Color emulationFgdCol = effect[COLOUR_START + attr.getForeColourIndex()]
							.getForeColour();

			switch (i)
			{
			case Effect.FColIgnore:
				colours[0] = emulationFgdCol;
				break;
			case Effect.FColAdd:
				colours[0] = addColours(colours[0], emulationFgdCol);
				break;
			case Effect.FColAnd:
				colours[0] = andColours(colours[0], emulationFgdCol);
				break;
			case Effect.FColOr:
				colours[0] = orColours(colours[0], emulationFgdCol);
				break;
			case Effect.FColEor:
				colours[0] = eorColours(colours[0], emulationFgdCol);
				break;
			case Effect.FColSub:
				// Arguments are reversed here: the result is the emulation colour minus the
				// current one, clamped at 0 per channel.
				colours[0] = subColours(emulationFgdCol, colours[0]);
				break;
			default:
				break;
			}
		}

		if ((i = (combine & Effect.BColMask)) != 0)
		{
			Color emulationBgdCol = effect[COLOUR_START + attr.getBackColourIndex()]
							.getBackColour();

			switch (i)
			{
			case Effect.BColIgnore:
				colours[1] = emulationBgdCol;
				break;
			case Effect.BColAdd:
				colours[1] = addColours(colours[1], emulationBgdCol);
				break;
			case Effect.BColAnd:
				colours[1] = andColours(colours[1], emulationBgdCol);
				break;
			case Effect.BColOr:
				colours[1] = orColours(colours[1], emulationBgdCol);
				break;
			case Effect.BColEor:
				colours[1] = eorColours(colours[1], emulationBgdCol);
				break;
			case Effect.BColSub:
				colours[1] = subColours(emulationBgdCol, colours[1]);
				break;
			default:
				break;
			}
		}

		// Reverse runs after combining, so it swaps the already merged colours.
		if ((combine & Effect.Reverse) != 0)
		{
			Color tmp = colours[0];
			colours[0] = colours[1];
			colours[1] = tmp;
		}

		// Bold brightens a channel by 128, capped at 255, if it exceeds 64 or if all three
		// channels share a quarter band (value/64). For example, (128,0,0) becomes (255,0,0), and
		// grey (64,64,64) becomes (192,192,192).
		if ((combine & Effect.Bold) != 0)
		{
			int r = colours[0].getRed();
			int g = colours[0].getGreen();
			int b = colours[0].getBlue();

			boolean grays = ((r / 64) == (b / 64) && (r / 64) == (g / 64));

			if (grays || r > 64)
				r += 128;
			if (r > 255)
				r = 255;
			if (grays || g > 64)
				g += 128;
			if (g > 255)
				g = 255;
			if (grays || b > 64)
				b += 128;
			if (b > 255)
				b = 255;

			colours[0] = new Color(r, g, b);
		}

		// A hidden flash draws the foreground in the background colour, which makes the text
		// invisible.
		if ((combine & Effect.Flash) != 0 && hideFlash)
			colours[0] = colours[1];

		if ((combine & Effect.Underline) != 0)
			return true;
		else
			return false;
	}

	/**
	 * The packed ARGB ints are combined, and Color(int) discards the alpha byte of the result.
	 */
	protected Color andColours(Color col1, Color col2)
	{
		return new Color(col1.getRGB() & col2.getRGB());
	}

	protected Color orColours(Color col1, Color col2)
	{
		return new Color(col1.getRGB() | col2.getRGB());
	}

	/**
	 * XOR is applied per channel, so each result stays within 0-255.
	 */
	protected Color eorColours(Color col1, Color col2)
	{
		return new Color(col1.getRed() ^ col2.getRed(), col1.getGreen() ^ col2.getGreen(),
						col1.getBlue() ^ col2.getBlue());
	}

	/**
	 * Each channel sum is clamped at 255; for example, 200+100 gives 255.
	 */
	protected Color addColours(Color col1, Color col2)
	{
		int r = col1.getRed() + col2.getRed();
		int g = col1.getGreen() + col2.getGreen();
		int b = col1.getBlue() + col2.getBlue();

		if (r > 255)
			r = 255;
		if (g > 255)
			g = 255;
		if (b > 255)
			b = 255;

		return new Color(r, g, b);
	}

	protected Color subColours(Color col1, Color col2)
	{
		int r = col1.getRed() - col2.getRed();
		int g = col1.getGreen() - col2.getGreen();
		int b = col1.getBlue() - col2.getBlue();

		if (r < 0)
			r = 0;
		if (g < 0)
			g = 0;
		if (b < 0)
			b = 0;

		return new Color(r, g, b);
	}

	/**
	 * idx must lie within 0-79, otherwise the array store throws.
	 */
	public void setEffect(int idx, Color foreColor, Color backColor, int style, int combine)
	{
		effect[idx] = new Effect(foreColor, backColor, style, combine);
	}

	public boolean getUseStyle()
	{
		return useStyle;
	}

	public void setUseStyle(boolean use)
	{
		useStyle = use;
	}

	int getStyle(int effectIdx)
	{
		return (effect[effectIdx].getStyle());
	}

	/**
	 * One table slot: a foreground and background colour, an ETS_* style, and combine bits read by
	 * getColoursForEffect.
	 */
	class Effect
	{
		private Color fgdColour, bgdColour;

		private int style, combine;

		static final int ETS_Join = 0x20;
		/**
		 * ETS_Join lies outside ETS_Mask, so it can be carried alongside a style number.
		 */
		static final int ETS_Mask = 0x1f;
		static final int ETS_None = 0;
		static final int ETS_Raised = 1;
		static final int ETS_Sunk = 2;
		static final int ETS_TextBox = 3;
		static final int ETS_Border = 4;
		static final int ETS_Raised2 = 5;
		static final int ETS_Sunk2 = 6;

		/**
		 * The flags use bits 0-3, the foreground mode bits 4-6 and the background mode bits 7-9,
		 * so the fields never overlap.
		 */
		static final int Underline = 0x01;
		static final int Flash = 0x02;
		static final int Reverse = 0x04;
		static final int Bold = 0x08;

		static final int FColSet = 0; // Use Value of Colour.
		static final int FColIgnore = 1 << 4; // Use supplied Colour.
		static final int FColAdd = 2 << 4; // (Colour + Supplied), clamped.
		static final int FColAnd = 3 << 4; // (Colour & Supplied).
		static final int FColOr = 4 << 4; // (Colour | Supplied).
		static final int FColEor = 5 << 4; // (Colour ^ Supplied).
		static final int FColSub = 6 << 4; // (Supplied - Current).
		static final int FColMask = 7 << 4;

		static final int BColSet = 0;
		static final int BColIgnore = 1 << 7;
		static final int BColAdd = 2 << 7;
		static final int BColAnd = 3 << 7;
		static final int BColOr = 4 << 7;
		static final int BColEor = 5 << 7;
		static final int BColSub = 6 << 7;
		static final int BColMask = 7 << 7;

		public Effect(int rf, int gf, int bf, int rb, int gb, int bb)
		{
			fgdColour = new Color(rf, gf, bf);
			bgdColour = new Color(rb, gb, bb);
			style = ETS_None;
			combine = 0;
		}

		public Effect(int r, int g, int b)
		{
			fgdColour = new Color(r, g, b);
			bgdColour = new Color(r, g, b);
			style = ETS_None;
			combine = 0;
		}

		public Effect(Color fore, Color back, int styleValue, int combineValue)
		{
			fgdColour = fore;
			bgdColour = back;
			style = styleValue;
			combine = combineValue;
		}

		Color getForeColour()
		{
			return (fgdColour);
		}

		Color getBackColour()
		{
			return (bgdColour);
		}

		int getStyle()
		{
			return (style);
		}

		int getCombine()
		{
			return (combine);
		}
	}

	public byte getDefaultBgdColour()
	{
		return defaultBgdColour;
	}

	public byte getDefaultFgdColour()
	{
		return defaultFgdColour;
	}

	public boolean isEffectIgnoreBold()
	{
		return effectIgnoreBold;
	}

	public boolean isEffectIgnoreReverse()
	{
		return effectIgnoreReverse;
	}

	public void setDefaultBgdColour(byte colour)
	{
		defaultBgdColour = colour;
	}

	public void setDefaultFgdColour(byte colour)
	{
		defaultFgdColour = colour;
	}

	public void setEffectIgnoreBold(boolean ignore)
	{
		effectIgnoreBold = ignore;
	}

	public void setEffectIgnoreReverse(boolean ignore)
	{
		effectIgnoreReverse = ignore;
	}

}
