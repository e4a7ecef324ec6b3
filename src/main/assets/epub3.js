/*
 * Page script of the fixed-layout EPUB 3 reader (EPUB3Reader). CustomEpub3WebView injects it
 * with hammer.min.js into every page once it has loaded; the Java side then calls setCss(),
 * getWebViewDimension(), initOnload() and registerSwipeListener(), and highlight() / removeClass()
 * while a page is read aloud. The page calls back through the objects "Epub3Reader" and
 * "TextSelection" (both Epub3JavaScriptInterface).
 */

var EPUB3_HIGHLIGHT_CLASS = 'epub3-read-aloud-word';

/** The page's own size: the viewport meta of an (X)HTML page, the root size of an SVG page. */
function getPageSize(fileExt) {
	var width = 0, height = 0;
	if (fileExt == 'svg') {
		var svg = document.documentElement;
		width = parseFloat(svg.getAttribute('width'));
		height = parseFloat(svg.getAttribute('height'));
		var viewBox = svg.getAttribute('viewBox');
		if ((!width || !height) && viewBox) {
			var box = viewBox.split(/[\s,]+/);
			width = parseFloat(box[2]);
			height = parseFloat(box[3]);
		}
	} else {
		var metas = document.getElementsByTagName('meta');
		for (var i = 0; i < metas.length; i++) {
			if (metas[i].getAttribute('name') == 'viewport') {
				var parts = (metas[i].getAttribute('content') || '').split(',');
				for (var j = 0; j < parts.length; j++) {
					var pair = parts[j].split('=');
					var key = pair[0].replace(/\s/g, '');
					if (key == 'width') {
						width = parseFloat(pair[1]);
					} else if (key == 'height') {
						height = parseFloat(pair[1]);
					}
				}
			}
		}
	}
	if (!width || !height) {
		width = document.documentElement.scrollWidth;
		height = document.documentElement.scrollHeight;
	}
	return { width: width, height: height };
}

/** The scale that fits the page into the room the reader has for it. */
function getPageScale(fileExt, width, height) {
	var page = getPageSize(fileExt);
	var scale = Math.min(parseFloat(width) / page.width, parseFloat(height) / page.height);
	return { width: page.width, height: page.height, scale: scale };
}

/** Tells the reader the size of one page on screen and its zoom. */
function getWebViewDimension(fileExt, width, height, scale) {
	var fit = getPageScale(fileExt, width, height);
	Epub3Reader.setWebviewWidthAndHeight(String(fit.width * fit.scale), String(fit.height * fit.scale),
			String(fit.scale * parseFloat(scale)));
}

/** The style of the word read aloud, and a page that doesn't scroll. */
function setCss() {
	if (document.getElementById('epub3-reader-style')) {
		return;
	}
	var style = document.createElement('style');
	style.id = 'epub3-reader-style';
	style.type = 'text/css';
	style.appendChild(document.createTextNode('html, body { margin: 0; padding: 0; overflow: hidden; } .'
			+ EPUB3_HIGHLIGHT_CLASS + ' { background-color: #ffe066; color: #000000; }'));
	(document.head || document.documentElement).appendChild(style);
}

/** Sizes the page to its viewport and sends a tapped word (an element with an id) to the reader. */
function initOnload(fileExt, width, height, scale) {
	var page = getPageSize(fileExt);
	if (document.body) {
		document.body.style.width = page.width + 'px';
		document.body.style.height = page.height + 'px';
	}
	if (window.epub3WordListener) {
		return;
	}
	window.epub3WordListener = function(event) {
		var element = event.target;
		while (element && element != document.body && !element.id) {
			element = element.parentNode;
		}
		if (element && element.id && element != document.body) {
			TextSelection.startAudioForSelectedWord(element.id, window.location.href);
		}
	};
	document.addEventListener('click', window.epub3WordListener, false);
}

/** A swipe to the left turns to the next spread, a swipe to the right to the previous one. */
function registerSwipeListener() {
	if (window.epub3Swipe || typeof Hammer == 'undefined') {
		return;
	}
	window.epub3Swipe = new Hammer(document.body || document.documentElement);
	window.epub3Swipe.on('swipeleft', function() {
		Epub3Reader.nextPage();
	});
	window.epub3Swipe.on('swiperight', function() {
		Epub3Reader.previousPage();
	});
}

/** Marks the word being read. */
function highlight(id) {
	var element = document.getElementById(id);
	if (element) {
		element.classList.add(EPUB3_HIGHLIGHT_CLASS);
	}
}

/** Unmarks a word. */
function removeClass(id) {
	var element = document.getElementById(id);
	if (element) {
		element.classList.remove(EPUB3_HIGHLIGHT_CLASS);
	}
}
