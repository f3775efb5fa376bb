/*
 * Inserts slashes into typed date text, and only when the text has grown, so deleting never adds
 * slashes. Example: "1225" becomes "12/25/". A slash goes after position 1 when the next character
 * is a digit, and the same at position 4; the loop then runs on the longer text.
 */
package com.obrito.plugin;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * <p>TextWatcher which auto formats date entry</p>
 */
public class DateSlashWatcher implements TextWatcher {
	public boolean formatting = false;
	public int previousLength;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		this.previousLength = s.length();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// lock to prevent recursive call
		if (!this.formatting && this.previousLength < s.length()) {
			// The insert re-enters this watcher, and the flag stops that nested call from
			// formatting again.
			this.formatting = true;
			insertSlashes(s);
			this.formatting = false;
		}
	}

	public final void insertSlashes(Editable s) {
		// insert slashes when at mm/dd and mm/dd/yy
		for (int i = 0; i < s.length(); i++) {
			if (i == 1 || i == 4) {
				int next = i + 1;
				boolean beforeSlash = next >= s.length() ||
						Character.isDigit(s.charAt(next));
				if (beforeSlash && Character.isDigit(s.charAt(i))) {
					s.insert(next, "/");
				}
			}
		}
	}
}
