// Stand-in for the engine's RenderSurfaceView: a SurfaceView that renders nothing and passes its
// MotionEvents to the Engine.
package org.anddev.andengine.opengl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

import org.anddev.andengine.engine.Engine;

public class RenderSurfaceView extends SurfaceView {
	private Engine mEngine;

	public RenderSurfaceView(final Context pContext) {
		super(pContext);
	}

	public RenderSurfaceView(final Context pContext, final AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	public void setRenderer(final Engine pEngine) {
		mEngine = pEngine;
	}

	/**
	 * The sizes are ignored; GLSurfaceView, which the engine's view extends, uses them to pick an
	 * EGL config.
	 */
	public void setEGLConfigChooser(final int pRedSize, final int pGreenSize, final int pBlueSize,
			final int pAlphaSize, final int pDepthSize, final int pStencilSize) {
	}

	@Override
	public boolean onTouchEvent(final MotionEvent pEvent) {
		return mEngine != null && mEngine.onTouch(this, pEvent);
	}
}
