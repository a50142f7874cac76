/**
 * Reads a short array after the base fields and, on a tap while a listener is set, interpolates
 * keys over the slots with those values and then refreshes.
 */
public final class ShortTable extends Movable
{
    public short[] values;

    public final void load(ObjectReader reader)
    {
        super.load(reader);
        this.values = MainGame.shortsFrom(reader.readValue((byte) 89, false, false));
    }

    public final void onTap(int index, int value)
    {
        if (this.listener == null)
        {
            return;
        }

        MainGame.interpolateKeys(index, this.slots, this.values);
        this.refresh();
    }

    public ShortTable()
    {
    }
}
