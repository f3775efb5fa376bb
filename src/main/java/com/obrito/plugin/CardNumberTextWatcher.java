/*
 * Formats and masks a card-number field. It serves as the EditText's input filter, text watcher
 * and display transformation, and as the click handler for a TextInputLayout end-icon toggle.
 * Typed input passes through DigitsKeyListener and then filter, which caps the digit count and
 * inserts spaces at the configured character positions. Edits made in the middle of the text are
 * re-spaced by afterTextChanged through reformatFrom. getTransformation wraps the text in
 * MaskedCharSequence, which shows bullets except under UnmaskTimer spans; onTextChanged places
 * these over a just-typed digit and they remove themselves after 1.5 seconds.
 */
package com.obrito.plugin;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.GetChars;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.TransformationMethod;
import android.text.style.UpdateLayout;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public class CardNumberTextWatcher implements TransformationMethod, TextWatcher, InputFilter, View.OnClickListener, TextInputLayout.OnEditTextAttachedListener
{
    /**
     * Limits digits only; inserted spaces don't count toward it.
     */
    public final int maxDigits;
    /**
     * Character positions in the formatted text where a space goes, counting earlier spaces. The
     * TreeSet keeps them ascending and drops duplicates, which insertSpaces relies on because each
     * insert shifts the characters after it.
     */
    public final Set<Integer> spaceIndices;
    public TextInputLayout editLayout;
    /**
     * True only while reformatFrom rewrites the text. While it is set, filter inserts spaces
     * without length checks and both watcher callbacks return early.
     */
    public boolean updating;

    /**
     * Defaults to spaces at 4, 9 and 14, giving groups of four as in "1234 5678 9012 3456".
     */
    public CardNumberTextWatcher(int maxDigits)
    {
        this(maxDigits, 4, 9, 14);
    }

    public CardNumberTextWatcher(int maxDigits, Integer... indices)
    {
        this.maxDigits = maxDigits;
        spaceIndices = new TreeSet<>();
        Collections.addAll(spaceIndices, indices);
    }

    /**
     * Must run before the other instance methods, since they all read the EditText through
     * editLayout.
     */
    public void attachLayout(TextInputLayout editLayout)
    {
        this.editLayout = editLayout;
        Drawable toggle = AppCompatResources.getDrawable(editLayout.getContext(), R.drawable.password_toggle_selector);
        editLayout.setEndIconDrawable(toggle);
        // custom end icon; clicks are handled by this class
        editLayout.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
        editLayout.setEndIconOnClickListener(this);
        editLayout.addOnEditTextAttachedListener(this);
    }

    @Override
    public void onEditTextAttached(TextInputLayout textInputLayout)
    {
        attachToEditText(editLayout.getEditText());
    }

    public void attachToEditText(EditText editText)
    {
        // The phone input type brings up a numeric keypad.
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        editText.addTextChangedListener(this); // listen for changes
        // setFilters replaces any filters already set on the field.
        editText.setFilters(new InputFilter[]{new DigitsKeyListener(), this}); // allow only digits, then apply spacing and max length
        // Starts masked; isMasked tests for exactly this transformation.
        editText.setTransformationMethod(this);
    }

    public void onToggleClicked(View v)
    {
        EditText editText = editLayout.getEditText();
        if (editText != null)
        {
            int selectionEnd = editText.getSelectionEnd();

            // isMasked() is true while the field is masked, so passing it as the unmask flag flips
            // the state. v must be Checkable because it is cast.
            setMasked(editText, (Checkable) v, isMasked());

            // keep cursor in place
            editText.setSelection(selectionEnd);
        }
    }

    public void setMasked(EditText editText, Checkable toggle, boolean unmask)
    {
        // Keeping the watcher off during the transformation swap stops onTextChanged and
        // afterTextChanged from reacting to it.
        editText.removeTextChangedListener(this); // stop listening for changes
        if (unmask)
            editText.setTransformationMethod(null); // shows the plain text
        else
        {
            // Drops any revealed digit, so nothing stays visible after re-masking.
            removeUnmaskTimers(editText.getText());
            editText.setTransformationMethod(this);
        }
        editText.addTextChangedListener(this); // start listening for changes
        toggle.setChecked(unmask);
    }

    public boolean isMasked()
    {
        EditText editText = editLayout.getEditText();
        // False when the layout has no EditText yet.
        return (editText != null && editText.getTransformationMethod() instanceof CardNumberTextWatcher);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        // not used
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        if (updating) return; // ignore nested changes due to text formatting

        if (s instanceof Spannable)
        {
            Spannable spannable = (Spannable) s;

            // remove any UnmaskTimers
            removeUnmaskTimers(spannable);

            // if just typing a digit, reveal last character using an UnmaskTimer
            revealLastDigit(spannable, start, count);
        }
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
        if (updating) return; // ignore nested changes due to text formatting

        TextView editText = editLayout.getEditText();
        if (editText != null)
        {
            final int selectionStart = editText.getSelectionStart();
            // When the cursor is at the end, filter has already placed the spaces; otherwise
            // everything after the cursor is stripped to digits and re-spaced. For example,
            // deleting the 3 from "1234 5678 9" leaves "124 5678 9" with the cursor at 2, and
            // reformatFrom turns the tail into "1245 6789".
            if (editable.length() > selectionStart) reformatFrom(editable, selectionStart);
        }
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        // Reached from reformatFrom's replace, where source is already digits only.
        if (updating) return insertSpaces(source, dstart); // while reformatting, only insert spaces
        // Deletions have an empty source and pass unchanged.
        if (source.length() == 0) return source; // no insertion, allow removal

        // enforce the max length
        Spanned result = new SpannableStringBuilder(dest).replace(dstart, dend, source, start, end);
        String raw = extractDigits(result.toString());
        // Returning an empty string rejects the whole insertion rather than truncating it.
        if (raw.length() > maxDigits) return ""; // don't insert anything!

        // check for automatic space insertion:
        SpannableStringBuilder filtered = new SpannableStringBuilder(source);
        int removed = dend - dstart; // characters removed
        for (int offset : spaceIndices)
        {
            // An offset needs a space when it falls within the range the inserted text will cover,
            // shifted by the removed length. The space goes before a source character or, when
            // offset - dstart equals end, after the last one. For example, typing 4 after "123"
            // gives dstart 3 and end 1, so for offset 4, 4 - 3 == 1 and the result is "4 ", making
            // the field "1234 ".
            if (dstart - removed <= offset && dstart + end - removed >= offset)
            {
                // insert a space at this position unless the source already has one there
                if (offset - dstart == end || ((offset - dstart) >= 0 && offset - dstart < end && filtered.charAt(offset - dstart) != ' '))
                {
                    filtered.insert(offset - dstart, " ");
                    // end grows with each insert, so later offsets are compared against the
                    // lengthened source.
                    end++;
                }
            }
        }
        return filtered;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view)
    {
        // Returns a live view over source, so masking follows spans as they are added or removed
        // without resetting the text.
        return new MaskedCharSequence(source);
    }

    @Override
    public void onClick(View v)
    {
        onToggleClicked(v);
    }

    @Override
    public void onFocusChanged(View view, CharSequence text, boolean focused, int direction, Rect previouslyFocusedRect)
    {
        // Losing focus re-masks any revealed digit at once instead of waiting for its timer.
        if (!focused && text instanceof Spannable)
            removeUnmaskTimers((Spannable) text);
    }

    public final void reformatFrom(Editable editable, int dstart)
    {
        // The replace runs the filters again with this flag set, so insertSpaces re-spaces the
        // digits and the watcher callbacks it causes return early.
        updating = true;
        // Only the text after dstart is rebuilt; the text before it keeps its spaces.
        String formatted = extractDigits(editable.subSequence(dstart, editable.length()).toString());
        editable.replace(dstart, editable.length(), formatted);

        updating = false;
    }

    /**
     * Each offset is turned into a position relative to dstart, and offsets before dstart or past
     * the growing string are skipped. For example, "456789" at dstart 2 gets a space at 2 for
     * offset 4, giving "45 6789". Offset 9 maps to 7, equal to the length, so no trailing space is
     * added.
     */
    public final String insertSpaces(CharSequence source, int dstart)
    {
        StringBuilder insert = new StringBuilder(source);
        for (Integer offset : spaceIndices)
        {
            int place = offset - dstart;
            if (place >= 0 && place < insert.length())
                insert.insert(place, ' ');
        }
        return insert.toString();
    }

    // show text for a moment, then mask it
    public void revealLastDigit(Spannable spannable, int start, int count)
    {
        // The span covers the typed text. A typed 4 that filter returned as "4 " has count 2 and a
        // space at start + 1.
        if (count == 1 ||
                (count == 2 && spannable.charAt(start + 1) == ' ')) // a digit typed together with an inserted space also counts
                spannable.setSpan(new UnmaskTimer(spannable, this), start, start + count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Removing a span doesn't cancel its posted runnable; when that runs later it finds no span to
     * remove.
     */
    public final void removeUnmaskTimers(Spannable spannable)
    {
        UnmaskTimer[] timers = spannable.getSpans(0, spannable.length(), UnmaskTimer.class);
        for (UnmaskTimer timer : timers)
            spannable.removeSpan(timer);
    }

    /**
     * Digits only, without spaces; empty when there is no EditText.
     */
    public String getRawDigits()
    {
        EditText editText = editLayout.getEditText();
        if (editText != null)
            return extractDigits(editText.getText().toString());
        return "";
    }

    /**
     * Character.isDigit also accepts non-ASCII Unicode digits.
     */
    public static String extractDigits(String oldRaw)
    {
        StringBuilder digits = new StringBuilder();
        for (char c : oldRaw.toCharArray())
            if (Character.isDigit(c)) digits.append(c);
        return digits.toString();
    }

    /**
     * A span that marks characters to show unmasked. The Handler posts itself on creation, so
     * construction needs a thread with a Looper. Implementing UpdateLayout makes adding or
     * removing it relayout the text, which redraws the character masked.
     */
    public static class UnmaskTimer extends Handler implements UpdateLayout, Runnable
    {
        public Spannable spannable;
        public CardNumberTextWatcher watcher;

        public UnmaskTimer(Spannable spannable, CardNumberTextWatcher watcher)
        {
            this.spannable = spannable;
            this.watcher = watcher;

            long later = SystemClock.uptimeMillis() + 1500L;
            postAtTime(this, later); // remove the span after 1.5 seconds
        }

        public static CardNumberTextWatcher getOwner(UnmaskTimer timer)
        {
            return timer.watcher;
        }

        @Override
        public void run()
        {
            spannable.removeSpan(this); // apply masking
        }
    }

    /**
     * Masked display copy of the field text; every read checks the current UnmaskTimer spans on
     * source.
     */
    public static class MaskedCharSequence implements CharSequence, GetChars
    {
        public CharSequence source;

        public MaskedCharSequence(CharSequence source)
        {
            this.source = source;
        }

        @Override
        public int length()
        {
            return source.length();
        }

        @Override
        public char charAt(int index)
        {
            // characters under the UnmaskTimer will show as regular text
            // all others are set to the bullet character (to simulate a password)
            boolean showSymbol = true;
            if (source instanceof Spanned)
            {
                Spanned spanned = (Spanned) source;
                int end = spanned.length();
                UnmaskTimer[] timers = spanned.getSpans(0, end, UnmaskTimer.class);
                for (UnmaskTimer timer : timers)
                {
                    // A timer counts only when its owning watcher is itself found as a span on the
                    // same text (span start >= 0).
                    if (spanned.getSpanStart(UnmaskTimer.getOwner(timer)) >= 0)
                    {
                        int start = spanned.getSpanStart(timer);
                        end = spanned.getSpanEnd(timer);

                        if (index >= start && index < end)
                        {
                            showSymbol = false;
                            break;
                        }
                    }

                }
            }

            if (showSymbol)
            {
                // show spaces, mask digits
                return source.charAt(index) == ' ' ? ' ' : '\u2022';
            }
            else
            {
                // show source (as-is)
                return source.charAt(index);
            }
        }

        @Override
        public CharSequence subSequence(int start, int end)
        {
            // Returns a plain String of masked characters, so the result carries no spans.
            char[] buffer = new char[end - start];
            getChars(start, end, buffer, 0);
            return new String(buffer);
        }

        @Override
        public String toString()
        {
            CharSequence subSequence = subSequence(0, length());
            return subSequence.toString();
        }

        @Override
        public void getChars(int start, int end, char[] dest, int destoff)
        {
            // Copies the real characters first, then overwrites the ones to hide.
            TextUtils.getChars(source, start, end, dest, destoff);

            // characters under UnmaskTimers stay visible; collect the ranges the timers cover
            UnmaskTimer[] timers = null;
            int[] begins = null;
            int[] endings = null;
            int numTimers = 0;
            if (source instanceof Spanned)
            {
                Spanned span = (Spanned) source;

                timers = span.getSpans(0, span.length(), UnmaskTimer.class);
                numTimers = timers.length;
                begins = new int[numTimers];
                endings = new int[numTimers];
                for (int t = 0; t < numTimers; t++)
                {
                    // Ranges stay 0 to 0 for timers whose watcher isn't found as a span, so they
                    // match no index.
                    if (span.getSpanStart(UnmaskTimer.getOwner(timers[t])) >= 0)
                    {
                        begins[t] = span.getSpanStart(timers[t]);
                        endings[t] = span.getSpanEnd(timers[t]);
                    }
                }
            }

            // replace all non-space characters with bullets, except ones under UnmaskTimers
            for (int i = start; i < end; i++)
            {
                boolean keepNumber = false;
                for (int t = 0; t < numTimers; t++)
                {
                    if (i >= begins[t] && i < endings[t])
                    {
                        keepNumber = true;
                        break;
                    }
                }
                // Spaces are kept as copied, so the grouping stays visible while masked.
                if (!keepNumber && dest[i - start + destoff] != ' ')
                {
                    dest[i - start + destoff] = '\u2022';
                }
            }
        }
    }
}
