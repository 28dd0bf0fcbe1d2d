package bark.cleaner.n2.util;

/**
 * Sizes of the main pages, from the screen they show on: the header stubs above the cards and
 * the least height of the card column.
 */
public class Dimens {
    public static final int boostStubHeight = DisplayUtils.getScreenHeight() / 2;
    public static final int cardStubHeight = DisplayUtils.getScreenHeight() / 3;
    public static final int cardMinHeight = DisplayUtils.getScreenHeight() - DisplayUtils.dp2Px(56);
}
