/*
 * An invisible widget that only reserves a set vertical height.
 */
package unnamed;

public final class Spacer extends Widget {
	private int h;

	public Spacer(int height) {
		this.h = height;
	}

	public final void layout() {
		this.height = this.h;
	}

	public final boolean isVisible() {
		return false;
	}
}
