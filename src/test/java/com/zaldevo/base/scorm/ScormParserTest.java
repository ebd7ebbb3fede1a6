/*
 * Checks ScormParser's three readers against small XML files written into a temporary folder for
 * each test. The first reader maps the manifest's organization items, in order, to resource
 * folders. The second turns a presentation file into a chapter node followed by slide nodes, with
 * paths resolved against the base folder. The third classifies a chapters file as "0", "1" or "2".
 */
package com.zaldevo.base.scorm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zaldevo.base.model.TreeNode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScormParserTest {

	/**
	 * The rule creates a new folder for each test and removes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Parent folders are created so nested names like cw1/.../jalnorioPresentation.xml can be
	 * written. Writing UTF-8 keeps the Chinese titles intact when parsed.
	 */
	private File write(String name, String xml) throws IOException {
		File file = new File(folder.getRoot(), name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(xml.getBytes("UTF-8"));
		out.close();
		return file;
	}

	@Test
	public void turnsManifestAndPresentationIntoNodeTree() throws Exception {
		File manifest = write("imsmanifest.xml", "<manifest xmlns:adlcp=\"http://www.adlnet.org/xsd/adlcp_rootv1p2\">"
				+ "<organizations><organization>"
				+ "<item identifierref=\"r2\"/><item identifierref=\"r1\"/><item identifierref=\"none\"/>"
				+ "</organization></organizations><resources>"
				+ "<resource identifier=\"r1\" adlcp:scormtype=\"sco\" href=\"cw1/index.html\"/>"
				+ "<resource identifier=\"r2\" adlcp:scormtype=\"sco\" href=\"cw2/index.html\"/>"
				+ "<resource identifier=\"r3\" href=\"cw3/index.html\"/>"
				+ "</resources></manifest>");
		// The result follows the item order (r2 before r1), not the resource order. The item
		// pointing at "none" yields no entry, and each entry is the href's folder followed by a
		// fixed data subpath.
		assertEquals(Arrays.asList("cw2//JalnorioFlash/Data/", "cw1//JalnorioFlash/Data/"),
				ScormParser.parseManifest(manifest.getPath()));

		File presentation = write("cw1/JalnorioFlash/Data/jalnorioPresentation.xml", "<presentation><properties>"
				+ "<video>video.json</video><screen>screen/main.flv</screen><presentationtitle>第一章</presentationtitle>"
				+ "</properties><slides>"
				+ "<slide><time>00:00:05</time><slideimage>s1.jpg</slideimage><title>开场</title></slide>"
				+ "<slide><time>00:01:00</time><slideimage>s2.swf</slideimage><hidden>true</hidden><title>隐藏</title></slide>"
				+ "</slides></presentation>");
		List<TreeNode> nodes = new ArrayList<TreeNode>();
		String base = folder.getRoot().getPath() + "/";
		// A null return means the presentation parsed without error; the nodes are appended to the
		// given list.
		assertNull(ScormParser.parsePresentation(base, presentation.getPath(), "cw1", nodes));

		assertEquals(3, nodes.size());
		TreeNode chapter = nodes.get(0);
		// The chapter node takes the presentation title as its path, the video as its title, and
		// the screen path, resolved under the courseware folder, as its code.
		assertEquals("第一章", chapter.getPath());
		assertEquals("video.json", chapter.getTitle());
		assertTrue(chapter.getCode().endsWith("cw1/JalnorioFlash/screen/main.flv"));
		// Descriptions are the courseware id followed by an index: 0 for the chapter, then 1 and 2
		// for the slides.
		assertEquals("cw10", chapter.getDescription());
		assertEquals(65000, chapter.getSortOrder());

		TreeNode first = nodes.get(1);
		assertEquals("cw11", first.getDescription());
		assertEquals("开场", first.getPath());
		// A slide's time 00:00:05 becomes a sort order of 5000 milliseconds, and the raw time
		// string is kept as its icon URL.
		assertEquals(5000, first.getSortOrder());
		assertEquals("00:00:05", first.getIconUrl());
		assertTrue(first.getRemark().endsWith("cw1/JalnorioFlash/s1.jpg"));
		assertSame(chapter, first.getParent());

		// A hidden slide still gets a node with its index, but its path and its image remark are
		// left null.
		TreeNode hidden = nodes.get(2);
		assertEquals("cw12", hidden.getDescription());
		assertNull(hidden.getPath());
		assertNull(hidden.getRemark());
	}

	@Test
	public void presentationWithoutVideoIsAnError() throws Exception {
		File presentation = write("p.xml", "<presentation><properties><screen>a.json</screen></properties><slides/></presentation>");
		List<TreeNode> nodes = new ArrayList<TreeNode>();
		// A presentation without a video element returns this error message and adds no nodes.
		assertEquals("解析课件出错，视频地址不存在", ScormParser.parsePresentation("/x/", presentation.getPath(), "cw", nodes));
		assertEquals(0, nodes.size());
	}

	@Test
	public void detectScormTypeTellsThumbnailsFromNoneAndFromUndecidable() throws Exception {
		String head = "<?xml version=\"1.0\" encoding=\"utf-8\"?><chapters>";
		String chapter = "<chapter id=\"sco10\" videoUrl=\"/d/video.mp4\" screenUrl=\"/d/screen.mp4\" time=\"8000\" title=\"t\">";
		assertEquals("0", ScormParser.detectScormType(write("thumbs.xml", head + chapter
				+ "<section id=\"sco11\" videoUrl=\"/d/video.mp4\" screenUrl=\"/d/screen.mp4\" time=\"0\" thumbImage=\"/d/1.png\"/>"
				+ "</chapter></chapters>")));
		assertEquals("1", ScormParser.detectScormType(write("plain.xml", head + chapter
				+ "<section id=\"sco11\" videoUrl=\"/d/video.mp4\" screenUrl=\"/d/screen.mp4\" time=\"0\"/>"
				+ "</chapter></chapters>")));
		// A chapter without sections, and a file that is no XML, decide nothing.
		assertEquals("2", ScormParser.detectScormType(write("empty.xml", head + chapter + "</chapter></chapters>")));
		assertEquals("2", ScormParser.detectScormType(write("broken.xml", "not xml")));
	}
}
