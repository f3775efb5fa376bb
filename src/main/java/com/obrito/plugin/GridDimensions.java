/*
 * A mutable width-by-height pair with value equality. toString gives "16x24" for width 16, height
 * 24.
 */
package com.obrito.plugin;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class GridDimensions {
	public int width;
	public int height;

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	@Override
	public boolean equals(@Nullable Object object) {
		if (!(object instanceof GridDimensions)) return false;
		GridDimensions other = (GridDimensions) object;
		return this.width == other.width && this.height == other.height;
	}

	@Override
	public int hashCode() {
		// Example: width 2, height 5 gives 65431. Changing a field after using the object as a
		// hash key changes this value.
		return width * 32713 + height;
	}

	@NonNull
	@Override
	public String toString() {
		return width + "x" + height;
	}
}
