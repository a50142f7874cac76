public final class TextBlock extends Widget
{
	public TextBuffer text;
	public SoundPlayer font;
	public byte alignment = 0;
	public short cachedLength;
    public int[] lineOffsets;
    public short[] lineWidths;
    public short lineCount;
    public boolean wrapEnabled;
    public boolean locked;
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



	public final void setAlignment(byte _a)
	{
		if (this.alignment != _a)
		{
			this.alignment = _a;

			refresh();
		}
	}


	public final void setWrap(boolean _w)
	{
		if (_w != this.wrapEnabled)
		{
			this.wrapEnabled = _w;

			// Either way the lines are laid out again: one line when wrapping is off.
			relayout();

			refresh();
		}
	}


	public final void assignText(TextBuffer _b)
	{
		setText(_b);
	}

	public final void setText(TextBuffer _b)
	{
		this.text = _b;
		this.textLength = this.text.byteLengthText();
		
		relayout();
		setCursor(0);
	}

	private void setCursor(int _crs) {
		// Clamps the cursor to 0..lineCount-1; a negative value becomes 0.
		this.cursor = (short) (_crs < 0 ? 0 : (_crs >= this.lineCount && this.lineCount > 0 ? (short)(this.lineCount - 1) : (short)_crs));
		
		refresh();
	}

	public final void paint(ClipRegion _ca)
	{
		TextBuffer _b = this.text;
		SoundPlayer _fnt = this.font;
		
		if (!(_b.isTerminated()) && _fnt != null)
		{
			// Multi-line drawing only runs with wrapping on and more than one line; otherwise the
			// first line width is used.
			if (this.wrapEnabled && this.lineCount > 1)
				_ca.drawLines(_b, this.lineOffsets, this.lineCount, this.posX, this.posY, this.width, this.height, this.cursor, _fnt, this.alignment, this.lineWidths);
			
			else _ca.drawText(_b, this.posX, this.posY, this.width, this.height, _fnt, this.alignment, 0, this.textLength, this.lineWidths[0]);
		}
	}

	@Override
	public final void readState(ObjectReader _lw)
	{
		super.readState(_lw);

		this.text = null;
		this.text = MainGame.toText(_lw.readValue((byte)35, false, false));
		this.textLength = this.text.byteLengthText();
		
		this.font = MainGame.toFont(_lw.readValue((byte)36, false, false));
		this.alignment = _lw.readByte();
		_lw.readShort();
		this.wrapEnabled = _lw.readBoolean();

		relayout();
	}

	@Override
	public final void onChanged()
	{
		if (this.visible && this.wrapEnabled)
			refresh();
		
		super.onChanged();
	}

	public final void onChangedAlt() {
		// A wrapped text lays out again only when the width differs from the width of the last
		// layout.
		if (this.wrapEnabled && this.cachedLength != this.width)
			relayout();
	}
	
	private byte getFontHeight()
	{
		return font.getVolume();
	}

	private void relayout()
	{
		if (!this.wrapEnabled)
		{
			this.lineCount = 1;
			relayoutDefaultLocal();
			
			return;
		}
		
		short bounds = this.width;
		SoundPlayer fnt = this.font;
		
		// A zero width or missing font leaves the previous layout in place.
		if (bounds == 0 || fnt == null)
			return;
		

		TextBuffer vc = new TextBuffer(192, 192, 4);
		
		
		int n = wrapLines(fnt, bounds, vc);

		int[] arr = new int[n+1];

		// low half: line start, high half: line end
		for (int i = 0; i <= n; i++)
		{
			arr[i] &= 0xffff0000;
			arr[i] |= (short) ModeController.readShort(vc, i);
			
			arr[i] &= 0x0000ffff;
			arr[i] |= (MainGame.readByte(vc, i) << 16);
			
			arr[i] = arr[i];
		}

		short[] arr2 = new short[n];

		for (int i = 0; i < n; i++)
			arr2[i] = (short) ModeController.readChar(vc, i);

		this.lineOffsets = arr;
		this.lineWidths = arr2;
		
		this.cachedLength = bounds;
		this.lineCount = (short) n;

		// Height is lines times line pitch, minus the font's height metric plus its descent term.
		resize(bounds, (short)(n * getFontWidth() - this.getFontHeight() + this.font.getDuration()));
	}

	private void relayoutDefaultLocal()
	{
		layoutText(true);
	}

	public final void setFont(SoundPlayer _fnt)
	{
		if (this.font != _fnt)
		{
			this.font = _fnt;

			if (this.font == null)
				return;
			

			relayout();
			refresh();
		}
		
	}
	
	public final short getFontWidth() {
		return (short)this.font.getPosition();
	}
	
	private short getLineWidth(int index)
	{
		return this.lineWidths[index];
	}

	public final short getFirstLineWidth()
	{
		return getLineWidth(0);
	}

	private void layoutText(boolean _b)
	{
		TextBuffer _t = this.text;
		int len = this.textLength;
		
		if (_t != null && this.font != null)
		{
			// trim trailing whitespace
			if (!this.locked)
			{
				int _isz = len;
				// Trailing spaces and code 29 are dropped unless the text is locked.
				while (_isz > 0 && (_t.byteAt(_isz-1) == ' ' || _t.byteAt(_isz-1) == 29))
					_isz--;
				
				
				this.textLength = len = _isz;
			}
			
			
			short[] arr = new short[1];
			int sample = this.font.sampleLength(_t, 0, len, _b);
			
			arr[0] = (short)sample;
			this.lineWidths = arr;
		}
		else
		{
			if (_t == null)
				this.textLength = 0;
		}
	}
	
	// splits the text into lines no wider than maxWidth and returns the number of lines
	private int wrapLines(SoundPlayer fnt, int maxWidth, TextBuffer _data)
	{
		TextBuffer _str = this.text;
		
		short _lc = 1;        // number of line entries
		// Break kinds in priority order: 0 newline, 1 whitespace, 2 word boundary, 3 punctuation,
		// 4 none.
		int _mode = 4;        // kind of the best break found so far (lower wins)
		short _brk = -1;      // position of the best break in the current line
		int _ln = 0;          // width of the current line
		int _brkWidth = 0;    // line width up to the break
		boolean _crlf = false;
		short _skip = 0;      // characters dropped at the break
		
		ModeController.setLength(_data, 2);
		ModeController.setByteAt(_data, 0, 0);
		
		short _pos = 0;
		byte _cl = _str.byteAt(0);
		int _cw = MainGame.charWidth(_cl);

		// empty text: a single empty line
		if (_cl == 0)
		{
			MainGame.setLineEnd(_data, 0, 0);
			ModeController.setByteAt(_data, 1, 1);
			_lc = 2;
		}

		
		while (_cl != 0)
		{
			byte ch = _cl;
			int chClass = _cw;
			
			_cl = _str.byteAt(_pos+1);
			_cw = MainGame.charWidth(_cl);

			// does the character still fit into the line?
			boolean fits = true;
			int _next = _ln + fnt.measure(ch, _ln == 0, true);
			if (_next > maxWidth)
				fits = false;
			else if (_next == maxWidth)
				fits = ModeController.isWhitespace(_cw);

			_ln += fnt.measure(ch, _ln == 0, false);
			
			boolean found = false;

			// A CR followed by LF is not a break itself; the following LF counts both as dropped
			// characters.
			if (ch == 13 && _cl == 10)
				_crlf = true;
			else
			{
				if (MainGame.isNewline(chClass))
				{
					short _nl = (short) (1 + (_crlf ? 1 : 0));

					// Consecutive breaks of the same kind accumulate their dropped characters.
					if (_mode == 1 && _brk == _pos - _nl)
						_skip += _nl;
					else
						_skip = _nl;
					
					_mode = 0;
					found = true;
				}
				else if (_mode >= 1 && ModeController.isWhitespace(chClass))
				{
					// a soft hyphen only counts while the line still fits
					if (ch != -83 || fits)
					{
						int _hs = 1;
						if (ch == -83)
							_hs = 0;
						
						if (_mode == 1 && _brk == _pos - 1)
							_skip += _hs;
						else
							_skip = (short) _hs;
						
						_mode = 1;
						found = true;
					}
				}
				else if (_mode >= 3 && MainGame.isPunct(chClass))
				{
					_mode = 3;
					_skip = 1;
					found = true;
				}

				if (fits)
				{
					if (_mode >= 2 && MainGame.isWordChar(chClass) && ModeController.fitsWidth(_cw))
					{
						_mode = 2;
						_skip = 0;
						found = true;
					}

					// end of text
					if (_mode != 0 && _cl == 0)
					{
						_mode = 0;
						if (!found)
							_skip = 0;
						found = true;
					}
				}
				else if (_mode == 4)
				{
					// no break found yet: break before the current character
					_brk = (short) (_pos - 1);
					_brkWidth = _ln - fnt.measure(ch, _ln == 0, false);
				}

				if (found)
				{
					_brk = _pos;
					_brkWidth = _ln;
				}

				// close the line at the break
				if (_mode == 0 || !fits)
				{
					_pos = _brk;
					byte _back = _str.byteAt(_brk);
					
					// drop the skipped characters from the line width
					while (_pos - _skip < _brk)
					{
						_brkWidth = _brkWidth - fnt.measure(_back, _brkWidth == 0, false);
						_brk--;
						if (_brk >= 0)
							_back = _str.byteAt(_brk);
					}
					
					// The final character's width is measured again in its end-of-line form.
					if (_brk > ModeController.readShort(_data, _lc - 1))
					{
						int _trim = _brkWidth - fnt.measure(_back, _brkWidth == 0, false);
						_brkWidth = _trim + fnt.measure(_back, _trim == 0, true);
					}
					
					ModeController.setLength(_data, _lc + 1);
					ModeController.setShortAt(_data, _lc - 1, _brkWidth);
					MainGame.setLineEnd(_data, _lc - 1, _brk);
					ModeController.setByteAt(_data, _lc, _pos + 1);
					_lc++;
					
					_cl = _str.byteAt(_pos + 1);
					_cw = MainGame.charWidth(_cl);
					_brk = -1;
					_ln = 0;
					_crlf = false;
					_mode = 4;
					_skip = 0;
				}
			}
			
			_pos++;
		}
		
		ModeController.setLength(_data, _lc + 1);
		ModeController.setByteAt(_data, _lc, _pos);
		MainGame.setLineEnd(_data, _lc, -1);
		
		// The entry count begins at 1 for the opening start entry, so the line count is one less.
		return _lc - 1;
	}
}
