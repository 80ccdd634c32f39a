/*
 * Animates Alor objects along polyline paths at one shared speed, with one Bidai per piece. Once
 * travels, waypoints and start delays are registered, dantzatu waits for the Joko, aligns
 * finishing times and repaints frames over the fixed background irTinko. It stops when the longest
 * path is covered or itxi sets the stop flag, then calls tokitu on every piece.
 */
package ralnovik.jokoview;

import java.util.List;
import java.util.Vector;

import ludo.beti.KErab;
import ludo.model.base.Kit;

/**
 * Alorrak hasierako tokitik helburura mugitzen dituen animazioa.
 */
public class Dantza {
	static final int HASITAL= 0, BUKATAL= 1, ALDATAL= 2;
	
	static final long TARTEERT= 40, TARTEMIN= 30, TARTEMAX= 200, ZIKLOMAX= 200;
	
	/** Mugitzen ez diren alorren atzealdeko irudi finkoa. */
	Irudi irTinko;
	
	private Joko joko;
	
	/** Dantza hasi den. */
	boolean hasita;
	private List<Bidai> bidaiak;
	/**
	 * luze is the longest path over all travels; at time krono the covered distance is krono *
	 * abiadura.
	 */
	private double luze, abiadura;
	private long krono, hurrenKrono;
	private boolean gelditzeko;
	
	public Dantza(Joko j) {
		joko= j;
		abiadura= joko.abiadura * joko.txoko.abiadura();
		bidaiak= new Vector<Bidai>();
		irTinko= joko.irudiAlor;
	}
	
	void dantzatu() {
		List<Alor> v= new Vector<Alor>();
		// Jokoa prest egon arte itxaron, gehienez 30 aldiz.
		for (int z= 30; ((joko.noizMoldatua == 0 || joko.margotzen || joko.deiErak) && z > 0); z--)
			Kit.sleep(30);
		if (joko.noizMoldatua == 0)
			return;
		hasita= true;
		if (abiadura > 0.0001)
			try {
				Irudi nireIr= new Irudi(joko);
				for (Bidai b : bidaiak) {
					b.zeLuze();
					v.add(b.alor);
				}
				// BUKATAL travels start late by luze - nireLuze: a 6-long path in a 10-long dance
				// starts at 4 and ends with the others.
				for (Bidai b : bidaiak)
					if (b.mode == BUKATAL) { // Bidai guztiekin batera amaitzeko atzeratu.
						b.distAtera= luze - b.nireLuze;
						b.nireLuze=  luze;
						for (int j= 0; j < b.luzeZati.length; j++)
							b.luzeZati[j]+= b.distAtera;
					}
				joko.margoAlorrak(irTinko, v);
				long noizHurren= KErab.ordu() + joko.tarte, noizZiklo= Kit.time();
				boolean motel= false;
				while (!gelditzeko && krono * abiadura < luze) {
					nireIr.margotu(irTinko);
					// Capping one unit past the end time lets the last frame draw every piece at
					// its final point.
					hurrenKrono= Math.min(krono + joko.tarte, (long) (luze / abiadura) + 1);
					try {
						if (!motel) {
							// Two passes draw the non-aldaTalde pieces first, so aldaTalde pieces
							// lie on top.
							for (int at= 0; at < 2; at++)
								for (Bidai b : bidaiak)
									if (at == 0 ? !b.alor.aldaTalde : b.alor.aldaTalde)
										b.alor.margotu(nireIr, b.non(hurrenKrono));
						}
						long nZik= Kit.time();
						// The interval shrinks by 2 when Kit.sleep returns true and grows by 5
						// otherwise, held within TARTEMIN..TARTEMAX.
						joko.tarte= Math.max(TARTEMIN, Math.min(TARTEMAX, joko.tarte + (Kit.sleep(noizHurren - KErab.ordu()) ? -2 : 5)));
						noizHurren+= joko.tarte;
						krono= hurrenKrono;
						if (!motel)
							nireIr.atera();
						// A frame whose real gap exceeds ZIKLOMAX makes the next frame advance
						// time without drawing or showing anything.
						motel= nZik - noizZiklo > ZIKLOMAX;
						noizZiklo= nZik;
					} 
					catch (Exception e) {
						KErab.akats(e);
					}
				}
			} 
			catch (Exception e) {
				KErab.akats(e);
			}
		for (Bidai b : bidaiak)
			b.alor.tokitu();
	}
	
	public void batera() {
		for (Bidai b : bidaiak)
			b.mode= HASITAL;
	}
	
	Bidai bila(Alor a) {
		for (Bidai b : bidaiak)
			if (b.alor == a)
				return b;
		return null;
	}
	
	void jarri(Alor a, int mode) {
		Bidai b= bila(a);
		if (b != null) {
			// For a piece that already has a travel, a non-ALDATAL call only inserts its new
			// target before the last point; ALDATAL rebuilds the travel.
			if (mode != ALDATAL) {
				b.zati.sartu(b.zati.zenbat() - 1, a.nora);
				return;
			}
			bidaiak.remove(b);
		}
		// aldaTalde dutenak amaieran, besteak hasieran.
		bidaiak.add(a.aldaTalde ? bidaiak.size() : 0, new Bidai(a, mode));
	}
	
	void dist(Alor a, double dist) {
		Bidai b= bila(a);
		if (b != null) {
			b.distAtera= dist;
			if (dist > 0) 
				b.mode= ALDATAL;
		}
	}
	
	public void zuzendu(Alor a, List<Talde> lt) {
		Bidai b= bila(a);
		if (b != null)
			b.zuzendu(lt);
	}
	
	void taldeHasi(Talde t, double dist, Alor aEz) { 
		// The delay is dist minus the straight start-to-target distance, so a straight path ends
		// when distance dist is reached.
		for (Bidai b : bidaiak)
			if (b.alor != aEz)
				if (b.alor.talde == t)
					b.distAtera= dist - b.alor.nora.dist(b.alor.erdi);
	}
	
	@Override
	protected void finalize() {
		itxi();
	}

	void itxi() {
		gelditzeko= true;
	}
	
	private class Bidai {
		private Alor alor;
		private Multzo zati;
		double[] luzeZati;
		private double nireLuze, distAtera;
		// mode: HASITAL, BUKATAL edo ALDATAL.
		int mode;
		
		Bidai(Alor a, int m) {
			alor= a;
			mode= m;
			zati= new Multzo(alor.erdi, alor.nora);
		}
		
		private void zuzendu(Kokapen k) {
			zati.insert(zati.zenbat() - 1, k);
		}

		private void zuzendu(List<Talde> tk) {
			for (Talde t : tk)
				zuzendu(t.erdi());
		}
		
		private void zeLuze() {
			luzeZati= new double[zati.zenbat() - 1];
			// E.g. distAtera 2 and segments 3 and 4 give luzeZati {5, 9} and nireLuze 9, which
			// raises luze if luze is shorter.
			nireLuze= distAtera;
			for (int i= 0; i < luzeZati.length; i++)
				luzeZati[i]= nireLuze+= zati.zein(i).dist(zati.zein(i + 1));
			if (nireLuze > luze)
				luze= nireLuze;
		}
		
		private Kokapen non(long l) {
			int nKok= 0;
			double 
				d= l * abiadura, 
				l0;
			if (d < distAtera)
				return zati.zein(0);
			else if (d > nireLuze)
				return zati.zein(zati.zenbat() - 1);
			else {
				// With luzeZati {5, 9} and d 7 this picks segment 1 and fraction (7-5)/(9-5) =
				// 0.5.
				for (; nKok < luzeZati.length && luzeZati[nKok] < d; nKok++);
				l0= (nKok == 0 ? distAtera : luzeZati[nKok-1]);
				return zati.zein(nKok).bide(zati.zein(nKok+1), (d - l0) / (luzeZati[nKok] - l0));
			}
		}
	}
}
