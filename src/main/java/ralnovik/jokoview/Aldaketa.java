/*
 * Base for image changes: aldatu runs an image through the filter from emanFilter and returns the
 * unchanged image when this throws.
 */
package ralnovik.jokoview;

import java.awt.Image;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;

import ludo.beti.KErab;

public abstract class Aldaketa {
	Image aldatu(Image im, Joko j) {
		try {
			return j.txoko.etxe().createImage(new FilteredImageSource(im.getSource(), emanFilter(im)));
		}
		catch (Exception e) {
			KErab.akats(e);
			return im;
		}
	}
	public ImageFilter emanFilter(Image im) {
		return null;
	}
}
