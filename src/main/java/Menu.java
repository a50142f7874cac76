/**
 * A page indicator: frame 0 of its face with the frame of the selected page from its marks over
 * it. It follows the Movables attached to it.
 */
public class Menu extends Widget {
    public Hint face;
    public Hint marks;
    public int selected;

    public Menu(Hint face, Hint marks) {
        this.face = face;
        this.marks = marks;
        if (face != null) {
            // The widget is sized to frame 0 of the face, the frame paint draws. Without a face it
            // is not resized.
            resize((short) face.frameWidth(0), (short) face.frameHeight(0));
        }
    }

    public final void select(int page) {
        selected = page;
        refresh();
    }

    public final void release() {
        dispose();
        face = null;
        marks = null;
    }

    public void paint(ClipRegion clip) {
        TableSprite.drawFrame(clip, face, 0, posX, posY);
        // This is drawn second so the selected mark lies over the face.
        TableSprite.drawFrame(clip, marks, selected, posX, posY);
    }

    public void handleCommand(int id, boolean changed, Movable source) {
        // Only a change moves the indicator.
        if (changed) {
            setPosition(source.getX(), source.getY());
        }
    }
}
