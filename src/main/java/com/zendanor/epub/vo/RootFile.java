package com.zendanor.epub.vo;

/**
 * A rootfile entry of META-INF/container.xml: the path of the OPF package document.
 */
public class RootFile {

	private String fullPath;

	public RootFile(String fullPath) {
		this.fullPath = fullPath;
	}

	public String getFullPath() {
		return fullPath;
	}

	/**
	 * Folder of the OPF inside the book, e.g. "OEBPS" for "OEBPS/content.opf"; "" at the top.
	 */
	public String getRootFolderPath() {
		int slash = fullPath.lastIndexOf('/');
		return slash < 0 ? "" : fullPath.substring(0, slash);
	}
}
