package lt.zalvanor.jokes.other;

public class Config {
    /**
     * Positions of the favorite, share and copy items in the joke navigation menu; each value
     * must stay distinct.
     */
    public static final int ITEM_FAVORITE = 0;
    public static final int ITEM_SHARE = 1;
    public static final int ITEM_COPY = 2;

    public static final String TEST_DEVICE_PIXEL_2XL = "963043A35CF0374631C7A9047672121C";
}
