package model;

/**
 * A message as the push code reads it.
 */
public final class MessageModel {

    public static final class MessageData {
        public String text;
        public String title;
    }
}
