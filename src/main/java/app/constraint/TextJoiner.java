package app.constraint;

/**
 * Appends a number and a text to a builder and returns the builder's content.
 */
public final class TextJoiner{

    /**
     * The builder keeps the appended text; e.g. empty builder, 3, "px" gives "3px".
     */
    public static String appendIntAndString(StringBuilder builder, int index, String text){
        builder.append(index);
        builder.append(text);
        return builder.toString();
    }
}
