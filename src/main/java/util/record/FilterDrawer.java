package util.record;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws the camera's external texture over the viewport through one filter's shader. A program
 * belongs to the GL context it was built in, so the preview and the recorder each build their own.
 */
class FilterDrawer {
	private static final String VERTEX_SHADER = "uniform mat4 uTexMatrix;\n"
			+ "uniform vec2 uScale;\n"
			+ "attribute vec4 aPosition;\n"
			+ "attribute vec4 aTexCoord;\n"
			+ "varying vec2 vTexCoord;\n"
			+ "void main() {\n"
			+ "    gl_Position = vec4(aPosition.xy * uScale, 0.0, 1.0);\n"
			+ "    vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
			+ "}\n";
	// A triangle strip over the whole viewport: x, y, s, t per corner.
	private static final float[] QUAD = {
			-1f, -1f, 0f, 0f,
			1f, -1f, 1f, 0f,
			-1f, 1f, 0f, 1f,
			1f, 1f, 1f, 1f,
	};
	/**
	 * Bytes per corner: four 4-byte floats, with position at float 0 and texture coordinates at
	 * float 2.
	 */
	private static final int STRIDE = 4 * 4;

	private final FilterType filter;
	private final FloatBuffer quad;
	private int program;
	private int positionLoc;
	private int texCoordLoc;
	private int texMatrixLoc;
	private int scaleLoc;

	FilterDrawer(FilterType filter) {
		this.filter = filter;
		// A direct buffer in native order, which glVertexAttribPointer needs to read the floats.
		quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		quad.put(QUAD).position(0);
		int vertex = compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
		int fragment = compile(GLES20.GL_FRAGMENT_SHADER, filter.getFragmentShader());
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertex);
		GLES20.glAttachShader(program, fragment);
		GLES20.glLinkProgram(program);
		// The linked program keeps what it needs of the shaders.
		GLES20.glDeleteShader(vertex);
		GLES20.glDeleteShader(fragment);
		int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		// Nothing is built on failure, and the exception names the filter.
		if (status[0] != GLES20.GL_TRUE) {
			String log = GLES20.glGetProgramInfoLog(program);
			GLES20.glDeleteProgram(program);
			throw new RuntimeException("Could not link filter " + filter.getName() + ": " + log);
		}
		positionLoc = GLES20.glGetAttribLocation(program, "aPosition");
		texCoordLoc = GLES20.glGetAttribLocation(program, "aTexCoord");
		texMatrixLoc = GLES20.glGetUniformLocation(program, "uTexMatrix");
		scaleLoc = GLES20.glGetUniformLocation(program, "uScale");
	}

	private static int compile(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] == GLES20.GL_FALSE) {
			String log = GLES20.glGetShaderInfoLog(shader);
			GLES20.glDeleteShader(shader);
			throw new RuntimeException("Could not compile shader: " + log);
		}
		return shader;
	}

	FilterType getFilter() {
		return filter;
	}

	/**
	 * texMatrix is the SurfaceTexture's transform; scaleX/scaleY grow the quad past the viewport
	 * to crop the picture instead of stretching it.
	 */
	void draw(int texture, float[] texMatrix, float scaleX, float scaleY) {
		// Black shows wherever the quad doesn't cover the viewport.
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		GLES20.glUseProgram(program);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
		GLES20.glUniformMatrix4fv(texMatrixLoc, 1, false, texMatrix, 0);
		GLES20.glUniform2f(scaleLoc, scaleX, scaleY);
		quad.position(0);
		GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, STRIDE, quad);
		GLES20.glEnableVertexAttribArray(positionLoc);
		// The same buffer read from float 2 gives the texture coordinates, with the same stride.
		quad.position(2);
		GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, STRIDE, quad);
		GLES20.glEnableVertexAttribArray(texCoordLoc);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(positionLoc);
		GLES20.glDisableVertexAttribArray(texCoordLoc);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
		GLES20.glUseProgram(0);
	}

	/**
	 * Must run with the building context current; the program id means nothing in another context.
	 */
	void release() {
		GLES20.glDeleteProgram(program);
		program = 0;
	}
}
