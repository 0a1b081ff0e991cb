package util.record;

/**
 * No filter: the camera picture as it is.
 */
public class DefaultFilter extends FilterType {
	/**
	 * One shared instance: FilterDrawer compares filters by reference, so reusing it avoids
	 * rebuilding the program.
	 */
	public static final DefaultFilter INSTANCE = new DefaultFilter();

	private DefaultFilter() {
		super("Normal", "gl_FragColor = color;");
	}
}
