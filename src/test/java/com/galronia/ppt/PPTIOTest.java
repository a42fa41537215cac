/*
 * Builds small two-slide presentations in both the binary .ppt and XML .pptx formats, then checks
 * that PPTIO writes one image per slide and returns false for input in the wrong format. The
 * builders are public and static because FileViewTest reuses them for its previews.
 */
package com.galronia.ppt;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import org.apache.poi.hslf.model.TextBox;
import org.apache.poi.hslf.usermodel.SlideShow;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFTextBox;
import org.junit.Test;

import com.galronia.ppt.io.PPTIO;

public class PPTIOTest {

	/** a .ppt with two slides of text */
	public static File makePPT(File dir) throws Exception {
		// Each slide holds one text box at a fixed anchor; the file is always named show.ppt in
		// the given folder, so a second call in the same folder replaces it.
		SlideShow show = new SlideShow();
		for (int i = 1; i <= 2; i++) {
			TextBox box = new TextBox();
			box.setText("slide " + i);
			box.setAnchor(new Rectangle(50, 50, 300, 50));
			show.createSlide().addShape(box);
		}
		File f = new File(dir, "show.ppt");
		FileOutputStream out = new FileOutputStream(f);
		show.write(out);
		out.close();
		return f;
	}

	/** a .pptx with two slides of text */
	public static File makePPTX(File dir) throws Exception {
		XMLSlideShow show = new XMLSlideShow();
		for (int i = 1; i <= 2; i++) {
			XSLFTextBox box = show.createSlide().createTextBox();
			box.setAnchor(new Rectangle(50, 50, 300, 50));
			box.addNewTextParagraph().addNewTextRun().setText("slide " + i);
		}
		File f = new File(dir, "show.pptx");
		FileOutputStream out = new FileOutputStream(f);
		show.write(out);
		out.close();
		return f;
	}

	@Test
	public void oneImageASlide() throws Exception {
		File dir = new File("target/test-work/d2/ppt/" + System.nanoTime());
		dir.mkdirs();
		// The arguments are source file, output folder, name prefix and image format; images come
		// out as prefix_N.jpg, numbered from 1.
		assertTrue(PPTIO.doPPTtoImage(makePPT(dir), dir.getPath(), "a", "jpg"));
		assertTrue(PPTIO.doPPTtoImage2007(makePPTX(dir), dir.getPath(), "b", "jpg"));
		for (String name : new String[] { "a_1", "a_2", "b_1", "b_2" })
			assertEquals(720, ImageIO.read(new File(dir, name + ".jpg")).getWidth());
		// Two presentation files plus four images.
		assertEquals(6, dir.list().length);
	}

	@Test
	public void otherFilesGiveFalse() throws Exception {
		File dir = new File("target/test-work/d2/ppt/" + System.nanoTime());
		dir.mkdirs();
		File pdf = new File("pdf/test.pdf");
		// A PDF is rejected by both converters.
		assertFalse(PPTIO.doPPTtoImage(pdf, dir.getPath(), "a", "jpg"));
		assertFalse(PPTIO.doPPTtoImage2007(pdf, dir.getPath(), "a", "jpg"));
		// the right suffix on the other format fails in parsing
		assertFalse(PPTIO.doPPTtoImage(makePPTX(dir), dir.getPath(), "a", "jpg"));
		assertFalse(PPTIO.doPPTtoImage2007(makePPT(dir), dir.getPath(), "a", "jpg"));
		// Only the two presentation files built here remain, so failed conversions leave no images
		// behind.
		assertEquals(2, dir.list().length);
	}
}
