package com.zendanor.epub.vo;

import com.zendanor.epub.nav.vo.Nav;
import com.zendanor.epub.nav.vo.Ncx;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed EPUB: the root files of its container, its OPF package document, its NCX table of
 * contents and, for EPUB 3, its navigation document.
 */
public class EPub {

	private List<RootFile> rootFiles = new ArrayList<RootFile>();

	private OPFDocument content;

	private Ncx navigator;

	private Nav nav;

	private boolean video;

	public List<RootFile> getRootFiles() {
		return rootFiles;
	}

	public OPFDocument getContent() {
		return content;
	}

	public void setContent(OPFDocument content) {
		this.content = content;
	}

	public Ncx getTableOfContents() {
		return navigator;
	}

	public void setNavigator(Ncx navigator) {
		this.navigator = navigator;
	}

	/** The EPUB 3 navigation document, or null when the book has none. */
	public Nav getNav() {
		return nav;
	}

	public void setNav(Nav nav) {
		this.nav = nav;
	}

	public boolean isVideo() {
		return video;
	}

	public void setVideo(boolean video) {
		this.video = video;
	}

	public Spine getSpine() {
		return content.getSpine();
	}

	/** The XHTML items of the manifest. */
	public List<Item> getAllBookContent() {
		return content.getManifest().getBookcontentsItems();
	}

	/** Folder of the (first) OPF inside the extracted book, e.g. "OEBPS". */
	public String getBookPath() {
		return rootFiles.get(0).getRootFolderPath();
	}

	public List<GenericAttributes> getAllTitles() {
		return content.getMetadata().getTitles();
	}

	public String getFirstTitle() {
		List<GenericAttributes> titles = getAllTitles();
		return titles.isEmpty() ? null : titles.get(0).getValue();
	}
}
