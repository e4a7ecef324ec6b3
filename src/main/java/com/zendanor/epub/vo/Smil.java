package com.zendanor.epub.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * An EPUB 3 media overlay document: its &lt;par&gt; elements in reading order.
 */
public class Smil {

	private List<SmilPar> pars = new ArrayList<SmilPar>();

	public List<SmilPar> getPars() {
		return pars;
	}
}
