/*
 * Reads a string from the start one char at a time, returning each as an unsigned int from 0 to
 * 65535. Call hasNext first, because nextChar past the end throws.
 */
package app.telemetry;

public final class StringCursor {
    public final String source;
    public final int length;
    public int position;

    public final boolean hasNext() {
        return this.position < this.length;
    }

    public final int nextChar() {
        char result = this.source.charAt(this.position);
        ++this.position;
        return result & '\uffff';
    }

    public StringCursor(String source) {
        this.source = source;
        this.length = source.length();
    }
}
