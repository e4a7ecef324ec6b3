package com.zendanor.epub.vo;

/**
 * A SMIL &lt;par&gt;: the text fragment ("page1.xhtml#w12") and the audio clip read with it.
 */
public class SmilPar {

	private String text;

	private SmilAudio smilAudio;

	public SmilPar(String text, SmilAudio smilAudio) {
		this.text = text;
		this.smilAudio = smilAudio;
	}

	public String getText() {
		return text;
	}

	public SmilAudio getSmilAudio() {
		return smilAudio;
	}
}
