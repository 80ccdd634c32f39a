package ralnovik.jokoview;

import java.awt.Image;
import java.awt.image.ImageFilter;

/**
 * Kolore-tonu bat beste batez ordezten duen aldaketa.
 */
public class TrukaAldaketa extends Aldaketa {
float src;
float dst;
double epsilon;
double sat;
double bri;

/**
 * Parametroz hornitutako mota bateko filtroa aldaketa gisa erabiltzeko prest uzten du.
 * @param s jatorrizko tonua
 * @param d helburuko tonua
 * @param sa saturazioa
 * @param br distira
 * @param eps tonuen arteko tartea
 */
public TrukaAldaketa(float s,float d,double sa,double br,double eps) {
	src=s; dst=d; sat=sa; bri=br; epsilon=eps;
	}

/**
 * The filter reads this object's fields on every pixel, so later field changes affect filters
 * already made.
 */
public ImageFilter emanFilter(Image im) {
	return new TrukaFilter(this);
	}
	
}
