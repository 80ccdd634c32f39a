// Stand-in for the unavailable game server of Gameroom Classic: writes the server's messages (zerb*) to the clients.
package ludo.zerbitzari;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.zip.GZIPOutputStream;

import ludo.protocolo.Extremo;
import ludo.protocolo.ServidorCliente;

/** Server to client: "u8 op + fields", no length; byte[] with an I32 length (-1 null), as ESare reads them. */
public class Igorle implements ServidorCliente {
	public static final Igorle ig = new Igorle();

	/** One message being built */
	static class M {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(bo);
		M(int op) { i1(op); }
		M s(String x) { try { d.writeUTF(x == null ? "" : x); } catch (IOException e) {} return this; }
		M b(boolean x) { try { d.writeBoolean(x); } catch (IOException e) {} return this; }
		M i1(int x) { try { d.writeByte(x); } catch (IOException e) {} return this; }
		M i2(int x) { try { d.writeShort(x); } catch (IOException e) {} return this; }
		M i4(int x) { try { d.writeInt(x); } catch (IOException e) {} return this; }
		M i8(long x) { try { d.writeLong(x); } catch (IOException e) {} return this; }
		M ba(byte[] x) { try { d.writeInt(x == null ? -1 : x.length); if (x != null) d.write(x); } catch (IOException e) {} return this; }
		M z(String x) { return ba(zip(x)); }
	}

	static byte[] zip(String x) {
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			DataOutputStream ds = new DataOutputStream(new GZIPOutputStream(bo));
			ds.writeUTF(x); ds.close();
			return bo.toByteArray();
		} catch (IOException e) { return null; }
	}

	static void bid(Collection<? extends Extremo> x, M m) {
		byte[] by = m.bo.toByteArray();
		for (Extremo e : x) if (e instanceof Bezero) ((Bezero) e).idatzi(by);
	}

	public void zerbInit(Collection<? extends Extremo> x, String r, String kf) { bid(x, new M(1).s(r).s(kf)); }
	public void zerbBegira(Collection<? extends Extremo> x, int l, String k, boolean jokzen) { bid(x, new M(67).i2(l).s(k).b(jokzen)); }
	public void zerbBegiraEz(Collection<? extends Extremo> x, int l, String k) { bid(x, new M(68).i2(l).s(k)); }
	public void zerbBegiraZuk(Collection<? extends Extremo> x, int l, byte[] log) { bid(x, new M(69).i2(l).ba(log)); }
	public void zerbEskeini(Collection<? extends Extremo> x, String k, String b, int pun) { bid(x, new M(9).s(k).s(b).i2(pun)); }
	public void zerbEaStop(Collection<? extends Extremo> x, int l, String k, int minu) { bid(x, new M(84).i2(l).s(k).i1(minu)); }
	public void zerbEtenInfo(Collection<? extends Extremo> x, int l, int secs) { bid(x, new M(86).i2(l).i2(secs)); }
	public void zerbSurely(Collection<? extends Extremo> x, int l, int em, int secs_izango, boolean lurrik) { bid(x, new M(87).i2(l).i1(em).i2(secs_izango).b(lurrik)); }
	public void zerbEaBerd(Collection<? extends Extremo> x, String k, int l) { bid(x, new M(26).s(k).i2(l)); }
	public void zerbEaGaldu(Collection<? extends Extremo> x, int l) { bid(x, new M(82).i2(l)); }
	public void zerbEsanLehia(Collection<? extends Extremo> x, int le, String k, String m, boolean itz) { bid(x, new M(6).i2(le).s(k).s(m).b(itz)); }
	public void zerbEsanTopa(boolean b, Collection<? extends Extremo> x, String t, String k, String m) { bid(x, new M(42).s(t).s(k).s(m)); }
	public void zerbEsanBis(Collection<? extends Extremo> x, String nork, String nori, String m) { bid(x, new M(44).s(nork).s(nori).s(m)); }
	public void zerbEsanLudo(Collection<? extends Extremo> x, String m, boolean itz) { bid(x, new M(56).s(m).b(itz)); }
	public void zerbLehiaBD(Collection<? extends Extremo> x, int l, int bd) { bid(x, new M(80).i2(l).i4(bd)); }
	public void zerbLagunik(Collection<? extends Extremo> x, String ki) { bid(x, new M(104).s(ki)); }
	public void zerbBisHuts(Collection<? extends Extremo> x, String k, String mot, int nonizen, boolean moztu) { bid(x, new M(58).s(k).s(mot).i1(nonizen).b(moztu)); }
	public void zerbErantzun(Collection<? extends Extremo> x, String eran) { bid(x, new M(11).s(eran)); }
	public void zerbKontsola(Collection<? extends Extremo> x, String ctx) { bid(x, new M(106).s(ctx)); }
	public void zerbLehAkzio(Collection<? extends Extremo> x, int l, int k, int seq, long t, String m) { bid(x, new M(22).i2(l).i1(k).i2(seq).i8(t).s(m)); }
	public void zerbLehAsync(Collection<? extends Extremo> x, int l, int k, int kto, int seq, String m) { bid(x, new M(73).i2(l).i1(k).i1(kto).i2(seq).s(m)); }
	public void zerbKide(Collection<? extends Extremo> x, String k, boolean b) { bid(x, new M(3).s(k).b(b)); }
	public void zerbKanpora(Collection<? extends Extremo> x, String it) { bid(x, new M(4).s(it)); }
	public void zerbFlag(Collection<? extends Extremo> x, int zl, String k, int be, boolean eaj) { bid(x, new M(33).i2(zl).s(k).i4(be).b(eaj)); }
	public void zerbIreki(Collection<? extends Extremo> x, int l, String b, int at, byte[] by, int lzah, boolean ff) { bid(x, new M(12).i2(l).s(b).i1(at).ba(by).i2(lzah).b(ff)); }
	public void zerbBota(Collection<? extends Extremo> x, int l, boolean bot, String mot) { bid(x, new M(32).i2(l).b(bot).s(mot)); }
	public void zerbLehiara(Collection<? extends Extremo> x, String k, int l, int pos, int stat, byte[] eg) { bid(x, new M(15).s(k).i2(l).i1(pos).i1(stat).ba(eg)); }
	public void zerbGorraLeh(Collection<? extends Extremo> x, int l, String k, boolean b) { bid(x, new M(93).i2(l).s(k).b(b)); }
	public void zerbLehLog(Collection<? extends Extremo> x, int l, byte[] log) { bid(x, new M(30).i2(l).ba(log)); }
	public void zerbAbisu(Collection<? extends Extremo> x) { bid(x, new M(60)); }
	public void zerbLehAtal(Collection<? extends Extremo> x, int l, int a) { bid(x, new M(25).i2(l).i1(a)); }
	public void zerbLehSameIp(Collection<? extends Extremo> x, int l) { bid(x, new M(29).i2(l)); }
	public void zerbTaxuAlda(Collection<? extends Extremo> x, int l, int iaz, int tr0, int tr1) { bid(x, new M(18).i2(l).i1(iaz).i2(tr0).i2(tr1)); }
	public void zerbCtoAldaClas(Collection<? extends Extremo> x, int l, String sit, int pjug, int ptot, boolean sonPuntos, int vidEdoPun, int restaOsuma) { bid(x, new M(112).i2(l).s(sit).i1(pjug).i1(ptot).b(sonPuntos).i1(vidEdoPun).i1(restaOsuma)); }
	public void zerbCtoBikEz(Collection<? extends Extremo> x, String izenBik) { bid(x, new M(119).s(izenBik)); }
	public void zerbCtoAldaFin(Collection<? extends Extremo> x, int l, int sit, int ron, int secs, boolean rep) { bid(x, new M(113).i2(l).i1(sit).i1(ron).i2(secs).b(rep)); }
	public void zerbCtoLehHasi(Collection<? extends Extremo> x, int l, String nom, int numl, boolean esdivi, int ron) { bid(x, new M(114).i2(l).s(nom).i1(numl).b(esdivi).i1(ron)); }
	public void zerbLehProby(Collection<? extends Extremo> x, int l, String proby) { bid(x, new M(19).i2(l).s(proby)); }
	public void zerbPresion(Collection<? extends Extremo> x, int l, int p) { bid(x, new M(115).i2(l).i1(p)); }
	public void zerbTopak(Collection<? extends Extremo> x, String ts) { bid(x, new M(38).s(ts)); }
	public void zerbHarrInit(Collection<? extends Extremo> x, boolean lagun, String iz, int iko, boolean dg, boolean be) { bid(x, new M(79).b(lagun).s(iz).i4(iko).b(dg).b(be)); }
	public void zerbHarrDat(Collection<? extends Extremo> x, String iz, int iko, boolean dg, boolean be) { bid(x, new M(63).s(iz).i4(iko).b(dg).b(be)); }
	public void zerbHarrEzab(Collection<? extends Extremo> x, String iz, String mot) { bid(x, new M(62).s(iz).s(mot)); }
	public void zerbAbisuLehia(Collection<? extends Extremo> x, int l, String k) { bid(x, new M(59).i2(l).s(k)); }
	public void zerbZInfo(Collection<? extends Extremo> x, String info) { bid(x, new M(40).s(info)); }
	public void zerbKideTopatik(Collection<? extends Extremo> x, String t, String k) { bid(x, new M(78).s(t).s(k)); }
	public void zerbTopaIxo(Collection<? extends Extremo> x, String t) { bid(x, new M(96).s(t)); }
	public void zerbKideTopara(Collection<? extends Extremo> x, String t, String k, int ik, String az) { bid(x, new M(77).s(t).s(k).i4(ik).s(az)); }
	public void zerbAzalJok(Collection<? extends Extremo> x, String k, String az) { bid(x, new M(74).s(k).s(az)); }
	public void zerbJokoDebalde(Collection<? extends Extremo> x, String azs) { bid(x, new M(117).s(azs)); }
	public void zerbBukaLehia(Collection<? extends Extremo> x, int l, String comm) { bid(x, new M(24).i2(l).s(comm)); }
	public void zerbAnula(Collection<? extends Extremo> x, int l, String k) { bid(x, new M(52).i2(l).s(k)); }
	public void zerbEkinBai(Collection<? extends Extremo> x, int l, int secs) { bid(x, new M(90).i2(l).i1(secs)); }
	public void zerbEkin(Collection<? extends Extremo> x, int l, String k) { bid(x, new M(89).i2(l).s(k)); }
	public void zerbBerrizGalde(Collection<? extends Extremo> x, int l) { bid(x, new M(53).i2(l)); }
	public void zerbBerrizLehia(Collection<? extends Extremo> x, int l, int aul, byte[] log, String pun) { bid(x, new M(50).i2(l).i1(aul).ba(log).s(pun)); }
	public void zerbBerrizKide(Collection<? extends Extremo> x, int l, String k) { bid(x, new M(49).i2(l).s(k)); }
	public void zerbPartaideStat(Collection<? extends Extremo> x, int zl, int z2, int stat) { bid(x, new M(47).i2(zl).i1(z2).i1(stat)); }
	public void zerbElkarTopa(Collection<? extends Extremo> x, int le, String t, String k1, String k2) { bid(x, new M(66).i2(le).s(t).s(k1).s(k2)); }
	public void zerbKlik(Collection<? extends Extremo> x, String s) { bid(x, new M(46).s(s)); }
	public void zerbDena(Collection<? extends Extremo> x, String s) { bid(x, new M(76).z(s)); }
	public void zerbPlus(Collection<? extends Extremo> x, boolean dbal, long h, int secsdeb) { bid(x, new M(71).b(dbal).i8(h).i2(secsdeb)); }
	public void zerbCtoInfo(Collection<? extends Extremo> x, int zcto, int zedi, int tips, String sinfo) { bid(x, new M(110).i2(zcto).i2(zedi).i1(tips).s(sinfo)); }
	public void zerbCtoAbisu(Collection<? extends Extremo> x, String joko, String tit, int minu) { bid(x, new M(111).s(joko).s(tit).i1(minu)); }
	public void zerbAldaZona(Collection<? extends Extremo> x, int zon) { bid(x, new M(121).i1(zon)); }
	public void zerbNotifyKop(Collection<? extends Extremo> x, int znot) { bid(x, new M(124).i2(znot)); }
	/** Keep-alive, no payload */
	public void bizi(Collection<? extends Extremo> x) { bid(x, new M(101)); }
	/** Server-initiated disconnect */
	public void moztu(Collection<? extends Extremo> x, String zergatik) { bid(x, new M(98).s(zergatik)); }
}
