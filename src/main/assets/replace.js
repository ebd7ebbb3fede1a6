// Removes the inline styles that pasted rich text carries on its spans (fixed fonts, sizes and
// colours), so the page's own style applies.
function rmspanStlye() {
	var spans = document.getElementsByTagName("span");
	for (var i = 0; i < spans.length; i++) {
		if (spans[i].id != "webInfo") {
			spans[i].removeAttribute("style");
		}
	}
}
