/*
 * Highlights and notes in a reader page (loaded by the page's addJavascript).
 * A mark is a set of <span class="<pageTag> hilite|note"> around text. Its range is stored as
 * "start-end": character offsets in the text of document.body, which wrapping does not change.
 * The app is reached through the TextSelection bridge; a tap on a mark alerts
 * "CLASS <kind> <pageTag>", which the app's chrome client turns into the highlight or note popup.
 */
var Hilite = (function () {

    function textNodes() {
        var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false);
        var nodes = [], n;
        while ((n = walker.nextNode())) {
            nodes.push(n);
        }
        return nodes;
    }

    function offsetOf(container, offset) {
        var range = document.createRange();
        range.setStart(document.body, 0);
        range.setEnd(container, offset);
        return range.toString().length;
    }

    function styleFor(color) {
        return color === 'underline' ? 'text-decoration: underline;' : 'background-color: ' + color + ';';
    }

    function onTap(kind, pageTag) {
        return function (e) {
            e.stopPropagation();
            alert('CLASS ' + kind + ' ' + pageTag);
        };
    }

    function wrap(start, end, pageTag, color, kind) {
        if (!(end > start)) {
            return '';
        }
        var nodes = textNodes(), pos = 0, text = '';
        for (var i = 0; i < nodes.length; i++) {
            var node = nodes[i], len = node.nodeValue.length;
            var from = Math.max(start, pos), to = Math.min(end, pos + len);
            if (from < to) {
                var target = node;
                if (to - pos < len) {
                    target.splitText(to - pos);
                }
                if (from - pos > 0) {
                    target = target.splitText(from - pos);
                }
                var span = document.createElement('span');
                span.className = pageTag + ' ' + kind;
                span.setAttribute('style', styleFor(color));
                span.addEventListener('click', onTap(kind, pageTag));
                target.parentNode.insertBefore(span, target);
                span.appendChild(target);
                text += target.nodeValue;
            }
            pos += len;
        }
        return text;
    }

    function unwrap(pageTag) {
        var spans = document.getElementsByClassName(pageTag);
        while (spans.length > 0) {
            var span = spans[0], parent = span.parentNode;
            while (span.firstChild) {
                parent.insertBefore(span.firstChild, span);
            }
            parent.removeChild(span);
            parent.normalize();
        }
    }

    function restyle(pageTag, color) {
        var spans = document.getElementsByClassName(pageTag);
        for (var i = 0; i < spans.length; i++) {
            spans[i].setAttribute('style', styleFor(color));
        }
    }

    function markSelection(pageTag, color, kind) {
        var sel = window.getSelection();
        if (!sel || sel.rangeCount === 0 || sel.isCollapsed) {
            return null;
        }
        var range = sel.getRangeAt(0);
        var start = offsetOf(range.startContainer, range.startOffset);
        var end = offsetOf(range.endContainer, range.endOffset);
        sel.removeAllRanges();
        return { range: start + '-' + end, text: wrap(start, end, pageTag, color, kind) };
    }

    function apply(range, pageTag, color, kind) {
        if (!range || document.getElementsByClassName(pageTag).length > 0) {
            return;
        }
        var parts = String(range).split('-');
        wrap(parseInt(parts[0], 10), parseInt(parts[1], 10), pageTag, color, kind);
    }

    return {
        makeHighlight: function (pageTag, color) {
            var mark = markSelection(pageTag, color, 'hilite');
            TextSelection.addHighLightToDatabase(mark ? mark.range : '', mark ? mark.text : '');
        },
        makeNote: function (pageTag, color) {
            var mark = markSelection(pageTag, color, 'note');
            TextSelection.addNoteToDatabase(mark ? mark.range : '', mark ? mark.text : '', pageTag);
        },
        updateHighlight: restyle,
        updateNote: restyle,
        removeHighlight: unwrap,
        removeNote: unwrap,
        applyHighlightFromXpath: function (range, pageTag, color) {
            apply(range, pageTag, color, 'hilite');
        },
        applyNoteFromXpath: function (range, pageTag, color) {
            apply(range, pageTag, color, 'note');
        }
    };
})();
