/*
 * Abstract drawing surface that keeps up to three dirty rectangles, clips drawing to a current
 * rectangle in screen space and shifts local coordinates by a translation offset. Widgets report
 * damage through clipTo and addRect, which merge rectangles whenever their bounding box wastes no
 * more than mergeThreshold pixels. normalize merges what is left, sets the clip to each rectangle
 * in turn, asks the root widget to paint, then empties the list. Drawing calls clip against left,
 * top, width and height unless the painting flag says the caller has already checked the piece is
 * inside, then hand off to the subclass's blit or fill. init must run before any rectangle work.
 */
import javax.microedition.lcdui.Image;

public abstract class ClipRegion {
    /**
     * bounds is the whole-image rectangle from makeRect; xs, ys, widths and heights hold the dirty
     * rectangles in slots 0 to count-1, at most three, and areas holds each one's width times
     * height.
     */
    public short[] bounds, xs, ys, widths, heights;
    /**
     * The current clip in screen space; advance narrows it and normalize restores it after each
     * repaint.
     */
    public short left, top, width, height;
    public byte[] buffer;
    public int[] pixels, areas;
    /**
     * ready is set by init, and normalize falls back to one whole-image rectangle when it is
     * false. While painting is true, drawRegion skips its own clipping because the caller has
     * found the piece to lie inside the clip.
     */
    public boolean ready, painting;
    /**
     * count is the number of dirty rectangles in use; cursor is the next one advance reads, and is
     * -1 when no pass is running.
     */
    public int count, cursor;
    /**
     * Most extra pixels a merge may add; init sets it to the image width, so two rectangles join
     * when their bounding box covers at most one extra row's worth of pixels.
     */
    public int mergeThreshold;
    /**
     * Translation added to local drawing coordinates; translate accumulates it, so two calls of
     * (5, 0) give an offset of 10.
     */
    public short offsetX, offsetY;


    public final int[] getPixels() {
        return pixels;
    }

    public ClipRegion(int[] image) {
        init(image);
    }

    public final short getTop() {
        return top;
    }

    public final short getWidth() {
        return width;
    }

    public abstract Image getImage();

    public final void resetCursor() {
        cursor = 0;
    }

    public final void clearCache() {
        buffer = null;
    }

    // clip left edge relative to the current translation
    public final short getLocalLeft() {
        return (short) (getLeftValue() - getOffsetXValue());
    }

    public final byte getOrientation() {
        byte orientation;
        int[] image = this.pixels;
        // Returns 0 when the image is no wider than it is tall, else 1; hasKind compares against
        // this value.
        if (ModeController.getWidth(image) <= MainGame.getHeight(image))
            orientation = 0;
        else
            orientation = 1;
        return orientation;
    }

    public final void reset() {
        // Ends a paint pass: no rectangle is current and the list is empty.
        cursor = -1;
        clearRectsNow();
    }

    public final boolean hasKind(byte b) {
        return getKindValue() == b;
    }

    // merges overlapping dirty rectangles and repaints each of them
    public final void normalize() {
        // Without ready, any collected rectangles are dropped and the whole image becomes the
        // single dirty rectangle.
        if (!isBoundsReady()) {
            clearRectsNow();
            addRect((short) 0, (short) 0, (short) ModeController.getWidth(pixels), (short) MainGame.getHeight(pixels));
        }

        int[] ws = this.areas;
        // Pairwise merge pass: a pair joins when its bounding box wastes at most mergeThreshold;
        // e.g. (0,0,10,10) and (10,0,10,10), each of area 100, give (0,0,20,10) of area 200, a
        // waste of 0, so they merge.
        for (int i = 0; i < count - 1; i++) {
            short x1 = this.xs[i], y1 = ys[i],
                    w1 = widths[i], h1 = heights[i];
            for (int j = i + 1; j < count; j++) {
                short x2 = this.xs[j], y2 = ys[j],
                        w2 = widths[j], h2 = heights[j];
                short nx = MainGame.min(x1, x2),
                        ny = MainGame.min(y1, y2),
                        nw = (short) (MainGame.max((short) (x1 + w1), (short) (x2 + w2)) - nx),
                        nh = (short) (MainGame.max((short) (y1 + h1), (short) (y2 + h2)) - ny);
                int area = nw * nh;
                if (area - (this.areas[i] + this.areas[j]) <= mergeThreshold) {
                    this.xs[i] = nx;
                    ys[i] = ny;
                    widths[i] = nw;
                    heights[i] = nh;
                    ws[i] = area;

                    // Later slots shift down over j so the list stays packed in 0 to count-1.
                    for (int k = j + 1; k < count; k++) {
                        this.xs[k - 1] = this.xs[k];
                        ys[k - 1] = ys[k];
                        widths[k - 1] = widths[k];
                        heights[k - 1] = heights[k];
                        ws[k - 1] = ws[k];
                    }
                    // Slot i is reloaded because later pairs must be tested against the grown
                    // rectangle.
                    x1 = this.xs[i];
                    y1 = ys[i];
                    w1 = widths[i];
                    h1 = heights[i];
                    count--;
                    // j steps back so the rectangle just shifted into slot j is tested as well.
                    j--;
                }
            }
        }

        resetCursorNow();
        // The clip is saved so each rectangle is intersected with the same original bounds, not
        // with the previous rectangle.
        short oldLeft = left, oldTop = top, oldWidth = width, oldHeight = height;
        while (advanceRect()) {
            // A rectangle outside the saved clip leaves zero or negative size and gets no paint
            // call.
            if (this.width > 0 && this.height > 0) {
                MainGame.getRoot().paint(this);
                setBoundsBy(oldLeft, oldTop, oldWidth, oldHeight);
            } else
                setBoundsBy(oldLeft, oldTop, oldWidth, oldHeight);
        }
        // Leaves the list empty so the next frame starts fresh.
        resetNow();
    }

    // adds the widget's area, clipped by its visible parents; a board view (a child of
    // MainScreen2) covers MainScreen2's box and holds its content at minus its position, as
    // ContainerNode.layout draws it
    public final void clipTo(Widget widget) {
        ContainerNode panel = widget.parent;
        boolean view = widget.isBoardView();
        // A board view's own box starts at 0, 0; any other widget starts at its position inside
        // the parent. The widget's own visibility is not checked.
        short x1 = view ? 0 : widget.posX, y1 = view ? 0 : widget.posY,
                w1 = widget.width, h1 = widget.height;

        // With no parent, only the root widget adds a rectangle, its own box; any other detached
        // widget adds nothing.
        if (panel != null) {
            Widget topmost = widget;

            short bx = 0, by = 0;
            ContainerNode next = panel;
            // Walk to the top, summing each ancestor's offset into screen space; an invisible
            // ancestor means the widget is not shown, so no rectangle is added.
            while (next != null) {
                if (next.visible) {
                    view = next.isBoardView();
                    bx += view ? -next.posX : next.posX - next.scrollX;
                    by += view ? -next.posY : next.posY - next.scrollY;
                    topmost = next;
                    next = next.parent;
                } else
                    return;
            }
            // A chain that does not end at the root widget is not on screen.
            if (MainGame.getRoot() != topmost)
                return;

            // parentX and parentY hold the parent's visible top-left corner in screen space, found by
            // adding its scroll back to the accumulated offset (a board view's position: its box is at
            // 0, 0).
            short tx = (short) (x1 + bx),
                    ty = (short) (y1 + by),
                    parentX = (short) (bx + (panel.isBoardView() ? panel.posX : panel.scrollX)),
                    parentY = (short) (by + (panel.isBoardView() ? panel.posY : panel.scrollY));
            int right = parentX + panel.width,
                    tr = tx + w1,
                    bottom = parentY + panel.height,
                    tb = ty + h1;

            // Only the direct parent's box clips; e.g. a widget at 10 in a parent at posX 50 with
            // scrollX 20 under a root at 0 gives bx 30, tx 40 and parentX 50, so its left 10
            // pixels are cut off.
            if (parentX > tx)
                tx = parentX;
            if (parentY > ty)
                ty = parentY;
            if (right < tr)
                tr = right;
            if (bottom < tb)
                tb = bottom;
            // With no overlap the size is zero or negative, and insertRect ignores it.
            addRect(tx, ty, (short) (tr - tx), (short) (tb - ty));
        } else if (widget == MainGame.getRoot())
            addRect(x1, y1, w1, h1);
    }

    public final short getHeight() {
        return getBoundsHeight();
    }

    // intersects the bounds with the next dirty rectangle
    public final boolean advance() {
        boolean result;
        // Past the last rectangle the pass ends; normalize starts it at cursor 0 through
        // resetCursorNow.
        if (cursor >= count)
            result = false;
        else {
            int index = cursor;
            short nx = xs[index], ny = ys[index];
            int r = nx + widths[index],
                    nr = left + width,
                    b = ny + heights[index],
                    nb = top + height;
            // Intersects the clip with rectangle cursor; with no overlap width or height ends up
            // zero or negative, which callers must check.
            if (nx > left)
                left = nx;
            if (ny > top)
                top = ny;
            if (r < nr)
                nr = r;
            if (b < nb)
                nb = b;
            width = (short) (nr - left);
            height = (short) (nb - top);
            cursor++;
            result = true;
        }
        return result;
    }

    public final void init(int[] bmp) {
        // Room for exactly three dirty rectangles; insertRect merges instead of growing past that.
        this.xs = new short[3];
        ys = new short[3];
        widths = new short[3];
        heights = new short[3];
        this.areas = new int[3];
        cursor = -1;
        ready = true;

        // The array stored in pixels supplies the width and height used by bounds, getOrientation
        // and normalize's whole-image rectangle.
        this.pixels = ModeController.copy(bmp);
        this.bounds = MainGame.makeRect((short) 0, (short) 0, (short) ModeController.getWidth(bmp), (short) MainGame.getHeight(bmp));

        mergeThreshold = ModeController.getWidth(bmp);

    }

    public final void setLocalBounds(short x, short y, short w, short h) {
        // Converts a clip given in local coordinates to screen space by adding the translation.
        setBoundsBy((short) (x + getOffsetXValue()), (short) (y + getOffsetYValue()), w, h);
    }

    public final void clearRects() {
        // Only count is reset; stale slot contents are overwritten by later inserts.
        count = 0;
    }

    public final short getW() {
        return getBoundsWidth();
    }

    // adds a dirty rectangle, merging it into the existing ones when needed
    public final void insertRect(short x, short y, short width, short height) {
        // Rectangles with zero or negative width or height are dropped.
        if (width > 0 && height > 0) {
            boolean pairMerged = false;
            short ox = 0, oy = 0, ow = 0, oh = 0;
            // area holds the smallest bounding box found so far, starting from a large sentinel;
            // first and second name the slots a forced merge will use.
            int area = 2000000, first = 0, second = 1, wh = width * height;
            int[] ws = this.areas;
            int count = this.count;
            for (int i = 0; i < count; i++) {
                short nx = this.xs[i], ny = ys[i],
                        nw = widths[i], nh = heights[i];
                short tx = MainGame.min(nx, x),
                        ty = MainGame.min(ny, y),
                        tw = (short) (MainGame.max((short) (nx + nw), (short) (x + width)) - tx),
                        th = (short) (MainGame.max((short) (ny + nh), (short) (y + height)) - ty);
                int mergedArea = tw * th;
                // Cheap merge: if joining slot i wastes at most mergeThreshold pixels, slot i
                // grows to the union and nothing else changes.
                if (mergedArea - (this.areas[i] + wh) <= mergeThreshold) {
                    this.xs[i] = tx;
                    ys[i] = ty;
                    widths[i] = tw;
                    heights[i] = th;
                    ws[i] = mergedArea;
                    return;
                }
                // Remembers the existing rectangle whose union with the new one is smallest, for
                // use when all three slots are full.
                if (mergedArea < area) {
                    area = mergedArea;
                    ox = tx;
                    oy = ty;
                    ow = tw;
                    oh = th;
                    first = i;
                }
            }
            // With a free slot the rectangle is appended as it is.
            if (count < 3) {
                this.xs[count] = x;
                ys[count] = y;
                widths[count] = width;
                heights[count] = height;
                ws[count] = width * height;
                this.count++;
                return;
            }
            // All three slots are full: joining two existing rectangles is compared with joining
            // the new one into its best partner, and the smaller bounding box wins.
            for (int i = 0; i < 2; i++) {
                for (int j = i + 1; j < 3; j++) {
                    short nx = this.xs[i], ny = ys[i],
                            nw = widths[i], nh = heights[i],
                            px = this.xs[j], py = ys[j],
                            pw = widths[j], ph = heights[j];

                    short tx = MainGame.min(nx, px),
                            ty = MainGame.min(ny, py),
                            tw = (short) (MainGame.max((short) (nx + nw), (short) (px + pw)) - tx),
                            th = (short) (MainGame.max((short) (ny + nh), (short) (py + ph)) - ty);
                    int mergedArea = tw * th;
                    if (mergedArea < area) {
                        pairMerged = true;
                        area = mergedArea;
                        ox = tx;
                        oy = ty;
                        ow = tw;
                        oh = th;
                        first = i;
                        second = j;
                    }
                }
            }
            // Slot first takes the winning union, either the new rectangle with its best partner
            // or the best existing pair.
            this.xs[first] = ox;
            ys[first] = oy;
            widths[first] = ow;
            heights[first] = oh;
            ws[first] = area;
            // When an existing pair merged, slot second is freed and takes the new rectangle, so
            // count stays at three.
            if (pairMerged) {
                this.xs[second] = x;
                ys[second] = y;
                widths[second] = width;
                heights[second] = height;
                ws[second] = width * height;
            }
        }

    }

    public final void setBounds(short tx, short ty, short tw, short th) {
        this.left = tx;
        this.top = ty;
        this.width = tw;
        this.height = th;
    }

    public final boolean hasRects() {
        return count > 0;
    }

    // clip top edge relative to the current translation
    public final short getLocalTop() {
        return (short) (getBoundsTop() - getOffsetYValue());
    }

    public final void translate(short x, short y) {
        ModeController.markDirty();
        offsetX += x;
        offsetY += y;
    }

    public final void drawRegion(ClipRegion source, short destX, short destY,
                         short srcX, short srcY, short w, short h) {
        // Copies a w by h part of source at srcX, srcY to destX, destY given in local coordinates,
        // through blit with transform 0.
        short x = (short) (destX + offsetX), y = (short) (destY + offsetY), fx = x, fy = y, fw = w, fh = h;

        // Unless painting is set, clip to the current bounds and shift the source by the same
        // amount; e.g. left 20, width 100, x 10, w 30 gives fx 20, fw 20 and srcX larger by 10.
        if (!painting) {
            short nx = left, ny = top;
            int r1 = nx + width, r2 = x + w,
                    b1 = ny + height, b2 = y + h;
            if (nx > x)
                fx = nx;
            if (ny > y)
                fy = ny;
            if (r1 < r2)
                r2 = r1;
            if (b1 < b2)
                b2 = b1;
            fw = (short) (r2 - fx);
            fh = (short) (b2 - fy);
        }

        // Nothing is drawn when the clipped piece is empty.
        if (fw > 0 && fh > 0) {
            blit(source, fx, fy, srcX + (fx - x), srcY + (fy - y), fw, fh, (byte) 0);
        }
    }

    public final void drawRegionCopy(ClipRegion area, short x, short y, short srcX, short srcY, short width, short height) {
        drawRegion(area, x, y, srcX, srcY, width, height);
    }

    public final void drawTiledBy(ClipRegion area, short tileWidth, short tileHeight,
                           short cropX, short cropY,
                           short srcX, short srcY, short cropWidth, short cropHeight,
                           short destX, short destY, short destWidth, short destHeight) {

        drawTiled(area, tileWidth, tileHeight, cropX, cropY, srcX, srcY, cropWidth, cropHeight,
                destX, destY, destWidth, destHeight);
    }

    public final void drawTiledSimpleBy(ClipRegion area, short srcX, short srcY,
                                     short srcWidth, short srcHeight,
                                     short destX, short destY, short destWidth, short destHeight) {
        drawTiledSimple(area, srcX, srcY, srcWidth, srcHeight, destX, destY, destWidth, destHeight);
    }

    public abstract void blit(ClipRegion source, int x, int y,
                       int srcX, int srcY, int width, int height, byte transform);

    // repeats a tile of the source across the destination rectangle
    public final void drawTiled(ClipRegion area, short tileWidth, short tileHeight,
                                short cropX, short cropY,
                                short srcX, short srcY, short cropWidth, short cropHeight,
                                short destX, short destY, short destWidth, short destHeight) {

        short ox = offsetX, oy = offsetY;
        short x = (short) (destX + ox), y = (short) (destY + oy);

        // The destination is clipped to the current bounds in screen space first, so only visible
        // tiles are visited.
        int r1 = left + width,
                r2 = x + destWidth,
                b1 = top + height,
                b2 = y + destHeight;
        if (left > x)
            x = left;
        if (top > y)
            y = top;
        if (r1 < r2)
            r2 = r1;
        if (b1 < b2)
            b2 = b1;
        short w = (short) (r2 - x);
        short h = (short) (b2 - y);

        if (w > 0 && h > 0) {
            // Back to local coordinates; l is never left of destX and t never above destY, so the
            // remainders below are not negative.
            int l = x - ox, r = l + w, t = y - oy, b = t + h;
            int stepY;
            // tileWidth and tileHeight must be positive, since they are used with %.
            for (; t < b; t += stepY) {
                // st and sb are the visible rows of the tile holding row t, measured from that
                // tile's top; stepY moves t to the next tile edge or the clip's bottom.
                int st = (t - destY) % tileHeight, sb = ModeController.min(tileHeight, b - t + st);
                stepY = sb - st;
                // Only tile rows cropY to cropY + cropHeight are drawn: ty shifts the drawing down
                // to where the crop starts, cy skips crop rows above t, and ch counts the crop
                // rows left in this slice, zero if none.
                int ty = ModeController.max(0, cropY - st),
                        cy = ModeController.max(0, st - cropY),
                        ch = ModeController.max(0, ModeController.min(cropHeight, sb - cropY) - cy);
                int stepX;
                for (int c = l; c < r; c += stepX) {
                    // Same per column; e.g. tileWidth 16, destX 0 and l 20 give sl 4, a first step
                    // of 12, and the next column starting at 32, a tile edge.
                    int sl = (c - destX) % tileWidth, sr = ModeController.min(tileWidth, r - c + sl);
                    stepX = sr - sl;
                    int tx = ModeController.max(0, cropX - sl),
                            cx = ModeController.max(0, sl - cropX),
                            cw = ModeController.max(0, ModeController.min(cropWidth, sr - cropX) - cx);
                    // Each piece lies inside the clipped area, so drawRegion may skip clipping;
                    // zero-size pieces draw nothing.
                    painting = true;
                    drawRegionCopy(area, (short) (c + tx), (short) (t + ty), (short) (srcX + cx), (short) (srcY + cy),
                            (short) cw, (short) ch);
                }
            }
            // Cleared after the last piece so later drawRegion calls clip again.
            painting = false;
        }
    }

    public final void drawTiledSimple(ClipRegion area, short srcX, short srcY,
                                      short srcWidth, short srcHeight, short destX, short destY,
                                      short destWidth, short destHeight) {
        // Tiles the whole srcWidth by srcHeight source with no crop.
        drawTiledBy(area, srcWidth, srcHeight, (short) 0, (short) 0, srcX, srcY, srcWidth, srcHeight,
                destX, destY, destWidth, destHeight);
    }

    public final short getTopValue() {
        return top;
    }

    public final short getWidthValue() {
        return width;
    }

    public abstract void fill(short x, short y, short width, short height, int r, int g, int b);

    public final void translateBy(short x, short y) {
        translate(x, y);
    }

    public final boolean hasKindBy(byte b) {
        return hasKind(b);
    }

    public final byte getKindValue() {
        return getOrientation();
    }

    public final short getLocalLeftValue() {
        return getLocalLeft();
    }

    public final short getLocalTopValue() {
        return getLocalTop();
    }

    public final short getWidthBase() {
        return getW();
    }

    public final short getHeightBase() {
        return getHeight();
    }

    public final void setLocalBoundsBy(short x, short y, short w, short h) {
        setLocalBounds(x, y, w, h);
    }

    public final short getBoundsTop() {
        return top;
    }

    public final short getLeftValue() {
        return left;
    }

    public final short getBoundsWidth() {
        return width;
    }

    public final short getBoundsHeight() {
        return height;
    }

    public final void setBoundsBy(short x, short y, short w, short h) {
        setBounds(x, y, w, h);
    }

    public final void resetCursorNow() {
        resetCursor();
    }

    public final void resetNow() {
        reset();
    }

    public final void normalizeRects() {
        normalize();
    }

    public final short getOffsetXValue() {
        return offsetX;
    }

    public final short getOffsetYValue() {
        return offsetY;
    }

    public final void drawLinesBy(TextBuffer text, int[] ranges, int lineCount, short x, short y,
                                  short boxWidth, short boxHeight, int firstLine, SoundPlayer font, byte align,
                                  short[] lineWidths) {
        drawLines(text, ranges, lineCount, x, y, boxWidth, boxHeight, firstLine, font, align, lineWidths);
    }

    // draws the lines of a text box that fall inside the clip, each range packs end << 16 | start
    public final void drawLines(TextBuffer text, int[] ranges, int lineCount, short x, short y,
                                short boxWidth, short boxHeight, int firstLine, SoundPlayer font, byte align,
                                short[] lineWidths) {
        if (font == null) {
            return;
        }
        // The first line is topOffset shorter than the others, hence firstHeight.
        int lineHeight = font.getLineHeight();
        int firstHeight = lineHeight - font.getTopOffset();
        short sx = (short) (x + offsetX);
        short oy = this.offsetY;
        short sy = (short) (y + oy);
        // insideX is true when the whole box width lies inside the clip horizontally.
        boolean insideX = sx >= left && (short) (sx + boxWidth - 1) <= (short) (left + width - 1);
        short clipTop = this.top;
        short clipBottom = (short) (this.top + this.height - 1);
        short boxBottom = (short) (sy + boxHeight - 1);
        int above = clipTop - sy;
        int line = firstLine;
        int startY = sy;
        // Lines wholly above the clip are skipped; e.g. lineHeight 20, topOffset 4 and above 50
        // give firstHeight 16 and line firstLine + 1 + 34 / 20 = firstLine + 2, whose top at 36 is
        // the first to reach row 50.
        if (above > 0) {
            startY = sy + above;
            if (above > firstHeight) {
                line = firstLine + 1 + (above - firstHeight) / lineHeight;
                firstHeight = lineHeight;
            }
        }
        // Nothing is drawn when the clip starts below the last line.
        if (line > lineCount - 1) {
            return;
        }
        short bottom = boxBottom;
        if (boxBottom > clipBottom) {
            bottom = clipBottom;
        }
        int skipped = (line - firstLine) * lineHeight;
        short drawY = (short) (sy - this.offsetY + skipped);
        // The visible vertical range, back in local coordinates to compare with lineTop and
        // lineBottom.
        int visibleTop = startY - oy;
        int visibleBottom = bottom - oy;
        int index = line;
        // A line after the first starts the font's top offset above its drawing position, as the
        // first line is that much shorter.
        int lineTop = y + skipped - (line > firstLine ? font.getTopOffset() : 0);
        int lineBottom = lineTop + firstHeight;
        do {
            // At least one line is drawn; painting is true only for a line whose whole height and
            // the whole box width are inside the clip, otherwise clipping stays on.
            painting = insideX && lineTop >= visibleTop && lineBottom - 1 <= visibleBottom;
            // end is inclusive, hence a length of end - start + 1.
            int end = ranges[index] >> 16;
            int start = ranges[index] & 0xffff;
            // Each line's x is shifted by the alignment offset for that line's width.
            font.draw(this, text, (short) (x + ModeController.alignOffset(align, boxWidth, lineWidths[index])), drawY,
                    start, end - start + 1);
            drawY += lineHeight;
            index++;
            // The loop ends after the last line or at the first line starting below the visible
            // bottom.
            lineTop = lineBottom;
            lineBottom += lineHeight;
        } while (index < lineCount && lineTop <= visibleBottom);
        painting = false;
    }

    public final void drawTextNow(TextBuffer text, short x, short y, short w, short h,
                              SoundPlayer font, byte align, int start, int length, short lineWidth) {
        // A text whose byte at start is 0 draws nothing.
        if (text.byteAtIndex(start) == 0) {
            return;
        }
        short sx = (short) (x + offsetX);
        short sy = (short) (y + offsetY);
        short left = this.left;
        short top = this.top;
        short width = this.width;
        short height = this.height;
        // Wholly inside sets painting so drawing skips clipping; no overlap returns; a partial
        // overlap draws with clipping on.
        if (ModeController.contains(left, top, width, height, sx, sy, w, h)) {
            painting = true;
        } else if (!MainGame.intersects(left, top, width, height, sx, sy, w, h)) {
            return;
        }
        // Local x and y are passed; the translation is not added here.
        font.draw(this, text, (short) (x + ModeController.alignOffset(align, w, lineWidth)), y, start, length);
        painting = false;
    }

    public final void addRect(short x, short y, short width, short height) {
        insertRect(x, y, width, height);
    }

    public ClipRegion() {
        // Leaves the rectangle arrays unallocated; init must run before any rectangle method.
        clearCache();
    }

    public final void clipToWidget(Widget widget) {
        clipTo(widget);
    }

    public final void clearRectsNow() {
        clearRects();
    }

    public final boolean advanceRect() {
        return advance();
    }

    public final boolean isBoundsReady() {
        return ready;
    }

    public final boolean hasRectsFlag() {
        return hasRects();
    }

    public final void drawTextBy(TextBuffer text, short x, short y, short w,
                       short h, SoundPlayer font, byte align, int start, int length, short lineWidth) {
        drawTextNow(text, x, y, w, h, font, align, start, length, lineWidth);
    }

    public final short[] getBoundsArray() {
        return bounds;
    }

    // reads an image (type -20): int32 n and n bytes of PNG
    public static ClipRegion readImage(ObjectReader reader) {
        int n = reader.readInt();
        Image image = Image.createImage(reader.readBytes(n), 0, n);
        // The decoded image's size becomes the two-element array for the ClippedPainter, and its
        // clip is set to the whole image.
        short w = (short) image.getWidth(), h = (short) image.getHeight();
        ClippedPainter region = new ClippedPainter(new int[] {w, h});
        region.image = image;
        region.setBounds((short) 0, (short) 0, w, h);
        return region;
    }

    public final short getX() {
        return getLeftValue();
    }

    public final short getY() {
        return getBoundsTop();
    }

    public final short getClipX() {
        return getLocalLeftValue();
    }

    public final short getClipY() {
        return getLocalTopValue();
    }

    public final short getClipWidth() {
        return getWidthBase();
    }

    public final short getClipHeight() {
        return getHeightBase();
    }

    public final void setClip(short x, short y, short w, short h) {
        setLocalBoundsBy(x, y, w, h);
    }

    public final void paintFrame(ClipRegion image, short x, short y, short srcX, short srcY, short w, short h) {
        drawRegion(image, x, y, srcX, srcY, w, h);
    }

    public final void blit(ClipRegion image, short x, short y, short srcX, short srcY, short w, short h) {
        drawRegion(image, x, y, srcX, srcY, w, h);
    }

    public final void drawTiledArea(ClipRegion area, short srcX, short srcY, short srcWidth, short srcHeight,
                                    short destX, short destY, short destWidth, short destHeight) {
        drawTiledSimpleBy(area, srcX, srcY, srcWidth, srcHeight, destX, destY, destWidth, destHeight);
    }

    public final void blitTiled(ClipRegion area, short srcX, short srcY, short srcWidth, short srcHeight,
                                 short destX, short destY, short destWidth, short destHeight) {
        drawTiledSimpleBy(area, srcX, srcY, srcWidth, srcHeight, destX, destY, destWidth, destHeight);
    }

    public final void paintTiled(ClipRegion area, short tileWidth, short tileHeight, short cropX, short cropY,
                                   short srcX, short srcY, short cropWidth, short cropHeight,
                                   short destX, short destY, short destWidth, short destHeight) {
        drawTiledBy(area, tileWidth, tileHeight, cropX, cropY, srcX, srcY, cropWidth, cropHeight,
                destX, destY, destWidth, destHeight);
    }

    public final void fillColor(short x, short y, short w, short h, int r, int g, int b) {
        fill(x, y, w, h, r, g, b);
    }

    public final void drawText(TextBuffer text, short x, short y, short w, short h,
                               SoundPlayer font, byte align, int start, int length, short lineWidth) {
        drawTextBy(text, x, y, w, h, font, align, start, length, lineWidth);
    }
}
