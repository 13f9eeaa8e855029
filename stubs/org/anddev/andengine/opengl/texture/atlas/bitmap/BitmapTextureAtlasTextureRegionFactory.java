// Stand-in for the engine's region factory: places a source on an atlas and returns its region.
package org.anddev.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;

import org.anddev.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class BitmapTextureAtlasTextureRegionFactory {
	private static String sAssetBasePath = "";

	public static void setAssetBasePath(final String pAssetBasePath) {
		// Any string is kept here, while the engine throws IllegalStateException unless the path
		// is empty or ends with '/'.
		sAssetBasePath = pAssetBasePath;
	}

	public static TextureRegion createFromAsset(final BitmapTextureAtlas pAtlas, final Context pContext,
			final String pAssetPath, final int pX, final int pY) {
		return createFromSource(pAtlas, new AssetBitmapTextureAtlasSource(pContext, sAssetBasePath + pAssetPath), pX, pY);
	}

	public static TextureRegion createFromSource(final BitmapTextureAtlas pAtlas, final IBitmapTextureAtlasSource pSource,
			final int pX, final int pY) {
		pAtlas.addSource(pSource, pX, pY);
		return new TextureRegion(pAtlas, pX, pY, pSource.getWidth(), pSource.getHeight());
	}

	public static TiledTextureRegion createTiledFromSource(final BitmapTextureAtlas pAtlas,
			final IBitmapTextureAtlasSource pSource, final int pX, final int pY, final int pColumns, final int pRows) {
		pAtlas.addSource(pSource, pX, pY);
		return new TiledTextureRegion(pAtlas, pX, pY, pSource.getWidth(), pSource.getHeight(), pColumns, pRows);
	}
}
