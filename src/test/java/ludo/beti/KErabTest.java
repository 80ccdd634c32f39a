package ludo.beti;

import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

public class KErabTest {
	// the liar-dice cloth (GezurtiDadoak03.PTapete) places its four symbols so; with this seed the first three
	// left no room for the fourth, and the game's thread looped for ever
	@Test(timeout = 10000)
	public void pointsFoundWhereTheFirstOnesLeaveNoRoom() {
		double[][] p = KErab.puntuRnd(4, .4, .12, new Random(472));
		// Every pair, not only neighbours, must be at least .4 apart.
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < i; j++)
				assertTrue(KErab.dist(p[i][0], p[i][1], p[j][0], p[j][1]) >= .4);
	}
}
