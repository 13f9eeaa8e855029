package com.CYVITIX.BBVP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TitleTest {
	@Before
	public void host() throws Exception {
		Host.setUp();
	}

	@Test
	public void startDownloadsCatalogueAndOpensRoom() throws Exception {
		Host.downloadCatalogue();
		File root = new File(Environment.getExternalStorageDirectory(), "KGS/BBVP");
		assertTrue(new File(root, "detail.json").length() > 2000);
		assertEquals(16, PublicData.musicname.size());
	}
}
