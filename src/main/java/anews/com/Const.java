package anews.com;

/**
 * Class used to store constants whose scope is the whole application.
 */
public class Const {
    /**
     * Key under which a post id is passed.
     */
    public static final String POST_ID = "post_id";
    public static final String LINK = "link";
}
