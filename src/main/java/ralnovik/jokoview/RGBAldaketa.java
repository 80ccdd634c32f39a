package ralnovik.jokoview;

import java.awt.Image;
import java.awt.image.ImageFilter;

class RGBAldaketa extends Aldaketa {
	double epsilon;
	int src,dst;
	RGBAldaketa(int p, int q, double eps) { src=p; dst=q; epsilon=eps; }
	/** src kolorearen inguruko koloreak dst kolorerantz aldatzen dituen iragazkia */
	public ImageFilter emanFilter(Image im) { return new RGBFilter(this); }
}
