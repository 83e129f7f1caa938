// Stand-in for a GPU's OpenGL ES 2.0 driver (com.badlogic.gdx.graphics.GL20) for tests without a GPU:
// draws nothing; shaders compile and programs link (status 1), glCreate*/glGen* give fresh ids, logs
// and strings are "", framebuffers are complete, every other query answers 0.
package standin.gl;

import com.badlogic.gdx.graphics.GL20;

/**
 * Every call returns at once, and the only state is the id counter below.
 */
public class HeadlessGL20 implements GL20
{
	/**
	 * Shared by every glGen and glCreate method, so ids count up from 1 across textures, buffers,
	 * shaders and the rest, while a driver keeps each kind apart and may give 1 to both a texture
	 * and a buffer.
	 */
	private int nextId = 1;

	@Override
	public void glActiveTexture(int a0) {  }

	@Override
	public void glBindTexture(int a0, int a1) {  }

	@Override
	public void glBlendFunc(int a0, int a1) {  }

	@Override
	public void glClear(int a0) {  }

	@Override
	public void glClearColor(float a0, float a1, float a2, float a3) {  }

	@Override
	public void glClearDepthf(float a0) {  }

	@Override
	public void glClearStencil(int a0) {  }

	@Override
	public void glColorMask(boolean a0, boolean a1, boolean a2, boolean a3) {  }

	@Override
	public void glCompressedTexImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, java.nio.Buffer a7) {  }

	@Override
	public void glCompressedTexSubImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, java.nio.Buffer a8) {  }

	@Override
	public void glCopyTexImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7) {  }

	@Override
	public void glCopyTexSubImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7) {  }

	@Override
	public void glCullFace(int a0) {  }

	@Override
	public void glDeleteTextures(int a0, java.nio.IntBuffer a1) {  }

	@Override
	public void glDeleteTexture(int a0) {  }

	@Override
	public void glDepthFunc(int a0) {  }

	@Override
	public void glDepthMask(boolean a0) {  }

	@Override
	public void glDepthRangef(float a0, float a1) {  }

	@Override
	public void glDisable(int a0) {  }

	@Override
	public void glDrawArrays(int a0, int a1, int a2) {  }

	@Override
	public void glDrawElements(int a0, int a1, int a2, java.nio.Buffer a3) {  }

	@Override
	public void glEnable(int a0) {  }

	@Override
	public void glFinish() {  }

	@Override
	public void glFlush() {  }

	@Override
	public void glFrontFace(int a0) {  }

	/**
	 * Writes the ids at absolute indices from the buffer's position and leaves the position
	 * unmoved; for a0 of 2 on a fresh stub it writes 1 and 2. The other glGen methods that take a
	 * buffer do the same.
	 */
	@Override
	public void glGenTextures(int a0, java.nio.IntBuffer a1) { for (int i = 0; i < a0; i++) a1.put(a1.position() + i, nextId++); }

	@Override
	public int glGenTexture() { return nextId++; }

	@Override
	public int glGetError() { return 0; }

	/**
	 * Leaves the buffer as it was, so the caller reads whatever it held beforehand rather than a
	 * driver's value; glGetFloatv and glGetBooleanv do the same.
	 */
	@Override
	public void glGetIntegerv(int a0, java.nio.IntBuffer a1) {  }

	@Override
	public java.lang.String glGetString(int a0) { return ""; }

	@Override
	public void glHint(int a0, int a1) {  }

	@Override
	public void glLineWidth(float a0) {  }

	@Override
	public void glPixelStorei(int a0, int a1) {  }

	@Override
	public void glPolygonOffset(float a0, float a1) {  }

	@Override
	public void glReadPixels(int a0, int a1, int a2, int a3, int a4, int a5, java.nio.Buffer a6) {  }

	@Override
	public void glScissor(int a0, int a1, int a2, int a3) {  }

	@Override
	public void glStencilFunc(int a0, int a1, int a2) {  }

	@Override
	public void glStencilMask(int a0) {  }

	@Override
	public void glStencilOp(int a0, int a1, int a2) {  }

	@Override
	public void glTexImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, java.nio.Buffer a8) {  }

	@Override
	public void glTexParameterf(int a0, int a1, float a2) {  }

	@Override
	public void glTexSubImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, java.nio.Buffer a8) {  }

	@Override
	public void glViewport(int a0, int a1, int a2, int a3) {  }

	@Override
	public void glAttachShader(int a0, int a1) {  }

	@Override
	public void glBindAttribLocation(int a0, int a1, java.lang.String a2) {  }

	@Override
	public void glBindBuffer(int a0, int a1) {  }

	@Override
	public void glBindFramebuffer(int a0, int a1) {  }

	@Override
	public void glBindRenderbuffer(int a0, int a1) {  }

	@Override
	public void glBlendColor(float a0, float a1, float a2, float a3) {  }

	@Override
	public void glBlendEquation(int a0) {  }

	@Override
	public void glBlendEquationSeparate(int a0, int a1) {  }

	@Override
	public void glBlendFuncSeparate(int a0, int a1, int a2, int a3) {  }

	@Override
	public void glBufferData(int a0, int a1, java.nio.Buffer a2, int a3) {  }

	@Override
	public void glBufferSubData(int a0, int a1, int a2, java.nio.Buffer a3) {  }

	@Override
	public int glCheckFramebufferStatus(int a0) { return GL_FRAMEBUFFER_COMPLETE; }

	@Override
	public void glCompileShader(int a0) {  }

	@Override
	public int glCreateProgram() { return nextId++; }

	@Override
	public int glCreateShader(int a0) { return nextId++; }

	@Override
	public void glDeleteBuffer(int a0) {  }

	@Override
	public void glDeleteBuffers(int a0, java.nio.IntBuffer a1) {  }

	@Override
	public void glDeleteFramebuffer(int a0) {  }

	@Override
	public void glDeleteFramebuffers(int a0, java.nio.IntBuffer a1) {  }

	@Override
	public void glDeleteProgram(int a0) {  }

	@Override
	public void glDeleteRenderbuffer(int a0) {  }

	@Override
	public void glDeleteRenderbuffers(int a0, java.nio.IntBuffer a1) {  }

	@Override
	public void glDeleteShader(int a0) {  }

	@Override
	public void glDetachShader(int a0, int a1) {  }

	@Override
	public void glDisableVertexAttribArray(int a0) {  }

	@Override
	public void glDrawElements(int a0, int a1, int a2, int a3) {  }

	@Override
	public void glEnableVertexAttribArray(int a0) {  }

	@Override
	public void glFramebufferRenderbuffer(int a0, int a1, int a2, int a3) {  }

	@Override
	public void glFramebufferTexture2D(int a0, int a1, int a2, int a3, int a4) {  }

	@Override
	public int glGenBuffer() { return nextId++; }

	@Override
	public void glGenBuffers(int a0, java.nio.IntBuffer a1) { for (int i = 0; i < a0; i++) a1.put(a1.position() + i, nextId++); }

	@Override
	public void glGenerateMipmap(int a0) {  }

	@Override
	public int glGenFramebuffer() { return nextId++; }

	@Override
	public void glGenFramebuffers(int a0, java.nio.IntBuffer a1) { for (int i = 0; i < a0; i++) a1.put(a1.position() + i, nextId++); }

	@Override
	public int glGenRenderbuffer() { return nextId++; }

	@Override
	public void glGenRenderbuffers(int a0, java.nio.IntBuffer a1) { for (int i = 0; i < a0; i++) a1.put(a1.position() + i, nextId++); }

	@Override
	public java.lang.String glGetActiveAttrib(int a0, int a1, java.nio.IntBuffer a2, java.nio.IntBuffer a3) { return ""; }

	@Override
	public java.lang.String glGetActiveUniform(int a0, int a1, java.nio.IntBuffer a2, java.nio.IntBuffer a3) { return ""; }

	@Override
	public void glGetAttachedShaders(int a0, int a1, java.nio.Buffer a2, java.nio.IntBuffer a3) {  }

	@Override
	public int glGetAttribLocation(int a0, java.lang.String a1) { return 0; }

	@Override
	public void glGetBooleanv(int a0, java.nio.Buffer a1) {  }

	@Override
	public void glGetBufferParameteriv(int a0, int a1, java.nio.IntBuffer a2) {  }

	@Override
	public void glGetFloatv(int a0, java.nio.FloatBuffer a1) {  }

	@Override
	public void glGetFramebufferAttachmentParameteriv(int a0, int a1, int a2, java.nio.IntBuffer a3) {  }

	/**
	 * Writes 1 for two parameter names and 0 for any other, at the buffer's position without
	 * moving it, so queries a driver answers with real counts or lengths read 0 here;
	 * glGetShaderiv does the same.
	 */
	@Override
	public void glGetProgramiv(int a0, int a1, java.nio.IntBuffer a2) { a2.put(a2.position(), (a1 == 0x8B81 || a1 == 0x8B82) ? 1 : 0); }

	@Override
	public java.lang.String glGetProgramInfoLog(int a0) { return ""; }

	@Override
	public void glGetRenderbufferParameteriv(int a0, int a1, java.nio.IntBuffer a2) {  }

	@Override
	public void glGetShaderiv(int a0, int a1, java.nio.IntBuffer a2) { a2.put(a2.position(), (a1 == 0x8B81 || a1 == 0x8B82) ? 1 : 0); }

	@Override
	public java.lang.String glGetShaderInfoLog(int a0) { return ""; }

	@Override
	public void glGetShaderPrecisionFormat(int a0, int a1, java.nio.IntBuffer a2, java.nio.IntBuffer a3) {  }

	@Override
	public void glGetTexParameterfv(int a0, int a1, java.nio.FloatBuffer a2) {  }

	@Override
	public void glGetTexParameteriv(int a0, int a1, java.nio.IntBuffer a2) {  }

	@Override
	public void glGetUniformfv(int a0, int a1, java.nio.FloatBuffer a2) {  }

	@Override
	public void glGetUniformiv(int a0, int a1, java.nio.IntBuffer a2) {  }

	/**
	 * Gives 0 for every name, where a driver gives -1 for a name that is not an active uniform, so
	 * a check for -1 never fires; glGetAttribLocation does the same.
	 */
	@Override
	public int glGetUniformLocation(int a0, java.lang.String a1) { return 0; }

	@Override
	public void glGetVertexAttribfv(int a0, int a1, java.nio.FloatBuffer a2) {  }

	@Override
	public void glGetVertexAttribiv(int a0, int a1, java.nio.IntBuffer a2) {  }

	@Override
	public void glGetVertexAttribPointerv(int a0, int a1, java.nio.Buffer a2) {  }

	@Override
	public boolean glIsBuffer(int a0) { return false; }

	@Override
	public boolean glIsEnabled(int a0) { return false; }

	@Override
	public boolean glIsFramebuffer(int a0) { return false; }

	@Override
	public boolean glIsProgram(int a0) { return false; }

	@Override
	public boolean glIsRenderbuffer(int a0) { return false; }

	/**
	 * False even for a shader this stub created, where a driver answers true; every glIs method
	 * here answers false.
	 */
	@Override
	public boolean glIsShader(int a0) { return false; }

	@Override
	public boolean glIsTexture(int a0) { return false; }

	@Override
	public void glLinkProgram(int a0) {  }

	@Override
	public void glReleaseShaderCompiler() {  }

	@Override
	public void glRenderbufferStorage(int a0, int a1, int a2, int a3) {  }

	@Override
	public void glSampleCoverage(float a0, boolean a1) {  }

	@Override
	public void glShaderBinary(int a0, java.nio.IntBuffer a1, int a2, java.nio.Buffer a3, int a4) {  }

	@Override
	public void glShaderSource(int a0, java.lang.String a1) {  }

	@Override
	public void glStencilFuncSeparate(int a0, int a1, int a2, int a3) {  }

	@Override
	public void glStencilMaskSeparate(int a0, int a1) {  }

	@Override
	public void glStencilOpSeparate(int a0, int a1, int a2, int a3) {  }

	@Override
	public void glTexParameterfv(int a0, int a1, java.nio.FloatBuffer a2) {  }

	@Override
	public void glTexParameteri(int a0, int a1, int a2) {  }

	@Override
	public void glTexParameteriv(int a0, int a1, java.nio.IntBuffer a2) {  }

	@Override
	public void glUniform1f(int a0, float a1) {  }

	@Override
	public void glUniform1fv(int a0, int a1, java.nio.FloatBuffer a2) {  }

	@Override
	public void glUniform1fv(int a0, int a1, float[] a2, int a3) {  }

	@Override
	public void glUniform1i(int a0, int a1) {  }

	@Override
	public void glUniform1iv(int a0, int a1, java.nio.IntBuffer a2) {  }

	@Override
	public void glUniform1iv(int a0, int a1, int[] a2, int a3) {  }

	@Override
	public void glUniform2f(int a0, float a1, float a2) {  }

	@Override
	public void glUniform2fv(int a0, int a1, java.nio.FloatBuffer a2) {  }

	@Override
	public void glUniform2fv(int a0, int a1, float[] a2, int a3) {  }

	@Override
	public void glUniform2i(int a0, int a1, int a2) {  }

	@Override
	public void glUniform2iv(int a0, int a1, java.nio.IntBuffer a2) {  }

	@Override
	public void glUniform2iv(int a0, int a1, int[] a2, int a3) {  }

	@Override
	public void glUniform3f(int a0, float a1, float a2, float a3) {  }

	@Override
	public void glUniform3fv(int a0, int a1, java.nio.FloatBuffer a2) {  }

	@Override
	public void glUniform3fv(int a0, int a1, float[] a2, int a3) {  }

	@Override
	public void glUniform3i(int a0, int a1, int a2, int a3) {  }

	@Override
	public void glUniform3iv(int a0, int a1, java.nio.IntBuffer a2) {  }

	@Override
	public void glUniform3iv(int a0, int a1, int[] a2, int a3) {  }

	@Override
	public void glUniform4f(int a0, float a1, float a2, float a3, float a4) {  }

	@Override
	public void glUniform4fv(int a0, int a1, java.nio.FloatBuffer a2) {  }

	@Override
	public void glUniform4fv(int a0, int a1, float[] a2, int a3) {  }

	@Override
	public void glUniform4i(int a0, int a1, int a2, int a3, int a4) {  }

	@Override
	public void glUniform4iv(int a0, int a1, java.nio.IntBuffer a2) {  }

	@Override
	public void glUniform4iv(int a0, int a1, int[] a2, int a3) {  }

	@Override
	public void glUniformMatrix2fv(int a0, int a1, boolean a2, java.nio.FloatBuffer a3) {  }

	@Override
	public void glUniformMatrix2fv(int a0, int a1, boolean a2, float[] a3, int a4) {  }

	@Override
	public void glUniformMatrix3fv(int a0, int a1, boolean a2, java.nio.FloatBuffer a3) {  }

	@Override
	public void glUniformMatrix3fv(int a0, int a1, boolean a2, float[] a3, int a4) {  }

	@Override
	public void glUniformMatrix4fv(int a0, int a1, boolean a2, java.nio.FloatBuffer a3) {  }

	@Override
	public void glUniformMatrix4fv(int a0, int a1, boolean a2, float[] a3, int a4) {  }

	@Override
	public void glUseProgram(int a0) {  }

	@Override
	public void glValidateProgram(int a0) {  }

	@Override
	public void glVertexAttrib1f(int a0, float a1) {  }

	@Override
	public void glVertexAttrib1fv(int a0, java.nio.FloatBuffer a1) {  }

	@Override
	public void glVertexAttrib2f(int a0, float a1, float a2) {  }

	@Override
	public void glVertexAttrib2fv(int a0, java.nio.FloatBuffer a1) {  }

	@Override
	public void glVertexAttrib3f(int a0, float a1, float a2, float a3) {  }

	@Override
	public void glVertexAttrib3fv(int a0, java.nio.FloatBuffer a1) {  }

	@Override
	public void glVertexAttrib4f(int a0, float a1, float a2, float a3, float a4) {  }

	@Override
	public void glVertexAttrib4fv(int a0, java.nio.FloatBuffer a1) {  }

	@Override
	public void glVertexAttribPointer(int a0, int a1, int a2, boolean a3, int a4, java.nio.Buffer a5) {  }

	@Override
	public void glVertexAttribPointer(int a0, int a1, int a2, boolean a3, int a4, int a5) {  }
}
