package ralnovik.jokoview;

import ludo.beti.KErab;
import ludo.model.base.GameController;

/**
 * Partidaren egoera testu gisa emateko metodoak.
 */
public class TxErab {
/**
 * 
 * @param controller  Mahai-tableroaren ardura duen kontrolagailua.
 * @return <ul>
 *          <li>partida amaituta dagoenean, emaitza (irabazleak, berdinketa...)</li>
 *          <li>jokoan dagoenean, txandan dagoenaren araberako testua</li>
 *          <li>bestela null</li>
 *         </ul>
 */

public static String sstat(GameController controller) {
	if (controller!=null && controller.ended()) {
	int r[]=controller.results;
	if (r==null) return KErab.hi("partidaEstBukatua");
	// A negative first entry means no winner: -2 gives resulNull, any other negative gives empate.
	if (r[0]<0) return KErab.hi(r[0]==-2? "resulNull":"empate");
	// A player won when their entry is exactly 1.
	int zw=0; for (int i=0; i<r.length; i++) zw+=r[i]==1?1:0; // zenbat winner
	// A single local player who is the only winner gets the personal message.
	if (zw==1 && controller.countLocal()==1 && r[controller.localPlayer()]==1) return KErab.hi("tuGanas");
	String s=KErab.hi("ganador"+(zw>1?"es":""))+" ";
	// The first name is plain, middle names follow ", ", and the last follows the localized "Y"
	// word, giving "A, B Y C".
	int z=0; for (int i=0; i<r.length; i++) if (r[i]==1) s+=(++z==1?"":z<zw? ", ":" "+KErab.hi(false,"Y")+" ")+controller.getName(controller,i);
	return s;
	}
	// Only in phase 4 with fewer than two local players. A negative turn owner gives the generic
	// in-play text.
	if (controller!=null && controller.phase==4 && controller.countLocal()<2)
		return controller.gameTurnOwner()<0? KErab.hi("partidaEstJokoan"):
			controller.isLocalTurn()? KErab.hi("tuTurno"):KErab.hi("suTurno")+" "+controller.getTurnName();
	return null;
}

/**
 * Egoeraren araberako kolore-gakoa.
 * @param controller partida bakoitzaren kontrolagailua
 * @return "adi", "berde" edo "sys"
 */

public static String kstat(GameController controller) {
	// "adi" only in phase 4, on the local turn, with exactly one local player.
	return controller!=null && controller.phase==4?
			controller.isLocalTurn() && controller.countLocal()==1? "adi":"berde":"sys";
}

}
