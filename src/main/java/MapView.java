/**
 * Draws a map whose tiles are described by a StateTable and answers position queries about those
 * tiles. The constructor loads fifteen sprites, the last being a border strip; layout paints that
 * border in view space, then shifts the clip by the node position so tiles draw in map space. Tile
 * points come from each tile's column, row and adjusted value, and findTile turns a view point
 * back into the nearest tile index. The corner and focus getters return the packed points a
 * container such as MainScreen2 passes to its route camera.
 */
public final class MapView extends MeasuredNode
{
    public StateTable mapData;
    public ClipRegion[] tileSprites = new ClipRegion[15];

    public MapView(StateTable mapData)
    {
        this.mapData = mapData;
        // Images 67 to 81 of that resource fill slots 0 to 14.
        ObjectReader resource = MainGame.openReader(188439);

        for (int index = 0; index < 15; index++)
        {
            this.tileSprites[index] = Util.loadImage(resource, 67 + index);
        }

    }

    // Finds the tile nearest to the given point within the touch radius, or -1.
    public final short findTile(int point)
    {
        StateTable table = this.mapData;
        // Adding the node position turns the given view point into map coordinates.
        short x = (short) (this.posX + Util.unpackX(point));
        short y = (short) (this.posY + MainGame.unpackY(point));
        int count = table.getCountAll();
        int size = MainGame.dimensionsOf(2);
        // The radius is half the distance computed from the width and height of size kind 2, and
        // limit is twice its square: a radius of 10 gives a limit of 200.
        int radius = MainGame.distance(Util.unpackX(size), MainGame.unpackY(size)) >> 1;
        int limit = radius * radius << 1;
        // Candidates come from rangeBetween around y minus and plus the radius, over indexes 1 to
        // count-1, so tile 0 is never returned.
        int range = MainGame.rangeBetween(this.mapData, (short) Util.packStart(x, (short) (y - radius)), (short) MainGame.packEnd(x, (short) (y + radius)), (short) 1, (short) (count - 1));
        int tile = Util.unpackX(range);
        short last = MainGame.unpackY(range);
        short nearest = -1;
        int nearestDistance = limit + 1;

        for (; tile <= last; tile++)
        {
            int center = Util.tileCenter(table.cellColumn((short) tile), table.cellRow((short) tile), 2);
            short centerX = Util.unpackX(center);
            short centerY = MainGame.unpackY(center);
            int distance = (y - centerY) * (y - centerY) + (x - centerX) * (x - centerX);
            // Using <= against nearestDistance lets a later tile win a tie.
            if (distance <= limit && distance <= nearestDistance)
            {
                nearestDistance = distance;
                nearest = (short) tile;
            }
        }

        return nearest;
    }

    public final void layout(ClipRegion clip)
    {
        this.drawBorder(clip);
        // Tiles draw in map space, and the translation is undone before the children lay out so
        // they keep view coordinates.
        clip.translate((short) -this.posX, (short) -this.posY);
        this.drawTiles(this.mapData, clip);
        clip.translate(this.posX, this.posY);
        super.layout(clip);
    }

    private void drawBorder(ClipRegion clip)
    {
        short posX = this.posX;
        short posY = this.posY;
        ClipRegion border = this.tileSprites[14];
        // Java division truncates toward zero, so for a negative posX the extra 1 adjusts both the
        // starting column and the vertical phase.
        int negative = posX < 0 ? 1 : 0;
        int start = Util.wrapRange(-posX + negative, -39, 0);
        int column = 0;
        int drawX = start;
        int drawY = Util.wrapRange((posX / 40 - negative) * 3 - posY, -723, -361);

        // Thirteen 40-pixel columns span 520 pixels, enough for the 480 width plus a partial
        // column; each is drawn 3 pixels lower than the one before.
        do
        {
            clip.blitTiled(border, (short) 0, (short) 0, (short) 40, (short) 362, (short) drawX, (short) drawY, (short) 40, (short) 1495);
            drawX += 40;
            drawY += 3;
        } while (++column < 13);
    }

    private void drawTiles(StateTable table, ClipRegion clip)
    {
        int left = Util.clipLeft(clip);
        int right = Util.clipRight(clip);
        int top = MainGame.clipTop(clip);
        int bottom = Util.clipBottom(clip);
        // The range starts at index 2 because tiles 1 and 0 are drawn separately.
        int range = MainGame.rangeBetween(table, (short) top, (short) bottom, (short) 2, (short) (table.getCountAll() - 1));
        short first = Util.unpackX(range);
        short last = MainGame.unpackY(range);
        // Tile 1 is drawn first, under the rest, and tile 0 last, on top; both go through
        // tryDrawRow because the range lookup does not cover them.
        this.tryDrawRow((short) 1, left, right, top, bottom, table, clip);

        for (; first <= last; first++)
        {
            this.drawTile(first, left, right, table, clip);
        }

        this.tryDrawRow((short) 0, left, right, top, bottom, table, clip);
    }

    public final int getFirstCorner()
    {
        return Util.leftTopCorner(this.mapData);
    }

    public final int getFocusPoint()
    {
        StateTable table = this.mapData;
        int center = Util.tileCenter(table.cellColumn((short) 1), table.cellRow((short) 1), 1);
        // The focus point is tile 1's center with 369 added to x and 720 taken from y.
        return MainGame.pack((short) (Util.unpackX(center) + 369), (short) (MainGame.unpackY(center) - 720));
    }

    private boolean drawTile(short tile, int left, int right, StateTable table, ClipRegion clip)
    {
        int column = table.cellColumn(tile);
        int row = table.cellRow(tile);
        // Only the column is checked here; rows are limited by the range lookup or by tryDrawRow.
        if (column <= right && column >= left)
        {
            int adjusted = table.getAdjustedOf(tile);
            int sprite;
            // Adjusted values 0 and 1 always use sprite 0; any other value picks a sprite by zone.
            if (adjusted != 0 && adjusted != 1)
            {
                boolean flipped = Util.isFlipped(adjusted);
                int zone = table.getZoneAt(tile);
                // Zones 8 and 7 take the table's mode and index fields, and zone 6 varies with the
                // tile index modulo 6 only for flipped tiles.
                if (zone == 8)
                {
                    zone = table.mode;
                }
                else if (zone == 7)
                {
                    zone = table.index;
                }
                else if (flipped && zone == 6)
                {
                    zone = MainGame.variantFor(tile % 6);
                }

                sprite = Util.spriteFor(zone);
                if (flipped)
                {
                    sprite = MainGame.flippedSprite(sprite);
                }
            }
            else
            {
                sprite = 0;
            }

            int origin = Util.tileOrigin(column, row, adjusted);
            short x = Util.unpackX(origin);
            short y = MainGame.unpackY(origin);
            // Sprite 16 draws nothing, since the array holds only indexes 0 to 14, yet the method
            // still returns true because the column was in range.
            if (sprite != 16)
            {
                this.drawTileSprite(clip, sprite, x, y);
            }

            return true;
        }
        else
        {
            return false;
        }
    }

    private void drawTileSprite(ClipRegion clip, int sprite, short x, short y)
    {
        ClipRegion image = this.tileSprites[sprite];
        clip.blit(image, x, y, (short) 0, (short) 0, image.getWidth(), image.getHeight());
    }

    public final int getScaledSize(short tile)
    {
        return MainGame.dimensionsOf(this.mapData.getAdjustedOf(tile));
    }

    public final int getStart(short tile)
    {
        StateTable table = this.mapData;
        return Util.tileOrigin(table.cellColumn(tile), table.cellRow(tile), table.getAdjustedOf(tile));
    }

    public final int getSecondCorner()
    {
        return Util.rightTopCorner(this.mapData);
    }

    public final int getThirdCorner()
    {
        return MainGame.rightBottomCorner(this.mapData);
    }

    public final int getFourthCorner()
    {
        return MainGame.leftBottomCorner(this.mapData);
    }

    public final int getItemPositionRaw(short tile)
    {
        StateTable table = this.mapData;
        // Same inputs as getStart, but yields the tile's center rather than its origin.
        return Util.tileCenter(table.cellColumn(tile), table.cellRow(tile), table.getAdjustedOf(tile));
    }

    private boolean tryDrawRow(short tile, int left, int right, int top, int bottom, StateTable table, ClipRegion clip)
    {
        // Tiles outside the visible rows are skipped and report false, like tiles outside the
        // visible columns.
        int row = table.cellRow(tile);
        if (row <= bottom && row >= top)
        {
            return this.drawTile(tile, left, right, table, clip);
        }
        else
        {
            return false;
        }
    }
}
