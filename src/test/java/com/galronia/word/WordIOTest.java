/*
 * Converts the sample .doc and .docx to HTML and the .doc to text, checks the demo's copy of a
 * .docx, and checks MbillZipUtil.zip on files, folders and a missing path. In WordIOConfig, the
 * first argument is the folder where pictures are written and the second is the prefix put into
 * each img src; each HTML test checks both.
 */
package com.galronia.word;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipFile;

import org.junit.Test;

import com.galronia.word.conf.WordIOConfig;
import com.galronia.word.demo.Demo;
import com.galronia.word.io.MbillZipUtil;
import com.galronia.word.io.WordIO;

public class WordIOTest {
	static final String DOC = "医疗器械注册证补办.doc", DOCX = "检验报告结果推送接口.docx";

	/**
	 * name plus nanoTime gives every call its own new folder.
	 */
	static File dir(String name) {
		File dir = new File("target/test-work/d2/word/" + name + System.nanoTime());
		dir.mkdirs();
		return dir;
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void docToHtmlWithPictures() throws Exception {
		File dir = dir("doc");
		File html = new File(dir, "a.html");
		// .doc pictures are numbered (0.png, ...) under img, while the HTML refers to them through
		// the "pic/" prefix.
		WordIO.toHTML(DOC, html.getPath(), new WordIOConfig(dir + "/img/", "pic/"));
		String text = read(html);
		assertTrue(text, text.contains("补办原因: 注册证遗失") && text.contains("src=\"pic/0.png\""));
		assertTrue(new File(dir, "img/0.png").isFile());
	}

	@Test
	public void docxToHtmlWithPictures() throws Exception {
		File dir = dir("docx");
		File html = new File(dir, "a.html");
		// Unlike .doc, .docx pictures keep their in-package path word/media/ below the picture
		// folder.
		WordIO.toHTML(new File(DOCX), html, new WordIOConfig(dir + "/img/", "pic/"));
		String text = read(html);
		assertTrue(text, text.contains("code=0") && text.contains("src=\"pic/word/media/image1.png\""));
		assertTrue(new File(dir, "img/word/media/image1.png").isFile());
	}

	@Test
	public void docToText() throws Exception {
		String text = WordIO.toText(new FileInputStream(DOC));
		assertTrue(text, text.startsWith("医疗器械注册证补办") && text.contains("营业执照复印件"));
	}

	@Test
	public void demoCopiesDocxIntoReadableNewDocx() throws Exception {
		File copy = new File(dir("demo"), "a.docx");
		// The demo writes its output as the input path + ".new.docx", so it works on a copy; the
		// result must have the same entry count and the same document.xml size.
		Files.copy(new File(DOCX).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Demo.readZipFile(copy.getPath());
		ZipFile in = new ZipFile(copy), out = new ZipFile(copy + ".new.docx");
		assertEquals(in.size(), out.size());
		assertEquals(in.getEntry("word/document.xml").getSize(), out.getEntry("word/document.xml").getSize());
		in.close();
		out.close();
	}

	@Test
	public void zipPacksFilesAndFolders() throws Exception {
		File dir = dir("zip"), zip = new File(dir, "a.zip"), elsewhere = new File(dir, "in/b.txt");
		elsewhere.getParentFile().mkdirs();
		Files.write(elsewhere.toPath(), "bb".getBytes());
		// Target zip first, then sources: the folder "pdf", a single file, a path that does not
		// exist (the call still succeeds), and a folder elsewhere whose entries come out as
		// "in/...", named from that folder.
		MbillZipUtil.zip(zip.getPath(), "pdf", DOCX, "missing", elsewhere.getParent());
		ZipFile z = new ZipFile(zip);
		assertEquals(new File("pdf/test.pdf").length(), z.getEntry("pdf/test.pdf").getSize());
		assertEquals(new File(DOCX).length(), z.getEntry(DOCX).getSize());
		// "bb" is two bytes.
		assertEquals(2, z.getEntry("in/b.txt").getSize());
		z.close();
	}
}
