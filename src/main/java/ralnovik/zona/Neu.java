/*
 * Holds one member's account data and answers what that member may do: play, challenge, watch,
 * chat, and how much free play time remains. Play rights rest on debalde, the betaHarpid balance
 * in milliseconds, which kontaPlus counts down from noizKonta, and debaldeSecs, from which
 * gelditzenMin subtracts time spent at running non-libre tables. jarriDatu reads keyed records
 * into these fields and into sailkak, and emanNahiago writes the sailkak flags back in the same
 * digit code. The checks scan bb.lehiak on each call instead of keeping counts.
 */
package ralnovik.zona;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import ludo.beti.KErab;
import ludo.model.base.Kit;
import ludo.protocolo.KZubi;

public class Neu extends EKide
{

    String pasahitz;
    String helbide;
    String hizkuntz;

    long mamu;
    public boolean jasoPlus;
    public boolean debalde;
    /**
     * Free allowance in seconds; with the default -1, gelditzenMin returns 0.
     */
    public int     debaldeSecs = -1;
    long betaHarpid;
    long noizKonta;
    public long noizNahiago;
    private String[] monthNames = Kit.split(KErab.hi("listaMeses"), "-");
    /**
     * Keys and values are both the KZubi.tocayo form of a name, so every lookup must normalize the
     * same way.
     */
    private Hashtable<String, String> blockedNames = new Hashtable<String, String>();
    public boolean eskala100;

    Neu(Buru b, String s) {
        super(b, s);
    }


    /**
     * Permission level: 0 when bb.gunean is false or bb.zonaIxten is true, 3 with plus, 2 while
     * free minutes remain, 1 otherwise. kontaPlus closes waiting tables when this is below 2.
     */
    public int baimenikJokatu() {
        return !bb.gunean || bb.zonaIxten ? 0 :
            ( isPlus() ? 3 : gelditzenMin() > 0 ? 2 : 1 );
    }

    public boolean isPlus() {
        return debalde || betaHarpid > 0 ? true : false;
    }

    public boolean ahalBis(String norekin) {
        EHarreman harr = null;
        return flagi(KZubi.F_UTCH) ||
            (flagi(KZubi.F_UTLA) && ( (harr = bb.zeinHarr(norekin)) != null && harr.lagun )) ?
            true : false;
    }

    /**
     * Sums the seconds elapsed at each running table where this member sits (non-libre, and not
     * when bb.zonaCampeonato() is true), caps the sum at debaldeSecs and rounds the rest to the
     * nearest minute. For debaldeSecs 600 and ken 100 the result is (600-100+30)/60 = 8; once ken
     * reaches debaldeSecs it is 30/60 = 0.
     */
    private int gelditzenMin() {
        int ken = 0;
        for (ELehia leh : bb.lehiak.values()) {
            if (leh.mahai != null && leh.atal == KZubi.L_JOKO &&
                    leh.partaide(this) != null && !leh.bald.azal.libre && !bb.zonaCampeonato())
                ken += (KErab.ordu()-leh.noizHasi)/1000;
        }
        int k0 = Math.min(debaldeSecs, ken);
        return (debaldeSecs-k0+30)/60;
    }

    /**
     * Charges the time since the previous call against betaHarpid, never below 0; nothing happens
     * while noizKonta is 0. If the level is then below 2, tables before L_JOKO where this member
     * sits are closed with "joan": all of them at level 0, only non-libre ones at level 1. The
     * atal test relies on stage codes before play being numerically lower.
     */
    public void kontaPlus() {
        if (noizKonta == 0) return;
        long noiz = KErab.ordu();
        long ken = noiz-noizKonta;
        noizKonta = noiz;
        betaHarpid = Math.max(0, betaHarpid-ken);
        int bj = baimenikJokatu();
        if (bj >= 2) return;
        for (ELehia leh : bb.lehiak.values()) {
            if (leh.mahai != null && leh.atal < KZubi.L_JOKO &&
                    leh.partaide(this) != null && (bj == 0 || !leh.bald.azal.libre)  )
                leh.itxi("joan");
        }
    }

    /**
     * lin before plus data arrives, berde for debalde or more than three days (259200000 ms) left,
     * adiadi with no balance and no free minutes, ambar otherwise.
     */
    public String kolPlus() {
        return !jasoPlus ? "lin" : (debalde || betaHarpid > 3*24*3600000 ? "berde" :
               (betaHarpid <= 0 && gelditzenMin() <= 0 ? "adiadi" : "ambar"));
    }

    public String infoPlus() {
        if (!jasoPlus) return "";
        if (debalde) return KErab.hi("debalde");
        // Here the date is betaHarpid added to noizKonta; minute strings below 100 get one more
        // space on each side.
        if (betaHarpid > 0) return KZubi.mugaData(betaHarpid + noizKonta, monthNames);
        int minu = gelditzenMin();
        String sp = minu < 100 ? "   " : "  ";
        return minu <= 0 ? KErab.hi("plus.kitto") : "" + sp
              +KErab.hm(minu) +sp;
    }

    /**
     * Returns a 2x2 table: row 0 holds the expiry text and the free-minutes text, row 1 the color
     * keys for those two cells. The expiry date here counts betaHarpid from now, and any plus
     * makes the minutes cell read plus.beharrikEz.
     */
    public String[][] detailPlus() {
        String nop = KErab.hi("plus.beharrikEz");
        String no = KErab.hi("no");
        String kitto = KErab.hi("plus.kitto");
        int minu = gelditzenMin();
        return(new String[][] {
            {     debalde ? nop :
                   (betaHarpid > 0 ? KZubi.mugaData(KErab.ordu()+betaHarpid, monthNames) : no),
             (debalde || betaHarpid > 0 ? nop :
                  ( minu > 0 ? KErab.hm(minu) : kitto))
            }
        ,   {     debalde ? "lin" : betaHarpid > 3*24*3600000 ? "berde" :
               (betaHarpid > 0 ? "ambar" : "adiadi")
            , debalde ? "lin" : betaHarpid > 0 ? "lin" : minu > 0 ? "ambar" : "adiadi"
            }
        });
    }

    /**
     * Allowed only when bb.zonaCampeonato() is false, for a playable azal, toward another non-null
     * member who either has F_UTOF and jokaahal set or shares a finished two-seat table with this
     * member.
     */
    public boolean botaErronkarik(EKide k, EAzal az) {
        if (bb.zonaCampeonato()) return false;
        if (bb.azalJokatzerik(az) && k != null && k != this &&
                ( (k.flagi(KZubi.F_UTOF) && k.jokaahal) || elkarbuk(k) ) )
            return true;
        return false;
    }

    public boolean jasoErronkarik(EKide k) {
        return flagi(KZubi.F_UTOF) || elkarbuk(k);
    }

    /**
     * Looks through finished (L_BUKA) two-seat tables with a mahai where this member sits for a
     * seat holding k, names matched through KZubi.tocayoak.
     */
    private boolean elkarbuk(EKide k) {
        for (ELehia leh : bb.lehiak.values()) {
            if (leh.mahai == null || leh.zk != 2 || leh.atal != KZubi.L_BUKA ||
                    leh.partaide(this) == null) continue;
            for (int i=0; i<2; i++) {
                EKide kp;
                if ((kp=leh.jokatu[i].kide) != null &&
                        KZubi.tocayoak(kp.izen, k.izen))
                    return true;
            }
        }
        return false;
    }

    /**
     * Watching is capped at 5 tables, as counted by zbeg.
     */
    public boolean begiratzerik() {
        if (zbeg() < 5) return true;
        return false;
    }


    /**
     * Returns null when watching is allowed, otherwise a refusal key: ezinSartu when over the cap,
     * already watching, the table is neither in a play stage nor L_BUKA, or a seat holds this
     * member, and, when bb.zonaCampeonato() is false, when a live seated player lacks F_UTVE;
     * botaZaituzte when leh.bota is set.
     */
    public String begiratzerik(ELehia leh) {
        if (!begiratzerik()) return "ezinSartu";
        if (leh.begiak.contains(izen) || (!leh.jokoatal() && leh.atal != KZubi.L_BUKA))
            return "ezinSartu";
        if (leh.bota) return "botaZaituzte";
        for (int i=0; i<leh.zk; i++) {
            EPartaide p;
            if ((p=leh.jokatu[i]).kide == this ||
                    (!bb.zonaCampeonato() && p.kide != null && KZubi.pBizi(p.stat) &&
                      !p.kide.flagi(KZubi.F_UTVE))) return "ezinSartu";
        }
        return null;
    }


    /**
     * Participants may always talk; others are stopped by isilarazita or by any live seated player
     * without F_UTHA. A null table gives false.
     */
    public boolean berbarik(ELehia leh) {
        if (leh == null) return false;
        if (leh.partaide(this) != null) return true;
        if (leh.isilarazita) return false;
        for (int i=0; i<leh.zk; i++) {
            EPartaide p;
            if ((p=leh.jokatu[i]).kide != null && !p.kide.flagi(KZubi.F_UTHA) && KZubi.pBizi(p.stat))
                return false;
        }
        return true;
    }

    /**
     * b true adds the normalized name, false removes it; repeating either is a no-op.
     */
    public void gorratutx(String s, boolean b) {
        s = KZubi.tocayo(s);
        if (b && blockedNames.get(s) == null) blockedNames.put(s, s);
        if (!b && blockedNames.get(s) != null) blockedNames.remove(s);
    }

    public boolean gorraDen(String s) {
        return blockedNames.get(KZubi.tocayo(s)) != null ? true : false;
    }

    /**
     * A missing sailka for the azal counts as lacking taxu.
     */
    public boolean taxurik(EBaldintza bald) {
        return !bald.taxu || (sailkak[bald.azal.iAzal] != null && sailkak[bald.azal.iAzal].taxu ) ;
    }

    /**
     * Returns the negation of flagi(x) read before the bit of kbaiez is flipped, then stamps
     * bb.noizFlag and calls bb.eaJokatzerik.
     */
    public boolean aldaflag(int x) {
        boolean r = !flagi(x);
        bb.noizFlag = KErab.ordu();
        kbaiez ^= 1<<x;
        bb.eaJokatzerik();
        return r;
    }

    /**
     * s[0] from Kit.split selects which field s[1] feeds; unknown keys are left to the base class.
     */
    void jarriDatu(String kf) {
        super.jarriDatu(kf);
        String[] s = Kit.split(kf, "\tc");
        if (s[0].equals("hi")) hizkuntz = s[1];
        if (s[0].equals("na")) {
            // Each character's value z holds nahiago in its low bit and taxu when above 1: 3 sets
            // both, 2 only taxu, 1 only nahiago. An existing sailka is marked aldatua when either
            // flag changes; this only ORs it in, never clears it.
            for (int i=0; i<s[1].length(); i++) {
                int z = Kit.zb(s[1].substring(i,i+1));
                boolean t = z>1, na = z%2==1;
                if (sailkak[i] == null)
                    sailkak[i] = new ESailka(0, t, 0, na);
                else {
                    sailkak[i].aldatua |= na != sailkak[i].nahiago || t != sailkak[i].taxu;
                    sailkak[i].nahiago = na;
                    sailkak[i].taxu = t;
                }
            }
        }
        if (s[0].equals("k0")) eskala100 = true;
        // dt carries year, month, day, hour, minute and second; desfase becomes that time minus
        // the local clock. Calendar.MONTH is zero-based and is set as sent, and the milliseconds
        // keep their current value.
        if (s[0].equals("dt")) {
            String[] s1 = Kit.split(s[1]);
            Calendar cal = new GregorianCalendar();
            cal.set(Calendar.YEAR, Kit.zb(s1[0]));
            cal.set(Calendar.MONTH, Kit.zb(s1[1]));
            cal.set(Calendar.DATE,  Kit.zb(s1[2]));
            cal.set(Calendar.HOUR_OF_DAY, Kit.zb(s1[3]));
            cal.set(Calendar.MINUTE,Kit.zb(s1[4]));
            cal.set(Calendar.SECOND,Kit.zb(s1[5]));
            bb.desfase = cal.getTimeInMillis()-System.currentTimeMillis();
        }
    }

    /**
     * One digit per bb.tAzal entry in the code jarriDatu reads: nahiago adds 1, taxu adds 2, a
     * missing sailka writes 0.
     */
    String emanNahiago() {
        String r = "";
        for (int i=0; i<bb.tAzal.length; i++)
            r += sailkak[i] == null ? 0 :
                         (sailkak[i].nahiago?1:0)+(sailkak[i].taxu?2:0);
        return r;
    }

    /**
     * Over this member's tables: [0] all, [1] those whose stat is neither P_BUKA nor P_JOAN, [2]
     * those with stat P_JOKO, [3] tables in L_ETEN or L_EROR.
     */
    public int[] zleh() {
        int[] r = new int[4];
        for (ELehia leh : bb.lehiak.values()) {
            EPartaide p;
            if ((p = leh.partaide(this)) == null) continue;
            r[0]++;
            if (p.stat != KZubi.P_BUKA && p.stat != KZubi.P_JOAN) r[1]++;
            if (p.stat == KZubi.P_JOKO) r[2]++;
            if (leh.atal == KZubi.L_ETEN || leh.atal == KZubi.L_EROR) r[3]++;
        }
        return r;
    }

    /**
     * Counts every occurrence of this name in any table's begiak, so a repeated entry counts
     * twice.
     */
    int zbeg() {
        int r = 0;
        for (ELehia leh : bb.lehiak.values())
            for (String sbeg : leh.begiak)
                if (sbeg.equals(izen)) r++;
        return r;
    }

    int zsolas() {
        int r = bb.solasak.size();
        for (ETopa t : bb.topak.values())
            if (t.talk != null) r++;
        return r;
    }

}
