/*
 * Draws a full-screen dial with a needle whose angle comes from calendar.getQibla(), plus the
 * getQiblaDirection() text at the bottom and the location name at the top. The constructor
 * registers with Navigator, computes the layout once through setSize and adds a back command.
 * paint clears and draws the header, then the dial, then the needle, so each layer draws over the
 * one before. The fonts, fontHeight and compassRect set by setSize are shared by all three drawing
 * methods. Angles are long values from class a, and toScreenX/toScreenY turn them into integer
 * pixel offsets from the screen centre.
 */
package com.evlalio.alsalah.midp;

import com.evlalio.alsalah.CalendarFactory;
import com.evlalio.alsalah.Location;
import com.evlalio.alsalah.PrayerCalendar;
import com.evlalio.alsalah.Strings;
import com.evlalio.alsalah.mobile.Rect;
import com.evlalio.alsalah.mobile.Theme;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import net.nordavex.math.a;

public class CompassCanvas extends Canvas implements CommandListener {
	
	private final PrayerCalendar calendar = CalendarFactory.getCalendar();
	private Rect compassRect;
	private Font font, smallFont;
	private int fontHeight;
	protected int height, width;
	private Location location;
	
	/**
	 * Used twice in drawNeedle: subtracted from the needle angle, and added to and subtracted from
	 * it again to spread the arrowhead's two base corners.
	 */
	private static final long angleOffset = a.c(a.a_4, a.a("2"));

	public CompassCanvas() {
		Navigator.getInstance().initCanvas(this);
		// Layout is computed from the canvas size at construction time only.
		setSize(getWidth(), getHeight());
		addCommand(new Command(Strings.getString("back"), Command.BACK, 1));		
		setCommandListener(this);
	}

	protected final void setSize(int w, int h) {
		height = h;
		width = w;
		// Both limits must hold for the larger fonts, so a 240x320 screen still gets the small
		// ones.
		if (width >= 250 && height >= 200) {
			font = Theme.boldFont;
			smallFont = Theme.plainFont;
		} else {
			font = Theme.smallBoldFont;
			smallFont = Theme.smallFont;
		}
		fontHeight = font.getHeight();
		
		// The dial's side is the smaller dimension minus three font heights, which leaves room for
		// the text lines at top and bottom. With 240x320 and fontHeight 16 this gives min(192,
		// 272) = 192, and the rect is (24, 64, 192, 192), centred on the screen.
		int size = Math.min(width - (fontHeight << 1) - fontHeight, height - (fontHeight << 1) - fontHeight);
		compassRect = new Rect((width - size) >> 1, (height - size) >> 1, size, size);
	}
	
	public final void setLocation(Location location) {
		this.location = location;
	}
	
	protected void paint(Graphics g) {
		drawHeader(g);
		drawCompass(g);
		drawNeedle(g);
	}
	
	protected final void drawHeader(Graphics g) {
		// The previous colour is restored after the full-screen fill, which also erases whatever
		// was painted before.
		int saved_color = g.getColor();
		g.setColor(Theme.shadowColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(saved_color);
	
		String head = calendar.getQiblaDirection();
		
		// The box is at least half the screen wide, or the text width plus 10 pixels if that is
		// wider.
		int w = Math.max(
				font.stringWidth(head) + 10,
				width >> 1);
		int x = (width - w) >> 1;
		int y = height - font.getHeight() - 1;
		g.setColor(Theme.focusColor);
		g.drawRect(x, y, w, font.getHeight());
		g.setFont(smallFont);
		g.setColor(Theme.backgroundColor);
		g.drawString(head, width >> 1, height, Graphics.BOTTOM | Graphics.HCENTER);
		
		// With no location set, the top line is skipped; setLocation does not repaint, so a new
		// location shows on the next paint.
		if (location != null) {
			g.setFont(font);
			 g.setColor(Theme.hintColor);
			 g.drawString(location.toString(), width >> 1, 1, Graphics.TOP | Graphics.HCENTER);
		}
	}
				
	protected final void drawCompass(Graphics g) {
		// notch sets the size of the four square cut-outs at the cardinal points and the inset of
		// the inner ring.
		int notch = fontHeight + 1;
		int notch2 = notch >> 1;
		int h2 = height >> 1;
		int w2 = width >> 1;

		g.setColor(Theme.foregroundColor);
		// These two outlines, offset 1 and 2 pixels, are drawn before the fill, so only their
		// lower-right edge stays visible as a shadow.
		g.drawArc(compassRect.x + 1, compassRect.y + 1, compassRect.width, compassRect.height, 0, 360);
		g.drawArc(compassRect.x + 2, compassRect.y + 2, compassRect.width, compassRect.height, 0, 360);
		
		g.setColor(Theme.highlightColor);
		g.fillArc(compassRect.x, compassRect.y, compassRect.width, compassRect.height, 0, 360);
		g.setColor(Theme.shadowColor);
		// The squares are centred on the screen's middle row and column (w2, h2), which match the
		// dial's centre because compassRect is centred.
		g.fillRect(w2 - notch2, compassRect.y, notch, notch);
		g.fillRect(compassRect.x, h2 - (notch / 2), notch, notch);
		g.fillRect(w2 - notch2, compassRect.y + compassRect.height - notch, notch, notch);
		g.fillRect(compassRect.x + compassRect.width - notch, h2 - (notch / 2), notch, notch);
		g.setColor(Theme.borderColor);
		g.drawArc(compassRect.x, compassRect.y, compassRect.width, compassRect.height, 0, 360);
		g.setColor(Theme.shadowColor);
		g.drawArc(compassRect.x + notch, compassRect.y + notch, compassRect.width - (notch << 1), compassRect.height - (notch << 1), 0, 360);

		// r2 lies just inside the rim, r3 is the inner end of the rim ticks, and r4 is the spoke
		// length. Size 192 with notch 17 gives r2 95, r3 79, r4 58.
		int r2 = (compassRect.width >> 1) - 1;
		int r3 = r2 - notch + 1;
		int r4 = (r2 << 1) / 3 - 5;
		long angle = a.a(0L);
		long angleDelta = a.c(a.a_4, a.a(12L));
		// 24 ticks around the dial; every third one is a main direction
		for(int i=0; i<8; i+=1) {
			for(int k = 0; k < 3; k+=1) {
				if (k == 0) {
					g.setColor(Theme.shadowColor);
					int r5 = r4;
					if (i % 2 != 0)
						r5 -= 4;
					// Spokes alternate solid and dotted, and the dotted ones are 4 pixels shorter.
					g.setStrokeStyle(i % 2 == 0? Graphics.SOLID: Graphics.DOTTED);
					g.drawLine(toScreenX(angle, r5) + w2, toScreenY(angle, r5) + h2, w2, h2);
					// The stroke is reset so the rim tick and any later drawing are solid.
					g.setStrokeStyle(Graphics.SOLID);
					int x1 = toScreenX(angle, r2) + w2;
					int y1 = toScreenY(angle, r2) + h2;
					int x2 = toScreenX(angle, r3) + w2;
					int y2 = toScreenY(angle, r3) + h2;
					g.drawLine(x1, y1, x2, y2);
				} else {
					int r5 = r2 - notch2;
					int x = toScreenX(angle, r5) + w2;
					int y = toScreenY(angle, r5) + h2;
					g.setColor(Theme.focusColor);
					// Equal end points plot a single pixel.
					g.drawLine(x, y, x, y);
				}
				angle = a.d(angle, angleDelta);
			}
		}
		g.setColor(Theme.hintColor);
		g.setFont(font);
		g.drawString("N", w2, compassRect.y + 1, Graphics.TOP | Graphics.HCENTER);
		g.drawString("W", compassRect.x + 2, h2 - (notch / 2), Graphics.TOP | Graphics.LEFT);
		g.drawString("S", w2, compassRect.y + compassRect.height - 1, Graphics.BOTTOM | Graphics.HCENTER);
		g.drawString("E", compassRect.x + compassRect.width - 2, h2 - (notch / 2), Graphics.TOP | Graphics.RIGHT);
	}
	
	protected final void drawNeedle(Graphics g) {
		int h2 = height >> 1;
		int w2 = width >> 1;
		// The shaft stops 8 pixels plus a font height inside the rim; the arrow tip reaches 7
		// pixels further.
		int r0 = (compassRect.width >> 1) - font.getHeight() - 8;
		long angle = a.a( calendar.getQibla() ) - angleOffset;
		int cosX = toScreenX(angle, r0) + w2;
		int cosY = toScreenY(angle, r0) + h2;
		g.setColor(Theme.borderColor);
		g.drawLine(w2, h2, cosX, cosY);
		g.setColor(Theme.backgroundColor);
		// The hub is drawn after the shaft so it covers the shaft's start at the centre.
		g.fillRoundRect(w2 - 4, h2 - 4, 8, 8, 6, 6);
		g.setColor(Theme.borderColor);
		g.drawRoundRect(w2 - 4, h2 - 4, 8, 8, 6, 6);

		// The arrowhead's base corners sit 3 pixels from the shaft's end, and its tip is at r0 + 7
		// from the centre. The three lines outline the triangle.
		int r2 = 3;
		int sx = toScreenX(angle - angleOffset, r2) + cosX;
		int sy = toScreenY(angle - angleOffset, r2) + cosY;
		int ex = toScreenX(angle + angleOffset, r2) + cosX;
		int ey = toScreenY(angle + angleOffset, r2) + cosY;
		int x = toScreenX(angle, r0 + 7) + w2;
		int y = toScreenY(angle, r0 + 7) + h2;
		g.drawLine(sx, sy, ex, ey);
		g.drawLine(sx, sy, x, y);
		g.drawLine(x, y, ex, ey);
	}

	public void commandAction(Command c, Displayable d) {
		Navigator.back();
	}
	
	/**
	 * Only the star key goes back; other keys are ignored.
	 */
	protected void keyPressed(int i) {
		if (i == Canvas.KEY_STAR)
			Navigator.back();
	}
	
	/**
	 * The string is cut at the first '.', so the fraction is dropped toward zero ("-12.7" becomes
	 * -12). A string starting with '.' is left whole. parseInt throws NumberFormatException if
	 * other non-digit text remains.
	 */
	private static int toScreenX(long angle, int r) {
		long sin = a.f(angle);
		long value = a.b(sin, a.a(r));
		String str = a.a(value, 0);
		int pos = str.indexOf('.');
		if (pos > 0) {
			str = str.substring(0, pos);
		}
		return Integer.parseInt(str);
	}
	
	/**
	 * Works the same way as toScreenX, but takes a.d of the angle instead of a.f.
	 */
	private static int toScreenY(long angle, int r) {
		long cos = a.d(angle);
		long value = a.b(cos, a.a(r));
		String str = a.a(value, 0);
		int pos = str.indexOf('.');
		if (pos > 0) {
			str = str.substring(0, pos);
		}
		return Integer.parseInt(str);
	}
	
}
