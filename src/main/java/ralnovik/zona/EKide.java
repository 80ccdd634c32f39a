/*
 * Holds one member's name, flag bits, icon and a per-skin ranking array sized to the skins held by
 * bb. jarriKonfig splits a configuration string on "\tb" into fields. A field without "\tc" is a
 * packed run of ranking entries, and the matching skin is notified after each entry. Any other
 * field is a key and value pair that sets the name, flags or icon, or is passed on to other parts.
 */
package ralnovik.zona;

import java.awt.Image;

import ludo.beti.Ikono;
import ludo.model.base.Kit;

import ralnovik.bakar.DefineBaraja;

public class EKide extends KObser {
	public String izen;
	int kbaiez;
	boolean jokaahal;
	public boolean laguNaiz;
	public ESailka[] sailkak;
	Buru bb;
	Ikono iIkon;
    public int zIkon;

	public EKide(Buru b,String s) {
		bb=b;izen=s;
		sailkak=new ESailka[bb.tAzal.length];
	}
	/**
	 * A negative kbaiez counts as no flags at all, so every bit reads false.
	 */
	public boolean flagi(int x) {
		if(kbaiez<0) return false;
		if((kbaiez&(1<<x))!=0)return true;
		return false;
	}
	static EKide kideStr(Buru b,String kf) {EKide k = new EKide(b,"");k.jarriKonfig(kf);return k;}
	void jarriKonfig(String kf) {
		String[]sk=Kit.split(kf,"\tb");
		for(int i=0;i<sk.length;i++)jarriDatu(sk[i]);
	}
	void jarriDatu(String kf) {
		String[]s=Kit.split(kf,"\tc");
		if(s.length==1) {
			if(sailkak==null) {
				sailkak=new ESailka[bb.tAzal.length];
			}
			// Entries of five chars: a letter selecting the skin, then four digits of score
			for(int i=0;i<s[0].length();i+=5) {
				// For example "B0123" gives z=1 and p=123, while "B-005" gives a negative score,
				// which marks the entry not valid through taxu.
				int p=Integer.parseInt(s[0].substring(i+1,i+5));
				int z=s[0].charAt(i)-'A';
				if(sailkak[z]==null) {
					// New entries for the neu member get order 0, and other members get the
					// entry's index in the string.
					sailkak[z]=new ESailka(this==bb.neu?0:i/5,p>=0,p,false);
				}
				else {
					sailkak[z].trebep=p;
					if(this!=bb.neu)sailkak[z].taxu=p>=0;
				}
				bb.tAzal[z].obser(null);
			}
			return;
		}
		if(s[0].equals("bi"))bb.ekikus.flagsBila(Kit.zb(s[1]));
		if(s[0].equals("iz"))izen=s[1];
		if(s[0].equals("be"))kbaiez=Kit.zb(s[1]);
		if(s[0].equals("ik"))jarriIkon(Kit.zb(s[1]));
		if(s[0].equals("la"))this.laguNaiz=true;
		if(s[0].equals("so"))DefineBaraja.setJuegos(s[1]);
	}
	public void jarriIkon(int z) {
		if(zIkon==z&&iIkon!=null)return;
		zIkon=z;iIkon=new Ikono(zIkon);
	}
	public Image imgIkono() {return iIkon==null?null:iIkon.img;}
	/**
	 * A skin seen for the first time pushes every existing entry one place down the order and
	 * takes order 0 itself; a known skin keeps its order.
	 */
	void sailkaPun(int zaz,int vpun) {
		int ord=0;
		if(sailkak[zaz]==null) {
			for(int i=0;i<sailkak.length;i++)if(sailkak[i]!=null)sailkak[i].orden++;
		}
		else ord=sailkak[zaz].orden;
		sailkak[zaz]=new ESailka(ord,true,vpun,false);
	}
}
