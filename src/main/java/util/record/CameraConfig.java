package util.record;

/**
 * What a camera view records: the output file's path and the filter it starts with.
 */
public class CameraConfig {
	/**
	 * Set once in the constructor; neither field is checked for null here.
	 */
	public final String path;
	public final FilterType filter;

	public CameraConfig(String path, FilterType filter) {
		this.path = path;
		this.filter = filter;
	}
}
