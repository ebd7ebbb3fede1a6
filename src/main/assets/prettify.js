// Makes every picture of the page fit the screen and open, on a tap, in the app's full-screen
// viewer (jalnorio.openImg(index, paths, separator)); links open through wahtyopenurl.openWebView.
var IMAGE_PATH_SEPARATOR = "@@";

function prettyImage() {
	var imgs = document.getElementsByTagName("img");
	var paths = [];
	for (var i = 0; i < imgs.length; i++) {
		paths.push(imgs[i].src);
	}
	var joined = paths.join(IMAGE_PATH_SEPARATOR);
	for (var j = 0; j < imgs.length; j++) {
		imgs[j].className += " pretty-image";
		imgs[j].removeAttribute("width");
		imgs[j].removeAttribute("height");
		(function (index) {
			imgs[index].onclick = function () {
				if (window.jalnorio) {
					window.jalnorio.openImg(String(index), joined, IMAGE_PATH_SEPARATOR);
				}
				return false;
			};
		})(j);
	}
	var links = document.getElementsByTagName("a");
	for (var k = 0; k < links.length; k++) {
		links[k].onclick = function () {
			if (window.wahtyopenurl && this.href) {
				window.wahtyopenurl.openWebView(this.href);
				return false;
			}
			return true;
		};
	}
}
