// Stand-in for the engine's vertex buffer object (one per shape; holds no GL data here).
package org.anddev.andengine.opengl.buffer;

public class BufferObject {
	public BufferObject() {
	}
}
