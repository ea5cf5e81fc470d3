package drawable;

import android.graphics.drawable.Drawable;

/**
 * A drawable that draws and measures as the drawable it wraps (the framework wrapper is abstract).
 */
public class DrawableWrapper extends android.graphics.drawable.DrawableWrapper {
	public DrawableWrapper(Drawable drawable) {
		// All drawing and sizing are delegated to the wrapped drawable.
		super(drawable);
	}
}
