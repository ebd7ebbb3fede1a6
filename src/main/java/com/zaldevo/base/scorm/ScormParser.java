/*
 * Reads course packages with dom4j and turns them into a flat list of TreeNode rows.
 * parseCourseware gets a local manifest path from FileUtils.downloadFile. parseManifest maps the
 * manifest's items to resource folder keys, and one key is chosen. parseEntry and
 * parsePresentation then read that folder's presentation XML into one chapter node followed by its
 * slide nodes. saveChapters writes such a list into an XML file, loadChapters reads that file back
 * into the same shape, and detectScormType inspects a saved file for thumbnails. Throughout, a
 * selected node is the chapter and unselected ones are its sections, and TreeNode fields are
 * reused: title holds the video URL, code the screen URL, path the display title, description the
 * id, sortOrder the duration and iconUrl the raw time text.
 */
package com.zaldevo.base.scorm;

import android.text.TextUtils;

import com.zaldevo.base.log.Logger;
import com.zaldevo.base.model.TreeNode;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.model.StudyItem;
import com.zaldevo.imooc.logic.utils.LogicUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
 * All methods are static and keep no state; callers own the groups or models list that each method
 * fills or reads.
 */
public class ScormParser {
    /**
     * 在父节点下搜索名称叫name的子节点
     * @param key 名称
     * @param root 父节点
     * @return 如果找到，返回此节点，找不到，返回null
     */
    public static Element findElement(String key,Element root){
        // A null key or root gives null, so lookups can be chained: a missing outer element makes
        // the inner lookup return null too.
        if(key==null||root==null) return null;
        List<Element> es = root.elements();
        for(Element e:es){
            // Only direct children are searched, in document order, and the first match wins;
            // later children with the same name are ignored.
            if(key.equals(e.getName())){
                return e;
            }
        }
        return null;
    }



    /**
     * 在一组元素里面找到名称叫name的子节点，并且此节点有一个attribute名字为attrName，这个attribute存储的值为attrValue
     * @param key 名称
     * @param root 父节点
     * @param attrName attribute名
     * @param attrValue attribute值
     * @return 如果找到，返回此节点，找不到，返回null
     */
    public static Element findElementByAttribute(String key,Element root,String attrName,String attrValue){
        if(key==null||root==null) return null;
        List<Element> es = root.elements();
        for(Element e:es){
            // A child is returned only if it has the attribute and the name matches. A null
            // attrValue accepts any value, so key "item", attrName "identifierref" and attrValue
            // null return the first item carrying that attribute at all.
            Attribute a = e.attribute(attrName);
            if(a!=null && key.equals(e.getName())){
                if(attrValue==null||attrValue.equals(a.getText())){
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * 创建不解析外部实体的SAXReader
     */
    private static SAXReader newSaxReader() {
        // Turns off resolution of external general and parameter entities for every document this
        // class reads.
        SAXReader reader = new SAXReader();
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            // If the parser rejects a feature, the error is printed and the reader is still
            // returned.
            e.printStackTrace();
        }
        return reader;
    }

    /**
     * @param xmlPath - imsxx.xml path
     * @return 各资源对应的数据目录
     */
    public static List<String> parseManifest(String xmlPath) {
        SAXReader saxr = newSaxReader();
        Document dm = null;
        try {
            // A parse failure gives an empty list, which parseCourseware reports as a parse error.
            dm = saxr.read(new File(xmlPath));
        } catch (DocumentException e) {
            e.printStackTrace();
            return new ArrayList<String>();
        }
        Element root = dm.getRootElement();
        Element orgnizations = findElement("organizations", root);
        // Only the first organization under organizations is read, and only its direct item
        // children.
        Element organization = findElement("organization", orgnizations);
        List orgizatinElements = organization.elements();
        List<String> ref = new ArrayList<String>();
        Iterator ito = orgizatinElements.iterator();
        while (ito.hasNext()) {
            Element e = (Element) ito.next();
            if (e.getName().equals("item")) {
                Attribute oa = e.attribute("identifierref");
                // Identifierrefs are collected in document order; they select resources below and
                // fix the order of the returned paths.
                ref.add(oa.getText());
            }

        }
        Element resources = findElement("resources", root);
        List es = resources.elements();
        Iterator itr = es.iterator();
        Map<String, String> map = new HashMap<String, String>();
        while (itr.hasNext()) {
            Element e = (Element) itr.next();
            // A resource is kept only if it carries scormtype, looked up first unprefixed and then
            // as "adlcp:scormtype".
            Attribute a = e.attribute("scormtype");
            if (a == null) {
                a = e.attribute("adlcp:scormtype");
            }
            if (a != null) {
                a.getText();
                // Only elements named resource are mapped, keyed by their identifier attribute.
                if (e.getName().equals("resource")) {
                    Attribute identifier = e.attribute("identifier");
                    String date = identifier.getText();
                    Attribute at = e.attribute("href");
                    String href = at.getText();
                    // With no slash in href, index is -1, so substring(0, 0) is empty and the key
                    // becomes "/JalnorioFlash/Data/".
                    int index = href.indexOf("/");
                    // The key keeps the leading folder plus its slash, then appends
                    // "/JalnorioFlash/Data/". For example, href "abc/index.html" gives
                    // "abc//JalnorioFlash/Data/". The launch value built in parseCourseware must
                    // produce exactly this form, or contains() will not match.
                    String identifierRef =  href.substring(0,index+1)+"/JalnorioFlash/Data/";
                    // A repeated identifier overwrites the earlier mapping.
                    map.put(date, identifierRef);
                }
            }
        }
        List<String> paths = new ArrayList<String>();
        // Paths follow item order. An item whose identifierref has no mapped resource is dropped,
        // and a repeated identifierref gives a repeated path.
        for (String n : ref) {
            String  path = map.get(n);
            if(!TextUtils.isEmpty(path)){
                paths.add(path);
            }
        }
        if(paths==null||paths.size()==0){
			Logger.debug("parseImsmanifest", "identifierref节点上下不对应");
        }
        return paths;
    }

    /**
     * @param path - path of imsxx.xml
     * @param presentationxml path of presentation.xml
     */
    public static String parsePresentation(String path, String presentationxml, String courseWareID, List<TreeNode> groups) {
        // Stays null on success. Each failure returns a message before the chapter is added to
        // groups.
        String error = null;
        SAXReader saxr = newSaxReader();
        Document dm = null;
        try {
            dm = saxr.read(new File(presentationxml));
        } catch (DocumentException e) {
            e.printStackTrace();
            return "课件解析出错";
        }
        Element root = dm.getRootElement();
        // Example: path "/sd/c/" and id "abc" give "/sd/c/abc/JalnorioFlash/".
        String localPath = path + courseWareID + '/' + "JalnorioFlash" + '/';
        Element properties = findElement("properties", root);
        //第一个节点
        TreeNode chapter = new TreeNode();
        // Selected marks this node as the chapter; saveChapters and loadChapters use it to tell a
        // chapter from its sections.
        chapter.setSelected(true);
        String videoPath = getElementText("video", properties);
        // A value ending in ".json" is stored as is. Any other value is appended to localPath and
        // passed through LogicUtils.resolveUrl, so "v.mp4" with the localPath above becomes
        // resolveUrl("/sd/c/abc/JalnorioFlash/v.mp4").
        if (videoPath != null && videoPath.endsWith(".json")) {
            chapter.setTitle(videoPath);
        } else {
            if (videoPath == null) {
                Logger.debug("downloadScorm", "videoUrl is null");
                return "解析课件出错，视频地址不存在";
            }
            chapter.setTitle(LogicUtils.resolveUrl(localPath + videoPath));
        }
        // The screen value follows the same rules as the video, with its own message when missing.
        String screenPath = getElementText("screen", properties);
        if (screenPath != null && screenPath.endsWith(".json")) {
            chapter.setCode(screenPath);
        } else {
            if (screenPath == null) {
                Logger.debug("downloadScorm", "screentUrl is null");
                return "解析课件出错，视频地址2不存在";
            }
            chapter.setCode(LogicUtils.resolveUrl(localPath + screenPath));
        }

        Logger.debug("downloadScorm", "screenUrl:" + chapter.getCode());
        Logger.debug("downloadScorm", "videoUrl:" + chapter.getTitle());


        chapter.setPath(getElementText("presentationtitle", properties));
        // The chapter id ends in "0" and slides get 1, 2, ... in order, so courseware "abc" yields
        // ids "abc0", "abc1", "abc2".
        chapter.setDescription(courseWareID + "0");
        chapter.setDepth(0);
        groups.add(chapter);
        Element slides = findElement("slides", root);
        List list = slides.elements();
        Iterator ito = list.iterator();
        // i advances only for slide elements, so other children of slides use no ids.
        int i = 1;
        int offset = 0;
        while (ito.hasNext()) {
            Element slide = (Element) ito.next();
            if (slide.getName().equals("slide")) {
                TreeNode model = new TreeNode();
                model.setSelected(false);
                String time = getElementText("time", slide);
                // sortOrder takes the value FileUtils.parseDurationMillis returns for the time
                // text, while iconUrl keeps the raw text.
                int mills = FileUtils.parseDurationMillis(time);
                model.setSortOrder(mills);
                model.setIconUrl(time);
                model.setDescription(courseWareID + (i++));
                model.setParent(chapter);
                String img = getElementText("slideimage", slide);
                if(!TextUtils.isEmpty(img)){
                    // A thumbnail is set only when the name contains ".jpg" or ".png"; otherwise
                    // remark is left unset.
                    if(img.contains(".jpg")||img.contains(".png")){
                        model.setRemark(LogicUtils.resolveUrl(localPath + img));
                    }
                }
                model.setDepth(0);
                String isHidden = getElementText("hidden", slide);
                // A slide whose hidden text is exactly "true" still becomes a node with timing but
                // gets no path, so saveChapters writes no title for it.
                if (!"true".equals(isHidden)) {
                    model.setPath(getElementText("title", slide));
                }
                // The chapter's sortOrder is the sum of its slide durations; slides of 3000 and
                // 4500 give 7500.
                offset += model.getSortOrder();
                groups.add(model);
            }
        }
        chapter.setSortOrder(offset);
        return error;
    }

    /**
     * Returns the text of the first direct child named elementName, or null when that child is
     * absent (logged) or an exception is caught (printed).
     */
    private static String getElementText(String elementName, Element parent) {
        String result = null;
        try {
            Element result1 = findElement(elementName, parent);
            if (result1 == null) {
				Logger.debug("downloadScorm", elementName + " is not exists");
            } else {
                result = result1.getText();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * @param filePath - savePath of courseware
     * @param groups data model
     * @param is - 写入filePath的初始xml的输入流
     */
    public static void saveChapters(String filePath, List<TreeNode> groups, InputStream is) {
        // A null or empty list leaves filePath untouched.
        if (groups == null || groups.size() <= 0) {
            return;
        }

        File modelFile = new File(filePath);
        modelFile.mkdirs();
        if (modelFile.exists()) {
            modelFile.delete();
        }
        OutputStream outs = null;
        try {
            // Copies the template stream into filePath in 1024-byte chunks. Both streams are
            // closed in finally, so the caller must not reuse is.
            byte[] buff = new byte[1024];
            outs = new FileOutputStream(modelFile);
            while (true) {
                int read = is.read(buff);
                if (read == -1) break;
                outs.write(buff, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outs != null) outs.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // The copied template is reparsed and chapter and section elements are appended under its
        // root.
        try {
            SAXReader saxReader = newSaxReader();
            Document doc = saxReader.read(new File(filePath));
            Element rootElement = doc.getRootElement();
            Element element = null;
            // Order matters: each unselected node becomes a section of the most recent chapter
            // element, so groups must begin with a selected node, as parsePresentation's output
            // does.
            for (TreeNode m : groups) {
                if (m.isSelected()) {
                    //第一个
                    element = rootElement.addElement("chapter");
                    element.addAttribute("id", m.getDescription());
                    element.addAttribute("videoUrl", m.getTitle());
                    element.addAttribute("screenUrl", m.getCode());
                    // time is written as the decimal sortOrder, which loadChapters reads back with
                    // Integer.valueOf.
                    element.addAttribute("time", m.getSortOrder() + "");
                    element.addAttribute("strTime", m.getIconUrl());
                    element.addAttribute("title", m.getPath());
                } else {
                    Element e = element.addElement("section");
                    e.addAttribute("strTime", m.getIconUrl());
                    e.addAttribute("id", m.getDescription());
                    // Sections store their parent's video and screen URLs, not URLs of their own.
                    e.addAttribute("videoUrl", m.getParent().getTitle());
                    e.addAttribute("screenUrl", m.getParent().getCode());
                    e.addAttribute("time", m.getSortOrder() + "");
                    e.addAttribute("thumbImage", m.getRemark());
                    // A null path, as for hidden slides, omits the title attribute; loadChapters
                    // then reads the title as null.
                    if (m.getPath() != null) {
                        e.addAttribute("title", m.getPath());
                    }
                }
            }
            OutputFormat format = OutputFormat.createPrettyPrint();
            format.setEncoding("utf-8");
            // Overwrites filePath with the pretty-printed document, including the appended
            // elements.
            XMLWriter writer = new XMLWriter(new FileWriter(filePath), format);
            try {
                writer.write(doc);
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * @return "0" 有缩略图，"1" 无缩略图，"2" 无法判断
     */
    public static String detectScormType(File xml) {
        // Decides from the first section of the first chapter that has any children: thumbImage
        // present gives "0", absent gives "1". Chapters without sections are skipped. If none has
        // sections or parsing fails, the result is "2".
        try {
            SAXReader saxReader = newSaxReader();
            Document doc = saxReader.read(xml);
            Element rootElement = doc.getRootElement();
            List<Element> elements = rootElement.elements();
            Iterator<Element> iterator = elements.iterator();
            while (iterator.hasNext()) {
                Element next = iterator.next();
                List<Element> l = next.elements();
                Iterator<Element> ito = l.iterator();
                while (ito.hasNext()) {
                    Element e = ito.next();
                    Attribute attribute = e.attribute("thumbImage");
                    return attribute != null ? "0" : "1";
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "2";
    }

    /**
     * Rebuilds the list saveChapters writes. Each root child becomes a selected chapter node
     * followed by its sections as unselected nodes pointing to it. Nodes are appended to models,
     * which is not cleared first.
     */
    public static void loadChapters(File scroList, List<TreeNode> models) {
        try {
            SAXReader saxReader = newSaxReader();
            Document document = saxReader.read(scroList);
            Element rootElement = document.getRootElement();
            List<Element> chapters = rootElement.elements();
            Iterator<Element> iterator = chapters.iterator();
            while (iterator.hasNext()) {
                Element e = iterator.next();
                TreeNode model = new TreeNode();
                Attribute id = e.attribute("id");
                model.setDescription(id.getText());

                Attribute title = e.attribute("title");
                model.setPath(title.getText());

                Attribute url = e.attribute("videoUrl");
                String video = url.getText();
                // A video URL containing "null?loginType=" clears all of models, including nodes
                // the caller added before, and stops reading.
                if (video == null || video.contains("null?loginType=")) {
                    models.clear();
                    Logger.debug("downloadScorm", "model videoUrl is null");
                    break;
                }
                model.setTitle(video);
                Attribute url1 = e.attribute("screenUrl");
                String screen = url1.getText();
                // The screen URL gets the same check and the same clearing of models.
                if (screen == null || screen.contains("null?loginType=")) {
                    models.clear();
                    Logger.debug("downloadScorm", "model videoUrl is null");
                    break;
                }
                model.setCode(screen);
                Logger.debug("downloadScorm", "model videoUrl:" + model.getTitle());
                Logger.debug("downloadScorm", "model screenUrl:" + model.getCode());

                Attribute time = e.attribute("strTime");
                // A missing strTime becomes an empty string.
                String timeString = time == null ? "" : time.getText();
                model.setIconUrl(timeString);

                Attribute duration = e.attribute("time");
                String value = duration.getText();
                // time must be an integer string. Anything else throws, and the catch below keeps
                // only the nodes added so far.
                int d = Integer.valueOf(value);
                model.setSortOrder(d);
                model.setSelected(true);
                model.setDepth(0);
                models.add(model);
                List<Element> sections = e.elements();
                Iterator<Element> iterator2 = sections.iterator();
                while (iterator2.hasNext()) {
                    Element section = iterator2.next();
                    TreeNode m = new TreeNode();

                    Attribute modelid = section.attribute("id");
                    m.setDescription(modelid.getText());

                    Attribute titleModel = section.attribute("title");
                    // Section title and thumbImage are optional and become null when absent,
                    // matching what saveChapters omits.
                    String t = titleModel == null ? null : titleModel.getText();
                    m.setPath(t);

                    Attribute attribute = section.attribute("thumbImage");
                    String sub = attribute == null ? null : attribute.getText();
                    m.setRemark(sub);

                    Attribute url2 = section.attribute("videoUrl");
                    m.setTitle(url2.getText());

                    Attribute url3 = section.attribute("screenUrl");
                    m.setCode(url3.getText());

                    // Like the other section fields, strTime here is read from the section
                    // element.
                    Attribute mtime = section.attribute("strTime");
                    String timeString1 = mtime == null ? "" : mtime.getText();
                    m.setIconUrl(timeString1);

                    Attribute mduration = section.attribute("time");
                    String mvalue = mduration.getText();
                    m.setSortOrder((int) Integer.valueOf(mvalue));
                    m.setParent(model);
                    m.setDepth(0);
                    models.add(m);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String parseEntry(String ref, String path, String expath, List<TreeNode> groups) {
        // This reverses the manifest path. For example, "abc//JalnorioFlash/Data/" becomes "abc/"
        // after the first replace and "abc" after the second.
        String courseWareID = ref.replace("/JalnorioFlash/Data/", "");
        courseWareID = courseWareID.replace("/", "");
        // With path "/sd/c/" and ref "abc//JalnorioFlash/Data/" this gives
        // "/sd/c/abc//JalnorioFlash/Data/jalnorioPresentation.xml". The path that
        // FileUtils.downloadFile returns for it is what parsePresentation reads.
        String filePath = path + ref + "jalnorioPresentation.xml";
        String presentationPath = FileUtils.downloadFile(null, filePath,
                expath);
        String error = parsePresentation(path, presentationPath, courseWareID, groups);
        return error;
    }

    /**
     * Returns null on success, or a message; the parsed chapter and slides are appended to groups.
     */
    public static String parseCourseware(StudyItem studyItem, String basePath, List<TreeNode> groups) {
        String savePath = FileUtils.downloadFile(studyItem.getCourseUrl(), basePath,
                AppConstants.DOWNLOAD_DIR);
        List<String> coursewares = parseManifest(savePath);
        // Removes the manifest file name so both values end at the package folder;
        // "/sd/c/imsmanifest.xml" becomes "/sd/c/".
        String path = basePath.replace("imsmanifest.xml", "");
        String impath = savePath.replace("imsmanifest.xml", "");
        String error = null;
        if (coursewares == null || coursewares.size()==0) {
            error = "课件解析出错";
        } else if (coursewares.size() == 1) {
            error = parseEntry(coursewares.get(0), path, impath, groups);
        } else {
            String launch = studyItem.getLaunch();
			String expath = "learnspace";
			// The text after "learnspace" in path is stripped from the front of launch when launch
			// contains it. Path "/x/learnspace/c1/" gives "/c1/", so launch "/c1/abc/index.html"
			// becomes "abc/index.html".
			int i = path.indexOf(expath);
			int length = expath.length();
			expath = path.substring(i + length);
			if (launch != null && launch.contains(expath)) {
				launch = launch.substring(expath.length());
			}
            if (launch != null && launch.indexOf("/") > 0) {
                // This must build the same "folder//JalnorioFlash/Data/" shape as parseManifest so
                // contains() can find it. For example, "abc/index.html" gives
                // "abc//JalnorioFlash/Data/". A launch that starts with "/" or has no slash is left
                // unchanged.
                launch = launch.substring(0, launch.indexOf("/") + 1) + "/JalnorioFlash/Data/";
            }
            // Matching is exact string equality with a manifest key. If no key matches, groups is
            // left unchanged and null is returned, so the caller receives no error message.
            if (coursewares.contains(launch)) {
                error = parseEntry(launch, path, impath, groups);
            } else {
                error = null;
            }
        }
        return error;
    }
}
