/*
 * Maps MIDP-style font requests onto Android Paint settings. Static setup builds eight typefaces,
 * indexed by style bits 0-1 plus bit 2 for monospace. It also records which requested styles each
 * typeface lacks, so applyTo can fake them with fake bold and text skew. Each Font measures its
 * height once on the shared MEASURE_PAINT, and stringWidth measures on it too. Both lock it
 * because applyTo mutates it.
 */
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

public final class Font {
	private static float[] FONT_SIZES = new float[]{ 14.0f, 11.0f, 18.0f };
	private static Typeface[] TYPEFACES = new Typeface[8];
	private static byte[] SYNTHETIC_STYLES = new byte[8];
	private static Paint MEASURE_PAINT;
	private static Font defaultFont;

	private byte height;
	private byte face, style, size;

	static {
		for (int i = 0; i < 8; ++i) {
			String family = null;
			if ((i & 4) != 0)
				family = "monospace";
			TYPEFACES[i] = Typeface.create(family, i & 3);
			// Example: if the monospace bold-italic typeface reports only bold (1), synth is 3 &
			// ~1 = 2, so italic is faked with skew.
			SYNTHETIC_STYLES[i] = (byte) ((i & 3) & ~TYPEFACES[i].getStyle());
		}

		defaultFont = null;

		MEASURE_PAINT = new Paint();
		MEASURE_PAINT.setAntiAlias(true);
	}

	private Font(int face, int style, int size) {
		this.face = (byte) face;
		this.style = (byte) style;
		this.size = (byte) size;

		// calculate our height
		synchronized (MEASURE_PAINT) {
			Paint p = applyTo(MEASURE_PAINT);
			int top = Math.round(p.ascent());
			// Ascent is negative, so for ascent -13 and descent 4 the height is 4 - (-13) = 17.
			this.height = (byte) (Math.round(p.descent()) - top);
		}
	}

	public static Font createFont(int face, int style, int size) {
		switch (style) {
			// Style 4 is accepted, but applyTo uses only style & 3, so it renders like plain.
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				break;
			default:
				throw new IllegalArgumentException();
		}

		// Sizes 0, 8 and 16 become FONT_SIZES indices 0, 1 and 2 via size >> 3, which gives 14, 11
		// and 18.
		switch (size) {
			case 16:
			case 0:
			case 8:
				break;
			default:
				throw new IllegalArgumentException();
		}

		// Plain medium-size requests of the system face share one cached instance; every other
		// valid combination builds a new Font.
		if (face == 0 && style == 0 && size == 0)
			return getDefaultFont();
		else
			return new Font(face, style, size);
	}

	private static Font getDefaultFont() {
		if (defaultFont == null)
			defaultFont = new Font(0, 0, 0);
		return defaultFont;
	}

	public static Font getSystemFont() {
		return getDefaultFont();
	}

	public final Paint applyTo(Paint p) {
		// bits 0-1 select bold/italic, bit 2 selects the monospace typeface
		int index = (style & 3) | ((face & 0x20) >> 3);
		byte synth = SYNTHETIC_STYLES[index];

		p.setTypeface(TYPEFACES[index]);
		p.setTextSize(FONT_SIZES[size >> 3]);
		p.setFakeBoldText((synth & 1) != 0);
		p.setTextSkewX((synth & 2) == 0 ? 0.0f : 0.25f);

		return p;
	}

	public final int stringWidth(String s) {
		int length = s.length();
		synchronized (MEASURE_PAINT) {
			// The float width is rounded to the nearest int.
			return Math.round(applyTo(MEASURE_PAINT).measureText(s, 0, length));
		}
	}

	public final int getHeight() {
		return this.height;
	}

	public final int getSize() {
		return this.size;
	}

	public final int getStyle() {
		return this.style;
	}

	public final int getFace() {
		return this.face;
	}
}
