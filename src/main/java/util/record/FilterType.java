package util.record;

/**
 * A camera filter: its name and the fragment shader that draws the camera's external texture.
 * The body reads the camera pixel as {@code color} and writes gl_FragColor.
 */
public class FilterType {
	private final String name;
	private final String fragmentShader;

	/**
	 * body is pasted into main after color is read. It must be complete statements, and may
	 * declare locals, as Grey does.
	 */
	public FilterType(String name, String body) {
		this.name = name;
		// The extension line comes first, since GLSL takes #extension only before any other code.
		this.fragmentShader = "#extension GL_OES_EGL_image_external : require\n"
				+ "precision mediump float;\n"
				+ "varying vec2 vTexCoord;\n"
				+ "uniform samplerExternalOES sTexture;\n"
				+ "void main() {\n"
				+ "    vec4 color = texture2D(sTexture, vTexCoord);\n"
				+ "    " + body + "\n"
				+ "}\n";
	}

	public String getName() {
		return name;
	}

	public String getFragmentShader() {
		return fragmentShader;
	}
}
