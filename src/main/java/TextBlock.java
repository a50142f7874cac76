/**
 * Text widget holding a text buffer, a font object and a line layout. With wrapping off,
 * layoutText trims trailing spaces and measures the text as one line; with wrapping on, wrapLines
 * breaks it to the widget width and relayout stores each line's start, end and width and resizes
 * the height. paint draws the wrapped lines or the single measured line. Changes to text, font,
 * width or the wrap flag go through relayout, since paint reads lineWidths.
 */
public final class TextBlock extends Widget
{
	public TextBuffer text;
	public SoundPlayer font;
	public byte alignment = 0;
	/**
	 * Width the wrapped layout was built for; relayoutOnResize compares it with the current width.
	 */
	public short layoutWidth;
    /**
     * Per line, low 16 bits hold the start and high 16 bits the end, with one entry more than
     * lineCount.
     */
    public int[] lineOffsets;
    public short[] lineWidths;
    public short lineCount;
    public boolean wrapEnabled;
    /**
     * When true, layoutText keeps trailing spaces and the stored length.
     */
    public boolean locked;
    /**
     * Line index passed to drawLines, kept within 0..lineCount-1 by setCursor.
     */
    public short cursor;
    public int textLength;

	public TextBlock()
	{
		this.text = new TextBuffer(2);
		this.lineCount = 1;
	}

	public TextBlock(ContainerNode id)
	{
		this.text = new TextBuffer(2);
		this.lineCount = 1;
		
		setParent(id);
	}



	public final void setAlignment(byte align)
	{
		if (this.alignment != align)
		{
			this.alignment = align;

			refresh();
		}
	}


	public final void setWrap(boolean wrap)
	{
		if (wrap != this.wrapEnabled)
		{
			this.wrapEnabled = wrap;

			// Either way the lines are laid out again: one line when wrapping is off.
			relayout();

			refresh();
		}
	}


	public final void assignText(TextBuffer newText)
	{
		setText(newText);
	}

	public final void setText(TextBuffer newText)
	{
		this.text = newText;
		this.textLength = this.text.byteLengthText();
		
		relayout();
		setCursor(0);
	}

	private void setCursor(int line) {
		this.cursor = (line < 0 ? 0 : (line >= this.lineCount && this.lineCount > 0 ? (short)(this.lineCount - 1) : (short)line));
		
		refresh();
	}

	public final void paint(ClipRegion clip)
	{
		TextBuffer buffer = this.text;
		SoundPlayer fnt = this.font;
		
		// Empty text or no font draws nothing; the single-line branch reads lineWidths[0].
		if (!(buffer.isEmptyText()) && fnt != null)
		{
			if (this.wrapEnabled && this.lineCount > 1)
				clip.drawLines(buffer, this.lineOffsets, this.lineCount, this.posX, this.posY, this.width, this.height, this.cursor, fnt, this.alignment, this.lineWidths);
			
			else clip.drawText(buffer, this.posX, this.posY, this.width, this.height, fnt, this.alignment, 0, this.textLength, this.lineWidths[0]);
		}
	}

	@Override
	public final void readState(ObjectReader reader)
	{
		super.readState(reader);

		this.text = null;
		this.text = MainGame.toText(reader.readValue((byte)35, false, false));
		this.textLength = this.text.byteLengthText();
		
		this.font = MainGame.toFont(reader.readValue((byte)36, false, false));
		this.alignment = reader.readByte();
		// This short is read only to advance past it.
		reader.readShort();
		this.wrapEnabled = reader.readBoolean();

		relayout();
	}

	@Override
	public final void onChanged()
	{
		if (this.visible && this.wrapEnabled)
			refresh();
		
		super.onChanged();
	}

	public final void relayoutOnResize() {
		// Only a wrapped layout depends on width, so a single-line layout is not redone.
		if (this.wrapEnabled && this.layoutWidth != this.width)
			relayout();
	}
	
	private byte getFontTopOffset()
	{
		return font.getTopInset();
	}

	private void relayout()
	{
		if (!this.wrapEnabled)
		{
			this.lineCount = 1;
			layoutSingleLine();
			
			return;
		}
		
		short boxWidth = this.width;
		SoundPlayer fnt = this.font;
		
		// A zero width or missing font leaves the previous layout in place.
		if (boxWidth == 0 || fnt == null)
			return;
		

		TextBuffer lineData = new TextBuffer(192, 192, 4);
		
		
		int n = wrapLines(fnt, boxWidth, lineData);

		int[] offsets = new int[n+1];

		// low half: line start, high half: line end
		for (int i = 0; i <= n; i++)
		{
			// The start is sign-extended through short, but the next mask clears the high half
			// before the end is written, so a negative start cannot corrupt the end.
			offsets[i] &= 0xffff0000;
			offsets[i] |= (short) ModeController.readShort(lineData, i);
			
			offsets[i] &= 0x0000ffff;
			offsets[i] |= (MainGame.lineEnd(lineData, i) << 16);
		}

		short[] widths = new short[n];

		for (int i = 0; i < n; i++)
			widths[i] = (short) ModeController.readChar(lineData, i);

		this.lineOffsets = offsets;
		this.lineWidths = widths;
		
		this.layoutWidth = boxWidth;
		this.lineCount = (short) n;

		// Height is lines times line pitch, minus the font's top offset plus its descent term.
		resize(boxWidth, (short)(n * getFontLineHeight() - this.getFontTopOffset() + this.font.getDescent()));
	}

	private void layoutSingleLine()
	{
		layoutText(true);
	}

	public final void setFont(SoundPlayer fnt)
	{
		if (this.font != fnt)
		{
			this.font = fnt;

			if (this.font == null)
				return;
			

			relayout();
			refresh();
		}
		
	}
	
	public final short getFontLineHeight() {
		return (short)this.font.getLinePitch();
	}
	
	private short getLineWidth(int index)
	{
		return this.lineWidths[index];
	}

	public final short getFirstLineWidth()
	{
		return getLineWidth(0);
	}

	private void layoutText(boolean inkWidth)
	{
		TextBuffer buffer = this.text;
		int len = this.textLength;
		
		if (buffer != null && this.font != null)
		{
			// trim trailing whitespace
			if (!this.locked)
			{
				int end = len;
				// Bytes equal to space or 29 are stripped, and the shorter length is kept in
				// textLength for paint and later layouts. Example: "ab  " of length 4 becomes
				// length 2.
				while (end > 0 && (buffer.byteAt(end-1) == ' ' || buffer.byteAt(end-1) == 29))
					end--;
				
				
				this.textLength = len = end;
			}
			
			
			short[] widths = new short[1];
			widths[0] = (short)this.font.textWidth(buffer, 0, len, inkWidth);
			this.lineWidths = widths;
		}
		else
		{
			if (buffer == null)
				this.textLength = 0;
		}
	}
	
	// splits the text into lines no wider than maxWidth and returns the number of lines
	private int wrapLines(SoundPlayer fnt, int maxWidth, TextBuffer lines)
	{
		TextBuffer str = this.text;
		
		short entries = 1;       // number of line entries
		int breakKind = 4;       // kind of the best break found so far (lower wins)
		short breakPos = -1;     // position of the best break in the current line
		int lineWidth = 0;       // width of the current line
		int breakWidth = 0;      // line width up to the break
		boolean crlf = false;
		short skip = 0;          // characters dropped at the break
		
		ModeController.setLength(lines, 2);
		ModeController.setByteAt(lines, 0, 0);
		
		short pos = 0;
		byte nextChar = str.byteAt(0);
		int nextClass = MainGame.charClassOf(nextChar);

		// empty text: a single empty line
		if (nextChar == 0)
		{
			MainGame.setLineEnd(lines, 0, 0);
			ModeController.setByteAt(lines, 1, 1);
			entries = 2;
		}

		
		while (nextChar != 0)
		{
			byte ch = nextChar;
			int chClass = nextClass;
			
			nextChar = str.byteAt(pos+1);
			nextClass = MainGame.charClassOf(nextChar);

			// does the character still fit into the line?
			boolean fits = true;
			// Fit is tested with the last measure flag true, while lineWidth grows with it false.
			// A character ending exactly at maxWidth fits only when the next one is whitespace.
			int endWidth = lineWidth + fnt.measure(ch, lineWidth == 0, true);
			if (endWidth > maxWidth)
				fits = false;
			else if (endWidth == maxWidth)
				fits = ModeController.isWhitespace(nextClass);

			lineWidth += fnt.measure(ch, lineWidth == 0, false);
			
			boolean found = false;

			// A CR followed by LF only sets crlf; the LF then breaks with newlineLength 2 so both
			// are skipped.
			if (ch == 13 && nextChar == 10)
				crlf = true;
			else
			{
				// Break kinds: 0 newline or end, 1 whitespace, 2 break-after, 3 break mark, 4
				// none; a lower or equal kind replaces the break found so far.
				if (MainGame.isNewline(chClass))
				{
					short newlineLength = (short) (1 + (crlf ? 1 : 0));

					// Spaces right before the newline are added to its skip. Example: a space at
					// pos 4 set breakPos 4 and skip 1; a LF at pos 5 makes skip 2.
					if (breakKind == 1 && breakPos == pos - newlineLength)
						skip += newlineLength;
					else
						skip = newlineLength;
					
					breakKind = 0;
					found = true;
				}
				else if (breakKind >= 1 && ModeController.isWhitespace(chClass))
				{
					// a soft hyphen only counts while the line still fits
					if (ch != -83 || fits)
					{
						int spaceSkip = 1;
						// A soft hyphen stays on the line, with skip 0.
						if (ch == -83)
							spaceSkip = 0;
						
						if (breakKind == 1 && breakPos == pos - 1)
							skip += spaceSkip;
						else
							skip = (short) spaceSkip;
						
						breakKind = 1;
						found = true;
					}
				}
				else if (breakKind >= 3 && MainGame.isBreakMark(chClass))
				{
					breakKind = 3;
					skip = 1;
					found = true;
				}

				if (fits)
				{
					if (breakKind >= 2 && MainGame.isBreakAfter(chClass) && ModeController.fitsWidth(nextClass))
					{
						breakKind = 2;
						skip = 0;
						found = true;
					}

					// end of text
					if (breakKind != 0 && nextChar == 0)
					{
						breakKind = 0;
						if (!found)
							skip = 0;
						found = true;
					}
				}
				else if (breakKind == 4)
				{
					// no break found yet: break before the current character
					breakPos = (short) (pos - 1);
					breakWidth = lineWidth - fnt.measure(ch, lineWidth == 0, false);
				}

				if (found)
				{
					breakPos = pos;
					breakWidth = lineWidth;
				}

				// close the line at the break
				if (breakKind == 0 || !fits)
				{
					// pos returns to the break, so the pos++ below resumes at the next line's
					// first character.
					pos = breakPos;
					byte backChar = str.byteAt(breakPos);
					
					// drop the skipped characters from the line width
					while (pos - skip < breakPos)
					{
						breakWidth = breakWidth - fnt.measure(backChar, breakWidth == 0, false);
						breakPos--;
						if (breakPos >= 0)
							backChar = str.byteAt(breakPos);
					}
					
					// On a non-empty line the last kept character is re-measured with the flag
					// true, as fit was tested.
					if (breakPos > ModeController.readShort(lines, entries - 1))
					{
						int trimmedWidth = breakWidth - fnt.measure(backChar, breakWidth == 0, false);
						breakWidth = trimmedWidth + fnt.measure(backChar, trimmedWidth == 0, true);
					}
					
					ModeController.setLength(lines, entries + 1);
					ModeController.setShortAt(lines, entries - 1, breakWidth);
					MainGame.setLineEnd(lines, entries - 1, breakPos);
					ModeController.setByteAt(lines, entries, pos + 1);
					entries++;
					
					nextChar = str.byteAt(pos + 1);
					nextClass = MainGame.charClassOf(nextChar);
					breakPos = -1;
					lineWidth = 0;
					crlf = false;
					breakKind = 4;
					skip = 0;
				}
			}
			
			pos++;
		}
		
		ModeController.setLength(lines, entries + 1);
		ModeController.setByteAt(lines, entries, pos);
		MainGame.setLineEnd(lines, entries, -1);
		
		return entries - 1;
	}
}
