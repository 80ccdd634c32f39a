/*
 * Panel for a ScoreTable: the constructor builds a grid of labels with headings against names, a
 * two-column table of extra values and a hidden button. view() must come after construction. It
 * fills in texts, colours and visibility from the current score and shows the button when asked.
 * Pressing the button asks the game controller to close the score.
 */
package ralnovik.jokoview;

import ludo.beti.KErab;
import ludo.model.base.ScoreTable;
import ludo.model.base.ScoreValue;

import org.torsaza.lw.LwPanel;

import ralnovik.bakar.AginteEntzule;
import ralnovik.bakar.Hilay;
import ralnovik.bakar.LTButton;
import ralnovik.bakar.LTLabel;
import ralnovik.bakar.Taulay;

/** Score-a erakusten duen panela */

public class ScoreTau extends LwPanel implements AginteEntzule {
	private LTButton goon;
	private LTLabel[][] labels_sc, labels_ex;
	public ScoreTable score;
	private LwPanel gridsc;
	private String jizen;
	private Txoko txoko;
	/** Score panela sortzen du
	 * @param sc Erakutsiko den scorea
	 * @param jiz Itzulpen gakoen aurrizkia
	 * @param tx Jokoaren txokoa
	 */
	public ScoreTau(ScoreTable sc, String jiz, Txoko tx) {
		score=sc;
		jizen=jiz;
		txoko=tx;
		setLwLayout(new Hilay(true,1,3));
		if (score.headings.length>0) {
			// The grid is flipped when there are more than three names and fewer headings than
			// names, for example 4 names and 2 headings.
			boolean irauli=score.names.length>3 && score.headings.length<score.names.length;
			// Row 0 and column 0 are headers, so cell [i][j] with both indices above 0 holds
			// heading i-1 for name j-1.
			labels_sc=new LTLabel[score.headings.length+1][score.names.length+1];
			for (int i=0;i<labels_sc.length;i++)
				for (int j=0;j<labels_sc[0].length;j++) {
					boolean b;
					// Only the heading cells in column 0 get their text here; names and values are
					// set in view(). b marks the header cells.
					labels_sc[i][j]=new LTLabel(i>0 && j==0 ? itzuli(score.headings[i-1],true): "",(irauli? i==0 : j==0)? 0:1,(b=i==0||j==0),12,b?4:2,b?2:1,null);
				}
			add("z",gridsc=Taulay.tau(irauli,0,irauli?1:0,irauli?0:1,labels_sc,1));
		}
		if (score.extraValues!=null) {
			labels_ex=new LTLabel[score.extraValues.length][2];
			for (int i=0;i<labels_ex.length;i++)
				for (int j=0;j<2;j++) {
					labels_ex[i][j]=new LTLabel(j==0? itzuli(score.extraValues[i].heading,true): "",j==0?0:1,false,12,j==0?2:7,1,null);
					labels_ex[i][j].kolore(j==0 ?"ttit": "adi",j==0? "tit":"menu",0);
				}
			add("z",Taulay.tau(false,0,0,1,labels_ex,.5));
		}
		// The button starts hidden, and only view(true) shows it.
		add("e",goon=new LTButton("",null,this));
		goon.setVisible(false);
	}
	/**
	 * Any press of the button closes the score through the controller.
	 */
	public void aginte(Object obj) { txoko.game().controller.closeScore(); }
	/** Scorearen balioak eguneratu eta erakusten ditu
	 * @param gehitu Jarraitzeko botoia erakutsi behar den
	 */
	public void view(boolean gehitu) {
		boolean zerbait=false;
		if (score.headings.length>0) {
			ScoreValue[][] sv=score.scoreValues;
			// zerbait becomes true if any heading is visible; otherwise the whole grid is hidden
			// further down.
			for (int i=0;i<score.visibleHeadings.length;i++) zerbait|=(score.visibleHeadings[i]);
			for (int i=0;i<labels_sc.length;i++)
				for (int j=0;j<labels_sc[i].length;j++) {
					if (i>0) labels_sc[i][j].setVisible(score.visibleHeadings[i-1]);
					// Value cells are translated only when the score value asks for it.
					if (i>0 && j>0) labels_sc[i][j].setText(itzuli(sv[i-1][j-1].value,sv[i-1][j-1].translate));
					if (i==0 && j>0) labels_sc[i][j].setText(score.names[j-1]);
					// Column 0 uses the title colour. The local team's column gets "adi" unless
					// positions are hidden, and pointed value cells pass 1 as the last argument
					// instead of -1.
					labels_sc[i][j].kolore(
						j==0 ? "ttit": 
							!score.game.controller.hidePositions() && score.game.controller.localTeam()==j-1 ? "adi":"lin",
						j==0 ? "tit":"menu",i>0 && j>0 && sv[i-1][j-1].pointed?1:-1);
				}
		}
		if (score.extraValues!=null) {
			for (int i=0;i<labels_ex.length;i++) {
				labels_ex[i][1].setText(itzuli(score.extraValues[i].value,score.extraValues[i].translate));
				labels_ex[i][1].kolore("adi","menu",score.extraValues[i].pointed?1:-1);
				// A row of extra values is hidden entirely while its value is null.
				for (int j=0;j<2;j++) labels_ex[i][j].setVisible(score.extraValues[i].value!=null);
			}
		}
		if (gridsc!=null) gridsc.setVisible(zerbait);
		goon.setVisible(gehitu);
		// The button text key ends in Cerrar when the game is over and in Continuar otherwise.
		if (gehitu) goon.esan(KErab.hi("aginte"+(txoko.game().isOver()? "Cerrar":"Continuar")));
	}
	

	
	/**
	 * A null value gives an empty string and an untranslated value is returned as it is. Otherwise
	 * the key is jizen, a dot and the value, with the value passed to KErab.hi as the second
	 * argument.
	 */
	private String itzuli(String value, boolean itz) {
		if (value==null) return "";
		if (!itz) return value;
		return KErab.hi(jizen+"."+value,value);
	}
    
}
