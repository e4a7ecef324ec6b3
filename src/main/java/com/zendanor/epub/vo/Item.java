package com.zendanor.epub.vo;

/**
 * A manifest item of the OPF package document.
 */
public class Item {

	private String id;

	private String href;

	private String mediaType;

	private String mediaOverlay;

	private String fallback;

	private String properties;

	private Smil smil;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	/** Manifest id of the SMIL media overlay of this page, or null. */
	public String getMediaOverlay() {
		return mediaOverlay;
	}

	public void setMediaOverlay(String mediaOverlay) {
		this.mediaOverlay = mediaOverlay;
	}

	public void setFallback(String fallback) {
		this.fallback = fallback;
	}

	public String getProperties() {
		return properties;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}

	/** The parsed media overlay of this page, or null when it has none. */
	public Smil getSmil() {
		return smil;
	}

	public void setSmil(Smil smil) {
		this.smil = smil;
	}

	/**
	 * The href of this item when the spine item refers to it, else null.
	 */
	public String ifIdRefValidReturnHrefElseNull(Itemref itemref) {
		if (id != null && itemref != null && id.equals(itemref.getIdref())) {
			return href;
		}
		return null;
	}
}
