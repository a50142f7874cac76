/**
 * Paints its children as tiles repeating across its area. packedFlags holds two repeat bits and
 * two 15-bit extra spacings; layout derives a step per axis from the first child's size plus that
 * spacing, then calls paintTile at each grid point, starting at the scroll offset and stepping
 * back by one step each time. paintTile shifts the clip region to the tile, narrows its clip to a
 * layer-sized rectangle at the tile when clipChildren is set, paints the visible children, and
 * undoes both changes.
 */
public final class SpriteLayer extends ContainerNode {
    // Bit 30: repeat horizontally, bit 31: repeat vertically,
    // bits 0-14: extra horizontal spacing, bits 15-29: extra vertical spacing
    public int packedFlags;

    public final void onSizeChange(int w, int h) {
        // Layout is invalidated before the base class handles the new size.
        this.invalidateLayout();
        super.onSizeChange(w, h);
    }

    private void markChildrenDirty() {
        this.relayoutChildren();
    }

    // Dispatch paint to every visible child
    private void paintChildren(ClipRegion clip) {
        short count = this.countChildren();
        for (int i = 0; i < count; i++) {
            Widget child = this.childAt(i);
            if (child.visible) {
                child.layout(clip);
            }
        }
    }

    // Paints the children once with the layer's origin moved to (x, y)
    private void paintTile(ClipRegion clip, short x, short y) {
        // Moving the origin by posX - x draws the children at the tile's position; the matching
        // negative translate at the end restores the region for the next tile.
        short dx = (short) (this.posX - x);
        short dy = (short) (this.posY - y);
        clip.translate(dx, dy);
        if (this.clipChildren) {
            short clipX = clip.getClipX();
            short clipY = clip.getClipY();
            short clipWidth = clip.getClipWidth();
            short clipHeight = clip.getClipHeight();
            short left = x;
            short top = y;
            short width = this.width;
            // Intersects the tile's rectangle with the current clip. Example: clip x 0 and width
            // 100 with a tile at -30 and width 50 gives left 0, right 20, visible width 20.
            int clipRight = clipX + clipWidth;
            int right = x + width;
            int clipBottom = clipY + clipHeight;
            int bottom = y + this.height;
            if (clipX > x) {
                left = clipX;
            }
            if (clipY > y) {
                top = clipY;
            }
            if (clipRight < right) {
                right = clipRight;
            }
            if (clipBottom < bottom) {
                bottom = clipBottom;
            }
            short visibleWidth = (short) (right - left);
            short visibleHeight = (short) (bottom - top);
            // A tile wholly outside the clip is skipped, and the clip is restored after painting
            // so the next tile starts from the same region.
            if (visibleWidth > 0 && visibleHeight > 0) {
                clip.setClip(left, top, visibleWidth, visibleHeight);
                paintChildren(clip);
                clip.setClip(clipX, clipY, clipWidth, clipHeight);
            }
        } else {
            paintChildren(clip);
        }
        clip.translate((short) -dx, (short) -dy);
    }

    public final void attachListeners() {
        this.markChildrenDirty();
    }

    public final void setTiling(boolean repeatX, boolean repeatY, short spacingX, short spacingY) {
        // Example: setTiling(true, false, 4, 2) stores 0x40000000 | 4 | 2 << 15 = 0x40010004.
        packedFlags = (repeatX ? 0x40000000 : 0) | (repeatY ? 0x80000000 : 0) | spacingX << 0 | spacingY << 15;
    }

    private short extraSpacingX() {
        return (short) ((packedFlags >> 0x0) & 0x7FFF);
    }

    private short extraSpacingY() {
        return (short) ((packedFlags >> 0xF) & 0x7FFF);
    }

    public final void setRepeatX(boolean on) {
        if (on != this.repeatsX()) {
            // XOR flips the bit only when the wanted state differs, leaving the spacing bits
            // untouched.
            packedFlags ^= 0x40000000;
        }
    }

    private boolean repeatsX() {
        return (packedFlags & 0x40000000) != 0;
    }

    public final void setRepeatY(boolean on) {
        if (on != this.repeatsY()) {
            // Bit 31 is the int sign bit, so it is tested with a mask and not by comparing the
            // value with zero.
            packedFlags ^= 0x80000000;
        }
    }

    private boolean repeatsY() {
        return (packedFlags & 0x80000000) != 0;
    }

    // Paints the children repeatedly to cover the layer when tiling is enabled
    public final void layout(ClipRegion clip) {
        short dx = (short) 0;
        int tilesX = 1;
        if (this.repeatsX()) {
            int index = MainGame.firstChildSize(this, 0);
            short entrySize = ModeController.high16(index);
            // The step is the first child's size minus the entry size from high16, plus the extra
            // spacing.
            int spacingX = MainGame.sizeOf(index) - entrySize + this.extraSpacingX();
            // Two tiles beyond those that fit whole: width 100 and step 30 give 2 + 3 = 5 tiles.
            tilesX = 2 + this.width / spacingX;
            // A negative step places each further tile one step left of the previous one, starting
            // at scrollX.
            dx = (short) -spacingX;
        }
        short dy = (short) 0;
        int tilesY = 1;
        if (this.repeatsY()) {
            int index = MainGame.firstChildSize(this, 1);
            short entrySize = ModeController.high16(index);
            int spacingY = MainGame.sizeOf(index) - entrySize + this.extraSpacingY();
            tilesY = 2 + this.height / spacingY;
            dy = (short) -spacingY;
        }
        short startX = (short) this.scrollX;
        short tileY = (short) (this.scrollY + 0);
        // Rows are painted from scrollY upwards, each row restarting at startX.
        for (int i = tilesY - 1; i >= 0; i--) {
            short tileX = (short) (startX + 0);
            for (int j = tilesX - 1; j >= 0; j--) {
                this.paintTile(clip, tileX, tileY);
                tileX += dx;
            }
            tileY += dy;
        }
    }
}
