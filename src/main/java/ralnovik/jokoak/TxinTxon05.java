/*
 * Shows a ChinchonModel02 game: prestatu builds one hand group per index, the centre, pack and
 * "out" piles, close and done buttons, seven buttons that swap neighbouring hand cards and two
 * that rotate the hand. pressed applies those swaps to the model hand and the view together, and
 * kokaTruke repositions the buttons from the current card centres after each redraw. Model groups
 * named "grp…" get view groups in two rows, tgrp0 and tgrp1, built by kokaGrp and cleared by
 * kenduGrp.
 */
package ralnovik.jokoak;

import java.util.Vector;

import ludo.model.base.Card;
import ludo.model.base.CardSet;
import ludo.model.base.MoveCards;
import ludo.model.games.ChinchonModel02;

import ralnovik.bakar.DefineBaraja;
import ralnovik.jokoview.Alor;
import ralnovik.jokoview.Dantza;
import ralnovik.jokoview.KartaJoko;
import ralnovik.jokoview.Kokapen;
import ralnovik.jokoview.Leku;
import ralnovik.jokoview.Multzo;
import ralnovik.jokoview.Talde;

public class TxinTxon05 extends KartaJoko {
	Alor[] truke;
	Alor[] done;
	Alor[] raas;
	Alor aItxi;
	Vector<String> tgrp0,tgrp1;

	private ChinchonModel02 txin() {
		return (ChinchonModel02)cgame();
	}
	
	@Override
	public boolean valeBaraja(DefineBaraja baraja) {
		if (baraja.comodines && baraja.ochosYnueves) return true;
		return false;
	}
	
	@Override
	public void prestatu() {
		betaGurutzatu=5;
		neurtu(4.2);
		jkPrestatu();

		tgrp0=new Vector<String>();
		tgrp1=new Vector<String>();
		parpadeo=true;
		
		int n = Math.max(txoko.ikuspegi(), 0);
		Kokapen[][] kk=new Kokapen[2][zk()];
		Leku[] lek=new Leku[zk()];
		double mg=.1;
		double zab=(ref.x-zk()*mg)/(zk()-1);
		
		for(int i=0; i<zk(); i++) {
			// Centre x of upper hand i: with zk()==3, i==1 gets mg+.75*(ref.x-.2) and i==2 gets
			// mg+.25*(ref.x-.2); with zk()==2 the single upper hand is centred and takes the full
			// width.
			double erdi=mg+(ref.x-2*mg)*(2*(zk()-i)-1)/((zk()-1)*2);	
			lek[i]=new Leku(8, i==0?ref.x/2:erdi, i==0?3.35:.65, 
					(i==0||zk()<3)?ref.x-2*mg:zab, .8);
			lek[i].banatuK(this);
			
			int j=(i+n)%zk();
			kk[0][j]=new Kokapen((i==0?ref.x/2:erdi)+.1, i==0?ref.y-.16:.16);
			kk[1][j]=new Kokapen(kk[0][j].x-.5, kk[0][j].y);
		}
	
		for(int i=0; i<zk(); i++) 
			berriTalde(new Talde("hand"+i, ""+i, lek, (zk()+i-n)%zk()));

		
		Leku lekc=new Leku(kKop(), new Kokapen(ref.x/2, ref.y/2-.1), 
				kKarta.gehi(kKop()/400.0));
		lekc.banatuMazo(kKarta);
		berriTalde(new Talde("centre", "", lekc));
		eginMazo(new Kokapen(ref.x/2-.65, ref.y/2-.1));
		// "out" sits at a negative x, left of the board; showit puts the model deck's cards there
		// before placing pack and centre cards.
		berriTalde(new Talde("out", "", new Leku(kKop(), new Kokapen(-0.6, ref.y/2-.1), kKarta)));
		berriAlor(aItxi=new Alor("close",this,new Kokapen(ref.x/2, 2.675),"",null));
		
		// marraskiak
		for(int i=0; i<2; i++) berriMarraski(mItxi(i==0));
		done=new Alor[3];
		for(int i=0; i<3; i++) {
			berriAlor(done[i]=new Alor("done"+i,this,new Kokapen(3.95, 3.95),"",null));
			done[i].marraski="done"+(i<2?"hiru":"bat")+",.22,D,moldaNull";
		}
		
		// trukeak!
		truke=new Alor[7];
		for(int i=0; i<7; i++) {
			berriAlor(truke[i]=new Alor("order"+i,this,new Kokapen(-1, -1),"",null));
			truke[i].marraski="truke,.15,D,moldaNull";
		}
		raas=new Alor[2];
		for(int i=0; i<2; i++) {
			berriAlor(raas[i]=new Alor("reord"+i,this,new Kokapen(-1, -1),"",null));
			raas[i].marraski="truk"+(i==0?"i":"d")+",.1,D,moldaNull";
		}
		
		lekuIzen(new Multzo(kk[0]),.1,false,new Multzo(kk[1]),.19);
	}
	
	private String mItxi(boolean bai) {
		return "itxi"+(bai?"bai":"ez")+",.25,D,moldaNull";
	}
	
	@Override
	protected void hasiTalde(Talde t) {
		t.ertz=false;
	}
	
	@Override
	protected void pressed(Alor a) {
		// trukeak
		int p=cgame().controller.localPlayer();
		Talde t;
		for(int i=0; i<7; i++)
			if (a==truke[i]) {
				// Card i+1 moves to position i in the model hand and the view swaps the same two
				// Alors, so both orders stay equal; a button without a right-hand neighbour does
				// nothing.
				if ((t=taldeGako("hand"+p))!=null && t.zenbatAlor()>i+1) {
					CardSet cs=cgame().hand(p);
					cs.moveToPosition(cs.getCard(i+1), i);
					dantza=new Dantza(this);
					t.kendu(a=t.zeinAlor(i));
					t.jarri(a, i+1);
					dantzatu();
				}
				return;
			}
		
		for(int i=0; i<2; i++)
			if (a==raas[i]) {
				if ((t=taldeGako("hand"+p))!=null) {
					CardSet cs=cgame().hand(p);
					int tot=cs.cardAmount();
					// Button 0 sends the first card to the end, button 1 the last card to the
					// front; with 8 cards, button 0 moves card 0 to position 7. The animation runs
					// at doubled abiadura, which is restored afterwards.
					cs.moveToPosition(cs.getCard(i==0?0:(tot-1)), i==0?(tot-1):0);
					abiadura*=2;
					dantza=new Dantza(this);
					t.kendu(a=t.zeinAlor(i==0?0:(tot-1)));
					t.jarri(a, i==0?(tot-1):0);
					a.aldaTalde=true;
					dantzatu();
					abiadura/=2;
				}
				return;
			}
	}
	
	private void kokaTruke() {
		Talde t=taldeGako("hand"+cgame().controller.localPlayer());
		if (t==null) return;

		for(int i=0; i<7; i++) {
			boolean bai=i<t.zenbatAlor()-1;
			truke[i].setVisible(bai);
			if (bai) {
				truke[i].ku=new Multzo((t.zeinAlor(i).erdi.x+t.zeinAlor(i+1).erdi.x)/2,
						t.zeinAlor(i).erdi.y+kKarta.y/2+.1);
				truke[i].tokitu(0);
			}
		}
		for(int i=0; i<2; i++) {
			boolean bai=t.zenbatAlor()>=7;
			raas[i].setVisible(bai);
			if (bai) {
				raas[i].ku=new Multzo(t.zeinAlor(i==0?0:(t.zenbatAlor()-1)).erdi.x+
						(kKarta.x/2-.1)*(i==0?-1:1),
						t.zeinAlor(0).erdi.y+kKarta.y/2+.1);
				raas[i].tokitu(0);
			}
		}
		erakutsi();
	}
	
	private void kokaGrp(String s, int nor) {
		boolean berri=false;
		
		for(int i=0; i<zk(); i++)
			for(int j=0; j<2; j++) {
				String giz=txin().grp(i,j);
				// && binds before ||, so a name qualifies when it equals s, or when s is null and
				// the model group holds cards, and in either case only if no view group has that
				// key yet.
				if ((s==null&&txin().grpAmount(giz)>0 || giz.equals(s)) 
						&& taldeGako(giz)==null) {
					berri=true;
					
					int ik=txoko.ikuspegi();
					if (nor==ik || zk()==2) {
						Vector<String> tg=nor==ik?tgrp1:tgrp0;
						tg.insertElementAt(giz, (tg.size()+1)/2);
					}
					else {
						// tgrp1 is chosen only when tgrp0 leads it by two or more; the index right
						// after the viewer appends at the end, the one right before it inserts at
						// the front, and any other goes to the middle.
						Vector<String> tg=	(tgrp0.size()>tgrp1.size()+1)?
								tgrp1:tgrp0;
						tg.insertElementAt(giz, 
							nor==((ik+1)%zk())?tg.size():
								(((nor+1)%zk()==ik)?0:(tg.size()+1)/2));
					}
				}
			}
		
		if (s==null && !berri) return;
		if (s!=null)
			dantza=new Dantza(this);
		
		Vector<Talde> tken=new Vector<Talde>();
		for(int i=0; i<2; i++) {
			int sum=0;
			Vector<String> vg=i==0?tgrp0:tgrp1;

			for(String sg : vg)
				sum+=txin().grpAmount(sg);
			
			// This counts every card plus one gap between groups, e.g. 10 cards in 3 groups need
			// 12 card widths; past dagoen, each card after the first overlaps by kendu, otherwise
			// the row is centred.
			double zbehar=(sum+vg.size()-1)*kKarta.x;
			double dagoen=ref.x-.4;
			double kendu=zbehar<dagoen?0:(zbehar-dagoen)/(sum-1);
			double hasi=.2+(kendu>0?0:(dagoen-zbehar)/2);
			
			for(String iz : vg) {
				int zc=txin().grpAmount(iz);
				double zz=kKarta.x+(zc-1)*(kKarta.x-kendu);
				Talde tal=taldeGako(iz);
				if (tal!=null) {
					// The old group is unregistered and renamed so the new one can take its key;
					// its Alors move across, and it leaves taldeak only after the animation.
					htaldeak.remove(iz);
					tal.gako="_"+iz;
					tken.addElement(tal);
				}
				Leku lek=new Leku(zc, 
						new Kokapen(hasi+zz/2, ref.y/2-.45+i*.9), 
						new Kokapen(zz, .8));
				lek.banatuK(this);
				Talde t=new Talde(iz, "", lek);
				berriTalde(t);
				hasiTalde(t);
				hasi+=zz+kKarta.x-kendu;
				if (tal!=null)
					while (tal.zenbatAlor()>0) {
						t.jarri(tal.zeinAlor(0));
					}
			}
			if (s!=null) dantzatu();
			while(!tken.isEmpty()) {
				taldeak.remove(tken.elementAt(0));
				tken.removeElementAt(0);
			}
		}
		
	}
	
	private void kenduGrp() {
		for(int i=0; i<2; i++) {
			Vector<String> vg=i==0?tgrp0:tgrp1;
			for(String sg : vg) {
				Talde t=taldeGako(sg);
				if (t!=null) {
					taldeak.remove(t);
					htaldeak.remove(t.gako);
					remove(t);
				}
			}
			vg.removeAllElements();
		}
	}
	
	private void visClose() {
		aItxi.setVisible(txin().isCommandVisible("close"));
		aItxi.marraski=mItxi(txin().willClose);
		
		for(int i=0; i<3; i++)
			done[i].setVisible(txin().isCommandVisible("done"+i));
	}
	
	@Override
	public void showit() {
		visClose();
		kokaGrp(null, txoko.ikuspegi());
		
		Card[] c=txin().deck.cards;
		for(int i=0; i<c.length; i++)
			alorGako(c[i].key).jarri(taldeGako("out"));
		c=txin().pack().getCards();
		for(int i=0; i<c.length; i++)
			alorGako(c[i].key).jarri(taldeGako("pack"));
		c=txin().centre().getCards();
		for(int i=0; i<c.length; i++)
			alorGako(c[i].key).jarri(taldeGako("centre"));
		
		super.showit();
		// Runs after the base redraw because it reads the hand's card centres.
		kokaTruke();
	}
	
	@Override
	public boolean pictit(Object obj) {
		visClose();
		
		if (obj instanceof MoveCards) {
			MoveCards mc=(MoveCards)obj;
			if (mc.dst[0].name.startsWith("grp"))
				kokaGrp(mc.dst[0].name,txin().turnOwner);
			// A card taken from "pack" removes every meld view group and empties both row lists.
			if (mc.cards[0].set.name.equals("pack"))
				kenduGrp();
		}
		
		boolean ret=super.pictit(obj);
		
		if (obj instanceof MoveCards) 
			kokaTruke();
		
		return ret;
	}
}
