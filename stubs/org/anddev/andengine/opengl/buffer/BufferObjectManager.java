// Stand-in for the engine's BufferObjectManager: keeps the buffers queued for unloading until clear().
package org.anddev.andengine.opengl.buffer;

import java.util.HashSet;

public class BufferObjectManager {
	private static final BufferObjectManager sActiveInstance = new BufferObjectManager();

	private final HashSet<BufferObject> mToUnload = new HashSet<BufferObject>();

	public static BufferObjectManager getActiveInstance() {
		return sActiveInstance;
	}

	public synchronized void unloadBufferObject(final BufferObject pBufferObject) {
		mToUnload.add(pBufferObject);
	}

	public synchronized void clear() {
		mToUnload.clear();
	}
}
