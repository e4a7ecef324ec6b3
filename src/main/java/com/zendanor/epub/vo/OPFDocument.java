/*
 * Groups the parts of a parsed OPF package. Metadata, manifest and spine are set from outside and
 * stay null until then, while the guide list exists from the start and is filled through its
 * getter.
 */
package com.zendanor.epub.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * The OPF package document: metadata, manifest, spine and guide.
 */
public class OPFDocument {

	private String uniqueIdentifier;

	private String version;

	private Metadata metadata;

	private Manifest manifest;

	private Spine spine;

	private List<GuideReference> guide = new ArrayList<GuideReference>();

	public void setUniqueIdentifier(String uniqueIdentifier) {
		this.uniqueIdentifier = uniqueIdentifier;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Metadata getMetadata() {
		return metadata;
	}

	public void setMetadata(Metadata metadata) {
		this.metadata = metadata;
	}

	public Manifest getManifest() {
		return manifest;
	}

	public void setManifest(Manifest manifest) {
		this.manifest = manifest;
	}

	/**
	 * EPub.getSpine delegates here, so it returns null until setSpine has been called.
	 */
	public Spine getSpine() {
		return spine;
	}

	public void setSpine(Spine spine) {
		this.spine = spine;
	}

	public List<GuideReference> getGuide() {
		return guide;
	}
}
