package game;

/**
 * Cell holds a position on the Gems Game board and the Gem value at it.
 *
 */
public class Cell{
    /**
     * Coordinates are bytes, so board indices are assumed to fit in -128..127.
     */
    public byte col;
    public byte row;
    /**
     * A cell built without a value keeps -99, which checkLine never counts toward a line; marked
     * starts true.
     */
    public byte value=-99;
    public boolean marked=true;

    /**
     * Default Constructor.
     */
    public Cell(){
    }

    /**
     * Constructor.
     * @param c  column
     * @param r  row
     */
    public Cell(byte c, byte r){
        col = c;
        row = r;
    }

    /**
     * Constructor.
     * @param c  column
     * @param r  row
     * @param v  value [the Gem number]
     */
    public Cell(byte c, byte r, byte v){
        col = c;
        row = r;
        value = v;
    }

    /**
     * Constructor.
     * @param c  column
     * @param r  row
     * @param v  value [the Gem number]
     * @param m  marked flag
     */
    public Cell(byte c, byte r, byte v, boolean m){
        col = c;
        row = r;
        value = v;
        marked = m;
    }
}
