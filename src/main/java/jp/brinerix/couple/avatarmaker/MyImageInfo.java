/*
 * Records one layer as a plain Serializable object, so a list of layers can be written and read
 * back as a whole. The constructor sets every field; afterwards sencePos has no setter, while the
 * file, the tint and the selection fields can each be changed, so a layer keeps its slot while its
 * picture and colour are replaced.
 */
package jp.brinerix.couple.avatarmaker;

import java.io.Serializable;

/**
 * One layer of the avatar: its slot, file and tint, and the tab and grid selections it came from,
 * so that a saved avatar can be restored.
 */
public class MyImageInfo implements Serializable
{
    /**
     * A fixed serialVersionUID lets objects stored earlier still deserialize after compatible
     * class changes; changing it makes those stored layers unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The slot number; the tests look layers up by it.
     */
    private int sencePos;
    public String Filename;
    /**
     * Null means the layer is untinted. The tests expect null for slots 0, 11 and 16, and for slot
     * 8 after a zero colour is picked.
     */
    private float[] color;
    public int mcurTabPosition;
    public int mgridviewposition;
    public int mColorTabPosition;
    public int mColorGridViewPosition;
    /**
     * The picked colour as an int; it is 0 after a zero colour removes the tint.
     */
    public int mIntColor;

    public MyImageInfo(int sencePos, String Filename, float[] color, int mcurTabPosition,
                       int mgridviewposition, int mColorTabPosition, int mColorGridViewPosition,
                       int mIntColor) {
        this.sencePos = sencePos;
        this.Filename = Filename;
        this.color = color;
        this.mcurTabPosition = mcurTabPosition;
        this.mgridviewposition = mgridviewposition;
        this.mColorTabPosition = mColorTabPosition;
        this.mColorGridViewPosition = mColorGridViewPosition;
        this.mIntColor = mIntColor;
    }

    public int getSencePos() {
        return sencePos;
    }

    public void setFilename(String filename) {
        Filename = filename;
    }

    public void setColor(float[] color) {
        this.color = color;
    }

    public void setCurTabPosition(int position) {
        mcurTabPosition = position;
    }

    public void setGridviewPosition(int position) {
        mgridviewposition = position;
    }

    public void setColorTabPosition(int position) {
        mColorTabPosition = position;
    }

    public void setColorGridViewPosition(int position) {
        mColorGridViewPosition = position;
    }

    public void setIntColor(int intColor) {
        mIntColor = intColor;
    }
}
